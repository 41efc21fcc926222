/*
 * Two calendars a date can be in, each with its date-text suffix and the boolean calendar flag
 * SweDate takes.
 */
package dk.welbetia.liveHoroscope.astro.time;

/**
 * Type of calendar used when building class {@link AstroLocalDate}.
 */
public enum AstroCalendar {
  JULIAN("OS", false),
  GREGORIAN("NS", true);

  public final String text;
  public final boolean sweCal;

  private AstroCalendar(String shortName, boolean sweCal) {
    this.text = shortName;
    this.sweCal = sweCal;
  }

  /**
   * Inverse of sweCal: false maps to JULIAN, true to GREGORIAN.
   */
  public static AstroCalendar of(boolean sweCal) {
    if (sweCal == JULIAN.sweCal) {
      return JULIAN;
    }

    return GREGORIAN;
  }
}
