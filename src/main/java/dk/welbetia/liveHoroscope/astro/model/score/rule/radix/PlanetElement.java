/*
 * Parses a radix reading key such as 'sun.element=fire' into a planet and an element, and gives
 * each parsed pair a value identity. equals, hashCode and compareTo all use the same two fields,
 * so the objects behave alike as hash keys and in sorted collections, and toString writes the key
 * back in a form the constructor reads again.
 */
package dk.welbetia.liveHoroscope.astro.model.score.rule.radix;

import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.model.sign.Element;

import java.util.Objects;

/*
 * The element of a planet, e.g. 'sun.element=fire' (as the keys of the radix reading).
 */
public class PlanetElement implements Comparable<PlanetElement> {
	private final Planet planet;
	private final Element element;

	public PlanetElement(String planetElementText) {
		planetElementText = planetElementText.trim().toLowerCase();
		String[] planetElement = planetElementText.split("[=]");
		// The text is lowercased first, so 'Sun.Element = FIRE' is accepted. A missing value such
		// as 'sun.element=' splits into one part, because split drops trailing empty strings, and
		// 'a=b=c' splits into three; both are rejected here.
		if (planetElement.length != 2 || !planetElement[0].trim().endsWith(".element")) {
			throw new IllegalArgumentException("Illegal Planet Element: '" + planetElementText + "' (syntax error)");
		}
		String planetTxt = planetElement[0].trim();
		planetTxt = planetTxt.substring(0, planetTxt.length() - ".element".length());
		this.planet = AspectPlanetPair.parsePlanet(planetTxt);
		if (!Planet.HOROSCOPE_PLANETS.contains(planet)) {
			throw new IllegalArgumentException("Illegal Planet Element: '" + planetElementText + "' (not a horoscope planet)");
		}

		try {
			// Element.of takes full and short names in upper case, so 'fire' and 'fir' both give
			// FIR. An unknown name fails in valueOf and is rethrown with the whole key text.
			this.element = Element.of(planetElement[1].trim().toUpperCase());
		} catch (IllegalArgumentException e) {
			throw new IllegalArgumentException("Illegal Planet Element: '" + planetElementText + "' (unknown element)", e);
		}
	}

	public Planet getPlanet() {
		return planet;
	}

	public Element getElement() {
		return element;
	}

	@Override
	public int compareTo(PlanetElement o) {
		// Orders by planet first and then by element, each in its enum's declaration order.
		int c = planet.compareTo(o.planet);
		if (c == 0) {
			c = element.compareTo(o.element);
		}
		return c;
	}

	@Override
	public int hashCode() {
		return Objects.hash(planet, element);
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof PlanetElement) {
			PlanetElement e = (PlanetElement) o;
			return this.planet == e.planet && this.element == e.element;
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		// Writes the constant names, so 'sun.element=fire' comes back as 'sun.element=fir', which
		// the constructor reads to an equal object.
		return String.format("%s.element=%s", planet.name().toLowerCase(), element.name().toLowerCase());
	}
}
