package dk.welbetia.liveHoroscope.astro.model.score.rule;

/*
 * A score rule of a scoring rules file: a condition on the chart data and the feature score given,
 * when the condition is met, e.g. '[<condition>:<feature>=<score>]'.
 */
public interface ScoreRule {

	/**
	 * The feature score given when the rule's condition is met.
	 */
	FeatureScore getScore();
}
