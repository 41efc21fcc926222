/*
 * Collects Zodiac positions into one arc with a start, an end and a spanned angle, widening it as
 * positions are added through add. Once the span nears a full circle it is marked circular, its
 * bounds are cleared and later positions are ignored.
 */
package dk.welbetia.liveHoroscope.astro.calc;

public class ZodiacRange {
  private final double circularLimit;
  private boolean circular = false;
  private Zodiac minZodiac = null;
  private Zodiac maxZodiac = null;
  private Angle zodiacAngle = null;

  public ZodiacRange(double circularLimit) {
    this.circularLimit = circularLimit;
  }

  public boolean isCirular() {
    return this.circular;
  }

  public Zodiac getMinZodiac() {
    return this.minZodiac;
  }

  public Zodiac getMaxZodiac() {
    return this.maxZodiac;
  }

  public Angle getZodiacAngle() {
    return this.zodiacAngle;
  }

  /**
   * The first position sets both ends and a zero span. Each later position moves whichever end is
   * nearer by absolute signed angle, but only if it lies outside that end.
   */
  public void add(Zodiac zodiac) {
    if (this.circular == true) {
      return;
    } else if (this.minZodiac == null) {
      this.minZodiac = zodiac;
      this.maxZodiac = zodiac;
      this.zodiacAngle = this.minZodiac.angleTo(this.maxZodiac);
    } else {
      // A positive minSignedAngle means the position lies behind the start, and a positive
      // maxSignedAngle means it lies beyond the end.
      final double minSignedAngle = zodiac.angleTo(this.minZodiac).signedAngle;
      final double maxSignedAngle = this.maxZodiac.angleTo(zodiac).signedAngle;
      if (Math.abs(minSignedAngle) < Math.abs(maxSignedAngle)) {
        if (minSignedAngle > 0.0) {
          this.minZodiac = zodiac;
          final Angle angle = this.minZodiac.angleTo(this.maxZodiac);
          // The stored span only grows; a smaller recomputed angle is ignored.
          if (angle.getAbsoluteAngle() > this.zodiacAngle.getAbsoluteAngle()) {
            this.zodiacAngle = angle;
          }
        }
      } else {
        if (maxSignedAngle > 0.0) {
          this.maxZodiac = zodiac;
          final Angle angle = this.minZodiac.angleTo(this.maxZodiac);
          if (angle.getAbsoluteAngle() > this.zodiacAngle.getAbsoluteAngle()) {
            this.zodiacAngle = angle;
          }
        }
      }
      // Has a large enough range become circular?
      if (360.0-this.zodiacAngle.getAbsoluteAngle() < this.circularLimit) {
        // With circularLimit 10, a span over 350 degrees turns the range circular, after which all
        // three getters return null.
        this.circular = true; // Yes, make it circular...
        this.minZodiac = null;
        this.maxZodiac = null;
        this.zodiacAngle = null;
      }
    }    
  }

  @Override
  public String toString() {
    return (this.circular) ? "{circular=true}" :
      new StringBuilder().append("{minZodiac=").append(this.minZodiac).append(", maxZodiac=").append(this.maxZodiac).append("}").toString();
  }

}
