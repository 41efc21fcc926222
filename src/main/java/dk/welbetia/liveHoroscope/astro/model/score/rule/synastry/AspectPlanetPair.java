/*
 * Parses texts like 'sun1.moon2.aspect' into two horoscope planets, one for each person. Person
 * 1's planet is always stored first, so 'moon2.sun1.aspect' and 'sun1.moon2.aspect' give equal
 * pairs. Ordering, equality and hashing all use the planets in that stored order, so pairs work as
 * keys in sorted and hashed maps.
 */
package dk.welbetia.liveHoroscope.astro.model.score.rule.synastry;

import dk.welbetia.liveHoroscope.astro.calc.Planet;

import java.util.Objects;

/*
 * A planet of person 1 and a planet of person 2, between which an aspect is looked for,
 * e.g. 'sun1.moon2.aspect' (as the keys of the synastry reading).
 */
public class AspectPlanetPair implements Comparable<AspectPlanetPair> {
	private final Planet planet1;
	private final Planet planet2;

	public AspectPlanetPair(String aspectPlanetPairText) {
		aspectPlanetPairText = aspectPlanetPairText.trim().toLowerCase();
		String[] fields = aspectPlanetPairText.split("[.]");
		// The text needs exactly three dot-separated fields, the last being 'aspect'.
		// 'sun1.moon.aspect' passes this check but then fails in parsePerson.
		if (fields.length != 3 || !fields[2].trim().equals("aspect")) {
			throw new IllegalArgumentException("Illegal Aspect Planet Pair: '" + aspectPlanetPairText + "' (syntax error)");
		}
		String planetTxt1 = fields[0].trim();
		String planetTxt2 = fields[1].trim();
		int person1 = PlanetElement.parsePerson(planetTxt1);
		int person2 = PlanetElement.parsePerson(planetTxt2);
		// Two planets of the same person, as in 'sun1.moon1.aspect', are rejected. A missing
		// person digit has already thrown in parsePerson.
		if (person1 == person2) {
			throw new IllegalArgumentException("Illegal Aspect Planet Pair: '" + aspectPlanetPairText + "' (one planet of person 1 and one of person 2 expected)");
		}
		// The first planet is that of person 1
		if (person1 == 1) {
			this.planet1 = PlanetElement.parsePlanet(planetTxt1);
			this.planet2 = PlanetElement.parsePlanet(planetTxt2);
		} else {
			this.planet1 = PlanetElement.parsePlanet(planetTxt2);
			this.planet2 = PlanetElement.parsePlanet(planetTxt1);
		}
	}

	/** Planet of person 1 */
	public Planet getPlanet1() {
		return planet1;
	}

	/** Planet of person 2 */
	public Planet getPlanet2() {
		return planet2;
	}

	@Override
	public int compareTo(AspectPlanetPair o) {
		// Ordered by person 1's planet, then person 2's, which is zero exactly when equals holds.
		int c = planet1.compareTo(o.planet1);
		if (c == 0) {
			c = planet2.compareTo(o.planet2);
		}
		return c;
	}

	@Override
	public int hashCode() {
		return Objects.hash(planet1, planet2);
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof AspectPlanetPair) {
			AspectPlanetPair e = (AspectPlanetPair) o;
			return this.planet1 == e.planet1 && this.planet2 == e.planet2;
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		// Re-appends the person digits, so the output has the same form the constructor accepts.
		return String.format("%s1.%s2.aspect", planet1.name().toLowerCase(), planet2.name().toLowerCase());
	}
}
