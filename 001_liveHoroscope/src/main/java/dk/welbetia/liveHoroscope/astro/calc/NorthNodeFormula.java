package dk.welbetia.liveHoroscope.astro.calc;

/**
 * Enumeration of selectable formulas for calculating the zodiac value and speed
 * of the North Node point.
 */
public enum NorthNodeFormula {
    MEAN("Middel"),
    TRUE("Sand");
			
    /**
     * This is the display name, separate from the constant name returned by name(). Both get and
     * toString use it.
     */
    public final String name;

    /**
     * Constructor for North Node Formula.
     * 
     * @param name - display name of the formula.
     */
    NorthNodeFormula(String name) {
	this.name = name;
    }

    /**
     * Get North Node Formula equal to the given name.
     * 
     * @param name - name to search for.
     * 
     * @return North Node Formula if a match was found, null otherwise. 
     */
    public static NorthNodeFormula get(String name) {
	// Matching is exact and case-sensitive. A null or unknown name yields null.
	for (NorthNodeFormula f : NorthNodeFormula.values()) {
	    if (f.name.equals(name)) {
		return f;
	    }
	}
	return null;
    }
    
    /**
     * Get String representation of North Node Formula.<p>
     * 
     * The String is the same as the name supplied to the constructor.
     */
    @Override
    public String toString() {
	return this.name;
    }
}
