package dk.welbetia.liveHoroscope.astro.calc;

/**
 * Keeps track of a Zodiac Axis.
 */
public class ZodiacAxis {

  private final double circularLimit;
  private boolean circular = false;
  /**
   * These stay null until the first add, and again after the axis turns circular.
   */
  private Zodiac minZodiac = null;
  private Zodiac maxZodiac = null;
  private Angle zodiacAngle = null;

  /**
   * Initialize axis with circular limit.
   * @param circularLimit Remaining gap below which the axis counts as circular
   */
  public ZodiacAxis(double circularLimit) {
    this.circularLimit = circularLimit;
  }

  /** Axis has made a full round */
  public boolean isCircular() {
    return circular;
  }

  /** Zodiac with lowest zodiac position within the axis */
  public Zodiac getMinZodiac() {
    return minZodiac;
  }

  /** Zodiac with highest zodiac position within the axis */
  public Zodiac getMaxZodiac() {
    return maxZodiac;
  }

  /** Zodiac angle from {@link #getMinZodiac()} to {@link #getMaxZodiac()} */
  public Angle getZodiacAngle() {
    return zodiacAngle;
  }

  /**
   * Extends the axis with a Zodiac position.
   * @param zodiac Zodiac position to add to axis.
   */
  public void add(Zodiac zodiac) {
    // Once circular, the axis ignores further positions.
    if (circular) return;
    if (minZodiac == null) {
      this.minZodiac = zodiac;
      this.maxZodiac = zodiac;
      zodiacAngle = minZodiac.angleTo(maxZodiac);
    }
    else {
      // The new position extends whichever end it lies nearer to. It is taken only if it falls
      // outside that end, meaning a positive signed angle.
      final double minSignedAngle = zodiac.angleTo(minZodiac).signedAngle;
      final double maxSignedAngle = maxZodiac.angleTo(zodiac).signedAngle;
      if (Math.abs(minSignedAngle) < Math.abs(maxSignedAngle)) {
        if (minSignedAngle > 0) {
          this.minZodiac = zodiac;
          final Angle angle = minZodiac.angleTo(maxZodiac);
          // The span only ever grows. A move that would shorten the measured angle keeps the
          // previous span.
          if (angle.getAbsoluteAngle() > zodiacAngle.getAbsoluteAngle())
            zodiacAngle = angle;
        }
      }
      else {
        if (maxSignedAngle > 0) {
          this.maxZodiac = zodiac;
          final Angle angle = minZodiac.angleTo(maxZodiac);
          if (angle.getAbsoluteAngle() > zodiacAngle.getAbsoluteAngle())
            zodiacAngle = angle;
          }
      }
      // The gap is what remains of the full circle. With a limit of 10, a 355° span leaves 5 and
      // marks the axis circular.
      if (360 - zodiacAngle.getAbsoluteAngle() < circularLimit) {
        this.circular = true;
        this.minZodiac = null;
        this.maxZodiac = null;
        this.zodiacAngle = null;
      }
    }
  }

  @Override
  public String toString() {
    return circular ?
      "{circular=true}" :
      "{minZodiac=" + minZodiac + ", maxZodiac=" + maxZodiac + "}";
  }

}
