/*
 * Spreads planet positions around the zodiac circle so that planets closer than displayOrbis are
 * drawn apart, while each cluster stays centered on its original span. The constructor sorts the
 * planets by zodiac into a circular list of RelocationPoints, each starting in its own group. It
 * then merges neighbouring groups whose drawn positions are closer than displayOrbis and respaces
 * each merged group evenly, repeating until a full pass merges nothing. The final positions are
 * stored per planet for the getRelocatedZodiac methods, while getActualZodiac reads the unmoved
 * positions.
 */
package dk.welbetia.liveHoroscope.gui.util;

import dk.welbetia.liveHoroscope.astro.calc.Angle;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.astro.model.PlanetGroup;
import dk.welbetia.liveHoroscope.util.ExceptionReporter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PerspectivePlanetRelocator implements MessageLinePrinter {

	/**
	 * planetZodiacMap must hold a zodiac for every planet; a missing one makes construction fail
	 * in addPlanet or RelocationPoint.
	 */
	public static PerspectivePlanetRelocator of(Collection<PerspectivePlanet> planets, Map<PerspectivePlanet,Zodiac> planetZodiacMap, double displayOrbis) {
		return new PerspectivePlanetRelocator(planets, planetZodiacMap, displayOrbis);
	}

	private Map<PerspectivePlanet,Zodiac> planetZodiacMap;
	private final double displayOrbis;
	/**
	 * A TreeMap, so PerspectivePlanet keys must be mutually comparable. It is filled once, at the
	 * end of the constructor.
	 */
	private Map<PerspectivePlanet,Zodiac> relocatedPlanetZodiacs = new TreeMap<>();

	public double getDisplayOrbis() {
		return displayOrbis;
	}

	public Zodiac getActualZodiac(PerspectivePlanet planet) {
		return planetZodiacMap.get(planet);
	}

	public Zodiac getRelocatedZodiac(PerspectivePlanet planet) {
		return relocatedPlanetZodiacs.get(planet);
	}

	public Zodiac getRelocatedZodiacOrElse(PerspectivePlanet planet, Zodiac zodiac) {
		Zodiac result = relocatedPlanetZodiacs.get(planet);
		return (result != null) ? result : zodiac;
	}

	public Zodiac getRelocatedZodiac(PlanetGroup pg) {
		return getRelocatedZodiac(pg.getPlanets());
	}

	/** Find planet spread as follow:
	 * <li> Find relocated zodiac of first planet
	 * <li> Find min/max zodiac, by comparing other planets with the first planet
	 * <li> Return midpoint between min/max 
	 */
	public Zodiac getRelocatedZodiac(Collection<PerspectivePlanet> s) {
		// The first planet seeds both min and max, falling back to its actual zodiac when it has
		// no relocated one. A later planet replaces min if it lies before min, or max if it lies
		// after max. The result is the midpoint of the arc from min to max.
		Zodiac minZodiac = null;
		Zodiac maxZodiac = null;
		for(PerspectivePlanet p : s) {
			if(minZodiac == null) {
				minZodiac = getRelocatedZodiac(p);
				maxZodiac = getRelocatedZodiac(p);
				if(minZodiac == null) {
					minZodiac = getActualZodiac(p);
					maxZodiac = getActualZodiac(p);
				}
			} else {
				Zodiac z = getRelocatedZodiac(p);
				if (z != null) {
					if (z.angleTo(minZodiac).signedAngle > 0) {
						minZodiac = z;
					} else {
						if (maxZodiac.angleTo(z).signedAngle > 0) { 
							maxZodiac = z;
						}
					}
				} else {
					// A later planet without a relocated zodiac is reported and skipped, with no
					// fallback to its actual position.
					ExceptionReporter.report(new IllegalArgumentException("[Unable to relocate: " + p + "]"));
				}
			}
		}
		// An empty collection leaves both bounds null and ends up here.
		if(minZodiac == null || maxZodiac == null) {
			throw new IllegalArgumentException("Unable to relocate: " + s);
		} else {
			return minZodiac.plusAngle(minZodiac.angleTo(maxZodiac).signedAngle / 2);
		}
	}

	private PerspectivePlanetRelocator(Collection<PerspectivePlanet> planets,
			Map<PerspectivePlanet,Zodiac> planetZodiacMap,
			double displayOrbis)
	{
		this.planetZodiacMap = planetZodiacMap;
		this.displayOrbis = displayOrbis;
		List<RelocationPoint> pList = new ArrayList<>();
		for(PerspectivePlanet planet : planets) {
			addPlanet(planet, planetZodiacMap.get(planet), pList);
		}
		message("Added planets:");
		pList.forEach(point -> message("  %s", point));
		boolean modified = true;
		// Each merge moves points, so passes repeat until one full pass merges nothing.
		while(modified) {
			modified = false;
			for(int i = 0; i < pList.size(); i++) {
				RelocationPoint first = pList.get(i);
				// next wraps around, so the last and first points are also compared across 0.
				RelocationPoint second = pList.get(next(i,pList));
				if(first.group != second.group) {
					Angle angle = first.relocateZodiac.angleTo(second.relocateZodiac);
					// A forward angle below displayOrbis, including a negative one where the
					// points cross, means the groups are too close.
					if(angle.signedAngle < displayOrbis) {
						joinGroups(i,pList);
						modified = true;
					}
				}
			}
		}
		for(RelocationPoint p : pList) {
			relocatedPlanetZodiacs.put(p.perspectivePlanet, p.relocateZodiac);
		}
		message("Relocated planets: %s", pList);
		pList.forEach(point -> message("  %s", point));
	}

	private void addPlanet(PerspectivePlanet perspectivePlanet, Zodiac zodiac, List<RelocationPoint> pList) {
		// The new point goes after every point whose zodiac compares equal or lower, which keeps
		// the list ascending and puts ties in arrival order. group = pList.size() gives each new
		// point a distinct group, and index 0 marks it as the first member of that group.
		int i = 0; while(i < pList.size() && zodiac.compareTo(pList.get(i).zodiac) >= 0) { i ++; }
		RelocationPoint p = new RelocationPoint(perspectivePlanet, zodiac, zodiac, pList.size(), 0);
		pList.add(i, p);
	}

	/**
	 * Merges the group at joinIndex with the following group. It walks back to the first member of
	 * group0, then walks forward renumbering group1's members into group0 with consecutive
	 * indexes, so the last member's index counts the gaps. The group is then laid out from min in
	 * displayOrbis steps, shifted back by half the growth so the span's midpoint stays where it
	 * was.
	 */
	private void joinGroups(int joinIndex, List<RelocationPoint> pList) {
		RelocationPoint first = pList.get(joinIndex);
		RelocationPoint second = pList.get(next(joinIndex,pList));
		int group0 = first.group;
		int group1 = second.group;
		int min = joinIndex;
		int max = next(joinIndex,pList);
		while(true) {
			RelocationPoint p = pList.get(min);
			if(p.group == group0 && p.index == 0) { break; }
			min = prev(min,pList);
		}
		int j = max;
		int index = next(first.index,pList);
		while(true) {
			RelocationPoint entry = pList.get(j);
			if(entry.group != group1) { break; }
			entry.group = group0;
			entry.index = index++;
			max = j;
			j = next(j,pList);
		}
		message("join: g:%d, min/max:%d/%d, index: %s.", group0, min, max, pList.get(max).index);
		Zodiac minZodiac = pList.get(min).zodiac;
		Zodiac maxZodiac = pList.get(max).zodiac;
		Angle angle = minZodiac.angleTo(maxZodiac);
		double originalGroupAngle = angle.signedAngle;
		// A negative signed angle from the first to the last member makes the merge throw.
		if(originalGroupAngle < 0) { throw new IllegalArgumentException("Conjunction spanning more than 180"); }
		int planetPairCount = pList.get(max).index;
		double relocateGroupAngle = planetPairCount * displayOrbis;
		double offsetZodiac = (relocateGroupAngle - originalGroupAngle) / 2;
		int pIndex = min;
		Zodiac zodiac = minZodiac.plusAngle(-offsetZodiac);
		for(int i = 0; i <= planetPairCount; i++) {
			RelocationPoint entry = pList.get(pIndex);
			entry.relocateZodiac = zodiac.plusAngle(i*displayOrbis);
			message("relocate: %s", entry);
			pIndex = next(pIndex,pList);
		}
	}


	/**
	 * Circular indexing: prev(0) is the last point and next of the last point is 0. The list must
	 * not be empty.
	 */
	private int prev(int i, List<RelocationPoint> pList) {
		return (i - 1 + pList.size()) % pList.size();
	}

	private int next(int i, List<RelocationPoint> pList) {
		return (i + 1) % pList.size();
	}

	@Override
	public boolean messageEnabled() {
		// Return true here to print the relocation trace.
		return false; // Change to print messages of relocation
	}

	/**
	 * zodiac is the true position and relocateZodiac the drawn one. group identifies the cluster
	 * and index the point's place within it, with 0 for the first member.
	 */
	private static class RelocationPoint {
		private PerspectivePlanet perspectivePlanet;
		private Zodiac zodiac;
		private Zodiac relocateZodiac;
		private int group;
		private int index;
		public RelocationPoint(PerspectivePlanet perspectivePlanet, Zodiac zodiac, Zodiac relocateZodiac, int group, int index) {
			if(perspectivePlanet == null) { throw new IllegalArgumentException("Missing perspectivePlanet"); }
			if(zodiac == null) { throw new IllegalArgumentException("Missing zodiac"); }
			if(relocateZodiac == null) { throw new IllegalArgumentException("Missing relocateZodiac"); }
			this.perspectivePlanet = perspectivePlanet;
			this.zodiac = zodiac;
			this.relocateZodiac = relocateZodiac;
			this.group = group;
			this.index = index;
		}
		public String toString() {
			return String.format("[%-7.7s(%d[%d]): %s -> %s]", perspectivePlanet, group, index, zodiac, relocateZodiac);
		}
	}

}
