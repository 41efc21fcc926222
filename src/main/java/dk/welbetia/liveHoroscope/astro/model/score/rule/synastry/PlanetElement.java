/*
 * Parses a synastry reading key such as 'sun1.element=fire' into a person number, a planet and an
 * element. The '=' split and the '.element' suffix are checked first; then the trailing digit of
 * the planet text picks the person, and the text before that digit names the planet. All three
 * fields take part in equals, hashCode and compareTo, so the same planet of person 1 and person 2
 * gives two distinct keys.
 */
package dk.welbetia.liveHoroscope.astro.model.score.rule.synastry;

import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.model.sign.Element;

import java.util.Objects;

/*
 * The element of a planet of person 1 or 2, e.g. 'sun1.element=fire' (as the keys of the synastry reading).
 */
public class PlanetElement implements Comparable<PlanetElement> {
	private final int person;
	private final Planet planet;
	private final Element element;

	public PlanetElement(String planetElementText) {
		planetElementText = planetElementText.trim().toLowerCase();
		String[] planetElement = planetElementText.split("[=]");
		if (planetElement.length != 2 || !planetElement[0].trim().endsWith(".element")) {
			throw new IllegalArgumentException("Illegal Planet Element: '" + planetElementText + "' (syntax error)");
		}
		String planetTxt = planetElement[0].trim();
		planetTxt = planetTxt.substring(0, planetTxt.length() - ".element".length());
		// The person is read before the planet, and that step fails on a planet text with no
		// trailing 1 or 2. This includes the empty text from '.element=fire', so parsePlanet only
		// ever gets a text with a last character to drop.
		this.person = parsePerson(planetTxt);
		this.planet = parsePlanet(planetTxt);

		try {
			this.element = Element.of(planetElement[1].trim().toUpperCase());
		} catch (IllegalArgumentException e) {
			throw new IllegalArgumentException("Illegal Planet Element: '" + planetElementText + "' (unknown element)", e);
		}
	}

	/*
	 * Person (1 or 2) of a planet text like 'sun1'.
	 */
	static int parsePerson(String planetTxt) {
		// Only the last character counts: 'sun12' gives person 2, and parsePlanet then fails on
		// 'SUN1' as an unknown planet.
		if (planetTxt.endsWith("1")) {
			return 1;
		} else if (planetTxt.endsWith("2")) {
			return 2;
		}
		throw new IllegalArgumentException("Illegal planet: '" + planetTxt + "' (person 1 or 2 missing)");
	}

	/*
	 * Planet of a planet text like 'sun1' or 'north_node2'.
	 */
	static Planet parsePlanet(String planetTxt) {
		// Precondition: planetTxt is not empty, or substring(0, -1) throws. For example,
		// 'north_node2' drops its digit and becomes 'NORTH_NODE'.
		String name = planetTxt.substring(0, planetTxt.length() - 1).trim().toUpperCase();
		Planet planet;
		try {
			planet = Planet.valueOf(name);
		} catch (IllegalArgumentException e) {
			throw new IllegalArgumentException("Illegal planet: '" + planetTxt + "' (unknown planet)", e);
		}
		// A name that valueOf accepts can still be a planet outside HOROSCOPE_PLANETS, and that
		// case is refused with its own message.
		if (!Planet.HOROSCOPE_PLANETS.contains(planet)) {
			throw new IllegalArgumentException("Illegal planet: '" + planetTxt + "' (not a horoscope planet)");
		}
		return planet;
	}

	public int getPerson() {
		return person;
	}

	public Planet getPlanet() {
		return planet;
	}

	public Element getElement() {
		return element;
	}

	@Override
	public int compareTo(PlanetElement o) {
		// Every person 1 key sorts before every person 2 key; ties go on to the planet and then
		// the element, in enum declaration order.
		int c = Integer.compare(person, o.person);
		if (c == 0) {
			c = planet.compareTo(o.planet);
		}
		if (c == 0) {
			c = element.compareTo(o.element);
		}
		return c;
	}

	@Override
	public int hashCode() {
		return Objects.hash(person, planet, element);
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof PlanetElement) {
			PlanetElement e = (PlanetElement) o;
			return this.person == e.person && this.planet == e.planet && this.element == e.element;
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		// Produces the 'sun1.element=fir' form, with the short element name, which the constructor
		// parses back to an equal object.
		return String.format("%s%d.element=%s", planet.name().toLowerCase(), person, element.name().toLowerCase());
	}
}
