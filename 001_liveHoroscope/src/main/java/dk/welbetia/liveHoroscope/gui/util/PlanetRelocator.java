/*
 * Runs the same clustering on plain degree values. Planets whose locator gives null are left out;
 * the rest are sorted into a circle. Neighbouring groups closer than drawingOrbis are merged and
 * spaced evenly around their original midpoint. The results are stored as Zodiac objects that keep
 * each planet's angular velocity.
 */
package dk.welbetia.liveHoroscope.gui.util;

import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.model.ZodiacLocator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class PlanetRelocator {

	private final double drawingOrbis;

	private static class RelocationPoint {
		Planet planet;
		double originalZodiac;
		double relocateZodiac;
		int group;
		int index;
		public String toString() {
			return String.format("%s(%d[%d]): %5.1f > %5.1f", planet, group, index, originalZodiac, relocateZodiac);
		}
	}
	private List<RelocationPoint> pList = new ArrayList<>();
	private Map<Planet,Zodiac> relocatedPlanetZodiacs = new TreeMap<>();

	public PlanetRelocator(Set<Planet> planets, Map<Planet,Zodiac> planetZodiacs, double drawingOrbis) {
		// Adapts the map into a ZodiacLocator, so a planet without an entry is skipped.
		this(planets,(p) -> planetZodiacs.get(p), drawingOrbis);
	}

	public PlanetRelocator(Set<Planet> planets, ZodiacLocator<Planet> zodiacLocator, double drawingOrbis) {
		pList.clear();
		relocatedPlanetZodiacs.clear();
		this.drawingOrbis = drawingOrbis;
		for(Planet planet : planets) {
			Zodiac zodiac = zodiacLocator.getZodiac(planet);
			if(zodiac != null) {
				addPlanet(planet, zodiac.zodiacAngle);
			}
		}
		boolean modified = true;
		while(modified) {
			modified = false;
			for(int i = 0; i < pList.size(); i++) {
				RelocationPoint first = pList.get(i);
				RelocationPoint second = pList.get(next(i));
				if(first.group != second.group) {
					if(signedAngle(first.relocateZodiac, second.relocateZodiac) < drawingOrbis) {
						joinPlanetGroups(i);
						modified = true;
					}
				}
			}
		}
		for(RelocationPoint p : pList) {
			// The locator is queried again for the angular velocity, so it must return a non-null
			// zodiac for the same planet.
			relocatedPlanetZodiacs.put(p.planet, new Zodiac(p.relocateZodiac, zodiacLocator.getZodiac(p.planet).angularVelocity));
		}
	}

	public Zodiac getRelocatedZodiac(Planet planet) {
		return relocatedPlanetZodiacs.get(planet);
	}

	/**
	 * Widens min and max like the collection version, but without any fallback: an empty set or a
	 * planet with no relocated zodiac throws NullPointerException.
	 */
	public Zodiac getRelocatedZodiac(Set<Planet> s) {
		Zodiac minZodiac = null;
		Zodiac maxZodiac = null;
		for(Planet p : s) {
			if(minZodiac == null) {
				minZodiac = getRelocatedZodiac(p);
				maxZodiac = getRelocatedZodiac(p);
			} else {
				Zodiac z = getRelocatedZodiac(p);
				if(z.angleTo(minZodiac).signedAngle > 0) { minZodiac = z;
				} else { if(maxZodiac.angleTo(z).signedAngle > 0) { maxZodiac = z; }}
			}
		}
		return minZodiac.plusAngle(minZodiac.angleTo(maxZodiac).signedAngle / 2);
	}

	private void addPlanet(Planet planet, double zodiac) {
		// !(zodiac < x) inserts a point after any equal values, keeping the list ascending with
		// ties in arrival order.
		int i = 0; while(i < pList.size() && !(zodiac < pList.get(i).originalZodiac)) { i ++; }
		RelocationPoint p = new RelocationPoint();
		p.planet = planet;
		p.originalZodiac = zodiac;
		p.relocateZodiac = zodiac;
		p.group = pList.size();
		p.index = 0;
		pList.add(i, p);
	}

	private void joinPlanetGroups(int joinIndex) {
		RelocationPoint first = pList.get(joinIndex);
		RelocationPoint second = pList.get(next(joinIndex));
		int group0 = first.group;
		int group1 = second.group;
		int min = joinIndex;
		int max = next(joinIndex);
		while(true) {
			RelocationPoint p = pList.get(min);
			if(p.group == group0 && p.index == 0) { break; } else { min = prev(min); }
		}
		int j = max;
		int index = next(first.index);
		while(true) {
			RelocationPoint entry = pList.get(j);
			if(entry.group != group1) { break; }
			entry.group = group0;
			entry.index = index++;
			max = j;
			j = next(j);
		}
		double minZodiac = pList.get(min).originalZodiac;
		double maxZodiac = pList.get(max).originalZodiac;
		// Wraps across 0, for example min 358 and max 3 give -355 + 360 = 5 degrees.
		double originalGroupAngle = maxZodiac - minZodiac;
		if(originalGroupAngle < 0) { originalGroupAngle += 360; }
		int planetPairCount = pList.get(max).index;
		double relocateGroupAngle = planetPairCount * drawingOrbis;
		// The start is moved back by half the extra width. Points at 10 and 12 with an orbis of 5
		// give a span of 2 and a target of 5, so the start is 8.5 and the points are drawn at 8.5
		// and 13.5. Results are not reduced into 0..360.
		double offsetZodiac = minZodiac - (relocateGroupAngle - originalGroupAngle) / 2;
		int pIndex = min;
		for(int i = 0; i <= planetPairCount; i++) {
			RelocationPoint entry = pList.get(pIndex);
			double pAngle = offsetZodiac + i*drawingOrbis;
			entry.relocateZodiac = pAngle;
			pIndex = next(pIndex);
		}
	}

	private int prev(int i) { return (i - 1 + pList.size()) % pList.size(); }

	private int next(int i) { return (i + 1) % pList.size(); }

	/**
	 * Maps the forward difference into -180..180: 350 to 10 gives -340 + 360 = 20, and 10 to 350
	 * gives 340 - 360 = -20.
	 */
	private double signedAngle(double zodiac1, double zodiac2) {
		double angle = zodiac2 - zodiac1;
		if(angle < 0) { angle += 360; }
		if(angle >= 180) { angle -= 360; }
		return angle;
	}
}
