package dk.welbetia.liveHoroscope.astro.model.aspect;

/**
 * Orbis allowed for an aspect between a prediction object and a radix object.
 *
 * @param <P> kind of prediction object
 * @param <R> kind of radix object
 */
@FunctionalInterface
public interface PredictionOrbis<P, R> {

	/**
	 * @param predictionPlanet the prediction object
	 * @param radixPlanet the radix object
	 * @param aspectKind the aspect kind
	 * @return the largest orbis allowed for the aspect, 0 if the aspect is not allowed
	 */
	double aspectOrbis(P predictionPlanet, R radixPlanet, AspectKind aspectKind);

}
