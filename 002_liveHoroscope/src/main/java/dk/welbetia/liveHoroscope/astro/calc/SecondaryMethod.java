package dk.welbetia.liveHoroscope.astro.calc;

public enum SecondaryMethod {

  /** Naibod */
  NAIBOD("Naibod"),
  /** Solbue */
  SOLAR_ARC("Solbue"),
  /** Direktionering (1 grad pr år) */
  DIRECTED("Dirigeret (1\u00b0 per \u00e5r)");

  public final String name;

  private SecondaryMethod(String name) {
    this.name = name;
  }

  /**
   * Lookup value by name prefix.
   * @param progressionText Name prefix of value to lookup.
   * @return Progression value matching name prefix.
   * @throws IllegalArgumentException if no value matches name prefix.
   */
  public static SecondaryMethod getValue(String progressionText) {
    // The first match in declaration order wins. An empty text therefore returns NAIBOD, and a
    // null text throws a NullPointerException.
    for (SecondaryMethod secondaryMethod: values()) {
      // Case-insensitive prefix match using the default locale's lower-casing.
      if (secondaryMethod.name.toLowerCase().startsWith(progressionText.toLowerCase()))
        return secondaryMethod;
      if (secondaryMethod.toString().toLowerCase().startsWith(progressionText.toLowerCase()))
        return secondaryMethod;
    }
    throw new IllegalArgumentException(String.format("No progresion found for %s", progressionText));
  }

  /** Name of progression */
  @Override
  public String toString() {
    return name;
  }

}
