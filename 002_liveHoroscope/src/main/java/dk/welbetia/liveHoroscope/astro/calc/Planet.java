/*
 * Defines the fixed set of chart bodies and points that the horoscope code works with, each tagged
 * with the Swiss Ephemeris body index used to calculate it, or with -1 when its position must be
 * derived from other bodies. Static immutable EnumSets group the constants into named categories,
 * and are built with the create and union helpers while the class initialises. Instance predicates
 * classify a constant through those groups or through direct comparisons, and also choose its
 * default temporality and the temporality/centricity pairs it may be shown in. Static switch
 * tables give per-body period, velocity, retrograde and day-offset figures, where any body not
 * listed falls to a default.
 */
package dk.welbetia.liveHoroscope.astro.calc;

import dk.welbetia.liveHoroscope.astro.model.Perspective;
import dk.welbetia.liveHoroscope.astro.model.sign.Sign;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.OptionalDouble;
import java.util.Set;

/**
 * Constant order fixes ordinal order, and EnumSet iterates in ordinal order, so reordering
 * constants changes the iteration order of every set below.
 */
public enum Planet {
  /**
   * Each constant passes its Swiss Ephemeris index, either as a SweConst value from the swisseph
   * library or as a numeric literal.
   */
  SUN                         (swisseph.SweConst.SE_SUN),
  MOON                        (swisseph.SweConst.SE_MOON),
  MERCURY                     (swisseph.SweConst.SE_MERCURY),
  VENUS                       (swisseph.SweConst.SE_VENUS),
  MARS                        (swisseph.SweConst.SE_MARS),
  CERES                       (swisseph.SweConst.SE_CERES),
  JUPITER                     (swisseph.SweConst.SE_JUPITER),
  SATURN                      (swisseph.SweConst.SE_SATURN),
  URANUS                      (swisseph.SweConst.SE_URANUS),
  NEPTUNE                     (swisseph.SweConst.SE_NEPTUNE),
  PLUTO                       (swisseph.SweConst.SE_PLUTO),
  ERIS                        (146199),
  MAKEMAKE                    (146472),
  HAUMEA                      (146108),
  DEEDEE                      (1009036),
  HYGIEA                      (10010),
  SEDNA                       (100377),
  GONGGONG                    (235088),
  QUAOAR                      (60000),
  ORCUS                       (100482),
  VARUNA                      (30000),
  TRUE_NORTH_NODE             (swisseph.SweConst.SE_TRUE_NODE),
  /**
   * Entries with -1 have no ephemeris index, so isSynthetic is true for them and their positions
   * come from other bodies' data.
   */
  TRUE_SOUTH_NODE             (-1),
  MEAN_NORTH_NODE             (swisseph.SweConst.SE_MEAN_NODE),
  MEAN_SOUTH_NODE             (-1),
  NORTH_NODE                  (-1),
  SOUTH_NODE                  (-1),
  PARS_FORTUNA                (-1),
  PARS_FUTURA                 (-1),
  CONFIGURABLE_PARS_FORTUNA   (-1),
  VULCAN                      (55),
  EARTH                       (swisseph.SweConst.SE_EARTH),
  CHIRON                      (swisseph.SweConst.SE_CHIRON),
  NESSUS                      (17066),
  PALLAS                      (swisseph.SweConst.SE_PALLAS),
  JUNO                        (swisseph.SweConst.SE_JUNO),
  VESTA                       (swisseph.SweConst.SE_VESTA),
  LILITH                      (swisseph.SweConst.SE_MEAN_APOG),
  PRIAPUS                     (22),
  PSYCHE                      (10016),
  EROS                        (10433),
  // The four anchor points on the AXIS.
  AC                          (-1),
  MC                          (-1),
  HOUSE_1                     (-1),
  HOUSE_10                    (-1),
  HOUSE_7                     (-1),
  HOUSE_4                     (-1)
  ;

  /**
   * All traditional horoscope planets and Central Luminaries:<br>
   * [SUN, MOON, MERCURY, VENUS, MARS, JUPITER, SATURN]
   */
  public static final Set<Planet> TRADITIONAL_PLANETS    = create(SUN, MOON, MERCURY, VENUS, MARS, JUPITER, SATURN);

  /**
   * All the modern zodiac planets and central luminaries:<br>
   * [SUN, MOON, MERCURY, VENUS, MARS, JUPITER, SATURN, URANUS, NEPTUNE, PLUTO]
   */
  public static final Set<Planet> MODERN_PLANETS         = union(TRADITIONAL_PLANETS, create(URANUS, NEPTUNE, PLUTO));

  /**
   * Planet.MODERN_PLANETS plus modern horoscopic asteroids:<br>
   * [SUN, MOON, MERCURY, VENUS, MARS, JUPITER, SATURN, URANUS, NEPTUNE, PLUTO, CERES, ERIS, MAKEMAKE, HAUMEA]
   */
  public static final Set<Planet> HOROSCOPE_PLANETS      = union(MODERN_PLANETS, create(CERES, ERIS, MAKEMAKE, HAUMEA));

  /**
   * Planet.HOROSCOPE_PLANETS plus esoteric planets:<br>
   * [SUN, MOON, MERCURY, VENUS, MARS, JUPITER, SATURN, URANUS, NEPTUNE, PLUTO, CERES, ERIS, MAKEMAKE, HAUMEA, VULCAN]
   */
  public static final Set<Planet> ESOTERIC_PLANETS       = union(HOROSCOPE_PLANETS, create(VULCAN));

  /**
   * The horoscope extras: [NORTH_NODE, SOUTH_NODE, PARS_FORTUNA]
   */
  public static final Set<Planet> HOROSCOPE_EXTRAS       = create(NORTH_NODE, SOUTH_NODE, PARS_FORTUNA);

  /**
   * The two Central Luminaries:<br>
   * [SUN, MOON]
   */
  public static final Set<Planet> LIGHT_PLANETS          = create(SUN, MOON);
  /** The luminaries: [SUN, MOON] */
  public static final Set<Planet> LUMINARIES             = LIGHT_PLANETS;
  /*
   * All non-central luminary horoscope planets
   */
  public static final Set<Planet> NON_LIGHT_PLANETS      = union(create(MERCURY, VENUS, MARS, CERES, JUPITER, SATURN, URANUS, NEPTUNE, PLUTO, ERIS), create(MAKEMAKE, HAUMEA));

  /**
   * The AC and MC anchors only; the house cusp constants are kept in HOUSE_PLANETS instead.
   */
  public static final Set<Planet> AXIS_PLANETS           = create(AC, MC);
  public static final Set<Planet> HOUSE_PLANETS          = create(HOUSE_1, HOUSE_10, HOUSE_7, HOUSE_4);

  /**
   * Holds the same fourteen members as HOROSCOPE_PLANETS; the four extra bodies are merely listed
   * in a different order, which an EnumSet ignores.
   */
  public static final Set<Planet> LIVE_HOROSCOPE_PLANETS = union(MODERN_PLANETS, create(CERES, ERIS, HAUMEA, MAKEMAKE));
  /**
   * Same members as union(HOROSCOPE_PLANETS, HOROSCOPE_EXTRAS), with the three extras spelled out
   * again rather than reusing that set.
   */
  public static final Set<Planet> HOROSCOPE_PLANETS_AND_EXTRAS   = union(HOROSCOPE_PLANETS, create(NORTH_NODE, SOUTH_NODE, PARS_FORTUNA));
  /**
   * Like HOROSCOPE_PLANETS_AND_EXTRAS, with the AC and MC axis points added.
   */
  public static final Set<Planet> HOROSCOPE_PLANETS_EXTRAS_AND_AXIS   = union(HOROSCOPE_PLANETS, create(NORTH_NODE, SOUTH_NODE, PARS_FORTUNA, AC, MC));

  /**
   * Everything (ESOTERIC_PLANETS) + North Node, South Node and ParsFortuna.
   */
  public static final Set<Planet> ESOTERIC_PLANETS_AND_EXTRAS   = union(ESOTERIC_PLANETS, create(NORTH_NODE, SOUTH_NODE, PARS_FORTUNA));

  /**
   * Built with allOf, so it picks up any constant added to the enum, the -1 points included.
   */
  public static final Set<Planet> ALL_PLANETS = Collections.unmodifiableSet(EnumSet.allOf(Planet.class));

  /**
   * INNER_PLANETS and OUTER_PLANETS share no member, and together they hold exactly the fourteen
   * members of HOROSCOPE_PLANETS.
   */
  public static final Set<Planet> INNER_PLANETS         = create(SUN, MOON, MERCURY, VENUS, MARS, CERES);
  public static final Set<Planet> OUTER_PLANETS         = create(JUPITER, SATURN, URANUS, NEPTUNE, PLUTO, ERIS, MAKEMAKE, HAUMEA);

  /**
   * OUTER_PLANETS plus QUAOAR, SEDNA, ORCUS and GONGGONG.
   */
  public static final Set<Planet> TRANSIT_PLANETS         = create(JUPITER, SATURN, URANUS, NEPTUNE, PLUTO, ERIS, MAKEMAKE, HAUMEA, QUAOAR, SEDNA, ORCUS, GONGGONG);

  /**
   * Read by defaultTemporality, so EARTH and VULCAN default to SECONDARY through this set.
   */
  public static final Set<Planet> HELIOCENTRIC_PROGRESS_PLANETS = create(VULCAN, MERCURY, VENUS, EARTH);

  /**
   * Read by isAlwaysDirect; no other constant counts as always direct.
   */
  public static final Set<Planet> ALWAYS_DIRECT_PLANETS         = create(SUN, MOON);
  /**
   * Only the plain node constants are listed, so isAlwaysRetrograde is false for TRUE_NORTH_NODE,
   * MEAN_NORTH_NODE and their south counterparts.
   */
  public static final Set<Planet> ALWAYS_RETROGRADE_PLANETS     = create(NORTH_NODE, SOUTH_NODE);

  /**
   * ESOTERIC_PLANETS plus EARTH, which makes sixteen members; isPlanet reads ESOTERIC_PLANETS, so
   * it returns false for EARTH even though EARTH is in this set.
   */
  public static final Set<Planet> PLANET_TYPE_PLANETS  = union(ESOTERIC_PLANETS, create(EARTH));
  public static final Set<Planet> PLANET_TYPE_POINT = create(NORTH_NODE, SOUTH_NODE, PARS_FORTUNA, LILITH);
  public static final Set<Planet> PLANET_TYPE_LUNAR_POINTS  = create(TRUE_NORTH_NODE, TRUE_SOUTH_NODE, MEAN_NORTH_NODE, MEAN_SOUTH_NODE, LILITH);
  public static final Set<Planet> PLANET_TYPE_ARABIC_POINTS = create(PARS_FORTUNA, PARS_FUTURA);
  public static final Set<Planet> PLANET_TYPE_ASTEROIDS     = create(PALLAS, JUNO, VESTA, HYGIEA, CHIRON, DEEDEE, SEDNA, GONGGONG, QUAOAR, ORCUS, VARUNA, NESSUS, PRIAPUS, PSYCHE, EROS);
  /** Uranian (Hamburg school) hypothetical planets: none of them is in this enum yet. */
  public static final Set<Planet> PLANET_TYPE_URANIANS      = create();

  /**
   * isValidPerspective does not read these two sets and carries its own case lists, so changing
   * one place does not update the other.
   */
  public static final Set<Planet> NON_GEOCENTRIC_OBJECTS    = create(EARTH);
  /**
   * HOUSE_1, HOUSE_4, HOUSE_7 and HOUSE_10 come in both through HOUSE_PLANETS and through the
   * explicit list, and the EnumSet keeps a single copy of each.
   */
  public static final Set<Planet> NON_HELIOCENTRIC_OBJECTS  = union(HOUSE_PLANETS, create(SUN, TRUE_NORTH_NODE, MEAN_NORTH_NODE, TRUE_SOUTH_NODE, MEAN_SOUTH_NODE, NORTH_NODE, SOUTH_NODE, PARS_FORTUNA, PARS_FUTURA, LILITH, AC, MC, HOUSE_1, HOUSE_4, HOUSE_7, HOUSE_10));

  /**
   * Same three members that isConfigurable tests by direct comparison.
   */
  public static final Set<Planet> PLANET_CONFIGURABLE_PLANETS  = create(CONFIGURABLE_PARS_FORTUNA, NORTH_NODE, SOUTH_NODE);

  /**
   * The index in the swissephemeris library.
   * <ul>
   * <li>index >= 0: Calculate ephemeris position with swisseph
   * <li>index == -1: The ephemeris data has to be derived from other planet ephemeris data
   * </ul>
   */
  public final int sweIndex;

  /**
   * Enum constructors run before any of the static sets above are initialised, so this constructor
   * must not read those sets.
   */
  private Planet(int sweIndex) {
    this.sweIndex = sweIndex;
  }

  /**
   * Compares against the same three constants held in PLANET_CONFIGURABLE_PLANETS, but without
   * reading that set.
   */
  public boolean isConfigurable() {
    return equals(CONFIGURABLE_PARS_FORTUNA) || equals(NORTH_NODE) || equals(SOUTH_NODE);
  }
  /**
   * isSynthetic and isSwissEphemeris are exact complements, so each constant makes exactly one of
   * them true.
   */
  public boolean isSynthetic() {
    return sweIndex < 0;
  }
  public boolean isSwissEphemeris() {
    return sweIndex >= 0;
  }
  public boolean isAlwaysDirect() {
    return ALWAYS_DIRECT_PLANETS.contains(this);
  }
  public boolean isAlwaysRetrograde() {
    return ALWAYS_RETROGRADE_PLANETS.contains(this);
  }
  /**
   * True for the fifteen members of ESOTERIC_PLANETS; EARTH, CHIRON and all -1 points give false.
   */
  public boolean isPlanet() {
    return ESOTERIC_PLANETS.contains(this);
  }
  /**
   * Returns true for these three constants only; it does not consult PLANET_TYPE_ASTEROIDS, which
   * holds fifteen bodies, so HYGIEA or CHIRON give false here.
   */
  public boolean isAsteroid() {
    return this == PALLAS || this == JUNO || this == VESTA;
  }
  public boolean isAxis() {
    return this == AC || this == MC;
  }
  public boolean isHouse() {
    return this == HOUSE_1 || this == HOUSE_4 || this == HOUSE_7 || this == HOUSE_10;
  }

  /**
   * The forecast temporality the planet is normally used with: the fast planets, the arabic points
   * and the axes are progressed, the slow planets and the nodes are transits, the houses are radix only.
   */
  public Temporality defaultTemporality() {
    // Houses are tested before anything else, although no house constant would match a later test
    // either.
    if (isHouse()) return Temporality.RADIX;
    // For example, MARS is in INNER_PLANETS and EARTH is in HELIOCENTRIC_PROGRESS_PLANETS, so both
    // give SECONDARY, and so do AC, MC and the three pars points.
    if (INNER_PLANETS.contains(this) || HELIOCENTRIC_PROGRESS_PLANETS.contains(this) || isAxis()
        || this == PARS_FORTUNA || this == PARS_FUTURA || this == CONFIGURABLE_PARS_FORTUNA) {
      return Temporality.SECONDARY;
    }
    // Any constant that reaches this line gets TRANSIT, for example JUPITER, NORTH_NODE, LILITH,
    // CHIRON and VULCAN-free outer bodies such as SEDNA.
    return Temporality.TRANSIT;
  }

  /**
   * Decides whether a body may be shown under a given temporality and centricity; for example,
   * PARS_FORTUNA with TRANSIT gives false, and EARTH with GEOCENTRIC gives false.
   */
  public boolean isValidPerspective(Temporality temporality, Centricity centricity) {
    return switch (this) {
      case SUN ->
        centricity == Centricity.GEOCENTRIC;

      // The SUN case and this node and LILITH case carry the same rule: geocentric only, under any
      // temporality.
      case TRUE_NORTH_NODE, TRUE_SOUTH_NODE, MEAN_NORTH_NODE, MEAN_SOUTH_NODE, NORTH_NODE, SOUTH_NODE, LILITH ->
        centricity == Centricity.GEOCENTRIC;

      // Both conditions must hold, so these points are accepted only geocentrically and only
      // outside TRANSIT.
      case PARS_FORTUNA, PARS_FUTURA, CONFIGURABLE_PARS_FORTUNA, AC, MC ->
        temporality != Temporality.TRANSIT && centricity == Centricity.GEOCENTRIC;

      case EARTH ->
        centricity == Centricity.HELIOCENTRIC;

      // Acceptance of the houses hangs on Temporality.isRadix as well as on a geocentric
      // centricity.
      case HOUSE_1, HOUSE_10, HOUSE_7, HOUSE_4 ->
        temporality.isRadix() && centricity == Centricity.GEOCENTRIC;
      // Every constant not named above, such as MARS or CHIRON, is valid under any combination of
      // temporality and centricity.
      default ->
        true;
    };
  }
  /**
   * Reads the two fields straight off the Perspective, so a null perspective throws
   * NullPointerException.
   */
  public boolean isValidPerspective(Perspective perspective) {
    return isValidPerspective(perspective.temporality, perspective.centricity);
  }

  /**
   * Collections are merged in argument order and duplicates collapse; calling it with no arguments
   * gives an empty set, and the result is an unmodifiable view over a new EnumSet.
   */
  @SafeVarargs
  public static Set<Planet> union(Collection<Planet>... planetCollections) {
    // A new EnumSet is built on each call, so the returned set does not track later changes to the
    // source collections.
    var planetSet = EnumSet.noneOf(Planet.class);
    for (var planets : planetCollections) {
      planetSet.addAll(planets);
    }
    return Collections.unmodifiableSet(planetSet);
  }

  /**
   * Duplicate arguments are stored once; a null element throws NullPointerException from
   * EnumSet.add, which stops class initialisation if it happens in one of the static fields above.
   */
  public static Set<Planet> create(Planet... planets) {
    var planetSet = EnumSet.noneOf(Planet.class);
    for (int i = 0; i < planets.length; i++) {
      planetSet.add(planets[i]);
    }
    return Collections.unmodifiableSet(planetSet);
  }

  /**
   * Copies planets1 first and then keeps only what planets2 also holds; for example,
   * intersect(INNER_PLANETS, LUMINARIES) gives [SUN, MOON].
   */
  public static Set<Planet> intersect(Collection<Planet> planets1, Collection<Planet> planets2) {
    var planetSet = EnumSet.noneOf(Planet.class);
    planetSet.addAll(planets1);
    planetSet.retainAll(planets2);
    return Collections.unmodifiableSet(planetSet);
  }

  /**
   * For example, subtract(MODERN_PLANETS, TRADITIONAL_PLANETS) gives [URANUS, NEPTUNE, PLUTO]; a
   * removePlanets member that is absent from planets has no effect.
   */
  public static Set<Planet> subtract(Collection<Planet> planets, Collection<Planet> removePlanets) {
    var planetSet = EnumSet.noneOf(Planet.class);
    planetSet.addAll(planets);
    planetSet.removeAll(removePlanets);
    return Collections.unmodifiableSet(planetSet);
  }

  /**
   * A fixed table per constant; any constant not listed, such as SOUTH_NODE, LILITH or AC, returns
   * the default 1.0, while NORTH_NODE returns 18.
   */
  public static double orbitalPeriod(Planet planet) {
    return switch (planet) {
      case SUN ->        1.000017421;
      case MOON ->       0.07479951827697523;
      case MERCURY ->    0.240846;
      case VENUS ->      0.615190;
      case MARS ->       1.880800;
      case CERES ->      4.6;
      case JUPITER ->    11.861800;
      case SATURN ->     29.457100;
      case URANUS ->     84.323326;
      case NEPTUNE ->    164.790000;
      case PLUTO ->      246.040000;
      case ERIS ->       560.900000;
      case MAKEMAKE ->   309.880000;
      case HAUMEA ->     283.280000;
      case DEEDEE ->     1116.81;
      case HYGIEA ->     5.57;
      case SEDNA ->      11390;
      case GONGGONG ->   554.37;
      case QUAOAR ->     288.83;
      case ORCUS ->      245.19;
      case VARUNA ->     279.21;
      // The integer literal is widened to double 18.0 by the switch expression's double result
      // type.
      case NORTH_NODE -> 18;
      case VULCAN ->     0.05064935720230013;
      case EARTH ->      1.000017421;
      case CHIRON ->     50.71;
      case NESSUS ->     122.30;
      case PALLAS ->     4.611;
      case JUNO ->       4.361;
      case VESTA ->      3.630;
      case PSYCHE ->     4.999;
      case EROS ->       1.760;
      default ->         1.0;
    };
  }

  /**
   * A fixed table that covers the fourteen HOROSCOPE_PLANETS plus VULCAN; every other constant,
   * such as CHIRON or EARTH, returns 0.0.
   */
  public static double averageGeocetricDailyVelocity(Planet planet) {
    return switch (planet) {
      case SUN ->        0.98572016479090846293;
      case MOON ->       13.106592722287063928;
      case MERCURY ->    1.0915253660578763576;
      case VENUS ->      0.77352434855969126766;
      case MARS ->       0.60394674765045921783;
      case CERES ->      0.28476028204357281075;
      case JUPITER ->    0.13193857617682181123;
      case SATURN ->     0.069713907392917375527;
      case URANUS ->     0.033596719681317582914;
      case NEPTUNE ->    0.021240932547739684937;
      case PLUTO ->      0.016447564607168404146;
      case ERIS ->       0.010823847667118585852;
      case MAKEMAKE ->   0.014889687777381474362;
      case HAUMEA ->     0.015678070627210276452;
      case VULCAN ->     1.8174465220917908;
      default ->         0.0;

    };
  }

  /**
   * Every constant not listed returns 0, which is the same result as the explicit SUN, MOON and
   * EARTH entries.
   */
  public static double retroGradeDays(Planet planet) {
    return switch (planet) {
      case SUN ->        0;
      case MOON ->       0;
      case MERCURY ->    20;
      case VENUS ->      40;
      case MARS ->       70;
      case CERES ->      80;
      case JUPITER ->    110;
      case SATURN ->     130;
      case URANUS ->     140;
      case NEPTUNE ->    150;
      case PLUTO ->      150;
      case ERIS ->       160;
      case MAKEMAKE ->   160;
      case HAUMEA ->     160;
      case DEEDEE ->     160;
      case VULCAN ->     6;
      case EARTH ->      0;
      default ->         0;
    };
  }

  /**
   * A fixed table per constant, where any constant not listed returns 0.
   */
  public static double periodLengthDegree(Planet planet) {
    return switch (planet) {
      case SUN ->        600.0;
      case MOON ->       600.0;
      case MERCURY ->    120.0;
      case VENUS ->      580.0;
      case MARS ->       390.0;
      case CERES ->      90.0;
      case JUPITER ->    30.0;
      case SATURN ->     10.0;
      case URANUS ->     4.0;
      case NEPTUNE ->    2.25;
      case PLUTO ->      2.0;
      case ERIS ->       0.25;
      case MAKEMAKE ->   1.0;
      case HAUMEA ->     1.0;
      case DEEDEE ->     0.125;
      case VULCAN ->     19.0;
      case EARTH ->      600.0;
      default ->         0;
    };
  }

  /**
   * Each table holds twelve ascending cumulative day offsets, one per sign in Sign ordinal order,
   * where entry i is the offset at the end of sign i and the start of ARIES counts as 0.
   */
  private static final double[] MERCURY_DAY_ZODIAC_OFFSET = {5.68, 10.67, 15.44, 20.45, 26.05, 32.94, 41.54, 51.77, 62.63, 72.69, 81.13, 87.97};
  private static final double[] VENUS_DAY_ZODIAC_OFFSET = {18.81, 37.52, 56.13, 74.64, 93.11, 111.59, 130.19, 148.96, 167.89, 186.83, 205.79, 224.69};
  private static final double[] MARS_DAY_ZODIAC_OFFSET = {49.5, 103, 162, 226, 293, 362, 427, 487, 541, 591, 639, 686};
  private static final double[] CERES_DAY_ZODIAC_OFFSET = {154, 299, 435, 561, 681, 799, 922, 1056, 1203, 1360, 1521, 1681};
  private static final double[] JUPITER_DAY_ZODIAC_OFFSET = {327, 658, 1001, 1361, 1739, 2131, 2528, 2919, 3296, 3656, 3999, 4330};
  private static final double[] SATURN_DAY_ZODIAC_OFFSET = {870, 1701, 2508, 3313, 4137, 4999, 5910, 6867, 7856, 8848, 9815, 10736};
  private static final double[] URANUS_DAY_ZODIAC_OFFSET = {2773, 5458, 8027, 10474, 12835, 15155, 17491, 19895, 22406, 25042, 27780, 30572};
  private static final double[] NEPTUNE_DAY_ZODIAC_OFFSET = {4911, 9809, 14721, 19667, 24654, 29683, 34736, 39801, 44859, 49884, 54870, 59812};
  private static final double[] PLUTO_DAY_ZODIAC_OFFSET = {10661, 22227, 33263, 42361, 49219, 54463, 58881, 63146, 67843, 73507, 80612, 89428};
  private static final double[] HAUMEA_DAY_ZODIAC_OFFSET = {5159, 10729, 17826, 27525, 39470, 51589, 62528, 72361, 81475, 89766, 96606, 102264};
  private static final double[] MAKEMAKE_DAY_ZODIAC_OFFSET = {6125, 13288, 21959, 31665, 41747, 52230, 63686, 76161, 87161, 96412, 105539, 111563};
  private static final double[] ERIS_DAY_ZODIAC_OFFSET = {44479, 77000, 88000, 95000, 100000, 110000, 120000, 135000, 150000, 170000, 185000, 200000};

  /**
   * These three tables serve the PALLAS, JUNO and VESTA cases of planetZodiacDayOffset and are
   * read in the same way as the tables above.
   */
  private static final double[] PALLAS_DAY_ZODIAC_OFFSET = {161.79, 265.55, 343.11, 416.59, 502.5, 612.48, 743.18, 884.37, 1039.98, 1227.04, 1455.12, 1681.41};
  private static final double[] JUNO_DAY_ZODIAC_OFFSET = {85.22, 161.62, 238.63, 326.81, 439.12, 588.97, 779.49, 991.06, 1190.95, 1357.98, 1489.48, 1592.73};
  private static final double[] VESTA_DAY_ZODIAC_OFFSET = {120.25, 248.71, 380.43, 507.97, 625.94, 732.83, 830.94, 924.25, 1016.96, 1112.80, 1214.87, 1325.54};

  /**
   * Serves the CHIRON case and follows the same twelve-entry cumulative layout as the other
   * tables.
   */
  private static final double[] CHIRON_DAY_ZODIAC_OFFSET = {2935,5261,6826,7877,8655,9313,9957,10686,11629,12986,15020,17788};


  /**
   * Planet.planetZodiacDayOffset gives the day offset at which a planet reaches the given zodiac position,
   * interpolated linearly within the sign from the per-sign day table.
   *
   * @param planet - the planet.
   * @param zodiac - the zodiac where it is offset.
   * @return the OptionalDouble day offset, empty when the planet has no table.
   */
  public OptionalDouble planetZodiacDayOffset(Planet planet, Zodiac zodiac) {
    // Only the arguments are read, never the constant the method is called on, so every constant
    // returns the same result for the same planet and zodiac.
    return switch (planet) {
      case MERCURY -> {
        // The code treats ARIES as the first sign, so it starts from 0 rather than reading a table
        // entry; for any other sign the lower bound is the table entry at ordinal minus one.
        double offset0 = zodiac.sign == Sign.ARIES ? 0 : MERCURY_DAY_ZODIAC_OFFSET[zodiac.sign.ordinal() - 1];
        // A sign ordinal above 11 would index past the twelve-entry array and throw
        // ArrayIndexOutOfBoundsException.
        double offset1 = MERCURY_DAY_ZODIAC_OFFSET[zodiac.sign.ordinal()];
        // Interpolates linearly across the sign, so signAngle 0 gives the lower bound and 30 gives
        // the upper; for example, ordinal 1 with signAngle 15 gives 5.68 + (10.67 - 5.68) * 15 /
        // 30 = 8.175.
        yield OptionalDouble.of(offset0 + (offset1 - offset0) * zodiac.signAngle / 30.0);
      }
      // This case and all the later cases repeat the MERCURY calculation unchanged, each against
      // its own body's table.
      case VENUS -> {
        double offset0 = zodiac.sign == Sign.ARIES ? 0 : VENUS_DAY_ZODIAC_OFFSET[zodiac.sign.ordinal() - 1];
        double offset1 = VENUS_DAY_ZODIAC_OFFSET[zodiac.sign.ordinal()];
        yield OptionalDouble.of(offset0 + (offset1 - offset0) * zodiac.signAngle / 30.0);
      }
      case MARS -> {
        double offset0 = zodiac.sign == Sign.ARIES ? 0 : MARS_DAY_ZODIAC_OFFSET[zodiac.sign.ordinal() - 1];
        double offset1 = MARS_DAY_ZODIAC_OFFSET[zodiac.sign.ordinal()];
        yield OptionalDouble.of(offset0 + (offset1 - offset0) * zodiac.signAngle / 30.0);
      }
      case CERES -> {
        double offset0 = zodiac.sign == Sign.ARIES ? 0 : CERES_DAY_ZODIAC_OFFSET[zodiac.sign.ordinal() - 1];
        double offset1 = CERES_DAY_ZODIAC_OFFSET[zodiac.sign.ordinal()];
        yield OptionalDouble.of(offset0 + (offset1 - offset0) * zodiac.signAngle / 30.0);
      }
      case JUPITER -> {
        double offset0 = zodiac.sign == Sign.ARIES ? 0 : JUPITER_DAY_ZODIAC_OFFSET[zodiac.sign.ordinal() - 1];
        double offset1 = JUPITER_DAY_ZODIAC_OFFSET[zodiac.sign.ordinal()];
        yield OptionalDouble.of(offset0 + (offset1 - offset0) * zodiac.signAngle / 30.0);
      }
      case SATURN -> {
        double offset0 = zodiac.sign == Sign.ARIES ? 0 : SATURN_DAY_ZODIAC_OFFSET[zodiac.sign.ordinal() - 1];
        double offset1 = SATURN_DAY_ZODIAC_OFFSET[zodiac.sign.ordinal()];
        yield OptionalDouble.of(offset0 + (offset1 - offset0) * zodiac.signAngle / 30.0);
      }
      case URANUS -> {
        double offset0 = zodiac.sign == Sign.ARIES ? 0 : URANUS_DAY_ZODIAC_OFFSET[zodiac.sign.ordinal() - 1];
        double offset1 = URANUS_DAY_ZODIAC_OFFSET[zodiac.sign.ordinal()];
        yield OptionalDouble.of(offset0 + (offset1 - offset0) * zodiac.signAngle / 30.0);
      }
      case NEPTUNE -> {
        double offset0 = zodiac.sign == Sign.ARIES ? 0 : NEPTUNE_DAY_ZODIAC_OFFSET[zodiac.sign.ordinal() - 1];
        double offset1 = NEPTUNE_DAY_ZODIAC_OFFSET[zodiac.sign.ordinal()];
        yield OptionalDouble.of(offset0 + (offset1 - offset0) * zodiac.signAngle / 30.0);
      }
      case PLUTO -> {
        double offset0 = zodiac.sign == Sign.ARIES ? 0 : PLUTO_DAY_ZODIAC_OFFSET[zodiac.sign.ordinal() - 1];
        double offset1 = PLUTO_DAY_ZODIAC_OFFSET[zodiac.sign.ordinal()];
        yield OptionalDouble.of(offset0 + (offset1 - offset0) * zodiac.signAngle / 30.0);
      }
      case ERIS -> {
        double offset0 = zodiac.sign == Sign.ARIES ? 0 : ERIS_DAY_ZODIAC_OFFSET[zodiac.sign.ordinal() - 1];
        double offset1 = ERIS_DAY_ZODIAC_OFFSET[zodiac.sign.ordinal()];
        yield OptionalDouble.of(offset0 + (offset1 - offset0) * zodiac.signAngle / 30.0);
      }
      case MAKEMAKE -> {
        double offset0 = zodiac.sign == Sign.ARIES ? 0 : MAKEMAKE_DAY_ZODIAC_OFFSET[zodiac.sign.ordinal() - 1];
        double offset1 = MAKEMAKE_DAY_ZODIAC_OFFSET[zodiac.sign.ordinal()];
        yield OptionalDouble.of(offset0 + (offset1 - offset0) * zodiac.signAngle / 30.0);
      }
      case HAUMEA -> {
        double offset0 = zodiac.sign == Sign.ARIES ? 0 : HAUMEA_DAY_ZODIAC_OFFSET[zodiac.sign.ordinal() - 1];
        double offset1 = HAUMEA_DAY_ZODIAC_OFFSET[zodiac.sign.ordinal()];
        yield OptionalDouble.of(offset0 + (offset1 - offset0) * zodiac.signAngle / 30.0);
      }
      case CHIRON -> {
        double offset0 = zodiac.sign == Sign.ARIES ? 0 : CHIRON_DAY_ZODIAC_OFFSET[zodiac.sign.ordinal() - 1];
        double offset1 = CHIRON_DAY_ZODIAC_OFFSET[zodiac.sign.ordinal()];
        yield OptionalDouble.of(offset0 + (offset1 - offset0) * zodiac.signAngle / 30.0);
      }
      case PALLAS -> {
        double offset0 = zodiac.sign == Sign.ARIES ? 0 : PALLAS_DAY_ZODIAC_OFFSET[zodiac.sign.ordinal() - 1];
        double offset1 = PALLAS_DAY_ZODIAC_OFFSET[zodiac.sign.ordinal()];
        yield OptionalDouble.of(offset0 + (offset1 - offset0) * zodiac.signAngle / 30.0);
      }
      case JUNO -> {
        double offset0 = zodiac.sign == Sign.ARIES ? 0 : JUNO_DAY_ZODIAC_OFFSET[zodiac.sign.ordinal() - 1];
        double offset1 = JUNO_DAY_ZODIAC_OFFSET[zodiac.sign.ordinal()];
        yield OptionalDouble.of(offset0 + (offset1 - offset0) * zodiac.signAngle / 30.0);
      }
      case VESTA -> {
        double offset0 = zodiac.sign == Sign.ARIES ? 0 : VESTA_DAY_ZODIAC_OFFSET[zodiac.sign.ordinal() - 1];
        double offset1 = VESTA_DAY_ZODIAC_OFFSET[zodiac.sign.ordinal()];
        yield OptionalDouble.of(offset0 + (offset1 - offset0) * zodiac.signAngle / 30.0);
      }
      // Any body without a table, such as SUN, MOON, HYGIEA or any -1 point, gives an empty
      // OptionalDouble.
      default -> OptionalDouble.empty();
    };
  }
}
