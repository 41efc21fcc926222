/*
 * Wraps a fixed ZoneOffset as an AstroZoneId of the offset kind, built from a ZoneOffset, an
 * offset id or a count of seconds.
 */
package dk.welbetia.liveHoroscope.astro.time;

import java.time.ZoneId;
import java.time.ZoneOffset;

public final class AstroZoneOffset extends AstroZoneId {
  private final ZoneOffset zoneOffset;

  private AstroZoneOffset(ZoneOffset zoneOffset) {
    super(TimeZoneKind.OFFSET_TIME_ZONE);
    this.zoneOffset = zoneOffset;
  }

  public String getId() {
    return zoneOffset.getId();
  }

  public static AstroZoneOffset of(ZoneOffset zoneOffset) {
    return new AstroZoneOffset(zoneOffset);
  }

  public static AstroZoneOffset of(String offsetId) {
    return new AstroZoneOffset(ZoneOffset.of(offsetId));
  }

  /**
   * ZoneOffset.ofTotalSeconds accepts up to 18 hours either way and throws DateTimeException
   * beyond that; e.g. 3600 gives +01:00.
   */
  public static AstroZoneOffset of(int totalSeconds) {
    return new AstroZoneOffset(ZoneOffset.ofTotalSeconds(totalSeconds));
  }

  public int getTotalSeconds() {
    return zoneOffset.getTotalSeconds();
  }

  @Override
  public ZoneId getUtcZoneId() {
    return zoneOffset;
  }

  /**
   * Only another AstroZoneOffset can be equal, so an AstroZoneIdZone holding the same offset is
   * not.
   */
  @Override
  public boolean equals(Object o) {
    if (o instanceof AstroZoneOffset) {
      AstroZoneOffset azo = (AstroZoneOffset)o;
      return this.zoneOffset.equals(azo.zoneOffset);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return zoneOffset.hashCode();
  }

  @Override
  public String toString() {
    return zoneOffset.toString();
  }
}
