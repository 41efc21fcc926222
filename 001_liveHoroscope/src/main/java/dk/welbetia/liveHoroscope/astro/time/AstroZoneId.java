/*
 * Base for zone identifiers, whose factories pick the subclass from text, a ZoneId or a Longitude.
 * The is* tests inspect toString text, and the to* methods cast or normalise, so callers must
 * check the kind first.
 */
package dk.welbetia.liveHoroscope.astro.time;

import dk.welbetia.liveHoroscope.astro.calc.Longitude;

import java.time.ZoneId;
import java.time.ZoneOffset;

public abstract class AstroZoneId extends AstroZone {
  protected AstroZoneId(TimeZoneKind kind) {
    super(kind);
  }

  public static AstroZoneId of(String zoneId) {
    if (zoneId.startsWith("LMT(")) {
      return AstroLmtZone.of(zoneId);
    }

    return AstroZoneIdZone.of(zoneId);
  }

  public static AstroZoneId of(ZoneId zoneId) {
    return AstroZoneIdZone.of(zoneId);
  }

  public static AstroZoneId of(Longitude longitude) {
    return AstroLmtZone.of(longitude);
  }

  public static AstroZoneId valueOf(String string) {
    return of(string);
  }

  public abstract ZoneId getUtcZoneId();

  public boolean isLmtZone() {
    return this.toString().startsWith("LMT");
  }

  /**
   * Throws ClassCastException unless this is an AstroLmtZone; toRegionalZone likewise needs an
   * AstroZoneIdZone.
   */
  public AstroLmtZone toLmtZone() {
    return (AstroLmtZone)this;
  }

  public boolean isRegionalZone() {
    return toString().contains("/");
  }

  public ZoneId toRegionalZone() {
    return ((AstroZoneIdZone)this).getUtcZoneId();
  }

  public boolean isOffsetZone() {
    if (!isLmtZone() && !toString().contains("/")) {
      return true;
    }
    return false;
  }

  /**
   * Normalising turns fixed-offset zones into their ZoneOffset. A region with changing rules stays
   * a region, and then the cast throws.
   */
  public ZoneOffset toZoneOffset() {
    return (ZoneOffset) getUtcZoneId().normalized();
  }
}
