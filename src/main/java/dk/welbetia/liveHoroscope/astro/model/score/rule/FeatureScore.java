/*
 * Parses one 'feature=score' text against the declared features into a feature and an integer
 * score, throwing IllegalArgumentException on bad syntax, an unknown feature or a score that is
 * not a number.
 */
package dk.welbetia.liveHoroscope.astro.model.score.rule;

import java.util.List;
import java.util.Objects;

/*
 * The score a rule gives to a feature, e.g. 'romantik=80' (a percentage; a trailing '%' is allowed).
 * The feature must be one of the features declared before the rule.
 */
public class FeatureScore {
	private final Feature feature;
	private final int score;

	public FeatureScore(List<Feature> validFeatures, String featureScoreText) {
		featureScoreText = featureScoreText.trim();
		// Split drops trailing empty parts, so 'vilje=' gives one part and a syntax error, while
		// '=80' gives two parts and then fails in Feature for its empty name.
		String[] featureScore = featureScoreText.split("[=]");
		if (featureScore.length != 2) {
			throw new IllegalArgumentException("Illegal Feature Score: '" + featureScoreText + "' (syntax error)");
		}
		// The name is lower-cased before the lookup, so 'Romantik=80' only matches a declared
		// feature named 'romantik'.
		Feature feature = new Feature(featureScore[0].trim().toLowerCase());
		if (!validFeatures.contains(feature)) {
			throw new IllegalArgumentException("Illegal Feature Score: '" + featureScoreText + "' (unknown feature '" + feature + "')");
		}
		this.feature = feature;

		String scoreTxt = featureScore[1].trim();
		if (scoreTxt.endsWith("%")) {
			// '80%' and '80 %' both become '80'; no range is checked, so '-5' or '150' are
			// accepted, and a value beyond int range fails as not a number.
			scoreTxt = scoreTxt.substring(0, scoreTxt.length() - 1).trim();
		}
		try {
			this.score = Integer.parseInt(scoreTxt);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Illegal Feature Score: '" + featureScoreText + "' (score is not a number)", e);
		}
	}

	public Feature getFeature() {
		return feature;
	}

	public int getScore() {
		return score;
	}

	@Override
	public int hashCode() {
		return Objects.hash(feature, score);
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof FeatureScore) {
			FeatureScore e = (FeatureScore) o;
			return this.feature.equals(e.feature) && this.score == e.score;
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		return String.format("%s=%d", feature, score);
	}
}
