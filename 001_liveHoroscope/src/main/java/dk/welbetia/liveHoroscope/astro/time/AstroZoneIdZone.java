/*
 * Wraps any java.time ZoneId, whether a region or a fixed offset, and records which kind it is for
 * the base class; equality and text come from the ZoneId.
 */
package dk.welbetia.liveHoroscope.astro.time;

import java.time.ZoneId;
import java.time.ZoneOffset;

public class AstroZoneIdZone extends AstroZoneId {
  private final ZoneId zoneId;

  private AstroZoneIdZone(ZoneId zoneId) {
    // "+02:00" yields a ZoneOffset and OFFSET_TIME_ZONE, while "Europe/Paris" and also "UTC" yield
    // region ids and TZ_TIME_ZONE.
    super(zoneId instanceof ZoneOffset ? TimeZoneKind.OFFSET_TIME_ZONE : TimeZoneKind.TZ_TIME_ZONE);
    this.zoneId = zoneId;
  }

  public static AstroZoneIdZone of(String zoneIdText) {
    return new AstroZoneIdZone(ZoneId.of(zoneIdText));
  }

  public static AstroZoneIdZone of(ZoneId zoneId) {
    return new AstroZoneIdZone(zoneId);
  }

  @Override
  public ZoneId getUtcZoneId() {
    return zoneId;
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof AstroZoneIdZone) {
      AstroZoneIdZone azi = (AstroZoneIdZone)o;
      return this.zoneId.equals(azi.zoneId);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return zoneId.hashCode();
  }

  @Override
  public String toString() {
    return zoneId.toString();
  }

}
