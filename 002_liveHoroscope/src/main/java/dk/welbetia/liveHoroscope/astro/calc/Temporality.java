/*
 * Distinguishes the birth chart from the two forecast kinds, transit and secondary progression,
 * which isForecast recognises. PROGRESS refers to the same constant as SECONDARY.
 */
package dk.welbetia.liveHoroscope.astro.calc;

import java.util.EnumSet;
import java.util.Set;

// -------------------- Temporality --------------------

public enum Temporality {
  RADIX("radix"),
  SECONDARY("progress"),
  TRANSIT("transit");

  /** Same as SECONDARY (the name used by the forecast code) */
  public static final Temporality PROGRESS = SECONDARY;

  private static final Set<Temporality> FORECAST_TEMPORALOIRIY_KINDS =
      EnumSet.of(TRANSIT, SECONDARY);

  private final String name;

  Temporality(String name) { this.name = name; }

  /**
   * For an enum constant, equals is identity, so only RADIX itself returns true.
   */
  public boolean isRadix() { return equals(RADIX); }

  public boolean isForecast() { return FORECAST_TEMPORALOIRIY_KINDS.contains(this); }

  public String getName() { return name; }

  @Override
  public String toString() { return name; }
}
