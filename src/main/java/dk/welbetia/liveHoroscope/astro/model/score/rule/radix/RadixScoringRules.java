/*
 * Reads a scoring rules file line by line into rule sets grouped by feature, then scores a chart
 * against them. Feature lines declare the feature names. Each rule line is parsed by the rule
 * class its text selects and filed under its score's feature in a RadixFeatureRules created on
 * first use. findMatchingFeatureScores asks each feature's rules for the scores that match one
 * RadixScoreChartData and keeps only the features with at least one score.
 */
package dk.welbetia.liveHoroscope.astro.model.score.rule.radix;

import dk.welbetia.liveHoroscope.astro.model.score.rule.Feature;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/*
 * The radix score rules of a scoring rules file, e.g.
 * <pre>
 *   # features
 *   [vilje, følelse]
 *   [sun.element=fire:vilje=80]
 *   [sun.mars.aspect=conjunction:vilje=90]
 *   [sun.mars.aspect=*:vilje=60]
 * </pre>
 */
public class RadixScoringRules {
	/**
	 * Features in declaration order. Each rule is parsed with this list, so at that moment it
	 * holds only the features declared on lines above the rule.
	 */
	private final List<Feature> featureList = new ArrayList<>();
	/**
	 * A TreeMap keyed by Feature, so matching visits the features in Feature's sort order.
	 */
	private final SortedMap<Feature, RadixFeatureRules> featureRules = new TreeMap<>();

	public RadixScoringRules(final File radixScoringRulesFile) throws IOException {

		// Try-with-resources closes the reader even when a line throws. FileReader decodes with
		// the platform default charset, which matters for non-ASCII feature names such as
		// 'følelse'.
		try (final BufferedReader in = new BufferedReader(new FileReader(radixScoringRulesFile));) {
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				// Ignore blank and comment lines
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}

				// Reading one rule
				if (line.contains("element")) {
					// "element" is tested before "aspect", so a line that contains both words is
					// parsed as an element rule.
					ElementScoreRule rule = new ElementScoreRule(featureList, line);
					Feature feature = rule.getScore().getFeature();
					getFeatureRules(feature).addElementRule(rule.getPlanetElement(), rule.getScore());
				} else if (line.contains("aspect")) {
					// A '*' anywhere in an aspect line selects the star rule, as in
					// '[sun.mars.aspect=*:vilje=60]'.
					if (line.contains("*")) {
						StarAspectScoreRule rule = new StarAspectScoreRule(featureList, line);
						Feature feature = rule.getScore().getFeature();
						getFeatureRules(feature).addStarAspectRule(rule.getAspectPlanetPair(), rule.getScore());
					} else {
						AspectScoreRule rule = new AspectScoreRule(featureList, line);
						Feature feature = rule.getScore().getFeature();
						getFeatureRules(feature).addAspectRule(rule.getAspectPlanetPair(), rule.getAspect(), rule.getScore());
					}
				} else if (line.startsWith("[") && line.endsWith("]")) {
					// For example, '[vilje, følelse]' becomes 'vilje, følelse' and splits into
					// 'vilje' and ' følelse', which are then trimmed and lower-cased.
					String[] features = line.substring(1, line.length() - 1).trim().split("[,]");
					for (String featureTxt : features) {
						Feature feature = new Feature(featureTxt.trim().toLowerCase());
						// The duplicate test uses List.contains, so it relies on Feature's equals.
						if (featureList.contains(feature)) {
							throw new IllegalArgumentException(String.format("Multiple feature definition for '%s'", featureTxt));
						} else {
							featureList.add(feature);
						}
					}
				} else {
					// Any other non-blank, non-comment line aborts the whole load, and no
					// partially read rules are kept.
					throw new IllegalArgumentException(String.format("Illegal Rule '%s'", line));
				}
			}
		}
	}

	private RadixFeatureRules getFeatureRules(final Feature feature) {
		// Creates the rule set for a feature the first time a rule names it, so every feature in
		// the map has at least one rule.
		if (!featureRules.containsKey(feature)) {
			featureRules.put(feature, new RadixFeatureRules(feature));
		}
		return featureRules.get(feature);
	}

	public Map<Feature, List<Integer>> findMatchingFeatureScores(final RadixScoreChartData scoreChartData) {
		Map<Feature, List<Integer>> result = new TreeMap<>();
		featureRules.forEach((f, rules) -> {
			List<Integer> scores = rules.collectMatchingScores(scoreChartData);
			// Features without a matching score are left out, so a chart that matches nothing
			// yields an empty map, not null.
			if (!scores.isEmpty()) {
				result.put(f, scores);
			}
		});
		return result;
	}
}
