/*
 * Stores a zoned birth time as three strings. set flattens an AstroZonedDateTime into them, and
 * get rebuilds one from them.
 */
package dk.welbetia.liveHoroscope.xml;

import dk.welbetia.liveHoroscope.astro.time.AstroCalendar;
import dk.welbetia.liveHoroscope.astro.time.AstroZoneId;
import dk.welbetia.liveHoroscope.astro.time.AstroZonedDateTime;

import java.time.Instant;

public class XmlBirthTime {

	public String instant;
	public String calendar;
	public String astroZoneId;

	public void set(AstroZonedDateTime azdt) {
		this.instant = azdt.getInstant().toString();
		this.calendar = azdt.toAstroLocalDate().getCalendar().name();
		this.astroZoneId = azdt.getAstroZoneId().toString();
	}

	/**
	 * get expects strings in the form set writes them. Instant.parse or AstroCalendar.valueOf
	 * throws if a field is malformed or null.
	 */
	public AstroZonedDateTime get() {
		Instant _instant = Instant.parse(this.instant);
		AstroCalendar _calendar = AstroCalendar.valueOf(this.calendar);
		AstroZoneId _zone = AstroZoneId.of(this.astroZoneId);
		return AstroZonedDateTime.of(_calendar, _zone, _instant);
	}
}
