/*
 * Fixed table of seven rays, each holding its number, three signs and two planets in public final
 * fields. The constructor sorts the signs by their natural order before wrapping them, so the
 * order of signList does not depend on argument order.
 */
package dk.welbetia.liveHoroscope.astro.model.ray;

import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.model.sign.Sign;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public enum Ray {

	RAY1 (1, Sign.ARIES, Sign.LEO, Sign.CAPRICORN, Planet.VULCAN, Planet.PLUTO),
	RAY2 (2, Sign.GEMINI, Sign.VIRGO, Sign.PISCES, Planet.JUPITER, Planet.SUN),
	RAY3 (3, Sign.CANCER, Sign.LIBRA, Sign.CAPRICORN, Planet.SATURN, Planet.EARTH),
	RAY4 (4, Sign.TAURUS, Sign.SAGITTARIUS, Sign.SCORPIO, Planet.MERCURY, Planet.MOON),
	RAY5 (5, Sign.LEO, Sign.SAGITTARIUS, Sign.AQUARIUS, Planet.VENUS, Planet.ERIS),
	RAY6 (6, Sign.VIRGO, Sign.SAGITTARIUS, Sign.PISCES, Planet.NEPTUNE, Planet.MARS),
	RAY7 (7, Sign.ARIES, Sign.CANCER, Sign.CAPRICORN, Planet.URANUS, Planet.CERES)
	;
	
	public final int no;
	public final List<Sign> signList; // 3 signs to make up the ray triangle - sorted, public and unmodifiable
	public final Planet sacredPlanet;
	public final Planet nonSacredPlanet;
	
	private Ray (int no, Sign sign1, Sign sign2, Sign sign3, Planet sacredPlanet, Planet nonSacredPlanet) {
		this.no = no;
		List<Sign> sign = new ArrayList<>(3);
		sign.add(sign1);
		sign.add(sign2);
		sign.add(sign3);
		Collections.sort(sign);
		this.signList = Collections.unmodifiableList(sign);
		this.sacredPlanet = sacredPlanet;
		this.nonSacredPlanet = nonSacredPlanet;
	}

	@Override
	public String toString() {
		// Prints the number with a trailing period, so RAY3 gives "3.".
		return ""+no+".";
	}

}
