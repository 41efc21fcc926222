package dk.welbetia.liveHoroscope.astro.model.sign;

/**
 * The three decans of a sign: 0°-10°, 10°-20° and 20°-30°.
 */
public enum Decan {
  /**
   * Declaration order matches the angles, so ordinal() times 10 equals decanAngle.
   */
  DECAN_1 (0),
  DECAN_2 (10),
  DECAN_3 (20)
  ;

  /** The sign angle where the decan starts: 0°, 10° or 20° */
  public final double decanAngle;

  private Decan(double decanAngle) {
    this.decanAngle = decanAngle;
  }
}
