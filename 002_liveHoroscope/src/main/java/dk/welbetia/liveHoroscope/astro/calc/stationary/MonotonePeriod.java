/*
 * Splits a Julian day span into consecutive periods separated by a planet's stationary times,
 * which come from StationaryTime's iterator. Each period ends a margin of erratic-step time before
 * a stationary time, and the next period begins the same margin after it. The last period runs up
 * to toJd. The Iterable creates a fresh iterator for each loop.
 */
package dk.welbetia.liveHoroscope.astro.calc.stationary;

import dk.welbetia.liveHoroscope.astro.calc.Ayanamsa;
import dk.welbetia.liveHoroscope.astro.calc.JulianDay;
import dk.welbetia.liveHoroscope.astro.calc.Planet;

import java.time.Instant;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Periods between the stationary times of a planet.
 */
public class MonotonePeriod {
  
  private MonotonePeriod() {
  }
  
  public static Iterable<JulianDayPeriod> monotonePeriodIterable(
      Ayanamsa ayanamsa, Planet planet, JulianDay fromJd, JulianDay toJd) {
    return new Iterable<JulianDayPeriod>() {
      @Override
      public Iterator<JulianDayPeriod> iterator() {
        return MonotonePeriod.monotonePeriodIterator(
            ayanamsa, planet, 
            fromJd, toJd);
      }
    };
  }

  /**
   * Iterates through the periods between the times in the specified period that are monotone.
   * 
   * @param ayanamsa     The specified Ayanamsa.
   * @param planet       The specified planet.
   * @param fromJd       Start Julian day.
   * @param toJd         End Julian day.
   * @return iterator through the monotone periods within the specified period.
   */
  public static Iterator<JulianDayPeriod> monotonePeriodIterator(
      Ayanamsa ayanamsa, Planet planet, JulianDay fromJd, JulianDay toJd) {
    return new Iterator<JulianDayPeriod>() {
      
      private StationaryTime stationaryTime = StationaryTime.getInstance();
    
      private Iterator<JulianDay> iterator;

      private final long millis;
      
      private boolean iteratorDone;
      private boolean done;
      private JulianDay prevJd;
      private JulianDay nextJd;
      private JulianDayPeriod period;
      
      {
        iterator = stationaryTime.stationaryTimesIterator(ayanamsa, planet, fromJd, toJd);
        // The margin in milliseconds, truncated. Example: 1.5 erratic-step seconds gives 1500 ms.
        millis = (long) (stationaryTime.getErraticStepSeconds(planet) * 1_000);
        
        iteratorDone = false;
        done = false;
        prevJd = fromJd;
        nextJd = null;
        period = null;
      }
      
      @Override
      public boolean hasNext() {
        if (done) {
          return false;
        } else if (period != null) {
          return true;
        } else {
          // Once the stationary-time iterator runs out, this flag stays set. Any later period is
          // then the final one, ending at toJd. With no stationary times at all, the single period
          // is fromJd to toJd.
          iteratorDone = iteratorDone || !iterator.hasNext();
          
          if (iteratorDone) {
            period = JulianDayPeriod.of(prevJd, toJd);
            return true;
          }

          nextJd = iterator.next();
          // Stops the period the margin before the stationary time.
          period = JulianDayPeriod.of(prevJd, nextJd.plusMillis(-millis));
          return true;
        }
      }

      @Override
      public JulianDayPeriod next() {
        // hasNext fills period when needed, so next works without a preceding hasNext call.
        if (!hasNext()) {
          throw new NoSuchElementException();
        }
        JulianDayPeriod period = this.period;
        if (iteratorDone) {
          // The final period has now been returned, so the iteration ends.
          done = true;
        } else {
          // The next period starts the margin after this stationary time, so a gap of twice the
          // margin around it is never covered.
          prevJd = nextJd.plusMillis(millis);
        }
        nextJd = null;
        this.period = null;
        return period;
      }
    };
  }

  /**
   * Prints Mercury's periods twice, once through the Iterator and once through the Iterable. Both
   * use the same inputs.
   */
  public static void main(String[] args) {

    Ayanamsa ayanamsa = Ayanamsa.TROPICAL;
    Planet planet = Planet.MERCURY;
    JulianDay fromJd = JulianDay.of(Instant.parse("1958-12-29T03:30:00Z"));
    JulianDay toJd = JulianDay.of(Instant.parse("1959-12-29T03:30:00Z"));

    Iterator<JulianDayPeriod> iterator = MonotonePeriod.monotonePeriodIterator(ayanamsa, planet, fromJd, toJd);

    while(iterator.hasNext()) {
      JulianDayPeriod period = iterator.next();
      System.out.format("%s%n", period);
    }

    System.out.format("---%n");

    for (JulianDayPeriod period : MonotonePeriod.monotonePeriodIterable(ayanamsa, planet, fromJd, toJd)) {
      System.out.format("%s%n", period);
    }
  }
}
