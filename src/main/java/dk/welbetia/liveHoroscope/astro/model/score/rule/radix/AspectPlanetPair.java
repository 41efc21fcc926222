/*
 * Parses a 'planet.planet.aspect' key into two distinct planets stored in enum order, so
 * 'sun.moon.aspect' and 'moon.sun.aspect' give equal pairs with the same hash and sort position;
 * parsePlanet also reads planet names for PlanetElement.
 */
package dk.welbetia.liveHoroscope.astro.model.score.rule.radix;

import dk.welbetia.liveHoroscope.astro.calc.Planet;

import java.util.Objects;

/*
 * Two planets of the radix, between which an aspect is looked for, e.g. 'sun.moon.aspect'
 * (as the keys of the radix reading). The order of the planets does not matter.
 */
public class AspectPlanetPair implements Comparable<AspectPlanetPair> {
	private final Planet planet1;
	private final Planet planet2;

	public AspectPlanetPair(String aspectPlanetPairText) {
		aspectPlanetPairText = aspectPlanetPairText.trim().toLowerCase();
		String[] fields = aspectPlanetPairText.split("[.]");
		// 'sun.moon.aspect' splits into three fields; any other count, or a last field other than
		// 'aspect', is a syntax error.
		if (fields.length != 3 || !fields[2].trim().equals("aspect")) {
			throw new IllegalArgumentException("Illegal Aspect Planet Pair: '" + aspectPlanetPairText + "' (syntax error)");
		}
		Planet p1 = parsePlanet(fields[0]);
		Planet p2 = parsePlanet(fields[1]);
		if (p1 == p2) {
			throw new IllegalArgumentException("Illegal Aspect Planet Pair: '" + aspectPlanetPairText + "' (two different planets expected)");
		}
		// Enum compareTo follows declaration order, so the planet declared earlier always lands in
		// planet1.
		this.planet1 = p1.compareTo(p2) < 0 ? p1 : p2;
		this.planet2 = p1.compareTo(p2) < 0 ? p2 : p1;
	}

	public AspectPlanetPair(Planet p1, Planet p2) {
		this.planet1 = p1.compareTo(p2) < 0 ? p1 : p2;
		this.planet2 = p1.compareTo(p2) < 0 ? p2 : p1;
	}

	/*
	 * Planet of a planet text like 'sun' or 'north_node'.
	 */
	static Planet parsePlanet(String planetTxt) {
		try {
			// Names map to constants by upper-casing, so 'north_node' looks up NORTH_NODE; an
			// empty or unknown name is rethrown with the text in the message.
			return Planet.valueOf(planetTxt.trim().toUpperCase());
		} catch (IllegalArgumentException e) {
			throw new IllegalArgumentException("Illegal planet: '" + planetTxt + "' (unknown planet)", e);
		}
	}

	public Planet getPlanet1() {
		return planet1;
	}

	public Planet getPlanet2() {
		return planet2;
	}

	@Override
	public int compareTo(AspectPlanetPair o) {
		// Orders by planet1, then by planet2, which agrees with equals; the TreeMap keys in
		// RadixFeatureRules depend on this.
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
		return String.format("%s.%s.aspect", planet1.name().toLowerCase(), planet2.name().toLowerCase());
	}
}
