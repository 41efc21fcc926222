/*
 * Finds the Julian days at which a moving zodiac position equals a target value, for a progressed
 * axis, a progressed house cusp or a body's ephemeris longitude. Each entry point builds a
 * function from JulianDay to Zodiac and splits the search interval into segments. The segments are
 * either fixed day lengths chosen per body, or the monotone periods between stationary points from
 * StationaryTimeFinder or StationaryTimes. It then runs NumericCalculator.findZodiacValue on each
 * segment. Progressed searches collect hits into a returned list, while body searches push each
 * hit and its position to a BiConsumer. Static timing counters and the out printer are shared by
 * all methods.
 */
package dk.welbetia.liveHoroscope.astro.calc;

import dk.welbetia.liveHoroscope.astro.calc.stationary.StationaryTimeFinder;
import dk.welbetia.liveHoroscope.astro.model.house.Axis;
import dk.welbetia.liveHoroscope.astro.model.house.House;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

//TODO: Rename symbols: This is not specific SwissEphemeris related
public class SwissEphemerisAnalyzer {
	/**
	 * Days in the average Gregorian calendar year: 365 plus 97 leap days per 400 years, 97/400 =
	 * 0.2425.
	 */
	public static final double DAY_PER_AVERAGE_YEAR = 365.24250;
	/**
	 * 60*60*1000 = 3,600,000 milliseconds.
	 */
	public static final long MILLIS_PER_HOUR = 60*60*1000;
	public static final long SECONDS_PER_HOUR = 60*60;
	/**
	 * 24*3,600,000 = 86,400,000 milliseconds.
	 */
	public static final long MILLIS_PER_DAY = 24*MILLIS_PER_HOUR;

	/**
	 * Only static members, so instances are never created.
	 */
	private SwissEphemerisAnalyzer() {
	}

	/**
	 * Searches from the radix moment up to endJd for days when the progressed axis reaches the
	 * given zodiac value, returning JulianDay.EMPTY_LIST when none is found.
	 */
	public static List<JulianDay> predictDaysForProgressedAxis(final ZonedDateTime radixTime, SecondaryKind secondaryKind, Ayanamsa ayanamsa, final GeoLocation geoLocation, JulianDay endJd, Axis axis, Zodiac zodiac, double dayDelta) {
		final ProgressionCalculator calculator = ProgressionCalculator.of(radixTime);
		// Each evaluation recomputes the whole progressed axis map for that day and picks the
		// requested axis, so every probe by the numeric search costs a full progression.
		final Function<JulianDay, Zodiac> zodiacAt = jd -> calculator.progressAxis(secondaryKind, ayanamsa, jd, geoLocation).get(axis);
		final JulianDay jd0 = JulianDay.of(radixTime);
		JulianDay jd1 = endJd;
		// Clamps the end so later date arithmetic never goes past the largest JulianDay supported.
		if (jd1.compareTo(JulianDay.MAX_VALUE) > 0) jd1 = JulianDay.MAX_VALUE;
		final List<JulianDay> result = new ArrayList<>();
		final double years = jd0.untilFractionalDays(jd1) / 365;
		// One segment per 30 years, truncated: 75 years gives 75/30+1 = 3.5, so 3 segments of 25
		// years, and anything under 30 years gives 1. An endJd before the radix makes years
		// negative and the count 0 or less, so no segment is searched and the empty list is
		// returned.
		final int segmentCount = (int)((years/30)+1); //TODO: Consider whether 30 is right
		segmentedFindZodiacValue(zodiacAt, zodiac, jd0, jd1, dayDelta, result, segmentCount);
		// Hands back the shared JulianDay.EMPTY_LIST instead of the fresh list when nothing was
		// found.
		return result.size() > 0 ? result : JulianDay.EMPTY_LIST;
	}

	/**
	 * Same search as predictDaysForProgressedAxis, but it tracks the cusp of one house under the
	 * given house system.
	 */
	public static List<JulianDay> predictDaysForProgressedHouse(final ZonedDateTime radixTime, SecondaryKind secondaryKind, Ayanamsa ayanamsa, HouseSystem houseSystem, final GeoLocation geoLocation, JulianDay endJd, House house, Zodiac zodiac, double dayDelta) {
		final ProgressionCalculator calculator = ProgressionCalculator.of(radixTime);
		// Recomputes all progressed house cusps per probe and selects the requested house.
		final Function<JulianDay, Zodiac> zodiacAt = jd -> calculator.progressHouses(secondaryKind, ayanamsa, houseSystem, jd, geoLocation).get(house);
		final JulianDay jd0 = JulianDay.of(radixTime);
		JulianDay jd1 = endJd;
		if (jd1.compareTo(JulianDay.MAX_VALUE) > 0) jd1 = JulianDay.MAX_VALUE;
		final List<JulianDay> result = new ArrayList<>();
		final double years = jd0.untilFractionalDays(jd1) / 365;
		final int segmentCount = (int)((years/30)+1); //TODO: Replace 30 by a reasonable constant
		segmentedFindZodiacValue(zodiacAt, zodiac, jd0, jd1, dayDelta, result, segmentCount);
		return result.size() > 0 ? result : JulianDay.EMPTY_LIST;
	}

	/**
	 * Routes each body to a search strategy. SUN, MOON and both node variants have their own fixed
	 * segment lengths, and MARS and VENUS use monotone periods split further into fixed segments.
	 * The remaining listed bodies use either the multi-retrograde inner strategy or the outer
	 * strategy. Any body not listed throws IllegalArgumentException. The consumer may be called
	 * any number of times, once per hit, in segment order.
	 */
	public static void predictDaysForPlanet(Planet planet, Centricity centricity, Ayanamsa ayanamsa, Zodiac zodiac, JulianDay fromDay, JulianDay toDay, double dayDelta, BiConsumer<JulianDay, Zodiac> consumer) {
		switch (planet) {
		case SUN:
			predictDaysForSun(planet, centricity, ayanamsa, zodiac, fromDay, toDay, dayDelta, consumer);
			break;
		case MOON:
			predictDaysForMoon(planet, centricity, ayanamsa, zodiac, fromDay, toDay, dayDelta, consumer);
			break;
		case MERCURY:
			predictDaysForMultiRetroInner(planet, centricity, ayanamsa, zodiac, fromDay, toDay, dayDelta, consumer);
			break;
		case VENUS:
			predictDaysForVenus(centricity, ayanamsa, zodiac, fromDay, toDay, dayDelta, consumer);
			break;
		case MARS:
			predictDaysForMars(centricity, ayanamsa, zodiac, fromDay, toDay, dayDelta, consumer);
			break;
		case CERES:
			predictDaysForMultiRetroInner(planet, centricity, ayanamsa, zodiac, fromDay, toDay, dayDelta, consumer);
			break;
		case JUPITER:
			predictDaysForJupiterAndOuter(planet, centricity, ayanamsa, zodiac, fromDay, toDay, dayDelta, consumer);
			break;
		case SATURN:
			predictDaysForJupiterAndOuter(planet, centricity, ayanamsa, zodiac, fromDay, toDay, dayDelta, consumer);
			break;
		case URANUS:
			predictDaysForJupiterAndOuter(planet, centricity, ayanamsa, zodiac, fromDay, toDay, dayDelta, consumer);
			break;
		case NEPTUNE:
			predictDaysForJupiterAndOuter(planet, centricity, ayanamsa, zodiac, fromDay, toDay, dayDelta, consumer);
			break;
		case PLUTO:
			predictDaysForJupiterAndOuter(planet, centricity, ayanamsa, zodiac, fromDay, toDay, dayDelta, consumer);
			break;
		case ERIS:
			predictDaysForJupiterAndOuter(planet, centricity, ayanamsa, zodiac, fromDay, toDay, dayDelta, consumer);
			break;
		case MAKEMAKE:
			predictDaysForJupiterAndOuter(planet, centricity, ayanamsa, zodiac, fromDay, toDay, dayDelta, consumer);
			break;
		case HAUMEA:
			predictDaysForJupiterAndOuter(planet, centricity, ayanamsa, zodiac, fromDay, toDay, dayDelta, consumer);
			break;
		case DEEDEE:
			predictDaysForJupiterAndOuter(planet, centricity, ayanamsa, zodiac, fromDay, toDay, dayDelta, consumer);
			break;
		case MEAN_NORTH_NODE:
		case NORTH_NODE:
			predictDaysForNorthNode(planet, centricity, ayanamsa, zodiac, fromDay, toDay, dayDelta, consumer);
			break;
		case VULCAN:
			predictDaysForMultiRetroInner(planet, centricity, ayanamsa, zodiac, fromDay, toDay, dayDelta, consumer);
			break;
		case CHIRON:
			predictDaysForJupiterAndOuter(planet, centricity, ayanamsa, zodiac, fromDay, toDay, dayDelta, consumer);
			break;
		case PALLAS:
			predictDaysForMultiRetroInner(planet, centricity, ayanamsa, zodiac, fromDay, toDay, dayDelta, consumer);
			break;
		case JUNO:
			predictDaysForMultiRetroInner(planet, centricity, ayanamsa, zodiac, fromDay, toDay, dayDelta, consumer);
			break;
		case VESTA:
			predictDaysForMultiRetroInner(planet, centricity, ayanamsa, zodiac, fromDay, toDay, dayDelta, consumer);
			break;
		default:
			throw new IllegalArgumentException(String.format("predictDaysForPlanet: Not defined for planet %s", planet));
		}
	}

	/**
	 * Geocentric only; any other centricity throws. Searches fixed segments of 150 days.
	 */
	private static void predictDaysForSun(Planet planet, Centricity centricity, Ayanamsa ayanamsa, Zodiac zodiac, JulianDay fromDay, JulianDay toDay, double dayDelta,
			BiConsumer<JulianDay, Zodiac> consumer) {
		// 30 * 5.0 = 150 days per segment.
		final double maxDays = 30*5.0;
		final Function<JulianDay, Zodiac> zodiacAt = SwissEphemerisCalculator.getInstance().julianDayToZodiacFunction(planet, centricity, ayanamsa, false);
		if (centricity == Centricity.GEOCENTRIC) {
			try {
				// dividePeriod hands each segment to the callback, and every hit is reported with
				// zodiacAt evaluated again at the found day.
				JulianDay.dividePeriod(fromDay, toDay, maxDays, (segStart, segEnd) -> NumericCalculator.findZodiacValue(zodiacAt, zodiac, segStart, segEnd, dayDelta, jd -> consumer.accept(jd, zodiacAt.apply(jd))));
			} catch (IllegalArgumentException e) {
				// On a failed search it prints the arguments and the positions at both ends of the
				// whole period, then rethrows the same exception so callers still see the failure.
				out("predictDaysForSun:findZodiacValue(-,%s,%s,%s,%s,%s,-)", planet, zodiac, fromDay, toDay, dayDelta);
				Zodiac z0 = zodiacAt.apply(fromDay);
				Zodiac z1 = zodiacAt.apply(toDay);
				out(" - z0=%s, z1=%s)", z0, z1);
				throw e;
			}
		} else {
			throw new IllegalArgumentException(String.format("predictDaysForSun(%s, %s,...) not implemented yet.", planet, centricity));
		}
	}

	/**
	 * Geocentric only, with 10-day segments. Otherwise it follows the same pattern as
	 * predictDaysForSun.
	 */
	private static void predictDaysForMoon(Planet planet, Centricity centricity, Ayanamsa ayanamsa, Zodiac zodiac, JulianDay fromDay, JulianDay toDay, double dayDelta,
			BiConsumer<JulianDay, Zodiac> consumer) {
		final double maxDays = 10.0;
		final Function<JulianDay, Zodiac> zodiacAt = SwissEphemerisCalculator.getInstance().julianDayToZodiacFunction(planet, centricity, ayanamsa, false);
		if (centricity == Centricity.GEOCENTRIC) {
			try {
				JulianDay.dividePeriod(fromDay, toDay, maxDays, (segStart, segEnd) -> NumericCalculator.findZodiacValue(zodiacAt, zodiac, segStart, segEnd, dayDelta, jd -> consumer.accept(jd, zodiacAt.apply(jd))));
			} catch (IllegalArgumentException e) {
				out("predictDaysForMoon:findZodiacValue(-,%s,%s,%s,%s,%s,-)", planet, zodiac, fromDay, toDay, dayDelta);
				Zodiac z0 = zodiacAt.apply(fromDay);
				Zodiac z1 = zodiacAt.apply(toDay);
				out(" - z0=%s, z1=%s)", z0, z1);
				throw e;
			}
		} else {
			throw new IllegalArgumentException(String.format("predictDaysForMoon(%s, %s,...) not implemented yet.", planet, centricity));
		}
	}

	private static void predictDaysForNorthNode(Planet planet, Centricity centricity, Ayanamsa ayanamsa, Zodiac zodiac, JulianDay fromDay, JulianDay toDay, double dayDelta,
			BiConsumer<JulianDay, Zodiac> consumer) {
		// 5 * 365.25 = 1826.25 days per segment.
		final double maxDays = 5 * 365.25;
		final Function<JulianDay, Zodiac> zodiacAt = SwissEphemerisCalculator.getInstance().julianDayToZodiacFunction(planet, centricity, ayanamsa, false);
		if (centricity == Centricity.GEOCENTRIC) {
			try {
				JulianDay.dividePeriod(fromDay, toDay, maxDays, (segStart, segEnd) -> NumericCalculator.findZodiacValue(zodiacAt, zodiac, segStart, segEnd, dayDelta, jd -> consumer.accept(jd, zodiacAt.apply(jd))));
			} catch (IllegalArgumentException e) {
				out("predictDaysForNorthNode:findZodiacValue(-,%s,%s,%s,%s,%s,-)", planet, zodiac, fromDay, toDay, dayDelta);
				Zodiac z0 = zodiacAt.apply(fromDay);
				Zodiac z1 = zodiacAt.apply(toDay);
				out(" - z0=%s, z1=%s)", z0, z1);
				throw e;
			}
		} else {
			throw new IllegalArgumentException(String.format("predictDaysForNorthNode(%s, %s,...) not implemented yet.", planet, centricity));
		}
	}

	/**
	 * In geocentric mode the finder splits the interval at stationary points, and each monotone
	 * period is searched whole without further division. Other centricities use a fixed per-body
	 * segment length and have no diagnostic catch, so exceptions propagate unprinted.
	 */
	private static void predictDaysForMultiRetroInner(Planet planet, Centricity centricity, Ayanamsa ayanamsa, Zodiac zodiac, JulianDay fromDay, JulianDay toDay,
			double dayDelta, BiConsumer<JulianDay, Zodiac> consumer) {
		final Function<JulianDay, Zodiac> zodiacAt = SwissEphemerisCalculator.getInstance().julianDayToZodiacFunction(planet, centricity, ayanamsa, false);
		if (centricity == Centricity.GEOCENTRIC) {
			final StationaryTimeFinder stationaryTimeFinder = StationaryTimeFinder.getStationaryTimeFinder();
			stationaryTimeFinder.forEachMonotonePeriod(ayanamsa, planet, fromDay, toDay, (jd0,jd1) -> {
				try {
					NumericCalculator.findZodiacValue(zodiacAt, zodiac, jd0, jd1, dayDelta, jd -> consumer.accept(jd, zodiacAt.apply(jd)));
				} catch (IllegalArgumentException e) {
					// The diagnostics show the bounds of the single monotone period that failed,
					// not the whole request.
					out("predictDaysForMultiRetroInnerPlanet(-,%s,%s,%s,%s,%s,-)", planet, zodiac, jd0, jd1, dayDelta);
					Zodiac z0 = zodiacAt.apply(jd0);
					Zodiac z1 = zodiacAt.apply(jd1);
					out(" - z0=%s, z1=%s)", z0, z1);
					throw e;
				}
			});
		} else {
			double maxDays;
			switch (planet) {
			// For example, Mercury in non-geocentric mode is searched in 33-day segments, and
			// Ceres, Pallas and Juno in 10*30 = 300-day segments.
			case MERCURY: maxDays = 33; break;
			case CERES: maxDays = 10*30.0; break;
			case JUPITER: maxDays = 4 * 365.25; break;
			case VULCAN: maxDays = 5; break; //TODO: Lookup maximum number of days for stationary Vulcan
			case PALLAS: maxDays = 10*30.0; break;
			case JUNO: maxDays = 10*30.0; break;
			case VESTA: maxDays = 200; break;
			default: throw new IllegalArgumentException(String.format("predictDaysForMultiRetroInnerPlanet(%s,%s,...) not implemented yet.", planet, centricity));
			}
			JulianDay.dividePeriod(fromDay, toDay, maxDays, (segStart, segEnd) -> NumericCalculator.findZodiacValue(zodiacAt, zodiac, segStart, segEnd, dayDelta, jd -> consumer.accept(jd, zodiacAt.apply(jd))));
		}
	}

	/**
	 * Like the inner strategy in geocentric mode, but each monotone period is also passed to
	 * dividePeriod with a 100-day segment limit. Non-geocentric mode uses 100-day segments over
	 * the whole interval.
	 */
	private static void predictDaysForVenus(Centricity centricity, Ayanamsa ayanamsa, Zodiac zodiac, JulianDay fromDay, JulianDay toDay, double dayDelta,
			BiConsumer<JulianDay, Zodiac> consumer) {
		final Planet planet = Planet.VENUS;
		final double maxDays = 100.0;
		final Function<JulianDay, Zodiac> zodiacAt = SwissEphemerisCalculator.getInstance().julianDayToZodiacFunction(planet, centricity, ayanamsa, false);
		if (centricity == Centricity.GEOCENTRIC) {
			final StationaryTimeFinder stationaryTimeFinder = StationaryTimeFinder.getStationaryTimeFinder();
			stationaryTimeFinder.forEachMonotonePeriod(ayanamsa, planet, fromDay, toDay, (jd0,jd1) -> {
				try {
					JulianDay.dividePeriod(jd0, jd1, maxDays, (segStart, segEnd) -> NumericCalculator.findZodiacValue(zodiacAt, zodiac, segStart, segEnd, dayDelta, jd -> consumer.accept(jd, zodiacAt.apply(jd))));
				} catch (IllegalArgumentException e) {
					// The planet is fixed to VENUS here, so the message has one argument less than
					// the other diagnostics.
					out("predictDaysForVenus:findZodiacValue(-,%s,%s,%s,%s,-)", zodiac, jd0, jd1, dayDelta);
					Zodiac z0 = zodiacAt.apply(jd0);
					Zodiac z1 = zodiacAt.apply(jd1);
					out(" - z0=%s, z1=%s)", z0, z1);
					throw e;
				}
			});
		} else {
			JulianDay.dividePeriod(fromDay, toDay, maxDays, (segStart, segEnd) -> NumericCalculator.findZodiacValue(zodiacAt, zodiac, segStart, segEnd, dayDelta, jd -> consumer.accept(jd, zodiacAt.apply(jd))));
		}
	}

	/**
	 * Same structure as predictDaysForVenus with a 200-day segment limit.
	 */
	private static void predictDaysForMars(Centricity centricity, Ayanamsa ayanamsa, Zodiac zodiac, JulianDay fromDay, JulianDay toDay, double dayDelta,
			BiConsumer<JulianDay, Zodiac> consumer) {
		final Planet planet = Planet.MARS;
		final double maxDays = 200.0;
		final Function<JulianDay, Zodiac> zodiacAt = SwissEphemerisCalculator.getInstance().julianDayToZodiacFunction(planet, centricity, ayanamsa, false);
		if (centricity == Centricity.GEOCENTRIC) {
			final StationaryTimeFinder stationaryTimeFinder = StationaryTimeFinder.getStationaryTimeFinder();
			stationaryTimeFinder.forEachMonotonePeriod(ayanamsa, planet, fromDay, toDay, (jd0,jd1) -> {
				try {
					JulianDay.dividePeriod(jd0, jd1, maxDays, (segStart, segEnd) -> NumericCalculator.findZodiacValue(zodiacAt, zodiac, segStart, segEnd, dayDelta, jd -> consumer.accept(jd, zodiacAt.apply(jd))));
				} catch (IllegalArgumentException e) {
					out("predictDaysForMars:findZodiacValue(-,%s,%s,%s,%s,-)", zodiac, jd0, jd1, dayDelta);
					Zodiac z0 = zodiacAt.apply(jd0);
					Zodiac z1 = zodiacAt.apply(jd1);
					out(" - z0=%s, z1=%s)", z0, z1);
					throw e;
				}
			});
		} else {
			JulianDay.dividePeriod(fromDay, toDay, maxDays, (segStart, segEnd) -> NumericCalculator.findZodiacValue(zodiacAt, zodiac, segStart, segEnd, dayDelta, jd -> consumer.accept(jd, zodiacAt.apply(jd))));
		}
	}

	/**
	 * In geocentric mode, StationaryTimes for the body yields monotone periods near the target,
	 * given both the position function and the target. Non-geocentric mode uses a per-body segment
	 * length in years.
	 */
	private static void predictDaysForJupiterAndOuter(Planet planet, Centricity centricity, Ayanamsa ayanamsa, Zodiac zodiac, JulianDay fromDay, JulianDay toDay, double dayDelta,
			BiConsumer<JulianDay, Zodiac> consumer) {
		final Function<JulianDay, Zodiac> zodiacAt = SwissEphemerisCalculator.getInstance().julianDayToZodiacFunction(planet, centricity, ayanamsa, false);
		if (centricity == Centricity.GEOCENTRIC) {
			final StationaryTimes stationaryTimes = StationaryTimes.of(planet);
			// Each period from forEachMonotonePeriodNear is searched in one call, and a failure
			// prints that period and its end positions before rethrowing.
			stationaryTimes.forEachMonotonePeriodNear(zodiacAt, zodiac, fromDay, toDay, (jd0,jd1) -> {
				try {
					NumericCalculator.findZodiacValue(zodiacAt, zodiac, jd0, jd1, dayDelta, jd -> consumer.accept(jd, zodiacAt.apply(jd)));
				} catch (IllegalArgumentException e) {
					out("predictDaysForJupiterAndOuter:findZodiacValue(-,%s,%s,%s,%s,%s,-)", planet, zodiac, jd0, jd1, dayDelta);
					Zodiac z0 = zodiacAt.apply(jd0);
					Zodiac z1 = zodiacAt.apply(jd1);
					out(" - z0=%s, z1=%s)", z0, z1);
					throw e;
				}
			});
		} else {
		double segmentMaxDays;
		switch (planet) {
		// Jupiter gives 4.0*365.25 = 1461 days per segment; Uranus gives 21.0*365.25 = 7670.25
		// days.
		case JUPITER: segmentMaxDays = 4.0*365.25; break;
		case SATURN: segmentMaxDays = 8.0*365.25; break;
		case URANUS: segmentMaxDays = 21.0*365.25; break;
		case NEPTUNE: segmentMaxDays = 42.0*365.25; break;
		case PLUTO: segmentMaxDays = 60.0*365.25; break;
		case ERIS: segmentMaxDays = 120.0*365.25; break;
		case MAKEMAKE: segmentMaxDays = 60.0*365.25; break;
		case HAUMEA: segmentMaxDays = 60.0*365.25; break;
		case DEEDEE: segmentMaxDays = 120.0*365.25; break;
		case CHIRON: segmentMaxDays = 12.0*365.25; break;
		default: throw new IllegalArgumentException(String.format("predictDaysForJupiterAndOuter(%s,%s,...) not implemented yet.", planet, centricity));
		}
		JulianDay.dividePeriod(fromDay, toDay, segmentMaxDays, (segStart, segEnd) -> NumericCalculator.findZodiacValue(zodiacAt, zodiac, segStart, segEnd, dayDelta, jd -> consumer.accept(jd, zodiacAt.apply(jd))));
		}
	}

	/**
	 * Splits [jd0, jd1] into segmentCount equal parts and searches a part only when isBetween,
	 * called with 150.0, accepts the target between the part's end positions. Each searched part
	 * adds at most the one day returned by findZodiacValue. Any exception is printed and that part
	 * skipped, so a missing crossing does not abort the other parts. Example: 27393.75 days in 3
	 * segments gives parts of 9131.25 days.
	 */
	private static void segmentedFindZodiacValue(Function<JulianDay, Zodiac> zodiacAt, Zodiac zodiac, JulianDay jd0, JulianDay jd1, double dayDelta,
			List<JulianDay> resultList, int segmentCount) {
		double days = jd0.untilFractionalDays(jd1);
		double segmentDays = days/segmentCount;
		for (int i = 0; i < segmentCount; ++i) {
			// Both bounds are computed from jd0 by multiplication rather than by adding up
			// segments, so rounding errors do not accumulate across iterations.
			final JulianDay _jd0 = jd0.plusFractionalDays(i*segmentDays);
			final JulianDay _jd1 = jd0.plusFractionalDays((i+1)*segmentDays);
			final Zodiac z0 = zodiacAt.apply(_jd0);
			final Zodiac z1 = zodiacAt.apply(_jd1);
			// Skipping parts whose end positions do not bracket the target avoids a numeric search
			// that has nothing to find there.
			if (zodiac.isBetween(z0, z1, 150.0)) {
						try {
						resultList.add(NumericCalculator.findZodiacValue(zodiacAt, zodiac, _jd0, _jd1, dayDelta));
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
		}
	}

	/**
	 * Running total of measured nanoseconds and the number of measurements, read by the getters
	 * and zeroed by resetNanoTime.
	 */
	private static long nanoTime = 0;
	private static int nanoCount = 0;

	public static long getNanoTime() { return nanoTime; }
	public static int getNanoCount() { return nanoCount; }
	/**
	 * Integer average, truncated: 1000 ns over 3 runs gives 333. It returns 0 when nothing is
	 * counted, to avoid division by zero.
	 */
	public static long getAverageNanoTime() { return nanoCount == 0 ? 0 : nanoTime / nanoCount; }

	public static void resetNanoTime() {
		nanoTime = 0;
		nanoCount = 0;
	}

	/**
	 * Prints count, total and average in fixed-width columns of 4, 12 and 9 digits.
	 */
	public static void displayNanoTime() {
		out("Display Nano Times:");
		out("  Count: %4d Total: %12d Average: %9d", getNanoCount(), getNanoTime(), getAverageNanoTime());
	}

	/**
	 * Simplified 'System.out.println' using format string, prefixed with the class name.
	 * @param fmt Format string
	 * @param arg Format arguments
	 */
	protected static void out(String fmt, Object... arg) {
		// Formats the message first, then prefixes the fully qualified class name and a colon, so
		// fmt must match the number and types of its arguments.
		System.out.println(String.format("%s: %s", SwissEphemerisAnalyzer.class.getName(), String.format(fmt, arg)));
	}

}
