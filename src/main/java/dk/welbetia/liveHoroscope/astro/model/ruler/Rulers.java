package dk.welbetia.liveHoroscope.astro.model.ruler;

import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.model.sign.Sign;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * The ruling planet of each sign at a given {@link RulerLevel}.
 * <ul>
 * <li>PERSONAL: the orthodox (modern) rulers
 * <li>ESOTERIC: the esoteric (soul) rulers
 * <li>HIERARCHIC: the hierarchic (spirit) rulers
 * </ul>
 */
public final class Rulers {

  /** Personal rulers, in sign order from Aries */
  private static final Planet[] PERSONAL_RULERS = {
    Planet.MARS,     // ARIES
    Planet.VENUS,    // TAURUS
    Planet.MERCURY,  // GEMINI
    Planet.MOON,     // CANCER
    Planet.SUN,      // LEO
    Planet.MERCURY,  // VIRGO
    Planet.VENUS,    // LIBRA
    Planet.PLUTO,    // SCORPIO
    Planet.JUPITER,  // SAGITTARIUS
    Planet.SATURN,   // CAPRICORN
    Planet.URANUS,   // AQUARIUS
    Planet.NEPTUNE   // PISCES
  };

  /** Esoteric rulers, in sign order from Aries */
  private static final Planet[] ESOTERIC_RULERS = {
    Planet.MERCURY,  // ARIES
    Planet.VULCAN,   // TAURUS
    Planet.VENUS,    // GEMINI
    Planet.NEPTUNE,  // CANCER
    Planet.SUN,      // LEO
    Planet.MOON,     // VIRGO
    Planet.URANUS,   // LIBRA
    Planet.MARS,     // SCORPIO
    Planet.EARTH,    // SAGITTARIUS
    Planet.SATURN,   // CAPRICORN
    Planet.JUPITER,  // AQUARIUS
    Planet.PLUTO     // PISCES
  };

  /** Hierarchic rulers, in sign order from Aries */
  private static final Planet[] HIERARCHIC_RULERS = {
    Planet.URANUS,   // ARIES
    Planet.VULCAN,   // TAURUS
    Planet.EARTH,    // GEMINI
    Planet.NEPTUNE,  // CANCER
    Planet.SUN,      // LEO
    Planet.JUPITER,  // VIRGO
    Planet.SATURN,   // LIBRA
    Planet.MERCURY,  // SCORPIO
    Planet.MARS,     // SAGITTARIUS
    Planet.VENUS,    // CAPRICORN
    Planet.MOON,     // AQUARIUS
    Planet.PLUTO     // PISCES
  };

  /** The rulers of each level */
  public static final Map<RulerLevel, Rulers> RULERS_MAP;

  static {
    Map<RulerLevel, Rulers> map = new EnumMap<>(RulerLevel.class);
    map.put(RulerLevel.PERSONAL, new Rulers(RulerLevel.PERSONAL, PERSONAL_RULERS));
    map.put(RulerLevel.ESOTERIC, new Rulers(RulerLevel.ESOTERIC, ESOTERIC_RULERS));
    map.put(RulerLevel.HIERARCHIC, new Rulers(RulerLevel.HIERARCHIC, HIERARCHIC_RULERS));
    // The outer and inner maps are both unmodifiable, so callers cannot alter the shared tables.
    RULERS_MAP = Collections.unmodifiableMap(map);
  }

  public final RulerLevel rulerLevel;
  /** The ruling planet of each sign */
  public final Map<Sign, Planet> rulerMap;

  /**
   * Private: the three instances in RULERS_MAP are the only ones.
   */
  private Rulers(RulerLevel rulerLevel, Planet[] rulers) {
    this.rulerLevel = rulerLevel;
    Map<Sign, Planet> map = new EnumMap<>(Sign.class);
    for (Sign sign : Sign.values()) {
      // The arrays are indexed by sign ordinal. Each must have one entry per Sign in declaration
      // order; a short array throws ArrayIndexOutOfBoundsException during class initialisation.
      map.put(sign, rulers[sign.ordinal()]);
    }
    this.rulerMap = Collections.unmodifiableMap(map);
  }

  /**
   * @param sign the sign
   * @param planet the planet
   * @return true, if the planet rules the sign at one of the ruler levels, otherwise false.
   */
  public static boolean isRuledBy(Sign sign, Planet planet) {
    // Any level counts, e.g. MERCURY rules ARIES only at the ESOTERIC level, and this still
    // returns true.
    for (Rulers rulers : RULERS_MAP.values()) {
      // Calls equals on planet, so a null planet throws NullPointerException.
      if (planet.equals(rulers.rulerMap.get(sign))) {
        return true;
      }
    }
    return false;
  }

  @Override
  public String toString() {
    return String.format("Rulers(%s)", rulerLevel);
  }
}
