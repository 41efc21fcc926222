package dk.welbetia.liveHoroscope.astro.calc;

import dk.welbetia.liveHoroscope.astro.model.house.House;

import java.util.function.BiConsumer;
import java.util.function.Function;

public class ProgressionAnalyzer {
	
	/**
	 * Upper bound in days for each sub-period of the house search. Only the two ends of a
	 * sub-period are compared, so a cusp that reaches the degree and turns back within one step is
	 * not reported.
	 */
	private static final int MAX_DAY_FOR_HOUSE = 65;

	public final ProgressionCalculator progressionCalculator;
	
	private ProgressionAnalyzer(ProgressionCalculator progressionCalculator) {
		this.progressionCalculator = progressionCalculator;
	}

	public static ProgressionAnalyzer of(ProgressionCalculator progressionCalculator) {
		return new ProgressionAnalyzer(progressionCalculator);
	}
	
	/**
	 * Find the days where a progressed house (cusp) is on a given zodiac degree.
	 * 
	 * The zodiac can be anywhere on the complete zodiac of 360 degree.
	 * 
	 * It can be timeconsuming to calculate all hits within the given period. So the consumer will be called repeatedly for
	 * each hit as it becomes available.
	 * 
	 * @param secondaryKind which kind of progression/prediction
	 * @param ayanamsa ayanamsa to use.
	 * @param houseSystem the housesystem to use.
	 * @param geoLocation location of the progressed chart.
	 * @param fromJd Result will begin from this date, or from the radix date if that is later.
	 * @param toJd Result will end on or before this date. If it is not after the start date, no days will be returned.
	 * @param house the house
	 * @param zodiac the zodiac to find days for.
	 * @param accuracyInDays the accuracy of result.
	 * @param consumer the consumer, which will be called for each hit as they get available.
	 */
	public void findDaysForProgressedHouse(
			SecondaryKind secondaryKind,
			Ayanamsa ayanamsa,
			HouseSystem houseSystem,
			GeoLocation geoLocation,
			JulianDay fromJd, 
			JulianDay toJd,
			House house,
			Zodiac zodiac,
			double accuracyInDays,
			BiConsumer<JulianDay,Zodiac> consumer
			) {

		// Wrap the JD + House -> Zodiac function
		Function<JulianDay, Zodiac> fz = 
			jd -> progressionCalculator.progressHouses(secondaryKind, ayanamsa, houseSystem, jd, geoLocation).get(house);

		// Dont go more back in time than radix birth day.
		JulianDay radixJd = JulianDay.of(progressionCalculator.radixTime);
		JulianDay jd0 = fromJd;
		if (jd0.compareTo(radixJd) < 0) 
			jd0 = radixJd;

		JulianDay jd1 = toJd;
		// Checked after clamping to the radix day, so a toJd before the radix day also ends here
		// without calling the consumer.
		if (jd1.compareTo(jd0) <= 0) return;   // user asked for period that is zero or negative.
		
		if (jd1.compareTo(JulianDay.MAX_VALUE) > 0) 
			jd1 = JulianDay.MAX_VALUE;

		// Search the period in steps of at most MAX_DAY_FOR_HOUSE days.
		JulianDay.dividePeriod(jd0, jd1, MAX_DAY_FOR_HOUSE, (_jd0,_jd1) -> {
			Zodiac z0 = fz.apply(_jd0);
			Zodiac z1 = fz.apply(_jd1);
			// Only the end points are compared, so at most one hit is reported per sub-period.
			if (zodiac.isBetween(z0, z1, 150.0)) {
				// The house cusp passes the desired zodiac degree within this period.
				JulianDay jd = NumericCalculator.<JulianDay>findZodiacValue(fz, zodiac, _jd0, _jd1, accuracyInDays);
				// The consumer gets the zodiac computed at the found day, which can differ from
				// the requested zodiac by up to the accuracy.
				consumer.accept(jd, fz.apply(jd));
			}
		});
		
	}

	
	/**
	 * Find the days where a progressed planet is on a given zodiac degree.
	 * 
	 * The zodiac can be anywhere on the complete zodiac of 360 degree.
	 * 
	 * It can be timeconsuming to calculate all hits within the given period. So the consumer will be called repeatedly for
	 * each hit as it becomes available.
	 * 
	 * @param secondaryKind progressions vs directed
	 * @param centricity planet point of view
	 * @param ayanamsa the ayanamsa aka zodiac degree 0 point, or NONE
	 * @param fromJd progression period start
	 * @param toJd progression period end
	 * @param planet the planet to progress
	 * @param zodiac the zodiac to find days for.
	 * @param accuracyInDays the accuracy of result.
	 * @param consumer callback with day and its zodiac, which will return the result as it becomes available. 
	 * @throws IllegalArgumentException if SOLAR_ARC is requested for HELIOCENTRIC positions.
	 */
	public void findDaysForProgressedPlanet(
			SecondaryKind secondaryKind,
			Centricity centricity,
			Ayanamsa ayanamsa,
			JulianDay fromJd, 
			JulianDay toJd,
			Planet planet,
			Zodiac zodiac,
			double accuracyInDays,
			BiConsumer<JulianDay,Zodiac> consumer
			) {

		// Wrap the JD + Planet -> Zodiac function
		Function<JulianDay, Zodiac> fz = 
			jd -> progressionCalculator.progressPlanet(secondaryKind, centricity, ayanamsa, false, planet, jd);

		// Dont go more back in time than radix birth day.
		JulianDay radixJd = JulianDay.of(progressionCalculator.radixTime);
		JulianDay jd0 = fromJd;
		if (jd0.compareTo(radixJd) < 0) 
			jd0 = radixJd;

		JulianDay jd1 = toJd;
		if (jd1.compareTo(jd0) <= 0) return;   // user asked for period that is zero or negative.
		
		if (jd1.compareTo(JulianDay.MAX_VALUE) > 0) 
			jd1 = JulianDay.MAX_VALUE;

		// Largest step in days used when searching the period, depending on the planet.
		double maxDays;
		// Step length per planet, e.g. SUN 9 * 10 * 365.25 = 32872.5 days, MOON 365.25 days, and
		// the default of 300 years is 109575 days.
		switch(planet) {
		case SUN: maxDays = 9 * 10 * 365.25; break;
		case MOON: maxDays = 365.25;  break;
		case MERCURY: maxDays = 3 * 10 * 365.25; break;
		case VENUS: maxDays = 7 * 10 * 365.25; break;
		case MARS: maxDays = 15 * 10 * 365.25; break;
		case NORTH_NODE: maxDays = 5 * 365.25; break;
		case VULCAN: 
			if (centricity == Centricity.HELIOCENTRIC) {
				maxDays = 5 * 365.25; 
			} else {
				// 3 * 10 * 18 * 365.25 / 36 = 5478.75 days, which is 15 years.
				maxDays = 3 * 10 * 18 * 365.25 / 36.0; 
			}
			break;
		default: maxDays = 300 * 365.25;
		}

		// Switching on a null secondaryKind, centricity or planet throws a NullPointerException.
		switch (secondaryKind) {
		case NAIBOD:
			switch (centricity) {
			case GEOCENTRIC:
				switch(planet) {
				case SUN:
				case MOON:
				case NORTH_NODE:
					// These are searched as monotone movements.
	    			monotoneFindDaysForProgressedPlanet(fz, zodiac, jd0, jd1, accuracyInDays, maxDays, consumer);
	    			break;
				// This branch splits at stations instead of using maxDays, so maxDays is not used
				// here.
				default:
					// Other geocentric planets are searched within each monotone period between their stations.
					JulianDay naibodJd0 = progressionCalculator.naibodDayConverter.predictionToNaibodDay(jd0);
					JulianDay naibodJd1 = progressionCalculator.naibodDayConverter.predictionToNaibodDay(jd1);
					StationaryTimes stationaryTimes = StationaryTimes.of(planet);
					stationaryTimes.forEachMonotonePeriod(naibodJd0, naibodJd1, (_naibodJd0,_naibodJd1) -> {
						JulianDay _jd0 = progressionCalculator.naibodDayConverter.naibodToPredictionDay(_naibodJd0);
						JulianDay _jd1 = progressionCalculator.naibodDayConverter.naibodToPredictionDay(_naibodJd1);
						Zodiac z0 = fz.apply(_jd0);
						Zodiac z1 = fz.apply(_jd1);
						// Each monotone period is checked once, so it reports at most one hit.
						if (zodiac.isBetween(z0, z1, 150.0)) {
							JulianDay jd = NumericCalculator.<JulianDay>findZodiacValue(fz, zodiac, _jd0, _jd1, accuracyInDays);
							consumer.accept(jd, fz.apply(jd));
						}
					});
				}
				break;
			case HELIOCENTRIC:
				// Heliocentric positions are searched as monotone movements.
				monotoneFindDaysForProgressedPlanet(fz, zodiac, jd0, jd1, accuracyInDays, maxDays, consumer);
				break;
			}
			break;
		case SOLAR_ARC:
			switch (centricity) {
			case GEOCENTRIC:
	    		monotoneFindDaysForProgressedPlanet(fz, zodiac, jd0, jd1, accuracyInDays, maxDays, consumer);
				break;
			case HELIOCENTRIC:
				// This is thrown only after fz and maxDays are set up, but before any call to the
				// consumer.
				throw new IllegalArgumentException("Unable to do SOLAR_ARC prediction for HELIOCENTRIC planets position.");
			}
			break;
		case DIRECTED:
    		monotoneFindDaysForProgressedPlanet(fz, zodiac, jd0, jd1, accuracyInDays, maxDays, consumer);
    		break;
		}
		
	}

	/**
	 * Splits jd0..jd1 into sub-periods of at most maxDays and reports at most one hit for each of
	 * them. The caller must already have clamped jd0 and jd1.
	 */
	private void monotoneFindDaysForProgressedPlanet(Function<JulianDay, Zodiac> fz, Zodiac zodiac, JulianDay jd0, JulianDay jd1,
			double accuracyInDays, double maxDays, BiConsumer<JulianDay,Zodiac> consumer) {
		JulianDay.dividePeriod(jd0, jd1, maxDays, (_jd0,_jd1) -> {
			Zodiac z0 = fz.apply(_jd0);
			Zodiac z1 = fz.apply(_jd1);
			if (zodiac.isBetween(z0, z1, 150.0)) {
				// The planet passes the desired zodiac degree within this period.
				JulianDay jd = NumericCalculator.<JulianDay>findZodiacValue(fz, zodiac, _jd0, _jd1, accuracyInDays);
				consumer.accept(jd, fz.apply(jd));
			} 
		});
	}

	
	/**
	 * Standard debug method with short report for each call.
	 * @param format format with args - will print ClassName: formatted text
	 */
	protected void out(String format, Object... args) {
		// Writes to standard output, prefixed with the runtime class name.
		System.out.println(this.getClass().getName() + ": " + String.format(format, args) );
	}

}
