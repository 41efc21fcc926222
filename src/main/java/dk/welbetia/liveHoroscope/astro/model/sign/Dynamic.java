package dk.welbetia.liveHoroscope.astro.model.sign;

/**
 * The dynamic (modality, cross) of the zodiac signs.
 */
public enum Dynamic {
  /** Cardinal: Aries, Cancer, Libra, Capricorn */
  CAR,
  /** Fixed: Taurus, Leo, Scorpio, Aquarius */
  FIX,
  /** Mutable: Gemini, Virgo, Sagittarius, Pisces */
  MUT
}
