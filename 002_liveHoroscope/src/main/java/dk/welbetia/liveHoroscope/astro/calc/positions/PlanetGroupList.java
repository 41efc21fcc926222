/*
 * Keeps planet groups in a list whose last element counts as the neighbour of the first, so
 * merging wraps around. planetIndexOf scans linearly and returns the first group containing the
 * planet, or -1 when none does. Equality, hash code and text all delegate to the underlying list.
 */
package dk.welbetia.liveHoroscope.astro.calc.positions;

import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.astro.model.PlanetGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class PlanetGroupList implements Iterable<PlanetGroup> {

	private final List<PlanetGroup> planetGroups;

	/*-------------- CONSTRUCTORS --------------*/
	
	public PlanetGroupList() {
		this.planetGroups = new ArrayList<>();
	}

	/*-------------- INTERATOR --------------*/
	
	@Override
	public Iterator<PlanetGroup> iterator() {
		return planetGroups.iterator();
	}

	/*-------------- CONTAINING ELEMENTS --------------*/
	
	public void add(PlanetGroup pg) {
		planetGroups.add(pg);
	}
	
	/*-------------- SIZE --------------*/

	public int size() {
		return planetGroups.size();
	}
	
	/*-------------- INDEXING --------------*/
	
	public PlanetGroup get(int index) {
		return planetGroups.get(index);
	}
	
	public int planetIndexOf(PerspectivePlanet planet) {
		for (int i = 0; i < planetGroups.size(); i++) {
			if (planetGroups.get(i).contains(planet)) {
				return i;
			}
		}
		return -1;
	}
	
	/*-------------- MERGRING --------------*/
	
	public void joinNext(int index) {
		// Wraps to 0 for the last index. With size 3, joinNext(2) joins group 2 with group 0,
		// stores the result at index 2, then removes index 0, leaving [g1, g2+g0].
		int next = (index + 1) % size();
		// A single group has no neighbour, so nothing changes.
		if (next == index) return;
		PlanetGroup pgNew = get(index).join(get(next));
		planetGroups.set(index, pgNew);
		planetGroups.remove(next);
	}
	
	/*-------------- COMPARE --------------*/

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o instanceof PlanetGroupList) {
			PlanetGroupList p = (PlanetGroupList) o;
			return (Objects.equals(this.planetGroups, p.planetGroups));
		}
		return false;
	}

	@Override
	public int hashCode() {
		return Objects.hash(planetGroups);
	}

	@Override
	public String toString() {
		return planetGroups.toString();
	}
	
}
