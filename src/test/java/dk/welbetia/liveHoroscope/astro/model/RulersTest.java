/*
 * Tests the sign-to-planet ruler tables at the personal, esoteric and hierarchic levels. It also
 * checks that isRuledBy accepts a ruler from a level other than personal.
 */
package dk.welbetia.liveHoroscope.astro.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.model.ruler.RulerLevel;
import dk.welbetia.liveHoroscope.astro.model.ruler.Rulers;
import dk.welbetia.liveHoroscope.astro.model.sign.Sign;

class RulersTest {

	@Test
	void signsRulersAtEachLevel() {
		assertEquals(Planet.MARS, Rulers.RULERS_MAP.get(RulerLevel.PERSONAL).rulerMap.get(Sign.ARIES));
		assertEquals(Planet.SUN, Rulers.RULERS_MAP.get(RulerLevel.PERSONAL).rulerMap.get(Sign.LEO));
		assertEquals(Planet.VULCAN, Rulers.RULERS_MAP.get(RulerLevel.ESOTERIC).rulerMap.get(Sign.TAURUS));
		assertEquals(Planet.URANUS, Rulers.RULERS_MAP.get(RulerLevel.HIERARCHIC).rulerMap.get(Sign.ARIES));
		assertTrue(Rulers.isRuledBy(Sign.ARIES, Planet.MERCURY)); // esoteric ruler
		// Saturn is not given as a ruler of Aries at any of these levels.
		assertFalse(Rulers.isRuledBy(Sign.ARIES, Planet.SATURN));
	}
}
