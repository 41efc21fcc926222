/*
 * Finds closed cycles of aspects that match the strings of each PatternKind. The constructor
 * copies the aspect map and gathers every node. For each kind and each comma-separated variant, it
 * walks chains of aspects whose kinds follow the string's characters, starting from every node.
 * Each chain that closes back on its first node goes to detectPatterns, which drops node sets
 * already covered, checks the implied cross aspects and records the match. Results are fixed once
 * the constructor ends and are read through patternMap.
 */
package dk.welbetia.liveHoroscope.astro.model.pattern;

import dk.welbetia.liveHoroscope.astro.model.aspect.Aspect;
import dk.welbetia.liveHoroscope.astro.model.aspect.AspectKind;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.function.Consumer;

public class AspectPatternAnalyzer<T> {
	
	private final Map<AspectKind, List<Aspect<T,T>>> aspectMap = new TreeMap<> ();
	
	/**
	 * Holds only kinds with at least one match, in PatternKind declaration order; each match lists
	 * its aspects in pattern-string order.
	 */
	public final SortedMap<PatternKind, Collection<List<Aspect<T,T>>>> patternMap;

	/**
	 * Node sets of every recorded match, shared across all kinds, so a later find cannot record a
	 * subset of an earlier one.
	 */
	private final Collection<Set<T>> patternValueSet = new ArrayList<>();

	private final Set<Aspect<T,T>> aspectsUsed = new HashSet<>();
	
	public AspectPatternAnalyzer (Map<AspectKind, List<Aspect<T,T>>> aspectMap) {
		this.aspectMap.putAll(aspectMap);
		Collection<T> values = Collections.unmodifiableCollection(collectValues (aspectMap));
		SortedMap<PatternKind, Collection<List<Aspect<T,T>>>> patternsFoundMap = new TreeMap<> ();
		for (PatternKind patternKind: PatternKind.values()) {
			String[] patternTexts = patternKind.patternText.split("[,]");
			for (String patternText: patternTexts) {
				detectPatterns (patternKind, patternText.trim(), values, patternsFoundMap);
			}
		}
		this.patternMap = Collections.unmodifiableSortedMap(patternsFoundMap);
	}

	private void detectPatterns (PatternKind patternKind, String patternText, Collection<T> values, Map<PatternKind, Collection<List<Aspect<T,T>>>> patternsFoundMap) {
		forEachPatternValueList (patternText, values, patternAspectList -> {
			Set<T> valueSet = collectAspectNodes(patternAspectList);
			// Filter any pattern that is already in a larger pattern
			boolean found = false;
			// Every rotation or reversal of an accepted cycle has the same node set, so a triangle
			// A, B, C found from A is skipped when reached again from B or C.
			for (Set<T> foundValueSet : patternValueSet) {
				if (foundValueSet.containsAll(valueSet)) {
					found = true;
					break;
				}
			}
			if (found) return;
			// Require the implied aspect across each pair of consecutive aspects
			if (patternAspectList.size()>3) {
				for (int i=0; i+2<patternAspectList.size(); i++) {
					int j = i + 2;
					String subPattern = patternText.substring(i, j);
					AspectKind subAspect = subPatternKind (subPattern);
					// A pair with no implied kind, or whose kind has no aspects in the map at all,
					// is not checked.
					if (subAspect != null && aspectMap.containsKey(subAspect)) {
						T t1 = patternAspectList.get(i).t1;
						T t2 = patternAspectList.get(j-1).t2;
						boolean _found = false;
						for (Aspect<T,T> aspect: aspectMap.get(subAspect)) {
							if (aspect.t1.equals(t1) && aspect.t2.equals(t2)) {
								_found = true;
								break;
							} else if (aspect.t1.equals(t2) && aspect.t2.equals(t1)) {
								_found = true;
								break;
							}
						}
						if (!_found) return;
					}
				}
			}
			// Require the implied aspect across each run of three consecutive aspects
			if (patternAspectList.size()>4) {
				for (int i=0; i+3<patternAspectList.size(); i++) {
					int j = i + 3;
					String subPattern = patternText.substring(i, j);
					AspectKind subAspect = subPatternKind (subPattern);
					if (subAspect != null && aspectMap.containsKey(subAspect)) {
						T t1 = patternAspectList.get(i).t1;
						T t2 = patternAspectList.get(j-1).t2;
						boolean _found = false;
						for (Aspect<T,T> aspect: aspectMap.get(subAspect)) {
							if (aspect.t1.equals(t1) && aspect.t2.equals(t2)) {
								_found = true;
								break;
							} else if (aspect.t1.equals(t2) && aspect.t2.equals(t1)) {
								_found = true;
								break;
							}
						}
						if (!_found) return;
					}
				}
			}
			// Pattern found
			patternValueSet.add(valueSet);
			// The walk mutates the list passed in after this callback returns, so a copy is
			// stored.
			List<Aspect<T,T>> patternValueList = new ArrayList<>();
			patternValueList.addAll(patternAspectList);
			Collection<List<Aspect<T, T>>> patternSolutions = patternsFoundMap.get(patternKind);
			if (patternSolutions == null) {
				patternSolutions = new ArrayList<>();
				patternsFoundMap.put(patternKind, patternSolutions);
			}
			patternSolutions.add(patternValueList);
			aspectsUsed.addAll(patternValueList);
		});
	}

	private AspectKind subPatternKind(String subPattern) {
		if (subPattern.equals("qq"))
			return AspectKind.OPPOSITION;
		if (subPattern.equals("xx"))
			return AspectKind.TRINE;
		if (subPattern.equals("xt"))
			return AspectKind.OPPOSITION;
		if (subPattern.equals("tx"))
			return AspectKind.OPPOSITION;
		if (subPattern.equals("xxx"))
			return AspectKind.OPPOSITION;
		if (subPattern.equals("QQ"))
			return AspectKind.BI_QUINTILE;
		if (subPattern.equals("QQQ"))
			return AspectKind.BI_QUINTILE;
		if (subPattern.equals("SS"))
			return AspectKind.BI_SEPTILE;
		if (subPattern.equals("SSS"))
			return AspectKind.TRI_SEPTILE;
		if (subPattern.equals("SC"))
			return AspectKind.TRI_SEPTILE;
		if (subPattern.equals("CS"))
			return AspectKind.TRI_SEPTILE;
		if (subPattern.equals("SD"))
			return AspectKind.BI_SEPTILE;
		if (subPattern.equals("DS"))
			return AspectKind.BI_SEPTILE;
		return null;
	}

	private void forEachPatternValueList (String patternText, Collection<T> values, Consumer<List<Aspect<T,T>>> consumer) {
		for (T t: values) {
			List<Aspect<T,T>> selectedAspects = new ArrayList<>();
			forEachValue (t, 0, selectedAspects, patternText, values, consumer);
		}
	}

	/**
	 * Depth-first walk: index is the position in patternText, t is the node reached, and
	 * selectedAspects is the chain so far, restored after each branch. Nodes are compared by
	 * identity, so all aspects must share the same node instances. Each step adds one aspect whose
	 * kind matches the current character.
	 */
	private void forEachValue (T t, int index, List<Aspect<T,T>> selectedAspects, String patternText, Collection<T> values, Consumer<List<Aspect<T,T>>> consumer) {
		char ch = patternText.charAt(index);
		AspectKind kind = AspectKind.getByPatternTextChar (ch);
		if (index < patternText.length()-1) {
			if (aspectMap.containsKey(kind)) {
				for (Aspect<T,T> aspect: aspectMap.get(kind)) {
					if (aspect.t1 == t) {
						selectedAspects.add(aspect);
						forEachValue(aspect.t2, index+1, selectedAspects, patternText, values, consumer);
						selectedAspects.remove(aspect);
					}
				}
			}
		} else {
			if (aspectMap.containsKey(kind)) {
				for (Aspect<T,T> aspect: aspectMap.get(kind)) {
					// The closing aspect may point either way between t and the start node, the t1
					// of the first aspect; patternText needs two or more characters for that
					// aspect to exist.
					if (aspect.t1 == t && aspect.t2 == selectedAspects.get(0).t1) {
						selectedAspects.add(aspect);
						consumer.accept(selectedAspects);
						selectedAspects.remove(aspect);
					} else if (aspect.t2 == t && aspect.t1 == selectedAspects.get(0).t1) {
						selectedAspects.add(aspect);
						consumer.accept(selectedAspects);
						selectedAspects.remove(aspect);
					}
				}
			}
		}
	}

	/**
	 * Every distinct node across all aspects, used as the walk's starting points.
	 */
	private Collection<T> collectValues (Map<AspectKind, ? extends Collection<Aspect<T,T>>> aspectMap) {
		Set<T> values = new HashSet<>();
		for (Collection<Aspect<T,T>> aspects: aspectMap.values()) {
			values.addAll(collectAspectNodes (aspects));
		}
		return values;
	}

	private Set<T> collectAspectNodes (Collection<Aspect<T,T>> aspects) {
		Set<T> values = new HashSet<>();
		for (Aspect<T,T> aspect: aspects) {
			values.add(aspect.t1);
			values.add(aspect.t2);
		}
		return values;
	}
	
}
