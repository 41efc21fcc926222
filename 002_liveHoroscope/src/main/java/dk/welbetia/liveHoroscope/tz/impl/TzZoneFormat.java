package dk.welbetia.liveHoroscope.tz.impl;

import java.util.HashMap;
import java.util.Map;

public class TzZoneFormat {

	// Instances are cached and reused, one for each zone format string.
	private static Map<String, TzZoneFormat> values = new HashMap<>();
	
	/**
	 * Must stay below the declaration of the values map. Static initializers run in text order,
	 * and of() would otherwise meet a null map.
	 */
	public static final TzZoneFormat LMT = of("LMT");
	
	private final String format;
	
	private TzZoneFormat(String format) {
		this.format = format;
	}
	
	/**
	 * Returns an instance of TzZoneFormat representing the given format string.
	 */
	public static TzZoneFormat of(String format) {
		// Equal format strings always yield the same instance.
		if (!values.containsKey(format)) {
			values.put(format, new TzZoneFormat(format));
		}
		return values.get(format);
	}
	
	/**
	 * Returns the time zone or daylight savings time zone abbreviation.
	 * 
	 * A "%s" in the format is replaced by the letter ("-" meaning no letter), a "STD/DST"
	 * format is chosen by isDst, otherwise the format itself is returned.
	 */
	public String getZoneAbbreviation(String letter, boolean isDst) {
		if (format.contains("%s")) {
			// "CE%sT" with letter "S" gives "CEST", and with letter "-" gives "CET".
			return format.replace("%s", letter.equals("-") ? "" : letter);
		} else if (format.contains("/")) {
			var w = this.format.split("/");
			// "CET/CEST" gives "CEST" when isDst is true, otherwise "CET".
			return isDst ? w[1] : w[0];
		} else {
			return this.format;
		}
	}
	
	@Override
	public int hashCode() {
		return this.format.hashCode();
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof TzZoneFormat) {
			TzZoneFormat e = (TzZoneFormat) o;
			return e.format.equals(this.format);
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		return this.format;
	}

}
