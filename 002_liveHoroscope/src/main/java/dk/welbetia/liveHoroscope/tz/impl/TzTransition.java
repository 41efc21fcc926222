package dk.welbetia.liveHoroscope.tz.impl;

import dk.welbetia.liveHoroscope.tz.TzException;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>TzTransition represents a DST/TZ transition at the given Instant. The
 * DST/TZ transition is in effect from the transition instant.</p>
 */
public class TzTransition implements Comparable<TzTransition> {
	
	/**
	 * Must accept exactly what format() writes, including the key spelled "beforeOfset". Changing
	 * only one side stops exported text from parsing back. Offsets are matched as brace groups
	 * without nested braces.
	 */
	private static final Pattern PATTERN = Pattern.compile("\\{instant=([\\dTZ:-]+), beforeOfset=(\\{[^}]*\\}), afterOffset=(\\{[^}]*\\}), zoneId=([\\w/+-]+), tzRuleId=([\\w-]+)\\}");
	
	private final Instant instant;
	private final TzLocalZoneOffset beforeOffset;
	private final TzLocalZoneOffset afterOffset;
	private final String zoneId;
	private final String tzRuleId;

	private TzTransition(
			Instant instant,
			TzLocalZoneOffset beforeOffset,
			TzLocalZoneOffset afterOffset,
			String zoneId,
			String tzRuleId) {
		this.instant = instant;
		this.beforeOffset = beforeOffset;
		this.afterOffset = afterOffset;
		this.zoneId = zoneId;
		this.tzRuleId = tzRuleId;
	}
	
	/**
	 * Returns a new TzTransition for the given transition instant and
	 * LocalZoneOffsets (before and after), zone identifier and transition rule identifier.
	 */
	public static TzTransition of(
			Instant instant,
			TzLocalZoneOffset beforeOffset,
			TzLocalZoneOffset afterOffset,
			String tzRuleId,
			String zoneId) {
		// Takes the rule id before the zone id, the reverse of the constructor's order, so the
		// arguments are swapped here to land in the right fields.
		return new TzTransition(instant, beforeOffset, afterOffset, zoneId, tzRuleId);
	}
	
	
	/**
	 * Parses local zone transition information from the given text and
	 * returns a new TzTransition.
	 */
	public static TzTransition parse(String text) {
		Matcher matcher = PATTERN.matcher(text);
		// The whole text must match. Any extra or missing part throws TzException.
		if (!matcher.matches()) {
			throw new TzException(String.format("Unmabe to parse %s", text));
		}
		var instant = Instant.parse(matcher.group(1));
		var beforeOffset = TzLocalZoneOffset.parse(matcher.group(2));
		var afterOffset  = TzLocalZoneOffset.parse(matcher.group(3));
		var zoneId = matcher.group(4);
		var ruleId = matcher.group(5);
		return new TzTransition(instant, beforeOffset, afterOffset, zoneId, ruleId);
	}

	@Override
	public int compareTo(TzTransition o) {
		// Orders by instant only, so transitions at the same instant compare equal even with
		// different offsets or zones.
		return this.instant.compareTo(o.instant);
	}

	/**
	 * The offset transition instant
	 */
	public Instant getInstant() {
		return instant;
	}
	
	/**
	 * The LocalZoneOffset for the time before the instant
	 */
	public TzLocalZoneOffset getBeforeOffset() {
		return beforeOffset;
	}
	
	/**
	 * The LocalZoneOffset for the time from the instant
	 */
	public TzLocalZoneOffset getAfterOffset() {
		return afterOffset;
	}

	/**
	 * Returns the time zone identifier.
	 */
	public String getZoneId() {
		return zoneId;
	}

	/**
	 * Returns the time zone abbreviation.
	 */
	public String getZoneAbbrev() {
		return afterOffset.getZoneAbbreviation();
	}

	/**
	 * Returns the offset time from the transition instant from before the transition.
	 */
	public OffsetDateTime getBeforeOffsetDateTime() {
		return instant.atOffset(beforeOffset.getLocalOffset());
	}
	
	/**
	 * Returns the offset time from the transition instant from after the transition.
	 */
	public OffsetDateTime getAfterOffsetDateTime() {
		return instant.atOffset(afterOffset.getLocalOffset());
	}
	
	/**
	 * Computes the duration between the before and after local zone offsets.
	 */
	public Duration getDuration() {
		var beforeOffsetSeconds = beforeOffset.getLocalOffset().getTotalSeconds();
		var afterOffsetSeconds = afterOffset.getLocalOffset().getTotalSeconds();
		// After minus before, so +01:00 to +02:00 gives PT1H, and a change back to a smaller
		// offset gives a negative duration.
		return Duration.ofSeconds(afterOffsetSeconds - beforeOffsetSeconds);
	}
	
	/**
	 * Returns true if this transition offer a gap.
	 */
	public boolean isGap() {
		// ZoneOffset.compareTo puts larger offsets first, so a positive result means the before
		// offset is the smaller one, e.g. +01:00 to +02:00.
		if (beforeOffset.getLocalOffset().compareTo(afterOffset.getLocalOffset()) > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns true if this transition offer a overlap.
	 */
	public boolean isOverlap() {
		// A negative result means the before offset is the larger one, e.g. +02:00 to +01:00.
		if (beforeOffset.getLocalOffset().compareTo(afterOffset.getLocalOffset()) < 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns true if the given LocalDateTime is inside the gap or overlap of this transition.
	 */
	public boolean insideGapOrOverlap(LocalDateTime localDateTime) {
		var beforeOffsetTime = instant.atOffset(beforeOffset.getLocalOffset());
		var afterOffsetTime  = instant.atOffset(afterOffset.getLocalOffset());
		var beforeDateTime = beforeOffsetTime.toLocalDateTime();
		var afterDateTime = afterOffsetTime.toLocalDateTime();
		// Half-open range between the two local readings of the instant, whichever is earlier.
		// Example: instant 01:00Z, before +01:00, after +02:00 gives [02:00, 03:00).
		if (beforeDateTime.compareTo(localDateTime) <= 0 && localDateTime.compareTo(afterDateTime) < 0) {
			return true;
		} else if (afterDateTime.compareTo(localDateTime) <= 0 && localDateTime.compareTo(beforeDateTime) < 0) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public String toString() {
		var beforeTime = instant.atOffset(beforeOffset.getLocalOffset());
		var afterTime = instant.atOffset(afterOffset.getLocalOffset());
		return String.format("%s -> %s (%s) [%s] {tzRule:%s}", beforeTime, afterTime, zoneId, getZoneAbbrev(), tzRuleId);
	}
	
	/**
	 * <p>Formats this transition to text.
	 * This may be used to export this time zone information.</p>
	 */
	public String format() {
		return String.format(
				"{instant=%s, beforeOfset=%s, afterOffset=%s, zoneId=%s, tzRuleId=%s}",
				instant, beforeOffset.format(), afterOffset.format(), zoneId, tzRuleId);
	}
	
}
