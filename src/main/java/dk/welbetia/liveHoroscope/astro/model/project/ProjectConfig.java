package dk.welbetia.liveHoroscope.astro.model.project;

import dk.welbetia.liveHoroscope.astro.calc.Ayanamsa;
import dk.welbetia.liveHoroscope.astro.calc.NodeMethod;
import dk.welbetia.liveHoroscope.astro.calc.ParsFortunaMethod;
import dk.welbetia.liveHoroscope.astro.calc.Planet;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Configuration of the project horoscope: zodiac, Pars Fortuna and node methods, and the planets
 * shown for the project horoscope (base) and for the member horoscopes.
 */
public class ProjectConfig {

	private final Ayanamsa ayanamsa;
	private final ParsFortunaMethod parsFortunaMethod;
	private final NodeMethod nodeMethod;
	private final Set<Planet> basePlanets;
	private final Set<Planet> memberPlanets;

	/**
	 * Default configuration: tropical zodiac, Lykkepunkt (Ptolomaius), mean nodes,
	 * the horoscope planets for the project horoscope and the inner planets for the members.
	 */
	public ProjectConfig() {
		// The fields are fixed here and have no setters, so every instance holds these defaults.
		this.ayanamsa = Ayanamsa.TROPICAL;
		this.parsFortunaMethod = ParsFortunaMethod.PTOLOMAIUS;
		this.nodeMethod = NodeMethod.MEAN;
		// EnumSet keeps the planet order (SUN and MOON before the points calculated from them)
		this.basePlanets = Collections.unmodifiableSet(EnumSet.copyOf(Planet.HOROSCOPE_PLANETS));
		// EnumSet.copyOf throws IllegalArgumentException for an empty collection that is not
		// itself an EnumSet. Unmodifiable, so the forEach methods only expose the sets for
		// reading.
		this.memberPlanets = Collections.unmodifiableSet(EnumSet.copyOf(Planet.INNER_PLANETS));
	}

	public Ayanamsa getAyanamsa() {
		return ayanamsa;
	}

	public ParsFortunaMethod getParsFortunaMethod() {
		return parsFortunaMethod;
	}

	public NodeMethod getNodeMethod() {
		return nodeMethod;
	}

	public void forEachBasePlanet(Consumer<Planet> action) {
		// Iterates in the enum declaration order of Planet.
		basePlanets.forEach(action);
	}

	public void forEachMemberPlanet(Consumer<Planet> action) {
		memberPlanets.forEach(action);
	}

	public int memberPlanetCount() {
		return memberPlanets.size();
	}
}
