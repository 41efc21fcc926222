package dk.welbetia.liveHoroscope.astro.model.house;

/**
 * The twelve houses of the horoscope, in order from the 1st house at the Ascendant.
 */
public enum House {
  /**
   * Each house lies in one quadrant and in one hemisphere of each axis: AC or DC, and MC or IC.
   */
  HOUSE_1  (1,  Quadrant.QUAD_1, Hemisphere.HEMI_AC, Hemisphere.HEMI_IC),
  HOUSE_2  (2,  Quadrant.QUAD_1, Hemisphere.HEMI_AC, Hemisphere.HEMI_IC),
  HOUSE_3  (3,  Quadrant.QUAD_1, Hemisphere.HEMI_AC, Hemisphere.HEMI_IC),
  HOUSE_4  (4,  Quadrant.QUAD_2, Hemisphere.HEMI_DC, Hemisphere.HEMI_IC),
  HOUSE_5  (5,  Quadrant.QUAD_2, Hemisphere.HEMI_DC, Hemisphere.HEMI_IC),
  HOUSE_6  (6,  Quadrant.QUAD_2, Hemisphere.HEMI_DC, Hemisphere.HEMI_IC),
  HOUSE_7  (7,  Quadrant.QUAD_3, Hemisphere.HEMI_DC, Hemisphere.HEMI_MC),
  HOUSE_8  (8,  Quadrant.QUAD_3, Hemisphere.HEMI_DC, Hemisphere.HEMI_MC),
  HOUSE_9  (9,  Quadrant.QUAD_3, Hemisphere.HEMI_DC, Hemisphere.HEMI_MC),
  HOUSE_10 (10, Quadrant.QUAD_4, Hemisphere.HEMI_AC, Hemisphere.HEMI_MC),
  HOUSE_11 (11, Quadrant.QUAD_4, Hemisphere.HEMI_AC, Hemisphere.HEMI_MC),
  HOUSE_12 (12, Quadrant.QUAD_4, Hemisphere.HEMI_AC, Hemisphere.HEMI_MC)
  ;

  /** The house number 1-12 */
  public final int        number;
  public final Quadrant   quadrant;
  /** HEMI_AC or HEMI_DC */
  public final Hemisphere hemisphereAcDc;
  /** HEMI_MC or HEMI_IC */
  public final Hemisphere hemisphereMcIc;

  private House(int number, Quadrant quadrant, Hemisphere hemisphereAcDc, Hemisphere hemisphereMcIc) {
    this.number = number;
    this.quadrant = quadrant;
    this.hemisphereAcDc = hemisphereAcDc;
    this.hemisphereMcIc = hemisphereMcIc;
  }

  /**
   * @return the following house, the 1st house after the 12th.
   */
  public House next() {
    // Relies on the constants being declared in number order with exactly 12 of them. HOUSE_12
    // wraps to index 0, HOUSE_1.
    return values()[(ordinal() + 1) % 12];
  }
}
