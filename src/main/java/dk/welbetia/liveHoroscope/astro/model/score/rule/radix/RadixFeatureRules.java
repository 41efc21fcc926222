/*
 * Holds one feature's radix rules in three sorted maps: element rules, aspect rules per planet
 * pair and aspect kind, and star rules for any aspect of a pair. collectMatchingScores turns a
 * chart into the list of scores of the rules it meets. Each add method throws
 * IllegalArgumentException on a duplicate key and keeps the earlier rule.
 */
package dk.welbetia.liveHoroscope.astro.model.score.rule.radix;

import dk.welbetia.liveHoroscope.astro.model.aspect.AspectKind;
import dk.welbetia.liveHoroscope.astro.model.score.rule.Feature;
import dk.welbetia.liveHoroscope.astro.model.score.rule.FeatureScore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/*
 * The radix score rules of one feature.
 */
public class RadixFeatureRules {
	private final Feature feature;
	private final SortedMap<PlanetElement, FeatureScore> elementRuleMap = new TreeMap<>();
	private final SortedMap<AspectPlanetPair, SortedMap<AspectKind, FeatureScore>> aspectRuleMap = new TreeMap<>();
	/**
	 * A star rule scores a planet pair that has any aspect, but only when no aspect rule for a
	 * specific kind of that pair matched.
	 */
	private final SortedMap<AspectPlanetPair, FeatureScore> starAspectRuleMap = new TreeMap<>();

	public RadixFeatureRules(final Feature feature) {
		this.feature = feature;
	}

	public void addElementRule(final PlanetElement planetElement, final FeatureScore featureScore) {
		if (elementRuleMap.containsKey(planetElement)) {
			throw new IllegalArgumentException(String.format("Multiple definition of rule for '%s'", planetElement));
		}
		elementRuleMap.put(planetElement, featureScore);
	}

	public void addAspectRule(final AspectPlanetPair aspectPlanetPair, final AspectKind aspectKind, final FeatureScore featureScore) {
		if (!aspectRuleMap.containsKey(aspectPlanetPair)) {
			aspectRuleMap.put(aspectPlanetPair, new TreeMap<AspectKind, FeatureScore>());
		}
		if (aspectRuleMap.get(aspectPlanetPair).containsKey(aspectKind)) {
			throw new IllegalArgumentException(String.format("Multiple definition of rule for '%s=%s'", aspectPlanetPair, aspectKind));
		}
		aspectRuleMap.get(aspectPlanetPair).put(aspectKind, featureScore);
	}

	public void addStarAspectRule(final AspectPlanetPair aspectPlanetPair, final FeatureScore featureScore) {
		if (starAspectRuleMap.containsKey(aspectPlanetPair)) {
			throw new IllegalArgumentException(String.format("Multiple definition of rule for '%s=*'", aspectPlanetPair));
		}
		starAspectRuleMap.put(aspectPlanetPair, featureScore);
	}

	public List<Integer> collectMatchingScores(final RadixScoreChartData chartData) {
		// Scores come out in element rule order, then aspect pair order, then star pair order; a
		// chart that meets no rule gives an empty list.
		List<Integer> result = new ArrayList<>();

		// Inspect element rules
		elementRuleMap.forEach((pe, fs) -> {
			if (chartData.matchesElement(pe)) {
				result.add(fs.getScore());
			}
		});

		// Inspect aspect rules
		Set<AspectPlanetPair> planetPairScored = new HashSet<>();
		aspectRuleMap.forEach((app, m) -> {
			m.forEach((a, fs) -> {
				// The inner map's keys are distinct kinds, so at most one aspect rule per pair can
				// match the kind the chart reports.
				if (a == chartData.getAspectKind(app)) {
					planetPairScored.add(app);
					result.add(fs.getScore());
				}
			});
		});

		// Inspect star aspect rules (only planet pairs not scored by an aspect rule)
		starAspectRuleMap.forEach((app, fs) -> {
			// With 'sun.moon.aspect=trine' at 90 and 'sun.moon.aspect=*' at 50, a trine gives
			// [90], a square gives [50], and a null kind (no aspect) gives nothing.
			if (planetPairScored.contains(app)) {
				return;
			}
			if (chartData.getAspectKind(app) != null) {
				planetPairScored.add(app);
				result.add(fs.getScore());
			}
		});

		return result;
	}

	@Override
	public String toString() {
		return String.format("RadixFeatureRules[feature=%s]", feature);
	}
}
