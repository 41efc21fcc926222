/*
 * Finds the times when a planet reaches a given zodiac position within a span of Julian days.
 * nextForecastTransitPosition splits the span into sub-periods and computes the planet's position
 * at both ends of each one. When the target lies between those two positions, it runs a numeric
 * search inside that sub-period and returns the first hit. For a geocentric planet that
 * StationaryTime says can be stationary, the span is first split into the periods between
 * stationary times from MonotonePeriod. The iterator repeats the search, each time starting just
 * after the last day it found, and the main methods print what is found.
 */
package dk.welbetia.liveHoroscope.astro.calc.stationary;

import dk.welbetia.liveHoroscope.astro.calc.Ayanamsa;
import dk.welbetia.liveHoroscope.astro.calc.Centricity;
import dk.welbetia.liveHoroscope.astro.calc.JulianDay;
import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.calc.SwissEphemerisCalculator;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.calc.numeric.NumericAnalysis;
import dk.welbetia.liveHoroscope.astro.calc.numeric.Result;
import dk.welbetia.liveHoroscope.astro.text.AngleFormatter;

import java.time.Instant;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.function.Function;

/**
 * Predicts when a planet transits (passes) a given zodiac position in a given
 * Julian day span.
 */
public class ForecastTransitPosition {

  private static final int ARCSEC_PER_DEGREE = 3_600;
  // A quarter of an arcsecond, in degrees.
  private static final double ZODIAC_PRECISION = 6.944444444444444e-05;
  /**
   * One arcsecond in degrees; the main methods use it to step one arcsecond of motion away from a
   * found day.
   */
  private static final double ARCSEC_ANGLE = 1.0/ARCSEC_PER_DEGREE;
  
  /**
   * The class only holds static methods, so the private constructor keeps it from being
   * instantiated.
   */
  private ForecastTransitPosition() {
  }
  
  /**
   * Each call to iterator() starts a new search from fromJd, so the returned Iterable can be
   * looped over more than once.
   */
  public static Iterable<JulianDay> forecastTransitPositionIterable(
      Ayanamsa ayanamsa, Centricity centricity, Planet planet, 
      JulianDay fromJd, JulianDay toJd, 
      Zodiac zodiac) {
    return new Iterable<JulianDay>() {
      @Override
      public Iterator<JulianDay> iterator() {
        return forecastTransitPositionIterator(
            ayanamsa, centricity, planet, 
            fromJd, toJd, 
            zodiac);
      }
    };
  }
  
  /**
   * Iterates through the Julian days between fromJd and toJd where the planet
   * transits the specified zodiac position.
   * 
   * @return iterator through the Julian days of transit.
   */
  public static Iterator<JulianDay> forecastTransitPositionIterator(            
      Ayanamsa ayanamsa, Centricity centricity, Planet planet, 
      JulianDay fromJd, JulianDay toJd, 
      Zodiac zodiac) {
    // Works lazily. nextJd holds a day that has been found but not yet returned, so repeated
    // hasNext calls do not search again. lastJd is the day returned most recently. done becomes
    // true for good once a search returns null.
    return new Iterator<JulianDay>() {

      final SwissEphemerisCalculator calculator = SwissEphemerisCalculator.getInstance();

      private boolean done = false;
      private JulianDay nextJd;
      private JulianDay lastJd;

      @Override
      public boolean hasNext() {
        if (done) {
          return false;
        } else if (nextJd != null) {
          return true;
        } else if (lastJd == null) {
          // First search: it starts at fromJd itself.
          nextJd = nextForecastTransitPosition(
              ayanamsa, centricity, planet, 
              fromJd, toJd, 
              zodiac);
          if (nextJd == null) {
            done = true;
            return false;
          }
          return true;
        } else {
          // Later searches start after lastJd, shifted by the millis that Zodiac.millisForAngle
          // gives for ZODIAC_PRECISION, based on the position at lastJd. Starting at lastJd itself
          // would return that same day again.
          Zodiac z = calculator.calculatePlanet(planet, lastJd, centricity, ayanamsa, false);
          long millisForAngle = z.millisForAngle(ZODIAC_PRECISION);
          nextJd = nextForecastTransitPosition(
              ayanamsa, centricity, planet, 
              lastJd.plusMillis(millisForAngle), toJd, 
              zodiac);
          if (nextJd == null) {
            done = true;
            return false;
          }
          return true;
        }
      }
      
      @Override
      public JulianDay next() {
        // hasNext loads nextJd, and this method moves it into lastJd. The next hasNext call then
        // resumes after that day.
        if (!done && hasNext()) {
          lastJd = nextJd;
          nextJd = null;
          return lastJd;
        } else {
          throw new NoSuchElementException("No next element.");
        }
      }
    };
  }
  
  /**
   * Predicts the next time the planet transits (passes) a given zodiac
   * position in a given Julian day span.
   * 
   * <p>
   * Returns the first {@link JulianDay} found where the planet is within about
   * a quarter arcsecond of the given zodiac position. Returns null if no such
   * {@link JulianDay} can be found.
   * 
   * @param ayanamsa     The specified Ayanamsa.
   * @param centricity   The specified Centricity.
   * @param planet       The specified planet.
   * @param fromJd       Start Julian day.
   * @param toJd         End Julian day.
   * @param zodiac       The zodiac position.
   * @return the next time when the planet is at the given zodiac position, or null.
   */
  public static JulianDay nextForecastTransitPosition(
      Ayanamsa ayanamsa, Centricity centricity, Planet planet, 
      JulianDay fromJd, JulianDay toJd, 
      Zodiac zodiac) {

    SwissEphemerisCalculator calculator = SwissEphemerisCalculator.getInstance();
    
    // Chooses the strategy. Only a planet that can be stationary gets its span split at its
    // stationary times first.
    boolean canBeStationary = canBeStationary(centricity, planet);

    if (canBeStationary) {
      // The monotone periods are computed without centricity, but this branch is only reached for
      // GEOCENTRIC.
      for (JulianDayPeriod jdp : MonotonePeriod.monotonePeriodIterable(ayanamsa, planet, fromJd, toJd)) {
        // Limits each sub-period to the shorter of a quarter of the orbital period (taken as years
        // × 365.25 days) and the monotone period itself. Example: orbital period 1.0 gives
        // 91.3125, which the int cast truncates to 91 days when the period is longer than that.
        final int maxDays = (int) Math.min(Planet.orbitalPeriod(planet) * 365.25 / 4, jdp.durationFractionalDays());
        for (JulianDayPeriod subPeriod : JulianDayPeriod.dividePeriodIterable(jdp.getFromJd(), jdp.getToJd(), maxDays)) {
          final JulianDay subFromJd = subPeriod.getFromJd();
          final JulianDay subToJd = subPeriod.getToJd();
          final Zodiac fromZodiac = calculator.calculatePlanet(planet, subFromJd, centricity, ayanamsa, false);
          final Zodiac toZodiac = calculator.calculatePlanet(planet, subToJd, centricity, ayanamsa, false);
          // Runs the costly numeric search only when the end positions bracket the target.
          // Sub-periods are checked in the order the iterables give them, and the first successful
          // search ends the whole method.
          if (zodiac.isBetween(fromZodiac, toZodiac)) {
            Function<JulianDay, Zodiac> f = (jd -> calculator.calculatePlanet(planet, jd, centricity, ayanamsa, false));
            // The search runs only over this bracketed sub-period, aiming at ZODIAC_PRECISION. A
            // null result means nothing was found there, so the loop moves on to the next
            // sub-period.
            Result<JulianDay, Zodiac> r = NumericAnalysis.findJulianDayForZodiac(
                f, zodiac, 
                subFromJd, subToJd, 
                0, ZODIAC_PRECISION);
            if (r != null) {
              return r.getT();
            }
          }
        }
      }
      // No monotone sub-period gave a transit.
      return null;
    } else {
      // Without stationary times, the whole span is cut straight into chunks of at most 80 days,
      // or a quarter orbit if that is shorter. Example: orbital period 1.88 gives 171.6675, so 80
      // is used.
      final int maxDays = (int) Math.min(Planet.orbitalPeriod(planet) * 365.25 / 4, 80);
      for (JulianDayPeriod jdp : JulianDayPeriod.dividePeriodIterable(fromJd, toJd, maxDays)) {
        final JulianDay subFromJd = jdp.getFromJd();
        final JulianDay subToJd = jdp.getToJd();
        final Zodiac fromZodiac = calculator.calculatePlanet(planet, subFromJd, centricity, ayanamsa, false);
        final Zodiac toZodiac = calculator.calculatePlanet(planet, subToJd, centricity, ayanamsa, false);
        if (zodiac.isBetween(fromZodiac, toZodiac)) {
          Function<JulianDay, Zodiac> f = (jd -> calculator.calculatePlanet(planet, jd, centricity, ayanamsa, false));
          Result<JulianDay, Zodiac> r = NumericAnalysis.findJulianDayForZodiac(
              f, zodiac, 
              subFromJd, subToJd, 
              0, ZODIAC_PRECISION);
          if (r != null) {
            return r.getT();
          }
        }
      }
      // No chunk gave a transit.
      return null;
    }
  }

  /**
   * Geocentric positions defer to StationaryTime. Heliocentric and any other centricity are
   * treated as never stationary, so they use the plain chunking branch.
   */
  private static boolean canBeStationary(Centricity centricity, Planet planet) {
    switch (centricity) {
      case GEOCENTRIC: {
        return StationaryTime.getInstance().canBeStationary(planet);
      }
      case HELIOCENTRIC: {
        return false;
      }
      default:
        return false;
    }
  }
  
  /**
   * Runs only the single-search demonstration.
   */
  public static void main(String[] args) {
    main_next(args);
  }
  
  /**
   * Prints every transit of the fixed target in the span, with the position and its speed at each
   * transit day. It also prints the same for one arcsecond of motion before and after, so the
   * crossing can be checked by eye.
   */
  public static void main_iterable(String[] args) {
    AngleFormatter af = AngleFormatter.SIGNED_ANGLE_MM_SS;
    Ayanamsa ayanamsa = Ayanamsa.TROPICAL;
    Centricity centricity = Centricity.GEOCENTRIC;
    Planet planet = Planet.PRIAPUS;
    JulianDay fromJd = JulianDay.of(Instant.parse("2024-04-12T06:30:00Z"));
    JulianDay toJd = JulianDay.of(Instant.parse("2024-07-02T00:00:00Z"));
    Zodiac zodiac = Zodiac.parse("ari 21° 00′ 00″");

    for (JulianDay jd : ForecastTransitPosition.forecastTransitPositionIterable(
        ayanamsa, centricity, planet, 
        fromJd, toJd, 
        zodiac)) {
      if (jd==null) {
        System.out.format("jd= %s%n", jd);
        return;
      }

      final SwissEphemerisCalculator calculator = SwissEphemerisCalculator.getInstance();
      Zodiac z = calculator.calculatePlanet(planet, jd, centricity, ayanamsa, false);
      System.out.format("jd= %s, z=%s (z=%s)%n", jd, z, af.format(z.angularVelocity));

      // The time the planet takes to move one arcsecond at the speed computed for the transit day.
      long millisPerArcSec = z.millisForAngle(ARCSEC_ANGLE);
      JulianDay jdBefore = jd.plusMillis(-millisPerArcSec);
      Zodiac zBefore = calculator.calculatePlanet(planet, jdBefore, centricity, ayanamsa, false);
      System.out.format("jdBefore= %s, z=%s (z=%s)%n", jdBefore, zBefore, af.format(zBefore.angularVelocity));
  
      JulianDay jdAfter = jd.plusMillis(millisPerArcSec);
      Zodiac zAfter = calculator.calculatePlanet(planet, jdAfter, centricity, ayanamsa, false);
      System.out.format("jdAfter= %s, z=%s (z=%s)%n", jdAfter, zAfter, af.format(zAfter.angularVelocity));  
    }
  }
  
  /**
   * Same demonstration as main_iterable, but it drives the Iterator directly, for a heliocentric
   * planet over a long span.
   */
  public static void main_iterator(String[] args) {
    AngleFormatter af = AngleFormatter.SIGNED_ANGLE_MM_SS;
    Ayanamsa ayanamsa = Ayanamsa.TROPICAL;
    Centricity centricity = Centricity.HELIOCENTRIC;
    Planet planet = Planet.MARS;
    JulianDay fromJd = JulianDay.of(Instant.parse("2024-04-12T08:58:00Z"));
    JulianDay toJd = JulianDay.of(Instant.parse("2100-01-01T00:00:00Z"));
    Zodiac zodiac = Zodiac.parse("ari 00° 00′ 00″");

    Iterator<JulianDay> it = ForecastTransitPosition.forecastTransitPositionIterator(
        ayanamsa, centricity, planet, 
        fromJd, toJd, 
        zodiac);

    while (it.hasNext()) {
      JulianDay jd = it.next();
      
      if (jd==null) {
        System.out.format("jd= %s%n", jd);
        return;
      }
      
      final SwissEphemerisCalculator calculator = SwissEphemerisCalculator.getInstance();
  
      Zodiac z = calculator.calculatePlanet(planet, jd, centricity, ayanamsa, false);
      System.out.format("jd= %s, z=%s (z=%s)%n", jd, z, af.format(z.angularVelocity));

      long millisPerArcSec = z.millisForAngle(1.0/3600.0);
      JulianDay jdBefore = jd.plusMillis(-millisPerArcSec);
      Zodiac zBefore = calculator.calculatePlanet(planet, jdBefore, centricity, ayanamsa, false);
      System.out.format("jdBefore= %s, z=%s (z=%s)%n", jdBefore, zBefore, af.format(zBefore.angularVelocity));
  
      JulianDay jdAfter = jd.plusMillis(millisPerArcSec);
      Zodiac zAfter = calculator.calculatePlanet(planet, jdAfter, centricity, ayanamsa, false);
      System.out.format("jdAfter= %s, z=%s (z=%s)%n", jdAfter, zAfter, af.format(zAfter.angularVelocity));  
    }
  }

  /**
   * Runs one nextForecastTransitPosition search and prints the result with its neighbours one
   * arcsecond away.
   */
  public static void main_next(String[] args) {
    AngleFormatter af = AngleFormatter.SIGNED_ANGLE_MM_SS;
    Ayanamsa ayanamsa = Ayanamsa.TROPICAL;
    Centricity centricity = Centricity.GEOCENTRIC;
    Planet planet = Planet.JUNO;
    JulianDay fromJd = JulianDay.of(Instant.parse("2024-04-21T12:29:55.831Z"));
    JulianDay toJd = JulianDay.of(Instant.parse("2100-01-01T00:00:00Z"));
    Zodiac zodiac = Zodiac.parse("ari 00° 00′ 00″");

    JulianDay jd = ForecastTransitPosition.nextForecastTransitPosition(
        ayanamsa, centricity, planet, 
        fromJd, toJd, 
        zodiac);
  
    // A null result means no transit in the span, so there is nothing to compare.
    if (jd == null) {
      System.out.format("jd= %s%n", jd);
      return;
    }

    final SwissEphemerisCalculator calculator = SwissEphemerisCalculator.getInstance();

    Zodiac z = calculator.calculatePlanet(planet, jd, centricity, ayanamsa, false);
    System.out.format("jd= %s, z=%s (z=%s)%n", jd, z, af.format(z.angularVelocity));
    
    long millisPerArcSec = z.millisForAngle(ARCSEC_ANGLE);
    JulianDay jdBefore = jd.plusMillis(-millisPerArcSec);
    Zodiac zBefore = calculator.calculatePlanet(planet, jdBefore, centricity, ayanamsa, false);
    System.out.format("jdBefore= %s, z=%s (z=%s)%n", jdBefore, zBefore, af.format(zBefore.angularVelocity));

    JulianDay jdAfter = jd.plusMillis(millisPerArcSec);
    Zodiac zAfter = calculator.calculatePlanet(planet, jdAfter, centricity, ayanamsa, false);
    System.out.format("jdAfter= %s, z=%s (z=%s)%n", jdAfter, zAfter, af.format(zAfter.angularVelocity));
  }
}
