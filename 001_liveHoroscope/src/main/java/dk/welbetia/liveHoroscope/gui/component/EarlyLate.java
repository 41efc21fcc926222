/*
 * Tells which UTC offset a ZonedDateTime carries when its local time falls in an overlap, such as
 * a clock set back. EARLY ("A") is the earlier offset, LATE ("B") the later one, and VOID ("")
 * means the time is not in an overlap. parse maps those presentation strings back to constants.
 */
package dk.welbetia.liveHoroscope.gui.component;

import java.time.ZonedDateTime;

public enum EarlyLate {
  EARLY("A"),
  LATE("B"),
  VOID("");

  public final String presentation;

  private EarlyLate(String presentation) { this.presentation = presentation; }

  @Override
  public String toString() { return presentation; }

  public static EarlyLate parse(String text) {
    // Input is trimmed and compared case-insensitively: "a" gives EARLY, and blank or
    // whitespace-only text gives VOID; any other text throws IllegalArgumentException.
    text = text.trim();
    for (EarlyLate earlyLate : values()) {
      if (text.equalsIgnoreCase(earlyLate.toString())) return earlyLate;
    }
    throw new IllegalArgumentException("Illegal EarlyLate text: "+text);
  }

  public static EarlyLate of(ZonedDateTime zonedDateTime) {
    ZonedDateTime earlyZdt = zonedDateTime.withEarlierOffsetAtOverlap();
    ZonedDateTime lateZdt = zonedDateTime.withLaterOffsetAtOverlap();
    // Outside an overlap both calls return the same value, so equality means VOID.
    if (earlyZdt.equals(lateZdt)) return VOID;
    return zonedDateTime.equals(earlyZdt) ? EARLY : LATE;
  }
}
