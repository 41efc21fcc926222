/*
 * Holds a longitude as signed decimal degrees, east positive, built either from a number or from
 * degree-minute-second text ending in E or W. Both factories go through private constructors that
 * reject magnitudes above 180 degrees. A shared, statically configured AngleFormatter turns the
 * value back into text.
 */
package dk.welbetia.liveHoroscope.astro.calc;

import dk.welbetia.liveHoroscope.astro.text.AngleFormatter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Longitude {
    /**
     * Allows up to three degree digits; for example "12°34′56″W" gives 12 + 34/60 + 56/3600 ≈
     * 12.5822, later negated to about -12.5822.
     */
    private final static Pattern LONGITUDE_PATTERN = Pattern.compile("(\\d{1,3})[.:°][ ]?(\\d{2})[.:'′]?[ ]?(\\d{2})?[\"″]?[ ]?([EW])");

    private final static AngleFormatter af = new AngleFormatter("A°mm′ss″S");

    static {
	af.setRoundEnabled(true);
	af.setSignText("E", "W");
    }

    public final double longitudeEast;

    private Longitude(double longitudeEast) {
	if (Math.abs(longitudeEast) > 180) {
	    throw new IllegalArgumentException("Longitude [" + longitudeEast + "] out of range.");
	}
	this.longitudeEast = longitudeEast;
    }

    private Longitude(String latitudeText) {
	double value;

	Matcher matcher = LONGITUDE_PATTERN.matcher(latitudeText);
	if (matcher.matches()) {
	    value = Integer.parseInt(matcher.group(1));
	    if (matcher.group(2) != null) {
		value += Integer.parseInt(matcher.group(2)) / 60.0;
	    }
	    if (matcher.group(3) != null) {
		value += Integer.parseInt(matcher.group(3)) / 3600.0;
	    }
	    // Checked before the W negation, so the 180 limit applies equally to both directions.
	    if (value <= 180.0) {
		if (matcher.group(4).equals("W")) {
		    value = -value;
		}
		this.longitudeEast = value;
		return;
	    }
	}
	throw new IllegalArgumentException("Illegal longitude input text " + latitudeText);
    }

    public static Longitude of(double longitudeEast) {
	return new Longitude(longitudeEast);
    }

    public static Longitude of(String longitudeText) {
	return new Longitude(longitudeText);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Longitude) {
            Longitude l = (Longitude) o;
            if (this.longitudeEast == l.longitudeEast) {
		return true;
	    }
        }
        return false;
    }

    @Override
    public int hashCode() {
	// Truncation toward zero keeps equal longitudes on the same hash.
	return (int) longitudeEast;
    }

    @Override
    public String toString() {
	return af.format(longitudeEast);
    }
}
