/*
 * Names the three progression methods, each with a display label that toString returns and that
 * getValue matches user text against.
 */
package dk.welbetia.liveHoroscope.astro.calc;

// -------------------- SecondaryKind --------------------

public enum SecondaryKind {
  NAIBOD("Naibod"),
  SOLAR_ARC("Solbue"),
  DIRECTED("Dirigeret (1° per år)");

  public final String name;

  SecondaryKind(String name) { this.name = name; }

  /**
   * Matches case-insensitively by prefix and returns the first kind in declaration order whose
   * label starts with the text; for example, "sol" gives SOLAR_ARC. Text that matches no label
   * throws IllegalArgumentException.
   */
  public static SecondaryKind getValue(String progressionText) {
    for (SecondaryKind secondaryKind : SecondaryKind.values()) {
      if (secondaryKind.name.toLowerCase().startsWith(progressionText.toLowerCase())) {
        return secondaryKind;
      }
      if (secondaryKind.toString().toLowerCase().startsWith(progressionText.toLowerCase())) {
        return secondaryKind;
      }
    }
    throw new IllegalArgumentException(String.format("No progresion found for %s", progressionText));
  }

  @Override
  public String toString() { return name; }
}
