/*
 * Finds aspects between chart points and bundles them as a full list and a dashed list, where a
 * pair gets a dashed aspect only if no full rule matched it. ofRadixRules pairs each radix planet,
 * plus RADIX_AC and RADIX_MC, with each later one. It then uses the full conjunctions to build a
 * circular list of planet groups, the aspects between those groups, and the set of planets left
 * without any full aspect. ofForecastRules pairs each forecast planet with each radix planet and
 * returns only the two lists, leaving the group data null. The two aspect lists are exposed as
 * read-only views.
 */
package dk.welbetia.liveHoroscope.astro.calc.positions;

import dk.welbetia.liveHoroscope.astro.calc.Angle;
import dk.welbetia.liveHoroscope.astro.calc.Temporality;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.astro.model.PlanetGroup;
import dk.welbetia.liveHoroscope.astro.model.aspect.AspectKind;
import dk.welbetia.liveHoroscope.astro.model.aspect.rule.AspectRule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;

public class OldAspectsPair<P> {
    
	/*-------------- CONSTANTS --------------*/
	
	public static final OldAspectsPair<PerspectivePlanet> EMPTY = OldAspectsPair.of(Collections.emptyList(), Collections.emptyList());
	
	/*-------------- ATTRIBUTES --------------*/
	
	private final List<Aspect<P>> aspectsList;
	/**
	 * Aspects matched only by a dashed rule, for pairs that no full rule matched.
	 */
	private final List<Aspect<P>> dashedAspectList;
	/**
	 * Circular grouping of planets joined by full conjunctions; null when built through the
	 * two-argument form.
	 */
	private final PlanetGroupList planetGroupList;
	/**
	 * Full and dashed aspects lifted to group level; null in the two-argument form.
	 */
	private final OldAspectsPair<PlanetGroup> planetGroupAspectsPair;
	/**
	 * Planets with no full aspect, never including RADIX_AC, RADIX_MC, RADIX_PARS_FORTUNA or
	 * RADIX_PARS_FUTURA; empty in the two-argument form.
	 */
	private final SortedSet<PerspectivePlanet> noAspectPlanets;
	
	/*-------------- CONSTRUCTORS --------------*/

	private OldAspectsPair(List<Aspect<P>> aspectList, List<Aspect<P>> dashedAspectList) {

        if (aspectList == null) {
			throw new IllegalArgumentException("Missing aspectsList");
		}

        if (dashedAspectList == null) {
			throw new IllegalArgumentException("Missing dashedAspectList");
		}

		// Only the first aspect is inspected: a list that starts with a radix PerspectivePlanet
		// must go through the five-argument form, which also carries groups and no-aspect planets.
		if (!aspectList.isEmpty() &&
			(aspectList.get(0).getP1() instanceof PerspectivePlanet) &&
			((PerspectivePlanet) aspectList.get(0).getP1()).perspective.temporality == Temporality.RADIX) {
			throw new IllegalArgumentException("PerspectivePlanet cannot use 2 arg constructor");
		}
		
		// Read-only views over the caller's lists, so later changes to those lists still show
		// through.
		this.aspectsList = Collections.unmodifiableList(aspectList);
		
		this.dashedAspectList = Collections.unmodifiableList(dashedAspectList);
		
		// The two-argument form carries no group data, so getPlanetGroupList and
		// getPlanetGroupAspectsPair return null for it.
		this.planetGroupList = null;
		this.planetGroupAspectsPair = null;
		this.noAspectPlanets = Collections.emptySortedSet();
    }

	private OldAspectsPair(List<Aspect<P>> aspectList, List<Aspect<P>> dashedAspectList,
			PlanetGroupList planetGroupList, OldAspectsPair<PlanetGroup> planetGroupAspectsPair,
			SortedSet<PerspectivePlanet> noAspectPlanets) {

        if (aspectList == null) {
			throw new IllegalArgumentException("Missing aspectsList");
		}
        
        if (dashedAspectList == null) {
			throw new IllegalArgumentException("Missing dashedAspectList");
		}
        
        if (planetGroupList == null) {
			throw new IllegalArgumentException("Missing planetGroupList");
		}

        if (planetGroupAspectsPair == null) {
			throw new IllegalArgumentException("Missing planetGroupAspectsPair");
		}

        if (noAspectPlanets == null) {
			throw new IllegalArgumentException("Missing noAspectsPlanets");
		}
        
		this.aspectsList = Collections.unmodifiableList(aspectList);
        
		this.dashedAspectList = Collections.unmodifiableList(dashedAspectList);
		
		this.planetGroupList = planetGroupList;
		this.planetGroupAspectsPair = planetGroupAspectsPair;
		// Stored as given, unlike the aspect lists; ofRadixRules passes in an unmodifiable set.
		this.noAspectPlanets = noAspectPlanets;
	}

	/*-------------- CONSTRUCTION --------------*/

	public static <P> OldAspectsPair<P> of(List<Aspect<P>> aspectList, List<Aspect<P>> dashedAspectList) {
		
		// Applies the constructor's first-element radix check before construction, with a message
		// naming the factory method.
		if (!aspectList.isEmpty() &&
			(aspectList.get(0).getP1() instanceof PerspectivePlanet)) {
			PerspectivePlanet pp = (PerspectivePlanet) aspectList.get(0).getP1();
			if (pp.perspective.temporality == Temporality.RADIX) {
				throw new IllegalArgumentException("Radix aspect planet cannot use 2 arg factory method");
			}
		}

		return new OldAspectsPair<>(aspectList, dashedAspectList);
	}

	public static <P> OldAspectsPair<P> of(List<Aspect<P>> aspectsList, List<Aspect<P>> dashedAspectsList,
			PlanetGroupList planetGroupList, OldAspectsPair<PlanetGroup> planetGroupAspectsPair, SortedSet<PerspectivePlanet> noAspectPlanets) {

		return new OldAspectsPair<>(aspectsList, dashedAspectsList, planetGroupList, planetGroupAspectsPair, noAspectPlanets);
	}
	
	public static OldAspectsPair<PerspectivePlanet> ofRadixRules(SortedSet<PerspectivePlanet> aspectPlanets, CentricityPlanetMap planetMap, boolean splitConjunctions,
			List<AspectRule> aspectRules, List<AspectRule> dashedAspectRules) {
		
		List<Aspect<PerspectivePlanet>> aspectPlanetList = new ArrayList<>();
		List<Aspect<PerspectivePlanet>> dashedAspectList = new ArrayList<>();
		
		// Non-radix planets are dropped and RADIX_AC and RADIX_MC are then added. The TreeSet
		// removes any duplicates and fixes the order that compareTo uses below.
		List<PerspectivePlanet> planetList = aspectPlanets.stream()
				.filter(PerspectivePlanet::isRadix)
				.collect(Collectors.toList());
		planetList.add(PerspectivePlanet.RADIX_AC);
		planetList.add(PerspectivePlanet.RADIX_MC);
		SortedSet<PerspectivePlanet> planetSet = new TreeSet<>(planetList);
		
	    for (PerspectivePlanet p1 : planetSet) {
			// The position of p1 is fetched once per outer planet, always through its radix
			// centricity planet.
			Zodiac z1 = planetMap.get(p1.toCentriciyPlanet(Temporality.RADIX));
	    	for (PerspectivePlanet p2 : planetSet) {
	    		// Each unordered pair is visited once: with A < B only (A, B) passes, never (B, A)
	    		// or (A, A).
	    		if (p1.compareTo(p2) < 0) {
	    			Zodiac z2 = planetMap.get(p2.toCentriciyPlanet(Temporality.RADIX));
	    			Angle a = z1.angleTo(z2);
	    			AspectKind ak;
	    			// dashed aspects are only considered when no full aspect was found
	    			boolean aspectFound = false;
	    			for (AspectRule rule : aspectRules) {	
	    	    		// A pair that includes an axis point never gets a full aspect. It can
	    	    		// still get a dashed one below, because that loop has no axis check.
	    	    		if (!p1.isAxis() && !p2.isAxis()) {
		    				ak = rule.getAspectKindWithinOrbis(a);
		    				if (ak != null) {
		    					// With splitConjunctions set, a conjunction between planets in
		    					// different signs is rejected for this rule and the next rule is
		    					// tried. For example, positions at the end of one sign and the
		    					// start of the next fail here even when they are within orbis.
		    					if (!(splitConjunctions && ak.equals(AspectKind.CONJUNCTION) && !z1.sign.equals(z2.sign))) {
				    				boolean planetsInRule = false;
				    				// Rules match in either direction here: the pair qualifies if
				    				// either planet is in planets1 and the other is in planets2.
				    				if (rule.getPlanets1().contains(p1) && rule.getPlanets2().contains(p2)) {
				    					planetsInRule = true;
				    				} else if (rule.getPlanets1().contains(p2) && rule.getPlanets2().contains(p1)) {
				    					planetsInRule = true;
				    				}
				    				if (planetsInRule) {
				    	    			Aspect<PerspectivePlanet> aspect;
				    	    			// A non-negative signed angle from z1 to z2 puts p1 first,
				    	    			// otherwise p2 goes first, so an aspect's first planet
				    	    			// follows the angle's direction, not planet order.
				    	    			if (a.signedAngle >= 0) {
				    	    				aspect = Aspect.of(ak, p1, p2);
				    	    			} else {
				    	    				aspect = Aspect.of(ak, p2, p1);
				    	    			}
				    	    			aspectPlanetList.add(aspect);
				    	    			aspectFound = true;
				    					// The first matching rule wins, so the order of the rules
				    					// decides which aspect kind a pair gets.
				    					break;
				    				}
		    					}
		    				}
	    				}
	    			}
	    			// Dashed rules ignore splitConjunctions and the axis exclusion, and each pair
	    			// gets at most one dashed aspect.
	    			if (!aspectFound) {
		    			for (AspectRule rule : dashedAspectRules) {
		    				ak = rule.getAspectKindWithinOrbis(a);
		    				if (ak != null) {
			    				boolean planetsInRule = false;
			    				if (rule.getPlanets1().contains(p1) && rule.getPlanets2().contains(p2)) {
			    					planetsInRule = true;
			    				} else if (rule.getPlanets1().contains(p2) && rule.getPlanets2().contains(p1)) {
			    					planetsInRule = true;
			    				}
			    				if (planetsInRule) {
					    			Aspect<PerspectivePlanet> aspect;
					    			if (a.signedAngle >= 0) {
					    				aspect = Aspect.of(ak, p1, p2);
					    			} else {
					    				aspect = Aspect.of(ak, p2, p1);
					    			}
				    				dashedAspectList.add(aspect);
				    				break;
			    				}
		    				}
		    			}
	    			}
	    		}
    		}
		}

	    // Group data comes from full aspects only; dashed aspects reach only the group-level
	    // dashed list.
	    PlanetGroupList planetGroupList = calculatePlanetGroupList(aspectPlanets, planetMap, aspectPlanetList);
	    OldAspectsPair<PlanetGroup> planetGroupAspectsPair = calculatePlanetGroupAspects(aspectPlanets, planetMap, aspectPlanetList, dashedAspectList);
	    SortedSet<PerspectivePlanet> noAspectPlanets = calculateNoAspectPlanets(aspectPlanets, aspectPlanetList);

	    OldAspectsPair<PerspectivePlanet> aspectsPair = OldAspectsPair.of(aspectPlanetList, dashedAspectList,
				planetGroupList, planetGroupAspectsPair, noAspectPlanets);
		return aspectsPair;
	}
	
	public static OldAspectsPair<PerspectivePlanet> ofForecastRules(SortedSet<PerspectivePlanet> forecastPlanets,
			SortedSet<PerspectivePlanet> radixPlanets, PlanetFnc planetFnc,
			List<AspectRule> aspectRules, List<AspectRule> dashedAspectRules) {
		
		List<Aspect<PerspectivePlanet>> aspectList = new ArrayList<>();
		List<Aspect<PerspectivePlanet>> dashedAspectList = new ArrayList<>();
		
	    // Each forecast planet is paired with each radix planet. Unlike the radix case, there is
	    // no pair-order filter, no axis exclusion and no conjunction split.
	    for (PerspectivePlanet fp : forecastPlanets) {
			Zodiac fz = planetFnc.get(fp);
	    	for (PerspectivePlanet rp : radixPlanets) {
				Zodiac rz = planetFnc.get(rp);
				Angle a = fz.angleTo(rz);
				AspectKind ak;
				// dashed aspects are only considered when no full aspect was found
				boolean aspectFound = false;
				for (AspectRule rule : aspectRules) {
	    			ak = rule.getAspectKindWithinOrbis(a);
	    			if (ak != null) {
	    				// The direction is fixed: the forecast planet must be in planets1 and the
	    				// radix planet in planets2, and the aspect always lists the forecast
	    				// planet first.
	    				if (rule.getPlanets1().contains(fp)) {
		    				if (rule.getPlanets2().contains(rp)) {
					    		Aspect<PerspectivePlanet> aspect = Aspect.of(ak, fp, rp);
					    		aspectList.add(aspect);
					    		aspectFound = true;
					    		break;
		    				}
	    				}
	    			}
				} 
				if (!aspectFound) {
					for (AspectRule rule : dashedAspectRules) {
		    			ak = rule.getAspectKindWithinOrbis(a);
		    			if (ak != null) {
		    				if (rule.getPlanets1().contains(fp)) {
			    				if (rule.getPlanets2().contains(rp)) {
						    		Aspect<PerspectivePlanet> aspect = Aspect.of(ak, fp, rp);
						    		dashedAspectList.add(aspect);
						    		break;
			    				}
		    				}
		    			}
					} 
				}
			}
		}

	    
		// The two-argument factory gives no groups or no-aspect set, and it throws if the first
		// aspect's forecast planet is a radix planet.
		return OldAspectsPair.of(aspectList, dashedAspectList);
	}

	/*-------------- GETTERS --------------*/

	public PlanetGroupList getPlanetGroupList() {
		return planetGroupList;
	}
	
	public OldAspectsPair<PlanetGroup> getPlanetGroupAspectsPair() {
		return planetGroupAspectsPair;
	}

	public List<Aspect<P>> getAspectsList() {
		return aspectsList;
	}

	public List<Aspect<P>> getDashedAspectList() {
		return dashedAspectList;
	}

	public SortedSet<PerspectivePlanet> getNoAspectPlanets() {
		return noAspectPlanets;
	}
	
	/*-------------- HELPER METHODS --------------*/
	
	private static PlanetGroupList calculatePlanetGroupList(SortedSet<PerspectivePlanet> aspectPlanets,
			CentricityPlanetMap planetMap, List<Aspect<PerspectivePlanet>> aspectsList) {
		
		PlanetGroupList planetGroupList = new PlanetGroupList();
		
		// Planets are keyed by radix position, so groups are added in ascending Zodiac order.
		// Neighbours in that order are the only groups that can merge.
		SortedMap<Zodiac, PerspectivePlanet> sortedPlanets = new TreeMap<>();
		Collection<PerspectivePlanet> aspectPlanetList = new ArrayList<>(aspectPlanets);
		aspectPlanetList.add(PerspectivePlanet.RADIX_AC);
		aspectPlanetList.add(PerspectivePlanet.RADIX_MC);
		aspectPlanetList.forEach(p -> sortedPlanets.put(planetMap.get(p.toCentriciyPlanet(Temporality.RADIX)), p));
		sortedPlanets.forEach((z,p) -> {
			planetGroupList.add(PlanetGroup.of(p));
		});
		
	    // Full passes over the conjunctions repeat until a pass joins nothing, because one join
	    // can make two other conjunct groups neighbours. With [A, B, C], conjunction B–C gives
	    // i1=1, i2=2 and (1+1)%3=2, so joinNext(1) yields [A, BC]. Conjunction C–A then gives
	    // i1=1, i2=0 and (1+1)%2=0, so joinNext(1) wraps and yields [BCA]. With one group left,
	    // joinNext changes nothing and the loop ends.
	    boolean modified = true;
	    while (modified) {
	    	int size = planetGroupList.size();
		    for (Aspect<PerspectivePlanet> a : aspectsList) {
		    	if (a.getKind().equals(AspectKind.CONJUNCTION)) {
					PerspectivePlanet p1 = a.getP1();
					PerspectivePlanet p2 = a.getP2();
					int i1 = planetGroupList.planetIndexOf(p1);
					int i2 = planetGroupList.planetIndexOf(p2);
					if (((i1+1) % planetGroupList.size()) == i2) {
				    	planetGroupList.joinNext(i1);
					} else if (((i2+1) % planetGroupList.size()) == i1) {
				    	planetGroupList.joinNext(i2);
					}
		    	}
		    }
	    	modified = (planetGroupList.size() < size);
	    }
    
	    return planetGroupList;
	}
	
	private static OldAspectsPair<PlanetGroup> calculatePlanetGroupAspects(SortedSet<PerspectivePlanet> aspectPlanets,
			CentricityPlanetMap planetMap, List<Aspect<PerspectivePlanet>> aspectsList, List<Aspect<PerspectivePlanet>> dashedAspectsList) {
		
	    // Rebuilds the same group list, then maps each planet aspect to the groups holding its two
	    // planets and keeps the aspect kind. A conjunction whose planets were merged becomes an
	    // aspect from a group to itself.
	    PlanetGroupList planetGroupList = calculatePlanetGroupList(aspectPlanets, planetMap, aspectsList);
	    
	    List<List<Aspect<PerspectivePlanet>>> aspectsLists = new ArrayList<>();
	    aspectsLists.add(aspectsList);
	    aspectsLists.add(dashedAspectsList);
	    
	    List<List<Aspect<PlanetGroup>>> planetGroupAspectsLists = new ArrayList<>();
	    for (List<Aspect<PerspectivePlanet>> _aspectsList : aspectsLists) {
			// Group aspects that compare equal collapse to one, and the resulting list follows the
			// set's unspecified iteration order.
			Set<Aspect<PlanetGroup>> planetGroupAspectsSet = new HashSet<>();
			_aspectsList.forEach(pa -> {
				PlanetGroup pg1 = planetGroupList.get(planetGroupList.planetIndexOf(pa.getP1()));
				PlanetGroup pg2 = planetGroupList.get(planetGroupList.planetIndexOf(pa.getP2()));
				AspectKind ak = pa.getKind();
				Aspect<PlanetGroup> pga = Aspect.of(ak, pg1, pg2);
				planetGroupAspectsSet.add(pga);
		    });
			List<Aspect<PlanetGroup>> planetGroupAspects = new ArrayList<>(planetGroupAspectsSet);
			planetGroupAspectsLists.add(planetGroupAspects);
	    }
	    
	    // Index 0 holds the full aspects and index 1 the dashed ones. The two-argument factory
	    // accepts them because their elements are PlanetGroups.
	    return OldAspectsPair.of(planetGroupAspectsLists.get(0), planetGroupAspectsLists.get(1));
	}

	private static SortedSet<PerspectivePlanet> calculateNoAspectPlanets(SortedSet<PerspectivePlanet> aspectPlanets,
			List<Aspect<PerspectivePlanet>> aspectsList) {
		
		SortedSet<PerspectivePlanet> noAspectPlanets = new TreeSet<>();
		noAspectPlanets.addAll(aspectPlanets);
		// These four points are never reported as having no aspect.
		noAspectPlanets.remove(PerspectivePlanet.RADIX_AC);
		noAspectPlanets.remove(PerspectivePlanet.RADIX_MC);
		noAspectPlanets.remove(PerspectivePlanet.RADIX_PARS_FORTUNA);
		noAspectPlanets.remove(PerspectivePlanet.RADIX_PARS_FUTURA);
		
		// Only full aspects clear a planet, so a planet with just a dashed aspect still counts as
		// having none.
		aspectsList.forEach(pa -> {
			noAspectPlanets.remove(pa.getP1());
			noAspectPlanets.remove(pa.getP2());
	    });
		
		return Collections.unmodifiableSortedSet(noAspectPlanets);
	}

}
