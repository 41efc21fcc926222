package dk.welbetia.liveHoroscope.astro.model.score.rule;

import java.util.Objects;

/*
 * A feature (quality) that score rules give points to, e.g. 'romantik'.
 * The features of a rules file are declared in a line like '[<feature>, <feature>, ...]'.
 */
public class Feature implements Comparable<Feature> {
	private final String name;

	public Feature(String name) {
		Objects.requireNonNull(name, "name");
		// The name is trimmed, so ' romantik ' and 'romantik' are the same feature. Case is kept
		// as given.
		name = name.trim();
		if (name.isEmpty()) {
			throw new IllegalArgumentException("Illegal Feature: '' (empty name)");
		}
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public int compareTo(Feature o) {
		// Ordering by name agrees with equals.
		return name.compareTo(o.name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof Feature) {
			return this.name.equals(((Feature) o).name);
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		return name;
	}
}
