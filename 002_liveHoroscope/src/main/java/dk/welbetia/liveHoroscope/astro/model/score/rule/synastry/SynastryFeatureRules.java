/*
 * Collects one feature's synastry rules in three sorted maps (planet element pairs, planet pairs
 * with a named aspect kind, planet pairs with any aspect) and turns them into a list of scores for
 * a chart. Rules are added while the rules file is read, and each add throws on a duplicate key,
 * so a pair carries at most one score per aspect kind and one star score. collectMatchingScores
 * checks the maps in that order against SynastryScoreChartData.
 */
package dk.welbetia.liveHoroscope.astro.model.score.rule.synastry;

import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.model.aspect.AspectKind;
import dk.welbetia.liveHoroscope.astro.model.score.rule.Feature;
import dk.welbetia.liveHoroscope.astro.model.score.rule.FeatureScore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class SynastryFeatureRules {
	private final Feature feature;
	private final SortedMap<PlanetElementPair, FeatureScore> elementRuleMap = new TreeMap<>();
	/**
	 * Nested by planet pair and then by aspect kind, so one pair can hold a separate score for
	 * each kind.
	 */
	private final SortedMap<AspectPlanetPair, SortedMap<AspectKind, FeatureScore>> aspectRuleMap = new TreeMap<>();
	private final SortedMap<AspectPlanetPair, FeatureScore> starAspectRuleMap = new TreeMap<>();

	public SynastryFeatureRules(final Feature feature) {
		this.feature = feature;
	}

	public void addElementRule(final PlanetElementPair planetElementPair, final FeatureScore featureScore) {
		if (elementRuleMap.containsKey(planetElementPair)) {
			throw new IllegalArgumentException(String.format("Multiple definition of rule for '%s'", planetElementPair));
		}
		elementRuleMap.put(planetElementPair, featureScore);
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


	/**
	 * Scores come out grouped by rule type, element rules first, then aspect rules, then star
	 * rules, each in sorted key order; an empty list means no rule matched.
	 */
	public List<Integer> collectMatchingScores(final SynastryScoreChartData chartData) {
		List<Integer> result = new ArrayList<>();

		// Inspect element rules
		elementRuleMap.forEach((pep, fs) -> {
			Planet p1 = pep.getPlanetElement1().getPlanet();
			Zodiac z1 = chartData.getPlanetMap1().get(p1);
			Planet p2 = pep.getPlanetElement2().getPlanet();
			Zodiac z2 = chartData.getPlanetMap2().get(p2);
			// Both must hold: the element of the sign holding the first planet in chart 1, and of
			// the sign holding the second planet in chart 2.
			if (pep.getPlanetElement1().getElement() == z1.sign.element && pep.getPlanetElement2().getElement() == z2.sign.element) {
				result.add(fs.getScore());
			}
		});

		// Inspect aspect rules
		Set<AspectPlanetPair> planetPairScored = new HashSet<>();
		aspectRuleMap.forEach((app, m) -> {
			m.forEach((a, fs) -> {
				// A pair with no aspect in the chart gives null here, which matches none of the
				// stored kinds, so it adds nothing.
				if (a == chartData.getAspectKind(app)) {
					planetPairScored.add(app);
					result.add(fs.getScore());
				}
			});
		});

		// Inspect star aspect rules
		starAspectRuleMap.forEach((app, fs) -> {
			// A star rule is skipped once a kind-specific rule scored the same pair; for example a
			// pair with one matching kind rule and a star rule yields only the kind rule's score.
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
		return String.format("SynastryFeatureRules[feature=%s]", feature);
	}
}
