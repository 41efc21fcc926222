/*
 * Builds a prediction chart on top of a radix chart. It turns the prediction time into a Julian
 * day, fills progressed axis and house maps, then fills a planet map of transit and secondary
 * positions. Finally it compares those planets with the radix chart to find angular aspects or ray
 * triangles, depending on the radix script's aspect system. Everything is computed in the
 * constructor in that order, because lookups for axis points and house cusps read the axis and
 * house maps already built. Radix positions are never stored here; they are read back from the
 * radix chart calculator.
 */
package dk.welbetia.liveHoroscope.astro.calc.chart;

import dk.welbetia.liveHoroscope.astro.calc.Angle;
import dk.welbetia.liveHoroscope.astro.calc.Ayanamsa;
import dk.welbetia.liveHoroscope.astro.calc.Centricity;
import dk.welbetia.liveHoroscope.astro.calc.GeoLocation;
import dk.welbetia.liveHoroscope.astro.calc.HouseSystem;
import dk.welbetia.liveHoroscope.astro.calc.JulianDay;
import dk.welbetia.liveHoroscope.astro.calc.ParsFortunaFormula;
import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.calc.ProgressionCalculator;
import dk.welbetia.liveHoroscope.astro.calc.SecondaryKind;
import dk.welbetia.liveHoroscope.astro.calc.SwissEphemerisCalculator;
import dk.welbetia.liveHoroscope.astro.calc.TemporalityKind;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.model.Perspective;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.astro.model.PlanetGroup;
import dk.welbetia.liveHoroscope.astro.model.aspect.angle.AngularAspect;
import dk.welbetia.liveHoroscope.astro.model.aspect.ray.RayTriangleAspect;
import dk.welbetia.liveHoroscope.astro.model.data.PredictionData;
import dk.welbetia.liveHoroscope.astro.model.house.Axis;
import dk.welbetia.liveHoroscope.astro.model.house.House;
import dk.welbetia.liveHoroscope.astro.model.ruler.RulerLevel;
import dk.welbetia.liveHoroscope.astro.model.ruler.Rulers;
import dk.welbetia.liveHoroscope.astro.model.sign.Sign;
import dk.welbetia.liveHoroscope.script.PredictionScript;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

public class PredictionChartCalculator {

	private RadixChartCalculator radixChartCalculator;
	private PredictionData predictionData;
	private PredictionScript predictionScript;
	
	/**
	 * Anchored on the radix UTC time; every progressed axis, house and planet position below is
	 * derived through it for predictionJd.
	 */
	private ProgressionCalculator progressionCalculator;
	/**
	 * The prediction moment as a Julian day; both transits and progressions are evaluated at this
	 * instant.
	 */
	private JulianDay predictionJd;
	private SortedMap<Axis, Zodiac> axisMap;
	private SortedMap<House, Zodiac> houseMap;
	/**
	 * Kept mutable so getZodiac can add positions after construction.
	 */
	private SortedMap<PerspectivePlanet, Zodiac> planetMap;
	/**
	 * A read-only view over planetMap, so positions added later by getZodiac still show through
	 * getPlanetMap.
	 */
	private SortedMap<PerspectivePlanet, Zodiac> unmodifiablePlanetMap;

	/**
	 * Keys are aspects from a prediction planet to a radix planet; values are their orbis, never
	 * above the matching rule's maximum.
	 */
	private Map<AngularAspect<PerspectivePlanet, PerspectivePlanet>, Double> angularAspectOrbisMap;
	private Map<AngularAspect<PerspectivePlanet, PerspectivePlanet>, Double> dashedAngularAspectOrbisMap;
	/**
	 * Built only when the aspect system is RAY; under ANGULAR or SIGN it is not assigned.
	 */
	private List<RayTriangleAspect<PlanetGroup>> rayTriangleList;

	public PredictionChartCalculator(
			final RadixChartCalculator radixChartCalculator,			
			final PredictionData predictionData,			
			final PredictionScript predictionScript			
			) {
		this.radixChartCalculator = radixChartCalculator; 
		this.predictionData = predictionData;
		this.predictionScript = predictionScript;
		
		// The radix time converted by toUtcZonedDateTime anchors the progressions, and its zone is
		// reused for the prediction time below.
		ZonedDateTime radixZdt = radixChartCalculator.getRadixData().getNatiPlaceTime().getAzdt().toUtcZonedDateTime();
		progressionCalculator = ProgressionCalculator.of(radixZdt);
		// The prediction time has no zone of its own, so it is read in the zone of the converted
		// radix time before it becomes a Julian day.
		ZonedDateTime predictionZdt = ZonedDateTime.of(predictionData.getPredictionTime(), radixZdt.getZone());
		predictionJd = JulianDay.of(predictionZdt);

		// Order matters: populatePlanetMap copies AC, MC and house cusp entries out of axisMap and
		// houseMap, so those maps must exist first.
		populateAxisMap();
		populateHouseMap();
		populatePlanetMap();

		// SIGN uses the same angular aspect search as ANGULAR; only RAY builds ray triangles.
		switch (radixChartCalculator.getRadixScript().getAspectSystem()) {
		case ANGULAR:
			populateAngularAspects();
			break;
		case RAY:
			populateRayAspects();
			break;
		case SIGN:
			populateAngularAspects();
			break;
		default:
			throw new IllegalArgumentException("Unexpected aspect system: " + radixChartCalculator.getRadixScript().getAspectSystem());
		}
	}
	
	public static PredictionChartCalculator of(
			final RadixChartCalculator radixChartCalculator,			
			final PredictionData predictionData,			
			final PredictionScript predictionScript			
			) {
		return new PredictionChartCalculator(radixChartCalculator, predictionData, predictionScript);
	}

	public RadixChartCalculator getRadixChartCalculator() {
		return radixChartCalculator;
	}

	public PredictionData getPredictionData() {
		return predictionData;
	}

	public PredictionScript getPredictionScript() {
		return predictionScript;
	}

	public ProgressionCalculator getProgressionCalculator() {
		return progressionCalculator;
	}

	public JulianDay getPredictionJd() {
		return predictionJd;
	}

	public SortedMap<Axis, Zodiac> getAxisMap() {
		return axisMap;
	}

	public SortedMap<House, Zodiac> getHouseMap() {
		return houseMap;
	}

	public SortedMap<PerspectivePlanet, Zodiac> getPlanetMap() {
		return unmodifiablePlanetMap;
	}

	public Map<AngularAspect<PerspectivePlanet, PerspectivePlanet>, Double> getAngularAspectOrbisMap() {
		return angularAspectOrbisMap;
	}

	public Map<AngularAspect<PerspectivePlanet, PerspectivePlanet>, Double> getDashedAngularAspectOrbisMap() {
		return dashedAngularAspectOrbisMap;
	}

	public List<RayTriangleAspect<PlanetGroup>> getRayTriangleList() {
		return rayTriangleList;
	}

	/**
	 * Radix planets are delegated to the radix chart. Any other perspective is recomputed into
	 * planetMap on every call, even if already present, and the fresh value is returned; an
	 * invalid centricity and planet combination throws IllegalArgumentException.
	 */
	public Zodiac getZodiac(final PerspectivePlanet perspectivePlanet) {
		if (perspectivePlanet.perspective.temporalityKind == TemporalityKind.RADIX) {
			return radixChartCalculator.getZodiac(perspectivePlanet);
		} else {
			populatePlanetMap(perspectivePlanet);
			return planetMap.get(perspectivePlanet);
		}
	}

	/**
	 * Progressed axes for the script's secondary kind at the prediction Julian day and the birth
	 * location, then frozen as a read-only map.
	 */
	private void populateAxisMap() {
		axisMap = new TreeMap<>();
		Ayanamsa ayanamsa = radixChartCalculator.getRadixScript().getAyanamsa();
		GeoLocation geoLocation = radixChartCalculator.getRadixData().getNatiPlaceTime().getGeoLocation();
		axisMap.putAll(
				progressionCalculator.progressAxis(predictionScript.getSecondaryKind(), ayanamsa, predictionJd, geoLocation));
		axisMap = Collections.unmodifiableSortedMap(axisMap);
	}

	/**
	 * Like the axis map, but the house cusps also depend on the radix script's house system.
	 */
	private void populateHouseMap() {
		houseMap = new TreeMap<>();
		Ayanamsa ayanamsa = radixChartCalculator.getRadixScript().getAyanamsa();
		HouseSystem houseSystem = radixChartCalculator.getRadixScript().getHouseSystem();
		GeoLocation geoLocation = radixChartCalculator.getRadixData().getNatiPlaceTime().getGeoLocation();
		houseMap.putAll(
				progressionCalculator.progressHouses(predictionScript.getSecondaryKind(), ayanamsa, houseSystem, predictionJd, geoLocation));
		houseMap = Collections.unmodifiableSortedMap(houseMap);
	}

	private void populatePlanetMap() {
		planetMap = new TreeMap<>();

		// Add the progressed axis planets first so later planets can refer to them
		for (Planet p : Planet.AXIS_PLANETS) {
			populatePlanetMap(PerspectivePlanet.of(Perspective.PROGRESSED, p));
		}
		// A planet listed both for display and for analysis is simply computed twice, and the
		// second result overwrites the first.
		for (PerspectivePlanet pp : predictionScript.getDisplayPlanets()) {
			populatePlanetMap(pp);
		}
		for (PerspectivePlanet pp : predictionScript.getAnalysisPlanets()) {
			populatePlanetMap(pp);
		}
		unmodifiablePlanetMap = Collections.unmodifiableSortedMap(planetMap);
	}

	/**
	 * Computes one non-radix position and stores it under pp. Planets it is derived from (a lunar
	 * node, the Sun, the Moon) are computed first by recursion. Dispatch is on centricity, then on
	 * the geocentric special points, then on temporality.
	 */
	private void populatePlanetMap(final PerspectivePlanet pp) {
		switch (pp.perspective.centricity) {
		case GEOCENTRIC:
			if (Planet.NON_GEOCENTRIC_OBJECTS.contains(pp.planet)) {
				throw new IllegalArgumentException("Unexpected Geocentric Planet: " + pp.planet);
			} else {
				switch (pp.planet) {
				case SOUTH_NODE:
					// The south node is the chosen north node (true or mean, per the radix script)
					// plus 180 degrees; for example, a node at 10 degrees gives 190.
					Planet nodePlanet = radixChartCalculator.getRadixScript().getTrueNode() ? 
							Planet.TRUE_NORTH_NODE : 
								Planet.MEAN_NORTH_NODE;
					populatePlanetMap(PerspectivePlanet.of(pp.getPerspective(), nodePlanet));
					planetMap.put(pp, planetMap.get(PerspectivePlanet.of(pp.getPerspective(), nodePlanet)).plusAngle(180));
					return;
				case NORTH_NODE:
					nodePlanet = radixChartCalculator.getRadixScript().getTrueNode() ? 
							Planet.TRUE_NORTH_NODE : 
								Planet.MEAN_NORTH_NODE;
					populatePlanetMap(PerspectivePlanet.of(pp.getPerspective(), nodePlanet));
					// NORTH_NODE is stored as the same Zodiac as the chosen node, under its own
					// key.
					planetMap.put(pp, planetMap.get(PerspectivePlanet.of(pp.getPerspective(), nodePlanet)));
					return;
				case PARS_FORTUNA:
					// Pars Fortuna, AC, MC and the four house cusps exist here only as secondary
					// points; asking for any of them with another temporality throws.
					if (!pp.perspective.temporalityKind.equals(TemporalityKind.SECONDARY)) {
						throw new IllegalArgumentException("Unexpected Geocentric Transit Planet: " + pp.planet);
					}
					populatePlanetMap(PerspectivePlanet.of(pp.getPerspective(), Planet.SUN));
					populatePlanetMap(PerspectivePlanet.of(pp.getPerspective(), Planet.MOON));
					// AC is only looked up, not computed here, so an entry for this same
					// perspective must already be in planetMap when Pars Fortuna is requested.
					Zodiac acZodiac = planetMap.get(PerspectivePlanet.of(pp.getPerspective(), Planet.AC)); 
					Zodiac sunZodiac = planetMap.get(PerspectivePlanet.of(pp.getPerspective(), Planet.SUN));
					Zodiac moonZodiac = planetMap.get(PerspectivePlanet.of(pp.getPerspective(), Planet.MOON));
					ParsFortunaFormula parsFortunaFormula = 
							radixChartCalculator.getRadixScript().getParsFortunaFormula();
					planetMap.put(pp,
							parsFortunaFormula.calculateParsFortuna(acZodiac, sunZodiac, moonZodiac));
					return;
				case AC:
					if (!pp.perspective.temporalityKind.equals(TemporalityKind.SECONDARY)) {
						throw new IllegalArgumentException("Unexpected Geocentric Transit Planet: " + pp.planet);
					}
					// AC and MC come from the progressed axis map rather than from the ephemeris.
					planetMap.put(pp, axisMap.get(Axis.ACDC));
					return;
				case MC:
					if (!pp.perspective.temporalityKind.equals(TemporalityKind.SECONDARY)) {
						throw new IllegalArgumentException("Unexpected Geocentric Transit Planet: " + pp.planet);
					}
					planetMap.put(pp, axisMap.get(Axis.MCIC));
					return;
				case HOUSE_1:
					if (!pp.perspective.temporalityKind.equals(TemporalityKind.SECONDARY)) {
						throw new IllegalArgumentException("Unexpected Geocentric Transit Planet: " + pp.planet);
					}
					// House cusps 1, 10, 7 and 4 are copied from the progressed house map.
					planetMap.put(pp, houseMap.get(House.HOUSE_1));
					return;
				case HOUSE_10:
					if (!pp.perspective.temporalityKind.equals(TemporalityKind.SECONDARY)) {
						throw new IllegalArgumentException("Unexpected Geocentric Transit Planet: " + pp.planet);
					}
					planetMap.put(pp, houseMap.get(House.HOUSE_10));
					return;
				case HOUSE_7:
					if (!pp.perspective.temporalityKind.equals(TemporalityKind.SECONDARY)) {
						throw new IllegalArgumentException("Unexpected Geocentric Transit Planet: " + pp.planet);
					}
					planetMap.put(pp, houseMap.get(House.HOUSE_7));
					return;
				case HOUSE_4:
					if (!pp.perspective.temporalityKind.equals(TemporalityKind.SECONDARY)) {
						throw new IllegalArgumentException("Unexpected Geocentric Transit Planet: " + pp.planet);
					}
					planetMap.put(pp, houseMap.get(House.HOUSE_4));
					return;

				default:
					Ayanamsa ayanamsa = radixChartCalculator.getRadixScript().getAyanamsa();					
					switch (pp.perspective.temporalityKind) {
					case RADIX:
						// Radix planets are served by the radix chart
						throw new IllegalArgumentException("Unexpected Radix Planet: " + pp.planet);
					case TRANSIT:
						// A transit is the ephemeris position at the prediction Julian day.
						planetMap.put(pp,
								SwissEphemerisCalculator.getInstance().calculatePlanet(pp.planet, predictionJd, Centricity.GEOCENTRIC, ayanamsa, false));
						break;
					case SECONDARY:
						// A secondary position comes from the progression calculator, using the
						// script's secondary kind.
						SecondaryKind secondaryKind = predictionScript.getSecondaryKind();
						planetMap.put(pp,
								progressionCalculator.progressPlanet(secondaryKind, Centricity.GEOCENTRIC, ayanamsa, false, pp.planet, predictionJd));
						break;				
					}
				}				
			}
			break;
		case HELIOCENTRIC:
			// The Moon skips the NON_HELIOCENTRIC_OBJECTS check and is always computed
			// heliocentrically.
			if (!pp.planet.equals(Planet.MOON) && Planet.NON_HELIOCENTRIC_OBJECTS.contains(pp.planet)) {
				throw new IllegalArgumentException("Unexpected Heliocentric Planet: " + pp.planet);
			} else {
				Ayanamsa ayanamsa = radixChartCalculator.getRadixScript().getAyanamsa();					
				switch (pp.perspective.temporalityKind) {
				case RADIX:
					// Radix planets are served by the radix chart
					throw new IllegalArgumentException("Unexpected Radix Planet: " + pp.planet);
				case TRANSIT:
					planetMap.put(pp,
							SwissEphemerisCalculator.getInstance().calculatePlanet(pp.planet, predictionJd, Centricity.HELIOCENTRIC, ayanamsa, false));
					break;
				case SECONDARY:
					SecondaryKind secondaryKind = predictionScript.getSecondaryKind();
					planetMap.put(pp,
							progressionCalculator.progressPlanet(secondaryKind, Centricity.HELIOCENTRIC, ayanamsa, false, pp.planet, predictionJd));
					break;				
				}
			}
			break;
		default: 
			throw new IllegalArgumentException("Unexpected perspective: " + pp.perspective);
		}
	}

	/**
	 * For each rule, pairs every prediction analysis planet in planets1 with every radix analysis
	 * planet in planets2. It records each aspect kind whose orbis for their angle is within the
	 * rule's maximum; with a maximum of 3, an orbis of 3.0 is kept and 3.1 dropped. Planets
	 * outside the respective analysis lists are skipped, so lookups stay within the planet maps.
	 */
	private void populateAngularAspects() {
		angularAspectOrbisMap = new HashMap<>();
		// Second planets are matched against the radix chart's analysis planets
		predictionScript
		.getAngularAspectOrbisRules()
		.forEach(r -> 
		r.getPlanets1().forEach(pp -> {
			if (!predictionScript.getAnalysisPlanets().contains(pp)) return;
			Zodiac pz = planetMap.get(pp);
			r.getPlanets2().forEach(rp -> {
				if (!radixChartCalculator.getRadixScript().getAnalysisPlanets().contains(rp)) return;
				Zodiac rz = radixChartCalculator.getPlanetMap().get(rp);
				// The angle is taken from the prediction planet to the radix planet.
				Angle a = pz.angleTo(rz);
				r.getAspectKinds().forEach(ak -> {
					double orbis = ak.getOrbis(a);
					if (orbis <= r.getMaxAllowedOrbis()) {
						angularAspectOrbisMap.put(
								AngularAspect.of(pp, rp, ak, orbis), 
								orbis);
					}
				});
			});
		}));
		
		angularAspectOrbisMap = Collections.unmodifiableMap(angularAspectOrbisMap);
	}
	
	/**
	 * Extends radix ray triangles with prediction planets. Ray planets are grouped by the sign of
	 * their prediction position, which must already be in planetMap. For a radix triangle whose
	 * order is 2, every empty slot i is tried with each grouped planet in the ray's i-th sign.
	 * Each significant planet yields its own new triangle; for example, two significant planets in
	 * that sign give two triangles.
	 */
	private void populateRayAspects() {
		/* Ray planets grouped by sign */
		SortedMap<Sign, SortedSet<PerspectivePlanet>> signMap = new TreeMap<>();
		predictionScript.getRayPlanets().forEach(p -> {
			Sign s = planetMap.get(p).sign;
			SortedSet<PerspectivePlanet> set;
			// Planets sharing a sign collect into one sorted set, created on first use.
			if (signMap.containsKey(s)) {
				set = signMap.get(s);
			} else {
				set = new TreeSet<PerspectivePlanet>();
				signMap.put(s, set);
			}
			set.add(p);			
		});

		rayTriangleList = new ArrayList<>();
		radixChartCalculator.getRayTriangleMap().forEach((ray, rta) -> {
			// Triangles of any other order add nothing to the list.
			switch (RayTriangleAspect.order(rta)) {
			case 2:
				for(int i = 0; i < 3; i++) {
					if (rta.planets.get(i).getPlanets().isEmpty()) {
						Sign sign = ray.sign.get(i);
						if (signMap.containsKey(sign)) {
							for (PerspectivePlanet pp : signMap.get(sign)) {
								// A planet counts if it already sits in the triangle, is the ray's
								// sacred or non-sacred planet, or rules any of the ray's signs at
								// any ruler level.
								boolean significant = false;
								// Planet is in the significant RayTriangle
								if (RayTriangleAspect.contains(rta, pp.planet)) significant = true;
								// Planet is Sacred Planet of the ray
								if (pp.planet.equals(ray.sacredPlanet)) significant = true;
								// Planet is Non Sacred Planet of the ray
								if (pp.planet.equals(ray.nonSacredPlanet)) significant = true;
								// Planet is Ruler in one of the levels
								for(RulerLevel level : RulerLevel.values()) {
									Rulers rulers = 
											Rulers.RULERS_MAP.get(level);
									for(Sign s : ray.sign) {
										if (rulers.rulerMap.get(s).equals(pp.planet)) {
											significant = true;
										}									
									}
								}
								if (significant) { 
									// Working on a copy leaves the radix triangle's own group list
									// unchanged; only slot i gets the one-planet group.
									List<PlanetGroup> pgs = new ArrayList<>(rta.planets);
									pgs.set(i, new PlanetGroup(Arrays.asList(pp)));
									RayTriangleAspect<PlanetGroup> newRta =
											RayTriangleAspect.of(pgs.get(0), pgs.get(1), pgs.get(2), ray);
									rayTriangleList.add(newRta);
								}										
							}
						}						
					}
				}
				break;
			default:

			}
		});

		// The list is frozen only after every radix triangle has been scanned.
		rayTriangleList = Collections.unmodifiableList(rayTriangleList);
	}
	
}
