/*
 * Interns feature code names so each name has one shared FeatureCode, and ranks the five codes
 * placed in compareOrder first, in listed order, with every other code after them.
 */
package dk.welbetia.liveHoroscope.geonames;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class FeatureCode implements Comparable<FeatureCode> {

	private FeatureCode(String featureCodeName) {
		this.featureCodeName = featureCodeName;
	}

	/**
	 * Must stay declared above the static block, since static initializers run in textual order
	 * and add needs this map.
	 */
	private static final Map<String, FeatureCode> featureCodes = new TreeMap<>();

	public static FeatureCode add(String featureCodeName) {
		FeatureCode featureCode = featureCodes.get(featureCodeName);
		if (featureCode == null) {
			featureCode = new FeatureCode(featureCodeName);
			featureCodes.put(featureCode.featureCodeName, featureCode);
		}
		return featureCode;
	}

	public static Collection<FeatureCode> values() {
		return featureCodes.values();
	}

	public final String featureCodeName;

	@Override
	public String toString() {
		return featureCodeName;
	}

	private static final List<FeatureCode> compareOrder = new ArrayList<>();
	static {
		compareOrder.add(add("PPLC"));
		compareOrder.add(add("PPLA"));
		compareOrder.add(add("PPLA2"));
		compareOrder.add(add("PPLA3"));
		compareOrder.add(add("PPLA4"));
	}

	@Override
	public int compareTo(FeatureCode featureCode) {

		// Listed codes sort by list position, e.g. PPLC against PPLA2 gives 0 - 2 = -2; an
		// unlisted code sorts after any listed one, and two unlisted codes compare as 0.
		int thisIndex = compareOrder.indexOf(this);
		int otherIndex = compareOrder.indexOf(featureCode);

		if (thisIndex != otherIndex) {
			if (thisIndex < 0)
				return +1;
			if (otherIndex < 0)
				return -1;
			return thisIndex - otherIndex;
		}

		return 0;
	}

}
