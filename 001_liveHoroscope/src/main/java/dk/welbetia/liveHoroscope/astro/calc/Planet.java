/*
 * Enumerates the bodies and chart points the horoscope code works with, each tagged with an
 * ephemeris index where a negative value marks a point with no ephemeris body. Static helpers
 * build read-only EnumSet-backed groups by union, intersection and difference. The predefined
 * groups are composed from one another, so wider groups extend narrower ones. Per-body switch
 * lookups give rough orbital-period, retrograde and cycle figures, falling back to a fixed default
 * for bodies without a case. Per-sign cumulative day tables feed a linear interpolation that turns
 * a zodiac position into a day offset for the bodies that have a table.
 */
package dk.welbetia.liveHoroscope.astro.calc;

import dk.welbetia.liveHoroscope.astro.model.sign.Sign;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.OptionalDouble;
import java.util.Set;

/**
 * Declaration order sets each constant's ordinal, and every set built here is an EnumSet that
 * iterates in that order, so CERES comes before JUPITER when any of these sets is walked.
 * Reordering constants changes iteration order but not sweIndex.
 */
public enum Planet {
	SUN                 (0),  // 00 = The Sun
	MOON                (1),  // 01 = The Moon
	MERCURY             (2),  // 02 = Mercury
	VENUS               (3),  // 03 = Venus
	MARS                (4),  // 04 = Mars
	CERES               (17), // 17 = Ceres
	JUPITER             (5),  // 05 = Jupiter
	SATURN              (6),  // 06 = Saturn
	URANUS              (7),  // 07 = Uranus
	NEPTUNE             (8),  // 08 = Neptune
	PLUTO               (9),  // 09 = Pluto
	ERIS                (146199),  // 146199 = 136199 = Eris
	MAKEMAKE            (146472),  // 146472 = 136472 = Makemake
	HAUMEA              (146108), // 146108 = 136108 = Haumea
	DEEDEE              (1009036), // 1009036 = Deedee
	HYGIEA				(10010),  // 10010 = Hygiea
	
	SEDNA               (100377), // 100377 = Sedna
	GONGGONG            (235088), // Gonggong
	QUAOAR              (60000), // 60000 = Quaoar
	ORCUS               (100482), // 100482 = Orcus
	VARUNA              (30000), // 30000 = Varuna
	
	TRUE_NORTH_NODE     (11), // 11 = True Node 
	MEAN_NORTH_NODE     (10), // 10 = Mean Node 
	 
	/**
	 * Several constants share sweIndex -1, so sweIndex is not a unique key and cannot be used to
	 * look a constant back up; -1 only flags that the point has no ephemeris body of its own.
	 */
	NORTH_NODE          (-1), // Just Opposite South Node. 
	SOUTH_NODE          (-1), // Just Opposite North Node. 
	PARS_FORTUNA        (-1), // Arabic Parts
	VULCAN              (55), // 55 = Vulcan
	
	EARTH               (14), // 14 = Earth   MUST BE TREATED AS NON_GEOCENTRIC_OBJECT
	
	CHIRON              (15), // 15 = Chiron
		
	PALLAS              (18), // 18 = Pallas
	JUNO                (19), // 19 = Juno
	VESTA               (20), // 20 = Vesta
	LILITH              (12), // 12 = Black Moon Lilith, mean apogee ("dark moon") 	
	PRIAPUS             (22), // 22 = Priapus

	PSYCHE              (10000 + 16),  // 10016 = 16 = Psyche
	EROS                (10000 + 433), // 10433 = 433 = Eros

	/**
	 * The angles and house points also carry -1, so isSynthetic is true for all six of them, but
	 * only AC and MC count for isAxis.
	 */
	AC                (-1),
	MC                (-1), 
	HOUSE_1           (-1),
	HOUSE_10          (-1), 
	HOUSE_7           (-1),
	HOUSE_4           (-1);

	/**
	 * Index passed to the ephemeris for this body; its sign alone decides isSynthetic and
	 * isSwissEphemeris.
	 */
	public final int sweIndex;
	
	private Planet(int sweIndex) {
		this.sweIndex = sweIndex;
	}
	
	/** Note that the sweIndex does not correspond to a real planet */
	public boolean isSynthetic() {
		// Both checks split on the same zero boundary, so for every constant exactly one of
		// isSynthetic and isSwissEphemeris is true; a value of 0, as for SUN, counts as an
		// ephemeris body.
		if(this.sweIndex < 0) {
			return true;
		}
		else {
			return false;
		}
	}

	/** The planet exists in the Swiss Ephemeris */
	public boolean isSwissEphemeris() {
		if(this.sweIndex >= 0) {
			return true;
		}
		else {
			return false;
		}
	}

	/** The planet is always considered direct */
	public boolean isAlwaysDirect() {
		// Reads a static set declared after the constants, which is only filled once class
		// initialization reaches it, so neither this nor the other set-based checks may be called
		// from the constructor or from a static initializer placed above that field.
		return ALWAYS_DIRECT_PLANETS.contains(this);
	}

	/** The planet is always considered retrograde */
	public boolean isAlwaysRetrograde() {
		return ALWAYS_RETROGRADE_PLANETS.contains(this);
	}

	/** Is this a planet? (As viewed in astrology as opposed to in astronomy) */
	public boolean isPlanet() {
		// True for the fifteen members of ESOTERIC_PLANETS plus DEEDEE and HYGIEA; EARTH is not
		// included here even though PLANET_TYPE_PLANETS contains it.
		return (ESOTERIC_PLANETS.contains(this) || (this == DEEDEE || this == HYGIEA));
	}
	
	/** Is this an asteroid? */
	public boolean isAsteroid() {
		// Only three constants qualify here, a narrower group than PLANET_TYPE_ASTEROIDS, which
		// also holds HYGIEA, CHIRON and DEEDEE.
		return (this == PALLAS || this ==  JUNO || this ==  VESTA);
	}

	/** Is this an angle or a cusp? */
	public boolean isAxis() {
		// HOUSE_1, HOUSE_4, HOUSE_7 and HOUSE_10 are not axes by this test; they are grouped
		// separately in HOUSE_PLANETS.
		return (this == AC || this ==MC);
	}

	/* ---------------------------------------------------------------------------
	 *  Pre-defined sets of planet collections
	 * ---------------------------------------------------------------------------
	 */

	public static final Set<Planet> TRADITIONAL_PLANETS = create(SUN, MOON, MERCURY, VENUS, MARS, JUPITER, SATURN);
	/**
	 * Each wider group is the union of the one above with a few more constants, so
	 * TRADITIONAL_PLANETS, MODERN_PLANETS, HOROSCOPE_PLANETS and ESOTERIC_PLANETS are nested with
	 * 7, 10, 14 and 15 members. These fields must stay in this order because each initializer
	 * reads the field above it.
	 */
	public static final Set<Planet> MODERN_PLANETS = create(TRADITIONAL_PLANETS, create(URANUS, NEPTUNE, PLUTO));
	public static final Set<Planet> HOROSCOPE_PLANETS = create(MODERN_PLANETS, create(CERES, ERIS, MAKEMAKE, HAUMEA));
	public static final Set<Planet> ESOTERIC_PLANETS = create(HOROSCOPE_PLANETS, create(VULCAN));

	public static final Set<Planet> HOROSCOPE_EXTRAS = create(NORTH_NODE, SOUTH_NODE, PARS_FORTUNA);

	public static final Set<Planet> LIGHT_PLANETS = create(SUN, MOON);
	/**
	 * Built from two varargs calls joined by the collection overload; it holds the same twelve
	 * members as HOROSCOPE_PLANETS minus LIGHT_PLANETS.
	 */
	public static final Set<Planet> NON_LIGHT_PLANETS = create(create(MERCURY,VENUS,MARS,CERES,JUPITER,SATURN,URANUS,NEPTUNE,PLUTO,ERIS), create(MAKEMAKE,HAUMEA));

	public static final Set<Planet> AXIS_PLANETS = create(AC, MC);
	public static final Set<Planet> HOUSE_PLANETS = create(HOUSE_1, HOUSE_10, HOUSE_7, HOUSE_4);

	/**
	 * Contains the same members as HOROSCOPE_PLANETS; the order of the arguments does not matter
	 * because the EnumSet orders by ordinal.
	 */
	public static final Set<Planet> LIVE_HOROSCOPE_PLANETS = create(MODERN_PLANETS, create(CERES, ERIS, HAUMEA, MAKEMAKE));
	public static final Set<Planet> HOROSCOPE_PLANETS_AND_EXTRAS = create(HOROSCOPE_PLANETS, create(NORTH_NODE, SOUTH_NODE, PARS_FORTUNA));
	public static final Set<Planet> HOROSCOPE_PLANETS_EXTRAS_AND_AXIS = create(HOROSCOPE_PLANETS, create(NORTH_NODE, SOUTH_NODE, PARS_FORTUNA, AC, MC));
	public static final Set<Planet> ESOTERIC_PLANETS_AND_EXTRAS = create(ESOTERIC_PLANETS, create(NORTH_NODE, SOUTH_NODE, PARS_FORTUNA));

	/**
	 * Holds every constant, including the synthetic points, angles and house points, not just
	 * bodies.
	 */
	public static final Set<Planet> ALL_PLANETS = Collections.unmodifiableSet(EnumSet.allOf(Planet.class));
	/**
	 * INNER_PLANETS and OUTER_PLANETS share no member, and together they give exactly the members
	 * of HOROSCOPE_PLANETS.
	 */
	public static final Set<Planet> INNER_PLANETS = create(SUN, MOON, MERCURY, VENUS, MARS, CERES);
	public static final Set<Planet> OUTER_PLANETS = create(JUPITER, SATURN, URANUS, NEPTUNE, PLUTO, ERIS, MAKEMAKE, HAUMEA);
	/**
	 * Extends OUTER_PLANETS with QUAOAR, SEDNA, ORCUS and GONGGONG, which appear in no other
	 * predefined set apart from ALL_PLANETS.
	 */
	public static final Set<Planet> TRANSIT_PLANETS = create(JUPITER, SATURN, URANUS, NEPTUNE, PLUTO, ERIS, MAKEMAKE, HAUMEA, QUAOAR, SEDNA, ORCUS, GONGGONG);
	public static final Set<Planet> PROGRESS_PLANETS = create(SUN, MOON, MERCURY, VENUS, MARS, CERES, HYGIEA);

	public static final Set<Planet> HELIOCENTRIC_PROGRESS_PLANETS = create(VULCAN, MERCURY, VENUS, EARTH);

	/**
	 * Consulted by isAlwaysDirect and isAlwaysRetrograde; the two sets are disjoint, so no
	 * constant answers true to both.
	 */
	public static final Set<Planet> ALWAYS_DIRECT_PLANETS = create(Planet.SUN, Planet.MOON);
	public static final Set<Planet> ALWAYS_RETROGRADE_PLANETS = create(Planet.NORTH_NODE, Planet.SOUTH_NODE);

	public static final Set<Planet> PLANET_TYPE_PLANETS = create(ESOTERIC_PLANETS, create(EARTH));
	public static final Set<Planet> PLANET_TYPE_POINT = create(NORTH_NODE, SOUTH_NODE, PARS_FORTUNA, LILITH);
	public static final Set<Planet> PLANET_TYPE_ASTEROIDS= create(PALLAS, JUNO, VESTA, HYGIEA, CHIRON, DEEDEE);

	public static final Set<Planet> NON_GEOCENTRIC_OBJECTS = create(EARTH);
	/**
	 * HOUSE_PLANETS is unioned with a list that names the same four house points again; the
	 * EnumSet keeps one copy of each, so the result has fourteen members.
	 */
	public static final Set<Planet> NON_HELIOCENTRIC_OBJECTS = create(HOUSE_PLANETS, create(SUN, MOON, TRUE_NORTH_NODE, MEAN_NORTH_NODE, NORTH_NODE, SOUTH_NODE, PARS_FORTUNA, LILITH, AC, MC, HOUSE_1, HOUSE_4, HOUSE_7, HOUSE_10));

	
	/* ---------------------------------------------------------------------------
	 *  Set functions
	 * ---------------------------------------------------------------------------
	 */

	public static Set<Planet> create(Collection<Planet> planets, Collection<Planet> otherPlanets) {
		// Union of both collections into a fresh EnumSet, so duplicates collapse and the caller's
		// collections are not changed; the result is wrapped read-only and iterates in ordinal
		// order. A null collection or null element makes addAll throw NullPointerException.
		EnumSet<Planet> planetSet = EnumSet.noneOf(Planet.class);
		
		planetSet.addAll(planets);
		planetSet.addAll(otherPlanets);
		return Collections.unmodifiableSet(planetSet);
	}

	/**
	 * With no arguments this returns an empty read-only set; a repeated constant is stored once,
	 * and a null element throws NullPointerException from EnumSet.add.
	 */
	public static Set<Planet> create(Planet... planets) {
		EnumSet<Planet> planetSet = EnumSet.noneOf(Planet.class);
		
		for (int i = 0; i < planets.length; i++) {
			planetSet.add(planets[i]);
		}
		
		return Collections.unmodifiableSet(planetSet);
	}

	/**
	 * Copies the first collection and keeps only members also found in the second, leaving both
	 * inputs unchanged; for example, intersect(INNER_PLANETS, LIGHT_PLANETS) gives SUN and MOON.
	 */
	public static Set<Planet> intersect(Collection<Planet> planets, Collection<Planet> otherPlanets) {
		EnumSet<Planet> planetSet = EnumSet.noneOf(Planet.class);
		planetSet.addAll(planets);

		planetSet.retainAll(otherPlanets);
		return Collections.unmodifiableSet(planetSet);
	}

	/**
	 * Copies the first collection and drops anything found in the second; members of removePlanets
	 * that are absent from planets are ignored. For example, subtract(HOROSCOPE_PLANETS,
	 * LIGHT_PLANETS) gives the same members as NON_LIGHT_PLANETS.
	 */
	public static Set<Planet> subtract(Collection<Planet> planets, Collection<Planet> removePlanets) {
		EnumSet<Planet> planetSet = EnumSet.noneOf(Planet.class);
		planetSet.addAll(planets);

		planetSet.removeAll(removePlanets);
		return Collections.unmodifiableSet(planetSet);
	}

	
	/* ---------------------------------------------------------------------------
	 *  Orbital period
	 * ---------------------------------------------------------------------------
	 */

	/** Orbital period of each planet as ratio to Earth */
	public static double orbitalPeriod(Planet planet) {
		 // A null planet throws NullPointerException from the switch. Constants without a case,
		 // such as PALLAS, LILITH, SOUTH_NODE or AC, fall to 1.0, so a caller cannot tell a
		 // missing entry from a real value near one year.
		 switch (planet) {
			case SUN:  return 1.000017421;
			case MOON: return 0.07479951827697523;
			case MERCURY: return 0.240846;
			case VENUS: return 0.61519;
			case MARS: return 1.8808;
			case CERES: return 4.6; 
			case JUPITER: return 11.8618;
			case SATURN: return 29.4571;
			case URANUS: return 84.323326;
			case NEPTUNE: return 164.79;
			case PLUTO: return 246.04;
			case ERIS: return 560.9; // (560.9 ± 1.4 years)
			case MAKEMAKE: return 309.88;
			case HAUMEA: return 283.28;
			case DEEDEE: return 1136.42;
			case NORTH_NODE: return 18.0; // 18.6 years 
			case VULCAN: return 1.000017421; 
			case EARTH: return 1.000017421; 
			default: return 1.0;
		}
	}
	
	/** Approximate number of days a planets goes retrograde in a year */
	public static double retroGradeDays(Planet planet) {
		 // Any constant without its own case returns 0.0, the same value as SUN, MOON and EARTH,
		 // so a zero result does not separate a body that never turns retrograde from one that has
		 // no figure.
		 switch (planet) {
			case SUN: return 0.0;
			case MOON: return 0.0;
			case MERCURY: return 20.0;
			case VENUS: return 40.0;
			case MARS: return 70.0;
			case CERES: return 80.0; 
			case JUPITER: return 110.0;
			case SATURN: return 130.0;
			case URANUS: return 140.0;
			case NEPTUNE: return 150.0;
			case PLUTO: return 150.0;
			case ERIS: return 160.0;
			case MAKEMAKE: return 160.0;
			case HAUMEA: return 160.0;
			case DEEDEE: return 160.0;
			case NORTH_NODE: return 0.0;			
			case VULCAN: return 6.0; 
			case EARTH: return 0.0; 
			default: return 0.0;
		}
	}
	
	// 20.4 A planet will appear to go direct (or forward) and go retrograde a maximum of seven times
	
	/** Approximate number of days between retrograde periods */
	public static double periodLengthDegree(Planet planet) {
		 // Values are returned as written, with no conversion. Every constant without a case gets
		 // 0.0, as NORTH_NODE does explicitly, so a caller that divides by this result must handle
		 // zero.
		 switch (planet) {
			case SUN: return 360.0 + 240.0;
			case MOON: return 360.0 + 240.0;
			case MERCURY: return 120.0; // 20.4 Mercury's retrograde period can last from 9 to 22 days. Mercury can retrograde up to 7 times per year
			case VENUS: return 580; // Venus goes retrograde every 584days
			case MARS: return 390.0;  // 365 + 26 = 391 days
			case CERES: return 90.0; 
			case JUPITER: return 30.0;  // 365 days
			case SATURN: return 10.0; // 365 days
			case URANUS: return 4.0;  // 365 days
			case NEPTUNE: return 2.25;  // 818 days  (~490 days retrograde  10 periods in 22yr ~> 820 days / period)
			case PLUTO: return 2.0;  
			case ERIS: return 0.25;
			case MAKEMAKE: return 1.0;
			case HAUMEA: return 1.0;
			case DEEDEE: return 0.125;
			case NORTH_NODE: return 0.0;			
			case VULCAN: return 19.0;
			case EARTH: return 360.0 + 240.0; 
			default: return 0.0;
		}
	}

	/* ---------------------------------------------------------------------------
	 *  Cumulative day offsets at the end of each zodiac sign, starting at Aries.
	 *  Used to calculate planets day zodiac location.
	 * ---------------------------------------------------------------------------
	 */
	
	private static final double[] MERCURY_DAY_ZODIAC_OFFSET = {5.68, 10.67, 15.44, 20.45, 26.05, 32.94, 41.54, 51.77, 62.63, 72.69, 81.13, 87.97};
	/**
	 * Each table holds twelve rising values, one per sign from Aries onward, with the last entry
	 * as the cumulative offset at the end of the twelfth sign. planetZodiacDayOffset reads entries
	 * by Sign ordinal, so every table must keep exactly twelve entries in that order.
	 */
	private static final double[] VENUS_DAY_ZODIAC_OFFSET = {18.81, 37.52, 56.13, 74.64, 93.11, 111.59, 130.19, 148.96, 167.89, 186.83, 205.79, 224.69};
	private static final double[] MARS_DAY_ZODIAC_OFFSET = {49.5, 103.0, 162.0, 226.0, 293.0, 362.0, 427.0, 487.0, 541.0, 591.0, 639.0, 686.0};
	private static final double[] CERES_DAY_ZODIAC_OFFSET = {154.0, 299.0, 435.0, 561.0, 681.0, 799.0, 922.0, 1056.0, 1203.0, 1360.0, 1521.0, 1681.0};
	private static final double[] JUPITER_DAY_ZODIAC_OFFSET = {327.0, 658.0, 1001.0, 1361.0, 1739.0, 2131.0, 2528.0, 2919.0, 3296.0, 3656.0, 3999.0, 4330.0};
	private static final double[] SATURN_DAY_ZODIAC_OFFSET = {870.0, 1701.0, 2508.0, 3313.0, 4137.0, 4999.0, 5910.0, 6867.0, 7856.0, 8848.0, 9815.0, 10736.0};
	private static final double[] URANUS_DAY_ZODIAC_OFFSET = {2773.0, 5458.0, 8027.0, 10474.0, 12835.0, 15155.0, 17491.0, 19895.0, 22406.0, 25042.0, 27780.0, 30572.0};
	private static final double[] NEPTUNE_DAY_ZODIAC_OFFSET = {4911.0, 9809.0, 14721.0, 19667.0, 24654.0, 29683.0, 34736.0, 39801.0, 44859.0, 49884.0, 54870.0, 59812.0};
	private static final double[] PLUTO_DAY_ZODIAC_OFFSET = {10661.0, 22227.0, 33263.0, 42361.0, 49219.0, 54463.0, 58881.0, 63146.0, 67843.0, 73507.0, 80612.0, 89428.0};
	private static final double[] HAUMEA_DAY_ZODIAC_OFFSET = {5159.0, 10729.0, 17826.0, 27525.0, 39470.0, 51589.0, 62528.0, 72361.0, 81475.0, 89766.0, 96606.0, 102264.0};
	private static final double[] MAKEMAKE_DAY_ZODIAC_OFFSET = {6125.0, 13288.0, 21959.0, 31665.0, 41747.0, 52230.0, 63686.0, 76161.0, 87161.0, 96412.0, 105539.0, 111563.0};
	private static final double[] ERIS_DAY_ZODIAC_OFFSET = {44479.0, 77000.0, 88000.0, 95000.0, 100000.0, 110000.0, 120000.0, 135000.0, 150000.0, 170000.0, 185000.0, 200000.0};
	private static final double[] PALLAS_DAY_ZODIAC_OFFSET = {161.79, 265.55, 343.11, 416.59, 502.5, 612.48, 743.18, 884.37, 1039.98, 1227.04, 1455.12, 1681.41};
	private static final double[] JUNO_DAY_ZODIAC_OFFSET = {85.22, 161.62, 238.63, 326.81, 439.12, 588.97, 779.49, 991.06, 1190.95, 1357.98, 1489.48, 1592.73};
	private static final double[] VESTA_DAY_ZODIAC_OFFSET = {120.25, 248.71, 380.43, 507.97, 625.94, 732.83, 830.94, 924.25, 1016.96, 1112.8, 1214.87, 1325.54};
	private static final double[] CHIRON_DAY_ZODIAC_OFFSET = {2935.0, 5261.0, 6826.0, 7877.0, 8655.0, 9313.0, 9957.0, 10686.0, 11629.0, 12986.0, 15020.0, 17788.0};
	
	/**
	 * Instance method whose result depends only on its arguments, not on the constant it is called
	 * on. It requires ARIES at Sign ordinal 0 and no Sign ordinal above 11; otherwise the lookups
	 * below read the wrong entry or throw ArrayIndexOutOfBoundsException.
	 */
	public OptionalDouble planetZodiacDayOffset(Planet planet, Zodiac zodiac) {
		 // Constants without a table take the default branch and never read zodiac, so a null
		 // zodiac throws NullPointerException only for the tabled bodies.
		 switch (planet) {
			case MERCURY: {
				// Linear interpolation inside the sign: offset0 is the cumulative value at the
				// sign's start (0.0 for Aries, else the previous entry) and offset1 the value at
				// its end. For Mercury in Aries at signAngle 15 the result is 0.0 + 5.68 * 15 / 30
				// = 2.84.
				double offset0 = (zodiac.sign == Sign.ARIES) ? 0.0 : MERCURY_DAY_ZODIAC_OFFSET[zodiac.sign.ordinal()-1];
				double offset1 = MERCURY_DAY_ZODIAC_OFFSET[zodiac.sign.ordinal()];
				// signAngle is not clamped, so a value outside 0 to 30 extrapolates past the sign
				// boundaries instead of failing.
				return OptionalDouble.of(offset0 + (offset1 - offset0) * zodiac.signAngle / 30.0);
			}
			case VENUS: {
				double offset0 = (zodiac.sign == Sign.ARIES) ? 0.0 : VENUS_DAY_ZODIAC_OFFSET[zodiac.sign.ordinal()-1];
				double offset1 = VENUS_DAY_ZODIAC_OFFSET[zodiac.sign.ordinal()];
				return OptionalDouble.of(offset0 + (offset1 - offset0) * zodiac.signAngle / 30.0);
			}
			case MARS: {
				// Every case below uses the same scheme. For Mars in the sign at ordinal 1 with
				// signAngle 10, offset0 is 49.5, offset1 is 103.0 and the result is 49.5 + 53.5 *
				// 10 / 30, about 67.83.
				double offset0 = (zodiac.sign == Sign.ARIES) ? 0.0 : MARS_DAY_ZODIAC_OFFSET[zodiac.sign.ordinal()-1];
				double offset1 = MARS_DAY_ZODIAC_OFFSET[zodiac.sign.ordinal()];
				return OptionalDouble.of(offset0 + (offset1 - offset0) * zodiac.signAngle / 30.0);
			}
			case CERES: {
				double offset0 = (zodiac.sign == Sign.ARIES) ? 0.0 : CERES_DAY_ZODIAC_OFFSET[zodiac.sign.ordinal()-1];
				double offset1 = CERES_DAY_ZODIAC_OFFSET[zodiac.sign.ordinal()];
				return OptionalDouble.of(offset0 + (offset1 - offset0) * zodiac.signAngle / 30.0);
			}
			case JUPITER: {
				double offset0 = (zodiac.sign == Sign.ARIES) ? 0.0 : JUPITER_DAY_ZODIAC_OFFSET[zodiac.sign.ordinal()-1];
				double offset1 = JUPITER_DAY_ZODIAC_OFFSET[zodiac.sign.ordinal()];
				return OptionalDouble.of(offset0 + (offset1 - offset0) * zodiac.signAngle / 30.0);
			}
			case SATURN: {
				double offset0 = (zodiac.sign == Sign.ARIES) ? 0.0 : SATURN_DAY_ZODIAC_OFFSET[zodiac.sign.ordinal()-1];
				double offset1 = SATURN_DAY_ZODIAC_OFFSET[zodiac.sign.ordinal()];
				return OptionalDouble.of(offset0 + (offset1 - offset0) * zodiac.signAngle / 30.0);
			}
			case URANUS: {
				double offset0 = (zodiac.sign == Sign.ARIES) ? 0.0 : URANUS_DAY_ZODIAC_OFFSET[zodiac.sign.ordinal()-1];
				double offset1 = URANUS_DAY_ZODIAC_OFFSET[zodiac.sign.ordinal()];
				return OptionalDouble.of(offset0 + (offset1 - offset0) * zodiac.signAngle / 30.0);
			}
			case NEPTUNE: {
				double offset0 = (zodiac.sign == Sign.ARIES) ? 0.0 : NEPTUNE_DAY_ZODIAC_OFFSET[zodiac.sign.ordinal()-1];
				double offset1 = NEPTUNE_DAY_ZODIAC_OFFSET[zodiac.sign.ordinal()];
				return OptionalDouble.of(offset0 + (offset1 - offset0) * zodiac.signAngle / 30.0);
			}
			case PLUTO: {
				double offset0 = (zodiac.sign == Sign.ARIES) ? 0.0 : PLUTO_DAY_ZODIAC_OFFSET[zodiac.sign.ordinal()-1];
				double offset1 = PLUTO_DAY_ZODIAC_OFFSET[zodiac.sign.ordinal()];
				return OptionalDouble.of(offset0 + (offset1 - offset0) * zodiac.signAngle / 30.0);
			}
			case ERIS: {
				double offset0 = (zodiac.sign == Sign.ARIES) ? 0.0 : ERIS_DAY_ZODIAC_OFFSET[zodiac.sign.ordinal()-1];
				double offset1 = ERIS_DAY_ZODIAC_OFFSET[zodiac.sign.ordinal()];
				return OptionalDouble.of(offset0 + (offset1 - offset0) * zodiac.signAngle / 30.0);
			}
			case MAKEMAKE: {
				double offset0 = (zodiac.sign == Sign.ARIES) ? 0.0 : MAKEMAKE_DAY_ZODIAC_OFFSET[zodiac.sign.ordinal()-1];
				double offset1 = MAKEMAKE_DAY_ZODIAC_OFFSET[zodiac.sign.ordinal()];
				return OptionalDouble.of(offset0 + (offset1 - offset0) * zodiac.signAngle / 30.0);
			}
			case HAUMEA: {
				double offset0 = (zodiac.sign == Sign.ARIES) ? 0.0 : HAUMEA_DAY_ZODIAC_OFFSET[zodiac.sign.ordinal()-1];
				double offset1 = HAUMEA_DAY_ZODIAC_OFFSET[zodiac.sign.ordinal()];
				return OptionalDouble.of(offset0 + (offset1 - offset0) * zodiac.signAngle / 30.0);
			}
			case CHIRON: {
				double offset0 = (zodiac.sign == Sign.ARIES) ? 0.0 : CHIRON_DAY_ZODIAC_OFFSET[zodiac.sign.ordinal()-1];
				double offset1 = CHIRON_DAY_ZODIAC_OFFSET[zodiac.sign.ordinal()];
				return OptionalDouble.of(offset0 + (offset1 - offset0) * zodiac.signAngle / 30.0);
			}
			case PALLAS: {
				double offset0 = (zodiac.sign == Sign.ARIES) ? 0.0 : PALLAS_DAY_ZODIAC_OFFSET[zodiac.sign.ordinal()-1];
				double offset1 = PALLAS_DAY_ZODIAC_OFFSET[zodiac.sign.ordinal()];
				return OptionalDouble.of(offset0 + (offset1 - offset0) * zodiac.signAngle / 30.0);
			}
			case JUNO: {
				double offset0 = (zodiac.sign == Sign.ARIES) ? 0.0 : JUNO_DAY_ZODIAC_OFFSET[zodiac.sign.ordinal()-1];
				double offset1 = JUNO_DAY_ZODIAC_OFFSET[zodiac.sign.ordinal()];
				return OptionalDouble.of(offset0 + (offset1 - offset0) * zodiac.signAngle / 30.0);
			}
			case VESTA: {
				double offset0 = (zodiac.sign == Sign.ARIES) ? 0.0 : VESTA_DAY_ZODIAC_OFFSET[zodiac.sign.ordinal()-1];
				double offset1 = VESTA_DAY_ZODIAC_OFFSET[zodiac.sign.ordinal()];
				return OptionalDouble.of(offset0 + (offset1 - offset0) * zodiac.signAngle / 30.0);
			}
			// Constants without a table land here, including DEEDEE, VULCAN and EARTH, which do
			// have their own cases in orbitalPeriod.
			default: return OptionalDouble.empty();
		}		
	}
}
