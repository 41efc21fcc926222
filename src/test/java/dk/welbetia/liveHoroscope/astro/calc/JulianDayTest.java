package dk.welbetia.liveHoroscope.astro.calc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.Instant;
import java.time.LocalDate;

import org.junit.jupiter.api.Test;

class JulianDayTest {

	@Test
	void julianDayOfUtcDateTimeAndInstant() {
		// J2000.0 is JD 2451545.0; the Unix epoch is JD 2440587.5
		assertEquals(2451545.0, JulianDay.ofUtcDateTime(2000, 1, 1, 12, 0, 0).tjd, 1e-9);
		// Julian days start at noon, hence the .5 at midnight of the Unix epoch.
		assertEquals(2440587.5, JulianDay.of(Instant.EPOCH).tjd, 1e-9);
		assertEquals(Instant.parse("2000-01-01T12:00:00Z"), JulianDay.ofUtcDateTime(2000, 1, 1, 12, 0, 0).toInstant());
	}

	@Test
	void julianAndGregorianCalendarDates() {
		// the Gregorian reform: Thursday 4 October 1582 (Julian) was followed by Friday 15 October 1582 (Gregorian)
		assertEquals(LocalDate.of(1582, 10, 5), JulianDay.gregorianToJulianDate(LocalDate.of(1582, 10, 15)));
		assertEquals(LocalDate.of(1582, 10, 14), JulianDay.julianToGregorianDate(LocalDate.of(1582, 10, 4)));
	}
}
