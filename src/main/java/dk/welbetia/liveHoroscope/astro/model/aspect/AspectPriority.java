package dk.welbetia.liveHoroscope.astro.model.aspect;

/**
 * The priority (weight) of an aspect kind.
 * <p>
 * Orbis rules and the search for the closest aspect are done per priority.
 */
public enum AspectPriority {
	/** The traditional (ptolemaic) aspects: conjunction, sextile, square, trine and opposition */
	MAJOR_ASPECT,
	/** The minor aspects: quincunx, quintile and septile */
	MINOR_ASPECT,
	/** Other aspects: bi-quintile, bi-septile and tri-septile */
	OTHER_ASPECT,
	/** Aspects given by the rays (sign based, not angular) */
	RAY_ASPECT;
}
