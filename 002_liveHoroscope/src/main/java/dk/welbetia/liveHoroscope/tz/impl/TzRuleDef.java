/*
 * Groups the tzdata-style Rule lines that share one rule name into a list of TzRulePatternDef
 * entries. It merges their transitions over a time window into one sorted set. The first line
 * creates the object and supplies its name; each further line is appended through
 * parseContinuationLine.
 */
package dk.welbetia.liveHoroscope.tz.impl;

import dk.welbetia.liveHoroscope.tz.TzException;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public class TzRuleDef {
	private final String ruleId;
	private final List<TzRulePatternDef> rules;
	/**
	 * Read-only view of rules; it reflects entries added later.
	 */
	private final List<TzRulePatternDef> _rules;
	public TzRuleDef(String ruleId) {
		this.rules = new ArrayList<>();
		this._rules = Collections.unmodifiableList(this.rules);
		this.ruleId = ruleId;
	}
	public List<TzRulePatternDef> getRules() { return _rules; }
	public SortedSet<TzTransitionRule> getTransitionRules(LocalDateTime fromTime, LocalDateTime toTime) {
		// TreeSet orders entries by TzTransitionRule's natural ordering and drops any that compare
		// equal, so rules producing the same transition appear once.
		SortedSet<TzTransitionRule> set = new TreeSet<>();
		for (TzRulePatternDef rule : rules) {
			rule.getTransitionRules(fromTime, toTime, set::add);
		}
		return set;
	}
	public static TzRuleDef parseFirstLine(String line) throws TzException {
		// Expects the ten fields of a Rule line: the keyword, the name, then from-year, to-year,
		// type, month, day, time, save and letter.
		String[] w = line.trim().split("[ \t]+");
		if (w.length != 10) 
			throw new TzException(String.format("Unexpected number of fields: %d in Rule line %s.", w.length, line));
		if (!w[0].equals("Rule"))
			throw new TzException(String.format("Missing Rule in Rule line %s.", line));
		String ruleId = w[1];
		TzRuleDef ruleDef = new TzRuleDef(ruleId);
		// Keeps the eight fields after the name, in the order that TzRulePatternDef.parse indexes
		// them.
		w = Arrays.copyOfRange(w, 2, w.length);
		ruleDef.add(TzRulePatternDef.parse(w));
		return ruleDef;
	}
	public void parseContinuationLine(String line) {
		String[] w = line.trim().split("[ \t]+");
		if (w.length != 10)
			throw new TzException(String.format("Unexpected number of fields: %d in Rule line %s.", w.length, line));
		if (!w[0].equals("Rule"))
			throw new TzException(String.format("Missing Rule in Rule line %s.", line));
		// Applies the same field checks as parseFirstLine, skips the name field and appends the
		// entry to this rule.
		w = Arrays.copyOfRange(w, 2, w.length);
		this.add(TzRulePatternDef.parse(w));
	}
	public String getRuleId() {
		return ruleId;
	}
	
	public void add(TzRulePatternDef rule) {
		this.rules.add(rule);
	}
	@Override
	public String toString() {
		return String.format("%s (%d rules)", ruleId, this.rules.size());
	}
	
	

}
