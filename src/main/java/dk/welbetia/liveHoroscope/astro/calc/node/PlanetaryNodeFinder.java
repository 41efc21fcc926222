package dk.welbetia.liveHoroscope.astro.calc.node;

import dk.welbetia.liveHoroscope.astro.calc.Ayanamsa;
import dk.welbetia.liveHoroscope.astro.calc.Centricity;
import dk.welbetia.liveHoroscope.astro.calc.JulianDay;
import dk.welbetia.liveHoroscope.astro.calc.NumericCalculator;
import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.calc.SwissEphemerisCalculator;

import java.util.function.Function;

/**
 * Finds the times where a planet passes a node of its orbit, i.e. where it crosses the
 * ecliptic (its ecliptic latitude changes sign).
 * <p>
 * The latitude is sampled in steps short enough not to pass two nodes in one step (an eighth
 * of the orbit, and at most 10 days for geocentric positions, where the latitude also varies
 * with the motion of the Earth), and the crossing is found by numeric search.
 */
public class PlanetaryNodeFinder {

  /** Accuracy of the node time in milliseconds */
  private static final long TIME_PRECISION_MILLIS = 1000;
  private static final double DAYS_PER_YEAR = 365.25;
  private static final double MAX_GEOCENTRIC_STEP_DAYS = 10;
  private static final double MAX_HELIOCENTRIC_STEP_DAYS = 30;

  private static PlanetaryNodeFinder instance;

  private final SwissEphemerisCalculator calculator = SwissEphemerisCalculator.getInstance();

  private PlanetaryNodeFinder() {
  }

  /**
   * Lazy singleton guarded by the class lock.
   */
  public static synchronized PlanetaryNodeFinder getPlanetaryNodeFinder() {
    if (instance == null) {
      instance = new PlanetaryNodeFinder();
    }
    return instance;
  }

  /**
   * Find the next time at or after fromJd where the planet passes a node of its orbit.
   *
   * @param ayanamsa   The ayanamsa.
   * @param centricity The centricity.
   * @param planet     The planet.
   * @param fromJd     Start of the search.
   * @return the time of the node passage.
   * @throws IllegalStateException with a message starting with "Stopped" if no node passage is
   *         found before the end of the ephemeris ({@link JulianDay#MAX_VALUE}).
   */
  public JulianDay nextPlanetaryNodeTime(Ayanamsa ayanamsa, Centricity centricity, Planet planet, JulianDay fromJd) {
    final Function<JulianDay, Double> latitude =
        jd -> calculator.calculatePlanet(planet, jd, centricity, ayanamsa, false).declinationAngle;
    // Example: a 10 day step is 864,000,000 ms. The cast truncates to whole milliseconds.
    final long stepMillis = (long) (stepDays(centricity, planet) * 86_400_000L);

    JulianDay jd0 = fromJd;
    double lat0 = latitude.apply(jd0);
    // A start exactly on a node is returned as is. If the latitude is also 0 one step later, the
    // object is taken to have no latitude at all, and the search would never end.
    if (lat0 == 0.0) {
      if (latitude.apply(jd0.plusMillis(stepMillis)) == 0.0) {
        throw new IllegalStateException(String.format("Stopped: %s (%s) has no ecliptic latitude", planet, centricity));
      }
      return jd0;
    }
    while (jd0.compareTo(JulianDay.MAX_VALUE) < 0) {
      JulianDay jd1 = jd0.plusMillis(stepMillis);
      // The last step is clamped so no position is asked for beyond MAX_VALUE.
      if (jd1.compareTo(JulianDay.MAX_VALUE) > 0) {
        jd1 = JulianDay.MAX_VALUE;
      }
      double lat1 = latitude.apply(jd1);
      // The lat1 == 0.0 test is needed because lat0 > 0 with lat1 == 0 shows no change of sign
      // under the < 0 test.
      if ((lat0 < 0) != (lat1 < 0) || lat1 == 0.0) {
        return NumericCalculator.findJulianDay(latitude, 0.0, jd0, jd1, TIME_PRECISION_MILLIS);
      }
      jd0 = jd1;
      lat0 = lat1;
    }
    throw new IllegalStateException(String.format("Stopped: %s (%s) passes no node before %s", planet, centricity, JulianDay.MAX_VALUE));
  }

  private static double stepDays(Centricity centricity, Planet planet) {
    // An eighth of the orbit: 0.24 years gives about 11 days, which the geocentric cap cuts to 10.
    // The 0.25 day floor stops very short periods from giving tiny or zero steps.
    double days = Planet.orbitalPeriod(planet) * DAYS_PER_YEAR / 8;
    double maxDays = (centricity == Centricity.GEOCENTRIC) ? MAX_GEOCENTRIC_STEP_DAYS : MAX_HELIOCENTRIC_STEP_DAYS;
    return Math.max(0.25, Math.min(days, maxDays));
  }
}
