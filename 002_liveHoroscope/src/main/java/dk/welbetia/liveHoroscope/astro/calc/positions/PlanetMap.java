/*
 * Minimal position lookup that gives one Zodiac per PerspectivePlanet.
 */
package dk.welbetia.liveHoroscope.astro.calc.positions;

import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;

public interface PlanetMap {

	Zodiac get(PerspectivePlanet planet);
	
}
