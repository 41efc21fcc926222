/*
 * Tests a radix chart for a fixed place and time against hand-worked values. It checks the Sun's
 * position, the AC and MC axes, and which house a position falls in under the Placidus, equal and
 * whole-sign house systems.
 */
package dk.welbetia.liveHoroscope.astro.calc.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.Instant;

import org.junit.jupiter.api.Test;

import dk.welbetia.liveHoroscope.astro.calc.GeoLocation;
import dk.welbetia.liveHoroscope.astro.calc.HouseSystem;
import dk.welbetia.liveHoroscope.astro.calc.Latitude;
import dk.welbetia.liveHoroscope.astro.calc.Longitude;
import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.model.Perspective;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.astro.model.house.Axis;
import dk.welbetia.liveHoroscope.astro.model.house.House;
import dk.welbetia.liveHoroscope.astro.nati.AstroPlaceTime;
import dk.welbetia.liveHoroscope.astro.time.AstroCalendar;
import dk.welbetia.liveHoroscope.astro.time.AstroZoneId;
import dk.welbetia.liveHoroscope.astro.time.AstroZonedDateTime;
import dk.welbetia.liveHoroscope.script.RadixScript;

class RadixChartCalculatorTest {

	// København, J2000.0 (2000-01-01 12:00 UT). Worked out by hand from sidereal time and obliquity:
	// RAMC 293.03, MC 291.30 (21 Capricorn), AC 56.21 (26 Taurus); the Sun at 280.37 (10 Capricorn).
	private static RadixData j2000Copenhagen() {
		AstroZoneId zone = AstroZoneId.of("Europe/Copenhagen");
		// The birth moment is given as a UTC instant, so the zone does not move the moment being
		// tested.
		AstroZonedDateTime born = AstroZonedDateTime.of(AstroCalendar.GREGORIAN, zone, Instant.parse("2000-01-01T12:00:00Z"));
		GeoLocation place = GeoLocation.of(Latitude.of(55.67594), Longitude.of(12.56553));
		// Only the name and the place and time are given; the other arguments are null.
		return RadixData.of("J2000", null, null, null, AstroPlaceTime.of(null, zone, place, born, null), null);
	}

	@Test
	void radixChartPositionsAndAxes() {
		// Uses the personal radix script with its own house system; the house test below sets the
		// system explicitly.
		RadixChartCalculator chart = RadixChartCalculator.of(j2000Copenhagen(), RadixScript.personalRadix());
		// The Sun must be within 0.02 degrees of the hand value, while the axes below allow 0.05.
		assertEquals(280.37, chart.getZodiac(PerspectivePlanet.of(Perspective.RADIX, Planet.SUN)).zodiacAngle, 0.02);
		assertEquals(56.21, chart.getAxisMap().get(Axis.ACDC).zodiacAngle, 0.05);
		assertEquals(291.30, chart.getAxisMap().get(Axis.MCIC).zodiacAngle, 0.05);
	}

	@Test
	void houseOfAPositionFollowsTheHouseSystem() {
		RadixData radix = j2000Copenhagen();
		Zodiac sun = Zodiac.of(280.37);
		// Placidus: the Sun lies just before the MC (cusp 10): 9th house
		RadixChartCalculator placidus = RadixChartCalculator.of(radix, RadixScript.personalRadix().withHouseSystem(HouseSystem.PLACIDUS));
		assertEquals(House.HOUSE_9, placidus.houseAt(sun));
		// The AC at 56.21 is the cusp of house 1, so 57.0 lies just inside house 1.
		assertEquals(House.HOUSE_1, placidus.houseAt(Zodiac.of(57.0)));
		// 55.0 lies just before the AC cusp, which puts it at the end of house 12.
		assertEquals(House.HOUSE_12, placidus.houseAt(Zodiac.of(55.0)));
		// Equal houses of 30 degrees from the AC: 280.37 - 56.21 = 224.2, so the 8th house
		RadixChartCalculator equal = RadixChartCalculator.of(radix, RadixScript.personalRadix().withHouseSystem(HouseSystem.EQUAL));
		// 224.2 / 30 = 7.47, so seven full houses lie between the AC and the Sun, which places it
		// in the 8th house.
		assertEquals(House.HOUSE_8, equal.houseAt(sun));
		// Whole signs: Taurus (the AC's sign) is the 1st house, so its first degree too
		RadixChartCalculator wholeSign = RadixChartCalculator.of(radix, RadixScript.personalRadix().withHouseSystem(HouseSystem.WHOLE_SIGN));
		// 30.5 comes before the AC at 56.21 and still falls in house 1, because every degree of
		// Taurus belongs to it.
		assertEquals(House.HOUSE_1, wholeSign.houseAt(Zodiac.of(30.5)));
	}
}
