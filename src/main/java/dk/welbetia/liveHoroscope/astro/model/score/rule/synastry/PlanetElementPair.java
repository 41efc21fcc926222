/*
 * Parses two '&'-joined PlanetElement texts, one for each person. Person 1's element is stored
 * first, so either written order gives equal pairs. Comparison, hashing and equality all use that
 * normalized order.
 */
package dk.welbetia.liveHoroscope.astro.model.score.rule.synastry;

import java.util.Objects;

/*
 * The elements of a planet of person 1 and a planet of person 2, e.g. 'sun1.element=fire&moon2.element=water'.
 */
public class PlanetElementPair implements Comparable<PlanetElementPair> {
	private final PlanetElement planetElement1;
	private final PlanetElement planetElement2;

	public PlanetElementPair(String planetElementPairText) {
		planetElementPairText = planetElementPairText.trim();
		// No '&', or more than one, gives a length other than 2.
		String[] planetElements = planetElementPairText.split("[&]");
		if (planetElements.length != 2) {
			throw new IllegalArgumentException("Illegal Planet Element Pair: '" + planetElementPairText + "' (syntax error)");
		}
		// Each half is trimmed and lower-cased inside PlanetElement, which also throws for a bad
		// planet or element.
		PlanetElement pe1 = new PlanetElement(planetElements[0]);
		PlanetElement pe2 = new PlanetElement(planetElements[1]);
		// Two elements of the same person, such as sun1 with moon1, are rejected.
		if (pe1.getPerson() == pe2.getPerson()) {
			throw new IllegalArgumentException("Illegal Planet Element Pair: '" + planetElementPairText + "' (one planet of person 1 and one of person 2 expected)");
		}
		// The first planet element is that of person 1
		if (pe1.getPerson() == 1) {
			this.planetElement1 = pe1;
			this.planetElement2 = pe2;
		} else {
			this.planetElement1 = pe2;
			this.planetElement2 = pe1;
		}
	}

	public PlanetElement getPlanetElement1() {
		return planetElement1;
	}

	public PlanetElement getPlanetElement2() {
		return planetElement2;
	}

	@Override
	public int compareTo(PlanetElementPair o) {
		// Ordered by person 1's element, then person 2's, which is zero exactly when equals holds.
		int c = planetElement1.compareTo(o.planetElement1);
		if (c == 0) {
			c = planetElement2.compareTo(o.planetElement2);
		}
		return c;
	}

	@Override
	public int hashCode() {
		return Objects.hash(planetElement1, planetElement2);
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof PlanetElementPair) {
			PlanetElementPair e = (PlanetElementPair) o;
			return this.planetElement1.equals(e.planetElement1) && this.planetElement2.equals(e.planetElement2);
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		return String.format("%s&%s", planetElement1, planetElement2);
	}
}
