/*
 * Models a local mean time zone whose fixed UTC offset is derived from a geographic longitude, so
 * clock time follows the sun at that meridian. Zones come from a Longitude or from text of the
 * form LMT(<longitude>). Each keeps the derived ZoneOffset and a display name built from the
 * longitude text, and equality and hashing compare those two.
 */
package dk.welbetia.liveHoroscope.astro.time;

import dk.welbetia.liveHoroscope.astro.calc.Longitude;

import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AstroLmtZone extends AstroZoneId {
  private static final Pattern LMT_ZONE_PATTERN = Pattern.compile("LMT\\((.+)\\)");

  private final Longitude longitude;
  private final ZoneOffset zoneOffset;
  private final String name;

  private AstroLmtZone(Longitude longitude) {
    super(TimeZoneKind.LMT_TIME_ZONE);
    this.longitude = longitude;
    char sign = '+';
    if (longitude.longitudeEast < 0) sign = '-';

    // 4 minutes (240 seconds) of time per degree of longitude
    int seconds = (int) Math.floor(Math.abs(longitude.longitudeEast) * 240);
    int second = seconds % 60; seconds /= 60;
    int minute = seconds % 60; seconds /= 60;
    int hour = seconds;

    zoneOffset = ZoneOffset.of(String.format("%c%02d%02d%02d", sign, hour, minute, second));
    name = String.format("LMT(%s)", longitude.toString().replace(" ", ""));
  }

  /**
   * The whole text must match LMT(...). The inner part goes to Longitude.of, and anything else
   * raises IllegalArgumentException.
   */
  public static AstroLmtZone of(String lmtZoneText) {
    Matcher matcher = LMT_ZONE_PATTERN.matcher(lmtZoneText);
    if (matcher.matches()) {
      Longitude longitude = Longitude.of(matcher.group(1));
      return new AstroLmtZone(longitude);
    }
    throw new IllegalArgumentException(String.format("Illegal LMT zone %s", lmtZoneText));
  }

  public static AstroLmtZone parse(String lmtZoneText) {
    return of(lmtZoneText);
  }

  public static AstroLmtZone of(Longitude longitude) {
    return new AstroLmtZone(longitude);
  }


  public Longitude getLongitude() {
    return longitude;
  }

  public ZoneId getUtcZoneId() {
    return zoneOffset;
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof AstroLmtZone) {
      AstroLmtZone alz = (AstroLmtZone)o;
      if (this.zoneOffset.equals(alz.zoneOffset)
        && this.name.equals(alz.name)) {
        return true;
      }
      return false;
    }
    return false;
  }

  @Override
  public int hashCode() {
    return zoneOffset.hashCode() + name.hashCode();
  }

  @Override
  public String toString() {
    return name;
  }
}
