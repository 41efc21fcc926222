/*
 * Holds three values: the offset in force at some local time, the standard offset it is based on,
 * and the zone abbreviation shown for it, all required non-null. format writes them as
 * brace-delimited text that parse reads back through the same regular expression, so the key names
 * in both must stay identical. isDst is derived purely by comparing the two offsets.
 */
package dk.welbetia.liveHoroscope.tz.impl;

import dk.welbetia.liveHoroscope.tz.TzException;

import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TzLocalZoneOffset {
	/**
	 * Offsets accept digits, Z, colon and signs, as in "+01:00" or "Z"; the abbreviation accepts
	 * word characters and slashes.
	 */
	private static final Pattern PATTERN = Pattern.compile("\\{localOffset=([\\dZ:+-]+), stdOfset=([\\dZ:+-]+), zoneAbbreviation=([\\w/]+)\\}");
	private final ZoneOffset localOffset;
	private final ZoneOffset stdOffset;
	private final String zoneAbbreviation;
	
	private TzLocalZoneOffset(ZoneOffset localOffset, ZoneOffset stdOffset, String zoneAbbreviation) {
		if (localOffset==null || stdOffset==null ||zoneAbbreviation==null)
			throw new TzException(String.format("Missing arguments (%s, %s, %s)", localOffset, stdOffset, zoneAbbreviation));
		this.localOffset = localOffset;
		this.stdOffset = stdOffset;
		this.zoneAbbreviation = zoneAbbreviation;
	}
	public static TzLocalZoneOffset of(ZoneOffset stdOffset, String zoneAbbrev) {
		// Without daylight saving the local offset is the standard offset, so isDst returns false
		// for objects built this way.
		return new TzLocalZoneOffset(stdOffset, stdOffset, zoneAbbrev);
	}
	public static TzLocalZoneOffset of(ZoneOffset localOffset, ZoneOffset stdOffset, String zoneAbbrev) {
		return new TzLocalZoneOffset(localOffset, stdOffset, zoneAbbrev);
	}
	public static TzLocalZoneOffset parse(String text) {
		Matcher matcher = PATTERN.matcher(text);
		if(!matcher.matches())
			throw new TzException(String.format("Unmabe to parse %s", text));
		// ZoneOffset.of throws DateTimeException if the matched text is not a valid offset, even
		// though it passed the pattern.
		ZoneOffset localOffset = ZoneOffset.of(matcher.group(1));
		ZoneOffset stdOffset = ZoneOffset.of(matcher.group(2));
		String zoneAbbreviation = matcher.group(3);
		return new TzLocalZoneOffset(localOffset, stdOffset, zoneAbbreviation);
	}
	public ZoneOffset getLocalOffset() {
		return localOffset;
	}
	public ZoneOffset getStdOffset() {
		return stdOffset;
	}
	public String getZoneAbbreviation() {
		return zoneAbbreviation;
	}
	public OffsetDateTime toOffsetTime(LocalDateTime dateTime) {
		// Attaches the local offset rather than the standard one, so the result reflects any
		// daylight saving in force.
		return dateTime.atOffset(localOffset);
	}
	public boolean isDst() {
		return !localOffset.equals(stdOffset);
	}
	public String format() {
		return String.format("{localOffset=%s, stdOfset=%s, zoneAbbreviation=%s}", localOffset, stdOffset, zoneAbbreviation);
	}
	@Override
	public int hashCode() {
		// Leaves out the abbreviation; objects equal by equals still share a hash, because equals
		// also compares both offsets.
		return Objects.hash(localOffset, stdOffset);
	}
	@Override
	public boolean equals(Object o) {
		if (o instanceof TzLocalZoneOffset) {
			TzLocalZoneOffset e = (TzLocalZoneOffset)o;
			if (!this.localOffset.equals(e.localOffset)) return false;
			if (!this.stdOffset.equals(e.stdOffset)) return false;
			if (!this.zoneAbbreviation.equals(e.zoneAbbreviation)) return false;
			return true;
		}
		return false;
	}
	@Override
	public String toString() {
		return String.format("%s (%s) [std: %s]", localOffset, zoneAbbreviation, stdOffset);
	}
	
}
