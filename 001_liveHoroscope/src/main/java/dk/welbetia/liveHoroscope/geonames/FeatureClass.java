/*
 * Interns feature-class codes so each code has one instance, with P created when the class
 * initializes. Ordering puts P before every other class and treats all other pairs as equal, so a
 * stable sort keeps non-P classes in their earlier relative order.
 */
package dk.welbetia.liveHoroscope.geonames;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

public final class FeatureClass implements Comparable<FeatureClass> { 

	/**
	 * Declared before P so the map already exists when add("P") runs during static initialization;
	 * swapping the two lines would make add use a null map.
	 */
	private static final Map<String, FeatureClass> featureClasses = new TreeMap<String, FeatureClass>();
	
	public static final FeatureClass P = add("P");
	
	public final String featureClassCode;

	private FeatureClass(String featureClassCode) {
		this.featureClassCode = featureClassCode;
	}

	/**
	 * Keys are matched exactly and case-sensitively, so "p" would become a separate instance from
	 * P.
	 */
	public static FeatureClass add(String featureClassCode) {
		FeatureClass featureClass = featureClasses.get(featureClassCode);
		if (featureClass == null) {
			featureClass = new FeatureClass(featureClassCode);
			featureClasses.put(featureClassCode, featureClass);
		}
		return featureClass;
	}
	
	public static Collection<FeatureClass> values() {
		return featureClasses.values();
	}
	
	public String toString() {
		return featureClassCode;
	}

	// Populated places (P) sort before every other class
	public int compareTo(FeatureClass o) {
		if (this == o) 
			return 0;
		if (this == P)
			return -1;
		if (o == P)
			return 1;
		return 0;
	} 
}
