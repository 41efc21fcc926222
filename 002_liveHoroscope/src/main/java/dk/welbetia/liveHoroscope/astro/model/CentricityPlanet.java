/*
 * Pairs a centricity with a planet as a comparable value and exposes both parts as XML and JSON
 * properties, with reading going through the of factory. Instances come only from of, which looks
 * them up in a two-level MemoryMap keyed first by centricity and then by planet, built from the
 * private constructor. The with-methods swap one part by calling of again.
 */
package dk.welbetia.liveHoroscope.astro.model;

import dk.welbetia.liveHoroscope.astro.calc.Centricity;
import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.mapper.json.JsonProperty;
import dk.welbetia.liveHoroscope.mapper.json.JsonType;
import dk.welbetia.liveHoroscope.util.MemoryMap;

import xml.codec.XmlElement;
import xml.codec.XmlType;

@XmlType(factoryMethod = "of")
@JsonType(factoryMethod = "of")
public class CentricityPlanet implements Comparable<CentricityPlanet> {

	// ################ INSTANCES -------------------------

	private static MemoryMap<Centricity,MemoryMap<Planet,CentricityPlanet>> memoryMap = //
			MemoryMap.of(centricity -> MemoryMap.of((planet) -> new CentricityPlanet(centricity, planet)));

	// ################ PROPERTIES -------------------------

	@XmlElement("centricity")
	@JsonProperty("centricity")
	public final Centricity centricity;

	@XmlElement("planet")
	@JsonProperty("planet")
	public final Planet planet;

	// ################ CONSTRUCTOR -------------------------

	private CentricityPlanet(Centricity centricity, Planet planet) {
		// Both parts are required; a null centricity or planet is rejected with
		// IllegalArgumentException.
		if (centricity == null || planet == null)
			throw new IllegalArgumentException(String.format("Ugyldig planet; %s-%s", centricity, planet));
		this.centricity = centricity;
		this.planet = planet;
	}

	// ################ STATIC FACTORIES -------------------------

	public static CentricityPlanet of(Centricity centricity, Planet planet) {
		return memoryMap.get(centricity).get(planet);
	}

	// ################ GETTERS -------------------------

	public Centricity getCentricity() {
		return this.centricity;
	}

	public Planet getPlanet() {
		return this.planet;
	}

	// ################ WITH-METHODS -------------------------

	public CentricityPlanet withCentricity(Centricity centricity) {
		// Changing one part goes back through of, so the result comes from the same map as every
		// other instance.
		return of(centricity, planet);
	}

	public CentricityPlanet withPlanet(Planet planet) {
		return of(centricity, planet);
	}

	// ################ METHODS -------------------------

	public boolean isConfigurable() {
		return planet.isConfigurable();
	}

	public boolean isGeoCentric() {
		return centricity == Centricity.GEOCENTRIC;
	}

	@Override
	public int compareTo(CentricityPlanet centricityPlanet) {
		// Orders by centricity first and uses the planet only to break ties.
		if(centricity != centricityPlanet.centricity) return centricity.compareTo(centricityPlanet.centricity);
		return planet.compareTo(centricityPlanet.planet);
	}

	@Override
	public boolean equals(Object o) {
		if(! (o instanceof CentricityPlanet)) return false;
		CentricityPlanet cp = (CentricityPlanet)o;
		// Both parts are compared by reference, so equality needs the very same centricity and
		// planet objects.
		if(centricity != cp.centricity || planet != cp.planet) return false;
		return true;
	}

	@Override
	public int hashCode() {
		// Hash is the sum of the two parts' hashes, which agrees with equals because equal pairs
		// hold the same field objects.
		return centricity.hashCode() + planet.hashCode();
	}

	@Override
	public String toString() {
		return centricity+"-"+planet;
	}
}
