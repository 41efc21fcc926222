/*
 * Declares one getter that returns the planets used for ray triangles.
 */
package dk.welbetia.liveHoroscope.config;

import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;

import java.util.List;

public interface RayTrianglePlanetsConfig {

    public List<PerspectivePlanet> getRayTrianglePlanets();

}
