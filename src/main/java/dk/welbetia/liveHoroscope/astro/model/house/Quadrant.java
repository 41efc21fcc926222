package dk.welbetia.liveHoroscope.astro.model.house;

/**
 * The four quadrants of the horoscope, each made of three houses between two axes.
 */
public enum Quadrant {
  /** Houses 1-3, from AC to IC */
  QUAD_1,
  /** Houses 4-6, from IC to DC */
  QUAD_2,
  /** Houses 7-9, from DC to MC */
  QUAD_3,
  /** Houses 10-12, from MC to AC */
  QUAD_4
}
