/*
 * Records a change of standard offset at a local date-time, together with the offsets before and
 * after and the zone format in force, all required non-null. The instant is found by reading that
 * local time at the offset before, and instances sort by this instant. Gap and overlap are judged
 * from the direction of the offset change.
 */
package dk.welbetia.liveHoroscope.tz.impl;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Objects;

public class TzStandardOffsetTransition implements Comparable<TzStandardOffsetTransition> {
	private final LocalDateTime transition;
	private final ZoneOffset offsetBefore;
	private final ZoneOffset offsetAfter;
	private final TzZoneFormat zoneFormat;
	
	private TzStandardOffsetTransition(LocalDateTime transition, ZoneOffset offsetBefore, ZoneOffset offsetAfter, TzZoneFormat zoneFormat) {
		if (transition==null||offsetBefore==null||offsetAfter==null||zoneFormat==null)
			throw new NullPointerException();
		this.transition = transition;
		this.offsetBefore = offsetBefore;
		this.offsetAfter = offsetAfter;
		this.zoneFormat = zoneFormat;
	}
	
	public static TzStandardOffsetTransition of(LocalDateTime transition, ZoneOffset offsetBefore, ZoneOffset offsetAfter, TzZoneFormat zoneFormat) {
		return new TzStandardOffsetTransition(transition, offsetBefore, offsetAfter, zoneFormat);
	}
	public Instant getInstant() {
		// The local time is read on the old clock, so 02:00 with +01:00 before gives the instant
		// 01:00Z.
		return transition.atOffset(offsetBefore).toInstant();
	}
	public ZoneOffset getOffsetBefore() {
		return offsetBefore;
	}
	public ZoneOffset getOffsetAfter() {
		return offsetAfter;
	}
	public TzZoneFormat getZoneFormat() {
		return zoneFormat;
	}
	public boolean isGap() {
		// ZoneOffset orders larger offsets first, so a positive result means the offset grows, as
		// from +01:00 to +02:00, which skips local times; equal offsets count as neither gap nor
		// overlap.
		if (offsetBefore.compareTo(offsetAfter) > 0)
			return true;
		else
			return false;
	}
	public boolean isOverlap() {
		// A negative result means the offset shrinks, so local times just after the change repeat
		// those just before it.
		if (offsetBefore.compareTo(offsetAfter) < 0)
			return true;
		else
			return false;
	}

	public TzZoneOffsetTransition toTzZoneOffsetTransition() {
		// Carries over the time and both offsets; the zone format is not passed on.
		return TzZoneOffsetTransition.of(transition, offsetBefore, offsetAfter);
	}
	
	@Override
	public int hashCode() {
		return Objects.hash(transition, offsetBefore, offsetAfter, zoneFormat);
	}

	@Override
	public boolean equals(Object other) {
		if (other instanceof TzStandardOffsetTransition) {
			TzStandardOffsetTransition e = (TzStandardOffsetTransition)other;
			if (!e.transition.equals(this.transition)) return false;
			if (!e.offsetBefore.equals(this.offsetBefore)) return false;
			if (!e.offsetAfter.equals(this.offsetAfter)) return false;
			if (!e.zoneFormat.equals(this.zoneFormat)) return false;
			return true;
		} else
			return false;
	}

	@Override
	public String toString() {
		return String.format("(%s, %s, %s, %s)", transition, offsetBefore, offsetAfter, zoneFormat);
	}

	@Override
	public int compareTo(TzStandardOffsetTransition transition) {
		// Orders by instant alone, ignoring the local time and the zone format.
		return this.getInstant().compareTo(transition.getInstant());
	}

}
