/*
 * Computes and caches the chart positions for one birth moment and place. The constructor converts
 * the time to a Julian day once, and every lookup passes that day and the location to
 * SwissEphemerisCalculator. Results are stored in nested TreeMaps keyed by ayanamsa and then by
 * house system or centricity, so each combination is computed at most once per instance. Planet
 * lookups may call back into the axis and planet caches to build derived points. Forecast position
 * objects are created on demand, only for times not earlier than the radix, and are kept in a
 * registry.
 */
package dk.welbetia.liveHoroscope.astro.calc.positions;

import dk.welbetia.liveHoroscope.astro.calc.Ayanamsa;
import dk.welbetia.liveHoroscope.astro.calc.Centricity;
import dk.welbetia.liveHoroscope.astro.calc.GeoLocation;
import dk.welbetia.liveHoroscope.astro.calc.HouseSystem;
import dk.welbetia.liveHoroscope.astro.calc.JulianDay;
import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.calc.SwissEphemerisCalculator;
import dk.welbetia.liveHoroscope.astro.calc.Temporality;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.astro.model.house.Axis;
import dk.welbetia.liveHoroscope.astro.model.house.House;
import dk.welbetia.liveHoroscope.config.ForecastData;
import dk.welbetia.liveHoroscope.util.Registry;

import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

public class HoroscopeRadixPositions {
	/**
	 * Only planets in one of these groups can be requested; validate and isValidPlanet reject
	 * every other planet before any calculation runs.
	 */
	private static final Set<Planet> VALID_PLANETS = Planet.union(
			Planet.PLANET_TYPE_PLANETS,
			Planet.PLANET_TYPE_ASTEROIDS,
			Planet.PLANET_TYPE_LUNAR_POINTS,
			Planet.PLANET_TYPE_ARABIC_POINTS,
			Planet.AXIS_PLANETS
			);
	
	private final ZonedDateTime radixTime;
	private final GeoLocation geoLocation;	
	/**
	 * Derived once from the instant of radixTime and shared by every ephemeris call below.
	 */
	private final JulianDay jd;
	/**
	 * Filled lazily by the getters. An absent key only means the value has not been computed yet,
	 * because a value is put only after the calculator returns.
	 */
	private final Map<Ayanamsa, Map<Axis, Zodiac>> axisMap = new TreeMap<>();
	private final Map<Ayanamsa, Map<HouseSystem, Map<House, Zodiac>>> houseMap = new TreeMap<>();
	private final Map<Ayanamsa, Map<Centricity, Map<Planet, Zodiac>>> planetMap = new TreeMap<>();
	/**
	 * Holds one forecast object per ForecastData, created only through
	 * getHoroscopeForecastPositions.
	 */
	private final Registry<ForecastData, HoroscopeForecastPositions> forecastRegistry = new Registry<>();; 
	
	
	public HoroscopeRadixPositions(ZonedDateTime radixTime, GeoLocation geoLocation) {
		this.radixTime = radixTime;
		this.geoLocation = geoLocation;
		this.jd = JulianDay.of(radixTime.toInstant());
	}

	
	public ZonedDateTime getRadixTime() {
		return this.radixTime;
	}


	public GeoLocation getGeoLocation() {
		return this.geoLocation;
	}

	
	/**
	 * Calculates the axis map for an ayanamsa on its first request; later calls return the same
	 * cached map object.
	 */
	public Map<Axis, Zodiac> getAxisPositionMap(Ayanamsa ayanamsa) {
		if (!axisMap.containsKey(ayanamsa)) {
			axisMap.put(ayanamsa, SwissEphemerisCalculator.getInstance().calculateAxisMap(ayanamsa, jd, geoLocation));
		}
		return axisMap.get(ayanamsa);
	}
	
	
	/**
	 * Creates the per-ayanamsa level on demand, then calculates each house system once; repeated
	 * calls return the same map object.
	 */
	public Map<House, Zodiac> getHousePositionMap(Ayanamsa ayanamsa, HouseSystem houseSystem) {
		if (!houseMap.containsKey(ayanamsa)) {
			houseMap.put(ayanamsa, new TreeMap<>());		}
		Map<HouseSystem, Map<House, Zodiac>> systemMap = houseMap.get(ayanamsa);
		if (!systemMap.containsKey(houseSystem)) {
			systemMap.put(houseSystem, SwissEphemerisCalculator.getInstance().calculateHouseMap(ayanamsa, houseSystem, jd, geoLocation));
		}
		return systemMap.get(houseSystem);
	}
	
	
	/**
	 * Finds the house that holds a position by walking consecutive cusp pairs. The walk starts
	 * with HOUSE_12 paired with the first House constant, so the wrap from the last house to the
	 * first is covered. A pair matches when the signed angle from the earlier cusp to the position
	 * is non-negative and the signed angle from the position to the later cusp is positive. A
	 * position exactly on a cusp therefore belongs to the house that cusp opens. If no pair
	 * matches, an IllegalArgumentException is thrown.
	 */
	public House getHouseAt(Ayanamsa ayanamsa, HouseSystem houseSystem, Zodiac zodiac) {
		Map<House, Zodiac> map = getHousePositionMap(ayanamsa, houseSystem);
		
		House hPrev = House.HOUSE_12;
		Zodiac zPrev = map.get(hPrev);
		for (House h : House.values()) {
			Zodiac z = map.get(h);
			if (zPrev.angleTo(zodiac).signedAngle >= 0 && zodiac.angleTo(z).signedAngle > 0) {
				return hPrev;
			}
			hPrev = h;
			zPrev = z;
		}
		
		/* should never reach this point... */
		throw new IllegalArgumentException(String.format("Kan ikke finde hus for position: %s", zodiac));
	}
	
	
	/**
	 * Returns a position from the three-level cache and computes and stores it on the first
	 * request. Validation runs before any calculation, so an unsupported combination throws even
	 * for planets the ephemeris could compute.
	 */
	public Zodiac getPlanetPosition(Ayanamsa ayanamsa, Centricity centricity, Planet planet) {
		if (!planetMap.containsKey(ayanamsa)) {
			planetMap.put(ayanamsa, new TreeMap<>());
		}
		Map<Centricity, Map<Planet, Zodiac>> centricityMap = planetMap.get(ayanamsa);
		if (!centricityMap.containsKey(centricity)) {
			centricityMap.put(centricity, new TreeMap<>());
		}
		Map<Planet, Zodiac> map = centricityMap.get(centricity);
		if (!map.containsKey(planet)) {
			validate(centricity, planet);
			Zodiac zodiac;
			// The ephemeris computes a body directly when its sweIndex is non-negative. Bodies
			// with a negative index are derived below, and only in the geocentric case.
			if (planet.sweIndex >=0) {
				zodiac = SwissEphemerisCalculator.getInstance()
						.calculatePlanet(planet, jd, centricity, ayanamsa, false);
			}
			else if (centricity.equals(Centricity.GEOCENTRIC)) {
				switch (planet) {
					case TRUE_SOUTH_NODE:
						zodiac = SwissEphemerisCalculator.getInstance()
								.calculatePlanet(Planet.TRUE_NORTH_NODE, jd, centricity, ayanamsa, false);
						// The south node is the opposite point of the north node: longitude plus
						// 180 degrees, declination negated and speed kept. A north node at 10
						// degrees gives a south node at 190.
						zodiac = Zodiac.of(zodiac.zodiacAngle + 180.0, zodiac.angularVelocity, -zodiac.declinationAngle);
						break;
					case MEAN_SOUTH_NODE: 
						zodiac = SwissEphemerisCalculator.getInstance()
						.calculatePlanet(Planet.MEAN_NORTH_NODE, jd, centricity, ayanamsa, false);
						zodiac = Zodiac.of(zodiac.zodiacAngle + 180.0, zodiac.angularVelocity, -zodiac.declinationAngle);
						break;
					case PARS_FORTUNA:
						// Both lots start at the ascendant. The Sun and Moon are fetched through
						// this same method, which computes and caches them first if needed.
						Zodiac zodiacAsc = getAxisPositionMap(ayanamsa).get(Axis.ACDC);
						Zodiac zodiacSun = getPlanetPosition(ayanamsa, Centricity.GEOCENTRIC, Planet.SUN);
						Zodiac zodiacMoon = getPlanetPosition(ayanamsa, Centricity.GEOCENTRIC, Planet.MOON); 
						// Adds the arc from Sun to Moon to the ascendant; Pars Futura below uses
						// the reversed arc, from Moon to Sun.
						zodiac = zodiacAsc.plusAngle(zodiacSun.angleTo(zodiacMoon));
						break;
					case PARS_FUTURA:
						zodiacAsc = getAxisPositionMap(ayanamsa).get(Axis.ACDC);
						zodiacSun = getPlanetPosition(ayanamsa, Centricity.GEOCENTRIC, Planet.SUN);
						zodiacMoon = getPlanetPosition(ayanamsa, Centricity.GEOCENTRIC, Planet.MOON); 
						zodiac = zodiacAsc.plusAngle(zodiacMoon.angleTo(zodiacSun));
						break;
					// The angles are read straight from the axis cache for the same ayanamsa.
					case AC:
						zodiac = getAxisPositionMap(ayanamsa).get(Axis.ACDC);
						break;
					case MC:
						zodiac = getAxisPositionMap(ayanamsa).get(Axis.MCIC);
						break;
					default:
						throw new IllegalArgumentException(String.format("Radix kan ikke beregnes for %s %s", centricity, planet)); 
				}
			}
			else {
				throw new IllegalArgumentException(String.format("Radix kan ikke beregnes for %s %s", centricity, planet)); 
			}
			// Each failing branch throws before this put, so only computed positions are cached.
			map.put(planet, zodiac);
		}
		return map.get(planet);
	}
	
	
	/**
	 * Collects positions for radix perspective planets only. The first non-radix entry aborts with
	 * an exception, but positions already computed stay cached. The result is a read-only view of
	 * a new TreeMap.
	 */
	public Map<PerspectivePlanet, Zodiac> getPlanetPositionMap(Ayanamsa ayanamsa, Collection<PerspectivePlanet> radixPlanets) {
		Map<PerspectivePlanet, Zodiac> map = new TreeMap<>();
		for (PerspectivePlanet pp : radixPlanets)
		{
			if (!pp.perspective.temporality.equals(Temporality.RADIX)) {
				throw new IllegalArgumentException(String.format("Radix kan ikke beregnes for %s", pp)); 
			}
			map.put(pp, getPlanetPosition(ayanamsa, pp.perspective.centricity, pp.planet));
		}
		return Collections.unmodifiableMap(map);
	}
	
	
	/**
	 * The local forecast time is placed in the radix zone before comparing, and equal times count
	 * as valid. For a radix at 12:00, a forecast at 12:00 on the same day returns true.
	 */
	public boolean isValidForecastTime(LocalDateTime forecastTime) {
		if (forecastTime.atZone(radixTime.getZone()).compareTo(radixTime) >= 0) {
			return true;
		}
		return false;
	}
	
	
	/**
	 * Rejects forecasts that fall before the radix. Otherwise it returns the registered object for
	 * this ForecastData, creating it on first use from the radix time, the location and the
	 * forecast time.
	 */
	public HoroscopeForecastPositions getHoroscopeForecastPositions(ForecastData forecastData) {
		if (isValidForecastTime(forecastData.getForecastTime())) {
			return forecastRegistry.getOrCreate(forecastData, 
					() -> new HoroscopeForecastPositions(radixTime, geoLocation, forecastData.getForecastTime()));
		}
		throw new IllegalArgumentException("Prognose tidspunkt ligger før radix");
	}


	/**
	 * Applies the same rule as validate but returns a boolean. The planet must be in VALID_PLANETS
	 * and must not be excluded for the centricity; every centricity other than heliocentric is
	 * checked against the geocentric exclusions.
	 */
	public static boolean isValidPlanet(Centricity centricity, Planet planet) {
			boolean valid = true;
			
			valid = valid && (VALID_PLANETS.contains(planet));
		
			switch (centricity) {
			case HELIOCENTRIC:
				valid = valid && !Planet.NON_HELIOCENTRIC_OBJECTS.contains(planet);
				break;
			default: 
				valid = valid && !Planet.NON_GEOCENTRIC_OBJECTS.contains(planet);
			}
			
			return valid;
		}

	
	/**
	 * Prints the name and time of each forecast created so far to standard output.
	 */
	public void report() {
		this.forecastRegistry.forEach((fd, hfp) -> System.out.format("  - [%s]: %s%n", fd.getForecastName(), fd.getForecastTime()));
	}
	

	/**
	 * Throws IllegalArgumentException unless the planet passes the same check as isValidPlanet.
	 */
	private void validate(Centricity centricity, Planet planet) {
		boolean valid = VALID_PLANETS.contains(planet);
		if (valid) {
			switch (centricity) {
			case HELIOCENTRIC:
				valid = !Planet.NON_HELIOCENTRIC_OBJECTS.contains(planet);
				break;
			default: 
				valid = !Planet.NON_GEOCENTRIC_OBJECTS.contains(planet);
			}
		}
		if (!valid) {
			String msg = String.format("Radix position kan ikke beregnes for %s %s", centricity, planet);
			throw new IllegalArgumentException(msg);
		}
	}
	
	
	/**
	 * Equality and hashCode depend only on radix time and location. Cached results are ignored, so
	 * two instances for the same moment and place are equal whatever each has computed.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof HoroscopeRadixPositions) {
			HoroscopeRadixPositions c = (HoroscopeRadixPositions) o;
			if (Objects.equals(this.radixTime, c.radixTime) && Objects.equals(this.geoLocation, c.geoLocation)) {
				return true;
			}
			return false;
		}
		return false;
	}
	

	@Override
	public int hashCode() {
		return Objects.hash(radixTime, geoLocation);
	}
	
}
