/*
 * Spreads out planets whose zodiac positions lie too close together, so that close planets are
 * drawn displayOrbis apart. The constructor sorts the planets by actual zodiac into a circular
 * list of RelocationEntry items, each starting in its own group. It then merges neighbouring
 * groups that are too close and spaces each merged group evenly around the centre of its original
 * span. The results are stored once in relocatedPlanetZodiacs, and the getters only read that map
 * and planetZodiacMap afterwards.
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

	private Map<PerspectivePlanet, Zodiac> planetZodiacMap;
	
	private final double displayOrbis;

	/**
	 * Filled at the end of the constructor. Being a TreeMap with no comparator, it orders its
	 * PerspectivePlanet keys by their natural ordering.
	 */
	private Map<PerspectivePlanet, Zodiac> relocatedPlanetZodiacs = new TreeMap<>();

	public static PerspectivePlanetRelocator of(Collection<PerspectivePlanet> planets, Map<PerspectivePlanet, Zodiac> planetZodiacMap, double displayOrbis) {
		return new PerspectivePlanetRelocator(planets, planetZodiacMap, displayOrbis);
	}

	public double getDisplayOrbis() {
		return displayOrbis;
	}

	public Zodiac getActualZodiac(PerspectivePlanet planet) {
		return planetZodiacMap.get(planet);
	}

	public Zodiac getRelocatedZodiac(PerspectivePlanet planet) {
		return relocatedPlanetZodiacs.get(planet);
	}

	/**
	 * Returns the given fallback when the planet has no relocated zodiac.
	 */
	public Zodiac getRelocatedZodiacOrElse(PerspectivePlanet planet, Zodiac zodiac) {
		Zodiac result = relocatedPlanetZodiacs.get(planet);
		return result != null ? result : zodiac;
	}

	public Zodiac getRelocatedZodiac(PlanetGroup pg) {
		return getRelocatedZodiac(pg.getPlanets());
	}

	/**
	 * The first planet sets both ends, using its actual zodiac if it has no relocated one. A later
	 * zodiac replaces min when the angle from it to min is positive, and replaces max when the
	 * angle from max to it is positive. The result is the midpoint, so min 10 and max 20 give 10 +
	 * 10 / 2 = 15. A later planet without a relocation is reported and skipped. An empty
	 * collection throws IllegalArgumentException.
	 */
	public Zodiac getRelocatedZodiac(Collection<PerspectivePlanet> planets) {
		Zodiac minZodiac = null;
		Zodiac maxZodiac = null;
		for (PerspectivePlanet planet : planets) {
			if (minZodiac == null) {
				minZodiac = getRelocatedZodiac(planet);
				maxZodiac = getRelocatedZodiac(planet);
				if (minZodiac == null) {
					minZodiac = getActualZodiac(planet);
					maxZodiac = getActualZodiac(planet);
				}
			} else {
				Zodiac z = getRelocatedZodiac(planet);
				if (z != null) {
					if (z.angleTo(minZodiac).signedAngle > 0.0) {
						minZodiac = z;
					} else if (maxZodiac.angleTo(z).signedAngle > 0.0) {
						maxZodiac = z;
					}
				} else {
					ExceptionReporter.report(new IllegalArgumentException("[Unable to relocate: " + planet + "]"));
				}
			}
		}
		if (minZodiac == null || maxZodiac == null) {
			throw new IllegalArgumentException("Unable to relocate: " + planets);
		}
		return minZodiac.plusAngle(minZodiac.angleTo(maxZodiac).signedAngle / 2);
	}
	
    /**
     * zodiac is the actual position and relocateZodiac the display position. group is the id of
     * the cluster the entry belongs to, and index is its place in that cluster, counting from 0.
     */
    private static class RelocationEntry {
    	
		private PerspectivePlanet perspectivePlanet;
        private Zodiac zodiac;
        private Zodiac relocateZodiac;
        private int group;
        private int index;
        
        public RelocationEntry(PerspectivePlanet perspectivePlanet, Zodiac zodiac, Zodiac relocateZodiac, int group, int index) {
			if (perspectivePlanet == null) {
				throw new IllegalArgumentException("Missing perspectivePlanet");
			}
			if (zodiac == null) {
				throw new IllegalArgumentException("Missing zodiac");
			}
			if (relocateZodiac == null) {
				throw new IllegalArgumentException("Missing relocateZodiac");
			}
        	this.perspectivePlanet = perspectivePlanet;
            this.zodiac = zodiac;
            this.relocateZodiac = relocateZodiac;
            this.group = group;
            this.index = index;
        }
        
        @Override
        public String toString() {
            return String.format("[%-7.7s(%d[%d]): %s -> %s]",
            		perspectivePlanet, group, index, zodiac, relocateZodiac);
        }
    }
    
    private PerspectivePlanetRelocator(Collection<PerspectivePlanet> planets, Map<PerspectivePlanet, Zodiac> planetZodiacMap, double displayOrbis) {
    	
    	this.planetZodiacMap = planetZodiacMap;
        this.displayOrbis = displayOrbis;
        
        List<RelocationEntry> pList = new ArrayList<>();
        //Sorted List with entry for each planet
        for (PerspectivePlanet planet : planets) {
            addPlanet(planet, planetZodiacMap.get(planet), pList);
        }
        message("Added planets:");
        pList.forEach(entry -> message("  %s", entry));
        
        // A join respaces a group and widens it, which can bring it within range of its neighbour,
        // so passes repeat until one makes no join. Because next wraps, the last entry is also
        // checked against the first.
        boolean modified = true;
        while (modified) {
            modified = false;
            for (int i = 0; i < pList.size(); i++) {
                RelocationEntry first = pList.get(i);
                RelocationEntry second = pList.get(next(i, pList));
                if (first.group != second.group) {
                	Angle angle = first.relocateZodiac.angleTo(second.relocateZodiac);
                    if (angle.signedAngle < displayOrbis && Math.abs(angle.signedAngle) < 60) {
                        joinGroups(i, pList);
                        modified = true;
                    }
                }
            }
        }
        
        //store relocated planetZodiacs
        for (RelocationEntry entry : pList) {
            // Entries that never joined a group keep a relocated zodiac equal to their actual one.
            relocatedPlanetZodiacs.put(entry.perspectivePlanet, entry.relocateZodiac);
        }
        message("Relocated planets: %s", pList);
        pList.forEach(entry -> message("  %s", entry));
    }
    
    /**
     * Inserting here keeps pList in ascending zodiac order, and an equal zodiac goes after
     * existing ones. The group is the list size before insertion, so the starting ids 0, 1, 2 and
     * so on are unique.
     */
    private void addPlanet(PerspectivePlanet perspectivePlanet, Zodiac zodiac, List<RelocationEntry> pList) {
        int i = 0;
        while (i < pList.size() && zodiac.compareTo(pList.get(i).zodiac) >= 0) {
            i++;
        }
        RelocationEntry entry = new RelocationEntry(perspectivePlanet, zodiac, zodiac, pList.size(), 0);
        pList.add(i, entry);
    }

    /**
     * Groups sit at consecutive circular positions, so first is the last member of group0 and
     * second is the first member of group1.
     */
    private void joinGroups(int joinIndex, List<RelocationEntry> pList) {
        RelocationEntry first = pList.get(joinIndex);
        RelocationEntry second = pList.get(next(joinIndex, pList));

        int group0 = first.group;
        int group1 = second.group;
        
        // find the group
        int min = joinIndex;
        int max = next(joinIndex, pList);

        RelocationEntry m0;
        RelocationEntry m1;
        int mIndex;

        // walk back to the first entry of group0
        while (!((m0 = pList.get(min)).group == group0 && m0.index == 0)) {
            min = prev(min, pList);
        }

        // move all entries of group1 into group0, max ends at the last one
        int j = max;
        // group1's indices continue after first's index, so the last merged entry's index equals
        // the number of gaps in the merged group.
        mIndex = next(first.index, pList);
        while ((m1 = pList.get(j)).group == group1) {
            m1.group = group0;
            m1.index = mIndex++;
            max = j;
            j = next(j, pList);
        }

        message("join: g:%d, min/max:%d/%d, index: %s.", group0, min, max, pList.get(max).index);

        //find original zodiac angle
        Zodiac minZodiac = pList.get(min).zodiac;
        Zodiac maxZodiac = pList.get(max).zodiac;
        //calc diff using signum (could be greater than 180 for more than 2 planets)
        Angle angle = minZodiac.angleTo(maxZodiac);
        double originalGroupAngle = angle.signedAngle;
        if (originalGroupAngle < 0.0) {
        	//may happen if original max.origAngle calc includes > 180 spanning conjunction 
        	throw new IllegalArgumentException(String.format("Conjunction spanning more than 180: min=%s, max=%s, angle=%s (displayOrbis=%s)",
        			minZodiac, maxZodiac, originalGroupAngle, displayOrbis));
        }
        //find midPoint based on relocated positions
        int planetPairCount = pList.get(max).index;
        // Example with displayOrbis 5 and a pair at 10 and 12: the original span is 2 and the
        // relocated span is 1 * 5 = 5. The offset is (5 - 2) / 2 = 1.5, so the planets land at 8.5
        // and 13.5 and keep their centre at 11.
        double relocateGroupAngle = planetPairCount * displayOrbis;
        double offsetZodiac = (relocateGroupAngle - originalGroupAngle) / 2;
        //set relocate positions
        int pIndex = min;
        Zodiac zodiac = minZodiac.plusAngle(-offsetZodiac);
        // Walks forward from min with wrap-around and writes planetPairCount + 1 positions, each
        // displayOrbis after the previous one.
        for (int i = 0; i <= planetPairCount; i++) {
            RelocationEntry entry = pList.get(pIndex);
            entry.relocateZodiac = zodiac.plusAngle(i * displayOrbis);
            message("relocate: %s", entry);
            pIndex = next(pIndex, pList);
        }
    }

    private int prev(int i, List<RelocationEntry> pList) {
        // Adding the size before the modulo makes prev(0) give size - 1 rather than -1.
        return (i - 1 + pList.size()) % pList.size();
    }

    private int next(int i, List<RelocationEntry> pList) {
        return (i + 1) % pList.size();
    }

    @Override
    public boolean messageEnabled() {
    	return false;
    }    
}
