/*
 * Holds an instant as a whole number of milliseconds since Julian day zero, with the fractional
 * day count derived once as tjd. Conversions to and from Instant and ZonedDateTime add or subtract
 * epoch milliseconds relative to the anchor UTC_1970_JULIAN_DAY. The date-based factories use
 * SweDate's day numbers. Every operation returns a new instance through the private constructor,
 * which rejects negative counts, so values never precede day zero. Equality and hashing use the
 * millisecond count, while ordering compares tjd.
 */
package dk.welbetia.liveHoroscope.astro.calc;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BiConsumer;

import swisseph.SweDate;

public class JulianDay implements Comparable<JulianDay> {

    
    private static final long HOURS_PER_DAY = 24;
    private static final long SECONDS_PER_DAY = HOURS_PER_DAY * 60 * 60;
    private static final long MILLIS_PER_DAY = SECONDS_PER_DAY * 1000;
    private static final long MILLIS_PER_SECOND = 1000;
    public static final double MIN_DELTA = 1.1574074074074074e-09;
    /**
     * SECONDS_DELTA, MILLIS_DELTA and HOURS_DELTA are one second, one millisecond and one hour
     * expressed as fractions of a day.
     */
    public static final double SECONDS_DELTA = 1.1574074074074073e-05;
    public static final double MILLIS_DELTA = 1.1574074074074074e-08;
    public static final double HOURS_DELTA = 1.0 / 24;
    
    private final static ZoneId UTC_ZONE = ZoneId.of("UTC");
    
    /**
     * of(Instant) adds epoch milliseconds to this anchor and toInstant subtracts it. Instants
     * before 1970 therefore work as long as the total stays non-negative.
     */
    private static JulianDay UTC_1970_JULIAN_DAY = JulianDay.ofUtcDateTime(1970, 1, 1);

    public final long tjdMillis;
    
    public final double tjd;
    
    private JulianDay( long tjdMillis ) {
        if (tjdMillis < 0) {
            throw new IllegalArgumentException("JulianDay must be 1. January .4712 12:00:00.000 or later.");            
        }
        this.tjdMillis = tjdMillis;
        // For example, 129,600,000 ms gives tjd 1.5.
        this.tjd = tjdMillis / (24.0 * 60 * 60 * 1000);
    }


    public static JulianDay ofTjd(double tjd) {
        // The cast truncates toward zero to whole milliseconds, so ofTjd(1.5) holds 129,600,000
        // ms.
        return new JulianDay((long) (tjd * (HOURS_PER_DAY * 60 * 60 * 1000)));
    }
    

    /**
     * Midnight UTC of the given date, using SweDate's day numbering.
     */
    public static JulianDay ofUtcDateTime(int year, int month, int dayOfMonth) {
        return new JulianDay((long) (SweDate.getJulDay(year, month, dayOfMonth, 0.0) * MILLIS_PER_DAY));
    }
    
    
    public static JulianDay ofUtcDateTime(int year, int month, int dayOfMonth, int hour, int minute, int second) {
        // Hour, minute and second are added to midnight as milliseconds, so an out-of-range value
        // such as hour 25 simply runs into the next day.
        long tjdMillis = (long) (SweDate.getJulDay(year, month, dayOfMonth, 0.0) * MILLIS_PER_DAY) + 1000 * (hour * 3600 + minute * 60 + second);
        return new JulianDay(tjdMillis);
    }
    
    
    public static JulianDay of( Instant instant ) {
        return UTC_1970_JULIAN_DAY.plusMillis(instant.toEpochMilli());
    }


    public Instant toInstant() {
        long millis = UTC_1970_JULIAN_DAY.untilMillis(this);
        return Instant.ofEpochMilli(millis);
    }
    
    
    public static JulianDay of( ZonedDateTime time ) {
        return of(time.toInstant());
    }


    public static JulianDay now() {
        return JulianDay.of(Instant.now());
    }


    /**
     * julianDate is read as a Julian calendar date and converted to its Gregorian equivalent,
     * which is then combined with the local time and zone.
     */
    public static JulianDay ofJulianDate(LocalDate julianDate, LocalTime localTime, ZoneId zone) {
        LocalDate gregorianDate = julianToGregorianDate(julianDate);
        ZonedDateTime zonedDateTime = ZonedDateTime.of(gregorianDate, localTime, zone);
        return JulianDay.of(zonedDateTime);
    }

    
    public ZonedDateTime toZonedDateTime( ZoneId zone ) {
        return toInstant().atZone(zone);
    }
    
    
    /**
     * Drops fractional seconds.
     */
    public ZonedDateTime toZonedDateTimeSeconds( ZoneId zone ) {
        return toInstant().atZone(zone).withNano(0);
    }
    
    
    /**
     * Returns the signed difference, which is negative when endExclusive is earlier.
     */
    public long untilMillis( JulianDay endExclusive ){
        return endExclusive.tjdMillis - tjdMillis;
    }
    
    
    public double untilFractionalDays( JulianDay endExclusive ){
        return endExclusive.tjd - tjd;
    }
    
    
    public JulianDay plusFractionalDays( double days ) {
        // Any fraction of a millisecond is truncated toward zero.
        return new JulianDay(tjdMillis + (long) (days * MILLIS_PER_DAY));
    }
    
    
    public JulianDay plusSeconds( long seconds ) {
        return new JulianDay(tjdMillis + (seconds * MILLIS_PER_SECOND));
    }
    
    
    public JulianDay plusMillis( long millis ) {
        return new JulianDay(tjdMillis + millis);
    }

    
    /**
     * Passes the whole span in one call when it is at most maxDays long, including a toDay earlier
     * than fromDay. Otherwise it uses one more piece than the number of whole maxDays spans that
     * fit: 10 days with maxDays 4 gives 2.5, so 3 pieces of 288,000,000 ms. Piece starts count
     * forward from fromDay and piece ends count back from toDay. The last piece therefore ends
     * exactly at toDay, and any remainder of the integer division makes neighbouring pieces
     * overlap by that many milliseconds rather than leave a gap.
     */
    public static void dividePeriod( JulianDay fromDay, JulianDay toDay, double maxDays, BiConsumer<JulianDay, JulianDay> consumer ) {
        long totalMillis = fromDay.untilMillis(toDay);
        if (totalMillis <= maxDays * MILLIS_PER_DAY) {
            consumer.accept(fromDay, toDay);
        } else {
            int periodCount = (int) (1 + totalMillis / (maxDays * MILLIS_PER_DAY));
            long periodMillis = totalMillis / periodCount;
            for (int i = 0; i < periodCount; i++) {
                JulianDay jd0 = fromDay.plusMillis(i * periodMillis);
                JulianDay jd1 = toDay.plusMillis((i + 1 - periodCount) * periodMillis);
                consumer.accept(jd0, jd1);
            }
        }
    }
 
    
    /**
     * Reads the LocalDate as Gregorian and returns a LocalDate whose fields are the Julian
     * calendar date of the same day.
     */
    public static LocalDate gregorianToJulianDate(LocalDate gregorianDate) {
        SweDate sweDate = new SweDate(gregorianDate.getYear(), gregorianDate.getMonthValue(), gregorianDate.getDayOfMonth(), 0, true);
        sweDate.setCalendarType(false, false);
        return LocalDate.of(sweDate.getYear(), sweDate.getMonth(), sweDate.getDay());
    }
    
    
    /**
     * Does the reverse of gregorianToJulianDate: Julian fields in, Gregorian fields of the same
     * day out.
     */
    public static LocalDate julianToGregorianDate(LocalDate julianDate) {
        SweDate sweDate = new SweDate(julianDate.getYear(), julianDate.getMonthValue(), julianDate.getDayOfMonth(), 0, false);
        sweDate.setCalendarType(true, false);
        return LocalDate.of(sweDate.getYear(), sweDate.getMonth(), sweDate.getDay());
    }

    
    /**
     * Inclusive at both ends.
     */
    public boolean isBetween(JulianDay julianDay0, JulianDay julianDay1) {
        return julianDay0.tjdMillis <= tjdMillis && tjdMillis <= julianDay1.tjdMillis;
    }
    
    
    /**
     * These are the start of MIN_YEAR and the start of the year after MAX_YEAR, so MAX_VALUE is
     * the first moment past the supported range.
     */
    public static final JulianDay MIN_VALUE = JulianDay.ofUtcDateTime(Calendar.MIN_YEAR, 1, 1);
    public static final JulianDay MAX_VALUE = JulianDay.ofUtcDateTime(Calendar.MAX_YEAR + 1, 1, 1);

    
    public static final List<JulianDay> EMPTY_LIST = Collections.unmodifiableList(new ArrayList<>());


    @Override
    public int compareTo(JulianDay jd) {
        return tjd < jd.tjd ? -1 : tjd > jd.tjd ? 1 : 0;
    }

    
    @Override
    public int hashCode() {
        // The long is widened to double before hashing; equal millisecond counts still give equal
        // hashes, which matches equals.
        return Double.hashCode(tjdMillis);
    }

    
    @Override
    public boolean equals(Object o) {
        if (o instanceof JulianDay) {
            JulianDay jd = (JulianDay) o;
            return tjdMillis == jd.tjdMillis;
        }
        return false;
    }
    
    
    /**
     * Shows the local date in the zone converted to the Julian calendar, then the local time and
     * the zone id, prefixed with JD.
     */
    public String toJulianDateString( ZoneId zone ) {
        ZonedDateTime zdt = toZonedDateTime(zone);
        return String.format("JD %sT%s[%s]", gregorianToJulianDate(zdt.toLocalDate()), zdt.toLocalTime(), zdt.getZone());
    }
    

    @Override
    public String toString() {
        // Renders the instant as a UTC ZonedDateTime.
        return String.format( "%s", toZonedDateTime(UTC_ZONE) );
    }
    
}
