/*
 * Defines the lookups a chart calculator offers: the radix house axes, a house map per layer, and
 * a planet's position for any perspective. Radix planet lookups are expressed through the general
 * perspective lookup.
 */
package dk.welbetia.liveHoroscope.astro.calc.ephemeris;

import dk.welbetia.liveHoroscope.astro.calc.Centricity;
import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.calc.Temporality;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.calc.positions.AxisMap;
import dk.welbetia.liveHoroscope.astro.calc.positions.HouseMap;
import dk.welbetia.liveHoroscope.astro.model.Perspective;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.config.Layer;

public interface PlanetCalculator {

    AxisMap getRadixAxisMap();

    HouseMap getRadixHouseMap(Layer layer);

    Zodiac getPlanet(PerspectivePlanet perspectivePlanet);

    /**
     * Fixes the temporality to RADIX and delegates to getPlanet, so implementers only supply the
     * general perspective lookup.
     */
    default Zodiac getRadixPlanet(Centricity centricity, Planet planet) {
        return getPlanet(PerspectivePlanet.of(
                                 Perspective.of(centricity, Temporality.RADIX),
                                 planet
                         ));
    }
}
