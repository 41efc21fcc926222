package dk.welbetia.liveHoroscope.astro.model.aspect;

import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.astro.model.ZodiacLocator;

import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

/**
 * A collection of aspects between planets, with the stelliums (conjunction groups) they form.
 */
public interface PlanetAspectCollection {

	/**
	 * @return the aspect kinds of the collection
	 */
	Set<AspectKind> getAspectKinds();

	/**
	 * Visit all aspects of the given kind.
	 */
	void visitAspects(AspectKind aspectKind, Consumer<Aspect<PerspectivePlanet, PerspectivePlanet>> visitor);

	/**
	 * @return the stellium (set of conjunct planets) the planet belongs to
	 */
	Set<PerspectivePlanet> getStellium(PerspectivePlanet planet);

	/**
	 * Visit the planets without aspects.
	 */
	void visitNoAspectPlanets(Consumer<PerspectivePlanet> visitor);

	/**
	 * Visit the stelliums: the sets of planets joined by conjunctions.
	 */
	void visitStelliums(Consumer<Set<PerspectivePlanet>> visitor);

	/**
	 * Visit the aspects of the given kind between stelliums.
	 */
	void visitStelliumAspects(AspectKind aspectKind, Consumer<Aspect<Set<PerspectivePlanet>, Set<PerspectivePlanet>>> visitor);

	/**
	 * Visit the aspects found when extra planets and extra aspect kinds are added to the collection.
	 */
	void visitSubAspects(Set<PerspectivePlanet> extraPlanets, Set<AspectKind> extraAspects,
			Map<PerspectivePlanet, Zodiac> planetZodiacs,
			Consumer<Aspect<PerspectivePlanet, PerspectivePlanet>> visitor);

	/**
	 * Visit the stellium aspects found when extra planets and extra aspect kinds are added to the collection.
	 */
	void visitSubStelliumAspects(Set<PerspectivePlanet> extraPlanets, Set<AspectKind> extraAspects,
			ZodiacLocator<PerspectivePlanet> planetZodiacs,
			Consumer<Aspect<Set<PerspectivePlanet>, Set<PerspectivePlanet>>> visitor);

}
