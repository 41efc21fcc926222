/*
 * Identifies one planet within one horoscope of a project by pairing an Index with a Planet; the
 * pair is immutable, never holds null and is compared by value, so it can serve as a map or set
 * key.
 */
package dk.welbetia.liveHoroscope.astro.model.project;

import dk.welbetia.liveHoroscope.astro.calc.Planet;

import java.util.Objects;

/**
 * A planet of a horoscope in a project (the project horoscope or a member horoscope).
 */
public final class IndexPlanet {

	private final Index index;
	private final Planet planet;

	private IndexPlanet(Index index, Planet planet) {
		this.index = Objects.requireNonNull(index, "index");
		this.planet = Objects.requireNonNull(planet, "planet");
	}

	public static IndexPlanet of(Index index, Planet planet) {
		return new IndexPlanet(index, planet);
	}

	public Index getIndex() {
		return index;
	}

	public Planet getPlanet() {
		return planet;
	}

	@Override
	public int hashCode() {
		return Objects.hash(index, planet);
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof IndexPlanet) {
			IndexPlanet e = (IndexPlanet) o;
			// The index is compared by value and the planet by identity, which agrees with
			// hashCode's use of both fields.
			return this.index.equals(e.index) && this.planet == e.planet;
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		return String.format("%s:%s", index, planet);
	}
}
