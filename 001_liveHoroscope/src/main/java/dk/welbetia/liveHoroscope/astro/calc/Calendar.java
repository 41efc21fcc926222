/*
 * Converts dates between the Julian and Gregorian calendars and formats them for display, using
 * the swisseph SweDate class for the calendar arithmetic. LocalDate values passed in hold
 * Gregorian dates. JULIAN converts them to Julian year, month and day before display or return,
 * while GREGORIAN passes them through. Each constant carries the boolean that SweDate uses to
 * select its calendar, plus a short label shown after Julian dates.
 */
package dk.welbetia.liveHoroscope.astro.calc;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.Month;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.Locale;

import swisseph.SweDate;

public enum Calendar {
    
    JULIAN(false, "OS"),
    GREGORIAN(true, "NS")
    ;
    
    /**
     * Year bounds that JulianDay uses to build its MIN_VALUE and MAX_VALUE.
     */
    public static final int MIN_YEAR = 600;
    public static final int MAX_YEAR = 2100;

    /**
     * Weekday and month names come from the default locale, as in the Julian branches below.
     */
    private static final DateTimeFormatter CANONICAL_DATE_FORMAT = DateTimeFormatter.ofPattern("EE d. LLL yyyy");
    
    public final boolean sweCalendar;
    public final String abbreviation;
    
    private Calendar( boolean sweCalendar, String abbreviation ) {
        this.sweCalendar = sweCalendar;
        this.abbreviation = abbreviation;
    }
    
    /**
     * true gives GREGORIAN and false gives JULIAN, matching the flag stored in each constant.
     */
    public static Calendar of( boolean sweCalendar ) {
        if (sweCalendar) {
            return GREGORIAN;
        } else {
            return JULIAN;
        }
    }
    
    /**
     * Reads year, month and day as a date in this calendar. Switching SweDate to the other
     * calendar and back makes it recompute the fields from its day number. A day that does not
     * exist, such as 31 April, then comes back as another day or month and is rejected. The final
     * switch yields the Gregorian fields.
     */
    public LocalDate toGregorianLocalDate(int year, int month, int day) {
        SweDate sweDate = new SweDate(year, month, day, 0, sweCalendar);
        sweDate.setCalendarType(!sweCalendar, false);
        sweDate.setCalendarType(sweCalendar, false);
        if (sweDate.getDay() != day || sweDate.getMonth() != month) {
            throw new IllegalArgumentException(String.format("Illegal date: %s %s %s", Month.of(month), day, year));
        }
        sweDate.setCalendarType(true, false);
        return LocalDate.of(sweDate.getYear(), sweDate.getMonth(), sweDate.getDay());
    }
    
    /**
     * Performs the same check and conversion as the int overload, taking the fields from a
     * LocalDate.
     */
    public LocalDate toGregorianLocalDate(LocalDate julianLocalDate) {
        int year = julianLocalDate.getYear();
        int month = julianLocalDate.getMonthValue();
        int day = julianLocalDate.getDayOfMonth();
        SweDate sweDate = new SweDate(year, month, day, 0, sweCalendar);
        sweDate.setCalendarType(!sweCalendar, false);
        sweDate.setCalendarType(sweCalendar, false);
        if (sweDate.getDay() != day || sweDate.getMonth() != month) {
            throw new IllegalArgumentException(String.format("Illegal date: %s %s %s", Month.of(month), day, year));
        }
        sweDate.setCalendarType(true, false);
        return LocalDate.of(sweDate.getYear(), sweDate.getMonth(), sweDate.getDay());
    }
    
    /**
     * The weekday is read before conversion; it is the same day in both calendars. For JULIAN,
     * SweDate turns the fields into the Julian date and " JD" is appended; GREGORIAN shows the
     * date unchanged.
     */
    public String toString(LocalDate localDate) {
        int year = localDate.getYear();
        int month = localDate.getMonthValue();
        int day = localDate.getDayOfMonth();
        DayOfWeek dayOfWeek = localDate.getDayOfWeek();
        String weekDayText = dayOfWeek.getDisplayName(TextStyle.SHORT_STANDALONE, Locale.getDefault());

        String calendarText = "";
        if (this == JULIAN) {
            SweDate sweDate = new SweDate(year, month, day, 0, true);
            sweDate.setCalendarType(false, false);
            year = sweDate.getYear();
            month = sweDate.getMonth();
            day = sweDate.getDay();
            calendarText = " JD";
        }

        String monthText = Month.of(month).getDisplayName(TextStyle.SHORT_STANDALONE, Locale.getDefault());
        return String.format("%s %s. %s %s%s", weekDayText, day, monthText, year, calendarText);
    }
    
    /**
     * Only the date is shown. JULIAN builds the text by hand from the converted fields plus its
     * abbreviation, while GREGORIAN formats directly with CANONICAL_DATE_FORMAT.
     */
    public String canonicalDateFormat(ZonedDateTime zonedDateTime) {
        if (this == JULIAN) {
            int year = zonedDateTime.getYear();
            int month = zonedDateTime.getMonthValue();
            int day = zonedDateTime.getDayOfMonth();
            DayOfWeek dayOfWeek = zonedDateTime.getDayOfWeek();
            String weekDayText = dayOfWeek.getDisplayName(TextStyle.SHORT_STANDALONE, Locale.getDefault());
            SweDate sweDate = new SweDate(year, month, day, 0, true);
            sweDate.setCalendarType(false, false);
            year = sweDate.getYear();
            month = sweDate.getMonth();
            day = sweDate.getDay();
            String monthText = Month.of(month).getDisplayName(TextStyle.SHORT_STANDALONE, Locale.getDefault());
            return String.format("%s %s. %s %s %s", weekDayText, day, monthText, year, abbreviation);
        } else {
            return CANONICAL_DATE_FORMAT.format(zonedDateTime);
        }
    }

    /**
     * Returns {year, month, day}; for JULIAN these are the Julian calendar fields of the given
     * Gregorian day.
     */
    public int[] toYearMonthDay( LocalDate date ) {
        int[] ymd = new int[3];
        ymd[0] = date.getYear();
        ymd[1] = date.getMonthValue();
        ymd[2] = date.getDayOfMonth();
        if (this == JULIAN) {
            SweDate sweDate = new SweDate(ymd[0], ymd[1], ymd[2], 0, true);
            sweDate.setCalendarType(false, false);
            ymd[0] = sweDate.getYear();
            ymd[1] = sweDate.getMonth();
            ymd[2] = sweDate.getDay();
        }
        return ymd;
    }
}
