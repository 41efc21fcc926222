/*
 * Holds a latitude as signed decimal degrees, north positive, built either from a number or from
 * degree-minute-second text ending in N or S. Both factories go through private constructors that
 * reject magnitudes above 90 degrees. A shared, statically configured AngleFormatter turns the
 * value back into text.
 */
package dk.welbetia.liveHoroscope.astro.calc;

import dk.welbetia.liveHoroscope.astro.text.AngleFormatter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Latitude {
    /**
     * Degrees, two-digit minutes, optional seconds, then a hemisphere letter; for example
     * "55°40′30″N" gives 55 + 40/60 + 30/3600 = 55.675.
     */
    private final static Pattern LATITUDE_PATTERN = Pattern.compile("(\\d{1,2})[.:°][ ]?(\\d{2})[.:'′]?[ ]?(\\d{2})?[\"″]?[ ]?([NS])");

    private final static AngleFormatter af = new AngleFormatter("A°mm′ss″S");
    static {
	af.setRoundEnabled(true);
	af.setSignText("N", "S");
    }

    public final double latitudeNorth;

    private Latitude(double latitudeNorth) {
	if (Math.abs(latitudeNorth) > 90) {
	    throw new IllegalArgumentException("Latitude [" + latitudeNorth + "] out of range.");
	}
	this.latitudeNorth = latitudeNorth;
    }

    private Latitude(String latitudeText) {
	double value;

	Matcher matcher = LATITUDE_PATTERN.matcher(latitudeText);
	if (matcher.matches()) {
	    value = Integer.parseInt(matcher.group(1));
	    if (matcher.group(2) != null) {
		value += Integer.parseInt(matcher.group(2)) / 60.0;
	    }
	    if (matcher.group(3) != null) {
		value += Integer.parseInt(matcher.group(3)) / 3600.0;
	    }
	    // The limit is checked on the summed value, so "90°00′01″N" fails; the sign is applied
	    // afterwards, so both hemispheres share the limit.
	    if (value <= 90.0) {
		if (matcher.group(4).equals("S")) {
		    value = -value;
		}
		this.latitudeNorth = value;
		return;
	    }
	}
	throw new IllegalArgumentException("Illegal latitude input text " + latitudeText);
    }

    public static Latitude of(double latitudeNorth) {
	return new Latitude(latitudeNorth);
    }

    public static Latitude of(String latitudeText) {
	return new Latitude(latitudeText);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Latitude) {
            Latitude l = (Latitude) o;
            if (this.latitudeNorth == l.latitudeNorth) {
		return true;
	    }
        }
        return false;
    }

    @Override
    public int hashCode() {
	// Truncates toward zero, so 55.675 hashes to 55 and -55.675 to -55, keeping equal values on
	// equal hashes.
	return (int) latitudeNorth;
    }
    
    @Override
    public String toString() {
	return af.format(latitudeNorth);
    }
}
