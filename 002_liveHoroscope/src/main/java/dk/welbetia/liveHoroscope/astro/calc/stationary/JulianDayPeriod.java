package dk.welbetia.liveHoroscope.astro.calc.stationary;

import dk.welbetia.liveHoroscope.astro.calc.JulianDay;

import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An immutable span with fromJd <= toJd. Equal ends are allowed here, but dividePeriodIterator
 * rejects them.
 */
public class JulianDayPeriod {

  /**
   * 86,400,000, which still fits in int before it is widened to long, so the product does not
   * overflow.
   */
  private static final long MILLIS_PER_DAY = 24 * 60 * 60 * 1000;

  private final JulianDay fromJd; 
  private final JulianDay toJd;
  
  private JulianDayPeriod(JulianDay fromJd, JulianDay toJd) {
    if (fromJd.compareTo(toJd) > 0) {
      throw new IllegalArgumentException(String.format("fromJd=%s, toJd=%s", fromJd, toJd));
    }
    this.fromJd = fromJd;
    this.toJd = toJd;
  }
  
  /**
   * 
   * @param fromJd start of the period.
   * @param toJd end of the period.
   * @return new date period
   * @throws IllegalArgumentException if fromJd is after toJd.
   */
  public static JulianDayPeriod of(JulianDay fromJd, JulianDay toJd) {
    return new JulianDayPeriod(fromJd, toJd);
  }
  
  public JulianDay getFromJd() {
    return fromJd;
  }

  public JulianDay getToJd() {
    return toJd;
  }

  /**
   * Fractional days. For example, 36 hours gives 1.5.
   */
  public double durationFractionalDays() {
    return fromJd.untilMillis(toJd) / (double) MILLIS_PER_DAY;
  }

  /**
   * Divides a (fromDay, toDay) period of days into consecutive subperiods of a maximum specified number of days
   * starting at fromDay and ending at toDay.
   * 
   * @param fromDay      Initial day of the period (first day).
   * @param toDay        Final date of the period (last day).
   * @param maxDays      Maximum divided periods duration in days.
   * @return Iterable<JulianDayPeriod>
   * @exception IllegalArgumentException Thrown if fromDay is equal to or after toDay
   */
  public static Iterable<JulianDayPeriod> dividePeriodIterable(
      JulianDay fromDay, JulianDay toDay, 
      double maxDays) {
    return new Iterable<JulianDayPeriod>() {
      @Override
      public Iterator<JulianDayPeriod> iterator() {
        return JulianDayPeriod.dividePeriodIterator(
            fromDay, toDay, 
            maxDays);
      }
    };
  }
  
  /**
   * Divides a (fromDay, toDay) period of days into consecutive subperiods of a maximum specified number of days
   * starting at fromDay and ending at toDay.
   * 
   * @param fromDay     Initial day of the period (first day).
   * @param toDay       Final date of the period (last day).
   * @param maxDays        Maximum divided periods duration in days.
   * @return Iterator<JulianDayPeriod>
   * @exception IllegalArgumentException Thrown if fromDay is equal to or after toDay
   */
  public static Iterator<JulianDayPeriod> dividePeriodIterator(
      JulianDay fromDay, JulianDay toDay, double maxDays) {
    // Stricter than the constructor: equal ends are rejected too.
    if (fromDay.compareTo(toDay) >= 0) {
      throw new IllegalArgumentException(String.format("fromDay=%s after toDay=%s", fromDay, toDay));
    }
    final long totalMillis = fromDay.untilMillis(toDay);

    // Check user input and information for system.
    if (maxDays <= 0.0) {
      maxDays = 1.0; // Constrain max. to minimum 1 day
    }
    // periodCount is 1 plus the whole number of maxDays that fit, so every piece is shorter than
    // maxDays. For example, 10 days with maxDays 4 gives 1 + 2.5 → 3 pieces of about 3.33 days,
    // and 8 days gives 3 pieces too. A NaN maxDays yields 0, and a huge quotient saturates at
    // Integer.MAX_VALUE; both are caught by the check below.
    final int periodCount = (int) (1.0 + totalMillis / (maxDays * MILLIS_PER_DAY));
    
    if ((periodCount > 150000) || (periodCount <= 0)) {
      throw new RuntimeException(String.format("Unlikely periodCount %d (fromDay=%s, toDay=%s)",
          periodCount, fromDay, toDay));
    }
          
    // Integer division drops the remainder r = totalMillis - periodCount * periodMillis, where r <
    // periodCount.
    final long periodMillis = totalMillis / periodCount;
    
    return new Iterator<JulianDayPeriod>() {

      int index = 0;
      
      @Override
      public JulianDayPeriod next() {
        if (!hasNext()) {
          throw new NoSuchElementException("No more elements");
        }
        // Starts are counted forward from fromDay and ends backward from toDay, so the first piece
        // starts at fromDay and the last ends exactly at toDay. Each piece ends r millis after the
        // next one starts. For example, 10 ms in 3 pieces gives [0,4], [3,7], [6,10].
        JulianDay jd0 = fromDay.plusMillis(index++ * periodMillis);
        JulianDay jd1 = toDay.plusMillis((index - periodCount) * periodMillis);
        return JulianDayPeriod.of(jd0, jd1);
      }
      
      @Override
      public boolean hasNext() {
        if (index < periodCount) {
          return true;
        } else {
          return false;
        }
      }
    };
  }

  /**
   * Divides each period delivered by an iterator into consecutive subperiods of a maximum
   * specified number of days. Empty periods are skipped.
   *
   * @param periods     Periods to divide.
   * @param maxDays     Maximum divided periods duration in days.
   * @return Iterator<JulianDayPeriod>
   */
  public static Iterator<JulianDayPeriod> dividePeriodIterator(
      Iterator<JulianDayPeriod> periods, double maxDays) {
    return new Iterator<JulianDayPeriod>() {

      Iterator<JulianDayPeriod> dividedPeriods = Collections.emptyIterator();

      @Override
      public boolean hasNext() {
        // Loops past zero-length periods, which the two-argument divider would reject, until one
        // yields pieces or the input runs out.
        while (!dividedPeriods.hasNext() && periods.hasNext()) {
          JulianDayPeriod period = periods.next();
          if (period.fromJd.compareTo(period.toJd) < 0) {
            dividedPeriods = dividePeriodIterator(period.fromJd, period.toJd, maxDays);
          }
        }
        return dividedPeriods.hasNext();
      }

      @Override
      public JulianDayPeriod next() {
        if (!hasNext()) {
          throw new NoSuchElementException("No more elements");
        }
        return dividedPeriods.next();
      }
    };
  }

  /**
   * Merge two iterators that delivers JulianDayPeriods.
   * Only the overlapping parts of the periods from both iterators are returned.
   * 
   * @param it1 first iterator to merge.
   * @param it2 second iterator to merge.
   * @return merged iterator of JulianDayPeriods from it1 and it2.
   */
  public static Iterator<JulianDayPeriod> merge(
      Iterator<JulianDayPeriod> it1, 
      Iterator<JulianDayPeriod> it2) {
    return new Iterator<JulianDayPeriod>() {
      
      private boolean more1;
      private boolean more2;
      
      private JulianDayPeriod djp1;
      private JulianDayPeriod djp2;

      private JulianDayPeriod pending;

      {
        // Read once here, so an empty input on either side yields nothing.
        more1 = it1.hasNext();
        more2 = it2.hasNext();
      }

      @Override
      public boolean hasNext() {
        // advance() returns null when the two current periods do not overlap, so keep stepping
        // until an overlap is found or an input runs out.
        while (pending == null && more1 && more2) {
          pending = advance();
        }
        return pending != null;
      }

      @Override
      public JulianDayPeriod next() {
        if (!hasNext()) {
          throw new NoSuchElementException("No more elements.");
        }
        JulianDayPeriod result = pending;
        pending = null;
        return result;
      }

      private JulianDayPeriod advance() {
        if (djp1 == null) {
          djp1 = it1.next();
        }
        if (djp2 == null) {
          djp2 = it2.next();
        }
        
        final JulianDay fjd;
        if (djp1.fromJd.compareTo(djp2.fromJd) >= 0) {
          fjd = djp1.fromJd;
        } else {
          fjd = djp2.fromJd;
        }
        
        // toJd
        final JulianDay tjd;
        if (djp1.toJd.compareTo(djp2.toJd) <= 0) {
          tjd = djp1.toJd;
          djp1 = null;
          more1 = it1.hasNext();
        } else {
          tjd = djp2.toJd;
          djp2 = null;
          more2 = it2.hasNext();
        }
        
        // Periods that only touch at one instant give no output.
        if (fjd.compareTo(tjd) < 0) {
          return JulianDayPeriod.of(fjd, tjd);
        } else {
          return null;
        }
      }
    };
  }

  @Override
  public String toString() {
    return String.format("[%s..%s]", fromJd, toJd);
  }
}
