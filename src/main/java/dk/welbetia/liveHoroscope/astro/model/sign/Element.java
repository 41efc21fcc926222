package dk.welbetia.liveHoroscope.astro.model.sign;

/**
 * The four elements of the zodiac signs.
 */
public enum Element {
  /** Fire: Aries, Leo, Sagittarius */
  FIR,
  /** Earth: Taurus, Virgo, Capricorn */
  EAR,
  /** Air: Gemini, Libra, Aquarius */
  AIR,
  /** Water: Cancer, Scorpio, Pisces */
  WAT
  ;

  /** Fire: same as FIR */
  public static final Element FIRE  = FIR;
  /** Earth: same as EAR */
  public static final Element EARTH = EAR;
  /** Water: same as WAT */
  public static final Element WATER = WAT;

  /** The element of a constant's name (e.g. 'FIR') or a full name (e.g. 'FIRE') */
  public static Element of(String name) {
    switch (name) {
    case "FIRE": return FIRE;
    case "EARTH": return EARTH;
    case "WATER": return WATER;
    default: return valueOf(name);
    }
  }
}
