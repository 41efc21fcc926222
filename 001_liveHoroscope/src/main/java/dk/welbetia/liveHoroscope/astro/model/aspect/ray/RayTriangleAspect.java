/*
 * Holds three corner elements and a Ray as a fixed triangle, plus static helpers for triangles of
 * PlanetGroup: counting occupied corners, walking the sides 0→1, 1→2 and 2→0 to report sides with
 * both or only one corner occupied, and searching for a planet. Each side handed to the visitor
 * pairs a corner's planets with the ray's sign entry at the same index, so planets and ray.sign
 * are read in step by position.
 */
package dk.welbetia.liveHoroscope.astro.model.aspect.ray;

import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.astro.model.PlanetGroup;
import dk.welbetia.liveHoroscope.astro.model.ray.Ray;
import dk.welbetia.liveHoroscope.astro.model.ray.RayTriangleAspectLineVisitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class RayTriangleAspect<T> {

  public final List<T> planets;
  public final Ray ray;

  protected RayTriangleAspect(T planet1, T planet2, T planet3, Ray ray) {
    // The three corners are kept in argument order in a list that cannot be changed, since the
    // side helpers and equals depend on position.
    var list = new ArrayList<T>(3);
    list.add(planet1);
    list.add(planet2);
    list.add(planet3);
    this.planets = Collections.unmodifiableList(list);
    this.ray = ray;
  }

  public static <T> RayTriangleAspect<T> of(T planet1, T planet2, T planet3, Ray ray) {
    return new RayTriangleAspect<>(planet1, planet2, planet3, ray);
  }

  public List<T> getPlanets() {
    return planets;
  }

  public Ray getRay() {
    return ray;
  }

  /**
   * Counts the corners whose group holds at least one planet, so the result is 0 to 3.
   */
  public static int order(RayTriangleAspect<PlanetGroup> rta) {
    return (int) rta.planets.stream().filter(pg -> !pg.getPlanets().isEmpty()).count();
  }

  public static void visitCompleteAspectLines(
      RayTriangleAspect<PlanetGroup> rta,
      RayTriangleAspectLineVisitor<Collection<PerspectivePlanet>> visitor) {
    for (int i = 0; i < 3; i++) {
      var pgi = rta.planets.get(i);
      if (!pgi.getPlanets().isEmpty()) {
        // Wraps the index so the third side joins corner 2 back to corner 0; with only corners 0
        // and 2 filled, that side is the one visited.
        int j = (i + 1) % 3;
        var pgj = rta.planets.get(j);
        if (!pgj.getPlanets().isEmpty()) {
          visitor.visit(pgi.getPlanets(), rta.ray.sign.get(i), pgj.getPlanets(), rta.ray.sign.get(j));
        }
      }
    }
  }

  public static void visitIncompleteAspectLines(
      RayTriangleAspect<PlanetGroup> rta,
      RayTriangleAspectLineVisitor<Collection<PerspectivePlanet>> visitor) {
    for (int i = 0; i < 3; i++) {
      var pgi = rta.planets.get(i);
      int j = (i + 1) % 3;
      var pgj = rta.planets.get(j);

      // Visits a side only when exactly one end is filled, and always passes the filled end first,
      // so the visitor gets the empty collection as its third argument.
      if (!pgi.getPlanets().isEmpty() && pgj.getPlanets().isEmpty()) {
        visitor.visit(pgi.getPlanets(), rta.ray.sign.get(i), pgj.getPlanets(), rta.ray.sign.get(j));
      } else if (!pgj.getPlanets().isEmpty() && pgi.getPlanets().isEmpty()) {
        visitor.visit(pgj.getPlanets(), rta.ray.sign.get(j), pgi.getPlanets(), rta.ray.sign.get(i));
      }
    }
  }

  /**
   * Matches on the planet held by each PerspectivePlanet and stops at the first hit.
   */
  public static boolean contains(RayTriangleAspect<PlanetGroup> rta, Planet planet) {
    for (var pg : rta.planets) {
      for (var pp : pg.getPlanets()) {
        if (pp.planet.equals(planet)) {
          return true;
        }
      }
    }
    return false;
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof RayTriangleAspect) {
      var other = (RayTriangleAspect<?>) o;
      // List equality makes corner order count, so the same planets in another order are not
      // equal.
      return ((this.planets.equals(other.planets)) && this.ray.equals(other.ray));
    }
    return false;
  }

  @Override
  public int hashCode() {
    return this.planets.hashCode() + this.ray.hashCode();
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "(planets=" + planets + " ray=" + ray + ")";
  }

}
