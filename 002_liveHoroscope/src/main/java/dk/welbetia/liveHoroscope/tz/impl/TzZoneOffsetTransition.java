package dk.welbetia.liveHoroscope.tz.impl;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * <p>Represents zone offset transition information.</p>
 */
public class TzZoneOffsetTransition implements Comparable<TzZoneOffsetTransition> {
	
	private final LocalDateTime transition;
	private final ZoneOffset offsetBefore;
	private final ZoneOffset offsetAfter;
		
	private TzZoneOffsetTransition(LocalDateTime transition, ZoneOffset offsetBefore, ZoneOffset offsetAfter)
	{
		if (   transition == null
			|| offsetBefore == null
			|| offsetAfter == null) {
			throw new NullPointerException();
		}
		// A transition must change the offset, so equal offsets are rejected.
		if (offsetBefore.equals(offsetAfter)) {
			throw new IllegalArgumentException(
				String.format(
					"offsetBefore: %s and offsetAfter: %s are equal", offsetBefore, offsetAfter));
		}
		// Sub-second transition times are rejected, so every derived instant falls on a whole
		// second.
		if (transition.getNano() != 0) {
			throw new IllegalArgumentException(
				"transition.getNano() returns non-zero value");
		}
		this.transition = transition;
		this.offsetBefore = offsetBefore;
		this.offsetAfter = offsetAfter;
	}
	
	/**
	 * Returns a new ZoneOffsetTransition for the time when a transition from offsetBefore to
	 * offset after occurs.
	 */
	public static TzZoneOffsetTransition of(LocalDateTime transition, ZoneOffset offsetBefore, ZoneOffset offsetAfter) {
		return new TzZoneOffsetTransition(transition, offsetBefore, offsetAfter);
	}
	
	/**
	 * Returns the instant when the offset changes
	 */
	public Instant getInstant() {
		// The transition is a local time read on the before offset. For example, 02:00 with +01:00
		// before is 01:00Z.
		return this.transition.atOffset(this.offsetBefore).toInstant();
	}
	
	/**
	 * Returns the zone offset used before this transition
	 */
	public ZoneOffset getOffsetBefore() {
		return this.offsetBefore;
	}
	
	/**
	 * Returns the zone offset used after this transition
	 */
	public ZoneOffset getOffsetAfter() {
		return this.offsetAfter;
	}
	
	/**
	 * Gets the OffsetDateTime for this transition using the offsetBefore
	 */
	public OffsetDateTime getOffsetDateTimeBefore() {
		return this.transition.atOffset(this.offsetBefore);
	}
	
	/**
	 * Gets the OffsetDateTime for this transition using the offsetAfter
	 */
	public OffsetDateTime getOffsetDateTimeAfter() {
		return this.transition.atOffset(this.offsetAfter);
	}
	
	/**
	 *  Returns offsetBefore when earlierOnOverlap is true, otherwise offsetAfter.
	 */
	public ZoneOffset getOffset(boolean earlierOnOverlap) {
		return earlierOnOverlap ? this.offsetBefore : this.offsetAfter;
	}
	
	/**
	 * Computes the duration between getOffsetDateTimeBefore() and getOffsetDateTimeAfter().
	 */
	public Duration getDuration() {
		// The same local time is read on both offsets, so +01:00 to +02:00 gives minus one hour,
		// the opposite sign of the offset change.
		return Duration.between(getOffsetDateTimeBefore(), getOffsetDateTimeAfter());
	}
	
	/**
	 * Returns true if this transition offer a gap.
	 */
	public boolean isGap() {
		// ZoneOffset.compareTo puts larger offsets first, so a positive result means the offset
		// grows, e.g. +01:00 to +02:00.
		if (this.offsetBefore.compareTo(this.offsetAfter) > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns true if this transition offer a overlap.
	 */
	public boolean isOverlap() {
		if (this.offsetBefore.compareTo(this.offsetAfter) < 0) {
			return true;
		} else {
			return false;
		}
	}

	
	/**
	 * Returns true if the given offset is either the offset before or the offset after this transition.
	 */
	public boolean isValidOffset(ZoneOffset offset) {
		if (   !offset.equals(this.offsetAfter)
			&& !offset.equals(this.offsetBefore)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Gets valid offsets for the given local date/time.
	 * A local date/time inside a gap has no valid offsets, one inside an overlap
	 * has two, otherwise the offset after the transition is returned.
	 */
	public List<ZoneOffset> getValidOffsetsStrict(LocalDateTime localDateTime) {
		var beforeDateTime = this.transition;
		// This is the local reading of the same instant on the after offset. For example, 02:00 at
		// +01:00 becomes 03:00 at +02:00.
		var afterDateTime  = this.transition.atOffset(this.offsetBefore).toInstant().atOffset(this.offsetAfter).toLocalDateTime();
		if (isGap()) {
			// Gap example: at 02:00, going from +01:00 to +02:00, local times in [02:00, 03:00)
			// have no offset. Times before and after the gap both get offsetAfter.
			if (localDateTime.compareTo(beforeDateTime) >= 0 && localDateTime.compareTo(afterDateTime) < 0) {
				return Collections.emptyList();
			} else {
				var result = new ArrayList<ZoneOffset>();
				result.add(offsetAfter);
				return result;
			}
		} else {
			// Overlap example: at 03:00, going from +02:00 to +01:00, afterDateTime is 02:00.
			// Local times in [02:00, 03:00) get both offsets, earlier first.
			if (localDateTime.compareTo(beforeDateTime) < 0 && localDateTime.compareTo(afterDateTime) >= 0) {
				var result = new ArrayList<ZoneOffset>();
				result.add(offsetBefore);
				result.add(offsetAfter);
				return result;
			} else {
				var result = new ArrayList<ZoneOffset>();
				result.add(offsetAfter);
				return result;
			}
		}
	}
	
	/**
	 * Returns the offset for the given local date/time: offsetBefore inside a gap,
	 * the offset chosen by earlierOnOverlap inside an overlap, otherwise offsetAfter.
	 */
	public ZoneOffset getOffset(LocalDateTime localDateTime, boolean earlierOnOverlap) {
		var beforeDateTime = this.transition;
		var afterDateTime  = this.transition.atOffset(this.offsetBefore).toInstant().atOffset(this.offsetAfter).toLocalDateTime();
		if (isGap()) {
			if (localDateTime.compareTo(beforeDateTime) >= 0 && localDateTime.compareTo(afterDateTime) < 0) {
				// Inside a gap the before offset is returned. 02:30 at +01:00 is 01:30Z, which
				// reads 03:30 after the change.
				return offsetBefore;
			} else {
				return offsetAfter;
			}
		} else {
			if (localDateTime.compareTo(beforeDateTime) < 0 && localDateTime.compareTo(afterDateTime) >= 0) {
				// earlierOnOverlap selects the offset in use before the change.
				return earlierOnOverlap ? offsetBefore : offsetAfter;
			} else {
				return offsetAfter;
			}
		}
	}
	
	/**
	 * Returns -1 if the given local date/time is before the transition range,
	 * 1 if it is after, and 0 if it is inside.
	 */
	public int compareTo(LocalDateTime localDateTime) {
		var beforeDateTime = getOffsetDateTimeBefore().toLocalDateTime();
		var afterDateTime = getOffsetDateTimeAfter().toLocalDateTime();
		// This is a range test against local times and is separate from the Comparable compareTo
		// below, which orders by instant.
		if (beforeDateTime.compareTo(afterDateTime) < 0) {
			if (localDateTime.compareTo(beforeDateTime) < 0) {
				return -1;
			} else if (localDateTime.compareTo(afterDateTime) >= 0) {
				return 1;
			} else {
				return 0;
			}
		} else {
			if (localDateTime.compareTo(afterDateTime) < 0) {
				return -1;
			} else if (localDateTime.compareTo(beforeDateTime) >= 0) {
				return 1;
			} else {
				return 0;
			}
		}
	}
	
	@Override
	public int hashCode() {
		// Uses the same three fields as equals.
		return Objects.hash(this.transition, this.offsetBefore, this.offsetAfter);
	}
	
	@Override
	public boolean equals(Object other) {
		if (other instanceof TzZoneOffsetTransition) {
			TzZoneOffsetTransition e = (TzZoneOffsetTransition) other;
			if (   e.transition.equals(this.transition)
				&& e.offsetBefore.equals(this.offsetBefore)
				&& e.offsetAfter.equals(this.offsetAfter)) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	@Override
	public String toString() {
		return String.format("(%s, %s, %s)", this.transition, this.offsetBefore, this.offsetAfter);
	}

	@Override
	public int compareTo(TzZoneOffsetTransition transition) {
		// Orders by instant, so two transitions with the same local time but different before
		// offsets sort apart.
		return this.getInstant().compareTo(transition.getInstant());
	}
	
}
