/*
 * Holds two immutable, sorted, duplicate-free lists of perspective planets: one for display and
 * one for ray triangles. Every way of building an instance ends in the constructor. That includes
 * the of factory, the with methods and defaultSoulConfig. The constructor rejects null collections
 * and normalises the input, so the getters can return the stored lists directly. Instances never
 * change; a with call returns either this or a new SoulConfig.
 */
package dk.welbetia.liveHoroscope.config;

import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.model.Perspective;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.mapper.json.JsonParam;
import dk.welbetia.liveHoroscope.mapper.json.JsonProperty;
import dk.welbetia.liveHoroscope.mapper.json.JsonType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

@JsonType(factoryMethod = "of")
public class SoulConfig implements
DisplayPlanetsConfig,
RayTrianglePlanetsConfig {

	public static SoulConfig of(
			@JsonParam("displayPlanets")     Collection<PerspectivePlanet> displayPlanets,
			@JsonParam("rayTrianglePlanets") Collection<PerspectivePlanet> rayTrianglePlanets) {
		return new SoulConfig(displayPlanets, rayTrianglePlanets);
	}

	@JsonProperty(value = "displayPlanets", getMethod = "getDisplayPlanets")
	private List<PerspectivePlanet> displayPlanets;

	@JsonProperty(value = "rayTrianglePlanets", getMethod = "getRayTrianglePlanets")
	private List<PerspectivePlanet> rayTrianglePlanets;

	/**
	 * Copying through a TreeSet sorts by PerspectivePlanet's ordering and drops duplicates, so [b,
	 * a, b] is stored as [a, b]. The fresh ArrayList in an unmodifiable view means later changes
	 * to the caller's collection are not seen.
	 */
	public SoulConfig(Collection<PerspectivePlanet> displayPlanets, Collection<PerspectivePlanet> rayTrianglePlanets) {
		if (displayPlanets == null) throw new IllegalArgumentException("Missing displayPlanets.");
		if (rayTrianglePlanets == null) throw new IllegalArgumentException("Missing rayTrianglePlanets.");
		this.displayPlanets = Collections.unmodifiableList(new ArrayList<>(new TreeSet<>(displayPlanets)));
		this.rayTrianglePlanets = Collections.unmodifiableList(new ArrayList<>(new TreeSet<>(rayTrianglePlanets)));
	}

	@Override
	public List<PerspectivePlanet> getDisplayPlanets() {
		return displayPlanets;
	}

	@Override
	public List<PerspectivePlanet> getRayTrianglePlanets() {
		return rayTrianglePlanets;
	}

	/**
	 * Returns this only when the argument is a List equal, in order, to the stored sorted list. A
	 * Set holding the same planets is not equal to a List, so it yields a new instance. A null
	 * argument throws NullPointerException at equals.
	 */
	public SoulConfig withDisplayPlanets(Collection<PerspectivePlanet> displayPlanets) {
		if (displayPlanets.equals(this.displayPlanets)) return this;
		return new SoulConfig(displayPlanets, rayTrianglePlanets);
	}

	/**
	 * Same check as withDisplayPlanets, here keeping the current display list.
	 */
	public SoulConfig withRayTrianglePlanets(Collection<PerspectivePlanet> rayTrianglePlanets) {
		if (rayTrianglePlanets.equals(this.rayTrianglePlanets)) return this;
		return new SoulConfig(displayPlanets, rayTrianglePlanets);
	}

	/**
	 * Both lists are gathered in plain ArrayLists. Any overlap between groups and single adds is
	 * left for the constructor to sort out and deduplicate.
	 */
	public static SoulConfig defaultSoulConfig() {

		Set<Planet> extraPlanets = Planet.create(Planet.NORTH_NODE, Planet.SOUTH_NODE, Planet.CONFIGURABLE_PARS_FORTUNA);
		Set<Planet> horoscopeExtraPlanets = Planet.union(Planet.HOROSCOPE_PLANETS, extraPlanets);

		Collection<PerspectivePlanet> displayPlanets = new ArrayList<>();
		displayPlanets.addAll(PerspectivePlanet.setOf(Perspective.RADIX, horoscopeExtraPlanets));
		displayPlanets.add(PerspectivePlanet.of(Perspective.RADIX, Planet.VULCAN));
		displayPlanets.addAll(PerspectivePlanet.setOf(Perspective.RADIX, Planet.AXIS_PLANETS));

		Collection<PerspectivePlanet> rayTrianglePlanets = new ArrayList<>();
		rayTrianglePlanets.addAll(PerspectivePlanet.setOf(Perspective.RADIX, Planet.HOROSCOPE_PLANETS));
		rayTrianglePlanets.add(PerspectivePlanet.of(Perspective.RADIX, Planet.VULCAN));
		rayTrianglePlanets.add(PerspectivePlanet.of(Perspective.RADIX, Planet.AC));
		rayTrianglePlanets.add(PerspectivePlanet.of(Perspective.RADIX, Planet.PARS_FORTUNA));

		// Progressed inner and transit outer planets are added, then single progressed points.
		displayPlanets.addAll(PerspectivePlanet.setOf(Perspective.PROGRESSED, Planet.INNER_PLANETS));
		displayPlanets.addAll(PerspectivePlanet.setOf(Perspective.TRANSIT, Planet.OUTER_PLANETS));
		displayPlanets.add(PerspectivePlanet.of(Perspective.PROGRESSED, Planet.VULCAN));
		displayPlanets.add(PerspectivePlanet.of(Perspective.PROGRESSED, Planet.AC));
		displayPlanets.add(PerspectivePlanet.of(Perspective.PROGRESSED, Planet.MC));
		displayPlanets.add(PerspectivePlanet.of(Perspective.PROGRESSED, Planet.PARS_FORTUNA));
		displayPlanets.add(PerspectivePlanet.of(Perspective.PROGRESSED, Planet.NORTH_NODE));
		displayPlanets.add(PerspectivePlanet.of(Perspective.PROGRESSED, Planet.SOUTH_NODE));

		// The ray-triangle list repeats this, but with only Vulcan and the AC as extra progressed
		// points.
		rayTrianglePlanets.addAll(PerspectivePlanet.setOf(Perspective.PROGRESSED, Planet.INNER_PLANETS));
		rayTrianglePlanets.addAll(PerspectivePlanet.setOf(Perspective.TRANSIT, Planet.OUTER_PLANETS));
		rayTrianglePlanets.add(PerspectivePlanet.of(Perspective.PROGRESSED, Planet.VULCAN));
		rayTrianglePlanets.add(PerspectivePlanet.of(Perspective.PROGRESSED, Planet.AC));
		return of(displayPlanets, rayTrianglePlanets);
	}
}
