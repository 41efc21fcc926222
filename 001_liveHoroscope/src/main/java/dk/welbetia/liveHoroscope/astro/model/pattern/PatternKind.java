/*
 * Each constant's string holds one aspect character per edge of a closed cycle, and commas
 * separate alternative orderings. Within each group the strings run from longer to shorter. This
 * order matters because the analyzer scans the constants in sequence and skips node sets that lie
 * inside an earlier match.
 */
package dk.welbetia.liveHoroscope.astro.model.pattern;

public enum PatternKind {
	// Square based patterns
	
	GRAND_SQUARE ("qqqq"),
	T_SQUARE ("qqo"),

	// Sextile based patterns
	
	GRAND_SEXTILE ("xxxxxx"),
	INCOMPLETE_SEXTILE ("xxxxt"),
	TRAPEZE ("xxxo"),
	KITE ("xxtt"),
	RECTANGLE ("xtxt"),
	DETENSION ("xto,txo"),
	SEXTILE_YOD ("xxt"),
	
	// Trine based patterns
	
	GRAND_TRINE ("ttt"),

	// Quintile based patterns
	
	GRAND_QUINTILE ("QQQQQ"),
	INCOMPLETE_QUINTILE ("QQQB"),
	QUINTILE_YOD ("QBB"),
	QUINTILE_ARROW ("QQB"),

	// Septile based patterns
	
	GRAND_SEPTILE ("SSSSSSS"),
	INCOMPLETE_SEPTILE ("SSSSSC"),
	SEPTILE_ENVELOPE ("SSSSD"),
	SEPTILE_DIAMOND ("SSSCC"),
	SEPTILE_CUP ("SSCSC"),
	SEPTILE_TRAPEZE ("SSSD"),
	SEPTILE_KITE ("SSDC,SSCD"),
	SEPTILE_GLASS ("SCCC"),
	SEPTILE_ARROW ("SSC"),
	SEPTILE_YOD ("SDD"),
	SEPTILE_ODD_ARROW ("SCD,CSD"),
	;
	
	public final String patternText;
	
	private PatternKind (String patternText) {
		this.patternText = patternText;
	}

}
