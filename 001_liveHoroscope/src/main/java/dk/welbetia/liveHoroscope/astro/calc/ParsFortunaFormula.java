package dk.welbetia.liveHoroscope.astro.calc;

/**
 * Enumeration of selectable formulas for calculating the zodiac value of the
 * Pars Fortuna/Lucky point.
 */
public enum ParsFortunaFormula {
    PTOLOMAIUS("Lykkepunkt (ASC + (M\u00e5ne - Sol))"),
    MANILIUS("Fremtidspunkt (ASC + (Sol - M\u00e5ne))"),
    FORTUNA_FUTURA("Dag/Nat f\u00f8dsel: Lykke/Fremtid"),
    FUTURA_FORTUNA("Dag/Nat f\u00f8dsel: Fremtid/Lykke");

    public final String name;

    /**
     * Constructor for Pars Fortuna Formula.
     * 
     * @param name - display name of the formula.
     */
    ParsFortunaFormula(String name) {
	this.name = name;
    }

    /**
     * Get Pars Fortuna Formula equal to the given name.
     * 
     * @param name - name to search for.
     * 
     * @return Pars fortuna Formula if a match was found, null otherwise. 
     */
    public static ParsFortunaFormula get(String name) {
	// Matching is exact and case-sensitive. A null or unknown name yields null.
	for (ParsFortunaFormula f : ParsFortunaFormula.values()) {
	    if (f.name.equals(name)) {
		return f;
	    }
	}
	return null;
    }
    
    /**
     * MANILIUS adds the angle from Moon to Sun; PTOLOMAIUS adds the angle from Sun to Moon. The
     * two day/night formulas swap these depending on the sign of the angle from ASC to Sun.
     */
    public Zodiac calculateParsFortuna(Zodiac acZodiac, Zodiac sunZodiac, Zodiac moonZodiac) {
	switch(this) {
	case MANILIUS: 
	    return acZodiac.plusAngle(moonZodiac.angleTo(sunZodiac));
	case FORTUNA_FUTURA: 
	    // A zero angle, with the Sun exactly on the ASC, counts as a day birth.
	    if (acZodiac.angleTo(sunZodiac).signedAngle <= 0) {
		// Sun above the horizon (day birth):
		return acZodiac.plusAngle(sunZodiac.angleTo(moonZodiac));
	    }
	    // Sun below the horizon (night birth):
	    return acZodiac.plusAngle(moonZodiac.angleTo(sunZodiac));
	case FUTURA_FORTUNA: 
	    if (acZodiac.angleTo(sunZodiac).signedAngle <= 0) {
		// Sun above the horizon (day birth):
		return acZodiac.plusAngle(moonZodiac.angleTo(sunZodiac));
	    }
	    // Sun below the horizon (night birth):
	    return acZodiac.plusAngle(sunZodiac.angleTo(moonZodiac));
	case PTOLOMAIUS:
	// Any constant without its own case falls back to the PTOLOMAIUS formula.
	default:
	    return acZodiac.plusAngle(sunZodiac.angleTo(moonZodiac));
	}
    }
    
    /**
     * Get String representation of Pars Fortuna Formula.<p>
     * 
     * The String is the same as the name supplied to the constructor.
     */
    @Override
    public String toString() {
	return this.name;
    }
}
