package dk.welbetia.liveHoroscope.astro.model.ruler;

/**
 * The levels of sign rulership, from the personal (orthodox) rulers over the esoteric (soul) rulers
 * to the hierarchic (spirit) rulers.
 */
public enum RulerLevel {
  /**
   * The declaration order is the iteration order of Rulers.RULERS_MAP, which is an EnumMap.
   */
  PERSONAL,
  ESOTERIC,
  HIERARCHIC
}
