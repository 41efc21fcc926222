/*
 * Builds a radix chart once, inside the constructor, from birth data and a chart script. It first
 * fills the axis and house cusps from the Swiss Ephemeris, then the planet positions, then one of
 * three aspect pipelines chosen by the script's aspect system. The planet map is the shared state
 * that every later step reads. The angular and sign pipelines find planet-pair aspects with their
 * orbis, merge conjunct planets into groups and lift aspects to group level. The ray pipeline
 * instead groups planets by sign and forms one triangle per ray. Results are exposed through
 * getters, mostly as unmodifiable views.
 */
package dk.welbetia.liveHoroscope.astro.calc.chart;

import dk.welbetia.liveHoroscope.astro.calc.Angle;
import dk.welbetia.liveHoroscope.astro.calc.AspectSystem;
import dk.welbetia.liveHoroscope.astro.calc.Ayanamsa;
import dk.welbetia.liveHoroscope.astro.calc.Centricity;
import dk.welbetia.liveHoroscope.astro.calc.GeoLocation;
import dk.welbetia.liveHoroscope.astro.calc.HouseSystem;
import dk.welbetia.liveHoroscope.astro.calc.JulianDay;
import dk.welbetia.liveHoroscope.astro.calc.ParsFortunaFormula;
import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.calc.SwissEphemerisCalculator;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.model.Perspective;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.astro.model.PlanetGroup;
import dk.welbetia.liveHoroscope.astro.model.aspect.AspectKind;
import dk.welbetia.liveHoroscope.astro.model.aspect.angle.AngularAspect;
import dk.welbetia.liveHoroscope.astro.model.aspect.ray.RayTriangleAspect;
import dk.welbetia.liveHoroscope.astro.model.aspect.rule.AngularAspectOrbisRule;
import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.astro.model.house.Axis;
import dk.welbetia.liveHoroscope.astro.model.house.House;
import dk.welbetia.liveHoroscope.astro.model.ray.Ray;
import dk.welbetia.liveHoroscope.astro.model.sign.Sign;
import dk.welbetia.liveHoroscope.script.RadixScript;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/** Calculate the Radix Chart based on Radix Data, Radix Script and Aspect System */
public class RadixChartCalculator {

	/**
	 * Input birth data; only its place and time, as Julian day and geographic location, are read
	 * here.
	 */
	private RadixData radixData;
	/**
	 * Chart settings read throughout: ayanamsa, house system, node type, planet lists, orbis
	 * rules, split-sign flag and aspect system.
	 */
	private RadixScript radixScript;
	
	private SortedMap<Axis, Zodiac> axisMap;
	private SortedMap<House, Zodiac> houseMap;
	/**
	 * Modifiable working map of positions, filled by populatePlanetMap and later by getZodiac;
	 * keys follow PerspectivePlanet's natural order.
	 */
	private SortedMap<PerspectivePlanet, Zodiac> planetMap;
	/**
	 * Read-only view over planetMap, so planets added later through getZodiac also show up in it.
	 */
	private SortedMap<PerspectivePlanet, Zodiac> unmodifiablePlanetMap;
	
	private List<PlanetGroup> planetGroups;
	private List<PlanetGroup> stelliums;
	private List<PerspectivePlanet> noAspectPlanets;
	/**
	 * Maps each planet to the group containing it; planets of one group share the same PlanetGroup
	 * instance.
	 */
	private SortedMap<PerspectivePlanet, PlanetGroup> planetGroupMap;
	/**
	 * Planet-pair aspects reported by the solid orbis rules, each with the orbis value the rule
	 * supplied.
	 */
	private Map<AngularAspect<PerspectivePlanet, PerspectivePlanet>, Double> angularAspectOrbisMap;
	private List<AngularAspect<PlanetGroup, PlanetGroup>> groupAngularAspects;
	/**
	 * Same shape as the solid map but filled from the dashed orbis rules; group membership still
	 * comes from the solid conjunctions only.
	 */
	private Map<AngularAspect<PerspectivePlanet, PerspectivePlanet>, Double> dashedAngularAspectOrbisMap; 
	private List<AngularAspect<PlanetGroup, PlanetGroup>> groupDashedAngularAspects; 
	/**
	 * Filled only by the ray pipeline; the angular and sign pipelines leave it empty.
	 */
	private SortedMap<Ray, RayTriangleAspect<PlanetGroup>> rayTriangleMap;
	
	private boolean verbose = false;
	
	/** Establish the Radix Chart Calculator for some Radix Data and Radix Script */
	public RadixChartCalculator(RadixData radixData, RadixScript radixScript) {
		this.radixData = radixData;
		this.radixScript = radixScript;
		// Order matters: AC, MC and the house-cusp planets copy values from the axis and house
		// maps, so those two must be filled first, and every aspect step reads planetMap.
		populateAxisMap();
		populateHouseMap();
		populatePlanetMap();
		// Each branch assigns every aspect-related field, using empty collections for what that
		// system does not produce, so no aspect getter returns null after construction.
		switch(radixScript.getAspectSystem()) {
		case ANGULAR: 
			populateAngularAspects();
			break;
		case RAY: 
			populateRayAspects();
			break;
		case SIGN: 
			populateSignAspects();
			break;
		default: 
			throw new IllegalArgumentException("Unexpected aspect system: " + radixScript.getAspectSystem());
		}
	}
	
	/**
	 * Static factory equal to calling the constructor, so all calculation happens during this
	 * call.
	 */
	public static RadixChartCalculator of(RadixData radixData, RadixScript radixScript) {
		return new RadixChartCalculator(radixData, radixScript);
	}

	public RadixData getRadixData() {
		return radixData;
	}

	public RadixScript getRadixScript() {
		return radixScript;
	}

	public SortedMap<Axis, Zodiac> getAxisMap() {
		return axisMap;
	}

	public SortedMap<House, Zodiac> getHouseMap() {
		return houseMap;
	}

	/** Unmodifiable calculated Planet Map for the full set of all relevant Perspective Planets */
	public SortedMap<PerspectivePlanet, Zodiac> getPlanetMap() {
		return unmodifiablePlanetMap;
	}

	public List<PlanetGroup> getPlanetGroups() {
		return planetGroups;
	}

	public List<PlanetGroup> getStelliums() {
		return stelliums;
	}

	public List<PerspectivePlanet> getNoAspectPlanets() {
		return noAspectPlanets;
	}

	public SortedMap<PerspectivePlanet, PlanetGroup> getPlanetGroupMap() {
		return planetGroupMap;
	}

	public Map<AngularAspect<PerspectivePlanet, PerspectivePlanet>, Double> getAngularAspectOrbisMap() {
		return angularAspectOrbisMap;
	}

	public List<AngularAspect<PlanetGroup, PlanetGroup>> getGroupAngularAspects() {
		return groupAngularAspects;
	}

	public Map<AngularAspect<PerspectivePlanet, PerspectivePlanet>, Double> getDashedAngularAspectOrbisMap() {
		return dashedAngularAspectOrbisMap;
	}

	public List<AngularAspect<PlanetGroup, PlanetGroup>> getGroupDashedAngularAspects() {
		return groupDashedAngularAspects;
	}

	public SortedMap<Ray, RayTriangleAspect<PlanetGroup>> getRayTriangleMap() {
		return rayTriangleMap;
	}

	/** Return the House which the Zodiac positions is located within */
	public House houseAt(Zodiac zodiac) {
		// Each house spans from its own cusp up to, but not including, the next house's cusp;
		// houses are tried in the house map's sorted key order.
		for (House h : houseMap.keySet()) {
			Zodiac z1 = houseMap.get(h);
			Zodiac z2 = houseMap.get(h.next());
			// Ordinary span inside one turn of the circle: cusps at 30° and 60° contain 45°.
			if (z1.zodiacAngle <= zodiac.zodiacAngle && zodiac.zodiacAngle < z2.zodiacAngle) {
				return h;
			}
			// Span crossing 0°, where the start cusp is larger than the end cusp: with cusps at
			// 350° and 20°, a position of 355° matches here.
			if (z1.zodiacAngle > z2.zodiacAngle && zodiac.zodiacAngle >= z1.zodiacAngle) {
				return h;
			}
			// Same wrapping span from its other side: with cusps at 350° and 20°, a position of
			// 10° matches here because it lies below the end cusp.
			if (z1.zodiacAngle > z2.zodiacAngle && zodiac.zodiacAngle < z2.zodiacAngle) {
				return h;
			}
		}
		// Reached only when no span contains the position.
		throw new IllegalArgumentException("Unable to detect house at: " + zodiac);
	}

	/** Enforce on-demand calculation of Planet Map's element for given Perspective Planet and return 
	 * the calculated Zodiac */
	public Zodiac getZodiac(PerspectivePlanet perspectivePlanet) {
		// The planet is computed and stored even if already present, overwriting the old value; it
		// then appears through getPlanetMap, but no aspects or groups are recomputed for it.
		populatePlanetMap(perspectivePlanet);
		return planetMap.get(perspectivePlanet);
	}
	
	/** Calculate the Axis Map */
	private void populateAxisMap() {
		this.axisMap = new TreeMap<Axis, Zodiac>();
		Ayanamsa ayanamsa = radixScript.getAyanamsa();
		JulianDay jd = radixData.getAstroPlaceTime().getJulianDay();
		GeoLocation geoLocation = radixData.getAstroPlaceTime().getGeoLocation();
		axisMap.putAll(SwissEphemerisCalculator.getInstance().calculateAxisMap(ayanamsa, jd, geoLocation));
		this.axisMap = Collections.unmodifiableSortedMap(axisMap);
	}	
	
	/** Calculate the House Map */
	private void populateHouseMap() {
		this.houseMap = new TreeMap<House, Zodiac>();
		Ayanamsa ayanamsa = radixScript.getAyanamsa();
		HouseSystem houseSystem = radixScript.getHouseSystem();
		JulianDay jd = radixData.getAstroPlaceTime().getJulianDay();
		GeoLocation geoLocation = radixData.getAstroPlaceTime().getGeoLocation();
		houseMap.putAll(SwissEphemerisCalculator.getInstance().calculateHouseMap(ayanamsa, houseSystem, jd, geoLocation));
		this.houseMap = Collections.unmodifiableSortedMap(houseMap);
	}
	
	/** Calculate the Planet Map */
	private void populatePlanetMap() {
		// The lists are processed in this order; a planet in several lists is recomputed each time
		// and overwritten, leaving one entry per key.
		this.planetMap = new TreeMap<PerspectivePlanet, Zodiac>();

		// Axis and house planets in the radix perspective are always included, whatever the script
		// lists.
		for (Planet p : Planet.AXIS_PLANETS) {
			populatePlanetMap(PerspectivePlanet.of(Perspective.RADIX, p));
		}
		for (Planet p : Planet.HOUSE_PLANETS) {
			populatePlanetMap(PerspectivePlanet.of(Perspective.RADIX, p));
		}
		for (PerspectivePlanet pp : radixScript.getDisplayPlanets()) {
			populatePlanetMap(pp);
		}
		for (PerspectivePlanet pp : radixScript.getAnalysisPlanets()) {
			populatePlanetMap(pp);
		}
		this.unmodifiablePlanetMap = Collections.unmodifiableSortedMap(planetMap);
	}

	/** Expand the Planet Map with the calculated Zodiac of a Perspective Planet. Derived Perspective 
	 * Planets, like North Node or Pars Fortuna, will first expand the Planet Map with the required 
	 * Perspective Planets and then calculate their Zodiac from those. */
	private void populatePlanetMap(PerspectivePlanet pp) {
		// No presence check: every call recomputes, and a derived planet recomputes its source
		// planets as well.
		switch(pp.perspective) {
		case RADIX:
			// Radix planets are computed geocentrically, so objects listed as non-geocentric are
			// rejected.
			if (Planet.NON_GEOCENTRIC_OBJECTS.contains(pp.planet)) {
				throw new IllegalArgumentException("Unexpected Geocentric Planet: " + pp.planet + " in Radix Wheel Chart");
			}
			
			switch(pp.planet) {
			
			case SOUTH_NODE: 
			case MEAN_SOUTH_NODE: 
			case TRUE_SOUTH_NODE: {
				// True and mean south nodes use their matching north node; the generic south node
				// follows the script's true-node flag.
				Planet nodePlanet = pp.planet == Planet.TRUE_SOUTH_NODE ? Planet.TRUE_NORTH_NODE
						: pp.planet == Planet.MEAN_SOUTH_NODE ? Planet.MEAN_NORTH_NODE
						: radixScript.getTrueNode() ? Planet.TRUE_NORTH_NODE : Planet.MEAN_NORTH_NODE;
				populatePlanetMap(PerspectivePlanet.of(Perspective.RADIX, nodePlanet));
				// The south node is placed opposite the north node: a north node at 100° gives a
				// south node at 280°.
				planetMap.put(pp, planetMap.get(
						PerspectivePlanet.of(Perspective.RADIX, nodePlanet)).plusAngle(180.0));
				} break;
				
			case NORTH_NODE: {
				Planet nodePlanet = radixScript.getTrueNode() ? Planet.TRUE_NORTH_NODE : Planet.MEAN_NORTH_NODE;
				populatePlanetMap(PerspectivePlanet.of(Perspective.RADIX, nodePlanet));
				// Stores the same Zodiac object as the selected true or mean node under a second
				// key.
				planetMap.put(pp, planetMap.get(
						PerspectivePlanet.of(Perspective.RADIX, nodePlanet)));
				} break;
				
			case PARS_FORTUNA:
			case CONFIGURABLE_PARS_FORTUNA: {
				// Sun and Moon are computed first, but AC is only read, so its entry must already
				// be in the map.
				populatePlanetMap(PerspectivePlanet.of(Perspective.RADIX, Planet.SUN));
				populatePlanetMap(PerspectivePlanet.of(Perspective.RADIX, Planet.MOON));
				Zodiac acZodiac = planetMap.get(PerspectivePlanet.of(Perspective.RADIX, Planet.AC));
				Zodiac sunZodiac = planetMap.get(PerspectivePlanet.of(Perspective.RADIX, Planet.SUN));
				Zodiac moonZodiac = planetMap.get(PerspectivePlanet.of(Perspective.RADIX, Planet.MOON));
				// The script chooses the formula here, unlike PARS_FUTURA below.
				ParsFortunaFormula parsFortunaFormula = radixScript.getParsFortunaFormula();
				planetMap.put(pp, parsFortunaFormula.calculateParsFortuna(acZodiac, sunZodiac, moonZodiac));
				} break;
				
			case PARS_FUTURA: {
				populatePlanetMap(PerspectivePlanet.of(Perspective.RADIX, Planet.SUN));
				populatePlanetMap(PerspectivePlanet.of(Perspective.RADIX, Planet.MOON));
				Zodiac acZodiac = planetMap.get(PerspectivePlanet.of(Perspective.RADIX, Planet.AC));
				Zodiac sunZodiac = planetMap.get(PerspectivePlanet.of(Perspective.RADIX, Planet.SUN));
				Zodiac moonZodiac = planetMap.get(PerspectivePlanet.of(Perspective.RADIX, Planet.MOON));
				// Always uses the MANILIUS formula, whatever formula the script configures.
				planetMap.put(pp, ParsFortunaFormula.MANILIUS.calculateParsFortuna(acZodiac, sunZodiac, moonZodiac));
				} break;
				
			case AC:
				// AC and MC copy the ACDC and MCIC values already in the axis map.
				planetMap.put(pp, axisMap.get(Axis.ACDC));
				break;
				
			case MC:
				planetMap.put(pp, axisMap.get(Axis.MCIC));
				break;
				
			case HOUSE_1:
				// These four house-cusp planets copy cusps from the house map, so they follow the
				// script's house system.
				planetMap.put(pp, houseMap.get(House.HOUSE_1));
				break;
				
			case HOUSE_10:
				planetMap.put(pp, houseMap.get(House.HOUSE_10));
				break;
				
			case HOUSE_7:
				planetMap.put(pp, houseMap.get(House.HOUSE_7));
				break;
				
			case HOUSE_4:
				planetMap.put(pp, houseMap.get(House.HOUSE_4));
				break;
				
			default: {
				// Any other radix planet is computed geocentrically for the chart's Julian day
				// with the script's ayanamsa.
				JulianDay jd = radixData.getAstroPlaceTime().getJulianDay();
				Ayanamsa ayanamsa = radixScript.getAyanamsa();
				planetMap.put(pp, SwissEphemerisCalculator.getInstance()
						.calculatePlanet(pp.planet, jd, Centricity.GEOCENTRIC, ayanamsa, false));
				} break;
			}
			break;
		
		case HELIO:
			// The Moon is exempt from the non-heliocentric check and is computed heliocentrically
			// like the other planets.
			if (! pp.planet.equals(Planet.MOON) &&
					Planet.NON_HELIOCENTRIC_OBJECTS.contains(pp.planet)) {
				throw new IllegalArgumentException("Unexpected Heliocentric Planet: " + pp.planet + " in Radix Wheel Chart");
			}
			JulianDay jd = radixData.getAstroPlaceTime().getJulianDay();
			Ayanamsa ayanamsa = radixScript.getAyanamsa();
			planetMap.put(pp, SwissEphemerisCalculator.getInstance()
					.calculatePlanet(pp.planet, jd, Centricity.HELIOCENTRIC, ayanamsa, false));
			break;
			
		default:
			// Only the RADIX and HELIO perspectives are accepted in a radix chart.
			throw new IllegalArgumentException("Unexpected perspective: " + pp.perspective + " in Radix Wheel Chart");
		}		
	}

	/** Calculate angular aspects: Angular Aspect Orbis Map, Planet Group Map and derived elements */
	private void populateAngularAspects() {
		// The steps depend on each other: no-aspect planets and groups read the orbis map, groups
		// and stelliums read the group map, and group aspects need both.
		populateAngularAspectOrbisMap();
		populateNoAspectPlanets();
		populateAngularPlanetGroupMap();
		populatePlanetGroupsAndStelliums();
		populatePlanetGroupAngularAspects();

		// Dashed aspects are lifted onto groups formed from the solid conjunctions; dashed
		// conjunctions never merge groups.
		populateDashedAngularAspectOrbisMap();
		populatePlanetGroupDashedAngularAspects();

		this.rayTriangleMap = Collections.emptySortedMap();
	}

	/** Calculate sign aspects: Angular Aspect Orbis Map, Planet Group Map and derived elements */
	private void populateSignAspects() {
		// Same chain as the angular pipeline, but pair aspects come from each rule's sign-based
		// visit instead of its angular one.
		populateSignAspectOrbisMap();
		populateNoAspectPlanets();
		populateAngularPlanetGroupMap();
		populatePlanetGroupsAndStelliums();
		populatePlanetGroupAngularAspects();
		
		populateDashedSignAspectOrbisMap();
		populatePlanetGroupDashedAngularAspects();

		this.rayTriangleMap = Collections.emptySortedMap();
	}

	/** Calculate ray aspects: Planet Groups and Ray Triangle Map */
	private void populateRayAspects() {
		// Signs iterate in sorted key order, and every sign starts with an empty list, so later
		// lookups by sign never return null.
		Map<Sign, List<PerspectivePlanet>> signMap = new TreeMap<Sign, List<PerspectivePlanet>>();
		Arrays.asList(Sign.values()).forEach(s -> signMap.put(s, new ArrayList<PerspectivePlanet>()));
		// Only the script's ray planets are bucketed, by the sign of their position; each must
		// already be in the planet map or construction fails.
		radixScript.getRayPlanets().forEach(pp -> {
			if (planetMap.containsKey(pp)) {
				signMap.get(planetMap.get(pp).sign).add(pp);
			} else {
				throw new RuntimeException("Perspective Planet " + pp + " not in planetMap");
			}
		});
		// Ray charts have no pair aspects, so these collections stay empty and no planet is
		// reported as aspect-free.
		this.angularAspectOrbisMap = Collections.emptySortedMap();
		this.groupAngularAspects = Collections.emptyList();
		this.dashedAngularAspectOrbisMap = Collections.emptySortedMap();
		this.groupDashedAngularAspects = Collections.emptyList();
		this.noAspectPlanets = Collections.emptyList();
		
		// Every planet starts in its own one-member group; the sign groups below then replace
		// these entries for ray planets, leaving the other planets as singletons.
		this.planetGroupMap = new TreeMap<PerspectivePlanet, PlanetGroup>();
		planetMap.keySet().forEach(pp -> {
			List<PerspectivePlanet> l = new ArrayList<PerspectivePlanet>();
			l.add(pp);
			planetGroupMap.put(pp, new PlanetGroup(l));
		});
		Map<Sign, PlanetGroup> signGroupMap = new TreeMap<Sign, PlanetGroup>();
		// One group is made per sign even when it holds no planets; an empty sign group is
		// referenced by no planet, so it is absent from planetGroups but can still be a triangle
		// corner.
		signMap.forEach((s, l) -> {
			PlanetGroup pg = new PlanetGroup(l);
			signGroupMap.put(s, pg);
			signMap.get(s).forEach(pp -> planetGroupMap.put(pp, pg));
		});
		this.planetGroupMap = Collections.unmodifiableSortedMap(planetGroupMap);

		// Groups are collected from planetGroupMap values, so stelliums here are signs holding two
		// or more ray planets.
		populatePlanetGroupsAndStelliums();
		
		this.rayTriangleMap = new TreeMap<Ray, RayTriangleAspect<PlanetGroup>>();
		// Each ray takes the groups of the first three signs in its sign list, in that order, as
		// its triangle corners.
		Arrays.asList(Ray.values()).forEach(r -> {
			PlanetGroup[] ts = new PlanetGroup[3];
			for (int i = 0; i < 3; i++) {
				ts[i] = signGroupMap.get(r.signList.get(i));
			}
			rayTriangleMap.put(r, RayTriangleAspect.of(ts[0], ts[1], ts[2], r));
		});
		this.rayTriangleMap = Collections.unmodifiableSortedMap(rayTriangleMap);
		
		// Printed only when verbose is set.
		out("rayTriangleMap:");
		this.rayTriangleMap.forEach((r, t) -> out("  %s > %s", r, t));
	}

	/** Initialize the Angular Aspect Orbis Map by populating the angular orbis for all Perspective
	 * Planet pairs */
	private void populateAngularAspectOrbisMap() {
		// HashMap iteration order is unspecified, so the order of the group aspect lists built
		// from it follows hash order, not chart order.
		this.angularAspectOrbisMap = new HashMap<AngularAspect<PerspectivePlanet,PerspectivePlanet>, Double>();
		for (PerspectivePlanet pp1 : planetMap.keySet()) {
			for (PerspectivePlanet pp2 : planetMap.keySet()) {
				// Skips self-pairs and reversed pairs, so each unordered pair is visited once with
				// pp1 sorting before pp2; ten planets give 45 pairs.
				if (pp2.compareTo(pp1) <= 0) {
					continue;
				}
				populateAngularAspectOrbis(pp1, pp2);
			}
		}
		this.angularAspectOrbisMap = Collections.unmodifiableMap(angularAspectOrbisMap);
	}	

	/** Populate the angular orbis for all angular aspects between the two Perspective Planets as 
	 * determined by the set of Angular Orbis Rules */
	private void populateAngularAspectOrbis(PerspectivePlanet pp1, PerspectivePlanet pp2) {
		// Every rule is tried; if two rules report the same aspect, the later rule's orbis
		// overwrites the earlier one.
		for (AngularAspectOrbisRule rule : radixScript.getAngularAspectOrbisRules()) {
			rule.visitAspect(planetMap, pp1, pp2, (a, o) -> {
				// With split-sign conjunctions on, a conjunction across a sign boundary is dropped
				// even within orbis, for example 29° of one sign against 1° of the next.
				if (radixScript.getSplitSignConjunctions() && 
						a.aspectKind.equals(AspectKind.CONJUNCTION) &&
						! planetMap.get(pp1).sign.equals(planetMap.get(pp2).sign)) {
					return;
				}
				angularAspectOrbisMap.put(a, o);
			});
		}
	}	

	/** Initialize the Angular Aspect Orbis Map by populating the sign aspect orbis for all Perspective
	 * Planet pairs */
	private void populateSignAspectOrbisMap() {
		this.angularAspectOrbisMap = new HashMap<AngularAspect<PerspectivePlanet,PerspectivePlanet>, Double>();
		for (PerspectivePlanet pp1 : planetMap.keySet()) {
			for (PerspectivePlanet pp2 : planetMap.keySet()) {
				if (pp2.compareTo(pp1) <= 0) {
					continue;
				}
				populateSignAspectOrbis(pp1, pp2);
			}
		}
		this.angularAspectOrbisMap = Collections.unmodifiableMap(angularAspectOrbisMap);
	}

	/** Populate the angular orbis for all sign aspects between the two Perspective Planets as 
	 * determined by the set of Angular Orbis Rules */
	private void populateSignAspectOrbis(PerspectivePlanet pp1, PerspectivePlanet pp2) {
		for (AngularAspectOrbisRule rule : radixScript.getAngularAspectOrbisRules()) {
			// No split-sign filter is applied here, unlike the angular variant.
			rule.visitSignAspect(planetMap, pp1, pp2, (a, o) -> {
				angularAspectOrbisMap.put(a, o);
			});
		}
	}

	/** Populate the No Aspect Planets, as those analysis planets receiving no aspect to any other planet */ 
	private void populateNoAspectPlanets() {
		this.noAspectPlanets = new ArrayList<PerspectivePlanet>();
		// Starts from all analysis planets and strikes out each one appearing on either side of
		// any solid aspect; planets outside the analysis list are never reported.
		this.noAspectPlanets.addAll(radixScript.getAnalysisPlanets());
		angularAspectOrbisMap.keySet().forEach(a -> {
			noAspectPlanets.remove(a.t1);
			noAspectPlanets.remove(a.t2);
		});		
		this.noAspectPlanets = Collections.unmodifiableList(noAspectPlanets);
	}	
	
	/** Populate groups of Perspective Planets with CONJUNCTION to each other based on Angular Orbis.
	 * The planets of a group are sorted by their Zodiac. */ 
	private void populateAngularPlanetGroupMap() {
		// Orders two planets by whether the signed angle from the first position to the second is
		// positive, negative or zero, rather than by raw longitude.
		final Comparator<PerspectivePlanet> zodiacComparator = new Comparator<PerspectivePlanet>() {
			@Override
			public int compare(PerspectivePlanet pp1, PerspectivePlanet pp2) {
				final Zodiac z1 = planetMap.get(pp1);
				final Zodiac z2 = planetMap.get(pp2);
				final Angle a = z1.angleTo(z2);
				if (a.signedAngle > 0.0) {
					return -1;
				}
				if (a.signedAngle < 0.0) {
					return 1;
				}
				return 0;
			}
		};
		
		this.planetGroupMap = new TreeMap<>();
		// Each planet starts alone, so a planet with no conjunction ends as a one-member group.
		planetMap.keySet().forEach(pp -> {
			List<PerspectivePlanet> planets = new ArrayList<PerspectivePlanet>();
			planets.add(pp);
			PlanetGroup pg = new PlanetGroup(planets);
			planetGroupMap.put(pp, pg);
		});
		// Conjunctions merge whole groups, so grouping is transitive: if A conjoins B and B
		// conjoins C, all three share one group even when A and C are out of orbis.
		for (AngularAspect<PerspectivePlanet, PerspectivePlanet> a: angularAspectOrbisMap.keySet()) {
			if (a.aspectKind.equals(AspectKind.CONJUNCTION)) {
				PlanetGroup pg1 = planetGroupMap.get(a.t1);
				PlanetGroup pg2 = planetGroupMap.get(a.t2);
				if (! pg1.equals(pg2)) {
					List<PerspectivePlanet> planets = new ArrayList<PerspectivePlanet>();
					planets.addAll(pg1.getPlanets());
					planets.addAll(pg2.getPlanets());
					Collections.sort(planets, zodiacComparator);
					PlanetGroup pg = new PlanetGroup(planets);
					// A new group object replaces both old ones for every member, keeping all
					// members mapped to one shared instance.
					planets.forEach(pp -> planetGroupMap.put(pp, pg));
				}
			}
		}
		this.planetGroupMap = Collections.unmodifiableSortedMap(planetGroupMap);
	}	
	
	/** Collect the Planet Groups and Stelliums */
	private void populatePlanetGroupsAndStelliums() {
		this.planetGroups = new ArrayList<PlanetGroup>();
		this.stelliums = new ArrayList<PlanetGroup>();
		// A group appears once per member among the values; contains skips groups already
		// collected, so each is added once, in the key order of its first member.
		planetGroupMap.values().forEach(pg -> {
			if (! planetGroups.contains(pg)) {
				planetGroups.add(pg);
				// A stellium is any group of two or more planets.
				if (pg.getPlanets().size() > 1) {
					stelliums.add(pg);
				}
			}
		});
		this.planetGroups = Collections.unmodifiableList(planetGroups);
		this.stelliums = Collections.unmodifiableList(stelliums);		
	}

	/** Populate a set of angular aspects between Planet Groups by splitting and grouping the angular
	 * aspects of the Perspective Planets */
	private void populatePlanetGroupAngularAspects() {
		this.groupAngularAspects = new ArrayList<AngularAspect<PlanetGroup,PlanetGroup>>();
		angularAspectOrbisMap.keySet().forEach(a -> {
			PlanetGroup pg1 = planetGroupMap.get(a.t1);
			PlanetGroup pg2 = planetGroupMap.get(a.t2);
			// Aspects inside one group, such as the conjunctions that built it, are not lifted to
			// group level.
			if (! pg1.equals(pg2)) {
				// Group aspects carry orbis 0.0; several planet aspects between the same two
				// groups collapse into one whenever the resulting group aspects are equal.
				AngularAspect<PlanetGroup, PlanetGroup> ag = AngularAspect.of(pg1, pg2, a.aspectKind, 0.0);
				if (! groupAngularAspects.contains(ag)) {
					groupAngularAspects.add(ag);
				}
			}
		});
		this.groupAngularAspects = Collections.unmodifiableList(groupAngularAspects);
	}

	/** Initialize the Dashed Angular Aspect Orbis Map by populating the angular orbis for all Perspective
	 * Planet pairs */
	private void populateDashedAngularAspectOrbisMap() {
		this.dashedAngularAspectOrbisMap = new HashMap<AngularAspect<PerspectivePlanet,PerspectivePlanet>, Double>();
		for (PerspectivePlanet pp1 : planetMap.keySet()) {
			for (PerspectivePlanet pp2 : planetMap.keySet()) {
				if (pp2.compareTo(pp1) <= 0) {
					continue;
				}
				populateDashedAngularAspectOrbis(pp1, pp2);
			}
		}
		this.dashedAngularAspectOrbisMap = Collections.unmodifiableMap(dashedAngularAspectOrbisMap);
	}	

	/** Populate the angular orbis for all angular aspects between the two Perspective Planets as 
	 * determined by the set of Dashed Angular Orbis Rules */
	private void populateDashedAngularAspectOrbis(PerspectivePlanet pp1, PerspectivePlanet pp2) {
		for (AngularAspectOrbisRule rule : radixScript.getDashedAngularAspectOrbisRules()) {
			// Dashed rules get no split-sign filter, unlike the solid angular rules.
			rule.visitAspect(planetMap, pp1, pp2, (a, o) -> {
				dashedAngularAspectOrbisMap.put(a, o);
			});
		}
	}	

	/** Initialize the Dashed Angular Aspect Orbis Map by populating the sign aspect orbis for all Perspective
	 * Planet pairs */
	private void populateDashedSignAspectOrbisMap() {
		this.dashedAngularAspectOrbisMap = new HashMap<AngularAspect<PerspectivePlanet,PerspectivePlanet>, Double>();
		for (PerspectivePlanet pp1 : planetMap.keySet()) {
			for (PerspectivePlanet pp2 : planetMap.keySet()) {
				if (pp2.compareTo(pp1) <= 0) {
					continue;
				}
				populateDashedSignAspectOrbis(pp1, pp2);
			}
		}
		this.dashedAngularAspectOrbisMap = Collections.unmodifiableMap(dashedAngularAspectOrbisMap);
	}	

	/** Populate the angular orbis for all sign aspects between the two Perspective Planets as 
	 * determined by the set of Dashed Angular Orbis Rules */
	private void populateDashedSignAspectOrbis(PerspectivePlanet pp1, PerspectivePlanet pp2) {
		for (AngularAspectOrbisRule rule : radixScript.getDashedAngularAspectOrbisRules()) {
			rule.visitSignAspect(planetMap, pp1, pp2, (a, o) -> {
				dashedAngularAspectOrbisMap.put(a, o);
			});
		}
	}	

	/** Populate a set of angular aspects between Planet Groups by splitting and grouping the angular
	 * aspects of the Perspective Planets */
	private void populatePlanetGroupDashedAngularAspects() {
		this.groupDashedAngularAspects = new ArrayList<AngularAspect<PlanetGroup,PlanetGroup>>();
		dashedAngularAspectOrbisMap.keySet().forEach(a -> {
			PlanetGroup pg1 = planetGroupMap.get(a.t1);
			PlanetGroup pg2 = planetGroupMap.get(a.t2);
			// Uses the groups built from the solid conjunctions, so a dashed aspect between
			// members of one solid group is dropped.
			if (! pg1.equals(pg2)) {
				AngularAspect<PlanetGroup, PlanetGroup> ag = AngularAspect.of(pg1, pg2, a.aspectKind, 0.0);
				if (! groupDashedAngularAspects.contains(ag)) {
					groupDashedAngularAspects.add(ag);
				}
			}
		});
		this.groupDashedAngularAspects = Collections.unmodifiableList(groupDashedAngularAspects);
	}

	/** Debug output, printed only when the verbose flag is set */
	protected void out(String format, Object... args) {
		if (verbose) {
			// Each message is prefixed with the runtime class name.
			System.out.println(getClass().getName() + ": " + String.format(format, args));
		}
	}
	
}
