/*
 * Builds and holds one ray triangle per ray, each made of the planet groups found in the signs of
 * that ray's sign list. ofRadix sorts the radix planets by position, groups consecutive planets of
 * one sign, files each group under its sign and then reads off each ray's signs. ofForecast starts
 * from such a radix map and fills an empty sign of a triangle with forecast planets. The house
 * variants shift every position by a fixed angle and then delegate to these two. Every path ends
 * in of, which pads missing rays with empty triangles before the constructor checks them.
 */
package dk.welbetia.liveHoroscope.astro.calc.positions;

import dk.welbetia.liveHoroscope.astro.calc.Centricity;
import dk.welbetia.liveHoroscope.astro.calc.HouseSignConverter;
import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.calc.Temporality;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.astro.model.PlanetGroup;
import dk.welbetia.liveHoroscope.astro.model.ray.Ray;
import dk.welbetia.liveHoroscope.astro.model.ruler.Rulers;
import dk.welbetia.liveHoroscope.astro.model.sign.Sign;
import dk.welbetia.liveHoroscope.config.Layer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicReference;

public class RayTriangleMap
  implements Iterable<RayTriangle> {

  /**
   * Ray to triangle, sorted by Ray order and unmodifiable after construction; each key matches its
   * triangle's own ray.
   */
  private final Map<Ray, RayTriangle> rayTriangles;

  /**
   * Only ofRadix, and so ofHouseRadix, sets this, so maps made by of or ofForecast return null
   * from getPlanetGroups.
   */
  private PlanetGroupList planetGroupList;

  private RayTriangleMap(Map<Ray, RayTriangle> rayTriangles) {
    // of pads its input with one entry per Ray value, and that count must come to seven here.
    if (rayTriangles == null || rayTriangles.size() != 7) {
      throw new IllegalArgumentException("Missing Ray Triangles");
    }
    // A triangle stored under a different ray than its own is rejected.
    rayTriangles.forEach((ray, triangle) -> {
      if (!ray.equals(triangle.getRay())) {
        throw new IllegalArgumentException(String.format("Illegal Ray %s of Ray Triangle %s", triangle.getRay(), ray));
      }
    });
    this.rayTriangles = Collections.unmodifiableSortedMap(new TreeMap<>(rayTriangles));
  }

  public static RayTriangleMap of(List<RayTriangle> rayTriangles) {
    Map<Ray, RayTriangle> map = new HashMap<>();
    // A later triangle of the same ray replaces an earlier one.
    rayTriangles.forEach(t -> map.put(t.getRay(), t));
    // Rays without a triangle get one of three empty groups, so the constructor's size check sees
    // every ray.
    for (Ray ray : Ray.values()) {
      if (!map.containsKey(ray)) {
        List<PlanetGroup> noTriangle = new ArrayList<>();
        noTriangle.add(PlanetGroup.EMPTY);
        noTriangle.add(PlanetGroup.EMPTY);
        noTriangle.add(PlanetGroup.EMPTY);
        map.put(ray, RayTriangle.of(ray, noTriangle));
      }
    }
    return new RayTriangleMap(map);
  }

  /**
   * Only radix planets are used, keyed by their radix position so that later steps see them in
   * zodiac order.
   */
  public static RayTriangleMap ofRadix(SortedSet<PerspectivePlanet> rayTrianglePlanets, CentricityPlanetMap centricityPlanetMap) {
    SortedMap<Zodiac, PerspectivePlanet> sortedPlanets = new TreeMap<>();
    rayTrianglePlanets.stream()
        .filter(PerspectivePlanet::isRadix)
        .forEach(p -> sortedPlanets.put(centricityPlanetMap.get(p.toCentriciyPlanet(Temporality.RADIX)), p));
    // Consecutive planets of one sign become one group, e.g. positions in signs A, A, B give
    // groups [A, A] and [B].
    PlanetGroupList planetGroupList = RayTriangleMap.collectRayTrianglePlanetGroups(sortedPlanets);
    Map<Sign, PlanetGroup> signPlanetGroupMap = new TreeMap<>();
    // Each group is filed under the sign of its first planet, which all its planets share.
    planetGroupList.forEach(pg -> {
      PerspectivePlanet pp = pg.first();
      Zodiac z = centricityPlanetMap.get(pp.toCentriciyPlanet(Temporality.RADIX));
      signPlanetGroupMap.put(z.sign, pg);
    });
    // Empty groups for signs without planets keep the lookup below from returning null.
    for (Sign sign : Sign.values()) {
      if (!signPlanetGroupMap.containsKey(sign)) {
        signPlanetGroupMap.put(sign, PlanetGroup.EMPTY);
      }
    }
    List<RayTriangle> rayTriangles = new ArrayList<>();
    // Each ray takes the groups of its own signs, in the order of its sign list.
    Arrays.stream(Ray.values()).forEach(ray -> {
      List<PlanetGroup> planetGroups = new ArrayList<>();
      ray.signList.forEach(raySign ->
        planetGroups.add(signPlanetGroupMap.get(raySign)));
      rayTriangles.add(RayTriangle.of(ray, planetGroups));
    });
    RayTriangleMap rayTriangleMap = of(rayTriangles);
    // Kept so callers can reach the sign groups behind the triangles.
    rayTriangleMap.planetGroupList = planetGroupList;
    return rayTriangleMap;
  }

  /**
   * A triangle is built only from a radix triangle of size 2 whose empty signs receive forecast
   * planets; every other ray ends up as an empty triangle through of.
   */
  public static RayTriangleMap ofForecast(RayTriangleMap radixRayTriangleMap,
      SortedSet<PerspectivePlanet> forecastRayTrianglePlanets,
      PerspectivePlanetFnc planetFnc) {
    List<RayTriangle> forecastRayTriangles = new ArrayList<>();
    radixRayTriangleMap.forEach(rt -> {
      if (rt.size() != 2) {
        return;
      }
      Set<PerspectivePlanet> radixRayPlanets = new TreeSet<>();
      SortedSet<PerspectivePlanet> forecastPlanets = new TreeSet<>();
      AtomicReference<Sign> forecastSign = new AtomicReference<>();
      // Empty signs collect forecast planets positioned in them and non-empty signs supply the
      // radix planets; when several empty signs get planets, forecastSign holds the last one in
      // sign-list order.
      rt.getRay().signList.forEach(raySign -> {
        if (rt.getPlanetGroup(raySign).isEmpty()) {
          forecastRayTrianglePlanets.forEach(pp -> {
            if (planetFnc.get(pp).sign.equals(raySign)) {
              forecastSign.set(raySign);
              forecastPlanets.add(pp);
            }
          });
        } else {
          rt.getPlanetGroup(raySign).forEach(radixRayPlanets::add);
        }
      });
      if (forecastPlanets.isEmpty() || forecastSign.get() == null) {
        return;
      }
      // A forecast planet stays only if it is the ray's sacred or non-sacred planet, rules the
      // forecast sign, or is the same planet as one already in the triangle's radix groups.
      forecastPlanets.removeIf(fp -> {
        Planet p = fp.planet;
        Sign s = forecastSign.get();
        if (p.equals(rt.getRay().sacredPlanet)
            || p.equals(rt.getRay().nonSacredPlanet)) {
          return false;
        }
        if (Rulers.isRuledBy(s, p)) {
          return false;
        }
        for (PerspectivePlanet rp : radixRayPlanets) {
          if (rp.planet.equals(p)) {
            return false;
          }
        }
        return true;
      });
      // The filter may leave nothing, in which case the ray is skipped.
      if (forecastPlanets.isEmpty() || forecastSign.get() == null) {
        return;
      }
      Sign sign = forecastSign.get();
      List<PlanetGroup> planetGroupList = new ArrayList<>(3);
      // The forecast group takes the place of the group in the forecast sign; the other signs keep
      // their radix groups.
      rt.getRay().signList.forEach(s -> {
        if (sign.equals(s)) {
          planetGroupList.add(PlanetGroup.of(forecastPlanets));
        } else {
          planetGroupList.add(rt.getPlanetGroup(s));
        }
      });
      RayTriangle forecastRayTriangle = RayTriangle.of(rt.getRay(), planetGroupList);
      forecastRayTriangles.add(forecastRayTriangle);
    });
    return of(forecastRayTriangles);
  }

  /**
   * Ray triangles of a house layer: a planet counts in the sign its house has in the natural
   * zodiac (house 1 = Aries), with the houses of the layer counted from the Ascendant sign.
   */
  public static RayTriangleMap ofHouseRadix(Layer layer,
      SortedSet<PerspectivePlanet> rayTrianglePlanets,
      CentricityPlanetMap centricityPlanetMap) {
    // Positions are shifted by the geocentric AC sign so that each planet lands in the natural
    // sign of its house.
    final double houseSignShift = houseSignShift(centricityPlanetMap.get(Centricity.GEOCENTRIC, Planet.AC).sign, layer);
    CentricityPlanetFnc houseSignPlanetMap = cp -> centricityPlanetMap.get(cp).plusAngle(houseSignShift);
    return ofRadix(rayTrianglePlanets, houseSignPlanetMap);
  }

  /**
   * Forecast ray triangles of a house layer, in the house signs of the radix houses.
   */
  public static RayTriangleMap ofHouseForecast(Layer layer,
      RayTriangleMap radixRayTriangleMap,
      SortedSet<PerspectivePlanet> forecastRayTrianglePlanets,
      PerspectivePlanetFnc planetFnc) {
    // Uses the radix AC, so forecast planets are placed in the radix houses.
    final double houseSignShift = houseSignShift(planetFnc.get(PerspectivePlanet.RADIX_AC).sign, layer);
    PerspectivePlanetFnc houseSignPlanetFnc = new PerspectivePlanetFnc(pp -> planetFnc.get(pp).plusAngle(houseSignShift));
    return ofForecast(radixRayTriangleMap, forecastRayTrianglePlanets, houseSignPlanetFnc);
  }

  /* The angle that turns a sign into the natural sign of its house */
  private static double houseSignShift(Sign acSign, Layer layer) {
    // Each sign spans 30 degrees; a house1Sign with ordinal 3 gives -90.0, moving every position
    // back by three signs.
    return -30.0 * new HouseSignConverter(acSign, layer).house1Sign.ordinal();
  }

  public RayTriangle get(Ray ray) {
    return rayTriangles.get(ray);
  }

  public int size() {
    // Counts only triangles of size 3, so a map always holding seven triangles can still report 0.
    return (int) rayTriangles.values().stream().filter(t -> t.size() == 3).count();
  }

  public boolean isEmpty() {
    // True when no triangle has size 3, even though every ray is present.
    if (size() == 0) {
      return true;
    }
    return false;
  }

  public PlanetGroupList getPlanetGroups() {
    return planetGroupList;
  }

  /** Same as {@link #getPlanetGroups()}. */
  public PlanetGroupList getPlanetGroupList() {
    return getPlanetGroups();
  }

   private static PlanetGroupList collectRayTrianglePlanetGroups(SortedMap<Zodiac, PerspectivePlanet> sortedRayTrianglePlanets) {
    PlanetGroupList planetGroupList = new PlanetGroupList();
    AtomicReference<Sign> sign = new AtomicReference<>();
    List<PerspectivePlanet> list = new ArrayList<>();
    // Relies on the map's zodiac order: a new group starts each time a planet's sign differs from
    // the previous planet's.
    sortedRayTrianglePlanets.forEach((z, p) -> {
      if (z.sign.equals(sign.get())) {
        list.add(p);
      } else {
        if (list.size() > 0) {
          planetGroupList.add(PlanetGroup.of(list));
          list.clear();
        }
        sign.set(z.sign);
        list.add(p);
      }
    });
    // The last run is flushed after the loop; an empty input yields an empty list.
    if (list.size() > 0) {
      planetGroupList.add(PlanetGroup.of(list));
      list.clear();
    }
    return planetGroupList;
  }

  @Override
  public Iterator<RayTriangle> iterator() {
    // Iterates in Ray order because the map is a sorted copy.
    return rayTriangles.values().iterator();
  }

  @Override
  public String toString() {
    return rayTriangles.values().toString();
  }
}
