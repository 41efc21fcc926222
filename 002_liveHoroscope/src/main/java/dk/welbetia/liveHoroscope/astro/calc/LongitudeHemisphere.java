package dk.welbetia.liveHoroscope.astro.calc;

/** Eastern and Western hemisphere */
public enum LongitudeHemisphere {
  /**
   * Declaration order fixes ordinal() and values() order.
   */
  EAST, WEST;
}
