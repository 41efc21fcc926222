package dk.welbetia.liveHoroscope.util;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;

/**
 * Early and late times are possible confusion in hours, which may occur when
 * leaving daylight saving time. Using {@link ZonedDateTime} provide the ability to inspect
 * which of the two possible times that are converted to an instant in time.
 */
public enum EarlyLateTime {
  /**
   * Text is matched by byText: "" for no overlap, "A" for the earlier offset and "B" for the later
   * offset.
   */
  notApplicable(""),
  early("A"),
  late("B");
  
  public final String text;
  
  private EarlyLateTime(String text) {
    this.text = text;
  }
  
  public String getText() {
    return text;
  }

  /**
   * Returns null for a text that matches no constant.
   */
  public static EarlyLateTime byText(String text) {
    for (EarlyLateTime earlyLateTime : values()) {
      if (earlyLateTime.text.equals(text)) return earlyLateTime;
    }
    return null;
  }

  /**
   * ZonedDateTime.of picks the earlier offset in an overlap, so this overload never returns late.
   */
  public static EarlyLateTime of(LocalDate localDate, LocalTime localTime, ZoneId zoneId) {
    return of(ZonedDateTime.of(localDate, localTime, zoneId));
  }
  
  public static EarlyLateTime of(ZonedDateTime zdt) {
    EarlyLateTime earlyLateTime;
    ZonedDateTime zdtEarlier = zdt.withEarlierOffsetAtOverlap();
    ZonedDateTime zdtLater = zdt.withLaterOffsetAtOverlap();
    // Outside an overlap both offsets are equal.
    if (zdtEarlier.equals(zdtLater)) {
      earlyLateTime = notApplicable;
    } else if (zdt.equals(zdtEarlier)) {
      earlyLateTime = early;
    } else {
      earlyLateTime = late;
    }
    return earlyLateTime;
  }
  
  /** Returns whether a combination of date and time exists in the time zone. Times in the gap when entering daylight saving time do not exist. */
  public static boolean isValidDate(LocalDate localDate, LocalTime localTime, ZoneId zoneId) {
    ZonedDateTime zdt = ZonedDateTime.of(localDate, localTime, zoneId);
    // A gap time is shifted forward by the gap. For example, 02:30 on a one-hour spring change
    // becomes 03:30, which changes the hour.
    if (zdt.getHour() == localTime.getHour()) return true;
    return false;
  }
}
