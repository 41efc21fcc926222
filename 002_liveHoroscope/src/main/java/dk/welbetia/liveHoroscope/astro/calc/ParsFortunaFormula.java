/*
 * Selects a pars fortuna formula by display name and computes the point by adding a signed angle
 * between Sun and Moon to the Ascendant.
 */
package dk.welbetia.liveHoroscope.astro.calc;

public enum ParsFortunaFormula {
    PTOLOMAIUS("Lykkepunkt (ASC + (Måne - Sol))"),
    MANILIUS("Åndspunkt (ASC + (Sol - Måne))"),
    FORTUNA_FUTURA("Dag/Nat fødsel: Lykke/Ånd"),
    FUTURA_FORTUNA("Dag/Nat fødsel: Ånd/Lykke");

    public final String name;

    private ParsFortunaFormula(String name) {
        this.name = name;
    }

    /**
     * Exact, case-sensitive match on the Danish display name; returns null when none matches.
     */
    public static ParsFortunaFormula get(String name) {
        for (ParsFortunaFormula formula : values()) {
            if (formula.name.equals(name)) {
                return formula;
            }
        }
        return null;
    }

    /**
     * Every branch returns the Ascendant shifted by either the Sun-to-Moon or the Moon-to-Sun
     * angle; only the two day/night formulas also look at the Ascendant-to-Sun angle.
     */
    public Zodiac calculateParsFortuna(Zodiac acZodiac,
                                       Zodiac sunZodiac,
                                       Zodiac moonZodiac) {
        switch (this) {
            case PTOLOMAIUS:
                // ASC + (Måne - Sol)
                return acZodiac.plusAngle(sunZodiac.angleTo(moonZodiac));
            case MANILIUS:
                // ASC - (Måne - Sol)
                return acZodiac.plusAngle(moonZodiac.angleTo(sunZodiac));
            case FORTUNA_FUTURA:  // Dag: Lykke/Ånd, Nat: Ånd/Lykke
                // A signed angle of zero or less from Ascendant to Sun takes the branch the
                // comments call a day birth.
                if (acZodiac.angleTo(sunZodiac).signedAngle <= 0) {
                    // Dag fødsel ASC + (Måne - Sol)
                    return acZodiac.plusAngle(sunZodiac.angleTo(moonZodiac));
                } else {
                    // ASC - (Måne - Sol)
                    return acZodiac.plusAngle(moonZodiac.angleTo(sunZodiac));
                }
            case FUTURA_FORTUNA:    // Dag: Ånd/Lykke, Nat: Lykke/Ånd
                // Same day test as FORTUNA_FUTURA, with the two results swapped.
                if (acZodiac.angleTo(sunZodiac).signedAngle <= 0) {
                    // Dag fødsel ASC + (Sol - Måne)
                    return acZodiac.plusAngle(moonZodiac.angleTo(sunZodiac));
                } else {
                    // Natte fødsel ASC - (Sol - Måne)
                    return acZodiac.plusAngle(sunZodiac.angleTo(moonZodiac));
                }
            // Each of the four constants has its own case; this fallback repeats PTOLOMAIUS.
            default:
                return acZodiac.plusAngle(sunZodiac.angleTo(moonZodiac));
        }
    }

    @Override
    public String toString() {
        return name;
    }

}
