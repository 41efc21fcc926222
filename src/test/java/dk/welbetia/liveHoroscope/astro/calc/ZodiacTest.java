/*
 * Tests that Zodiac turns an ecliptic longitude into a sign, a degree within that sign and a
 * decan, and that an AspectRule reports an aspect kind only when the angle between two positions
 * lies within its orb.
 */
package dk.welbetia.liveHoroscope.astro.calc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.EnumSet;
import java.util.List;

import org.junit.jupiter.api.Test;

import dk.welbetia.liveHoroscope.astro.model.Perspective;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.astro.model.aspect.AspectKind;
import dk.welbetia.liveHoroscope.astro.model.aspect.rule.AspectRule;
import dk.welbetia.liveHoroscope.astro.model.sign.Decan;
import dk.welbetia.liveHoroscope.astro.model.sign.Sign;

class ZodiacTest {

	@Test
	void signAndDecanOfLongitude() {
		assertEquals(Sign.ARIES, Zodiac.of(0.0).sign);
		// 45.5 lies 15.5 degrees past the 30 degree start of Taurus, which is in the second
		// ten-degree decan.
		assertEquals(Sign.TAURUS, Zodiac.of(45.5).sign);
		assertEquals(15.5, Zodiac.of(45.5).signAngle, 1e-9);
		assertEquals(Decan.DECAN_2, Zodiac.of(45.5).getDecan());
		// 60.0 is exactly where Gemini starts, so this boundary counts as the new sign's first
		// decan.
		assertEquals(Decan.DECAN_1, Zodiac.of(60.0).getDecan());
		assertEquals(Sign.PISCES, Zodiac.of(359.9).sign);
		assertEquals(Decan.DECAN_3, Zodiac.of(359.9).getDecan());
		// angles out of range are brought into 0..360
		assertEquals(Sign.PISCES, Zodiac.of(-10.0).sign);
		// 425 - 360 = 65, which is 5 degrees into Gemini.
		assertEquals(Sign.GEMINI, Zodiac.of(425.0).sign);
	}

	@Test
	void aspectFoundWithinOrbOnly() {
		List<PerspectivePlanet> planets = List.of(PerspectivePlanet.of(Perspective.RADIX, Planet.SUN));
		// The same one-planet list is used for both sides of the rule, and only trine and square
		// are checked, with a 6 degree orb.
		AspectRule rule = AspectRule.of("test", EnumSet.of(AspectKind.TRINE, AspectKind.SQUARE), planets, planets, 6.0);
		// 125 - 10 = 115, which is 5 degrees short of the 120 degree trine and so within the orb.
		assertEquals(AspectKind.TRINE, rule.getAspectKindWithinOrbis(Zodiac.of(10.0).angleTo(Zodiac.of(125.0))));
		// across 0 Aries, and measured the short way round
		assertEquals(AspectKind.TRINE, rule.getAspectKindWithinOrbis(Zodiac.of(350.0).angleTo(Zodiac.of(108.0))));
		// From 300 forward past 0 Aries to 34 is 60 + 34 = 94, which is 4 degrees from the 90
		// degree square.
		assertEquals(AspectKind.SQUARE, rule.getAspectKindWithinOrbis(Zodiac.of(300.0).angleTo(Zodiac.of(34.0))));
		// 128 degrees: 8 from the trine, more than the 6 degree orb, and no square either
		assertNull(rule.getAspectKindWithinOrbis(Zodiac.of(10.0).angleTo(Zodiac.of(138.0))));
		// The same 115 degree angle fails once the orb is narrowed to 2 degrees.
		assertNull(rule.withMaxAllowedOrbis(2.0).getAspectKindWithinOrbis(Zodiac.of(10.0).angleTo(Zodiac.of(125.0))));
	}
}
