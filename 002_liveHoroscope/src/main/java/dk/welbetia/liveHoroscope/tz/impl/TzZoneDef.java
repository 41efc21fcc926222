package dk.welbetia.liveHoroscope.tz.impl;

import dk.welbetia.liveHoroscope.tz.TzException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * <p>TzZoneDef represent a time zone definition with standard zone offset
 * and rule by years and month.</p>
 */
public class TzZoneDef  {
	
	private final String zoneId;
	private final List<TzZonePeriodDef> periods = new ArrayList<>();
	private final Map<String,TzRuleDef> rules = new TreeMap<>();
	
	private TzZoneDef(String zoneId) {
		this.zoneId = zoneId;
	}
	
	/**
	 * Returns a zone definition from an initial Zones line. The first Zones line within a zone
	 * definition is noted with a 'Zone' as first word.
	 */
	public static TzZoneDef parseFirstLine(String line) {
		
		// Everything from the first '#' is a comment and is dropped before splitting on tabs and
		// spaces.
		if  (line.contains("#")) {
			line = line.substring(0,  line.indexOf('#'));
		}
		line = line.trim();

		String[] w  = line.split("[\t ]+");
		// Needs at least "Zone", the id, the offset, the rule and the format.
		if (w.length < 5 || !w[0].equalsIgnoreCase("Zone")) {
			throw new IllegalArgumentException("Illegal initial Zone line: ["+line+"].");
		}
		var zoneId = w[1];
		// Drops "Zone" and the id so the period parser sees the same field layout as on a
		// continuation line.
		w = Arrays.copyOfRange(w, 2, w.length);
		TzZonePeriodDef period = TzZonePeriodDef.of(w);
		TzZoneDef zoneDef = new TzZoneDef(zoneId);
		zoneDef.periods.add(period);
		return zoneDef;
		
	}
	
	/**
	 * Parses a Zone line as a continuation for this zone definition. A continuation
	 * has no 'Zone' as first word on the line.
	 */
	public void parseContinuationLine(String line) {
		
		// Only the last period may be unlimited. Once it has been added the zone is closed, and
		// any further line is rejected.
		if (this.isComplete()) {
			throw new TzException("Illegal continuation Zone line: ["+line+"]");
		}
		
		if  (line.contains("#")) {
			line = line.substring(0,  line.indexOf('#'));
		}
		line = line.trim();
		
		String[] w  = line.split("[\t ]+");
		// Needs at least the offset, the rule and the format.
		if (w.length <  3) {
			throw new TzException("Illegal continuation Zone line: ["+line+"].");
		}

		TzZonePeriodDef period = TzZonePeriodDef.of(w);
		periods.add(period);
		
	}
	
	/**
	 * Returns the time zone identifier associated with this zone definition.
	 */
	public String getZoneId() {
		return zoneId;
	}

	/**
	 * Returns the sequence of zone definition period associated with this zone definitions,
	 * in the order the lines were parsed.
	 */
	public List<TzZonePeriodDef> getPeriods() {
		// Periods are only handed out after the final line without an until time has been read.
		if (this.isComplete()) {
			return periods;
		} else {
			throw new TzException("Missing final Zone line without until time.");
		}
	}

	/**
	 * Returns the rule definition for the given rule id.
	 */
	public TzRuleDef getRuleDef(String ruleId) {
		// Null when no rule with that id has been added.
		return rules.get(ruleId);
	}
	
	/**
	 * Adds the given rule to the rules for this zone. Note, the same rule name/id may
	 * appear with more than one zone definition.
	 */
	public void addRule(TzRuleDef tzRuleDef) {
		// A later rule with the same id replaces the earlier one.
		rules.put(tzRuleDef.getRuleId(), tzRuleDef);
	}
	
	/**
	 * Returns true if this zone definition is complete and has received all continuation
	 * lines required for its definition. If this method answers false the functionality of
	 * this instance will be defective.
	 */
	public boolean isComplete() {
		// The list is never empty, since parseFirstLine adds a period before returning the
		// instance.
		return periods.get(periods.size() - 1).isUnlimited();
	}

	@Override
	public String toString() {
		return zoneId;
	}
	
}
