package dk.welbetia.liveHoroscope.astro.calc.positions;

/**
 * A {@link CentricityPlanetMap} given by a function, typically a lambda calculating the position
 * of a {@link dk.welbetia.liveHoroscope.astro.model.CentricityPlanet}.
 */
@FunctionalInterface
public interface CentricityPlanetFnc extends CentricityPlanetMap {

}
