/*
 * Represents an instant as whole milliseconds since Julian Day 0, with the fractional day count
 * derived once in the constructor. Converts it to and from java.time types, and between Julian and
 * Gregorian calendar dates through SweDate. Every factory and arithmetic method builds a new
 * instance through the one constructor, so a negative millisecond count always fails with
 * IllegalArgumentException.
 */
package dk.welbetia.liveHoroscope.astro.calc;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BiConsumer;

import swisseph.SweDate;

public class JulianDay implements Comparable<JulianDay> {
    private static final long HOURS_PER_DAY = 24;
    private static final long SECONDS_PER_DAY = 60 * 60 * HOURS_PER_DAY;
    private static final long MILLIS_PER_DAY = 1000 * SECONDS_PER_DAY;
    private static final long MILLIS_PER_SECOND = 1000;
    public static final double MIN_DELTA = 1.1574074074074074e-09;
    public static final double SECONDS_DELTA = 1.1574074074074073e-05;
    public static final double MILLIS_DELTA = 1.1574074074074074e-08;
    public static final double HOURS_DELTA = 1/(double) HOURS_PER_DAY;

    /**
     * Epoch anchor that of(Instant) and toInstant() offset from; it is set before MIN_VALUE and
     * MAX_VALUE, which use only ofUtcDateTime.
     */
    private static JulianDay UTC_1970_JULIAN_DAY = ofUtcDateTime(1970, 1, 1);
    public static final JulianDay MIN_VALUE = ofUtcDateTime(600, 1, 1);
    public static final JulianDay MAX_VALUE = ofUtcDateTime(2101, 1, 1);

    public static final List<JulianDay> EMPTY_LIST = Collections.unmodifiableList(new ArrayList<>());

    // Miliseconds since Julian Day 0.0
    public final long tjdMillis;
    // Floating point point julian day.
    public final double tjd;

    private JulianDay(long tjdMillis) {
        if (tjdMillis < 0) {
            throw new IllegalArgumentException("JulianDay must be 1. January .4712 12:00:00.000 or later.");
        }
        this.tjdMillis = tjdMillis;
        this.tjd = tjdMillis / (double) MILLIS_PER_DAY;
    }

    public static JulianDay ofTjd(double tjd) {
        // Truncates toward zero to whole milliseconds, so precision finer than a millisecond is
        // dropped.
        return new JulianDay((long)(tjd * MILLIS_PER_DAY));
    }

    public static JulianDay ofUtcDateTime(int year, int month, int dayOfMonth) {
        // Builds the day at hour 0.0 of the given date; the cast truncates toward zero.
        return new JulianDay((long)(SweDate.getJulDay(year, month, dayOfMonth, 0.0)*MILLIS_PER_DAY));
    }

    public static JulianDay ofUtcDateTime(int year, int month, int dayOfMonth, int hour, int minute, int second) {
        // Adds the clock time as integer milliseconds; the largest value, 86,399,000 for 23:59:59,
        // fits in an int.
        return new JulianDay((long)(SweDate.getJulDay(year, month, dayOfMonth, 0.0)*MILLIS_PER_DAY) + ((hour*3600) + (minute*60) + second)*1000);
    }

    public static JulianDay of(Instant instant) {
        // Offsets the 1970 anchor by epoch milliseconds; instants before Julian Day 0 fail in the
        // constructor.
        return UTC_1970_JULIAN_DAY.plusMillis(instant.toEpochMilli());
    }

    public Instant toInstant() {
        long millis = UTC_1970_JULIAN_DAY.untilMillis(this);
        return Instant.ofEpochMilli(millis);
    }

    public static JulianDay of(ZonedDateTime time) {
        return of(time.toInstant());
    }

    public static JulianDay of(OffsetDateTime time) {
        return of(time.toInstant());
    }

    public static JulianDay now() {
        return of(Instant.now());
    }

    /**
     * Convert a JulianDate to a JulianDay, interpreting the Julian DAte in the given time zone.
     * @param julianDate example: 343-01-03
     * @param localTime example: 12:00:00
     * @param zone example: Europe/Copenhagen
     */
    public static JulianDay ofJulianDate(LocalDate julianDate, LocalTime localTime, ZoneId zone) {
        // Converts the date to Gregorian first, since ZonedDateTime uses the ISO calendar, then
        // resolves it in the zone.
        ZonedDateTime zonedDateTime = ZonedDateTime.of(julianToGregorianDate(julianDate), localTime, zone);
        return JulianDay.of(zonedDateTime);
    }

    public ZonedDateTime toZonedDateTime(ZoneId zone) {
        return this.toInstant().atZone(zone);
    }

    public ZonedDateTime toZonedDateTimeSeconds(ZoneId zone) {
        // Same as toZonedDateTime with nanoseconds cleared, so the result is truncated to whole
        // seconds.
        return this.toInstant().atZone(zone).withNano(0);
    }

    public long untilMillis(JulianDay endExclusive) {
        return endExclusive.tjdMillis - this.tjdMillis;
    }

    public double untilFractionalDays(JulianDay endExclusive) {
        return endExclusive.tjd - this.tjd;
    }

    public JulianDay plusFractionalDays(double days) {
        // Converts days to milliseconds and truncates toward zero, so 0.5 days adds 43,200,000;
        // the float cast keeps 86,400,000 exact.
        return new JulianDay(this.tjdMillis + (long)(days*(float)MILLIS_PER_DAY));
    }

    public JulianDay plusSeconds(long seconds) {
        return new JulianDay(this.tjdMillis + seconds*MILLIS_PER_SECOND);
    }

    public JulianDay plusMillis(long millis) {
        return new JulianDay(this.tjdMillis + millis);
    }

    /**
     * Splits the range into pieces of at most maxDays each and passes each start and end pair to
     * the consumer; a range within the limit gives a single call with the original ends.
     */
    public static void dividePeriod(JulianDay fromDay,
                                    JulianDay toDay,
                                    double maxDays,
                                    BiConsumer<JulianDay, JulianDay> consumer) {
        long totalMillis = fromDay.untilMillis(toDay);
        if (totalMillis <= maxDays*MILLIS_PER_DAY) {
            consumer.accept(fromDay, toDay);
        } else {
            // For 25 days with maxDays 10 the quotient is 2.5, so there are 3 pieces of 25/3 days;
            // exactly 20 days also gives 3 pieces.
            int periodCount = (int)(1 + totalMillis / (maxDays*MILLIS_PER_DAY));
            long periodMillis = totalMillis / periodCount;
            for (int i=0; i<periodCount; i++) {
                JulianDay jd0 = fromDay.plusMillis(i*periodMillis);
                // Measures the end back from toDay, so the last piece ends exactly at toDay and
                // consecutive pieces overlap by the division remainder, which is less than
                // periodCount milliseconds.
                JulianDay jd1 = toDay.plusMillis((i+1-periodCount)*periodMillis);
                consumer.accept(jd0, jd1);
            }
        }
    }

    public static LocalDate gregorianToJulianDate(LocalDate gregorianDate) {
        SweDate sweDate = new SweDate(gregorianDate.getYear(),
                gregorianDate.getMonthValue(),
                gregorianDate.getDayOfMonth(),
                0.0,
                true);
        // Builds the date as Gregorian with time 0.0, then reads it back after switching to the
        // Julian calendar.
        sweDate.setCalendarType(false, false);
        return LocalDate.of(sweDate.getYear(), sweDate.getMonth(), sweDate.getDay());
    }

    public static LocalDate julianToGregorianDate(LocalDate julianDate) {
        SweDate sweDate = new SweDate(julianDate.getYear(),
                julianDate.getMonthValue(),
                julianDate.getDayOfMonth(),
                0.0,
                false);
        // Reverse of gregorianToJulianDate: builds the date as Julian and reads it back as
        // Gregorian.
        sweDate.setCalendarType(true, false);
        return LocalDate.of(sweDate.getYear(), sweDate.getMonth(), sweDate.getDay());
    }

    /**
     * Inclusive at both ends; expects julianDay0 not after julianDay1, otherwise the result is
     * false.
     */
    public boolean isBetween(JulianDay julianDay0, JulianDay julianDay1) {
        if ((julianDay0.tjdMillis <= this.tjdMillis) && (this.tjdMillis <= julianDay1.tjdMillis)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int compareTo(JulianDay jd) {
        // Compares the derived fractional days, while equals and hashCode use the millisecond
        // count.
        return (this.tjd < jd.tjd) ? -1 : ((this.tjd > jd.tjd) ? 1 : 0);
    }

    @Override
    public int hashCode() {
        return Double.hashCode(tjdMillis);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof JulianDay) {
            JulianDay jd = (JulianDay) o;
            if (tjdMillis == jd.tjdMillis) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public String toJulianDateString(ZoneId zone) {
        ZonedDateTime zdt = toZonedDateTime(zone);
        // Shows the zone's local date converted to the Julian calendar, followed by the local time
        // and the zone.
        return String.format("OS %sT%s[%s]", gregorianToJulianDate(zdt.toLocalDate()), zdt.toLocalTime(), zdt.getZone());
    }

    @Override
    public String toString() {
        return toInstant().toString();
    }

}
