/*
 * Computes display positions for planets whose zodiac angles, held here as plain degree values,
 * lie closer than drawingOrbis. The constructor asks the locator for each planet's zodiac and
 * skips any null one. It sorts the rest into pList, repeatedly joins close neighbouring groups and
 * respaces them evenly. It then stores, for each planet, a Zodiac built from the relocated angle
 * and the original angular velocity.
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
        
        @Override
        public String toString() {
            return String.format("%s(%d[%d]): %5.1f > %5.1f", planet, group, index, originalZodiac, relocateZodiac);
        }
    }
    
    private List<RelocationPoint> pList = new ArrayList<>();
    private Map<Planet, Zodiac> relocatedPlanetZodiacs = new TreeMap<>();

    public PlanetRelocator(Set<Planet> planets, Map<Planet, Zodiac> planetZodiacs, double drawingOrbis) {
    	// Adapts the map into a ZodiacLocator, so planets missing from the map yield null and are
    	// left out.
    	this(planets, p -> planetZodiacs.get(p), drawingOrbis);
    }
    
    public PlanetRelocator(Set<Planet> planets, ZodiacLocator<Planet> zodiacLocator, double drawingOrbis) {
        pList.clear();
        relocatedPlanetZodiacs.clear();
        this.drawingOrbis = drawingOrbis;
        for (Planet planet : planets) {
        	Zodiac zodiac = zodiacLocator.getZodiac(planet);
        	if (zodiac != null) {
        		addPlanet(planet, zodiac.zodiacAngle);
        	}
        }
        
        boolean modified = true;
        while (modified) {
            modified = false;
            for (int i = 0; i < pList.size(); i++) {
                RelocationPoint p0 = pList.get(i);
                RelocationPoint p1 = pList.get(next(i));
                double signedAngle = signedAngle(p0.relocateZodiac, p1.relocateZodiac);
                if (p0.group != p1.group) {
                    // Joins when the gap from p0 to p1 is below drawingOrbis and under 60 degrees
                    // either way.
                    if (signedAngle < drawingOrbis && Math.abs(signedAngle) < 60) {
                        joinPlanetGroups(i);
                        modified = true;
                    }
                }
            }
        }
        
        //store relocated planetZodiacs
        for (RelocationPoint point : pList) {
            // The locator is asked again only for the angular velocity. Every point in pList had a
            // non-null zodiac when it was added.
            relocatedPlanetZodiacs.put(point.planet, new Zodiac(point.relocateZodiac, zodiacLocator.getZodiac(point.planet).angularVelocity));
        }
    }
    
    public Zodiac getRelocatedZodiac(Planet planet) {
        return relocatedPlanetZodiacs.get(planet);
    }
    
    /**
     * Returns the midpoint of the arc spanned by the planets' relocated zodiacs, widening min and
     * max as it goes. An empty set, or a planet without a relocation, leaves a null and ends in a
     * NullPointerException.
     */
    public Zodiac getRelocatedZodiac(Set<Planet> planets) {
        Zodiac minZodiac = null;
        Zodiac maxZodiac = null;
        for (Planet planet : planets) {
            if (minZodiac == null) {
                minZodiac = getRelocatedZodiac(planet);
                maxZodiac = getRelocatedZodiac(planet);
            } else {
            	Zodiac z = getRelocatedZodiac(planet);
                if (z.angleTo(minZodiac).signedAngle > 0.0) {
                    minZodiac = z;
                } else if (maxZodiac.angleTo(z).signedAngle > 0.0) {
                    maxZodiac = z;
                }
            }
        }
        return minZodiac.plusAngle(minZodiac.angleTo(maxZodiac).signedAngle / 2);
    }
    
    private void addPlanet(Planet planet, double zodiac) {
        int i = 0;
        // Ties go after existing points, which keeps insertion order among equal angles.
        while (i < pList.size() && !(zodiac < pList.get(i).originalZodiac)) {
            i++;
        }
        RelocationPoint point = new RelocationPoint();
        point.planet = planet;
        point.originalZodiac = zodiac;
        point.relocateZodiac = zodiac;
        point.group = pList.size();
        point.index = 0;
        pList.add(i, point);
    }

    private void joinPlanetGroups(int joinIndex) {
        RelocationPoint p0 = pList.get(joinIndex);
        RelocationPoint p1 = pList.get(next(joinIndex));

        int group0 = p0.group;
        int group1 = p1.group;
        
        // find the group
        int min = joinIndex;
        int max = next(joinIndex);
        
        RelocationPoint m0;
        RelocationPoint m1;
        int mIndex;

        // walk back to the first point of group0
        while (!((m0 = pList.get(min)).group == group0 && m0.index == 0)) {
            min = prev(min);
        }

        // move all points of group1 into group0, max ends at the last one
        int j = max;
        mIndex = next(p0.index);
        while ((m1 = pList.get(j)).group == group1) {
            m1.group = group0;
            m1.index = mIndex++;
            max = j;
            j = next(j);
        }

        //find original zodiac angle
        double minZodiac = pList.get(min).originalZodiac;
        double maxZodiac = pList.get(max).originalZodiac;
        // Example: min 358 and max 3 give -355, which is raised to 5.
        double originalGroupAngle = maxZodiac - minZodiac;
        if (originalGroupAngle < 0.0) {
        	//group wraps past 0 degrees
            originalGroupAngle += 360.0;
        }
        //find midPoint based on relocated positions
        int planetPairCount = pList.get(max).index;
        double relocateGroupAngle = planetPairCount * drawingOrbis;
        // offsetZodiac is already the first absolute position. With drawingOrbis 6 and the pair
        // 358/3, it is 358 - (6 - 5) / 2 = 357.5, giving 357.5 and 363.5, so relocated values can
        // fall outside 0..360.
        double offsetZodiac = minZodiac - (relocateGroupAngle - originalGroupAngle) / 2;
        //set relocate positions
        int pIndex = min;
        for (int i = 0; i <= planetPairCount; i++) {
            RelocationPoint entry = pList.get(pIndex);
            double pAngle = offsetZodiac + i * drawingOrbis;
            entry.relocateZodiac = pAngle;
            pIndex = next(pIndex);
        }
    }

    private int prev(int i) {
        return (i - 1 + pList.size()) % pList.size();
    }

    private int next(int i) {
        return (i + 1) % pList.size();
    }

    /**
     * For differences within one turn, returns the gap from zodiac1 to zodiac2 in the range [-180,
     * 180). From 350 to 10 gives 20, and from 10 to 350 gives -20.
     */
    private double signedAngle(double zodiac1, double zodiac2) {
        double angle = zodiac2 - zodiac1;
        if (angle < 0.0) {
            angle += 360.0;
        }
        if (angle >= 180.0) {
            angle -= 360.0;
        }
        return angle;
    }
}
