/*
 * Contract for a source of chart positions, offering single lookups by centricity and planet,
 * batch lookups for PerspectivePlanets, and the axis positions. BASIC_PLANETS joins the planet,
 * asteroid, lunar point and arabic point type sets with the axis planets.
 */
package dk.welbetia.liveHoroscope.astro.calc.positions;

import dk.welbetia.liveHoroscope.astro.calc.Centricity;
import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.astro.model.house.Axis;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public interface Positions {

    //------------------------------- CONSTANTS --------------------------------
    
    /**
     * Set of basic planets.
     */
    Set<Planet> BASIC_PLANETS = Planet.union(Planet.PLANET_TYPE_PLANETS,
        Planet.PLANET_TYPE_ASTEROIDS,
        Planet.PLANET_TYPE_LUNAR_POINTS,
        Planet.PLANET_TYPE_ARABIC_POINTS,
        Planet.AXIS_PLANETS);

    //--------------------------------- METHODS --------------------------------
    
    Zodiac getPlanetPosition(Centricity centricity, Planet planet)
    throws IllegalArgumentException;

    Map<PerspectivePlanet, Zodiac> getPlanetPositionMap(Collection<PerspectivePlanet> planets)
    throws IllegalArgumentException;

    /**
     * Declares UnsupportedOperationException, so a source may have no axis positions to give.
     */
    Map<Axis, Zodiac> getAxisPositionMap()
    throws UnsupportedOperationException;
}
