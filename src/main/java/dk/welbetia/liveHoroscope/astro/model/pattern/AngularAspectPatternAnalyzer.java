package dk.welbetia.liveHoroscope.astro.model.pattern;

import dk.welbetia.liveHoroscope.astro.model.aspect.AspectKind;
import dk.welbetia.liveHoroscope.astro.model.aspect.angle.AngularAspect;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Consumer;

/**
 * Finds the aspect patterns ({@link PatternKind}) formed by a list of angular aspects.
 * <p>
 * Each pattern text is followed aspect by aspect from object to object (each aspect from its t1 to its t2),
 * the last aspect closes the pattern back to the first object. Patterns contained in a larger pattern
 * already found are left out.
 *
 * @param <T> kind of object in the aspects, e.g. planet groups
 */
public class AngularAspectPatternAnalyzer<T> implements Iterable<AngularAspectPattern<T>> {

	/**
	 * The enum keys sort in declaration order.
	 */
	private final Map<AspectKind, List<AngularAspect<T, T>>> aspectMap = new TreeMap<>();

	/**
	 * Object sets of patterns already found. Pattern kinds are searched in declaration order, so
	 * an earlier kind hides a later one over the same or fewer objects.
	 */
	private final Collection<Set<T>> patternValueSets = new ArrayList<>();

	private final List<AngularAspectPattern<T>> patterns = new ArrayList<>();

	public AngularAspectPatternAnalyzer(List<AngularAspect<T, T>> aspects) {
		for (AngularAspect<T, T> aspect : aspects) {
			aspectMap.computeIfAbsent(aspect.aspectKind, k -> new ArrayList<>()).add(aspect);
		}
		Set<T> values = new HashSet<>();
		for (AngularAspect<T, T> aspect : aspects) {
			values.add(aspect.t1);
			values.add(aspect.t2);
		}
		for (PatternKind patternKind : PatternKind.values()) {
			// A pattern text may hold several alternatives separated by commas. Each must be at
			// least two characters long, since the closing step reads the first selected aspect.
			for (String patternText : patternKind.patternText.split("[,]")) {
				detectPatterns(patternKind, patternText.trim(), values);
			}
		}
	}

	public static <T> AngularAspectPatternAnalyzer<T> of(List<AngularAspect<T, T>> aspects) {
		return new AngularAspectPatternAnalyzer<>(aspects);
	}

	/**
	 * @return the number of patterns found.
	 */
	public int size() {
		return patterns.size();
	}

	@Override
	public Iterator<AngularAspectPattern<T>> iterator() {
		return Collections.unmodifiableList(patterns).iterator();
	}

	private void detectPatterns(PatternKind patternKind, String patternText, Collection<T> values) {
		// Every object is tried as a start, so each rotation of a cycle is found. The value-set
		// filter keeps only the first one.
		for (T t : values) {
			forEachValue(t, 0, new ArrayList<>(), patternText, patternAspects -> {
				Set<T> valueSet = new HashSet<>();
				for (AngularAspect<T, T> aspect : patternAspects) {
					valueSet.add(aspect.t1);
					valueSet.add(aspect.t2);
				}
				// Filter any pattern that is already in a larger (or the same) pattern
				for (Set<T> foundValueSet : patternValueSets) {
					if (foundValueSet.containsAll(valueSet)) {
						return;
					}
				}
				// Require the implied aspects across two and three consecutive aspects
				if (!hasImpliedAspects(patternAspects, patternText, 2) || !hasImpliedAspects(patternAspects, patternText, 3)) {
					return;
				}
				// Pattern found
				patternValueSets.add(valueSet);
				List<T> objList = new ArrayList<>();
				// The first object, then each t2 except that of the closing aspect, gives one
				// object per aspect. E.g. "ttt" over A→B→C→A yields [A, B, C].
				objList.add(patternAspects.get(0).t1);
				for (int i = 0; i < patternAspects.size() - 1; i++) {
					objList.add(patternAspects.get(i).t2);
				}
				patterns.add(AngularAspectPattern.of(patternKind, objList));
			});
		}
	}

	private boolean hasImpliedAspects(List<AngularAspect<T, T>> patternAspects, String patternText, int span) {
		// With span + 1 or fewer aspects, the implied aspect would be one of the pattern's own
		// aspects. E.g. 3 aspects with span 2 give a triangle whose third side is already there.
		if (patternAspects.size() <= span + 1) {
			return true;
		}
		// Windows run only over consecutive characters without wrapping past the end of the text.
		for (int i = 0; i + span < patternAspects.size(); i++) {
			AspectKind subAspect = subPatternKind(patternText.substring(i, i + span));
			// Windows with no implied kind are not checked. Neither are kinds that have no aspects
			// in the input at all.
			if (subAspect == null || !aspectMap.containsKey(subAspect)) {
				continue;
			}
			T t1 = patternAspects.get(i).t1;
			T t2 = patternAspects.get(i + span - 1).t2;
			boolean found = false;
			for (AngularAspect<T, T> aspect : aspectMap.get(subAspect)) {
				// The implied aspect may run in either direction.
				if ((aspect.t1.equals(t1) && aspect.t2.equals(t2)) || (aspect.t1.equals(t2) && aspect.t2.equals(t1))) {
					found = true;
					break;
				}
			}
			if (!found) {
				return false;
			}
		}
		return true;
	}

	/** The aspect implied across consecutive aspects of a pattern text */
	private AspectKind subPatternKind(String subPattern) {
		switch (subPattern) {
		case "qq":
		case "xt":
		case "tx":
		case "xxx":
			return AspectKind.OPPOSITION;
		case "xx":
			return AspectKind.TRINE;
		case "QQ":
		case "QQQ":
			return AspectKind.BI_QUINTILE;
		case "SS":
			return AspectKind.BI_SEPTILE;
		case "SSS":
		case "SC":
		case "CS":
		case "SD": // 1 + 3 septiles = 4 septiles, a tri-septile the other way
		case "DS":
			return AspectKind.TRI_SEPTILE;
		default:
			return null;
		}
	}

	private void forEachValue(T t, int index, List<AngularAspect<T, T>> selectedAspects, String patternText,
			Consumer<List<AngularAspect<T, T>>> consumer) {
		AspectKind kind = AspectKind.getByPatternTextChar(patternText.charAt(index));
		List<AngularAspect<T, T>> kindAspects = aspectMap.get(kind);
		if (kindAspects == null) {
			return;
		}
		if (index < patternText.length() - 1) {
			for (AngularAspect<T, T> aspect : kindAspects) {
				// Only the t1 ends are checked. They hold every object visited before t, so the
				// path never returns to an earlier object.
				if (aspect.t1.equals(t) && !contains(selectedAspects, aspect.t2)) {
					selectedAspects.add(aspect);
					forEachValue(aspect.t2, index + 1, selectedAspects, patternText, consumer);
					selectedAspects.remove(selectedAspects.size() - 1);
				}
			}
		} else {
			// The last aspect must close back to the start object and may run in either direction.
			T first = selectedAspects.get(0).t1;
			for (AngularAspect<T, T> aspect : kindAspects) {
				if ((aspect.t1.equals(t) && aspect.t2.equals(first)) || (aspect.t2.equals(t) && aspect.t1.equals(first))) {
					selectedAspects.add(aspect);
					// A copy is handed on because selectedAspects keeps changing while
					// backtracking.
					consumer.accept(new ArrayList<>(selectedAspects));
					selectedAspects.remove(selectedAspects.size() - 1);
				}
			}
		}
	}

	/** Check if the object is already visited by the selected aspects */
	private boolean contains(List<AngularAspect<T, T>> selectedAspects, T t) {
		for (AngularAspect<T, T> aspect : selectedAspects) {
			if (aspect.t1.equals(t)) {
				return true;
			}
		}
		return false;
	}

}
