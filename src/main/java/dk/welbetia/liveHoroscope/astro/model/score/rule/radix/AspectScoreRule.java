/*
 * Parses a bracketed rule such as '[sun.moon.aspect=trine:vilje=90]' into a planet pair in enum
 * order, an aspect kind and a feature score, throwing IllegalArgumentException with the whole rule
 * text when any part is malformed. Equality and hash cover all three parts, and toString writes
 * the same syntax back with the pair in enum order and the names in lower case.
 */
package dk.welbetia.liveHoroscope.astro.model.score.rule.radix;

import dk.welbetia.liveHoroscope.astro.model.aspect.AspectKind;
import dk.welbetia.liveHoroscope.astro.model.score.rule.Feature;
import dk.welbetia.liveHoroscope.astro.model.score.rule.FeatureScore;
import dk.welbetia.liveHoroscope.astro.model.score.rule.ScoreRule;

import java.util.List;
import java.util.Objects;

/*
 * Score rule matching a given aspect between a planet pair, e.g. '[<planet pair>=<aspect>:<feature score>]',
 * like '[sun.moon.aspect=trine:vilje=90]'
 */
public class AspectScoreRule implements ScoreRule {
	private final AspectPlanetPair aspectPlanetPair;
	private final AspectKind aspect;
	private final FeatureScore score;

	public AspectScoreRule(List<Feature> validFeatures, String scoreRuleText) {
		scoreRuleText = scoreRuleText.trim();
		if (!scoreRuleText.startsWith("[") || !scoreRuleText.endsWith("]")) {
			throw new IllegalArgumentException("Illegal Aspect Score Rule: '" + scoreRuleText + "' (syntax error)");
		}
		// The colon split runs before any '=' split, so the '=' inside the score survives: the
		// example yields 'sun.moon.aspect=trine' and 'vilje=90', while a second colon gives three
		// parts and a syntax error.
		String[] conditionScore = scoreRuleText.substring(1, scoreRuleText.length() - 1).split("[:]");
		if (conditionScore.length != 2) {
			throw new IllegalArgumentException("Illegal Aspect Score Rule: '" + scoreRuleText + "' (syntax error)");
		}

		String[] pairAspect = conditionScore[0].split("[=]");
		if (pairAspect.length != 2) {
			throw new IllegalArgumentException("Illegal Aspect Score Rule: '" + scoreRuleText + "' (syntax error)");
		}
		this.aspectPlanetPair = new AspectPlanetPair(pairAspect[0].trim());
		String aspectTxt = pairAspect[1].trim();
		try {
			// The aspect text is upper-cased and must exactly name an AspectKind constant, so
			// 'trine' is looked up as 'TRINE'.
			this.aspect = AspectKind.valueOf(aspectTxt.toUpperCase());
		} catch (IllegalArgumentException e) {
			throw new IllegalArgumentException("Illegal Aspect Score Rule: '" + scoreRuleText + "' (unknown aspect '" + aspectTxt + "')", e);
		}
		this.score = new FeatureScore(validFeatures, conditionScore[1].trim());
	}

	public AspectPlanetPair getAspectPlanetPair() {
		return aspectPlanetPair;
	}

	public AspectKind getAspect() {
		return aspect;
	}

	@Override
	public FeatureScore getScore() {
		return score;
	}

	@Override
	public int hashCode() {
		return Objects.hash(aspectPlanetPair, aspect, score);
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof AspectScoreRule) {
			AspectScoreRule e = (AspectScoreRule) o;
			return this.aspectPlanetPair.equals(e.aspectPlanetPair) && this.aspect == e.aspect && this.score.equals(e.score);
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		return String.format("[%s=%s:%s]", aspectPlanetPair, aspect.name().toLowerCase(), score);
	}
}
