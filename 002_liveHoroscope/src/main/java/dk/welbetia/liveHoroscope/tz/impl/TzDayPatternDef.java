/*
 * Parses the day column of a time-zone rule into one of four kinds: a plain day number, "lastSun",
 * "Sun>=8" or "Sun<=25". It then resolves the pattern either to a concrete LocalDate for a given
 * year and month through applyTo, or to a day-of-month indicator for a month. parse and toString
 * use the same shapes, with the weekday cut to its first three letters, so a formatted pattern
 * parses back to the same kind, day and weekday.
 */
package dk.welbetia.liveHoroscope.tz.impl;

import dk.welbetia.liveHoroscope.tz.TzException;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.Month;
import java.time.temporal.TemporalAdjusters;

public class TzDayPatternDef {
	private enum DayPatternKind {
		DAY, LAST_WEEKDAY, WEEKDAY_AFTER, WEEKDAY_BEFORE
	}
	/**
	 * Days per month in a non-leap year, indexed by Month.ordinal(); only toDayOfMonthIndicator
	 * reads it.
	 */
	private static final int[] monthLength = {31,28,31,30,31,30,31,31,30,31,30,31};
	private final DayPatternKind kind;
	/**
	 * Left at 0 for LAST_WEEKDAY; the weekday is left null for DAY.
	 */
	private final int day;
	private final DayOfWeek dayOfWeek;

	private TzDayPatternDef(DayPatternKind kind, int day, DayOfWeek dayOfWeek) {
		this.kind = kind;
		this.day = day;
		this.dayOfWeek = dayOfWeek;
	}

	public static TzDayPatternDef parse(String text) {
		text = text.trim();
		int day = 0;
		DayOfWeek dayOfWeek = null;
		DayPatternKind kind;
		// "last" is tested first, and the text after its four characters is the weekday, so
		// "lastSun" gives SUNDAY.
		if (text.startsWith("last")) {
			kind = DayPatternKind.LAST_WEEKDAY;
			dayOfWeek = parseDayOfWeek(text.substring(4));

		} else if (text.contains(">=")) {
			kind = DayPatternKind.WEEKDAY_AFTER;
			int index = text.indexOf(">=");
			dayOfWeek = parseDayOfWeek(text.substring(0, index).trim());
			day = Integer.parseInt(text.substring(index+2).trim(), 10);
		
		} else if (text.contains("<=")) {
			kind = DayPatternKind.WEEKDAY_BEFORE;
			int index = text.indexOf("<=");
			dayOfWeek = parseDayOfWeek(text.substring(0, index).trim());
			day = Integer.parseInt(text.substring(index+2).trim(), 10);
			
		} else {
			kind = DayPatternKind.DAY;
			day = Integer.parseInt(text.trim(), 10);
		}
		return new TzDayPatternDef(kind, day, dayOfWeek);
	}
	
	public LocalDate applyTo(int year, Month month) {
		switch(kind) {
		case DAY:
			return LocalDate.of(year, month, day);
		case LAST_WEEKDAY:
			return LocalDate.of(year, month, 1).with(TemporalAdjusters.lastInMonth(dayOfWeek));
		case WEEKDAY_AFTER:
			// Moves forward to the first matching weekday on or after the day: for "Sun>=8" in a
			// month whose 8th is a Wednesday, this gives the 12th.
			return LocalDate.of(year, month, day).with(TemporalAdjusters.nextOrSame(dayOfWeek));
		case WEEKDAY_BEFORE:
			return LocalDate.of(year, month, day).with(TemporalAdjusters.previousOrSame(dayOfWeek));
		default:
			throw new TzException(String.format("Unable to apply (%d,%s) to %s.", year, month, this));
		}
	}
	
	// Day-of-month indicator for this pattern in the given month; -1 stands for the last day of the month.
	public int toDayOfMonthIndicator(Month month) {
		switch(kind) {
		case DAY:
		case WEEKDAY_AFTER:
			return day;
		case LAST_WEEKDAY:
			return -1;
		case WEEKDAY_BEFORE:
			// Counts back from the month end so that -1 is the last day: for "Sun<=25" in March,
			// 25 - (31 + 1) = -7.
			return day - (monthLength[month.ordinal()] + 1);
		default:
			throw new TzException(String.format("Unsupported kind %s.", kind));
		}
	}
	
	private static DayOfWeek parseDayOfWeek(String text) {
		text = text.toUpperCase();
		// Prefix match against the upper-cased full names in Monday-to-Sunday order, so "Sun",
		// "SU" and "SUNDAY" all give SUNDAY, and the first match wins.
		for (DayOfWeek dow : DayOfWeek.values()) {
			if (dow.name().startsWith(text))
				return dow;
		}
		throw new TzException(String.format("Unable to parse weekday %s.", text));
	}
	
	@Override
	public String toString() {
		switch(kind) {
		case DAY:
			return Integer.toString(day);
		case LAST_WEEKDAY:
			return String.format("last%3.3s", dayOfWeek);
		case WEEKDAY_AFTER:
			return String.format("%3.3s>=%d", dayOfWeek, day);
		case WEEKDAY_BEFORE:
			return String.format("%3.3s<=%d", dayOfWeek, day);
		default:
			throw new TzException(String.format("Unable to format %s.", kind));
		}
	}

}
