/*
 * Wraps a two-level MemoryMap of positions, keyed first by centricity and then by planet. Both get
 * overloads take the inner map for the centricity and read the planet from it; the
 * CentricityPlanet form just unpacks its two fields.
 */
package dk.welbetia.liveHoroscope.astro.calc.positions;

import dk.welbetia.liveHoroscope.astro.calc.Centricity;
import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.model.CentricityPlanet;
import dk.welbetia.liveHoroscope.util.MemoryMap;

public class PlanetMemoryMap {

	private final MemoryMap<Centricity,MemoryMap<Planet,Zodiac>> map;
	
	private PlanetMemoryMap(MemoryMap<Centricity,MemoryMap<Planet,Zodiac>> map) {
		this.map = map;
	}

	public static PlanetMemoryMap of(MemoryMap<Centricity,MemoryMap<Planet,Zodiac>> map) {
		return new PlanetMemoryMap(map);
	}
	
	public MemoryMap<Centricity,MemoryMap<Planet,Zodiac>> getMap() {
		return map;
	}

	public Zodiac get(Centricity centricity, Planet planet) {
		return map.get(centricity).get(planet);
	}
	
	public Zodiac get(CentricityPlanet p) {
		return get(p.centricity, p.planet);
	}
	
}
