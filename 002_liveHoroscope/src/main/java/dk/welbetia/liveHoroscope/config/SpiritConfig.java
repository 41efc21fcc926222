/*
 * Holds two immutable, sorted, duplicate-free lists of perspective planets for display and for ray
 * triangles. Its defaults are built mostly from HELIO, HELIO_PROGRESSED and HELIO_TRANSIT planets.
 * All construction passes through the constructor, which rejects null collections and normalises
 * the input, so the getters return the stored lists as they are. Both with methods always build a
 * new SpiritConfig.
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
import java.util.TreeSet;

@JsonType(factoryMethod = "of")
public class SpiritConfig implements
DisplayPlanetsConfig,
RayTrianglePlanetsConfig {

	public static SpiritConfig of(
			@JsonParam("displayPlanets") Collection<PerspectivePlanet> displayPlanets,
			@JsonParam("rayTrianglePlanets") Collection<PerspectivePlanet> rayTrianglePlanets) {
		return new SpiritConfig(displayPlanets, rayTrianglePlanets);
	}

	@JsonProperty(value = "displayPlanets", getMethod = "getDisplayPlanets")
	private List<PerspectivePlanet> displayPlanets;

	@JsonProperty(value = "rayTrianglePlanets", getMethod = "getRayTrianglePlanets")
	private List<PerspectivePlanet> rayTrianglePlanets;

	/**
	 * The TreeSet copy sorts by PerspectivePlanet's ordering and removes duplicates, so [b, a, b]
	 * becomes [a, b]. The unmodifiable wrapper over a fresh ArrayList keeps the stored lists apart
	 * from the caller's collection.
	 */
	public SpiritConfig(Collection<PerspectivePlanet> displayPlanets, Collection<PerspectivePlanet> rayTrianglePlanets) {
		if (displayPlanets == null) throw new IllegalArgumentException("Missing displayPlanets.");
		if (rayTrianglePlanets == null) throw new IllegalArgumentException("Missing rayTrianglePlanets.");
		this.displayPlanets = Collections.unmodifiableList(new ArrayList<>(new TreeSet<>(displayPlanets)));
		this.rayTrianglePlanets = Collections.unmodifiableList(new ArrayList<>(new TreeSet<>(rayTrianglePlanets)));
	}

	@Override
	public List<PerspectivePlanet> getRayTrianglePlanets() {
		return rayTrianglePlanets;
	}

	@Override
	public List<PerspectivePlanet> getDisplayPlanets() {
		return displayPlanets;
	}

	/**
	 * There is no equality check, so even an identical collection gives a new instance. A null
	 * argument reaches the constructor and becomes IllegalArgumentException.
	 */
	public SpiritConfig withDisplayPlanets(Collection<PerspectivePlanet> displayPlanets) {
		return new SpiritConfig(displayPlanets, rayTrianglePlanets);
	}

	/**
	 * Keeps the current display list and replaces only the ray-triangle list.
	 */
	public SpiritConfig withRayTrianglePlanets(Collection<PerspectivePlanet> rayTrianglePlanets) {
		return new SpiritConfig(displayPlanets, rayTrianglePlanets);
	}

	/**
	 * Lists are built in ArrayLists and normalised only when of reaches the constructor.
	 */
	public static SpiritConfig defaultSpiritConfig() {

		Collection<PerspectivePlanet> displayPlanets = new ArrayList<>();
		displayPlanets.addAll(PerspectivePlanet.setOf(Perspective.HELIO, Planet.INNER_PLANETS));
		// The removals must come after the addAll that brings SUN and MOON in, or they would find
		// nothing. ArrayList.remove deletes the first element equal by PerspectivePlanet.equals
		// and returns false if none matches.
		displayPlanets.remove(PerspectivePlanet.of(Perspective.HELIO, Planet.SUN));
		displayPlanets.remove(PerspectivePlanet.of(Perspective.HELIO, Planet.MOON));
		displayPlanets.addAll(PerspectivePlanet.setOf(Perspective.HELIO, Planet.OUTER_PLANETS));
		displayPlanets.add(PerspectivePlanet.of(Perspective.HELIO, Planet.EARTH));
		displayPlanets.add(PerspectivePlanet.of(Perspective.HELIO, Planet.VULCAN));
		displayPlanets.addAll(PerspectivePlanet.setOf(Perspective.RADIX, Planet.AXIS_PLANETS));
		// RADIX SUN is not equal to the removed HELIO SUN, so adding it after the removals keeps
		// it.
		displayPlanets.add(PerspectivePlanet.of(Perspective.RADIX, Planet.SUN));

		Collection<PerspectivePlanet> rayTrianglePlanets = new ArrayList<>();
		rayTrianglePlanets.addAll(PerspectivePlanet.setOf(Perspective.HELIO, Planet.INNER_PLANETS));
		rayTrianglePlanets.remove(PerspectivePlanet.of(Perspective.HELIO, Planet.SUN));
		rayTrianglePlanets.remove(PerspectivePlanet.of(Perspective.HELIO, Planet.MOON));
		rayTrianglePlanets.addAll(PerspectivePlanet.setOf(Perspective.HELIO, Planet.OUTER_PLANETS));
		rayTrianglePlanets.add(PerspectivePlanet.of(Perspective.HELIO, Planet.EARTH));
		rayTrianglePlanets.add(PerspectivePlanet.of(Perspective.HELIO, Planet.VULCAN));
		// Unlike the display list, which takes every radix axis planet, this list takes only the
		// radix MC beside the radix Sun.
		rayTrianglePlanets.add(PerspectivePlanet.of(Perspective.RADIX, Planet.MC));
		rayTrianglePlanets.add(PerspectivePlanet.of(Perspective.RADIX, Planet.SUN));

		// EARTH is added before SUN and MOON are removed. That order is harmless because EARTH is
		// not one of the removed elements.
		displayPlanets.addAll(PerspectivePlanet.setOf(Perspective.HELIO_PROGRESSED, Planet.INNER_PLANETS));
		displayPlanets.add(PerspectivePlanet.of(Perspective.HELIO_PROGRESSED, Planet.EARTH));
		displayPlanets.remove(PerspectivePlanet.of(Perspective.HELIO_PROGRESSED, Planet.SUN));
		displayPlanets.remove(PerspectivePlanet.of(Perspective.HELIO_PROGRESSED, Planet.MOON));
		displayPlanets.addAll(PerspectivePlanet.setOf(Perspective.HELIO_TRANSIT, Planet.OUTER_PLANETS));
		displayPlanets.add(PerspectivePlanet.of(Perspective.HELIO_PROGRESSED, Planet.VULCAN));
		// AC, MC and Sun here use the plain PROGRESSED perspective, not HELIO_PROGRESSED.
		displayPlanets.add(PerspectivePlanet.of(Perspective.PROGRESSED, Planet.AC));
		displayPlanets.add(PerspectivePlanet.of(Perspective.PROGRESSED, Planet.MC));
		displayPlanets.add(PerspectivePlanet.of(Perspective.PROGRESSED, Planet.SUN));

		// This mirrors the progressed display block, but adds only MC and Sun from PROGRESSED and
		// leaves out the AC.
		rayTrianglePlanets.addAll(PerspectivePlanet.setOf(Perspective.HELIO_PROGRESSED, Planet.INNER_PLANETS));
		rayTrianglePlanets.add(PerspectivePlanet.of(Perspective.HELIO_PROGRESSED, Planet.EARTH));
		rayTrianglePlanets.remove(PerspectivePlanet.of(Perspective.HELIO_PROGRESSED, Planet.SUN));
		rayTrianglePlanets.remove(PerspectivePlanet.of(Perspective.HELIO_PROGRESSED, Planet.MOON));
		rayTrianglePlanets.addAll(PerspectivePlanet.setOf(Perspective.HELIO_TRANSIT, Planet.OUTER_PLANETS));
		rayTrianglePlanets.add(PerspectivePlanet.of(Perspective.HELIO_PROGRESSED, Planet.VULCAN));
		rayTrianglePlanets.add(PerspectivePlanet.of(Perspective.PROGRESSED, Planet.MC));
		rayTrianglePlanets.add(PerspectivePlanet.of(Perspective.PROGRESSED, Planet.SUN));

		// Duplicates that come from overlapping groups are removed, and the order is fixed, only
		// inside the constructor.
		return of(displayPlanets, rayTrianglePlanets);
	}
}
