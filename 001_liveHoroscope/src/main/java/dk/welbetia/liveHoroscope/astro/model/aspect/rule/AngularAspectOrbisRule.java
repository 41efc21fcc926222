/*
 * A named rule, read and written as JSON through its annotated fields and the of factory, that
 * pairs two planet sets with a set of aspect kinds and a maximum orbis. Each visit method first
 * uses appliesTo to check that the two planets fall one in each set, in either order. It then
 * takes the angle between their zodiac positions, either exact or snapped to the start of their
 * 30-degree sign. Every aspect kind whose orbis is within the maximum is passed to the visitor
 * together with that orbis. The with methods return changed copies, and the prediction variants
 * look the two planets up in separate maps.
 */
package dk.welbetia.liveHoroscope.astro.model.aspect.rule;

import dk.welbetia.liveHoroscope.astro.calc.Angle;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.astro.model.aspect.AspectKind;
import dk.welbetia.liveHoroscope.astro.model.aspect.angle.AngularAspect;
import dk.welbetia.liveHoroscope.mapper.json.JsonProperty;
import dk.welbetia.liveHoroscope.mapper.json.JsonType;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.function.BiConsumer;

@JsonType(factoryMethod="of")
public class AngularAspectOrbisRule {
  @JsonProperty(value="ruleName", getMethod="getRuleName")
  private String ruleName;
  @JsonProperty(value="aspectKinds", getMethod="getAspectKinds")
  private SortedSet<AspectKind> aspectKinds;
  @JsonProperty(value="planets1", getMethod="getPlanets1")
  private SortedSet<PerspectivePlanet> planets1;
  @JsonProperty(value="planets2", getMethod="getPlanets2")
  private SortedSet<PerspectivePlanet> planets2;
  @JsonProperty(value="maxAllowedOrbis", getMethod="getMaxAllowedOrbis")
  private double maxAllowedOrbis;

  /**
   * Each collection is copied into a new TreeSet, so duplicates collapse, the elements are kept in
   * their natural order and a null collection fails here; later changes to the caller's
   * collections do not reach the rule.
   */
  public AngularAspectOrbisRule(
      final String ruleName,
      final Collection<AspectKind> aspectKinds,
      final Collection<PerspectivePlanet> planets1,
      final Collection<PerspectivePlanet> planets2,
      final double maxAllowedOrbis
  ) {
    super();
    this.ruleName = ruleName;
    this.aspectKinds = Collections.unmodifiableSortedSet(new TreeSet<>(aspectKinds));
    this.planets1 = Collections.unmodifiableSortedSet(new TreeSet<>(planets1));
    this.planets2 = Collections.unmodifiableSortedSet(new TreeSet<>(planets2));
    this.maxAllowedOrbis = maxAllowedOrbis;
  }

  public static AngularAspectOrbisRule of(String ruleName, Collection<AspectKind> aspectKinds,
      Collection<PerspectivePlanet> planets1, Collection<PerspectivePlanet> planets2, double maxAllowedOrbis) {
    return new AngularAspectOrbisRule(ruleName, aspectKinds, planets1, planets2, maxAllowedOrbis);
  }

  public String getRuleName() {
    return ruleName;
  }

  public SortedSet<AspectKind> getAspectKinds() {
    return aspectKinds;
  }

  public SortedSet<PerspectivePlanet> getPlanets1() {
    return planets1;
  }

  public SortedSet<PerspectivePlanet> getPlanets2() {
    return planets2;
  }

  public double getMaxAllowedOrbis() {
    return maxAllowedOrbis;
  }

  /**
   * Each with method rebuilds the whole rule through the constructor, so the sets are copied again
   * and the original rule is left as it was.
   */
  public AngularAspectOrbisRule withRuleName(String ruleName) {
    return new AngularAspectOrbisRule(ruleName, aspectKinds, planets1, planets2, maxAllowedOrbis);
  }

  public AngularAspectOrbisRule withAspectKinds(Collection<AspectKind> aspectKinds) {
    return new AngularAspectOrbisRule(ruleName, aspectKinds, planets1, planets2, maxAllowedOrbis);
  }

  public AngularAspectOrbisRule withPlanets1(Collection<PerspectivePlanet> planets1) {
    return new AngularAspectOrbisRule(ruleName, aspectKinds, planets1, planets2, maxAllowedOrbis);
  }

  public AngularAspectOrbisRule withPlanets2(Collection<PerspectivePlanet> planets2) {
    return new AngularAspectOrbisRule(ruleName, aspectKinds, planets1, planets2, maxAllowedOrbis);
  }

  public AngularAspectOrbisRule withMaxAllowedOrbis(double maxAllowedOrbis) {
    return new AngularAspectOrbisRule(ruleName, aspectKinds, planets1, planets2, maxAllowedOrbis);
  }

  /**
   * The check is symmetric, so the rule applies when one planet is in planets1 and the other in
   * planets2, whichever argument holds which.
   */
  public boolean appliesTo(PerspectivePlanet pp1, PerspectivePlanet pp2) {
    boolean appliesTo = false;
    if (getPlanets1().contains(pp1) && getPlanets2().contains(pp2)) {
      appliesTo = true;
    }
    if (getPlanets1().contains(pp2) && getPlanets2().contains(pp1)) {
      appliesTo = true;
    }
    return appliesTo;
  }

  public void visitAspect(
      final Map<PerspectivePlanet, Zodiac> planetMap,
      final PerspectivePlanet pp1,
      final PerspectivePlanet pp2,
      final BiConsumer<AngularAspect<PerspectivePlanet, PerspectivePlanet>, Double> visitor) {
    if (!appliesTo(pp1, pp2)) {
      return;
    }

    // Both planets must be keys of planetMap; a missing key gives null, and the angleTo call then
    // throws a NullPointerException.
    Angle angle = planetMap.get(pp1).angleTo(planetMap.get(pp2));

    // The same planet pair can yield several aspects, one for each kind whose orbis passes,
    // visited in the sorted order of the kinds.
    for (var k : getAspectKinds()) {
      double orbis = k.getOrbis(angle);
      if (orbis <= getMaxAllowedOrbis()) {
        // A negative signed angle swaps the two planets, so the pair is handed to the visitor in
        // the opposite order.
        if (angle.signedAngle >= 0) {
          visitor.accept(
              AngularAspect.<PerspectivePlanet, PerspectivePlanet> of(pp1, pp2, k, orbis), orbis);
        } else {
          visitor.accept(
              AngularAspect.<PerspectivePlanet, PerspectivePlanet> of(pp2, pp1, k, orbis), orbis);
        }
      }
    }
  }

  public void visitSignAspect(
      final Map<PerspectivePlanet, Zodiac> planetMap,
      final PerspectivePlanet pp1,
      final PerspectivePlanet pp2,
      final BiConsumer<AngularAspect<PerspectivePlanet, PerspectivePlanet>, Double> visitor) {
    if (!appliesTo(pp1, pp2)) {
      return;
    }

    // Snaps each position down to the start of its 30-degree sign, e.g. 47.5 gives floor(1.583) =
    // 1 and so 30, so that only whole-sign distances are compared.
    var z1 = Zodiac.of(30 * Math.floor(planetMap.get(pp1).zodiacAngle / 30.0));
    var z2 = Zodiac.of(30 * Math.floor(planetMap.get(pp2).zodiacAngle / 30.0));

    Angle angle = z1.angleTo(z2);

    for (var k : getAspectKinds()) {
      double orbis = k.getOrbis(angle);
      if (orbis <= getMaxAllowedOrbis()) {
        if (angle.signedAngle >= 0) {
          visitor.accept(
              AngularAspect.<PerspectivePlanet, PerspectivePlanet> of(pp1, pp2, k, orbis), orbis);
        } else {
          visitor.accept(
              AngularAspect.<PerspectivePlanet, PerspectivePlanet> of(pp2, pp1, k, orbis), orbis);
        }
      }
    }
  }

  public void visitPredictionAspect(
      final Map<PerspectivePlanet, Zodiac> predictionPlanetMap,
      final Map<PerspectivePlanet, Zodiac> radixPlanetMap,
      final PerspectivePlanet predictionPlanet,
      final PerspectivePlanet radixPlanet,
      final BiConsumer<AngularAspect<PerspectivePlanet, PerspectivePlanet>, Double> visitor) {
    if (!appliesTo(predictionPlanet, radixPlanet)) {
      return;
    }

    // The prediction planet is looked up in the prediction map and the radix planet in the radix
    // map, so each planet must be present in its own map.
    Angle angle = predictionPlanetMap.get(predictionPlanet).angleTo(radixPlanetMap.get(radixPlanet));

    for (var k : getAspectKinds()) {
      double orbis = k.getOrbis(angle);
      if (orbis <= getMaxAllowedOrbis()) {
        if (angle.signedAngle >= 0) {
          visitor.accept(
              AngularAspect.<PerspectivePlanet, PerspectivePlanet> of(predictionPlanet, radixPlanet, k, orbis),
              orbis);
        } else {
          visitor.accept(
              AngularAspect.<PerspectivePlanet, PerspectivePlanet> of(predictionPlanet, radixPlanet, k, orbis),
              orbis);
        }
      }
    }
  }

  public void visitSignPredictionAspect(
      final Map<PerspectivePlanet, Zodiac> predictionPlanetMap,
      final Map<PerspectivePlanet, Zodiac> radixPlanetMap,
      final PerspectivePlanet predictionPlanet,
      final PerspectivePlanet radixPlanet,
      final BiConsumer<AngularAspect<PerspectivePlanet, PerspectivePlanet>, Double> visitor) {
    if (!appliesTo(predictionPlanet, radixPlanet)) {
      return;
    }

    // Uses the same 30-degree snapping as visitSignAspect, applied to each planet in its own map.
    var z1 = Zodiac.of(30 * Math.floor(predictionPlanetMap.get(predictionPlanet).zodiacAngle / 30.0));
    var z2 = Zodiac.of(30 * Math.floor(radixPlanetMap.get(radixPlanet).zodiacAngle / 30.0));

    Angle angle = z1.angleTo(z2);

    for (var k : getAspectKinds()) {
      double orbis = k.getOrbis(angle);
      if (orbis <= getMaxAllowedOrbis()) {
        if (angle.signedAngle >= 0) {
          visitor.accept(
              AngularAspect.<PerspectivePlanet, PerspectivePlanet> of(predictionPlanet, radixPlanet, k, orbis),
              orbis);
        } else {
          visitor.accept(
              AngularAspect.<PerspectivePlanet, PerspectivePlanet> of(predictionPlanet, radixPlanet, k, orbis),
              orbis);
        }
      }
    }
  }

  @Override
  public String toString() {
    // Only the rule name is shown, so two rules with the same name print the same.
    return ruleName;
  }

}
