package dk.welbetia.liveHoroscope.astro.model.house;

/**
 * The four hemispheres of the horoscope, each made of six houses.
 */
public enum Hemisphere {
  /** Eastern hemisphere around the AC: houses 10-3 */
  HEMI_AC,
  /** Western hemisphere around the DC: houses 4-9 */
  HEMI_DC,
  /** Southern hemisphere above the horizon, around the MC: houses 7-12 */
  HEMI_MC,
  /** Northern hemisphere below the horizon, around the IC: houses 1-6 */
  HEMI_IC
}
