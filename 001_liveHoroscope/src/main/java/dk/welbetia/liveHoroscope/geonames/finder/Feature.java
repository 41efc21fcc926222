/*
 * Interns class/code pairs under a "class.code" key so each pair maps to one shared Feature;
 * add(String) splits the key and obtains both parts through their own add methods.
 */
package dk.welbetia.liveHoroscope.geonames.finder;

import dk.welbetia.liveHoroscope.geonames.FeatureClass;
import dk.welbetia.liveHoroscope.geonames.FeatureCode;

import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Feature {

	private Feature(FeatureClass featureClass, FeatureCode featureCode) {
		this.featureClass = featureClass;
		this.featureCode  = featureCode;
	}

	/**
	 * The greedy first group splits at the last dot: "A.B.C" gives class "A.B" and code "C".
	 */
	private static final Pattern featureLinePattern = Pattern.compile("(.*)[.](.*)");
	private static final Map<String, Feature> features = new TreeMap<>();

	private static Feature add(FeatureClass featureClass, FeatureCode featureCode) {
		String key = featureClass.featureClassCode + "." + featureCode.featureCodeName;
		Feature feature = features.get(key);
		if (feature == null) {
			feature = new Feature(featureClass, featureCode);
			features.put(key, feature);
		}
		return feature;
	}

	/**
	 * Rebuilds the same string that add uses as the map key.
	 */
	public String key() {
		return featureClass.featureClassCode + "." + featureCode.featureCodeName;
	}

	/**
	 * Returns null when the key is null or contains no dot; a repeated key returns the instance
	 * already stored.
	 */
	public static Feature add(String key) {
		
		if (key != null) {
			Matcher matcher = featureLinePattern.matcher(key);
			if (matcher.matches()) {
				FeatureClass featureClass = FeatureClass.add(matcher.group(1));
				FeatureCode featureCode = FeatureCode.add(matcher.group(2));
				return add(featureClass, featureCode);
			}
		}
		
		return null;
	}

	public final FeatureClass featureClass;
	public final FeatureCode featureCode;
	
	@Override
	public String toString() {
		return featureClass.featureClassCode + "." + featureCode.featureCodeName;
	}

}
