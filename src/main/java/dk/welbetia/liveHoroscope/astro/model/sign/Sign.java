package dk.welbetia.liveHoroscope.astro.model.sign;

/**
 * The twelve signs of the zodiac, in zodiac order from Aries (0°-30°) to Pisces (330°-360°).
 */
public enum Sign {
  /**
   * Declaration order is zodiac order, which next() and previous() rely on. ordinal() times 30 is
   * the start longitude, e.g. LEO 4 gives 120°.
   */
  ARIES       ("\u2648", Element.FIR, Dynamic.CAR),
  TAURUS      ("\u2649", Element.EAR, Dynamic.FIX),
  GEMINI      ("\u264A", Element.AIR, Dynamic.MUT),
  CANCER      ("\u264B", Element.WAT, Dynamic.CAR),
  LEO         ("\u264C", Element.FIR, Dynamic.FIX),
  VIRGO       ("\u264D", Element.EAR, Dynamic.MUT),
  LIBRA       ("\u264E", Element.AIR, Dynamic.CAR),
  SCORPIO     ("\u264F", Element.WAT, Dynamic.FIX),
  SAGITTARIUS ("\u2650", Element.FIR, Dynamic.MUT),
  CAPRICORN   ("\u2651", Element.EAR, Dynamic.CAR),
  AQUARIUS    ("\u2652", Element.AIR, Dynamic.FIX),
  PISCES      ("\u2653", Element.WAT, Dynamic.MUT)
  ;

  /** The unicode symbol of the sign */
  public final String  unicode;
  public final Element element;
  public final Dynamic dynamic;

  private Sign(String unicode, Element element, Dynamic dynamic) {
    this.unicode = unicode;
    this.element = element;
    this.dynamic = dynamic;
  }

  /**
   * @return the following sign in the zodiac, Aries after Pisces.
   */
  public Sign next() {
    // Wraps around, e.g. PISCES (11) gives (11+1) % 12 = 0, which is ARIES.
    return values()[(ordinal() + 1) % 12];
  }

  /**
   * @return the preceding sign in the zodiac, Pisces before Aries.
   */
  public Sign previous() {
    // Adding 11 instead of subtracting 1 keeps the remainder non-negative, e.g. ARIES (0) gives
    // 11, which is PISCES.
    return values()[(ordinal() + 11) % 12];
  }

  /**
   * Find the sign from its name or an abbreviation of at least three letters, case insensitive,
   * e.g. "Aqu", "ARI", "pisces".
   *
   * @param text the name or abbreviation
   * @return the sign
   * @throws IllegalArgumentException if the text is not a sign
   */
  public static Sign of(String text) {
    if (text != null) {
      String s = text.trim().toUpperCase();
      // Null or text shorter than three letters is rejected rather than matched to a sign.
      if (s.length() >= 3) {
        for (Sign sign : values()) {
          // The first prefix match in zodiac order is returned.
          if (sign.name().startsWith(s)) {
            return sign;
          }
        }
      }
    }
    throw new IllegalArgumentException(String.format("Illegal Sign %s", text));
  }
}
