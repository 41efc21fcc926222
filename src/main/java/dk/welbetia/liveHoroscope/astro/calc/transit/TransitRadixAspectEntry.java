package dk.welbetia.liveHoroscope.astro.calc.transit;

import dk.welbetia.liveHoroscope.astro.calc.JulianDay;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.astro.model.aspect.AspectKind;

import java.util.Objects;

/**
 * A time where a transit planet is at an aspect (or at the orbis limit of an aspect) to a radix planet.
 * <p>
 * The orbis is the signed angle from the exact aspect position to the transit position:
 * 0 when the aspect is exact, -orbis/+orbis when the transit planet is at the orbis limits.
 * Entries are ordered by time.
 */
public class TransitRadixAspectEntry implements Comparable<TransitRadixAspectEntry> {

  /** Time of the entry */
  public final JulianDay jd;
  /** Radix planet of the aspect */
  public final PerspectivePlanet radixPlanet;
  /** Aspect between the transit planet and the radix planet */
  public final AspectKind aspect;
  /** Position (with velocity) of the transit planet */
  public final Zodiac transitZodiac;
  /** Signed orbis from the exact aspect position to the transit position */
  public final double orbis;

  private TransitRadixAspectEntry(JulianDay jd, PerspectivePlanet radixPlanet, AspectKind aspect, Zodiac transitZodiac, double orbis) {
    this.jd = jd;
    this.radixPlanet = radixPlanet;
    this.aspect = aspect;
    this.transitZodiac = transitZodiac;
    this.orbis = orbis;
  }

  public static TransitRadixAspectEntry of(JulianDay jd, PerspectivePlanet radixPlanet, AspectKind aspect, Zodiac transitZodiac, double orbis) {
    return new TransitRadixAspectEntry(jd, radixPlanet, aspect, transitZodiac, orbis);
  }

  @Override
  public int compareTo(TransitRadixAspectEntry e) {
    // Orders by time first, then radix planet, aspect kind and orbis; transitZodiac is never
    // compared, which keeps the order consistent with equals.
    int c = this.jd.compareTo(e.jd);
    if (c == 0) c = this.radixPlanet.compareTo(e.radixPlanet);
    if (c == 0) c = this.aspect.compareTo(e.aspect);
    if (c == 0) c = Double.compare(this.orbis, e.orbis);
    return c;
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof TransitRadixAspectEntry) {
      TransitRadixAspectEntry e = (TransitRadixAspectEntry) o;
      // transitZodiac takes no part in equality, so entries that differ only in the transit
      // position are equal.
      return Objects.equals(this.jd, e.jd)
          && Objects.equals(this.radixPlanet, e.radixPlanet)
          && Objects.equals(this.aspect, e.aspect)
          && Double.compare(this.orbis, e.orbis) == 0;
    }
    return false;
  }

  @Override
  public int hashCode() {
    return Objects.hash(jd, radixPlanet, aspect, orbis);
  }

  @Override
  public String toString() {
    // %+f always prints the orbis with its sign, e.g. +1.500000 or -0.250000.
    return String.format("[%s, %s, %s, %s, %+f]", jd, radixPlanet, aspect, transitZodiac, orbis);
  }
}
