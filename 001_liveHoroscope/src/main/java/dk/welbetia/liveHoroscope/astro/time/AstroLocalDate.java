/*
 * Represents a calendar date in either the Julian or the Gregorian calendar, checked on
 * construction for year range, month and month length under that calendar's leap rule. Instances
 * come from factories, from parsed text, or from a java.time LocalDate. Conversions between
 * calendars go through SweDate, which recomputes the date fields after a calendar switch. The
 * Julian day number and weekday are computed on first request and cached together, and the
 * formatting methods use that Julian day to decide whether to print a calendar suffix.
 */
package dk.welbetia.liveHoroscope.astro.time;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.Month;
import java.time.format.TextStyle;
import java.util.Locale;
import java.util.Optional;
import java.util.OptionalInt;

import swisseph.SweDate;

/**
 * Holds a date-of-day in a calendar up to a accuracy of days without time-of-day or time-zone information.
 * It can handle both Julian calendar dates and Gregorian (Normal) calendar dates.
 * Calendar cutoff between Gregorian and Julian dates is 1582-10-14, which is immediately before 1582-10-15 which is the
 * first date in Gregorian calendar.
 *
 * Utility methods are able to calculate day-of-week and julian-day numbers for Astronomical use.
 */
public class AstroLocalDate {
  public static int MIN_YEAR = 600;
  public static int MAX_YEAR = 2101;

  /**
   * Month lengths for a common year; February gains a day only when isLeapYear holds.
   */
  private static int[] monthDays = new int[] { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

  /**
   * These constants must stay below MIN_YEAR, MAX_YEAR and monthDays. Static fields initialise in
   * text order and the constructor reads those fields, so earlier placement would meet a zero year
   * range or a null array.
   */
  public static AstroLocalDate GREGORIAN_FIRST_DAY = AstroLocalDate.of(AstroCalendar.GREGORIAN, 1582, 10, 15);
  public static AstroLocalDate GREGORIAN_DEFAULT_FIRST_DAY = AstroLocalDate.of(AstroCalendar.GREGORIAN, 1800, 1, 1);

  private final AstroCalendar calendar;
  private final int year;
  private final int month;
  private final int day;
  /**
   * Filled lazily by getJulianDay or getDayOfWeek; either call fills both.
   */
  private OptionalInt julianDay = OptionalInt.empty();
  private Optional<DayOfWeek> dayOfWeek = Optional.empty();


  private AstroLocalDate(AstroCalendar calendar, int year, int month, int day) {
    if (calendar == null) throw new IllegalArgumentException(String.format("Illegal calendar: %s", calendar));
    if (year < MIN_YEAR || year > MAX_YEAR) throw new IllegalArgumentException(String.format("Illegal value of year: %d", year));
    if (month < 1 || month > 12) throw new IllegalArgumentException(String.format("Illegal value of month: %d", month));
    // Example: 1900 is a leap year in the Julian calendar but not in the Gregorian, so 1900-02-29
    // is accepted only for JULIAN.
    if (month == 2 && isLeapYear(calendar, year)) {
      if (day > monthDays[month-1] + 1) throw new IllegalArgumentException(String.format("Illegal value of day: %d", day));
    } else {
      if (day > monthDays[month-1]) throw new IllegalArgumentException(String.format("Illegal value of day: %d", day));
    }

    this.calendar = calendar;
    this.year = year;
    this.month = month;
    this.day = day;
  }

  public static AstroLocalDate of(AstroCalendar calendar, int year, int month, int day) {
    return new AstroLocalDate(calendar, year, month, day);
  }

  /**
   * Takes three number fields and an optional calendar code, separated by exactly one space, dot,
   * comma, slash or hyphen; doubled separators leave an empty field that fails. Example:
   * "28.02.1700 OS" gives 28, 02, 1700, OS, so Julian 1700-02-28.
   */
  public static AstroLocalDate parse(String text) {
    String[] fields = text.split("[ .,/-]");
    if (fields.length < 3 || fields.length > 4) {
      throw new IllegalArgumentException("Illegal Date ["  + text + "]");
    }

    int[] ymd = new int[3];
    for (int i = 0; i < 3; i++) {
      try {
        ymd[i] = Integer.parseInt(fields[i].trim(), 10);
      } catch (NumberFormatException e) {
        throw new IllegalArgumentException("Illegal Date ["  + text + "]");
      }
    }

    AstroCalendar calendar = AstroCalendar.GREGORIAN;
    if (fields.length == 4) {
      if (fields[3].trim().equals("JC") || fields[3].trim().equals("OS")) {
        calendar = AstroCalendar.JULIAN;
      } else if (fields[3].trim().equals("GC") || fields[3].trim().equals("NS")) {
        calendar = AstroCalendar.GREGORIAN;
      } else {
        throw new IllegalArgumentException("Illegal Date ["  + text + "]");
      }
    }

    // Year first or year last, told apart by the size of the number
    if (ymd[0] > 50) {
      return AstroLocalDate.of(calendar, ymd[0], ymd[1], ymd[2]);
    }
    if (ymd[2] > 50) {
      return AstroLocalDate.of(calendar, ymd[2], ymd[1], ymd[0]);
    }

    throw new IllegalArgumentException("Illegal Date ["  + text + "]");
  }

  /**
   * The LocalDate is read as Gregorian. For a JULIAN target, SweDate is built in the Gregorian
   * calendar and switched to Julian, and the shifted fields are read back.
   */
  public static AstroLocalDate ofGregorianLocalDate(AstroCalendar calendar, LocalDate localDate) {
    int year = localDate.getYear();
    int month = localDate.getMonthValue();
    int day = localDate.getDayOfMonth();

    if (calendar.equals(AstroCalendar.GREGORIAN)) {
      return new AstroLocalDate(calendar, year, month, day);
    }

    SweDate sweDate = new SweDate(year, month, day , 0, AstroCalendar.GREGORIAN.sweCal);
    sweDate.setCalendarType(AstroCalendar.JULIAN.sweCal, false);

    return new AstroLocalDate(calendar, sweDate.getYear(), sweDate.getMonth(), sweDate.getDay());
  }

  public static AstroLocalDate now() {
    return ofGregorianLocalDate(AstroCalendar.GREGORIAN, LocalDate.now());
  }

  public AstroCalendar getCalendar() {
    return calendar;
  }

  public int getYear() {
    return year;
  }

  public int getMonth() {
    return month;
  }

  public int getDayOfMonth() {
    return day;
  }

  /**
   * SweDate at hour 0 gives a Julian day ending in .5, and the cast keeps the whole part. Example:
   * Gregorian 2000-01-01 gives 2451544.5, so 2451544; (2451544 + 1) % 7 is 5, which indexes
   * SATURDAY because DayOfWeek.values() starts at MONDAY.
   */
  public int getJulianDay() {
    if (!julianDay.isPresent()) {
      SweDate sweDate = new SweDate(year, month, day, 0, calendar.sweCal);
      int julDay = (int)sweDate.getJulDay();

      julianDay = OptionalInt.of(julDay);
      dayOfWeek = Optional.of(DayOfWeek.values()[(julDay+1) % 7]);
    }
    return julianDay.getAsInt();
  }

  public DayOfWeek getDayOfWeek() {
    if (!dayOfWeek.isPresent()) {
      SweDate sweDate = new SweDate(year, month, day, 0, calendar.sweCal);
      int julDay = (int)sweDate.getJulDay();

      julianDay = OptionalInt.of(julDay);
      dayOfWeek = Optional.of(DayOfWeek.values()[(julDay+1) % 7]);
    }
    return dayOfWeek.get();
  }

  /**
   * Only two calendars exist and an equal one returns early, so the source flag is the opposite of
   * the target. A date near the range edge can fall outside it: Julian 2101-12-31 lands in 2102
   * Gregorian, and the constructor then throws.
   */
  public AstroLocalDate withCalendar(AstroCalendar calendar) {
    if (calendar.equals(this.calendar)) return this;

    boolean toSweCalendar = calendar.sweCal;
    boolean fromSweCalendar = !toSweCalendar;

    SweDate sweDate = new SweDate(year, month, day, 0, fromSweCalendar);
    sweDate.setCalendarType(toSweCalendar, false);

    return AstroLocalDate.of(AstroCalendar.of(toSweCalendar), sweDate.getYear(), sweDate.getMonth(), sweDate.getDay());
  }

  private boolean isLeapYear(AstroCalendar calendar, int year) {
    if (year % 4 != 0) return false;

    if (calendar.equals(AstroCalendar.GREGORIAN)) {
      if (year % 100 == 0 && year % 400 != 0) return false;
    }

    return true;
  }

  public LocalDate toGregorianLocalDate() {
    if (calendar == AstroCalendar.GREGORIAN) {
      return LocalDate.of(year, month, day);
    }

    SweDate sweDate = new SweDate(year, month, day, 0, calendar.sweCal);
    sweDate.setCalendarType(!calendar.sweCal, false);

    return LocalDate.of(sweDate.getYear(), sweDate.getMonth(), sweDate.getDay());
  }

  /**
   * A suffix is added for Julian dates and for Gregorian dates before 1800-01-01, compared by
   * Julian day. For example, 1799-12-31 gives "1799-12-31NS" but 1800-01-01 gives "1800-01-01".
   */
  public String format() {
    if (calendar == AstroCalendar.JULIAN
     || getJulianDay() < GREGORIAN_DEFAULT_FIRST_DAY.getJulianDay()) {
      return String.format("%d-%02d-%02d%s", year, month, day, calendar.text);
    }

    return String.format("%d-%02d-%02d", year, month, day);
  }

  public String printFormat() {
    if (calendar == AstroCalendar.JULIAN
     || getJulianDay() < GREGORIAN_DEFAULT_FIRST_DAY.getJulianDay()) {
      return String.format("%d-%02d-%02d%s", year, month, day, calendar.text);
    }
    // Weekday and month names come from the default locale, so the output depends on where the
    // program runs.
    String weekText = getDayOfWeek().getDisplayName(TextStyle.SHORT_STANDALONE, Locale.getDefault());
    String monthText = Month.of(month).getDisplayName(TextStyle.SHORT_STANDALONE, Locale.getDefault());
    return String.format("%s %d. %s %d", weekText, day, monthText, year);
  }

  /**
   * The calendar is part of equality, so the same day written in both calendars gives unequal
   * objects.
   */
  @Override
  public boolean equals(Object o) {
    if (o instanceof AstroLocalDate) {
      AstroLocalDate ald = (AstroLocalDate)o;
      if (this.calendar == ald.calendar
       && this.year == ald.year
       && this.month == ald.month
       && this.day == ald.day ) {
        return true;
      }
      return false;
    }
    return false;
  }

  @Override
  public int hashCode() {
    return calendar.hashCode() + year * 11 + month * 7 + day;
  }

  @Override
  public String toString() {
    return String.format("%d-%02d-%02d%s", year, month, day, calendar.text);
  }
}
