/*
 * Holds an ordered, read-only list of perspective planets, keeping duplicates and input order.
 * Every way of building a group copies its input, and join returns a new group instead of changing
 * either one.
 */
package dk.welbetia.liveHoroscope.astro.model;

import dk.welbetia.liveHoroscope.astro.calc.Temporality;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Immutable
 */
public class PlanetGroup implements Iterable<PerspectivePlanet> {

	/**
	 * Shared empty group: first and last return null for it, and isRadix returns false.
	 */
	public static final PlanetGroup EMPTY = new PlanetGroup(Collections.emptyList());

	// ################ PROPERTIES -------------------------

	private List<PerspectivePlanet> planets;

	// ################ CONSTRUCTOR -------------------------

	public PlanetGroup(Collection<PerspectivePlanet> planets) {
		// Copying before wrapping keeps later changes to the caller's collection out of the group;
		// a null collection fails here.
		this.planets = Collections.unmodifiableList(new ArrayList<>(planets));
	}

	// ################ STATIC FACTORIES -------------------------

	public static PlanetGroup of(Collection<PerspectivePlanet> planets) {
		return new PlanetGroup(planets);
	}

	public static PlanetGroup of(PerspectivePlanet... planets) {
		final ArrayList<PerspectivePlanet> list = new ArrayList<PerspectivePlanet>(planets.length);
		for(PerspectivePlanet planet : planets) list.add(planet);
		return of(list);
	}

	// ################ GETTERS -------------------------

	public List<PerspectivePlanet> getPlanets() {
		// Returns the read-only view, so callers cannot add or remove entries through it.
		return planets;
	}

	public int size() {
		return planets.size();
	}

	public PerspectivePlanet first() {
		return planets.isEmpty() ? null : planets.get(0);
	}

	public PerspectivePlanet last() {
		return planets.isEmpty() ? null : planets.get(planets.size()-1);
	}

	// ################ METHODS -------------------------


	public boolean isEmpty() {
		return planets.isEmpty();
	}

	public boolean contains(PerspectivePlanet planet) {
		return planets.contains(planet);
	}

	public boolean isRadix() {
		if(isEmpty()) return false;
		// Only the first planet is checked; the planets after it may have any temporality.
		if(first().perspective.temporality == Temporality.RADIX) return true;
		return false;
	}

	public PlanetGroup join(PlanetGroup pg) {
		final List<PerspectivePlanet> list = new ArrayList<>(planets);
		// The argument's planets follow this group's, with duplicates kept.
		list.addAll(pg.planets);
		return of(list);
	}

	@Override
	public Iterator<PerspectivePlanet> iterator() {
		return planets.iterator();
	}

	@Override
	public boolean equals(Object o) {
		if(o == this) return true;
		if(! (o instanceof PlanetGroup)) return false;
		PlanetGroup pg = (PlanetGroup)o;
		// Order matters: groups with the same planets in a different order are not equal.
		return pg.planets.equals(planets);
	}

	@Override
	public int hashCode() {
		return planets.hashCode();
	}

	@Override
	public String toString() {
		return planets.toString();
	}
}
