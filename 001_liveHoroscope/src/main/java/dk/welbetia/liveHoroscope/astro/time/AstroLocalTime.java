/*
 * Wraps a LocalTime, adding a lenient text parser and a conversion to the fraction of the day
 * elapsed. Equality, hashing and text all defer to the wrapped value.
 */
package dk.welbetia.liveHoroscope.astro.time;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

public class AstroLocalTime {
  private static final long NANOS_PER_DAY = 86_400_000_000_000L;

  private final LocalTime localTime;

  private AstroLocalTime(LocalTime localTime) {
    this.localTime = localTime;
  }

  public static AstroLocalTime of(LocalTime localTime) {
    return new AstroLocalTime(localTime);
  }

  public static AstroLocalTime of(int hour, int minute, int second, int nanos) {
    return new AstroLocalTime(LocalTime.of(hour, minute, second, nanos));
  }

  public static AstroLocalTime of(int hour, int minute) {
    return new AstroLocalTime(LocalTime.of(hour, minute, 0, 0));
  }

  /**
   * Minutes, seconds and the fraction are optional, so "7" gives 07:00. Fraction digits are padded
   * with zeros and cut at nine, which makes them nanoseconds: "12:30:15.5" gives 500000000 nanos,
   * and digits past nine are dropped.
   */
  public static AstroLocalTime parse(String localTimeText) {
    String[] hms_n = localTimeText.split("[.]");
    int nanos = hms_n.length > 1 ? Integer.parseInt((hms_n[1].trim() + "000000000").substring(0, 9), 10) : 0;
    String[] hms = hms_n[0].split("[:]");
    int hour = Integer.parseInt(hms[0].trim(), 10);
    int minute = hms.length > 1 ? Integer.parseInt(hms[1].trim(), 10) : 0;
    int second = hms.length > 2 ? Integer.parseInt(hms[2].trim(), 10) : 0;

    return AstroLocalTime.of(hour, minute, second, nanos);
  }

  public static AstroLocalTime now() {
    return new AstroLocalTime(LocalTime.now());
  }

  public int getHour() {
    return localTime.getHour();
  }

  public int getMinute() {
    return localTime.getMinute();
  }

  public int getSecond() {
    return localTime.getSecond();
  }

  public int getNano() {
    return localTime.getNano();
  }

  /**
   * Counts nanoseconds in long arithmetic, up to about 8.64e13 and so beyond int range, then
   * divides by one day; e.g. 18:00 is 64800 s, giving 0.75.
   */
  public double getFractionalDay() {
    return ((getHour() * 3600L + getMinute() * 60 + getSecond()) * 1_000_000_000L + getNano()) / (double) NANOS_PER_DAY;
  }

  public LocalTime toLocalTime() {
    return localTime;
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof AstroLocalTime) {
      AstroLocalTime alt = (AstroLocalTime)o;
      return this.localTime.equals(alt.localTime);
    }

    return false;
  }

  @Override
  public int hashCode() {
    return localTime.hashCode();
  }

  @Override
  public String toString() {
    return localTime.format(DateTimeFormatter.ISO_LOCAL_TIME);
  }
}
