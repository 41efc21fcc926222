/*
 * Pairs a Perspective with a planet as a comparable, serializable value, and converts to
 * CentricityPlanet by dropping the temporality or from one by adding it. Instances come only from
 * of, backed by a two-level MemoryMap keyed by perspective and then planet. The setOf helpers
 * build sorted sets of them, and the static predicates and constants give common filters and radix
 * points.
 */
package dk.welbetia.liveHoroscope.astro.model;

import dk.welbetia.liveHoroscope.astro.calc.Centricity;
import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.calc.Temporality;
import dk.welbetia.liveHoroscope.mapper.json.JsonProperty;
import dk.welbetia.liveHoroscope.mapper.json.JsonType;
import dk.welbetia.liveHoroscope.util.MemoryMap;

import java.util.Collection;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.function.Predicate;

import xml.codec.XmlElement;
import xml.codec.XmlType;

@XmlType(factoryMethod = "of")
@JsonType(factoryMethod = "of")
public class PerspectivePlanet implements Comparable<PerspectivePlanet> {

	// ################ INSTANCES -------------------------

	private static MemoryMap<Perspective,MemoryMap<Planet,PerspectivePlanet>> memoryMap = //
			MemoryMap.of(perspective -> MemoryMap.of((planet) -> new PerspectivePlanet(perspective, planet)));

	/**
	 * Filters by the perspective's temporality: RADIX keeps RADIX and HELIO planets, and SECONDARY
	 * keeps PROGRESSED and HELIO_PROGRESSED ones.
	 */
	public static final Predicate<? super PerspectivePlanet> RADIX = pp->pp.getPerspective().temporality.equals(Temporality.RADIX);
	public static final Predicate<? super PerspectivePlanet> SECONDARY = pp->pp.getPerspective().temporality.equals(Temporality.SECONDARY);

	/**
	 * These constants call of during class initialization, so they must stay declared after
	 * memoryMap; moved above it, memoryMap would still be null when of runs.
	 */
	public static final PerspectivePlanet RADIX_AC = of(Perspective.RADIX, Planet.AC);
	public static final PerspectivePlanet RADIX_MC = of(Perspective.RADIX, Planet.MC);
	public static final PerspectivePlanet RADIX_PARS_FORTUNA = of(Perspective.RADIX, Planet.PARS_FORTUNA);
	public static final PerspectivePlanet RADIX_PARS_FUTURA = of(Perspective.RADIX, Planet.PARS_FUTURA);
	public static final PerspectivePlanet RADIX_SUN = of(Perspective.RADIX, Planet.SUN);

	// ################ PROPERTIES -------------------------

	@XmlElement("perspective")
	@JsonProperty("perspective")
	public final Perspective perspective;

	@XmlElement("planet")
	@JsonProperty("planet")
	public final Planet planet;

	// ################ CONSTRUCTOR -------------------------

	private PerspectivePlanet(Perspective perspective, Planet planet) {
		if (perspective == null || planet == null)
			throw new IllegalArgumentException(String.format("Ugyldig planet; %s-%s", perspective, planet));
		this.perspective = perspective;
		this.planet = planet;
	}

	// ################ STATIC FACTORIES -------------------------

	public static PerspectivePlanet of(Perspective perspective, Planet planet) {
		return memoryMap.get(perspective).get(planet);
	}

	/**
	 * Looks up the perspective for the centricity and temporality and keeps the planet. When
	 * Perspective.of finds no match, its null is passed on as the perspective.
	 */
	public static PerspectivePlanet of(CentricityPlanet centricityPlanet, Temporality temporality) {
		return of(Perspective.of(centricityPlanet.centricity, temporality), centricityPlanet.planet);
	}

	/**
	 * The TreeSet sorts by compareTo, so repeated planets collapse into one element.
	 */
	public static SortedSet<PerspectivePlanet> setOf(Perspective perspective, Collection<Planet> planets) {
		final SortedSet<PerspectivePlanet> sortedSet = new TreeSet<>();
		planets.forEach((planet) -> sortedSet.add(of(perspective, planet)));
		return sortedSet;
	}

	/**
	 * Builds every perspective-planet combination. For example, perspectives TRANSIT and RADIX
	 * with the planet SUN give two elements, with the RADIX one first because perspectives sort in
	 * declaration order.
	 */
	public static SortedSet<PerspectivePlanet> setOf(Collection<Perspective> perspectives, Collection<Planet> planets) {
		final SortedSet<PerspectivePlanet> sortedSet = new TreeSet<>();
		perspectives.forEach((perspective) -> {
			planets.forEach((planet) -> {
				sortedSet.add(of(perspective, planet));
			});
		});
		return sortedSet;
	}

	// ################ GETTERS -------------------------

	public Perspective getPerspective() {
		return this.perspective;
	}

	public Planet getPlanet() {
		return this.planet;
	}

	public Centricity getCentricity() {
		return this.perspective.centricity;
	}

	public Temporality getTemporality() {
		return this.perspective.temporality;
	}

	// ################ WITH-METHODS -------------------------

	public PerspectivePlanet withCentricity(Centricity centricity) {
		// Perspective.withCentricity returns null when no perspective has the new combination, and
		// that null is passed on to of.
		return of(perspective.withCentricity(centricity), planet);
	}

	public PerspectivePlanet withTemporality(Temporality temporality) {
		return of(perspective.withTemporality(temporality), planet);
	}

	public PerspectivePlanet withPlanet(Planet planet) {
		return of(perspective, planet);
	}

	// ################ METHODS -------------------------

	public boolean isRadix() {
		return perspective.temporality.isRadix();
	}

	public boolean isForecast() {
		return perspective.temporality.isForecast();
	}

	public boolean isConfigurable() {
		return planet.isConfigurable();
	}

	public boolean isAxis() {
		return planet.isAxis();
	}

	public static boolean containsConfigurable(Collection<PerspectivePlanet> planets) {
		// False for an empty collection.
		return planets.stream().anyMatch(PerspectivePlanet::isConfigurable);
	}

	public CentricityPlanet toCentriciyPlanet(Temporality temporality) {
		// Temporality is compared by reference; a mismatch throws, otherwise the temporality is
		// dropped and the centricity and planet are kept.
		if(getTemporality() != temporality) throw new IllegalArgumentException("Ugyldig temporalitet: " + this);
		return CentricityPlanet.of(getCentricity(), planet);
	}

	public CentricityPlanet toCentriciyPlanet() {
		// Drops the temporality without checking it.
		return CentricityPlanet.of(getCentricity(), planet);
	}

	@Override
	public int compareTo(PerspectivePlanet perspectivePlanet) {
		// Sorts by perspective declaration order first, then by planet.
		if(perspective != perspectivePlanet.perspective) return perspective.compareTo(perspectivePlanet.perspective);
		return planet.compareTo(perspectivePlanet.planet);
	}

	@Override
	public boolean equals(Object o) {
		if(! (o instanceof PerspectivePlanet)) return false;
		PerspectivePlanet perspectivePlanet = (PerspectivePlanet)o;
		if(perspective != perspectivePlanet.perspective || planet != perspectivePlanet.planet) return false;
		return true;
	}

	@Override
	public int hashCode() {
		return perspective.hashCode() + planet.hashCode();
	}

	@Override
	public String toString() {
		// Uses the short name, for example HP for HELIO_PROGRESSED, followed by the planet.
		return perspective.shortName+"-"+planet;
	}
}
