package dk.welbetia.liveHoroscope.astro.calc.transit;

import dk.welbetia.liveHoroscope.astro.calc.Ayanamsa;
import dk.welbetia.liveHoroscope.astro.calc.JulianDay;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.calc.numeric.NumericAnalysis;
import dk.welbetia.liveHoroscope.astro.calc.numeric.Result;
import dk.welbetia.liveHoroscope.astro.calc.stationary.JulianDayPeriod;
import dk.welbetia.liveHoroscope.astro.model.CentricityPlanet;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.astro.model.aspect.AspectKind;
import dk.welbetia.liveHoroscope.astro.model.aspect.rule.AspectRule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Collects the times in a period where a transit planet makes aspects to radix planets.
 * <p>
 * For each aspect allowed by the transit rules between the transit planet and a radix planet,
 * the aspect positions (radix position &plusmn; aspect angle) are found, and for each aspect
 * position the times where the transit planet passes
 * <ul>
 * <li>the exact aspect position (orbis 0), and</li>
 * <li>the orbis limits of the rule (orbis -maxAllowedOrbis and +maxAllowedOrbis).</li>
 * </ul>
 * The period is searched in sub periods where the transit planet moves monotone
 * (between its stationary times).
 */
public class CollectTransitRadixAspects {

  /** A quarter of an arc second, in degrees */
  private static final double ZODIAC_PRECISION = 6.944444444444444e-05;

  private final Ayanamsa ayanamsa;
  private final CentricityPlanet transitPlanet;
  private final JulianDayPeriod jdp;
  private final Map<PerspectivePlanet, Zodiac> radixMap;
  private final List<AspectRule> transitRules;
  private final Function<JulianDay, Zodiac> fzTransitPlanet;

  /**
   * @param ayanamsa        Ayanamsa of the positions.
   * @param transitPlanet   The transit planet (with centricity).
   * @param jdp             The period to search.
   * @param radixMap        Positions of the radix planets.
   * @param transitRules    Aspect rules for the transit planet (planets1) and the radix planets (planets2).
   * @param fzTransitPlanet Position of the transit planet as a function of Julian day.
   */
  public CollectTransitRadixAspects(
      Ayanamsa ayanamsa,
      CentricityPlanet transitPlanet,
      JulianDayPeriod jdp,
      Map<PerspectivePlanet, Zodiac> radixMap,
      List<AspectRule> transitRules,
      Function<JulianDay, Zodiac> fzTransitPlanet) {
    this.ayanamsa = ayanamsa;
    this.transitPlanet = transitPlanet;
    this.jdp = jdp;
    this.radixMap = radixMap;
    this.transitRules = transitRules;
    this.fzTransitPlanet = fzTransitPlanet;
  }

  /**
   * Collect the transit radix aspect entries of the period.
   * @param output Collection receiving the entries.
   */
  public void doCollect(Collection<TransitRadixAspectEntry> output) {
    // Without targets, the stationary search for monotone periods is skipped entirely.
    List<Target> targets = collectTargets();
    if (targets.isEmpty()) {
      return;
    }
    // Within one monotone sub period each target is passed at most once, so the search gets a
    // single bracket.
    List<JulianDayPeriod> periods = TransitIngressFinder.monotonePeriods(
        ayanamsa, transitPlanet.centricity, transitPlanet.planet, jdp.getFromJd(), jdp.getToJd());
    for (JulianDayPeriod period : periods) {
      final JulianDay fromJd = period.getFromJd();
      final JulianDay toJd = period.getToJd();
      final Zodiac fromZodiac = fzTransitPlanet.apply(fromJd);
      final Zodiac toZodiac = fzTransitPlanet.apply(toJd);
      for (Target target : targets) {
        // A target outside the span swept in the sub period cannot be passed there. A target
        // inside may still give null, for example when the search lands at the ±180 border.
        if (!target.zodiac.isBetween(fromZodiac, toZodiac)) {
          continue;
        }
        Result<JulianDay, Zodiac> r = NumericAnalysis.findJulianDayForZodiac(
            fzTransitPlanet, target.zodiac,
            fromJd, toJd,
            0, ZODIAC_PRECISION);
        if (r != null) {
          output.add(TransitRadixAspectEntry.of(r.getT(), target.radixPlanet, target.aspect, r.getV(), target.orbis));
        }
      }
    }
  }

  /*
   * The positions to pass: exact aspect positions and their orbis limits.
   */
  private List<Target> collectTargets() {
    List<Target> targets = new ArrayList<>();
    for (AspectRule rule : transitRules) {
      final double maxOrbis = rule.getMaxAllowedOrbis();
      for (PerspectivePlanet radixPlanet : rule.getPlanets2()) {
        // Radix planets without a position are skipped silently.
        final Zodiac radixZodiac = radixMap.get(radixPlanet);
        if (radixZodiac == null) {
          continue;
        }
        for (AspectKind aspect : rule.getAspectKinds()) {
          final double aspectAngle = aspect.aspectAngle;
          List<Zodiac> aspectZodiacs = new ArrayList<>();
          aspectZodiacs.add(radixZodiac.plusAngle(aspectAngle).withoutVelocity());
          // 0 and 180 degrees give one position, since +180 and −180 coincide. Other angles give
          // two: a square to 10 degrees gives 100 and 280 degrees.
          if (aspectAngle > 0 && aspectAngle < 180) {
            aspectZodiacs.add(radixZodiac.plusAngle(-aspectAngle).withoutVelocity());
          }
          for (Zodiac aspectZodiac : aspectZodiacs) {
            targets.add(new Target(aspectZodiac, radixPlanet, aspect, 0));
            // Each orbis limit gets its own signed orbis, so entry and exit can be told apart. A
            // rule with orbis 0 gives only the exact passage.
            if (maxOrbis > 0) {
              targets.add(new Target(aspectZodiac.plusAngle(-maxOrbis), radixPlanet, aspect, -maxOrbis));
              targets.add(new Target(aspectZodiac.plusAngle(maxOrbis), radixPlanet, aspect, maxOrbis));
            }
          }
        }
      }
    }
    return Collections.unmodifiableList(targets);
  }

  /**
   * One position to pass, with the radix planet, aspect and signed orbis reported for it.
   */
  private static class Target {
    final Zodiac zodiac;
    final PerspectivePlanet radixPlanet;
    final AspectKind aspect;
    final double orbis;

    Target(Zodiac zodiac, PerspectivePlanet radixPlanet, AspectKind aspect, double orbis) {
      this.zodiac = zodiac;
      this.radixPlanet = radixPlanet;
      this.aspect = aspect;
      this.orbis = orbis;
    }
  }
}
