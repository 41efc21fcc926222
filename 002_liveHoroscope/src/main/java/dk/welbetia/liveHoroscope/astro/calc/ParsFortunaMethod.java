package dk.welbetia.liveHoroscope.astro.calc;

/**
 * Formulas for calculating Lykkepunkt.
 */
public enum ParsFortunaMethod {

  /** Lykkepunkt (Måne-Sol) for everybody */
  PTOLOMAIUS("Lykkepunkt (ASC + (M\u00e5ne - Sol))"),
  /** Åndspunkt (Sol-Måne) for everybody */
  MANILIUS("\u00c5ndspunkt (ASC + (Sol - M\u00e5ne))"),
  /** Day born: Lykkepunkt (Måne-Sol), Night born: Åndspunkt (Sol-Måne) */
  FORTUNA_FUTURA("Dag/Nat f\u00f8dsel: Lykke/\u00c5nd"),
  /** Day born: Åndspunkt (Sol-Måne), Night born: Lykkepunkt (Måne-Sol) */
  FUTURA_FORTUNA("Dag/Nat f\u00f8dsel: \u00c5nd/Lykke");

  /** Name of formula */
  public final String name;

  private ParsFortunaMethod(String name) {
    this.name = name;
  }

  /**
   * Lookup P.F. formula with a given name.
   * @param name Name of P.F. formula
   * @return P.F. formula or null if not found
   */
  public static ParsFortunaMethod get(String name) {
    // Matching is exact and case-sensitive. An unknown or null name returns null rather than
    // throwing.
    for (ParsFortunaMethod formula: values()) {
      if (formula.name.equals(name)) {
        return formula;
      }
    }
    return null;
  }

  /**
   * Calculate Pars Fortuna position for given formula and the following zodiac positions: <pre>
   * - Ascendent
   * - Sun
   * - Moon</pre>
   *
   * <p>
   * The names are thus: <ul>
   * <li>PTOLOMAIUS<pre>
   *     Lykkepunktet = Ascendent + (Måne - Sol)</pre></li>
   * <li>MANILIUS<pre>
   *     Åndspunktet = Ascendent + (Sol - Måne)</pre></li>
   * <li>FORTUNA_FUTURA<pre>
   *     Dag-fødte:  Lykkepunktet = Ascendent + (Måne - Sol)
   *     Nat-fødte:  Åndspunktet = Ascendent + (Sol - Måne)</pre></li>
   * <li>FUTURA_FORTUNA<pre>
   *     Dag-fødte:  Åndspunktet = Ascendent + (Sol - Måne)
   *     Nat-fødte:  Lykkepunktet = Ascendent + (Måne - Sol)</pre></li>
   * </ul>
   *
   * @param acZodiac Ascendent zodiac position
   * @param sunZodiac Sun zodiac position
   * @param moonZodiac Moon zodiac position
   * @return Pars Fortuna position
   */
  public Zodiac calculateParsFortuna(Zodiac acZodiac, Zodiac sunZodiac, Zodiac moonZodiac) {
    switch (this) {
    case PTOLOMAIUS:
      // sunZodiac.angleTo(moonZodiac) supplies the (Moon - Sun) term, and the reverse call gives
      // (Sun - Moon).
      return acZodiac.plusAngle(sunZodiac.angleTo(moonZodiac));
    case MANILIUS:
      return acZodiac.plusAngle(moonZodiac.angleTo(sunZodiac));
    // A signed Ascendant-to-Sun angle of zero or less counts as day-born, which selects (Sun -
    // Moon) here. A Sun exactly on the Ascendant counts as day.
    case FUTURA_FORTUNA: {
      return (acZodiac.angleTo(sunZodiac).signedAngle <= 0) ?
        acZodiac.plusAngle(moonZodiac.angleTo(sunZodiac)) :
        acZodiac.plusAngle(sunZodiac.angleTo(moonZodiac));
    }
    case FORTUNA_FUTURA: {
      // Same day test as above, but day-born takes (Moon - Sun).
      return (acZodiac.angleTo(sunZodiac).signedAngle <= 0) ?
        acZodiac.plusAngle(sunZodiac.angleTo(moonZodiac)) :
        acZodiac.plusAngle(moonZodiac.angleTo(sunZodiac));
    }
    // None of the declared constants reach this; it falls back to the PTOLOMAIUS formula.
    default:
      return acZodiac.plusAngle(sunZodiac.angleTo(moonZodiac));
    }
  }

  @Override
  public String toString() {
    return name;
  }

}
