/*
 * Position lookup per PerspectivePlanet, used for forecast aspect pairing. getMap calls get once
 * per planet and returns the results sorted by planet order.
 */
package dk.welbetia.liveHoroscope.astro.calc.positions;

import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;

import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;

public interface PlanetFnc {
	
	Zodiac get(PerspectivePlanet planet);

	default SortedMap<PerspectivePlanet, Zodiac> getMap(Collection<PerspectivePlanet> planets) {
		SortedMap<PerspectivePlanet, Zodiac> result = new TreeMap<>();
		planets.forEach(p -> result.put(p, get(p)));
		return result;
	}

}
