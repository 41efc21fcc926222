package dk.welbetia.liveHoroscope.tz.impl;

import java.io.PrintStream;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;

/**
 * Offsets of one zone: base offsets apply before any transition. Lookups scan both lists from the
 * end, so they treat them as sorted by ascending instant.
 */
public class TzZoneSpecification {

	private String zoneId;
	private ZoneOffset baseStandardOffset;
	private ZoneOffset baseWallOffset;
	private TzZoneFormat baseFormat = TzZoneFormat.LMT;
	
	private final List<TzStandardOffsetTransition> standardOffsetTransitionList = new ArrayList<>();
	private final List<TzZoneOffsetTransition> transitionList = new ArrayList<>();
	
	private TzZoneOffsetTransition lastTransition = null;
	
	private TzZoneSpecification(String zoneId, ZoneOffset baseStandardOffset, ZoneOffset baseWallOffset, List<TzStandardOffsetTransition> standardOffsetTransitionList, List<TzZoneOffsetTransition> transitionList) {
		this.zoneId = zoneId;
		this.baseStandardOffset = baseStandardOffset;
		this.baseWallOffset = baseWallOffset;
		this.standardOffsetTransitionList.addAll(standardOffsetTransitionList);
		this.transitionList.addAll(transitionList);
		if (transitionList.size() > 0) {
			// The latest transition is kept for the fast path in getOffset(LocalDateTime,
			// boolean). It stays null when the list is empty.
			this.lastTransition = transitionList.get(transitionList.size()-1);
			System.out.format("lastTransition: %s%n", lastTransition);
		}
	}
	
	public static TzZoneSpecification of(String zoneId, ZoneOffset baseStandardOffset, ZoneOffset baseWallOffset, List<TzStandardOffsetTransition> standardOffsetTransitionList, List<TzZoneOffsetTransition> transitionList) {
		return new TzZoneSpecification(zoneId, baseStandardOffset, baseWallOffset, standardOffsetTransitionList, transitionList);
	}

	public String getZoneId() {
		return zoneId;
	}
	
	/**
	 * Only wall offset transitions decide this; standard offset transitions alone do not make the
	 * zone variable.
	 */
	public boolean isFixedOffset() {
		return transitionList.isEmpty();
	}
	
	public TzZoneFormat getFormat(Instant instant) {
		// Scanning from the newest entry, the first transition at or before the instant wins.
		// Before all of them, or with none, the base format applies.
		for (int i=standardOffsetTransitionList.size()-1; i>=0; i--) {
			TzStandardOffsetTransition tr = standardOffsetTransitionList.get(i);
			if (instant.compareTo(tr.getInstant()) >= 0) {
				return tr.getZoneFormat();
			}
		}
		return this.baseFormat;
	}
	
	public ZoneOffset getOffset(Instant instant) {
		// The first transition from the end at or before the instant gives the offset. Otherwise
		// the base wall offset applies.
		for (int i=transitionList.size()-1; i>=0; i--) {
			TzZoneOffsetTransition tr = transitionList.get(i);
			if (instant.compareTo(tr.getInstant()) >= 0) {
				return tr.getOffsetAfter();
			}
		}
		return this.baseWallOffset;
	}
	
	/** Return a OffsetDateTime instance that represents the specified Instant,
	 * with the matching Zone Offset  
	 */
	public OffsetDateTime getOffsetDateTime(Instant instant) {
		return instant.atOffset(getOffset(instant));
	}
	
	/** Return a OffsetDateTime instance that represents the specified Local DateTime,
	 * with the matching Zone Offset
	 * Since some LocalDateTime values can represent two different Zone Offsets (at
	 * the time when a daylight saving changeover occurs) an explicit indicator of
	 * which of these to use must be specified.
	 */
	public OffsetDateTime getOffsetDateTime(LocalDateTime localDateTime, boolean earlierOnOverlap) {
		return localDateTime.atOffset(getOffset(localDateTime, earlierOnOverlap));
	}

	/** Return a OffsetDateTime instance that represents the specified Local DateTime,
	 * with the matching Zone Offset.
	 * Some LocalDateTime values can represent two different Zone Offsets (when a
	 * daylight saving changeover occurs) an explicit indicator of which of these to
	 * use must be specified.
	 * Some LocalDateTime values cannot represent any valid Zone Offset (when a daylight
	 * saving changeover occurs)
	 * If the LocalDateTime is not valid, an Illegal Argument Exception is thrown. 
	 */
	public OffsetDateTime getOffsetDateTimeStrict(LocalDateTime localDateTime, boolean earlierOnOverlap) {
		return localDateTime.atOffset(getOffsetStrict(localDateTime, earlierOnOverlap));
	}
	
	/** Return the Zone Offset for the specified Local DateTime, this value is not
	 * guaranteed to represent a valid DateTime, e.g. 2:36:22 on a day when the clock
	 * is Spring-forward from 2-3 AM to 3-4 AM doesnt exist. 
	 */
	public ZoneOffset getOffset(LocalDateTime localDateTime) {
		return getOffset(localDateTime, true);
	}
	
	/** Return the Zone Offset for the specified Local DateTime, this value is not
	 * guaranteed to represent a valid DateTime, e.g. 2:36:22 on a day when the clock
	 * is Spring-forward from 2-3 AM to 3-4 AM doesnt exist. 
	 */
	public ZoneOffset getOffset(LocalDateTime localDateTime, boolean earlierOnOverlap) {
		if (lastTransition != null) {
			ZoneOffset offset = lastTransition.getOffset(earlierOnOverlap);
			// Fast path: if the local time, read with the offset the last transition picks, lies
			// at or after that transition, its after-offset applies without scanning.
			if (localDateTime.atOffset(offset).toInstant().compareTo(lastTransition.getInstant()) >= 0) {
				return lastTransition.getOffsetAfter();
			} else {
				for (int i=transitionList.size()-1; i>=0; i--) {
					TzZoneOffsetTransition tr = transitionList.get(i);
					// Each transition picks its own offset for this local time, so an ambiguous
					// time is resolved per transition.
					ZoneOffset offset2 = tr.getOffset(localDateTime, earlierOnOverlap);
					Instant instant = localDateTime.atOffset(offset2).toInstant();
					if (instant.compareTo(tr.getInstant()) >= 0) {
						return offset2;
					}
				}
				// Local DateTime before the first transition
				return this.baseWallOffset;
			}
		} else {
			// With no transitions at all, the base standard offset is used.
			return this.baseStandardOffset;
		}
	}
	
	/** Return the zoneOffset for the specified local date and time in this zone.
	 * A RunTimeException is thrown if the Local dateTime value is not valid in this
	 * zone.
	 */
	public ZoneOffset getOffsetStrict(LocalDateTime localDateTime, boolean earlierOnOverlap) {
		for (int i = transitionList.size() - 1; i >= 0; i--) {
			TzZoneOffsetTransition tr = transitionList.get(i);
			LocalDateTime beforeDateTime = tr.getOffsetDateTimeBefore().toLocalDateTime();
			LocalDateTime afterDateTime = tr.getOffsetDateTimeAfter().toLocalDateTime();
			// Example: before 02:00 and after 03:00 is a gap, so local 02:30 throws. Before 03:00
			// and after 02:00 is an overlap, where 02:30 takes the before or after offset.
			if (beforeDateTime.compareTo(afterDateTime) < 0) {
				// Regular Positive daylight saving gap
				if (beforeDateTime.compareTo(localDateTime) <= 0 && localDateTime.compareTo(afterDateTime) < 0) {
					throw new IllegalArgumentException(
							String.format("Local data-time %s has no legal Zone Offset, it resides in a Gap transition (usually from Standard- to Summer- Time)", localDateTime));
				}
			} else {
				// Irregular Nevative daylight saving overlap
				if (afterDateTime.compareTo(localDateTime) <= 0 && localDateTime.compareTo(beforeDateTime) < 0) {
					return earlierOnOverlap ? tr.getOffsetBefore() : tr.getOffsetAfter();
				}
			}
			// Outside this transition's gap or overlap, the after-offset applies once the local
			// time, read with it, reaches the transition. Otherwise the scan moves to the earlier
			// one.
			Instant instant = localDateTime.atOffset(tr.getOffsetAfter()).toInstant();
			if (instant.compareTo(tr.getInstant()) >= 0) {
				return tr.getOffsetAfter();
			}
		}
		return this.baseWallOffset;
	}

	public ZoneOffset getStandardOffset(Instant instant) {
		for (int i=standardOffsetTransitionList.size()-1; i>=0; i--) {
			TzStandardOffsetTransition tr = standardOffsetTransitionList.get(i);
			if (tr.getInstant().compareTo(instant) <= 0) {
				return tr.getOffsetAfter();
			}
		}
		return baseStandardOffset;
	}
	
	public Duration getDaylightSavings(Instant instant) {
		// Example: wall +02:00 and standard +01:00 give 3600 seconds. A wall offset below standard
		// gives a negative duration.
		int totalSeconds = getOffset(instant).getTotalSeconds() - getStandardOffset(instant).getTotalSeconds();
		return Duration.ofSeconds(totalSeconds);
	}
	
	public boolean isDaylightSavings(Instant instant) {
		// Any difference counts, including a negative one.
		return !getStandardOffset(instant).equals(getOffset(instant));
	}
	
	@Override
	public String toString() {
		return String.format("(%s, %s, %s, %s, %s)",
				zoneId,
				baseStandardOffset,
				baseWallOffset,
				standardOffsetTransitionList,
				transitionList);
	}
	
	public void printOverview(PrintStream out) {
		out.format("Zone Specification for [%s]%n", zoneId);
		out.format("  baseWallOffset:     %s%n", baseWallOffset);
		out.format("  baseStandardOffset: %s%n", baseStandardOffset);
		out.format("  baseFormat:         %s%n", baseFormat);
		out.format("  standardOffsetTransitionList:%n");
		standardOffsetTransitionList.forEach(t -> out.format("    %s%n", t));
		out.format("  transitionList:%n");
		transitionList.forEach(t -> out.format("    %s%n", t));
	}	
	
}
