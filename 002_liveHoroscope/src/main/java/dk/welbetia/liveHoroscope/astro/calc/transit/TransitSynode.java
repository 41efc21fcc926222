/*
 * Finds the Julian days in a range when the zodiacal angle between two planets passes through one
 * of a chosen set of aspect angles. synodeIterator splits the range into short periods for each
 * planet and merges the two splittings. It compares the planets' angle at the two ends of each
 * period through getAspectAngle. It then hands each period with a crossing to NumericAnalysis to
 * solve for the exact time. synodeIterable restarts this search for every loop, and nextSynode is
 * a one-shot variant that only looks for conjunctions.
 */
package dk.welbetia.liveHoroscope.astro.calc.transit;

import dk.welbetia.liveHoroscope.astro.calc.Angle;
import dk.welbetia.liveHoroscope.astro.calc.Ayanamsa;
import dk.welbetia.liveHoroscope.astro.calc.Centricity;
import dk.welbetia.liveHoroscope.astro.calc.JulianDay;
import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.calc.SwissEphemerisCalculator;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.calc.numeric.NumericAnalysis;
import dk.welbetia.liveHoroscope.astro.calc.stationary.JulianDayPeriod;
import dk.welbetia.liveHoroscope.astro.calc.stationary.MonotonePeriod;
import dk.welbetia.liveHoroscope.astro.model.aspect.AspectKind;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

public class TransitSynode {

  /**
   * Each iterator() call runs synodeIterator again, so the iterable can be looped more than once,
   * and each loop redoes the period setup and the ephemeris work.
   */
  public static Iterable<JulianDay> synodeIterable(Ayanamsa ayanamsa, Centricity centricity, Planet planet1, Planet planet2, Set<AspectKind> aspectKinds, JulianDay fromJd, JulianDay toJd) {
    return new Iterable<JulianDay>() {
      @Override
      public Iterator<JulianDay> iterator() {
        return TransitSynode.synodeIterator(ayanamsa, centricity, planet1, planet2, aspectKinds, fromJd, toJd);
      }
    };
  }

  /**
   * Equal planets are rejected. Results are produced lazily, at most one time per hasNext call, in
   * the order of the merged periods.
   */
  public static Iterator<JulianDay> synodeIterator(Ayanamsa ayanamsa, Centricity centricity, Planet planet1, Planet planet2, Set<AspectKind> aspectKinds, JulianDay fromJd, JulianDay toJd) {
    if (planet1.equals(planet2)) {
      throw new IllegalArgumentException("planet1=" + planet1 + ", planet2=" + planet2);
    }
    
    SwissEphemerisCalculator calculator = SwissEphemerisCalculator.getInstance();
    
    // In geocentric mode a body outside Planet.LUMINARIES is split by
    // MonotonePeriod.monotonePeriodIterator. The luminaries, and every body under any other
    // centricity, get plain chunks of maxDay days.
    Iterator<JulianDayPeriod> periods1 = null; {
      if (centricity.equals(Centricity.GEOCENTRIC) && ! Planet.LUMINARIES.contains(planet1)) {
        periods1 = MonotonePeriod.monotonePeriodIterator(ayanamsa, planet1, fromJd, toJd);
      } else {
        periods1 = JulianDayPeriod.dividePeriodIterator(fromJd, toJd, maxDay(planet1));
      }
    }
    // Dividing again by maxDay caps the monotone periods too, which keeps each planet's movement
    // over a merged period small enough for getAspectAngle's 25-degree orbis check.
    Iterator<JulianDayPeriod> dividedPeriods1 = JulianDayPeriod.dividePeriodIterator(periods1, maxDay(planet1));

    Iterator<JulianDayPeriod> periods2 = null; {
      if (centricity.equals(Centricity.GEOCENTRIC) && ! Planet.LUMINARIES.contains(planet2)) {
        periods2 = MonotonePeriod.monotonePeriodIterator(ayanamsa, planet2, fromJd, toJd);
      } else {
        periods2 = JulianDayPeriod.dividePeriodIterator(fromJd, toJd, maxDay(planet2));
      }
    }
    Iterator<JulianDayPeriod> dividedPeriods2 = JulianDayPeriod.dividePeriodIterator(periods2, maxDay(planet2));
    
    return new Iterator<JulianDay>() {
      final Iterator<JulianDayPeriod> it = JulianDayPeriod.merge(dividedPeriods1, dividedPeriods2);
      // next caches a found time between hasNext and next. done stops further searching once the
      // merged periods run out.
      boolean done = false;
      JulianDay next;

      @Override
      public boolean hasNext() {
        if (next != null) {
          return true;
        }
        if (done) {
          return false;
        }

        JulianDayPeriod previousJdp = null;
        while (it.hasNext()) {
          JulianDayPeriod jdp = it.next();

          // Two equal periods in a row mean the merge made no progress, and throwing here prevents
          // an endless loop. previousJdp is reset on every hasNext call, so only repeats within
          // one call are caught.
          if (Objects.equals(jdp, previousJdp)) {
            throw new RuntimeException("No progress in iterator: jdp: " + jdp);
          } else {
            previousJdp = jdp;
          }

          Zodiac fz1 = calculator.calculatePlanet(planet1, jdp.getFromJd(), centricity, ayanamsa);
          Zodiac tz1 = calculator.calculatePlanet(planet1, jdp.getToJd(), centricity, ayanamsa);
          Zodiac fz2 = calculator.calculatePlanet(planet2, jdp.getFromJd(), centricity, ayanamsa);
          Zodiac tz2 = calculator.calculatePlanet(planet2, jdp.getToJd(), centricity, ayanamsa);
          
          Angle fa = fz1.angleTo(fz2);
          Angle ta = tz1.angleTo(tz2);
          
          // A null result means no chosen aspect is crossed between the period's two ends.
          Double aspectAngle = TransitSynode.getAspectAngle(aspectKinds, fa, ta);
          if (aspectAngle != null) {
            // f measures from planet1 shifted by aspectAngle to planet2. It equals
            // Angle.CONJUNCTION_ANGLE exactly when planet2 stands aspectAngle away from planet1.
            Function<JulianDay, Angle> f = (jd) -> {
              Zodiac z1 = calculator.calculatePlanet(planet1, jd, centricity, ayanamsa);
              Zodiac z2 = calculator.calculatePlanet(planet2, jd, centricity, ayanamsa);
              return z1.plusAngle(aspectAngle).angleTo(z2);
            };
            
            // A failed root search is printed, and its period is skipped. The loop then goes on
            // with the next period rather than ending the iteration.
            try {
              next = NumericAnalysis.findJulianDayForAngle(f, Angle.CONJUNCTION_ANGLE, jdp.getFromJd(), jdp.getToJd(), 0, 6.944444444444444e-05).getT();
              return true;
            } catch (Exception e) {
              System.out.format("** centricity: %s, planet1: %s, planet2: %s%n", centricity, planet1, planet2);
              e.printStackTrace();
            }
          }
        }
        
        // done is set only after all periods are used, so later calls return false without
        // touching the exhausted merge iterator.
        done = true;
        return false;
      }

      @Override
      public JulianDay next() {
        if (! hasNext()) {
          throw new NoSuchElementException("No more elements");
        }
        
        JulianDay jd = next;
        // Clearing next lets the following hasNext call search again.
        next = null;
        return jd;
      }
    };
  }

  /**
   * Returns the signed aspect angle crossed between end angles fa and ta, 0 or 180 for conjunction
   * or opposition, or null when none of aspectKinds is crossed.
   */
  protected static Double getAspectAngle(Collection<AspectKind> aspectKinds, Angle fa, Angle ta) {
    double orbis = Math.abs(fa.untilAngle(ta).signedAngle);
    
    // The change over one period must stay within 25 degrees, and periods are sized by maxDay to
    // keep it so.
    if (orbis > 25) {
      throw new IllegalArgumentException(String.format("Orbis %s too wide.", orbis));
    }

    boolean conjunction = false;
    boolean opposition = false;

    // A sign change is a crossing of 0 or of ±180. Because the test is "> 0", an angle of exactly
    // 0 counts as negative. For example, fa=-3 and ta=4 give a conjunction, fa=178 and ta=-179
    // give an opposition, and any other sign change returns null.
    if ((fa.signedAngle > 0) != (ta.signedAngle > 0)) {
      if (Math.abs(fa.signedAngle) < 25 && Math.abs(ta.signedAngle) < 25) {
        conjunction  = true;
      } else if ((Math.abs(fa.signedAngle) > 155) && (Math.abs(ta.signedAngle) > 155)) {
        opposition = true;
      } else {
        return null;
      }
    }
    
    // Without a sign change, fa=40 and ta=50 give sign 1, minAbs 40 and maxAbs 50. A kind with
    // aspectAngle 45 then returns 45, while fa=-40 and ta=-50 would return -45. The bounds are
    // strict, so a kind equal to either end is not matched.
    int sign = fa.signedAngle < 0 ? -1 : 1;
    double faAbs = Math.abs(fa.signedAngle);
    double taAbs = Math.abs(ta.signedAngle);
    double minAbs = Math.min(faAbs, taAbs);
    double maxAbs = Math.max(faAbs, taAbs);
    
    // Only the first matching kind in the collection's iteration order is returned.
    for (AspectKind a: aspectKinds) {
      switch (a) {
      case CONJUNCTION: if (conjunction) return  0d; break;
      case OPPOSITION:  if (opposition)  return 180d; break;
      default:
        if (minAbs < a.aspectAngle && a.aspectAngle < maxAbs) {
          return sign * a.aspectAngle;
        }
      }
    }
    return null;
  }

  /**
   * Searches for the first conjunction only. It uses monotone periods for both planets, whatever
   * the centricity, with no maxDay splitting. Root-search exceptions propagate to the caller.
   */
  public static JulianDay nextSynode(Ayanamsa ayanamsa, Centricity centricity, Planet planet1, Planet planet2, Set<AspectKind> aspectKinds, JulianDay fromJd, JulianDay toJd) {
    if (planet1.equals(planet2)) {
      throw new IllegalArgumentException("planet1=" + planet1 + ", planet2=" + planet2);
    }
    
    SwissEphemerisCalculator calculator = SwissEphemerisCalculator.getInstance();
    
    Iterator<JulianDayPeriod> it1 = MonotonePeriod.monotonePeriodIterator(ayanamsa, planet1, fromJd, toJd);
    Iterator<JulianDayPeriod> it2 = MonotonePeriod.monotonePeriodIterator(ayanamsa, planet2, fromJd, toJd);
    Iterator<JulianDayPeriod> it = JulianDayPeriod.merge(it1, it2);

    while (it.hasNext()) {
      JulianDayPeriod jdp = it.next();
      Zodiac fz1 = calculator.calculatePlanet(planet1, jdp.getFromJd(), centricity, ayanamsa);
      Zodiac tz1 = calculator.calculatePlanet(planet1, jdp.getToJd(), centricity, ayanamsa);
      Zodiac fz2 = calculator.calculatePlanet(planet2, jdp.getFromJd(), centricity, ayanamsa);
      Zodiac tz2 = calculator.calculatePlanet(planet2, jdp.getToJd(), centricity, ayanamsa);
      Angle fa = fz1.angleTo(fz2);
      Angle ta = tz1.angleTo(tz2);
      // The sum limit keeps crossings of 0 and drops crossings of ±180. For example, fa=-5 and
      // ta=3 sum to 8 and count as a transit, while fa=179 and ta=-178 sum to 357 and do not.
      boolean transit = ((fa.signedAngle > 0) != (ta.signedAngle > 0)) && Math.abs(fa.signedAngle) + Math.abs(ta.signedAngle) < 180;
      if (transit) {
        Function<JulianDay, Angle> f = (jd) -> {
          Zodiac z1 = calculator.calculatePlanet(planet1, jd, centricity, ayanamsa);
          Zodiac z2 = calculator.calculatePlanet(planet2, jd, centricity, ayanamsa);
          return z1.angleTo(z2);
        };
        return NumericAnalysis.findJulianDayForAngle(f, Angle.CONJUNCTION_ANGLE, jdp.getFromJd(), jdp.getToJd(), 0, 6.944444444444444e-05).getT();
      }
    }
    
    // Returned when no merged period contains a conjunction.
    return null;
  }

  /**
   * Gives the chunk length in days used to split each planet's periods. Any planet not listed gets
   * 200.
   */
  private static int maxDay(Planet planet) {
    switch (planet) {
    case SUN    : return  10;
    case MOON   : return   1;
    case MERCURY: return   3;
    case VENUS  : return   4;
    case MARS   : return  15;
    case JUPITER: return  50;
    case SATURN : return 150;
      
    case EARTH  : return  10;
    case VULCAN : return   1;
    case CERES  : return  25;
    case PRIAPUS: return   1;
      
    case LILITH : return   1;
    default     : return 200;
    }
  }
}
