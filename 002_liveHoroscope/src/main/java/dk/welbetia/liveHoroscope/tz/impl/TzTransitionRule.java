package dk.welbetia.liveHoroscope.tz.impl;

import dk.welbetia.liveHoroscope.tz.TzException;

import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;

/**
 * <p>TzTransitionRule represents the data associated with the 'transition', fields in the Rule definition in
 * zone info file.</p>
 */
public class TzTransitionRule implements Comparable<TzTransitionRule> {

	private final LocalDateTime transitionTime;
	private final ClockKind clock;
	private final TzSaveDef save;
	private final String letter;

	private TzTransitionRule(
			LocalDateTime transitionDay,
			ClockKind clock,
			TzSaveDef save,
			String letter) {
		this.transitionTime = transitionDay;
		this.clock = clock;
		this.save = save;
		this.letter =letter; 
	}

	/**
	 * Returns a new TzTransitionRule with the given data.
	 */
	public static TzTransitionRule of(
			LocalDateTime transitionDay,
			ClockKind clock,
			TzSaveDef save,
			String letter) {
		return new TzTransitionRule(transitionDay, clock, save, letter);
	}

	/**
	 * Returns the local date time when this transition occurs. What clock this time is refereed to
	 * is given by getClock(), see below.
	 */
	public LocalDateTime getTransitionTime() {
		return transitionTime;
	}

	/**
	 * Returns what clock the local date time of this transition is refereed to, see getTransitionTime(), above.
	 */
	public ClockKind getClock() {
		return clock;
	}

	/**
	 * Returns the DST save definition for the transition to be in effect from the
	 * transition time (see method getTransitionTime() above).<br><br>
	 * 
	 * Note that the save period is for a transition, the zone offset for a local date time must
	 * be computer by adding this value to the STD_OFFSET.
	 */
	public TzSaveDef getSave() {
		return save;
	}

	/**
	 * Returns the letter used in the zone abbreviation. It can either be
	 * "-", for no letter, or a letter (eg. 'D' or 'S').
	 */
	public String getLetter() {
		return letter;
	}
	
	@Override
	public int compareTo(TzTransitionRule o) {
		// Compares raw local times and ignores the clock, so a WALL time and a UNIVERSAL time are
		// ordered as if read on the same clock.
		return this.transitionTime.compareTo(o.transitionTime);
	}
	
	/**
	 * Returns the OffsetDateTime of the transition for the given zone.
	 */
	public OffsetDateTime getTransitionOffsetDateTime(TzLocalZoneOffset zone) {
		// WALL reads the time on the zone's local offset, standard plus save. STANDARD reads it on
		// the standard offset alone, and UNIVERSAL on UTC. Example: 02:00 WALL with local +02:00
		// is 00:00Z.
		switch (this.clock) {
		case WALL:
			return this.transitionTime.atOffset(zone.getLocalOffset());
		case STANDARD:
			return this.transitionTime.atOffset(zone.getStdOffset());
		case UNIVERSAL:
			return this.transitionTime.atOffset(ZoneOffset.UTC);
		default:
			throw new TzException(String.format("Unsupported clock %s", clock));	
		}
	}
	
	
	/**
	 * Returns true if this transition has a non-zero DST save.
	 */
	public boolean isDst() {
		// Any non-zero save counts, negative ones included. The result also picks the DST half of
		// a "STD/DST" zone format.
		if (save.getSaveSeconds() != 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		return String.format("%s %s %s %s", transitionTime, clock.name, save, letter);
	}	
	
}
