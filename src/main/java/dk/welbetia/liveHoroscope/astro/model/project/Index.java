package dk.welbetia.liveHoroscope.astro.model.project;

import java.util.Objects;

/**
 * Index of a horoscope in a project: either the project horoscope itself or a member horoscope.
 */
public final class Index {

	/**
	 * The one shared project index. Equality compares memberIndex, so this and any other -1 index
	 * are equal.
	 */
	private static final Index PROJECT_INDEX = new Index(-1);

	/** Member index (0, 1, ...) or -1 for the project horoscope */
	private final int memberIndex;

	private Index(int memberIndex) {
		this.memberIndex = memberIndex;
	}

	/** Index of the project horoscope */
	public static Index projectIndex() {
		return PROJECT_INDEX;
	}

	/** Index of a member horoscope */
	public static Index memberIndex(int memberIndex) {
		if (memberIndex < 0) {
			throw new IllegalArgumentException("Illegal member index: " + memberIndex);
		}
		return new Index(memberIndex);
	}

	public boolean isProject() {
		// memberIndex(int) rejects negatives, so -1 from PROJECT_INDEX is the only negative value.
		return memberIndex < 0;
	}

	/**
	 * @return index of the member horoscope
	 * @throws IllegalStateException for the project horoscope
	 */
	public int getMemberIndex() {
		if (isProject()) {
			throw new IllegalStateException("The project horoscope has no member index");
		}
		return memberIndex;
	}

	@Override
	public int hashCode() {
		return Objects.hash(memberIndex);
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof Index) {
			return this.memberIndex == ((Index) o).memberIndex;
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		// Members are shown one-based, e.g. member index 0 prints as 'Medlem 1'.
		return isProject() ? "Projekt" : "Medlem " + (memberIndex + 1);
	}
}
