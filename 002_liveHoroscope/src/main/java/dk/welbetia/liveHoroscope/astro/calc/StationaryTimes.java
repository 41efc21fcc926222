/*
 * Holds, for each planet that can turn stationary, the sorted Julian days of its stations, loaded
 * once from a zip resource when the class initialises. Callers fetch a planet's instance with of()
 * and walk a date range either station by station or as the monotone stretches between stations.
 * Optionally they keep only the stretches in which a given zodiac position lies between the
 * endpoint positions. The excluded-planet set is declared before the static block that reads it
 * through isStationaryPlanet, so it is already set when that block runs.
 */
package dk.welbetia.liveHoroscope.astro.calc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

// -------------------- StationaryTimes --------------------

public class StationaryTimes {

  private static final Set<Planet> nonStationaryPlanets =
      Collections.unmodifiableSet(
          EnumSet.of(
              Planet.SUN, Planet.MOON, Planet.NORTH_NODE, Planet.EARTH, Planet.LILITH));

  private static final Map<Planet, StationaryTimes> stationaryTimesMap;

  static {
    // Any exception while reading, such as a malformed number in the data, escapes this block and
    // surfaces as ExceptionInInitializerError on first use of the class.
    Map<Planet, StationaryTimes> map = new TreeMap<>();
    for (Planet planet : Planet.values()) {
      if (isStationaryPlanet(planet)) {
        StationaryTimes stationaryTimes = new StationaryTimes(planet);
        map.put(planet, stationaryTimes);
      }
    }
    stationaryTimesMap = Collections.unmodifiableMap(map);
  }

  public int size() { return stationaryJulianDays.size(); }

  public static final double ERRATIC_STATIONARY_ORBIS = 0.0002777777777777778;
  public static final double STATIONARY_ORBIS = 0.008333333333333333;

  public final Planet planet;
  public final SortedSet<JulianDay> stationaryJulianDays;
  public final StationaryOrbisDay stationaryOrbisDay;

  private StationaryTimes(Planet planet) {
    this.planet = planet;
    // Each constructor reopens the zip and scans it from the start for its own entry. A planet
    // whose entry is absent gets an empty set without error.
    SortedSet<JulianDay> set = new TreeSet<>();
    readStationaryTimes(
        planet,
        (julianDay) -> {
          set.add(julianDay);
        });
    this.stationaryJulianDays = Collections.unmodifiableSortedSet(set);

    this.stationaryOrbisDay = StationaryOrbisDay.of(planet);

    // first() and last() throw NoSuchElementException if Jupiter's set is empty.
    if (planet == Planet.JUPITER) {
      out("stationary.size(%s): %d", planet, stationaryJulianDays.size());
      out("min stationary:      %s", stationaryJulianDays.first());
      out("max stationary:      %s", stationaryJulianDays.last());
    }
  }

  public static boolean isStationaryPlanet(Planet planet) {
    // A planet qualifies only if it is computed by the Swiss Ephemeris and is not in the excluded
    // set.
    if (planet.isSwissEphemeris() && !nonStationaryPlanets.contains(planet)) {
      return true;
    }
    return false;
  }

  public static StationaryTimes of(Planet planet) {
    StationaryTimes stationaryTimes = stationaryTimesMap.get(planet);
    if (stationaryTimes == null) {
      // Planets rejected by isStationaryPlanet have no entry in the map and end up here.
      throw new IllegalArgumentException(String.format("No Stationary Times for %s", planet));
    }
    return stationaryTimes;
  }

  public void forEachStationaryDay(
      JulianDay fromDay,
      JulianDay toDay,
      Consumer<JulianDay> consumer)
  {
    // The range is half-open, with fromDay included and toDay excluded. A fromDay after toDay
    // makes subSet throw IllegalArgumentException.
    stationaryJulianDays.subSet(fromDay, toDay).forEach(consumer);
  }

  public void forEachMonotonePeriod(
      JulianDay fromDay,
      JulianDay toDay,
      BiConsumer<JulianDay, JulianDay> consumer)
  {
    // Reports consecutive boundaries: stations s1 and s2 in range give (fromDay,s1), (s1,s2),
    // (s2,toDay). With no station in range, the single pair (fromDay,toDay) is reported, and a
    // station exactly on fromDay yields a first pair (fromDay,fromDay).
    AtomicReference<JulianDay> prevJulianDay = new AtomicReference<>(fromDay);
    stationaryJulianDays
        .subSet(fromDay, toDay)
        .forEach(
            julianDay -> {
              consumer.accept(prevJulianDay.get(), julianDay);
              prevJulianDay.set(julianDay);
            });
    consumer.accept(prevJulianDay.get(), toDay);
  }

  public void forEachMonotonePeriodNear(
      Function<JulianDay, Zodiac> fz,
      Zodiac zodiac,
      JulianDay fromDay,
      JulianDay toDay,
      BiConsumer<JulianDay, JulianDay> consumer)
  {
    AtomicReference<JulianDay> lastJulianDay = new AtomicReference<>(fromDay);
    // fz is called once per boundary. A stretch is passed on only when zodiac lies between its end
    // positions, as decided by isBetween.
    AtomicReference<Zodiac> lastZodiac = new AtomicReference<>(fz.apply(fromDay));
    stationaryJulianDays
        .subSet(fromDay, toDay)
        .forEach(
            jd1 -> {
              Zodiac z1 = fz.apply(jd1);
              if (zodiac.isBetween(lastZodiac.get(), z1)) {
                consumer.accept(lastJulianDay.get(), jd1);
              }
              lastJulianDay.set(jd1);
              lastZodiac.set(z1);
            });
    // The closing stretch to toDay is skipped only when fromDay equals toDay, because a later
    // fromDay already made subSet throw.
    if (lastJulianDay.get().compareTo(toDay) < 0) {
      JulianDay jd = toDay;
      Zodiac z = fz.apply(jd);
      if (zodiac.isBetween(lastZodiac.get(), z)) {
        consumer.accept(lastJulianDay.get(), jd);
      }
    }
  }

  private static void readStationaryTimes(Planet planet, Consumer<JulianDay> consumer) {
    String resourceName =
        "/dk/welbetia/liveHoroscope/resources/stationary-times.zip";
    URL url = StationaryTimes.class.getResource(resourceName);
    if (url == null) {
      throw new IllegalArgumentException(
          String.format("Unable to find resource: %s", resourceName));
    }

    // The entry name is the planet's toString lowercased plus a fixed suffix.
    String entryName = String.format("%s-stationary-times.txt", planet.toString().toLowerCase());
    try (InputStream inputStream = url.openStream()) {
      ZipInputStream zipIn = new ZipInputStream(inputStream);
      ZipEntry entry;
      while ((entry = zipIn.getNextEntry()) != null) {
        if (entry.getName().equals(entryName)) {
          BufferedReader in = new BufferedReader(new InputStreamReader(zipIn));
          String line;
          while ((line = in.readLine()) != null) {
            // Lines starting with '#' and blank lines are skipped, and a line containing a tab is
            // printed and dropped.
            if (line.startsWith("#") || line.isEmpty()) continue;
            String[] values = line.split("[\t]");
            if (values.length == 1) {
              // each line holds the raw long bits of a double Julian day
              long l = Long.parseLong(values[0]);
              double tjd = Double.longBitsToDouble(l);
              JulianDay jd = JulianDay.ofTjd(tjd);
              consumer.accept(jd);
            } else {
              System.out.println(String.format("Discard line: %s", line));
            }
          }
          // Stops at the first matching entry, so any later entry with the same name is ignored.
          break;
        }
      }
      zipIn.close();
    } catch (IOException e) {
      // I/O failures are rethrown unchecked as IllegalArgumentException carrying the resource name
      // and cause.
      throw new IllegalArgumentException(
          String.format("Unable to find resource: %s. Reason: %s.", resourceName, e));
    }
  }

  protected static void out(String format, Object... args) {
    System.out.println(StationaryTimes.class.getName() + ": " + String.format(format, args));
  }
}
