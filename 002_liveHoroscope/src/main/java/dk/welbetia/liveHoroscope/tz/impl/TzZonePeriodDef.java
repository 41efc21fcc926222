package dk.welbetia.liveHoroscope.tz.impl;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.Month;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;

/**
 * <p>TzZonePeriodDef represent one definition of a geographical time zone and its rule by years and
 * month. This is the same definition as found as lines in the list of zones from "zoneinfo" but
 * without the zone identifier, which is the key for the zone definitions.
 */
public class TzZonePeriodDef {
	
	private final ZoneOffset stdOffset;
	private final String ruleId;
	private final TzZoneFormat zoneFormat;
	private final LocalDateTime untilDateTime;
	private final ClockKind untilClock;
	
	private TzZonePeriodDef(ZoneOffset stdOffset, String ruleName, TzZoneFormat zoneName, LocalDateTime until, ClockKind untilClock) {
		this.stdOffset = stdOffset;
		this.ruleId = ruleName;
		this.zoneFormat = zoneName;
		this.untilDateTime = until;
		this.untilClock = untilClock;
	}
	
	/**
	 * Creates and returns a new time zone line from the given array of field values.
	 * Required array elements are 'stdOffset', 'ruleName', and 'zoneName' with optional 'year', 'month',
	 * 'day', and 'time'. The 'time' field may be suffixed with a clock kind letter.
	 */
	public static TzZonePeriodDef of(String[] fields) {
		
		// Example: "-0:25:21" gives -1521 seconds.
		var stdOffset = parseOffset(fields[0]);
		var ruleName = fields[1];
		var zoneName = TzZoneFormat.of(fields[2]);
		LocalDateTime until = null;
		ClockKind untilClock = null;

		// Fields past the format make up the optional until time. Missing parts default to
		// January, day 1, 00:00 on the wall clock.
		if (fields.length > 3) {
			var year = Integer.parseInt(fields[3], 10);
			Month month = Month.JANUARY;
			int day = 1;
			LocalTime time = LocalTime.of(0, 0);
			untilClock =  ClockKind.WALL;
			
			if (fields.length > 4) {
				// An unknown month name yields null, and LocalDate.of below then throws.
				month = parseMonth(fields[4]);
			}
			if (fields.length > 5) {
				day = Integer.parseInt(fields[5], 10);
			}
			if (fields.length > 6) {
				// A trailing letter selects the clock, e.g. "2:00s", and a bare time means WALL.
				var c = fields[6].charAt(fields[6].length() - 1);
				if (Character.isLetter(c)) {
					time = parseTime(fields[6].substring(0, fields[6].length() - 1));
					untilClock = ClockKind.of(c);
				} else {
					time = parseTime(fields[6]);
					untilClock = ClockKind.WALL;
				}
			}
			// Hours of 24 or more roll into days, because parseTime keeps only h % 24 and this
			// adds h / 24 days. For example, "25:00" on 1980 Apr 6 gives 1980-04-07T01:00. The
			// clock letter is stripped before the hours are read.
			until = LocalDateTime.of(LocalDate.of(year, month, day), time)
					.plusDays(fields.length > 6 ? Integer.parseInt(fields[6].split(":")[0].replaceAll("[A-Za-z]$", ""), 10) / 24 : 0);
		}
		return new TzZonePeriodDef(stdOffset, ruleName, zoneName, until, untilClock);
	}

	/**
	 * Returns the offset to UTC of the local time shown
	 * by the local clock at the given zone outside daylight savings time.
	 * The standard offset remains unchanged during daylight savings time.
	 */
	public ZoneOffset getStdOffset() {
		return stdOffset;
	}

	/**
	 * Returns the transition rule to apply for this time zone line.
	 * This is the name of a rule given in the file defining the rule (RuleDef)
	 * or the value "-", which denotes that there are no DST transitions.
	 */
	public String getRuleId() {
		return ruleId;
	}

	/**
	 * Returns the format of the abbreviation of the time zone or daylight savings time zone
	 * to use when this time zone is in effect.
	 */
	public TzZoneFormat getZoneFormat() {
		return zoneFormat;
	}

	/**
	 * Returns the local date time when the time zone expires. This optionally include h:m:s
	 * and these fields (hms) may be suffixed with a clock kind character
	 * to indicate what clock the hms refers to (WALL clock when missing). Missing month, day
	 * and time default to January, 1 and 00:00. Returns null when this period is unlimited.
	 */
	public LocalDateTime getUntilDateTime() {
		return untilDateTime;
	}

	/**
	 * Returns the clock to which the <code>untilDateTime</code> is refered
	 */
	public ClockKind getUntilClock() {
		return untilClock;
	}
	
	/**
	 * Returns true if there is no explicit until value, meaning that this specification is valid until forever
	 */
	public boolean isUnlimited() {
		if (untilDateTime == null) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * The time when this timezone entry expires, or null when this
	 * entry is the last which is unlimited.
	 */
	public OffsetDateTime getUntilOffsetTime(TzLocalZoneOffset zone) {
		// Null for the unlimited period. Otherwise the until time is read on the clock named by
		// untilClock.
		if (untilDateTime != null && untilClock != null) {
			switch (untilClock) {
			case WALL:
				return untilDateTime.atOffset(zone.getLocalOffset());
			case STANDARD:
				return untilDateTime.atOffset(zone.getStdOffset());
			case UNIVERSAL:
				return untilDateTime.atOffset(ZoneOffset.UTC);
			default:
				break;
			}
		}
		return null;
	}
	
	/**
	 * Returns the LocalZoneOffsetDef for this time zone line when in effect with STD offset only,
	 * i.e. DST zone offset 0.
	 */
	public TzLocalZoneOffset getStandardLocalZoneOffset() {
		// Letter "-" and non-DST mean "%s" formats get no letter and "STD/DST" formats give their
		// first half.
		return TzLocalZoneOffset.of(this.stdOffset, zoneFormat.getZoneAbbreviation("-", false));
	}
	
	/**
	 * Gets the offset during standard zone plus DST offset.
	 * The zone abbreviation may denote STD or Daylight saving zones.
	 */
	public TzLocalZoneOffset getTransitionLocalZoneOffset(TzTransitionRule trRule) {
		var saveOffset = getSaveOffset(trRule.getSave());
		return TzLocalZoneOffset.of(saveOffset, this.stdOffset, getZoneAbbreviation(trRule));
	}

	private String getZoneAbbreviation(TzTransitionRule trRule) {
		return this.zoneFormat.getZoneAbbreviation(trRule.getLetter(), trRule.isDst());
	}

	private ZoneOffset getSaveOffset(TzSaveDef save) {
		// Example: std +01:00 with a save of 1:00 gives +02:00. ZoneOffset.ofTotalSeconds rejects
		// totals beyond plus or minus 18 hours.
		return ZoneOffset.ofTotalSeconds(stdOffset.getTotalSeconds() + save.getSaveSeconds());
	}	
	
	/**
	 * Parses a [-]H:M:S string returning a ZoneOffset
	 */
	private static ZoneOffset parseOffset(String text) {
		int sign = 1;
		if (text.startsWith("+") || text.startsWith("-")) {
			// The sign is taken off before the parts are parsed, so "-0:30" keeps its sign even
			// though the hours are zero.
			sign = text.charAt(0) == '-' ? -1 : 1;
			text = text.substring(1);
		}
		int h = 0, m = 0, s = 0;
		var w = text.split(":");
		h = Integer.parseInt(w[0], 10);
		if (w.length > 1) {
			m = Integer.parseInt(w[1], 10);
		}
		if (w.length > 2) {
			s = Integer.parseInt(w[2], 10);
		}
		return ZoneOffset.ofTotalSeconds(sign * (s + m * 60 + h*3600));
	}

	/**
	 * Parse a H:M:S string returning a LocalTime
	 */
	private static LocalTime parseTime(String text) {
		int h = 0, m = 0, s = 0;
		var w = text.split(":");
		h = Integer.parseInt(w[0], 10);
		if (w.length > 1) {
			m = Integer.parseInt(w[1], 10);
		}
		if (w.length > 2) {
			s = Integer.parseInt(w[2], 10);
		}
		// Only hours wrap. Out-of-range minutes or seconds make LocalTime.of throw.
		return LocalTime.of(h % 24, m, s);
	}
	
	/**
	 * Parses a month name (which may be abbreviated) returning a Month
	 */
	private static Month parseMonth(String text) {
		text = text.toUpperCase();
		for (Month m : Month.values()) {
			// Prefix match in enum order, so "Ma" gives MARCH, never MAY. A name matching no month
			// gives null.
			if (m.name().startsWith(text)) {
				return m;
			}
		}
		return null;
	}
		
	@Override
	public String toString() {
		if (untilDateTime != null) {
			return String.format("%s %s %s %s%s", stdOffset, ruleId, zoneFormat, untilDateTime, untilClock.name);
		} else {
			return String.format("%s %s %s", stdOffset, ruleId, zoneFormat);
		}
	}

}
