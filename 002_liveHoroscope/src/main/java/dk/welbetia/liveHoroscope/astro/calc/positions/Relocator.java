/*
 * Spreads planet positions so that planets lying closer than the orbis are moved apart. The
 * constructor fixes the orbis; getRelocationMap then sorts the planets by position, merges
 * neighbouring groups around the circle while their ranges come too close, and lays each group's
 * planets out at orbis steps across a range centred on the group. Each result is the planet's own
 * Zodiac with only the zodiac angle replaced, and the map is built once and cached.
 */
package dk.welbetia.liveHoroscope.astro.calc.positions;

import dk.welbetia.liveHoroscope.astro.calc.Angle;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.astro.model.PlanetGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Spreads out planet positions so that planets closer than the orbis are moved apart.
 */
public class Relocator {

  private static final int MAX_PLANET_SIZE = 30;
  private static final int MAX_COVERAGE_DEGREE = 150;
  private static final int MAX_ORBIS = 8;

  private final double orbis;
  private final Map<PerspectivePlanet, Zodiac> planetMap;

  private Map<PerspectivePlanet, Zodiac> relocationMap;

  public Relocator(double orbis, Map<PerspectivePlanet, Zodiac> planetMap) {
    if (planetMap.size() > MAX_PLANET_SIZE) {
      throw new IllegalArgumentException(String.format("Too many planets: %d (max %d)", planetMap.size(), MAX_PLANET_SIZE));
    }
    // Fall back to a default orbis when the given one is negative or spreads the planets over more than MAX_COVERAGE_DEGREE.
    if (orbis < 0 || planetMap.size() * orbis > MAX_COVERAGE_DEGREE) {
      // Integer division: 20 planets give 150 / 20 = 7, raised to MAX_ORBIS, so 8.
      orbis = Math.max(MAX_COVERAGE_DEGREE / planetMap.size(), MAX_ORBIS);
    }
    this.orbis = orbis;
    this.planetMap = planetMap;
  }

  public Map<PerspectivePlanet, Zodiac> getRelocationMap() {
    // Computed on the first call and reused afterwards.
    if (relocationMap == null) {
      Map<Zodiac, PerspectivePlanet> reverseMap = new TreeMap<>();
      planetMap.forEach((planet, zodiac) -> {
          // Two planets at an equal position are rejected, as the reverse map can hold only one of
          // them.
          if (reverseMap.containsKey(zodiac)) {
            throw new IllegalArgumentException(String.format("Duplicate planets: %s and %s at position %s", reverseMap.get(zodiac), planet, zodiac));
          }
          reverseMap.put(zodiac, planet);
        });

      List<PlanetGroup> relocationGroups = new ArrayList<>();
      reverseMap.forEach((zodiac, planet) -> {
          relocationGroups.add(PlanetGroup.of(planet));
        });

      // Starts one above the group count so the first pass runs; passes repeat until one merges
      // nothing.
      int size = relocationGroups.size() + 1;
      while(relocationGroups.size() < size) {
        size = relocationGroups.size();
        for (int i = 0; i < relocationGroups.size(); i++) {
          PlanetGroup group = relocationGroups.get(i);
          // Wraps around, so the last group is compared with the first.
          int nextIndex = (i + 1) % relocationGroups.size();
          PlanetGroup nextGroup = relocationGroups.get(nextIndex);
          Zodiac[] groupRange = range(group);
          Zodiac[] nextRange = range(nextGroup);
          Angle gap = groupRange[1].angleTo(nextRange[0]);
          // With a single group left, nextIndex equals i and the group is not joined with itself.
          if (nextIndex != i && isClose(gap)) {
            PlanetGroup joined = group.join(nextGroup);
            relocationGroups.set(i, joined);
            relocationGroups.remove(nextIndex);
          }
        }
      }

      Map<PerspectivePlanet, Zodiac> map = new TreeMap<>();
      for (int i = 0; i < relocationGroups.size(); i++) {
        PlanetGroup group = relocationGroups.get(i);
        Zodiac[] range = range(group);
        if (group.size() != 0) {
          for (int index = 0; index < group.size(); index++) {
            PerspectivePlanet planet = group.getPlanets().get(index);
            Zodiac zodiac = planetMap.get(planet);
            // The k-th planet of a group goes to the range start plus k times the orbis.
            map.put(planet, zodiac.withZodiacAngle(range[0].plusAngle(index * orbis).zodiacAngle));
          }
        } else {
          map.put(group.first(), range[0]);
        }
      }
      relocationMap = Collections.unmodifiableMap(map);
    }
    return relocationMap;
  }

  private boolean isClose(Angle a) {
    // Overlaps count as close too, since a negative gap is below the orbis; gaps of 30 degrees or
    // more either way never join.
    boolean close = Math.abs(a.signedAngle) < 30 && a.signedAngle < orbis;
    return close;
  }

  private Zodiac[] range(PlanetGroup pg) {
    if (pg.size() == 1) {
      // A single planet's range is its own position at both ends.
      return new Zodiac[] { planetMap.get(pg.first()), planetMap.get(pg.last()) };
    } else if (pg.size() > 1) {
      Zodiac minZ = planetMap.get(pg.first());
      Zodiac maxZ = planetMap.get(pg.last());
      double signedAngle = minZ.angleTo(maxZ).signedAngle;
      // Groups spanning backwards or more than 90 degrees are rejected.
      if (signedAngle < 0 || signedAngle > 90) {
        throw new IllegalArgumentException(String.format("Invalid range for: %s", pg));
      }
      // Widens the span evenly to (size - 1) times the orbis: orbis 5 and three planets spanning 4
      // degrees give (10 - 4) / 2 = 3, so the range runs from 3 degrees before the first to 3
      // degrees after the last.
      double halfExtraAngle = ((orbis * (pg.size() - 1)) - signedAngle) / 2;
      return new Zodiac[] { minZ.plusAngle(-halfExtraAngle), maxZ.plusAngle(halfExtraAngle) };
    } else {
      return null;
    }
  }
}
