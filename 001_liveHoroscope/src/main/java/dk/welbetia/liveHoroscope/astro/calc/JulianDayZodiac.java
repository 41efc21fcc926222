package dk.welbetia.liveHoroscope.astro.calc;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Utility class for storing Julian Day with corresponding Zodiac value.
 */
public class JulianDayZodiac {

    /**
     * Unmodifiable list of JulianDayZodiac values.
     */
    public static final List<JulianDayZodiac> EMPTY_LIST =
	Collections.unmodifiableList(new ArrayList<>());

    /**
     * Public final fields hold the same values the getters return.
     */
    public final JulianDay julianDay;
    public final Zodiac zodiac;

    /**
     * Create a JulianDayZodiac using the given Julian Day and Zodiac.
     * 
     * @param julianDay Julian Day 
     * @param zodiac Zodiac
     */
    public JulianDayZodiac(JulianDay julianDay, Zodiac zodiac) {
	this.julianDay = julianDay;
	this.zodiac = zodiac;
    }

    /**
     * Create a JulianDayZodiac using the given date, zodiac angle and daily
     * motion.
     * <p>
     * @param dateText - DateTime String in format "yyyy-MM-ddThh:mm:ss.00+hh:mm"
     * @param angle - Zodiac zodiacAngle between 0 and 360 degrees
     * @param velocity - Daily motion velocity in zodiacAngle per day
     */
    public JulianDayZodiac(String dateText, double angle, double velocity) {
	// The text must carry an offset or zone, as ISO_ZONED_DATE_TIME requires; malformed text
	// throws DateTimeParseException before any field is set.
	this.julianDay = JulianDay.of(ZonedDateTime.parse(dateText, DateTimeFormatter.ISO_ZONED_DATE_TIME));
	this.zodiac = new Zodiac(angle, velocity);
    }

    /**
     * Get Julian Day.
     * 
     * @return Julian Day
     */
    public JulianDay getDay() {
        return julianDay;
    }

    /**
     * Get Zodiac.
     * 
     * @return Zodiac
     */
    public Zodiac getZodiac() {
        return zodiac;
    }

    /**
     * Produce String representation of this JulianDayZodiac.
     */
    @Override
    public String toString() {
	// Only the first ten characters of the day's text are shown. A shorter text would throw
	// StringIndexOutOfBoundsException.
	return String.format("(%s, %s)", julianDay.toString().substring(0,10), zodiac);
    }
}
