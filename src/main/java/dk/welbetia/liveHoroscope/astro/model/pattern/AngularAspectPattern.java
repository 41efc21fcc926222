package dk.welbetia.liveHoroscope.astro.model.pattern;

import java.util.Collections;
import java.util.List;

/**
 * An aspect pattern found between objects (planets or planet groups).
 *
 * @param <T> kind of object in the pattern
 */
public class AngularAspectPattern<T> {

	/** The kind of pattern */
	public final PatternKind kind;

	/** The objects of the pattern, in the order of the pattern text */
	public final List<T> objList;

	private AngularAspectPattern(PatternKind kind, List<T> objList) {
		this.kind = kind;
		// The list is wrapped, not copied; the analyzer passes a fresh list for each pattern.
		this.objList = Collections.unmodifiableList(objList);
	}

	public static <T> AngularAspectPattern<T> of(PatternKind kind, List<T> objList) {
		// The private constructor has no checks, so this is the only place nulls are rejected.
		if (kind == null || objList == null) {
			throw new IllegalArgumentException(String.format("Illegal AngularAspectPattern: kind=%s, objList=%s", kind, objList));
		}
		return new AngularAspectPattern<>(kind, objList);
	}

	@Override
	public String toString() {
		return "AngularAspectPattern{" + "kind=" + kind + ", objList=" + objList + "}";
	}

}
