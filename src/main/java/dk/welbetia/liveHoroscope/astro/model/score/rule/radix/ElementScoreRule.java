/*
 * Parses a bracketed rule such as '[sun.element=fire:vilje=80]' into a PlanetElement condition and
 * a FeatureScore, throwing IllegalArgumentException on malformed text; equality and hash cover
 * both parts.
 */
package dk.welbetia.liveHoroscope.astro.model.score.rule.radix;

import dk.welbetia.liveHoroscope.astro.model.score.rule.Feature;
import dk.welbetia.liveHoroscope.astro.model.score.rule.FeatureScore;
import dk.welbetia.liveHoroscope.astro.model.score.rule.ScoreRule;

import java.util.List;
import java.util.Objects;

/*
 * Score rule matching the element of a planet, e.g. '[<planet element>:<feature score>]',
 * like '[sun.element=fire:vilje=80]'
 */
public class ElementScoreRule implements ScoreRule {
	private final PlanetElement planetElement;
	private final FeatureScore score;

	public ElementScoreRule(List<Feature> validFeatures, String scoreRuleText) {
		scoreRuleText = scoreRuleText.trim();
		if (!scoreRuleText.startsWith("[") || !scoreRuleText.endsWith("]")) {
			throw new IllegalArgumentException("Illegal Element Score Rule: '" + scoreRuleText + "' (syntax error)");
		}
		// Removing the brackets and splitting on ':' gives 'sun.element=fire' and 'vilje=80'; only
		// one colon is allowed, so a colon inside either part causes a syntax error.
		String[] conditionScore = scoreRuleText.substring(1, scoreRuleText.length() - 1).split("[:]");
		if (conditionScore.length != 2) {
			throw new IllegalArgumentException("Illegal Element Score Rule: '" + scoreRuleText + "' (syntax error)");
		}
		// The condition is parsed before the score, so a rule that is wrong in both parts reports
		// the condition's error.
		this.planetElement = new PlanetElement(conditionScore[0].trim());
		this.score = new FeatureScore(validFeatures, conditionScore[1].trim());
	}

	public PlanetElement getPlanetElement() {
		return planetElement;
	}

	@Override
	public FeatureScore getScore() {
		return score;
	}

	@Override
	public int hashCode() {
		return Objects.hash(planetElement, score);
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof ElementScoreRule) {
			ElementScoreRule e = (ElementScoreRule) o;
			return this.planetElement.equals(e.planetElement) && this.score.equals(e.score);
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		// Writes the rule in the syntax the constructor reads, with lower-case planet and element
		// names.
		return String.format("[%s:%s]", planetElement, score);
	}
}
