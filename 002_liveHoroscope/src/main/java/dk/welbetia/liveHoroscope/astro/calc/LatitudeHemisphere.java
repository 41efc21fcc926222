package dk.welbetia.liveHoroscope.astro.calc;

/** Northern and Southern hemisphere */
public enum LatitudeHemisphere {
  /**
   * Declaration order fixes ordinal() and values() order.
   */
  NORTH, SOUTH;
}
