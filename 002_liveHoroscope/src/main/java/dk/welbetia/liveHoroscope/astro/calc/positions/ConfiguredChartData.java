/*
 * Holds the configuration-dependent chart data for one radix time and place, one forecast time and
 * one HoroscopeConfig, and answers per-Layer questions about house cusps, displayed planets and
 * their positions, aspects, planet groups and ray triangles. Raw positions come from
 * BasicPositionsRegistry. Each per-layer result is computed on its first request, cached in a
 * TreeMap keyed by Layer and then returned from the cache. The getters build on one another:
 * aspects need the display position maps, planet groups need the aspects (PERSON, SIGNHOUSE) or
 * the ray-triangle planets (SOUL, SPIRIT), ray triangles need the planet groups, and forecast ray
 * triangles need the radix triangles plus the forecast positions.
 */
package dk.welbetia.liveHoroscope.astro.calc.positions;

import dk.welbetia.liveHoroscope.astro.calc.Centricity;
import dk.welbetia.liveHoroscope.astro.calc.GeoLocation;
import dk.welbetia.liveHoroscope.astro.calc.HouseSystem;
import dk.welbetia.liveHoroscope.astro.calc.NodeMethod;
import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.calc.SecondaryKind;
import dk.welbetia.liveHoroscope.astro.calc.Temporality;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.astro.model.PlanetGroup;
import dk.welbetia.liveHoroscope.astro.model.aspect.AspectKind;
import dk.welbetia.liveHoroscope.astro.model.aspect.rule.AspectRule;
import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.astro.model.house.Axis;
import dk.welbetia.liveHoroscope.astro.model.house.House;
import dk.welbetia.liveHoroscope.astro.model.ray.Ray;
import dk.welbetia.liveHoroscope.astro.model.ruler.Rulers;
import dk.welbetia.liveHoroscope.astro.model.sign.Sign;
import dk.welbetia.liveHoroscope.config.ForecastData;
import dk.welbetia.liveHoroscope.config.HoroscopeConfig;
import dk.welbetia.liveHoroscope.config.Layer;
import dk.welbetia.liveHoroscope.gui.util.MessageLinePrinter;

import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Holder af allerede beregnede og configureret data for
 * hvert konkret horoskop med planeter og andre funktioner
 * - man kan spørge om egenskaber for et givet planets placering i et bestemt horskop
 * */
public class ConfiguredChartData implements MessageLinePrinter {

	/**
	 * Registry that supplies every radix, house, transit and secondary position used below, always
	 * queried with this chart's radix time, place, forecast time and the config's ayanamsa.
	 */
	protected final BasicPositionsRegistry basicPositionsRegistry;

	protected final ZonedDateTime radixTime;
	protected final GeoLocation radixGeoLocation;
	protected final LocalDateTime forecastTime;
	protected final HoroscopeConfig horoscopeConfig;


	/**
	 * Not a cache: getStartZodiac overwrites it on every call with the house 1 cusp of whichever
	 * layer was asked last.
	 */
	protected Zodiac startZodiac;
	/**
	 * Filled lazily by getHouseSystem; once a layer has an entry, later config changes are not
	 * picked up for that layer.
	 */
	protected final Map<Layer, HouseSystem> houseSystemMap = new TreeMap<>();
	/**
	 * House cusps per layer, filled by getRadixHouseMap with the layer's house system.
	 */
	protected final Map<Layer, Map<House, Zodiac>> houseMap = new TreeMap<>();

	/**
	 * Node planets resolved once from the node method and kept for the object's lifetime;
	 * parsFortuna, in contrast, is reassigned on every lookup.
	 */
	protected Planet northNode;
	protected Planet southNode;
	protected Planet parsFortuna;

	/**
	 * Per-layer display sets: radix entries have RADIX temporality, forecast entries have forecast
	 * temporalities, each already resolved through getConfiguredPlanet.
	 */
	protected final Map<Layer, SortedSet<PerspectivePlanet>> radixDisplayPlanets = new TreeMap<>();
	protected final Map<Layer, SortedSet<PerspectivePlanet>> forecastDisplayPlanets = new TreeMap<>();
	/**
	 * Unadjusted and Relocator-adjusted positions for the display sets, kept per layer.
	 */
	protected final Map<Layer, Map<PerspectivePlanet, Zodiac>> radixDisplayPlanetMap = new TreeMap<>();
	protected final Map<Layer, Map<PerspectivePlanet, Zodiac>> relocatedRadixDisplayPlanetMap = new TreeMap<>();
	protected final Map<Layer, Map<PerspectivePlanet, Zodiac>> forecastDisplayPlanetMap = new TreeMap<>();
	protected final Map<Layer, Map<PerspectivePlanet, Zodiac>> relocatedForecastDisplayPlanetMap = new TreeMap<>();
	/**
	 * Analysis and ray-triangle planet subsets; each is checked against the radix display map
	 * before it is stored.
	 */
	protected final Map<Layer, Set<PerspectivePlanet>> radixAnalysisPlanetsMap = new TreeMap<>();
	protected final Map<Layer, Set<PerspectivePlanet>> rayTrianglePlanetsMap = new TreeMap<>();

	/**
	 * The plain and dashed lists for one layer are always filled together by one collect call, so
	 * they stay in step.
	 */
	protected final Map<Layer, List<Aspect<PerspectivePlanet>>> radixPlanetAspectsMap = new TreeMap<>();
	protected final Map<Layer, List<Aspect<PerspectivePlanet>>> radixPlanetDashedAspectsMap = new TreeMap<>();
	protected final Map<Layer, List<Aspect<PerspectivePlanet>>> forecastPlanetAspectsMap = new TreeMap<>();
	protected final Map<Layer, List<Aspect<PerspectivePlanet>>> forecastPlanetDashedAspectsMap = new TreeMap<>();
	/**
	 * Groups per layer: conjunction chains for PERSON and SIGNHOUSE, runs of same-sign planets for
	 * SOUL and SPIRIT.
	 */
	protected final Map<Layer, PlanetGroupList> planetGroupsMap = new TreeMap<>();
	/**
	 * Group-level aspects derived from the planet aspects by replacing each planet with the group
	 * that holds it.
	 */
	protected Map<Layer, Set<Aspect<PlanetGroup>>> planetGroupAspectsMap = new TreeMap<>();
	protected Map<Layer, Set<Aspect<PlanetGroup>>> planetGroupDashedAspectsMap = new TreeMap<>();
	/**
	 * Displayed aspect-capable planets that take part in no plain radix aspect.
	 */
	protected Map<Layer, Set<PerspectivePlanet>> noAspectPlanetMap = new TreeMap<>();
	/**
	 * Ray triangles per layer; the forecast map holds only the triangles that forecast planets
	 * complete.
	 */
	protected Map<Layer, List<RayTriangle>> rayTriangleMap = new TreeMap<>();
	protected Map<Layer, List<RayTriangle>> forecastRayTriangleMap = new TreeMap<>();

	/**
	 * Only stores the inputs; all derived data is computed lazily by the getters and cached in the
	 * maps above.
	 */
	protected ConfiguredChartData(
			ZonedDateTime radixTime,
			GeoLocation radixGeoLocation,
			LocalDateTime forecastTime,
			HoroscopeConfig horoscopeConfig)
	{
		this.basicPositionsRegistry = BasicPositionsRegistry.getInstance();

		this.radixTime = radixTime;
		this.radixGeoLocation = radixGeoLocation;
		this.forecastTime = forecastTime;
		this.horoscopeConfig = horoscopeConfig;
	}

	/**
	 * Hent - eventuelt nyberegnet - ConfiguredChartData for det ønskede horoscope
	 * */
	public static ConfiguredChartData of(ZonedDateTime radixTime,
			GeoLocation radixGeoLocation,
			LocalDateTime forecastTime,
			HoroscopeConfig horoscopeConfig)
	{
		// Construction is left to the registry's getConfiguredChartData, so callers go through
		// this factory rather than the protected constructor.
		return BasicPositionsRegistry.getInstance().getConfiguredChartData(radixTime, radixGeoLocation, forecastTime, horoscopeConfig);
	}

	/**
	 * Unpacks the radix place-time and the forecast settings, then delegates to the four-argument
	 * factory.
	 */
	public static ConfiguredChartData of(RadixData radixData, ForecastData forecastData, HoroscopeConfig horoscopeConfig) {
		// The radix moment is passed on as a UTC ZonedDateTime, so all registry lookups use UTC.
		ZonedDateTime radixOffsetDateTime = radixData.getAstroPlaceTime().getAzdt().toUtcZonedDateTime();
		GeoLocation radixGeoLocation = radixData.getAstroPlaceTime().geoLocation;
		LocalDateTime forecastTime = forecastData.getForecastTime();
		return ConfiguredChartData.of(radixOffsetDateTime, radixGeoLocation, forecastTime, horoscopeConfig);
	}

	public BasicPositionsRegistry getPositionsRegistry() {
		return basicPositionsRegistry;
	}

	public ZonedDateTime getRadixTime() {
		return radixTime;
	}

	public GeoLocation getRadixGeoLocation() {
		return radixGeoLocation;
	}

	public LocalDateTime getForecastTime() {
		return forecastTime;
	}

	public HoroscopeConfig getChartConfig() {
		return horoscopeConfig;
	}

	/**
	 * The start zodiac is the house 1 cusp of the layer's house system, so it differs between
	 * PERSON and the Whole Sign layers when PERSON uses another system.
	 */
	public Zodiac getStartZodiac(Layer layer) {
		startZodiac = getRadixHouseMap(layer).get(House.HOUSE_1);
		return startZodiac;
	}

	public Map<Axis, Zodiac> getRadixAxisMap() {
		// The axes depend only on time, place and ayanamsa, not on a layer or house system.
		return basicPositionsRegistry.getRadixPositions(radixTime, radixGeoLocation, horoscopeConfig.getAyanamsa()).getAxisPositionMap();
	}

	/**
	 * Hent huszsystemet til en given horoscop type.
	 * */
	public HouseSystem getHouseSystem(Layer layer) {
		// PERSON takes the house system from its config; every other layer is fixed to Whole Sign.
		if (!houseSystemMap.containsKey(layer)) {
			if (layer.equals(Layer.PERSON)) {
				houseSystemMap.put(layer, horoscopeConfig.getPersonConfig().getHouseSystem());
			} else {
				houseSystemMap.put(layer, HouseSystem.WHOLE_SIGN);
			}
		}
		return houseSystemMap.get(layer);
	}

	/**
	 * Hent map med huse og cuspider for den ønskede horoskop typen.
	 * */
	public Map<House, Zodiac> getRadixHouseMap(Layer layer) {
		// Cusps are fetched once per layer with the house system chosen by getHouseSystem and then
		// reused.
		if (!houseMap.containsKey(layer)) {
			HousePositions rp = basicPositionsRegistry.getHousePositions(radixTime, radixGeoLocation, horoscopeConfig.getAyanamsa(), getHouseSystem(layer));
			houseMap.put(layer, rp.getHousePositionMap());
		}
		return houseMap.get(layer);
	}

	/**
	 * Hvilket hus placeres en givet position i for den ønskede horoskop typen.
	 * */
	public House getHouseAt(Layer layer, Zodiac zodiac) {
		// A position belongs to a house when the signed angle from that house's cusp to it is
		// non-negative and the signed angle from the next cusp to it is negative. Example: cusps
		// of house 1 and 2 at 10° and 40° and a position at 25° give +15 and -15, so HOUSE_1 is
		// returned.
		Map<House, Zodiac> houseMap = getRadixHouseMap(layer);
		// HOUSE_12 starts as the predecessor so that the first pair checked is house 12 against
		// the first entry, which covers the wrap from the last house back to the first.
		var housePrev = House.HOUSE_12;
		var zPrev = houseMap.get(housePrev);
		// Each pass tests the house before the current entry, then moves that entry into the
		// predecessor slot for the next pass.
		for (var hz : houseMap.entrySet()) {
			if (zPrev.angleTo(zodiac).signedAngle >= 0.0) {
				if (hz.getValue().angleTo(zodiac).signedAngle < 0.0) {
					return housePrev;
				}
			}
			housePrev = hz.getKey();
			zPrev = hz.getValue();
		}
		// Reached only when no pair of neighbouring cusps encloses the position; callers then
		// receive null.
		return null; // this should never happen
	}

	/**
	 * Resolves a generic planet to the concrete one the config selects; planets that are not
	 * configurable come back unchanged.
	 */
	public Planet getConfiguredPlanet(Planet planet) {
		if (planet.isConfigurable()) {
			switch (planet) {
			case NORTH_NODE:
				if (northNode == null) {
					// NodeMethod.TRUE selects the true node; every other method selects the mean
					// node. The choice is cached in the field after the first call.
					northNode = horoscopeConfig.getNodeMethod().equals(NodeMethod.TRUE) ? Planet.TRUE_NORTH_NODE : Planet.MEAN_NORTH_NODE;
				}
				return northNode;

			case SOUTH_NODE:
				if (southNode == null) {
					southNode = horoscopeConfig.getNodeMethod().equals(NodeMethod.TRUE) ? Planet.TRUE_SOUTH_NODE : Planet.MEAN_SOUTH_NODE;
				}
				return southNode;

			case CONFIGURABLE_PARS_FORTUNA:
				// PTOLOMAIUS maps to PARS_FORTUNA and MANILIUS to PARS_FUTURA; any other method
				// throws, so a new method needs a case here.
				switch (horoscopeConfig.getParsFortunaMethod()) {
				case PTOLOMAIUS:
					parsFortuna = Planet.PARS_FORTUNA;
					break;
				case MANILIUS:
					parsFortuna = Planet.PARS_FUTURA;
					break;
				default:
					throw new IllegalArgumentException(String.format("Variabel Lykkepunkt (%s) understøttes ikke", planet));
				}
				return parsFortuna;

			// Configurable planets other than the nodes and the part of fortune pass through
			// unchanged.
			default:
				return planet;
			}
		}
		return planet;
	}

	/**
	 * Keeps the perspective (centricity and temporality) and swaps only the planet, so a radix
	 * generic node becomes a radix true or mean node.
	 */
	public PerspectivePlanet getConfiguredPlanet(PerspectivePlanet pp) {
		if (pp.planet.isConfigurable()) {
			return PerspectivePlanet.of(pp.perspective, getConfiguredPlanet(pp.planet));
		}
		return pp;
	}

	/**
	 * Collects the layer's configured display planets with RADIX temporality, resolved to concrete
	 * planets. Because the result is a TreeSet, two config entries that resolve to the same planet
	 * merge into one.
	 */
	public SortedSet<PerspectivePlanet> getRadixDisplayPlanets(Layer layer) {
		if (radixDisplayPlanets.containsKey(layer)) {
			return radixDisplayPlanets.get(layer);
		}
		// Layers without a case here start empty and, being Whole Sign, end up with only AC and
		// MC.
		SortedSet<PerspectivePlanet> result = new TreeSet<>();
		switch (layer) {
		case PERSON:
			horoscopeConfig.getPersonConfig().getDisplayPlanets().forEach(pp -> {
				if (pp.perspective.temporality.equals(Temporality.RADIX)) {
					pp = getConfiguredPlanet(pp);
					result.add(pp);
				}
			});
			break;
		case SIGNHOUSE:
			horoscopeConfig.getSignhouseConfig().getDisplayPlanets().forEach(pp -> {
				if (pp.perspective.temporality.equals(Temporality.RADIX)) {
					pp = getConfiguredPlanet(pp);
					result.add(pp);
				}
			});
			break;
		case SOUL:
			horoscopeConfig.getSoulConfig().getDisplayPlanets().forEach(pp -> {
				if (pp.perspective.temporality.equals(Temporality.RADIX)) {
					pp = getConfiguredPlanet(pp);
					result.add(pp);
				}
			});
			break;
		case SPIRIT:
			horoscopeConfig.getSpiritConfig().getDisplayPlanets().forEach(pp -> {
				if (pp.perspective.temporality.equals(Temporality.RADIX)) {
					pp = getConfiguredPlanet(pp);
					result.add(pp);
				}
			});
			break;
		default:
			break;
		}
		// --Handle AC, MC
		var houseSystem = getHouseSystem(layer);
		// AC and MC appear only under Whole Sign: for any other system they are removed even if
		// the config lists them, and for Whole Sign they are added even if it does not. So PERSON
		// with a non-Whole-Sign system never shows RADIX_AC.
		if (!houseSystem.equals(HouseSystem.WHOLE_SIGN)) {
			// fjern AC/MC positioner for andre huse systemer end Whole Sign
			result.remove(PerspectivePlanet.RADIX_AC);
			result.remove(PerspectivePlanet.RADIX_MC);
		}
		else {
			// tilføj AC/MC positioner i tilfælde det ikke er allerede er tilføjet
			result.add(PerspectivePlanet.RADIX_AC);
			result.add(PerspectivePlanet.RADIX_MC);
		}
		// Cached as an unmodifiable view, so callers cannot alter the shared set.
		radixDisplayPlanets.put(layer, Collections.unmodifiableSortedSet(result));
		return radixDisplayPlanets.get(layer);
	}

	/**
	 * Each displayed radix planet is looked up with its own centricity; AC and MC are included
	 * only when the display set holds them.
	 */
	public Map<PerspectivePlanet, Zodiac> getRadixDisplayPlanetPositionMap(Layer layer) {
		if (!radixDisplayPlanetMap.containsKey(layer)) {
			Map<PerspectivePlanet, Zodiac> map = new TreeMap<>();
			getRadixDisplayPlanets(layer).forEach(pp -> {
				// getRadixPlanetPosition is used for every entry, including AC and MC when they
				// are displayed.
				map.put(pp, getRadixPlanetPosition(pp.getCentricity(), pp.planet));
			});
			radixDisplayPlanetMap.put(layer, Collections.unmodifiableMap(map));
		}
		return radixDisplayPlanetMap.get(layer);
	}

	/**
	 * Hent zodiac positioner for de radix planeter der anskueliggøres i en given horkoscop type.
	 * Justere positioner hvis der er "for stor" overlap.
	 * */
	public Map<PerspectivePlanet, Zodiac> getRelocatedRadixDisplayPlanetPositionMap(Layer layer, double orbis) {
		if (!relocatedRadixDisplayPlanetMap.containsKey(layer)) {
			// The Relocator receives the unadjusted positions and the orbis and returns the
			// adjusted map that is then cached per layer.
			relocatedRadixDisplayPlanetMap.put(layer, new Relocator(orbis, getRadixDisplayPlanetPositionMap(layer)).getRelocationMap());
		}
		return relocatedRadixDisplayPlanetMap.get(layer);
	}

	/**
	 * Places each planet group at the midpoint between its first and last member, using the
	 * relocated positions. The result is rebuilt on every call and is not cached.
	 */
	public Map<PlanetGroup, Zodiac> getRelocatedRadixPlanetGroupPositionMap(Layer layer, double orbis) {
		PlanetGroupList pgList = getPlanetGroupList(layer);
		Map<PerspectivePlanet, Zodiac> relocator = getRelocatedRadixDisplayPlanetPositionMap(layer, orbis);
		Map<PlanetGroup, Zodiac> result = new HashMap<>();
		pgList.forEach(pg -> {
			Zodiac z0 = relocator.get(pg.first());
			Zodiac z1 = relocator.get(pg.last());
			// Midpoint by adding half the angle from z0 to z1 to z0. Example: first member at 10°,
			// last at 20°, angle 10, giving 15°.
			Zodiac z = z0.plusAngle(z0.angleTo(z1).times(0.5));
			result.put(pg, z);
		});
		return result;
	}

	/**
	 * Hent prognose planeter der anskueliggøres i et givet horkoscop type.
	 * */
	public SortedSet<PerspectivePlanet> getForecastDisplayPlanets(Layer layer) {
		// Like the radix set, but keeps entries whose temporality reports isForecast, again
		// resolved through getConfiguredPlanet.
		if (forecastDisplayPlanets.containsKey(layer)) {
			return forecastDisplayPlanets.get(layer);
		}
		SortedSet<PerspectivePlanet> result = new TreeSet<>();
		switch (layer) {
		case PERSON:
			horoscopeConfig.getPersonConfig().getDisplayPlanets().forEach(pp -> {
				if (pp.perspective.temporality.isForecast()) {
					pp = getConfiguredPlanet(pp);
					result.add(pp);
				}
			});
			break;
		case SIGNHOUSE:
			horoscopeConfig.getSignhouseConfig().getDisplayPlanets().forEach(pp -> {
				if (pp.perspective.temporality.isForecast()) {
					pp = getConfiguredPlanet(pp);
					result.add(pp);
				}
			});
			break;
		case SOUL:
			horoscopeConfig.getSoulConfig().getDisplayPlanets().forEach(pp -> {
				if (pp.perspective.temporality.isForecast()) {
					pp = getConfiguredPlanet(pp);
					result.add(pp);
				}
			});
			break;
		case SPIRIT:
			horoscopeConfig.getSpiritConfig().getDisplayPlanets().forEach(pp -> {
				if (pp.perspective.temporality.isForecast()) {
					pp = getConfiguredPlanet(pp);
					result.add(pp);
				}
			});
			break;
		default:
			break;
		}
		// Secondary AC and MC are always added, whatever the house system, unlike the radix set,
		// which depends on Whole Sign.
		result.add(PerspectivePlanet.RADIX_AC.withTemporality(Temporality.SECONDARY));
		result.add(PerspectivePlanet.RADIX_MC.withTemporality(Temporality.SECONDARY));
		forecastDisplayPlanets.put(layer, Collections.unmodifiableSortedSet(result));
		return forecastDisplayPlanets.get(layer);
	}

	/**
	 * SECONDARY entries are taken from the configured secondary method and TRANSIT entries from
	 * the transit positions. Entries of any other temporality get no position in this map.
	 */
	public Map<PerspectivePlanet, Zodiac> getForecastDisplayPlanetPositionMap(Layer layer) {
		if (!forecastDisplayPlanetMap.containsKey(layer)) {
			Map<PerspectivePlanet, Zodiac> map = new TreeMap<>();
			getForecastDisplayPlanets(layer).forEach(pp -> {
				// getSecondaryPlanetPosition throws for a secondary method other than NAIBOD,
				// SOLAR_ARC or DIRECTED, so building this map fails in that case.
				if (pp.perspective.temporality.equals(Temporality.SECONDARY)) {
					map.put(pp, getSecondaryPlanetPosition(layer, pp.getCentricity(), pp.planet));
				}
				else if(pp.perspective.temporality.equals(Temporality.TRANSIT)) {
					map.put(pp, getTransitPlanetPosition(layer, pp.getCentricity(), pp.planet));
				}
			});
			// Cached unmodifiable; later lookups for the layer reuse it.
			forecastDisplayPlanetMap.put(layer, Collections.unmodifiableMap(map));
		}
		return forecastDisplayPlanetMap.get(layer);
	}

	/**
	 * Hent zodiac positioner for de forecast planeter der anskueliggøres i et givet horkoscop type.
	 * Justere positioner hvis der er "for stor" overlap.
	 * */
	public Map<PerspectivePlanet, Zodiac> getRelocatedForecastDisplayPlanetPositionMap(Layer layer, double orbis) {
		if (!relocatedForecastDisplayPlanetMap.containsKey(layer)) {
			relocatedForecastDisplayPlanetMap.put(layer, new Relocator(orbis, getForecastDisplayPlanetPositionMap(layer)).getRelocationMap());
		}
		return relocatedForecastDisplayPlanetMap.get(layer);
	}

	/**
	 * Hent Radix- eller forecastposition af en given planet.
	 * */
	public Zodiac getPlanetPosition(PerspectivePlanet perspectivePlanet) {
		// Dispatches on temporality: RADIX reads the radix positions directly, and all other
		// temporalities go through getForecastPlanetPosition, which throws for anything but
		// SECONDARY and TRANSIT.
		Centricity centricity = perspectivePlanet.perspective.centricity;
		Temporality temporality = perspectivePlanet.perspective.temporality;
		Planet planet = perspectivePlanet.planet;
		switch (temporality) {
		case RADIX:
			RadixPositions radixPositions = basicPositionsRegistry.getRadixPositions(radixTime, radixGeoLocation, horoscopeConfig.getAyanamsa());
			return radixPositions.getPlanetPosition(centricity, planet);

		default:
			return getForecastPlanetPosition(centricity, temporality, planet);
		}
	}

	/**
	 * Hent radix planetposition
	 * */
	public Zodiac getRadixPlanetPosition(Centricity centricity, Planet planet) {
		RadixPositions radixPositions = basicPositionsRegistry.getRadixPositions(radixTime, radixGeoLocation, horoscopeConfig.getAyanamsa());
		return radixPositions.getPlanetPosition(centricity, planet);
	}

	/**
	 * Hent forecast planetposition
	 * */
	public Zodiac getForecastPlanetPosition(Centricity centricity, Temporality temporality, Planet p) {
		// Secondary positions depend on the configured method; each one is fetched from the
		// registry with radix time, place, forecast time and ayanamsa.
		switch (temporality) {
		case SECONDARY:
			SecondaryKind secondaryKind = horoscopeConfig.getSecondaryMethod();
			switch (secondaryKind) {
			case NAIBOD:
				NaibodPositions naibodPositions = basicPositionsRegistry.getNaibodPositions(radixTime, radixGeoLocation, forecastTime, horoscopeConfig.getAyanamsa());
				return naibodPositions.getPlanetPosition(centricity, p);

			case SOLAR_ARC:
				SolarArcPositions solarArcPositions = basicPositionsRegistry.getSolarArcPositions(radixTime, radixGeoLocation, forecastTime, horoscopeConfig.getAyanamsa());
				return solarArcPositions.getPlanetPosition(centricity, p);

			case DIRECTED:
				DirectedPositions directedPositions = basicPositionsRegistry.getDirectedPositions(radixTime, radixGeoLocation, forecastTime, horoscopeConfig.getAyanamsa());
				return directedPositions.getPlanetPosition(centricity, p);

			// In this method a secondary method without its own case falls back to transit
			// positions, whereas getSecondaryPlanetPosition throws for the same case.
			default:
				TransitPositions transitPositions = basicPositionsRegistry.getTransitPositions(radixTime, forecastTime, horoscopeConfig.getAyanamsa());
				return transitPositions.getPlanetPosition(centricity, p);
			}

		case TRANSIT:
			// Transit positions need no place, only the radix time, the forecast time and the
			// ayanamsa.
			TransitPositions transitPositions = basicPositionsRegistry.getTransitPositions(radixTime, forecastTime, horoscopeConfig.getAyanamsa());
			return transitPositions.getPlanetPosition(centricity, p);

		default:
			throw new IllegalArgumentException(String.format("Prognose position kan ikke beregnes for %s %s %s", centricity, temporality, p));
		}
	}

	/**
	 * Hent planeter positioner der anvendes til Radix Analyse for et givet horkoscop type.
	 * */
	public Set<PerspectivePlanet> getRadixAnalysisPlanets(Layer layer) {
		// Only PERSON and SIGNHOUSE have analysis planets. Each configured one, after resolution,
		// must be among the displayed radix planets, otherwise an IllegalArgumentException is
		// thrown.
		if (radixAnalysisPlanetsMap.containsKey(layer)) {
			return radixAnalysisPlanetsMap.get(layer);
		}
		Set<PerspectivePlanet> set = new TreeSet<>();
		switch (layer) {
		case PERSON: {
			Map<PerspectivePlanet, Zodiac> radixDisplayMap = getRadixDisplayPlanetPositionMap(layer);
			horoscopeConfig.getPersonConfig().getAnalysisPlanets().forEach(pp -> {
				pp = getConfiguredPlanet(pp);
				// The check runs against the display position map, so an analysis planet hidden by
				// the display rules, such as AC under a non-Whole-Sign system, is rejected.
				if (radixDisplayMap.containsKey(pp)) {
					set.add(pp);
				}
				else {
					throw new IllegalArgumentException(String.format("Personlig analyse planet %s mangler i viste planeter", pp));
				}
			});
			// Stored only after every planet has passed the check; a failure leaves nothing
			// cached, so the next call checks again and throws again.
			radixAnalysisPlanetsMap.put(layer, Collections.unmodifiableSet(set));
			break;
		}
		case SIGNHOUSE: {
			Map<PerspectivePlanet, Zodiac> radixDisplayMap = getRadixDisplayPlanetPositionMap(layer);
			horoscopeConfig.getSignhouseConfig().getAnalysisPlanets().forEach(pp -> {
				pp = getConfiguredPlanet(pp);
				if (radixDisplayMap.containsKey(pp)) {
					set.add(pp);
				}
				else {
					throw new IllegalArgumentException(String.format("Tegnhus analyse planet %s mangler i viste planeter", pp));
				}
			});
			radixAnalysisPlanetsMap.put(layer, Collections.unmodifiableSet(set));
			break;
		}
		default:
			throw new IllegalArgumentException(String.format("Radix Analyse understøttes ikke for horoskop: %s", layer));
		}
		return radixAnalysisPlanetsMap.get(layer);
	}

	/**
	 * Only SOUL and SPIRIT have ray-triangle planets. Configured entries that are not RADIX are
	 * skipped silently; the remaining ones must be displayed or the call throws.
	 */
	public Set<PerspectivePlanet> getRadixRayTrianglePlanets(Layer layer) {
		if (rayTrianglePlanetsMap.containsKey(layer)) {
			return rayTrianglePlanetsMap.get(layer);
		}
		Set<PerspectivePlanet> set = new TreeSet<>();
		switch (layer) {
		case SOUL: {
			Map<PerspectivePlanet, Zodiac> radixDisplayPlanetMap = getRadixDisplayPlanetPositionMap(layer);
			horoscopeConfig.getSoulConfig().getRayTrianglePlanets().forEach(pp -> {
				// The return inside forEach only skips the current entry; it does not leave the
				// method.
				if (pp.getTemporality() != Temporality.RADIX) {
					return;
				}
				pp = getConfiguredPlanet(pp);
				if (radixDisplayPlanetMap.containsKey(pp)) {
					set.add(pp);
				}
				else {
					throw new IllegalArgumentException(String.format("Sjæl stråle triangel planet %s mangler i viste planeter", pp));
				}
			});
			rayTrianglePlanetsMap.put(layer, Collections.unmodifiableSet(set));
			break;
		}
		case SPIRIT: {
			Map<PerspectivePlanet, Zodiac> radixDisplayPlanetMap = getRadixDisplayPlanetPositionMap(layer);
			horoscopeConfig.getSpiritConfig().getRayTrianglePlanets().forEach(pp -> {
				if (pp.getTemporality() != Temporality.RADIX) {
					return;
				}
				pp = getConfiguredPlanet(pp);
				if (radixDisplayPlanetMap.containsKey(pp)) {
					set.add(pp);
				}
				else {
					throw new IllegalArgumentException(String.format("Ånd stråle triangel planet %s mangler i viste planeter", pp));
				}
			});
			rayTrianglePlanetsMap.put(layer, Collections.unmodifiableSet(set));
			break;
		}
		default:
			throw new IllegalArgumentException(String.format("Stråle triangler understøttes ikke for horoskop: %s", layer));
		}
		return rayTrianglePlanetsMap.get(layer);
	}

	/**
	 * Hent radix planet aspekter for et givet horkoscop type.
	 * */
	public List<Aspect<PerspectivePlanet>> getRadixPlanetAspects(Layer layer) {
		// For PERSON and SIGNHOUSE, collectAspectLists fills both the plain and the dashed cache,
		// so whichever getter runs first pays for both.
		if (radixPlanetAspectsMap.containsKey(layer)) {
			return radixPlanetAspectsMap.get(layer);
		}

		// Any other layer throws before anything is cached.
		switch (layer) {
		case PERSON:
		case SIGNHOUSE:
			collectAspectLists(layer);
			return radixPlanetAspectsMap.get(layer);
		default:
			throw new IllegalArgumentException(String.format("Radix Aspekt understøttes ikke for horoskop: %s", layer));
		}
	}

	/**
	 * Hent stiplede radix planet aspekter for et givet horkoscop type.
	 * */
	public List<Aspect<PerspectivePlanet>> getRadixPlanetDashedAspects(Layer layer) {
		if (radixPlanetDashedAspectsMap.containsKey(layer)) {
			return radixPlanetDashedAspectsMap.get(layer);
		}

		switch (layer) {
		case PERSON:
		case SIGNHOUSE:
			collectAspectLists(layer);
			return radixPlanetDashedAspectsMap.get(layer);
		default:
			throw new IllegalArgumentException(String.format("Radix Aspekt understøttes ikke for horoskop: %s", layer));
		}
	}

	/**
	 * Hent aspekter for et konkret prognose horoscop.
	 * */
	public List<Aspect<PerspectivePlanet>> getForecastPlanetAspects(Layer layer) {
		// collectForecastAspectLists fills both forecast caches at once, just as the radix getters
		// do.
		if (forecastPlanetAspectsMap.containsKey(layer)) {
			return forecastPlanetAspectsMap.get(layer);
		}
		switch (layer) {
		case PERSON:
		case SIGNHOUSE:
			collectForecastAspectLists(layer);
			return forecastPlanetAspectsMap.get(layer);
		default:
			throw new IllegalArgumentException(String.format("Aspekter understøttes ikke for horoskop: %s", layer));
		}
	}

	/**
	 * Hent stiplede aspekter for et konkret prognose horoscop.
	 * */
	public List<Aspect<PerspectivePlanet>> getForecastPlanetDashedAspects(Layer layer) {
		if (forecastPlanetDashedAspectsMap.containsKey(layer)) {
			return forecastPlanetDashedAspectsMap.get(layer);
		}
		switch (layer) {
		case PERSON:
		case SIGNHOUSE:
			collectForecastAspectLists(layer);
			return forecastPlanetDashedAspectsMap.get(layer);
		default:
			throw new IllegalArgumentException(String.format("Aspekter understøttes ikke for horoskop: %s", layer));
		}
	}

	/**
	 * Hent planet grupper for et konkret radix horoscop:
	 * konjunktioner for Person/Tegnhus, tegn for Sjæl/Ånd.
	 * */
	public PlanetGroupList getPlanetGroupList(Layer layer) {
		// PERSON and SIGNHOUSE group by conjunction chains, SOUL and SPIRIT by sign. Any other
		// layer gets an empty list, which is cached as well.
		if (planetGroupsMap.containsKey(layer)) {
			return planetGroupsMap.get(layer);
		}
		PlanetGroupList planetGroups = new PlanetGroupList();
		switch (layer) {
		case PERSON:
		case SIGNHOUSE:
			collectAspectPlanetGroups(layer, planetGroups);
			break;
		case SOUL:
		case SPIRIT:
			collectRayTrianglePlanetGroups(layer, planetGroups);
			break;
		default:
			break;
		}
		// The list is cached as is, not wrapped unmodifiable.
		planetGroupsMap.put(layer, planetGroups);
		return planetGroupsMap.get(layer);
	}

	/**
	 * Maps each plain radix planet aspect to an aspect between the groups that contain its two
	 * planets.
	 */
	public Set<Aspect<PlanetGroup>> getRadixPlanetGroupAspects(Layer layer) {
		if (planetGroupAspectsMap.containsKey(layer)) {
			return planetGroupAspectsMap.get(layer);
		}
		switch (layer) {
		case PERSON:
		case SIGNHOUSE:
			PlanetGroupList planetGroupList = getPlanetGroupList(layer);
			List<Aspect<PerspectivePlanet>> planetAspects = getRadixPlanetAspects(layer);
			Set<Aspect<PlanetGroup>> aspectResultSet = new HashSet<>();
			planetAspects.forEach(pa -> {
				// PERSON aspects may involve AC and MC taken from the axis map even when they are
				// not displayed, and then they have no group; such aspects are dropped.
				if (planetGroupList.planetIndexOf(pa.getP1()) < 0 || planetGroupList.planetIndexOf(pa.getP2()) < 0) {
					return; // AC/MC indgår ikke i planet grupper for andre huse systemer end Whole Sign
				}
				PlanetGroup pg1 = planetGroupList.get(planetGroupList.planetIndexOf(pa.getP1()));
				PlanetGroup pg2 = planetGroupList.get(planetGroupList.planetIndexOf(pa.getP2()));
				AspectKind ak = pa.getKind();
				// Two members of one group that aspect the same other group map to the same pair
				// of groups. The HashSet merges such repeats as far as Aspect's equals and
				// hashCode treat them as equal.
				Aspect<PlanetGroup> pga = Aspect.of(ak, pg1, pg2);
				aspectResultSet.add(pga);
			});
			// Unlike the planet aspect lists, the group aspects are an unordered set.
			planetGroupAspectsMap.put(layer, Collections.unmodifiableSet(aspectResultSet));
			return planetGroupAspectsMap.get(layer);
		default:
			throw new IllegalArgumentException(String.format("Aspekter understøttes ikke af horoskop %s", layer));
		}
	}

	public Set<Aspect<PlanetGroup>> getRadixPlanetGroupDashedAspects(Layer layer) {
		if (planetGroupDashedAspectsMap.containsKey(layer)) {
			return planetGroupDashedAspectsMap.get(layer);
		}
		switch (layer) {
		case PERSON:
		case SIGNHOUSE:
			PlanetGroupList planetGroupList = getPlanetGroupList(layer);
			List<Aspect<PerspectivePlanet>> planetAspects = getRadixPlanetDashedAspects(layer);
			Set<Aspect<PlanetGroup>> aspectResultSet = new HashSet<>();
			planetAspects.forEach(pa -> {
				if (planetGroupList.planetIndexOf(pa.getP1()) < 0 || planetGroupList.planetIndexOf(pa.getP2()) < 0) {
					return; // AC/MC indgår ikke i planet grupper for andre huse systemer end Whole Sign
				}
				PlanetGroup pg1 = planetGroupList.get(planetGroupList.planetIndexOf(pa.getP1()));
				PlanetGroup pg2 = planetGroupList.get(planetGroupList.planetIndexOf(pa.getP2()));
				AspectKind ak = pa.getKind();
				Aspect<PlanetGroup> pga = Aspect.of(ak, pg1, pg2);
				aspectResultSet.add(pga);
			});
			planetGroupDashedAspectsMap.put(layer, Collections.unmodifiableSet(aspectResultSet));
			return planetGroupDashedAspectsMap.get(layer);

		default:
			throw new IllegalArgumentException(String.format("Aspekter understøttes ikke af horoskop %s", layer));
		}
	}

	/**
	 * Alle planter der kan deltage i aspekter (altså ikke AC/MC/Lykkepunkter)
	 * men ikke deltager i nogen aspekter i den givne horskop type.
	 * */
	public Set<PerspectivePlanet> getNoAspectPlanets(Layer layer) {
		// Starts from every planet named on either side of any of the layer's plain aspect rules,
		// keeps only the displayed ones, removes AC, MC and both lots, then removes every planet
		// that appears in a plain radix aspect. Dashed aspects do not count.
		if (noAspectPlanetMap.containsKey(layer)) {
			return noAspectPlanetMap.get(layer);
		}
		Set<PerspectivePlanet> noAspectPlanets = new TreeSet<>();
		List<AspectRule> aspectRules;
		switch (layer) {
		case PERSON:
			aspectRules = getChartConfig().getPersonConfig().getAspectRules();
			break;
		case SIGNHOUSE:
			aspectRules = getChartConfig().getSignhouseConfig().getAspectRules();
			break;
		default:
			throw new IllegalArgumentException(String.format("Aspekter understøttes ikke af horoskop %s", layer));
		}
		// Rule entries are taken as listed, without getConfiguredPlanet, before they are
		// intersected with the displayed planets.
		aspectRules.forEach(ar -> {
			noAspectPlanets.addAll(ar.getPlanets1());
			noAspectPlanets.addAll(ar.getPlanets2());
		});
		// Alle viste planter der kan deltage i aspekter (altså ikke AC/MC/Lykkepunkter)
		noAspectPlanets.retainAll(getRadixDisplayPlanetPositionMap(layer).keySet());
		// AC, MC and both lots are removed even if they are displayed and lack aspects, so they
		// are never reported as unaspected.
		noAspectPlanets.remove(PerspectivePlanet.RADIX_AC);
		noAspectPlanets.remove(PerspectivePlanet.RADIX_MC);
		noAspectPlanets.remove(PerspectivePlanet.RADIX_PARS_FORTUNA);
		noAspectPlanets.remove(PerspectivePlanet.RADIX_PARS_FUTURA);

		// Computing this also fills the radix aspect caches for the layer.
		List<Aspect<PerspectivePlanet>> planetAspects = getRadixPlanetAspects(layer);
		planetAspects.forEach(pa -> {
			noAspectPlanets.remove(pa.getP1());
			noAspectPlanets.remove(pa.getP2());
		});
		noAspectPlanetMap.put(layer, Collections.unmodifiableSet(noAspectPlanets));
		return noAspectPlanetMap.get(layer);
	}

	/**
	 * Hent List of RayTriangle planet grupper og stråle navne for et givet horkoscop type.
	 * */
	public List<RayTriangle> getRayTriangles(Layer layer) {
		// Builds one RayTriangle per Ray value: each ray's signs are mapped to the planet group in
		// that sign, or to PlanetGroup.EMPTY when no group occupies it.
		if (rayTriangleMap.containsKey(layer)) {
			return rayTriangleMap.get(layer);
		}
		List<RayTriangle> rayTriangles = new ArrayList<>();
		// Keyed by sign; every sign receives an entry below, so the lookups in the Ray loop always
		// find a group.
		Map<Sign, PlanetGroup> signPlanetGroupMap = new TreeMap<>();
		switch (layer) {
		case SOUL:
		case SPIRIT:
			PlanetGroupList planetGroupList = getPlanetGroupList(layer);
			// For SOUL and SPIRIT every group holds planets of a single sign, so its first
			// member's radix position gives the group's sign.
			planetGroupList.forEach(pg -> {
				// det første radix planet i PlanetGroup giver tegnposition:
				var pp = pg.first();
				Zodiac z = getRadixPlanetPosition(pp.getCentricity(), pp.planet);
				signPlanetGroupMap.put(z.sign, pg);
			});
			// Signs without planets are filled with PlanetGroup.EMPTY so every ray's sign list
			// resolves to a group.
			for (Sign s: Sign.values()) {
				if (!signPlanetGroupMap.containsKey(s)) {
					signPlanetGroupMap.put(s, PlanetGroup.EMPTY);
				}
			}
			// Groups are listed in the order of the ray's signList, which keeps each group tied to
			// its sign position in the triangle.
			Arrays.stream(Ray.values()).forEach(r -> {
				List<PlanetGroup> list = new ArrayList<>();
				r.signList.forEach(s -> {
					list.add(signPlanetGroupMap.get(s));
				});
				rayTriangles.add(RayTriangle.of(r, list));
			});
			rayTriangleMap.put(layer, Collections.unmodifiableList(rayTriangles));
			return rayTriangleMap.get(layer);
		default:
			throw new IllegalArgumentException(String.format("Stråler understøttes ikke af horoskop %s", layer));
		}
	}

	/**
	 * Hent List of prognose RayTriangle planet grupper og stråle navne for et givet horkoscop type.
	 * */
	public List<RayTriangle> getForecastRayTriangles(Layer layer) {
		// Derives forecast triangles from the radix ones: a forecast planet may fill an empty sign
		// of a triangle, provided it passes the checks below.
		if (forecastRayTriangleMap.containsKey(layer)) {
			return forecastRayTriangleMap.get(layer);
		}
		List<RayTriangle> forecastRayTriangles = new ArrayList<>();
		// Each radix triangle is handled on its own; the returns inside this lambda only skip that
		// triangle.
		getRayTriangles(layer).forEach(rt -> {
			// Only triangles whose size() is 2 are processed; all others produce no forecast
			// triangle.
			if (rt.size() != 2) {
				return;
			}
			// Radix planets from the occupied signs, kept so the filter below can match forecast
			// planets against them by planet.
			Set<PerspectivePlanet> radixRayPlanets = new TreeSet<>(); // for at nemmere at finde garant planeter
			SortedSet<PerspectivePlanet> forecastPlanets = new TreeSet<>();
			// An AtomicReference is used because the lambda below cannot assign a local variable;
			// it holds the empty sign in which forecast planets were found.
			AtomicReference<Sign> forecastSign = new AtomicReference<>();
			// Empty signs collect the forecast display planets whose forecast position lies in
			// that sign; occupied signs add their radix members to radixRayPlanets.
			rt.getRay().signList.forEach(sign -> {
				// When more than one sign of the ray is empty, forecast planets from all of them
				// are collected and forecastSign keeps the last sign with a hit.
				if (rt.getPlanetGroup(sign).isEmpty()) {
					getForecastDisplayPlanetPositionMap(layer).forEach((pp, z) -> {
						if (z.sign.equals(sign)) {
							forecastSign.set(sign);
							forecastPlanets.add(pp);
						}
					});
				} else {
					rt.getPlanetGroup(sign).forEach(pp -> {
						radixRayPlanets.add(pp);
					});
				}
			});
			// No forecast planet sits in an empty sign of this ray, so no forecast triangle is
			// made.
			if (forecastPlanets.isEmpty() || forecastSign.get() == null) {
				return;
			}

			// det er ikke nok kun at udelukke invicerede planeter
			// de skal også garantere for at planeterne i de øvrige tegnhus forbliver i deres respektive tegnhus
			// - dvs. skal stå ruler for det givne tegn medmindre de allerede er ude blandt radix planeterne i strålen
			forecastPlanets.removeIf(fp -> {
				// A forecast planet stays when it is the ray's sacred or non-sacred planet, when
				// it rules the sign it sits in, or when the same planet is already among the radix
				// ray planets; all others are removed.
				var p = fp.planet;
				var s = forecastSign.get();
				if (p.equals(rt.getRay().sacredPlanet) || p.equals(rt.getRay().nonSacredPlanet)){
					// -sacredPlanet invicerede/besudlede med dominansen for de hellige planeter
					// -nonSacredPlanet besudlede af dominansen for de profane planeter
					return false;
				}
				if (Rulers.isRuledBy(s, p)) {
					// planeter der står ruler i et tegnhus er garanter for dette tegnhus:
					return false;
				}
				// planeter der findes blandt radix strålen planeter er også garanter for at strålen eksisterer videre:
				for (PerspectivePlanet rp: radixRayPlanets) {
					if (rp.planet.equals(p)) {
						return false;
					}
				}
				return true; // ellers skal de fjernes fra forecastPlanets (prognose invicerede planeter)
			});
			// Checked again because the filter may have emptied the set.
			if (forecastPlanets.isEmpty() || forecastSign.get() == null) {
				// intet tegnhus invicerede planeter i stjernetegnets bredde
				return;
			}
			// The forecast planets form a new group in forecastSign; the other signs keep their
			// radix groups, in the ray's sign order.
			Sign sign = forecastSign.get();
			// A capacity of three matches the three groups each triangle receives, one per sign in
			// signList.
			List<PlanetGroup> planetGroupList = new ArrayList<>(3);
			rt.getRay().signList.forEach(s -> {
				if (sign.equals(s)) {
					planetGroupList.add(PlanetGroup.of(forecastPlanets));
				} else {
					planetGroupList.add(rt.getPlanetGroup(s));
				}
			});
			RayTriangle forecastRayTriangle = RayTriangle.of(rt.getRay(), planetGroupList);
			forecastRayTriangles.add(forecastRayTriangle);
		});

		forecastRayTriangleMap.put(layer, Collections.unmodifiableList(forecastRayTriangles));
		return forecastRayTriangleMap.get(layer);
	}

	/**
	 * Saml stregtegns planet grupper for et givet horoskop.
	 * */
	private void collectAspectPlanetGroups(Layer layer, PlanetGroupList planetGroupList) {

		// Sign-split conjunctions apply only to SIGNHOUSE when its config asks for them; PERSON
		// always joins conjunctions across signs.
		boolean splitSignConjunction = layer.equals(Layer.SIGNHOUSE) && horoscopeConfig.getSignhouseConfig().getSplitSignConjunctions();

		// Sorter planeterne efter position i zodiac'en
		// husk at der kan være flere planeter i samme zodiac grad!
		SortedMap<Zodiac, PerspectivePlanet> sortedPlanets = new TreeMap<>();
		// Keys are positions, so the iteration below visits the planets in zodiac order.
		getRadixDisplayPlanetPositionMap(layer).forEach((p, z) -> {
			sortedPlanets.put(z, p);
		});

		// Every planet starts as its own one-member group, in zodiac order.
		sortedPlanets.forEach((z, p) -> {
			planetGroupList.add(PlanetGroup.of(p));
		});

		// Passes repeat until one of them joins nothing, because a join can make groups adjacent
		// that were not adjacent before.
		boolean modified = true;
		// Computing the radix aspects here fills both radix aspect caches for the layer.
		var radixAspects = getRadixPlanetAspects(layer);
		// Example: A at 10°, B at 14°, C at 18° with conjunctions A-B and B-C. The first pass
		// joins A and B, then B's group and C, leaving one group; the second pass joins nothing,
		// the size stays the same, and the loop ends.
		while (modified) {
			final int size = planetGroupList.size();
			for (var a : radixAspects) {
				if (!a.getKind().equals(AspectKind.CONJUNCTION)) {
					continue;
				}
				var p1 = a.getP1();
				var p2 = a.getP2();
				// With splitting on, a conjunction across a sign boundary never joins groups.
				if (splitSignConjunction) {
					var z1 = getRadixDisplayPlanetPositionMap(layer).get(p1);
					var z2 = getRadixDisplayPlanetPositionMap(layer).get(p2);
					if (!z1.sign.equals(z2.sign)) {
						continue;
					}
				}
				// Da vi har sorteret planeterne efter zodiac position
				// betyder det at vi kun behøver at kigge i liste elementet og det foregående
				// for at afgøre om de udgør en gruppe eller ej
				final var i1 = planetGroupList.planetIndexOf(p1);
				// Indexes are re-read for every aspect because earlier joins shift the group
				// positions.
				final var i2 = planetGroupList.planetIndexOf(p2);
				if (i1 < 0 || i2 < 0) {
					continue; // AC/MC indgår ikke i planet grupper for andre huse systemer end Whole Sign
				}
				// Groups are joined only when one directly follows the other; the modulo lets the
				// last group join the first, which covers conjunctions across the end of the
				// sorted order. joinNext is always called with the earlier index.
				if (((i1+1) % planetGroupList.size()) == i2) {
					planetGroupList.joinNext(i1);
				} else if (((i2+1) % planetGroupList.size()) == i1) {
					planetGroupList.joinNext(i2);
				}
			}
			// A pass that shrank the list triggers another pass; an unchanged size ends the loop.
			modified = planetGroupList.size() < size;
		}
	}

	/**
	 * Orders the layer's radix ray-triangle planets by position and splits them into runs that
	 * share a sign, one PlanetGroup per run.
	 */
	private void collectRayTrianglePlanetGroups(Layer layer, PlanetGroupList planetGroups) {
		SortedMap<Zodiac, PerspectivePlanet> sortedPlanets = new TreeMap<>();
		switch (layer) {
		case SOUL:
			// Only RADIX entries are used, each resolved and positioned from the radix display
			// map; SOUL rejects a planet without a displayed position.
			horoscopeConfig.getSoulConfig().getRayTrianglePlanets().stream().filter(PerspectivePlanet.RADIX).forEach(p -> {
				p = getConfiguredPlanet(p);
				Zodiac z = getRadixDisplayPlanetPositionMap(layer).get(p);
				if (z == null) {
					throw new IllegalArgumentException(new StringBuilder("Illegal (null) zodiac for planet ").append(p).toString());
				}
				sortedPlanets.put(z, p);
			});
			break;
		case SPIRIT:
			horoscopeConfig.getSpiritConfig().getRayTrianglePlanets().stream().filter(PerspectivePlanet.RADIX).forEach(p -> {
				p = getConfiguredPlanet(p);
				Zodiac z = (Zodiac) getRadixDisplayPlanetPositionMap(layer).get(p);
				sortedPlanets.put(z, p);
			});
			break;
		default:
			throw new IllegalArgumentException(String.format("Stråle Triangler understøttes ikke af horoskop %s", layer));
		}
		// The sign starts as null, so the first entry always opens a new run.
		Sign sign = null;
		List<PerspectivePlanet> list = new ArrayList<>();
		// Because the entries are sorted by position, planets of one sign are consecutive, so a
		// change of sign closes the current group.
		for (var e : sortedPlanets.entrySet()) {
			if (e.getKey().sign.equals(sign)) {
				list.add(e.getValue());
			} else {
				if (list.size() > 0) {
					planetGroups.add(PlanetGroup.of(list));
					list.clear();
				}
				sign = e.getKey().sign;
				list.add(e.getValue());
			}
		}
		// Flushes the last run, which no later sign change can close.
		if (list.size() > 0) {
			planetGroups.add(PlanetGroup.of(list));
			list.clear();
		}
	}

	/**
	 * Saml stregtegns aspekter for et givet horoscop. Med og uden stiplede.
	 * (Til Person Horoscopet inkluderes Radix Ascendent og Medium Coeli/Imum Coeli.)
	 * */
	private void collectAspectLists(Layer layer) {

		// PERSON uses a copy of the display positions with AC and MC set from the axis map, so
		// they take part even when not displayed; SIGNHOUSE uses the display map as is, with
		// conjunctions optionally split by sign.
		Map<PerspectivePlanet, Zodiac> radixMap;
		boolean splitConjunctions;
		switch (layer) {
		case PERSON:
			// -tilføj radix Ascendent/MC til samlingen
			radixMap = new TreeMap<>(getRadixDisplayPlanetPositionMap(layer));
			// put overwrites any displayed AC or MC entry, so the axis position is the one used
			// for aspects.
			radixMap.put(PerspectivePlanet.RADIX_AC, getRadixAxisMap().get(Axis.ACDC));
			radixMap.put(PerspectivePlanet.RADIX_MC, getRadixAxisMap().get(Axis.MCIC));
			splitConjunctions = false;
			break;
		case SIGNHOUSE:
			radixMap = getRadixDisplayPlanetPositionMap(layer);
			splitConjunctions = getChartConfig().getSignhouseConfig().getSplitSignConjunctions();
			break;
		default:
			throw new IllegalArgumentException(String.format("Radix Aspekt understøttes ikke for horoskop: %s", layer));
		}
		List<Aspect<PerspectivePlanet>> aspectList = new ArrayList<>();
		List<Aspect<PerspectivePlanet>> dashedAspectList = new ArrayList<>();
		// Checks every unordered pair once; for each pair the first plain rule that yields an
		// aspect and admits both planets wins, and only if none does are the dashed rules tried.
		for (var p1 : radixMap.keySet()) {
			var z1 = radixMap.get(p1);
			for (var p2 : radixMap.keySet()) {
				// compareTo skips a planet paired with itself and the second ordering of each
				// pair.
				if (p1.compareTo(p2) >= 0) {
					continue; // <-- skip identiske og/eller gjorte planeter
				}
				var z2 = radixMap.get(p2);
				// The angle from z1 to z2 is tested against each rule's orbis.
				var a = z1.angleTo(z2);
				AspectKind ak = null;
				boolean found = false;
				// Rules are tried in list order, so an earlier rule takes precedence when several
				// match the same angle.
				for (AspectRule rule : (layer.equals(Layer.SIGNHOUSE) ? horoscopeConfig.getSignhouseConfig().getAspectRules() : horoscopeConfig.getPersonConfig().getAspectRules())) {
					ak = rule.getAspectKindWithinOrbis(a);
					if (ak == null) {
						continue;
					}
					// A split conjunction only skips this rule; a later rule may still claim the
					// pair with another aspect kind.
					if (splitConjunctions && ak.equals(AspectKind.CONJUNCTION)) {
						if (!z1.sign.equals(z2.sign)) {
							continue;
						}
					}
					// -check at planeterne kan lade sig ramme af regel'en
					boolean planetsOk = false;
					// A rule applies when the two planets sit on opposite sides of it, in either
					// order, after each side is resolved through containsConfigured.
					if (containsConfigured(rule.getPlanets1(), p1) && containsConfigured(rule.getPlanets2(), p2)) {
						planetsOk = true;
					} else if (containsConfigured(rule.getPlanets1(), p2) && containsConfigured(rule.getPlanets2(), p1)) {
						planetsOk = true;
					}
					if (planetsOk) {
						found = true;
						break; // <-- bekræftet
					}
				}
				// ak still holds the kind from the rule that broke the loop, so the aspect gets
				// that rule's kind.
				if (found) {
					Aspect<PerspectivePlanet> aspect;
					// Planet order in the aspect follows the sign of the angle from z1 to z2, not
					// compareTo, so the orientation reflects direction.
					if (a.signedAngle >= 0.0) {
						aspect = Aspect.of(ak, p1, p2);
					} else {
						aspect = Aspect.of(ak, p2, p1);
					}
					aspectList.add(aspect);
				} else {
					// Dashed rules apply only when no plain rule matched, and the sign split for
					// conjunctions is not applied to them.
					for (AspectRule rule : (layer.equals(Layer.SIGNHOUSE) ? horoscopeConfig.getSignhouseConfig().getDashedAspectRules() : horoscopeConfig.getPersonConfig().getDashedAspectRules())) {
						ak = rule.getAspectKindWithinOrbis(a);
						if (ak == null) {
							continue;
						}
						// -check at planeterne kan lade sig ramme af regel'en
						boolean planetsOk = false;
						if (containsConfigured(rule.getPlanets1(), p1) && containsConfigured(rule.getPlanets2(), p2)) {
							planetsOk = true;
						} else if (containsConfigured(rule.getPlanets1(), p2) && containsConfigured(rule.getPlanets2(), p1)) {
							planetsOk = true;
						}
						if (planetsOk) {
							Aspect<PerspectivePlanet> aspect;
							if (a.signedAngle >= 0.0) {
								aspect = Aspect.of(ak, p1, p2);
							} else {
								aspect = Aspect.of(ak, p2, p1);
							}
							dashedAspectList.add(aspect);
							break; // <-- bekræftet
						}
					}
				}
			}
		}
		// Both lists are stored together and unmodifiable, so each radix aspect getter finds its
		// list already built.
		radixPlanetAspectsMap.put(layer, Collections.unmodifiableList(aspectList));
		radixPlanetDashedAspectsMap.put(layer, Collections.unmodifiableList(dashedAspectList));
	}

	/**
	 * Saml alle aspekter mellem radix horoscop og det givet prognose horoscop.
	 * */
	private void collectForecastAspectLists(Layer layer) {

		// Pairs every forecast planet with every radix planet, forecast first. Rules are matched
		// in one direction only: the forecast planet must be in planets1 and the radix planet in
		// planets2.
		List<PerspectivePlanet> forecastPlanets = new ArrayList<>(getForecastDisplayPlanets(layer));
		List<PerspectivePlanet> radixPlanets = new ArrayList<>(getRadixDisplayPlanets(layer));
		List<Aspect<PerspectivePlanet>> forecastAspects = new ArrayList<>();
		List<Aspect<PerspectivePlanet>> forecastDashedAspects = new ArrayList<>();
		List<AspectRule> aspectRules;
		List<AspectRule> dashedAspectRules;
		switch (layer) {
		case PERSON:
			aspectRules = horoscopeConfig.getPersonConfig().getAspectRules();
			dashedAspectRules = horoscopeConfig.getPersonConfig().getDashedAspectRules();
			break;
		case SIGNHOUSE:
			aspectRules = horoscopeConfig.getSignhouseConfig().getAspectRules();
			dashedAspectRules = horoscopeConfig.getSignhouseConfig().getDashedAspectRules();
			break;
		default:
			throw new IllegalArgumentException(String.format("Aspekter understøttes ikke for horoskop: %s", layer));
		}

		// -tilføj også radix og prognose ascendent/MC
		forecastPlanets.add(PerspectivePlanet.RADIX_AC.withTemporality(Temporality.SECONDARY));
		// The radix side also gets RADIX_AC and RADIX_MC here, so they are compared even when the
		// house system keeps them out of the display set.
		forecastPlanets.add(PerspectivePlanet.RADIX_MC.withTemporality(Temporality.SECONDARY));
		radixPlanets.add(PerspectivePlanet.RADIX_AC);
		radixPlanets.add(PerspectivePlanet.RADIX_MC);

		// -hver forecast planet mod alle radix planeter
		for (var fp : forecastPlanets) {
			// The forecast position comes from the forecast display map, which holds secondary AC
			// and MC because getForecastDisplayPlanets always adds them.
			var fz = getForecastDisplayPlanetPositionMap(layer).get(fp);
			for (var rp : radixPlanets) {
				var rz = getRadixDisplayPlanetPositionMap(layer).get(rp);
				// Under a non-Whole-Sign system radix AC and MC are missing from the display map,
				// so their position is read from the radix positions instead.
				if (rz == null) {
					// radix AC/MC vises ikke for andre huse systemer end Whole Sign
					rz = getRadixPlanetPosition(rp.getCentricity(), rp.planet);
					// A missing radix position stops the whole computation with the planet named
					// in the message.
					if (rz == null) {
						throw new RuntimeException(String.format("rp = %s", rp));
					}
				}
				var a = fz.angleTo(rz);
				boolean found = false;
				// The first plain rule that yields an aspect and admits the pair wins; dashed
				// rules are tried only when none does.
				for (var rule : aspectRules) {
					var ak = rule.getAspectKindWithinOrbis(a);
					if (ak == null) {
						continue;
					}
					// Unlike the radix pass, only the forecast-to-planets1, radix-to-planets2
					// direction is checked.
					if (containsConfigured(rule.getPlanets1(), fp) && containsConfigured(rule.getPlanets2(), rp)) {
						found = true;
						forecastAspects.add(Aspect.of(ak, fp, rp));
						break;
					}
				}
				// Dashed aspects are only recorded for pairs without a plain aspect, so a pair
				// never lands in both lists.
				if (!found) {
					for (var rule : dashedAspectRules) {
						var ak = rule.getAspectKindWithinOrbis(a);
						if (ak == null) {
							continue;
						}
						if (containsConfigured(rule.getPlanets1(), fp) && containsConfigured(rule.getPlanets2(), rp)) {
							forecastDashedAspects.add(Aspect.of(ak, fp, rp));
							break;
						}
					}
				}
			}
		}
		// Both forecast lists are stored together, so the second getter finds its list already
		// built.
		forecastPlanetAspectsMap.put(layer, Collections.unmodifiableList(forecastAspects));
		forecastPlanetDashedAspectsMap.put(layer, Collections.unmodifiableList(forecastDashedAspects));
	}

	/**
	 * Undersøg om p findes blandt planets, når disse er konfigureret.
	 * */
	private boolean containsConfigured(SortedSet<PerspectivePlanet> planets, PerspectivePlanet p) {
		// Resolves each rule entry before comparing, so a rule listing a generic node or lot
		// matches the concrete planet the config selects, such as the true or mean node.
		for (var pp : planets) {
			// The comparison uses the full PerspectivePlanet, so the perspective must match as
			// well as the planet.
			if (p.equals(getConfiguredPlanet(pp))) {
				return true;
			}
		}
		return false;
	}

	private Zodiac getSecondaryPlanetPosition(Layer layer, Centricity centricity, Planet planet) {
		// Only NAIBOD, SOLAR_ARC and DIRECTED are served; any other method throws. The layer is
		// used only in the error message.
		switch (horoscopeConfig.getSecondaryMethod()) {
		case NAIBOD:
			NaibodPositions naibodPositions = basicPositionsRegistry.getNaibodPositions(radixTime, radixGeoLocation, forecastTime, horoscopeConfig.getAyanamsa());
			return naibodPositions.getPlanetPosition(centricity, planet);

		case SOLAR_ARC:
			SolarArcPositions solarArcPositions = basicPositionsRegistry.getSolarArcPositions(radixTime, radixGeoLocation, forecastTime, horoscopeConfig.getAyanamsa());
			return solarArcPositions.getPlanetPosition(centricity, planet);

		case DIRECTED:
			DirectedPositions directedPositions = basicPositionsRegistry.getDirectedPositions(radixTime, radixGeoLocation, forecastTime, horoscopeConfig.getAyanamsa());
			return directedPositions.getPlanetPosition(centricity, planet);

		default:
			throw new IllegalArgumentException(String.format("Illegal %S, %s, %s", layer, centricity, planet));
		}
	}

	private Zodiac getTransitPlanetPosition(Layer layer, Centricity centricity, Planet planet) {
		// Layer and centricity do not change which registry entry is used; only the radix time,
		// the forecast time and the ayanamsa select it.
		TransitPositions transitPositions = basicPositionsRegistry.getTransitPositions(radixTime, forecastTime, horoscopeConfig.getAyanamsa());
		return transitPositions.getPlanetPosition(centricity, planet);
	}

	/**
	 * Underliggende metode til hentning af den komplette husmap for det ønskede huse system.
	 * */
	private Map<House, Zodiac> getHouseMap(HouseSystem houseSystem) {
		// Fetches cusps for an explicit house system straight from the registry, bypassing the
		// per-layer houseMap cache.
		return basicPositionsRegistry.getHousePositions(radixTime, radixGeoLocation, horoscopeConfig.getAyanamsa(), houseSystem).getHousePositionMap();
	}

	@Override
	public boolean messageEnabled() {
		// Returns false for the MessageLinePrinter hook.
		return false;
	}
}
