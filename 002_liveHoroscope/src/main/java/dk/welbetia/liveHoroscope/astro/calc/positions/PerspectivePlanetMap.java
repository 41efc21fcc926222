/*
 * Position lookup per PerspectivePlanet. mapPlanets calls get once per planet and collects the
 * results into an unordered HashMap, where a repeated planet overwrites its own entry.
 */
package dk.welbetia.liveHoroscope.astro.calc.positions;

import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public interface PerspectivePlanetMap {

	Zodiac get(PerspectivePlanet planet);
	
	default Map<PerspectivePlanet, Zodiac> mapPlanets(Collection<PerspectivePlanet> planets) {
		Map<PerspectivePlanet, Zodiac> map = new HashMap<>();
		planets.forEach(p -> {
			map.put(p, get(p));
		});
		return map;
	}

}
