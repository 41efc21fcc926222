/*
 * Represents a moment as a Julian day split into a whole day count and the seconds into that day,
 * with secondCount always normalized to 0..86399. Conversion to and from Instant goes through a
 * fixed reference, 1900-01-01T00:00:00Z, and its Julian day, with offsets counted in whole
 * seconds. Sub-second parts are dropped on input, and ut() gives the fractional day value.
 */
package dk.welbetia.liveHoroscope.util;

import java.time.Instant;
import java.time.temporal.ChronoField;
import java.time.temporal.ChronoUnit;

/*
 * Julian day kept as a whole day count plus the seconds into that day.
 */
public class JulianDay
{
    /**
     * 2415020 plus half a day is Julian day 2415020.5. Julian days begin at noon, so midnight
     * falls on the half day.
     */
    private static final JulianDay JD_19000101T000000 = new JulianDay(2415020, 86400/2);
    private static final Instant I_19000101T000000 = Instant.parse("1900-01-01T00:00:00Z");
    private static final int SECONDS_PER_DAY = 86400;
    
    private final int dayCount;
    private final int secondCount;
        
    /**
     * Both steps can be needed. With -86400 seconds, the first step borrows d = 1+1 = 2 days,
     * which gives 86400 seconds; the second step then carries one day back, for a net change of -1
     * day and 0 seconds.
     */
    private JulianDay(long julianDayCount, long julianSecondCount)
    {
        if(julianSecondCount < 0)
        {
            long d = 1 + Math.abs(julianSecondCount / SECONDS_PER_DAY);
            julianDayCount -= d;
            julianSecondCount += d * SECONDS_PER_DAY;
        }
        if(julianSecondCount >= SECONDS_PER_DAY)
        {
            long d = julianSecondCount / SECONDS_PER_DAY;
            julianDayCount += d;
            julianSecondCount -= d * SECONDS_PER_DAY;
        }
        
        this.dayCount = (int) julianDayCount;
        this.secondCount = (int) julianSecondCount;
    }

    public static JulianDay of(Instant instant)
    {
        // Zeroing the nanoseconds first makes the seconds difference exact, so 12:00:00.9 maps to
        // 12:00:00 on both sides of the reference.
        return JD_19000101T000000.plusSeconds(
            I_19000101T000000.until(instant.with(ChronoField.NANO_OF_SECOND, 0), ChronoUnit.SECONDS));
    }

    public Instant toInstant()
    {
        return I_19000101T000000.plusSeconds(JD_19000101T000000.untilSeconds(this));
    }

    /**
     * Returns a positive value when the argument is later than this day.
     */
    private long untilSeconds(JulianDay julianDay)
    {
        long dSeconds = julianDay.secondCount - secondCount
            + SECONDS_PER_DAY * (julianDay.dayCount - dayCount);
        return dSeconds;
    }

    public JulianDay plusDays(int plusDays)
    {
        // Only the day count changes; the seconds part is already normalized.
        return new JulianDay(dayCount + plusDays, secondCount);
    }
    
    public JulianDay plusSeconds(long plusSeconds)
    {
        return new JulianDay(dayCount, secondCount + plusSeconds);
    }
    
    /**
     * For example, dayCount 2415020 and secondCount 43200 give 2415020.5.
     */
    public double ut()
    {
        return dayCount + secondCount / (double)SECONDS_PER_DAY;
    }
    
    @Override public int hashCode()
    {
        return dayCount + secondCount;
    }

    @Override public boolean equals(Object o)
    {
        if(o instanceof JulianDay)
        {
            JulianDay jd = (JulianDay)o;
            if(jd.dayCount == this.dayCount && jd.secondCount == this.secondCount)
                return true;
            else
                return false;
        }
        else
            return false;
    }

    @Override public String toString()
    {
        return String.format("JulianDay[dayCount=%d secondCount=%d]", dayCount, secondCount);
    }
}
