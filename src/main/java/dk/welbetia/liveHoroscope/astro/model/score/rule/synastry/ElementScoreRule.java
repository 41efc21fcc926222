/*
 * Parses one element rule text '[pair:score]' into a planet element pair and a feature score. Both
 * parts are final and together define equals, hashCode and toString.
 */
package dk.welbetia.liveHoroscope.astro.model.score.rule.synastry;

import dk.welbetia.liveHoroscope.astro.model.score.rule.Feature;
import dk.welbetia.liveHoroscope.astro.model.score.rule.FeatureScore;
import dk.welbetia.liveHoroscope.astro.model.score.rule.ScoreRule;

import java.util.List;
import java.util.Objects;

/*
 * Score rule matching the elements of a planet pair, e.g. '[<planet element pair>:<feature score>]',
 * like '[sun1.element=fire&moon2.element=water:romantik=80]'
 */
public class ElementScoreRule implements ScoreRule {
	private final PlanetElementPair planetElementPair;
	private final FeatureScore score;

	public ElementScoreRule(List<Feature> validFeatures, String scoreRuleText) {
		scoreRuleText = scoreRuleText.trim();
		if (!scoreRuleText.startsWith("[") || !scoreRuleText.endsWith("]")) {
			throw new IllegalArgumentException("Illegal Element Score Rule: '" + scoreRuleText + "' (syntax error)");
		}
		// The condition contains no ':', so the class comment's example splits into its '&'-joined
		// pair text and 'romantik=80'. A missing score or an extra ':' gives a length other than
		// 2.
		String[] conditionScore = scoreRuleText.substring(1, scoreRuleText.length() - 1).split("[:]");
		if (conditionScore.length != 2) {
			throw new IllegalArgumentException("Illegal Element Score Rule: '" + scoreRuleText + "' (syntax error)");
		}
		// PlanetElementPair runs its own checks on '&', persons, planets and elements, and throws
		// its own IllegalArgumentException.
		this.planetElementPair = new PlanetElementPair(conditionScore[0].trim());
		// The score is parsed after the pair, so a bad condition is reported before a bad score.
		this.score = new FeatureScore(validFeatures, conditionScore[1].trim());
	}

	public PlanetElementPair getPlanetElementPair() {
		return planetElementPair;
	}

	@Override
	public FeatureScore getScore() {
		return score;
	}

	@Override
	public int hashCode() {
		return Objects.hash(planetElementPair, score);
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof ElementScoreRule) {
			ElementScoreRule e = (ElementScoreRule) o;
			return this.planetElementPair.equals(e.planetElementPair) && this.score.equals(e.score);
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		return String.format("[%s:%s]", planetElementPair, score);
	}
}
