/*
 * Represents one Rule line: a year range, a month, a day pattern, a time of day with its clock
 * kind, a save amount and a letter. parse builds it from the eight fields that follow the rule
 * name. getTransitionRules takes each year the range shares with a time window and works out the
 * date and time that the day pattern and time give for that year. Those that fall inside the
 * window are passed to the caller's consumer as TzTransitionRule values.
 */
package dk.welbetia.liveHoroscope.tz.impl;

import dk.welbetia.liveHoroscope.tz.TzException;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.Month;
import java.util.function.Consumer;

public class TzRulePatternDef {
	/**
	 * Stands for "max" in the to-year field; isFinite treats a to-year of this value as
	 * open-ended.
	 */
	private static final int MAX_YEAR = 9999; 
	private final int fromYear;
	private final int toYear;
	private final Month month;
	private final TzDayPatternDef day;
	private final LocalTime time;
	private final ClockKind clock;
	private final TzSaveDef save;
	private final String letter;

	private TzRulePatternDef(int fromYear, int toYear, Month month, TzDayPatternDef day, LocalTime time, ClockKind clock, TzSaveDef save, String letter) {
		this.fromYear = fromYear;
		this.toYear = toYear;
		this.month = month;
		this.day = day;
		this.time = time;
		this.clock = clock;
		this.save = save;
		this.letter = letter;
	}
	
	public static TzRulePatternDef parse(String[] w) {
		int fromYear = Integer.parseInt(w[0], 10);
		int toYear;
		// "only" makes the rule apply to the from-year alone.
		if (w[1].equals("only")) 
			toYear = fromYear;
		else if (w[1].equals("max"))
			toYear = MAX_YEAR;
		else
			toYear = Integer.parseInt(w[1], 10);
		if (toYear < fromYear)
			throw new TzException(String.format("Illegal order of from- and to- Year: %d %d.", fromYear, toYear));
		// w[2], the type column, is not read.
		Month month = parseMonth(w[3]);
		TzDayPatternDef day = TzDayPatternDef.parse(w[4]);
		// A trailing letter on the time, as in "2:00s", is split off and mapped by ClockKind.of; a
		// time with no letter is taken as wall clock time.
		char c = w[5].charAt(w[5].length()-1);
		LocalTime time;
		ClockKind clock;
		if (Character.isLetter(c)) {
			time = parseTime(w[5].substring(0, w[5].length()-1));
			clock = ClockKind.of(c);
		} else {
			time = parseTime(w[5]);
			clock = ClockKind.WALL;
		}
		TzSaveDef save = TzSaveDef.parse(w[6]);
		String letter = w[7];
		return new TzRulePatternDef(fromYear, toYear, month, day, time, clock, save, letter);
	}
	public int getFromYear() {
		return fromYear;
	}
	public int getToYear() {
		return toYear;
	}
	public Month getMonth() {
		return month;
	}
	public TzDayPatternDef getDay() {
		return day;
	}
	public LocalTime getTime() {
		return time;
	}
	public ClockKind getClock() {
		return clock;
	}
	public TzSaveDef getSave() {
		return save;
	}
	public String getLetter() {
		return letter;
	}
	/**
	 * Get all transitions in the interval.
	 */
	public void getTransitionRules(LocalDateTime fromTime, LocalDateTime toTime, Consumer<TzTransitionRule> action) {
		int minYear = fromTime.getYear();
		int maxYear = toTime.getYear();
		// Clamps the window's years to the rule's range, so a rule running from 1996 to max, asked
		// about 2020 to 2022, loops over just those three years.
		if (minYear < fromYear) minYear = fromYear;
		if (maxYear > toYear) maxYear = toYear;
		for (int year = minYear; year <= maxYear; year++) {
			TzTransitionRule tr = getTransitionRule(year);
			if (tr == null) continue;
			LocalDateTime trTime = tr.getTransitionTime();
			// Both ends are inclusive; a transition in a boundary year that falls before fromTime
			// or after toTime is skipped.
			if (fromTime.compareTo(trTime) <= 0 && trTime.compareTo(toTime) <= 0) {
				action.accept(tr);
			}
		}
	}
	public boolean isFinite() {
		if (toYear != MAX_YEAR) return true;
		return false;
	}

	private TzTransitionRule getTransitionRule(int year) {
		if (fromYear <= year && year <= toYear) {
			LocalDate date = day.applyTo(year, month);
			// A time of 24:00 becomes midnight at the start of the next day, so a "lastSun 24:00"
			// rule falling on the 31st yields 00:00 on the 1st of the following month.
			LocalDateTime transitionDay = time.equals(LocalTime.MAX) ? date.plusDays(1).atStartOfDay() : LocalDateTime.of(date, time);
			return TzTransitionRule.of(transitionDay, clock, save, letter);
		} else
			return null;
	}

	/**
	 * Hours with optional minutes and seconds: "2" gives 02:00:00 and "2:30" gives 02:30:00.
	 */
	private static LocalTime parseTime(String text) {
		int h, m = 0, s = 0;
		String[] w = text.split(":");
		h = Integer.parseInt(w[0], 10);
		if (w.length > 1) m = Integer.parseInt(w[1], 10);
		if (w.length > 2) s = Integer.parseInt(w[2], 10);
		// 24:00 (end of day) is kept as LocalTime.MAX and resolved to the next day's midnight
		if (h == 24 && m == 0 && s == 0) return LocalTime.MAX;
		return LocalTime.of(h, m, s);
	}
	private static Month parseMonth(String text) {
		text = text.toUpperCase();
		// Prefix match in January-to-December order: "Mar" gives MARCH, the first month whose name
		// starts with the text wins, and no match returns null.
		for (Month m : Month.values()) {
			if (m.name().startsWith(text))
				return m;
		}
		return null;
	}
	
	@Override public String toString() {
		return String.format("%s %s %3.3s %-7.7s %s %s %s %s", 
				fromYear, toYear, month, day, time, clock.name, save, letter);
	}
		
}
