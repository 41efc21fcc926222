package dk.welbetia.liveHoroscope.astro.calc;

import dk.welbetia.liveHoroscope.astro.model.aspect.AspectKind;
import dk.welbetia.liveHoroscope.astro.model.house.Axis;
import dk.welbetia.liveHoroscope.astro.model.house.House;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;

public class SwissEphemerisAnalyzer {
	
	/**
	 * This is the mean Gregorian calendar year in days.
	 */
	public static final double DAY_PER_AVERAGE_YEAR = 365.2425;
	/**
	 * This evaluates to 3,600,000. SECONDS_PER_HOUR is 3600 and MILLIS_PER_DAY is 86,400,000.
	 */
	public static final long MILLIS_PER_HOUR = 3600 * 1000;
	public static final long SECONDS_PER_HOUR = MILLIS_PER_HOUR / 1000;
	public static final long MILLIS_PER_DAY = 24 * MILLIS_PER_HOUR;
	
	/**
	 * Time monitoring. Accumulated nano time and execution count.
	 */
	private static long nanoTime = 0;
	private static int nanoCount = 0;

	/**
	 * The class holds only static methods and cannot be instantiated.
	 */
	private SwissEphemerisAnalyzer() {
	}

	// **********************
	// ** Progressed House **
	// **********************

	/**
	 * List of JulianDay of when the given Progressed Chart Axis has a specified Zodiac value
	 * between radix date (date of radix chart) and endDate (given end Julian Day).
	 * Calculated with a given accuracy dayDelta (0 is default).<p/><p/>
	 * 
	 * The accuracy of 0.00001 corresponds to 0.00001*24*60*60 = 0.864 seconds. The accuracy of
	 * 0.0001 corresponds to 0.0001*24*60*60 = 8.64 seconds.<p/>
	 * 
	 * (a) The given Progressed Chart properties are used to construct a function calculating the
	 * Progressed Axis Zodiac value for a given Julian Day.
	 * <p/><p/>
	 * 
	 * (b) The result is a list of Julian Day for when the given specified Progressed Axis
	 * has the given specified Zodiac value between radix date and an end date.
	 * <p/><p/>
	 * 
	 * The period is divided into segments of about 30 years, and each segment containing
	 * the requested Zodiac is searched.
	 * 
	 * Returns JulianDay.EMPTY_LIST if Zodiac value not contained in given period.
	 * 
	 * @param radixTime - given radix chart or radix aspect date/time.
	 * @param secondaryKind - given secondary progression or solar arc
	 * @param ayanamsa - given Lahiri (or other Ayanamsa) for calculating Sidereal zodiac or null
	 * for a tropical Zodiac.
	 * @param geoLocation - given geographic location (latitude and longitude)
	 * @param endJd - given end Julian Day to consider - defines iterated time period.
	 * @param axis - given progressed chart axis
	 * @param zodiac - given Zodiac value for analyzed axis.
	 * @param dayDelta - given day delta for accuracy - default 0
	 * @return List of Julian Day, given date/time and geographic location, for when the given
	 * axis has given Zodiac value.
	 */
	public static List<JulianDay> predictDaysForProgressedAxis(
			ZonedDateTime radixTime, SecondaryKind secondaryKind, Ayanamsa ayanamsa,
			GeoLocation geoLocation,
			JulianDay endJd, Axis axis,
			Zodiac zodiac, double dayDelta)
	{
		ProgressionCalculator calculator = ProgressionCalculator.of(radixTime);
		// Each evaluation computes the complete progressed axis map for the day and picks out the
		// requested axis. The search below calls this many times.
		Function<JulianDay, Zodiac> fz = jd -> {
			Map<Axis, Zodiac> axisMap = calculator.progressAxis(
					secondaryKind, ayanamsa,
					jd, geoLocation);
			return axisMap.get(axis);
		};
		JulianDay jd0 = JulianDay.of(radixTime);
		JulianDay jd1 = endJd;
		// The end day is clamped to JulianDay.MAX_VALUE, so a later endJd searches only up to that
		// limit.
		if (jd1.compareTo(JulianDay.MAX_VALUE) > 0) {
			jd1 = JulianDay.MAX_VALUE;
		}
		List<JulianDay> result = new ArrayList<>();
		
		double years = jd0.untilFractionalDays(jd1) / 365;
		// There is one segment per started 30 years of 365 days. For example, 75 years gives
		// (int)(2.5 + 1.0) = 3 segments of 25 years each, and a span under 30 years gives 1. If
		// endJd lies before the radix date, the span is negative and the count becomes 0 or less.
		// The loop then never runs, and EMPTY_LIST is returned.
		int segmentCount = (int)(years/30 + 1.0);
		segmentedFindZodiacValue(fz, zodiac, jd0, jd1, dayDelta, result, segmentCount);
		
		// The shared JulianDay.EMPTY_LIST is returned when nothing is found. Otherwise the list
		// built here is returned.
		return (result.size() > 0) ? result : JulianDay.EMPTY_LIST;
	}
	
	/**
	 * List of JulianDay for when given house in given progressed Chart has given Zodiac value
	 * between radix date and endJd.<p/><p/>
	 * 
	 * Calculated with a given accuracy dayDelta (0 is default).<p/><p/>
	 * 
	 * The accuracy of 0.00001 corresponds to 0.00001*24*60*60 = 0.864 seconds. The accuracy of
	 * 0.0001 corresponds to 0.0001*24*60*60 = 8.64 seconds.<p/><p/>
	 * 
	 * (a) The given Progressed Chart properties are used to construct a function calculating the
	 * Progressed House Zodiac value for a given Julian Day.<p/><p/>
	 * 
	 * (b) The result is a list of Julian Day for when the given specified Progressed House has
	 * the given specified Zodiac value between radix date and an end date.
	 * 
	 * @param radixTime - given radix chart or radix aspect date/time.
	 * @param secondaryKind - given secondary progression or solar arc
	 * @param ayanamsa - given Lahiri (or other Ayanamsa) for calculating Sidereal zodiac or null
	 * for a tropical Zodiac.
	 * @param houseSystem - given house system to use for houses in secondary progressed chart
	 * @param geoLocation - given geographic location (latitude and longitude)
	 * @param endJd - given end Julian Day to consider - defines iterated time period.
	 * @param house - given progressed chart house.
	 * @param zodiac - given Zodiac value
	 * @param dayDelta - given day delta for accuracy - default 0
	 * @return List of Julian Day, given date/time and geographic location, for when the
	 * progressed house has given Zodiac value.
	 */
	public static List<JulianDay> predictDaysForProgressedHouse(
			ZonedDateTime radixTime, SecondaryKind secondaryKind, Ayanamsa ayanamsa,
			HouseSystem houseSystem, GeoLocation geoLocation,
			JulianDay endJd, House house, Zodiac zodiac, double dayDelta)
	{
		ProgressionCalculator calculator = ProgressionCalculator.of(radixTime);
		// Each evaluation computes every progressed house for the day and picks out the requested
		// house.
		Function<JulianDay, Zodiac> fz = jd -> {
			Map<House, Zodiac> houseMap = calculator.progressHouses(
					secondaryKind, ayanamsa, houseSystem,
					jd, geoLocation);
			return houseMap.get(house);
		};
		JulianDay jd0 = JulianDay.of(radixTime);
		JulianDay jd1 = endJd;
		// The end day is clamped to JulianDay.MAX_VALUE, as for axes.
		if (jd1.compareTo(JulianDay.MAX_VALUE) > 0) {
			jd1 = JulianDay.MAX_VALUE;
		}
		List<JulianDay> result = new ArrayList<>();

		double years = jd0.untilFractionalDays(jd1) / 365;
		// Same segmenting as for axes: one segment per started 30 years of 365 days, and no
		// segment at all when endJd lies before the radix date.
		int segmentCount = (int)(years/30 + 1.0);
		segmentedFindZodiacValue(fz, zodiac, jd0, jd1, dayDelta, result, segmentCount);
		
		return (result.size() > 0) ? result : JulianDay.EMPTY_LIST;
	}

	// -------
	// Planet
	// -------

	/**
	 * Predict given planet Zodiac value (transit to Zodiac)
	 * between given Julian Day's fromDay and toDay.<p/><p/>
	 * 
	 * 0 to many days/dates is found.<p/><p/>
	 *  
	 * The accuracy of 0.00001 corresponds to 0.00001*24*60*60 = 0.864 seconds. The accuracy of
	 * 0.0001 corresponds to 0.0001*24*60*60 = 8.64 seconds.<p/><p/>
	 * 
	 * @param planet - given planet
	 * @param centricity - given centricity - geocentric or heliocentric
	 * @param ayanamsa - given ayanamsa used for Sidereal Zodiac.
	 * @param zodiac - given Zodiac value to transit
	 * @param fromDay - given begin Julian Day
	 * @param toDay - given end Julian Day
	 * @param dayDelta - given day delta for accuracy - default 0
	 * @param consumer - given consumer of each found Julian Day and the planet Zodiac value
	 * at that day.
	 */
	public static void predictDaysForPlanet(
			Planet planet, Centricity centricity, Ayanamsa ayanamsa, Zodiac zodiac,
			JulianDay fromDay, JulianDay toDay, double dayDelta, BiConsumer<JulianDay, Zodiac> consumer)
	{
		// Planets are grouped by the search strategy that suits their motion. Any planet not
		// listed throws IllegalArgumentException.
		switch (planet) {
		case SUN:
			predictDaysForSun(
					planet, centricity, ayanamsa, zodiac,
					fromDay, toDay, dayDelta, consumer
					);
			break;
		case MOON:
			predictDaysForMoon(
					planet, centricity, ayanamsa, zodiac,
					fromDay, toDay, dayDelta, consumer
					);
			break;
		case MERCURY:
			predictDaysForMultiRetroInner(
					planet, centricity, ayanamsa, zodiac,
					fromDay, toDay, dayDelta, consumer
					);
			break;
		case VENUS:
			predictDaysForVenus(
					centricity, ayanamsa, zodiac,
					fromDay, toDay, dayDelta, consumer
					);
			break;
		case MARS:
			predictDaysForMars(
					centricity, ayanamsa, zodiac,
					fromDay, toDay, dayDelta, consumer
					);
			break;
		case CERES:
			predictDaysForMultiRetroInner(
					planet, centricity, ayanamsa, zodiac,
					fromDay, toDay, dayDelta, consumer
					);
			break;
		case JUPITER:
			predictDaysForJupiterAndOuter(
					planet, centricity, ayanamsa, zodiac,
					fromDay, toDay, dayDelta, consumer
					);
			break;
		case SATURN:
			predictDaysForJupiterAndOuter(
					planet, centricity, ayanamsa, zodiac,
					fromDay, toDay, dayDelta, consumer
					);
			break;
		case URANUS:
			predictDaysForJupiterAndOuter(
					planet, centricity, ayanamsa, zodiac,
					fromDay, toDay, dayDelta, consumer
					);
			break;
		case NEPTUNE:
			predictDaysForJupiterAndOuter(
					planet, centricity, ayanamsa, zodiac,
					fromDay, toDay, dayDelta, consumer
					);
			break;
		case PLUTO:
			predictDaysForJupiterAndOuter(
					planet, centricity, ayanamsa, zodiac,
					fromDay, toDay, dayDelta, consumer
					);
			break;
		case ERIS:
			predictDaysForJupiterAndOuter(
					planet, centricity, ayanamsa, zodiac,
					fromDay, toDay, dayDelta, consumer
					);
			break;
		case MAKEMAKE:
			predictDaysForJupiterAndOuter(
					planet, centricity, ayanamsa, zodiac,
					fromDay, toDay, dayDelta, consumer
					);
			break;
		case HAUMEA:
			predictDaysForJupiterAndOuter(
					planet, centricity, ayanamsa, zodiac,
					fromDay, toDay, dayDelta, consumer
					);
			break;
		case DEEDEE:
			predictDaysForJupiterAndOuter(
					planet, centricity, ayanamsa, zodiac,
					fromDay, toDay, dayDelta, consumer
					);
			break;
		case NORTH_NODE:
			predictDaysForNorthNode(
					planet, centricity, ayanamsa, zodiac,
					fromDay, toDay, dayDelta, consumer
					);
			break;
		case CHIRON:
			predictDaysForJupiterAndOuter(
					planet, centricity, ayanamsa, zodiac,
					fromDay, toDay, dayDelta, consumer
					);
			break;
		case VULCAN:
			predictDaysForMultiRetroInner(
					planet, centricity, ayanamsa, zodiac,
					fromDay, toDay, dayDelta, consumer
					);
			break;
		case PALLAS:
			predictDaysForMultiRetroInner(
					planet, centricity, ayanamsa, zodiac,
					fromDay, toDay, dayDelta, consumer
					);
			break;
		case JUNO:
			predictDaysForMultiRetroInner(
					planet, centricity, ayanamsa, zodiac,
					fromDay, toDay, dayDelta, consumer
					);
			break;
		case VESTA:
			predictDaysForMultiRetroInner(
					planet, centricity, ayanamsa, zodiac,
					fromDay, toDay, dayDelta, consumer
					);
			break;
		default:
			throw new IllegalArgumentException(
					String.format(
							"predictDaysForPlanet: Not defined for planet %s", planet
							)
					);
		}
	}
	
	private static void predictDaysForSun(
			Planet planet, Centricity centricity, Ayanamsa ayanamsa, Zodiac zodiac,
			JulianDay fromDay, JulianDay toDay, double dayDelta, BiConsumer<JulianDay, Zodiac> consumer)
	{
		final double maxDays = 150.0d; // about 0.4 years
		Function<JulianDay, Zodiac> fz = SwissEphemerisCalculator.getInstance()
				.julianDayToZodiacFunction(planet, centricity, ayanamsa, false);
		// Only geocentric positions are supported here. Any other centricity throws
		// IllegalArgumentException.
		if (centricity == Centricity.GEOCENTRIC) {
			try {
				JulianDay.dividePeriod(fromDay, toDay, maxDays, (_jd0, _jd1) -> {
					NumericCalculator.findZodiacValue(fz, zodiac, _jd0, _jd1, dayDelta, jd -> {
						consumer.accept(jd, fz.apply(jd));
					});
				});
			} catch (IllegalArgumentException e) {
				out("predictDaysForSun:findZodiacValue(-,%s,%s,%s,%s,%s,-)", planet, zodiac, fromDay, toDay, dayDelta);
				Zodiac z0 = fz.apply(fromDay);
				Zodiac z1 = fz.apply(toDay);
				out(" - z0=%s, z1=%s)", z0, z1);
				throw e;
			}
		} else {
			throw new IllegalArgumentException(String.format(
					"predictDaysForSun(%s, %s,...) not implemented yet.", planet, centricity
					));
		}
	}
	
	private static void predictDaysForMoon(
			Planet planet, Centricity centricity, Ayanamsa ayanamsa, Zodiac zodiac,
			JulianDay fromDay, JulianDay toDay, double dayDelta, BiConsumer<JulianDay, Zodiac> consumer)
	{
		final double maxDays = 10.0d;
		Function<JulianDay, Zodiac> fz = SwissEphemerisCalculator.getInstance()
				.julianDayToZodiacFunction(planet, centricity, ayanamsa, false);
		// Only geocentric positions are supported. The period is split into pieces of at most 10
		// days before each search.
		if (centricity == Centricity.GEOCENTRIC) {
			try {
				JulianDay.dividePeriod(fromDay, toDay, maxDays, (_jd0, _jd1) -> {
					NumericCalculator.findZodiacValue(fz, zodiac, _jd0, _jd1, dayDelta, jd -> {
						consumer.accept(jd, fz.apply(jd));
					});
				});
			} catch (IllegalArgumentException e) {
				out("predictDaysForMoon:findZodiacValue(-,%s,%s,%s,%s,%s,-)", planet, zodiac, fromDay, toDay, dayDelta);
				Zodiac z0 = fz.apply(fromDay);
				Zodiac z1 = fz.apply(toDay);
				out(" - z0=%s, z1=%s)", z0, z1);
				throw e;
			}
		} else {
			throw new IllegalArgumentException(String.format(
					"predictDaysForMoon(%s, %s,...) not implemented yet.", planet, centricity
					));
		}
	}

	/**
	 * Given period is divided into intervals of maximal 5 years.
	 * 
	 * @param planet - given planet (North Node)
	 * @param centricity - given centricity (Geocentric or Heliocentric)
	 * @param ayanamsa - given ayanamsa (if Sidereal)
	 * @param zodiac - given zodiac
	 * @param fromDay - given start day
	 * @param toDay - given end day
	 * @param dayDelta - given accuracy for Julian Day calculations
	 * @param consumer - given consumer of calculated Julian Days for when
	 * given planet, centricity and ayanamsa has given zodiac value
	 */
	private static void predictDaysForNorthNode(
			Planet planet, Centricity centricity, Ayanamsa ayanamsa, Zodiac zodiac,
			JulianDay fromDay, JulianDay toDay, double dayDelta, BiConsumer<JulianDay, Zodiac> consumer)
	{
		// This gives pieces of at most 5 * 365.25 = 1826.25 days.
		final double maxDays = 5 * 365.25d;
		Function<JulianDay, Zodiac> fz = SwissEphemerisCalculator.getInstance()
				.julianDayToZodiacFunction(planet, centricity, ayanamsa, false);
		// Only geocentric positions are supported; any other centricity throws.
		if (centricity == Centricity.GEOCENTRIC) {
			try {
				JulianDay.dividePeriod(fromDay, toDay, maxDays, (_jd0, _jd1) -> {
					NumericCalculator.findZodiacValue(fz, zodiac, _jd0, _jd1, dayDelta, jd -> {
						consumer.accept(jd, fz.apply(jd));
					});
				});
			} catch (IllegalArgumentException e) {
				out("predictDaysForNorthNode:findZodiacValue(-,%s,%s,%s,%s,%s,-)", planet, zodiac, fromDay, toDay, dayDelta);
				Zodiac z0 = fz.apply(fromDay);
				Zodiac z1 = fz.apply(toDay);
				out(" - z0=%s, z1=%s)", z0, z1);
				throw e;
			}
		} else {
			throw new IllegalArgumentException(String.format(
					"predictDaysForNorthNode(%s, %s,...) not implemented yet.", planet, centricity
					));
		}
	}
	
	/**
	 * Applies to direct and retrograde moving Mercury, Ceres, Vulcan, Pallas, Juno and Vesta.<p/>
	 * 
	 * Geocentric positions are searched in each monotone period between stationary times.
	 * Heliocentric positions are searched in fixed-length periods per planet.<p/>
	 * 
	 * @param planet - given planet
	 * @param centricity - given centricity (Geocentric or Heliocentric)
	 * @param ayanamsa - given ayanamsa (if Sidereal)
	 * @param zodiac - given zodiac
	 * @param fromDay - given start day
	 * @param toDay - given end day
	 * @param dayDelta - given accuracy for Julian Day calculations
	 * @param consumer - given consumer of calculated Julian Days for when
	 * given planet, centricity and ayanamsa has given zodiac value
	 */
	private static void predictDaysForMultiRetroInner(
			Planet planet, Centricity centricity, Ayanamsa ayanamsa, Zodiac zodiac,
			JulianDay fromDay, JulianDay toDay, double dayDelta, BiConsumer<JulianDay, Zodiac> consumer)
	{
		Function<JulianDay, Zodiac> fz = SwissEphemerisCalculator.getInstance()
				.julianDayToZodiacFunction(planet, centricity, ayanamsa, false);
		if (centricity == Centricity.GEOCENTRIC) {
			StationaryTimes stationaryTimes = StationaryTimes.of(planet);
			// Each period between stationary times is passed whole to findZodiacValue. An
			// IllegalArgumentException from one period is logged with that period's end values and
			// then rethrown, which stops the remaining periods.
			stationaryTimes.forEachMonotonePeriod(fromDay, toDay, (jd0, jd1) -> {
				try {
					NumericCalculator.findZodiacValue(fz, zodiac, jd0, jd1, dayDelta, jd -> {
						consumer.accept(jd, fz.apply(jd));
					});
				} catch (IllegalArgumentException e) {
					out("predictDaysForMultiRetroInnerPlanet(-,%s,%s,%s,%s,%s,-)", planet, zodiac, jd0, jd1, dayDelta);
					Zodiac z0 = fz.apply(jd0);
					Zodiac z1 = fz.apply(jd1);
					out(" - z0=%s, z1=%s)", z0, z1);
					throw e;
				}
			});
		} else { // centricity == Centricity.HELIOCENTRIC
			// Every planet dispatched here in heliocentric mode needs a period length. A planet
			// without one reaches the default and throws.
			final double maxDays;
			switch (planet) {
			case MERCURY:
				maxDays = 33.0d;
				break;
			case CERES:
				maxDays = 300.0d;
				break;
			case JUPITER:
				maxDays = 4 * 365.25d;
				break;
			case VULCAN:
				maxDays = 5.0d;
				break;
			case PALLAS:
				maxDays = 300.0d;
				break;
			case JUNO:
				maxDays = 300.0d;
				break;
			case VESTA:
				maxDays = 200.0d;
				break;
			default:
				throw new IllegalArgumentException(String.format(
						"predictDaysForMultiRetroInnerPlanet(%s,%s,...) not implemented yet.", planet, centricity
						));
			}
			JulianDay.dividePeriod(fromDay, toDay, maxDays, (_jd0, _jd1) -> {
				NumericCalculator.findZodiacValue(fz, zodiac, _jd0, _jd1, dayDelta, jd -> {
					consumer.accept(jd, fz.apply(jd));
				});
			});
		}
	}
	
	/**
	 * Applies to Venus: Search intervals are maximal 100 days.
	 * 
	 * @param centricity - given centricity (Geocentric or Heliocentric)
	 * @param ayanamsa - given ayanamsa (if Sidereal)
	 * @param zodiac - given zodiac
	 * @param fromDay - given start day
	 * @param toDay - given end day
	 * @param dayDelta - given accuracy for Julian Day calculations
	 * @param consumer - given consumer of calculated Julian Days for when
	 * given planet, centricity and ayanamsa has given zodiac value
	 */
	private static void predictDaysForVenus(
			Centricity centricity, Ayanamsa ayanamsa, Zodiac zodiac,
			JulianDay fromDay, JulianDay toDay, double dayDelta, BiConsumer<JulianDay, Zodiac> consumer)
	{
		final Planet planet = Planet.VENUS;
		final double maxDays = 100.0d;
		Function<JulianDay, Zodiac> fz = SwissEphemerisCalculator.getInstance()
				.julianDayToZodiacFunction(planet, centricity, ayanamsa, false);
		if (centricity == Centricity.GEOCENTRIC) {
			StationaryTimes stationaryTimes = StationaryTimes.of(planet);
			stationaryTimes.forEachMonotonePeriod(fromDay, toDay, (jd0, jd1) -> {
				try
				{
					// Within each monotone period the search is further split into pieces of at
					// most 100 days.
					JulianDay.dividePeriod(jd0, jd1, maxDays, (_jd0, _jd1) -> {
						NumericCalculator.findZodiacValue(fz, zodiac, _jd0, _jd1, dayDelta, jd -> {
							consumer.accept(jd, fz.apply(jd));
						});
					});
				} catch (IllegalArgumentException e) {
					out("predictDaysForVenus:findZodiacValue(-,%s,%s,%s,%s,-)", zodiac, jd0, jd1, dayDelta);
					Zodiac z0 = fz.apply(jd0);
					Zodiac z1 = fz.apply(jd1);
					out(" - z0=%s, z1=%s)", z0, z1);
					throw e;
				}
			});
		} else { // centricity == Centricity.HELIOCENTRIC
			JulianDay.dividePeriod(fromDay, toDay, maxDays, (_jd0, _jd1) -> {
				NumericCalculator.findZodiacValue(fz, zodiac, _jd0, _jd1, dayDelta, jd -> {
					consumer.accept(jd, fz.apply(jd));
				});
			});
		}
	}
	
	/**
	 * Applies to Mars: Search intervals are maximal 200 days.
	 * 
	 * @param centricity - given centricity (Geocentric or Heliocentric)
	 * @param ayanamsa - given ayanamsa (if Sidereal)
	 * @param zodiac - given zodiac
	 * @param fromDay - given start day
	 * @param toDay - given end day
	 * @param dayDelta - given accuracy for Julian Day calculations
	 * @param consumer - given consumer of calculated Julian Days for when
	 * given planet, centricity and ayanamsa has given zodiac value
	 */
	private static void predictDaysForMars(
			Centricity centricity, Ayanamsa ayanamsa, Zodiac zodiac,
			JulianDay fromDay, JulianDay toDay, double dayDelta, BiConsumer<JulianDay, Zodiac> consumer)
	{
		final Planet planet = Planet.MARS;
		final double maxDays = 200.0d;
		Function<JulianDay, Zodiac> fz = SwissEphemerisCalculator.getInstance()
				.julianDayToZodiacFunction(planet, centricity, ayanamsa, false);
		if (centricity == Centricity.GEOCENTRIC) {
			StationaryTimes stationaryTimes = StationaryTimes.of(planet);
			stationaryTimes.forEachMonotonePeriod(fromDay, toDay, (jd0, jd1) -> {
				try
				{
					// Within each monotone period the search is further split into pieces of at
					// most 200 days.
					JulianDay.dividePeriod(jd0, jd1, maxDays, (_jd0, _jd1) -> {
						NumericCalculator.findZodiacValue(fz, zodiac, _jd0, _jd1, dayDelta, jd -> {
							consumer.accept(jd, fz.apply(jd));
						});
					});
				} catch (IllegalArgumentException e) {
					out("predictDaysForMars:findZodiacValue(-,%s,%s,%s,%s,-)", zodiac, jd0, jd1, dayDelta);
					Zodiac z0 = fz.apply(jd0);
					Zodiac z1 = fz.apply(jd1);
					out(" - z0=%s, z1=%s)", z0, z1);
					throw e;
				}
			});
		} else { // centricity == Centricity.HELIOCENTRIC
			JulianDay.dividePeriod(fromDay, toDay, maxDays, (_jd0, _jd1) -> {
				NumericCalculator.findZodiacValue(fz, zodiac, _jd0, _jd1, dayDelta, jd -> {
					consumer.accept(jd, fz.apply(jd));
				});
			});
		}
	}
	
	/**
	 * Applies to Jupiter, Saturn, Uranus, Neptune, Pluto, Eris, Makemake, Haumea, DeeDee and
	 * Chiron.<p/>
	 * 
	 * Geocentric positions are searched in monotone periods near the given zodiac.
	 * Heliocentric positions are searched in fixed-length periods per planet.
	 * 
	 * @param planet - given planet
	 * @param centricity - given centricity (Geocentric or Heliocentric)
	 * @param ayanamsa - given ayanamsa (if Sidereal)
	 * @param zodiac - given zodiac
	 * @param fromDay - given start day
	 * @param toDay - given end day
	 * @param dayDelta - given accuracy for Julian Day calculations
	 * @param consumer - given consumer of calculated Julian Days for when
	 * given planet, centricity and ayanamsa has given zodiac value
	 */
	private static void predictDaysForJupiterAndOuter(
			Planet planet, Centricity centricity, Ayanamsa ayanamsa, Zodiac zodiac,
			JulianDay fromDay, JulianDay toDay, double dayDelta, BiConsumer<JulianDay, Zodiac> consumer)
	{
		Function<JulianDay, Zodiac> fz = SwissEphemerisCalculator.getInstance()
				.julianDayToZodiacFunction(planet, centricity, ayanamsa, false);
		if (centricity == Centricity.GEOCENTRIC) {
			// Iterate over monotone periods near the given zodiac.
			StationaryTimes stationaryTimes = StationaryTimes.of(planet);

			// Only monotone periods the calculator picks as near the target zodiac are searched.
			// Each one is passed whole to findZodiacValue, without a day limit.
			stationaryTimes.forEachMonotonePeriodNear(fz, zodiac, fromDay, toDay, (jd0, jd1) -> {
				try {
					NumericCalculator.findZodiacValue(fz, zodiac, jd0, jd1, dayDelta, jd -> {
						consumer.accept(jd, fz.apply(jd));
					});
				} catch (IllegalArgumentException e) {
					out("predictDaysForSaturnAndOuter:findZodiacValue(-,%s,%s,%s,%s,%s,-)", planet, zodiac, jd0, jd1, dayDelta);
					Zodiac z0 = fz.apply(jd0);
					Zodiac z1 = fz.apply(jd1);
					out(" - z0=%s, z1=%s)", z0, z1);
					throw e;
				}
			});
		} else { // centricity == Centricity.HELIOCENTRIC
			// These are period lengths in days. For example, Saturn gets 8 * 365.25 = 2922 days
			// and Eris 120 * 365.25 = 43830 days. A planet without an entry throws.
			final double maxDays;
			switch (planet) {
			case JUPITER:
				maxDays = 4 * 365.25d;
				break;
			case SATURN:
				maxDays = 8 * 365.25d;
				break;
			case URANUS:
				maxDays = 21 * 365.25d;
				break;
			case NEPTUNE:
				maxDays = 42 * 365.25d;
				break;
			case PLUTO:
				maxDays = 60 * 365.25d;
				break;
			case ERIS:
				maxDays = 120 * 365.25d;
				break;
			case MAKEMAKE:
				maxDays = 60 * 365.25d;
				break;
			case HAUMEA:
				maxDays = 60 * 365.25d;
				break;
			case DEEDEE:
				maxDays = 120 * 365.25d;
				break;
			case CHIRON:
				maxDays = 12 * 365.25d;
				break;
			default:
				throw new IllegalArgumentException(String.format(
						"predictDaysForSaturnAndOuter(%s,%s,...) not implemented yet.", planet, centricity
						));
			}
			// No retrograde periods - iterate over fixed-length periods.
			JulianDay.dividePeriod(fromDay, toDay, maxDays, (_jd0, _jd1) -> {
				NumericCalculator.findZodiacValue(fz, zodiac, _jd0, _jd1, dayDelta, jd -> {
					consumer.accept(jd, fz.apply(jd));
				});
			});
		}
	}
	
	// ----------------
	// Private methods
	// ----------------
	
	private static void segmentedFindZodiacValue(
			Function<JulianDay, Zodiac> fz, Zodiac zodiac,
			JulianDay jd0, JulianDay jd1,
			double dayDelta, List<JulianDay> resultList, int segmentCount)
	{
		double days = jd0.untilFractionalDays(jd1);
		double segmentDays = days / segmentCount;
		for (int i=0; i<segmentCount; i++) {
			// Both bounds are computed from jd0 rather than by stepping from the previous segment,
			// so rounding does not build up. The last segment ends at jd0 plus the full span,
			// which is jd1.
			JulianDay _jd0 = jd0.plusFractionalDays(i*segmentDays);
			JulianDay _jd1 = jd0.plusFractionalDays((i+1)*segmentDays);
			Zodiac z0 = fz.apply(_jd0);
			Zodiac z1 = fz.apply(_jd1);
			// A segment is searched only when the target value lies between the values at its two
			// ends, so each segment adds at most one day. If the value is passed and then left
			// again within the same segment, so that both ends fall on one side, it is not found.
			if (zodiac.isBetween(z0, z1, 150.0)) {
				try {
					// A failure in one segment is printed and swallowed, so that segment adds
					// nothing and the remaining segments are still searched.
					resultList.add(
							NumericCalculator.findZodiacValue(
									fz, zodiac, _jd0, _jd1, dayDelta
									)
							);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	// -------
	// Planet
	// -------

	/**
	 * Return List of JulianDayZodiac - Julian Day and point in the Zodiac
	 * of the given planet, centricity and ayanamsa where this planet
	 * transits zodiac or an aspect angle from it.<p/><p/>
	 * 
	 * The method predictDaysForPlanet() is used for finding JulianDay
	 * for when the planet transits an angle from given zodiac. The aspects
	 * considered depend on the planet and the number of years in the period.
	 * 
	 * @param centricity - given centricity geocentric/heliocentric
	 * @param ayanamsa - given ayanamsa (kind of Sidereal calculation - null if Tropical)
	 * @param planet - given planet
	 * @param zodiac - given Zodiac
	 * @param beginDay - given begin day for Julian Days in the list returned
	 * @param endDay - given end day for Julian Days in the list returned
	 * @param dayDelta - given accuracy
	 * @return the list
	 */
	public static List<JulianDayZodiac> listDayZodiacAspects(
			Centricity centricity, Ayanamsa ayanamsa,
			Planet planet, Zodiac zodiac,
			JulianDay beginDay, JulianDay endDay,
			double dayDelta
			)
	{
		List<JulianDayZodiac> result = new ArrayList<>();
		// The 10 days added before dividing stop a span just short of whole years from dropping a
		// year. For example, 3645 days gives 3655 / 365.25 = 10.007, which becomes 10 years;
		// without the padding it would be 9.98, which becomes 9. The year count then selects which
		// aspects are searched.
		final int yearCount = (int)(beginDay.untilFractionalDays(endDay.plusFractionalDays(10.0d)) / 365.25d);
		// Results are appended one angle at a time, so the list is grouped by aspect angle and not
		// sorted by day across angles. For planets that mcRadixTransitTimeLinePlanetAspects does
		// not list, the aspect set is empty and the result is EMPTY_LIST.
		forEachMcTransitAspect(planet, yearCount, (aspectKind, angle) -> {
			predictDaysForPlanet(
					planet, centricity, ayanamsa, zodiac.plusAngle(angle),
					beginDay, endDay, dayDelta, (jd, z) -> {
						result.add(new JulianDayZodiac(jd, z));
					});
		});
		// The caller gets either an unmodifiable view of the collected days or the shared
		// JulianDayZodiac.EMPTY_LIST.
		return (result.size() > 0) ? Collections.unmodifiableList(result) : JulianDayZodiac.EMPTY_LIST;
	}

	/**
	 * Return List of JulianDayZodiac - Julian Day and Zodiac for when the given progressed
	 * planet/point is in a primary aspect to the given radix Zodiac.<p/><p/>
	 * 
	 * The method findDaysForProgressedPlanet() is used for finding JulianDay for when the
	 * progressed point transits conjunction/opposition/square/trine/sextile for given radix
	 * Zodiac.
	 * 
	 * @param radixTime - given radix chart or radix aspect date/time.
	 * @param secondaryKind - given secondary progression or solar arc
	 * @param centricity - given centricity geocentric/heliocentric
	 * @param ayanamsa - given ayanamsa (kind of Sidereal calculation - null if Tropical)
	 * @param planet - given planet/point
	 * @param zodiac - given radix Zodiac
	 * @param beginDay - given begin day for Julian Days in the list returned
	 * @param endDay - given end day for Julian Days in the list returned
	 * @param dayDelta - given accuracy
	 * @return the list
	 */
	public static List<JulianDayZodiac> listDayProgressionZodiacAspects(
			ZonedDateTime radixTime, SecondaryKind secondaryKind,
			Centricity centricity, Ayanamsa ayanamsa,
			Planet planet, Zodiac zodiac,
			JulianDay beginDay, JulianDay endDay,
			double dayDelta
			)
	{
		// A new calculator is built for the radix time on every call.
		ProgressionCalculator calculator = ProgressionCalculator.of(radixTime);
		return listDayProgressionZodiacAspects(calculator, secondaryKind, centricity, ayanamsa,
				planet, zodiac, beginDay, endDay, dayDelta);
	}

	/**
	 * Return List of JulianDayZodiac - Julian Day and Zodiac for when the given progressed
	 * planet/point is in a primary aspect to the given radix Zodiac.<p/><p/>
	 * 
	 * The method findDaysForProgressedPlanet() is used for finding JulianDay for when the
	 * progressed point transits conjunction/opposition/square/trine/sextile for given radix
	 * Zodiac.<p/><p/>
	 * 
	 * Variant taking an existing Progression Calculator.
	 * 
	 * @param progressionCalculator - given Progression Calculator
	 * @param secondaryKind - given secondary progression or solar arc
	 * @param centricity - given centricity geocentric/heliocentric
	 * @param ayanamsa - given ayanamsa (kind of Sidereal calculation - null if Tropical)
	 * @param planet - given planet/point
	 * @param zodiac - given radix chart Zodiac
	 * @param beginDay - given begin day for Julian Days in the list returned
	 * @param endDay - given end day for Julian Days in the list returned
	 * @param dayDelta - given accuracy
	 * @return the list
	 */
	public static List<JulianDayZodiac> listDayProgressionZodiacAspects(
			ProgressionCalculator progressionCalculator, SecondaryKind secondaryKind,
			Centricity centricity, Ayanamsa ayanamsa,
			Planet planet, Zodiac zodiac,
			JulianDay beginDay, JulianDay endDay,
			double dayDelta
			)
	{
		List<JulianDayZodiac> result = new ArrayList<>();
		// One analyzer serves every aspect angle. The overload taking a ProgressionCalculator lets
		// a caller reuse one calculator across calls.
		ProgressionAnalyzer analyzer = ProgressionAnalyzer.of(progressionCalculator);
		// All primary aspects are searched whatever the length of the period, unlike the transit
		// variant, which narrows the aspect set for long periods.
		forEachPrimaryAspect((aspectKind, angle) -> {
			Zodiac _zodiac = zodiac.plusAngle(angle);
			analyzer.findDaysForProgressedPlanet(
					secondaryKind, centricity, ayanamsa, 
					beginDay, endDay,
					planet, _zodiac,
					dayDelta, (jd, z) -> {
						result.add(new JulianDayZodiac(jd, z));
					});
		});
		return (result.size() > 0) ? Collections.unmodifiableList(result) : JulianDayZodiac.EMPTY_LIST;
	}

	/**
	 * Sextile, square and trine are each searched at both their forward and reverse angle.
	 * Conjunction and opposition are searched at one angle only. Aspect kinds outside these five
	 * are ignored.
	 */
	private static void forEachMcTransitAspect(Planet planet, int yearCount, BiConsumer<AspectKind, Angle> consumer) {
		Set<AspectKind> result = mcRadixTransitTimeLinePlanetAspects(planet, yearCount);
		result.forEach(aspectKind -> {
			switch (aspectKind) {
			case CONJUNCTION:
				consumer.accept(aspectKind, Angle.CONJUNCTION_ANGLE);
				break;
			case SEXTILE:
				consumer.accept(aspectKind, Angle.SEXTILE_ANGLE);
				consumer.accept(aspectKind, Angle.REVERSE_SEXTILE_ANGLE);
				break;
			case SQUARE:
				consumer.accept(aspectKind, Angle.SQUARE_ANGLE);
				consumer.accept(aspectKind, Angle.REVERSE_SQUARE_ANGLE);
				break;
			case TRINE:
				consumer.accept(aspectKind, Angle.TRINE_ANGLE);
				consumer.accept(aspectKind, Angle.REVERSE_TRINE_ANGLE);
				break;
			case OPPOSITION:
				consumer.accept(aspectKind, Angle.OPPOSITION_ANGLE);
				break;
			default:
			}
		});
	}
	/**
	 * This works like forEachMcTransitAspect but always uses AspectKind.PRIMARY.
	 */
	private static void forEachPrimaryAspect(BiConsumer<AspectKind, Angle> consumer) {
		Set<AspectKind> result = AspectKind.PRIMARY;
		result.forEach(aspectKind -> {
			switch (aspectKind) {
			case CONJUNCTION:
				consumer.accept(aspectKind, Angle.CONJUNCTION_ANGLE);
				break;
			case SEXTILE:
				consumer.accept(aspectKind, Angle.SEXTILE_ANGLE);
				consumer.accept(aspectKind, Angle.REVERSE_SEXTILE_ANGLE);
				break;
			case SQUARE:
				consumer.accept(aspectKind, Angle.SQUARE_ANGLE);
				consumer.accept(aspectKind, Angle.REVERSE_SQUARE_ANGLE);
				break;
			case TRINE:
				consumer.accept(aspectKind, Angle.TRINE_ANGLE);
				consumer.accept(aspectKind, Angle.REVERSE_TRINE_ANGLE);
				break;
			case OPPOSITION:
				consumer.accept(aspectKind, Angle.OPPOSITION_ANGLE);
				break;
			default:
			}
		});
	}
	
	// Fewer aspects are considered for longer periods.
	private static Set<AspectKind> mcRadixTransitTimeLinePlanetAspects(Planet planet, int lengthYear) {
		EnumSet<AspectKind> result = EnumSet.noneOf(AspectKind.class);
		switch (planet) {
		case CERES:
			if (lengthYear <= 10) {
				return AspectKind.PRIMARY;
			} else if (lengthYear <= 20) {
				result = EnumSet.of(AspectKind.CONJUNCTION, AspectKind.OPPOSITION);
			} else {
				result = EnumSet.of(AspectKind.CONJUNCTION);
			}
			break;
		case JUPITER:
			if (lengthYear <= 20) {
				return AspectKind.PRIMARY;
			} else if (lengthYear <= 30) {
				result = EnumSet.of(AspectKind.CONJUNCTION, AspectKind.OPPOSITION, AspectKind.SQUARE);
			} else {
				result = EnumSet.of(AspectKind.CONJUNCTION, AspectKind.OPPOSITION);
			}
			break;
		case SATURN:
			if (lengthYear <= 30) {
				return AspectKind.PRIMARY;
			} else if (lengthYear <= 40) {
				result = EnumSet.of(AspectKind.CONJUNCTION, AspectKind.OPPOSITION, AspectKind.SQUARE);
			} else {
				result = EnumSet.of(AspectKind.CONJUNCTION, AspectKind.OPPOSITION);
			}
			break;
		case URANUS:
		case NEPTUNE:
			if (lengthYear <= 40) {
				return AspectKind.PRIMARY;
			} else if (lengthYear <= 50) {
				result = EnumSet.of(AspectKind.CONJUNCTION, AspectKind.OPPOSITION, AspectKind.SQUARE);
			} else {
				result = EnumSet.of(AspectKind.CONJUNCTION, AspectKind.OPPOSITION);
			}
			break;
		case PLUTO:
		case ERIS:
		case MAKEMAKE:
		case HAUMEA:
		case DEEDEE:
			// These planets get every primary aspect, whatever the length of the period.
			return AspectKind.PRIMARY;
		default:
		}
		return Collections.unmodifiableSet(result);
	}

	// ----------------------------------------------------------------------------
	// Time Monitoring. Accumulated nano time and execution count.
	// ----------------------------------------------------------------------------

	public static long getNanoTime() {
		return nanoTime;
	}

	public static int getNanoCount() {
		return nanoCount;
	}

	/**
	 * The average is 0 while the count is 0, which avoids dividing by zero; otherwise the result
	 * is integer division and is truncated.
	 */
	public static long getAverageNanoTime() {
		return (nanoCount == 0) ? 0 : nanoTime / nanoCount;
	}

	public static void resetNanoTime() {
		nanoTime = 0L;
		nanoCount = 0;
	}

	public static void displayNanoTime() {
		out("Display Nano Times:");
		out("  Count: %4d Total: %12d Average: %9d",
				getNanoCount(), getNanoTime(), getAverageNanoTime());
	}

	// ------------------
	// Console output
	// ------------------
	
	protected static void out(String format, Object... args) {
		// Every line is prefixed with the class name so that its source is visible on standard
		// output.
		System.out.println(SwissEphemerisAnalyzer.class.getName() + ": " + String.format(format, args));
	}
}
