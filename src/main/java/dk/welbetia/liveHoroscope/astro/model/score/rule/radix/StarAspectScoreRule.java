/*
 * Parses one star-aspect rule text into a planet pair and a feature score. Any text not of the
 * form '[pair=*:score]' is rejected with IllegalArgumentException. Both parts are final and
 * together define equals, hashCode and toString.
 */
package dk.welbetia.liveHoroscope.astro.model.score.rule.radix;

import dk.welbetia.liveHoroscope.astro.model.score.rule.Feature;
import dk.welbetia.liveHoroscope.astro.model.score.rule.FeatureScore;
import dk.welbetia.liveHoroscope.astro.model.score.rule.ScoreRule;

import java.util.List;
import java.util.Objects;

/*
 * Score rule matching any aspect between a planet pair, e.g. '[<planet pair>=*:<feature score>]'
 */
public class StarAspectScoreRule implements ScoreRule {
	private final AspectPlanetPair aspectPlanetPair;
	private final FeatureScore score;

	public StarAspectScoreRule(List<Feature> validFeatures, String scoreRuleText) {
		scoreRuleText = scoreRuleText.trim();
		if (!scoreRuleText.startsWith("[") || !scoreRuleText.endsWith("]")) {
			throw new IllegalArgumentException("Illegal Star Aspect Score Rule: '" + scoreRuleText + "' (syntax error)");
		}
		// Splitting at ':' separates condition and score. For example,
		// '[sun.mars.aspect=*:vilje=60]' gives 'sun.mars.aspect=*' and 'vilje=60'. A second ':' or
		// an empty score part gives a length other than 2, because split drops trailing empty
		// strings.
		String[] conditionScore = scoreRuleText.substring(1, scoreRuleText.length() - 1).split("[:]");
		if (conditionScore.length != 2) {
			throw new IllegalArgumentException("Illegal Star Aspect Score Rule: '" + scoreRuleText + "' (syntax error)");
		}

		// Only the condition is split at '=', so the '=' inside the score part does not count.
		String[] pairAspect = conditionScore[0].split("[=]");
		if (pairAspect.length != 2) {
			throw new IllegalArgumentException("Illegal Star Aspect Score Rule: '" + scoreRuleText + "' (syntax error)");
		}
		// Pair parsing runs before the '*' check, so a malformed pair raises its own exception
		// first.
		this.aspectPlanetPair = new AspectPlanetPair(pairAspect[0].trim());
		String aspectTxt = pairAspect[1].trim();
		// Only a bare '*' is accepted. A named aspect such as 'conjunction' is rejected here.
		if (!aspectTxt.equals("*")) {
			throw new IllegalArgumentException("Illegal Star Aspect Score Rule: '" + scoreRuleText + "' (syntax error)");
		}
		this.score = new FeatureScore(validFeatures, conditionScore[1].trim());
	}

	public AspectPlanetPair getAspectPlanetPair() {
		return aspectPlanetPair;
	}

	public FeatureScore getScore() {
		return score;
	}

	/**
	 * Hashing and equality use the same two fields, so the two stay consistent.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(aspectPlanetPair, score);
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof StarAspectScoreRule) {
			StarAspectScoreRule e = (StarAspectScoreRule) o;
			return this.aspectPlanetPair.equals(e.aspectPlanetPair) && this.score.equals(e.score);
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		return String.format("[%s=*:%s]", aspectPlanetPair, score);
	}
}
