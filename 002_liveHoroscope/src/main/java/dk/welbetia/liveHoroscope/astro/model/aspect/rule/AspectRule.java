/*
 * Holds one aspect rule: the aspect kinds to look for, two sets of perspective planets that may
 * form a pair, and the largest orbis accepted. Rules are immutable; the with methods and configure
 * build new instances through the constructor, which copies every collection into a sorted set.
 * Each visit method first checks with appliesTo that the rule covers the pair. It then measures
 * the angle between the two zodiac positions, either exact or cut to the start of their sign, and
 * passes every aspect kind within the orbis limit to the visitor together with its orbis.
 */
package dk.welbetia.liveHoroscope.astro.model.aspect.rule;

import dk.welbetia.liveHoroscope.astro.calc.Angle;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.astro.model.aspect.AspectKind;
import dk.welbetia.liveHoroscope.astro.model.aspect.angle.AngularAspect;
import dk.welbetia.liveHoroscope.config.PlanetConfig;
import dk.welbetia.liveHoroscope.mapper.json.JsonProperty;
import dk.welbetia.liveHoroscope.mapper.json.JsonType;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.function.BiConsumer;

@JsonType(factoryMethod = "of")
public class AspectRule {
    @JsonProperty(value = "ruleName", getMethod = "getRuleName")
    private String ruleName;
    @JsonProperty(value = "aspectKinds", getMethod = "getAspectKinds")
    private SortedSet<AspectKind> aspectKinds;
    @JsonProperty(value = "planets1", getMethod = "getPlanets1")
    private SortedSet<PerspectivePlanet> planets1;
    @JsonProperty(value = "planets2", getMethod = "getPlanets2")
    private SortedSet<PerspectivePlanet> planets2;
    @JsonProperty(value = "maxAllowedOrbis", getMethod = "getMaxAllowedOrbis")
    private double maxAllowedOrbis;

    /**
     * Copying into TreeSets drops duplicates and sorts by the elements' natural order, which also
     * fixes the order in which aspect kinds are tried later; the element types must be comparable
     * and the collections non-null.
     */
    public AspectRule(final String ruleName, final Collection<AspectKind> aspectKinds, final Collection<PerspectivePlanet> planets1, final Collection<PerspectivePlanet> planets2, final double maxAllowedOrbis) {
        this.ruleName = ruleName;
        this.aspectKinds = Collections.unmodifiableSortedSet(new TreeSet<>(aspectKinds));
        this.planets1 = Collections.unmodifiableSortedSet(new TreeSet<>(planets1));
        this.planets2 = Collections.unmodifiableSortedSet(new TreeSet<>(planets2));
        this.maxAllowedOrbis = maxAllowedOrbis;
    }

    public static AspectRule of(final String ruleName, final Collection<AspectKind> aspectKinds, final Collection<PerspectivePlanet> planetSet1, final Collection<PerspectivePlanet> planetSet2, final double maxAllowedOrbis) {
        return new AspectRule(ruleName, aspectKinds, planetSet1, planetSet2, maxAllowedOrbis);
    }

    public String getRuleName() {
        return this.ruleName;
    }
    public SortedSet<AspectKind> getAspectKinds() {
        return this.aspectKinds;
    }
    public SortedSet<PerspectivePlanet> getPlanets1() {
        return this.planets1;
    }
    public SortedSet<PerspectivePlanet> getPlanets2() {
        return this.planets2;
    }
    public double getMaxAllowedOrbis() {
        return this.maxAllowedOrbis;
    }

    /**
     * Each with method leaves this rule unchanged and returns a copy that differs in one field.
     */
    public AspectRule withRuleName(final String ruleName) {
        return new AspectRule(ruleName, this.aspectKinds, this.planets1, this.planets2, this.maxAllowedOrbis);
    }
    public AspectRule withAspectKinds(final Collection<AspectKind> aspectKinds) {
        return new AspectRule(this.ruleName, aspectKinds, this.planets1, this.planets2, this.maxAllowedOrbis);
    }
    public AspectRule withPlanets1(final Collection<PerspectivePlanet> planets1) {
        return new AspectRule(this.ruleName, this.aspectKinds, planets1, this.planets2, this.maxAllowedOrbis);
    }
    public AspectRule withPlanets2(final Collection<PerspectivePlanet> planets2) {
        return new AspectRule(this.ruleName, this.aspectKinds, this.planets1, planets2, this.maxAllowedOrbis);
    }
    public AspectRule withMaxAllowedOrbis(final double maxAllowedOrbis) {
        return new AspectRule(this.ruleName, this.aspectKinds, this.planets1, this.planets2, maxAllowedOrbis);
    }

    /**
     * Returns the first kind in sorted order whose angle lies within maxAllowedOrbis of the
     * unsigned angle, or null if none does; for example a signed angle of -95 with a 90 degree
     * kind and a limit of 6 gives a difference of 5, so that kind is returned.
     */
    public AspectKind getAspectKindWithinOrbis(final Angle angle) {
        final double absAngle = Math.abs(angle.signedAngle);
        for (final AspectKind ak : aspectKinds) {
            if (Math.abs(absAngle - ak.aspectAngle) <= maxAllowedOrbis) {
                return ak;
            }
        }
        return null;
    }

    /**
     * Reads only the temporality of the first planet in planets1, so planets1 must not be empty,
     * because first() on an empty sorted set throws NoSuchElementException.
     */
    public boolean isRadix() {
        return planets1.first().getTemporality().isRadix();
    }
    public boolean isForecast() {
        return planets1.first().getTemporality().isForecast();
    }

    /**
     * The pair matches in either orientation, so (a, b) and (b, a) give the same result.
     */
    public boolean appliesTo(final PerspectivePlanet pp1, final PerspectivePlanet pp2) {
        boolean appliesTo = false;
        if (getPlanets1().contains(pp1) && getPlanets2().contains(pp2)) {
            appliesTo = true;
        }
        if (getPlanets1().contains(pp2) && getPlanets2().contains(pp1)) {
            appliesTo = true;
        }
        return appliesTo;
    }

    /**
     * Both planets must be keys of planetMap; several kinds can be reported for one pair when each
     * passes the orbis test.
     */
    public void visitAspect(final Map<PerspectivePlanet, Zodiac> planetMap, final PerspectivePlanet pp1, final PerspectivePlanet pp2, final BiConsumer<AngularAspect<PerspectivePlanet, PerspectivePlanet>, Double> visitor) {
        if (!appliesTo(pp1, pp2)) { return; }
        final Angle angle = planetMap.get(pp1).angleTo(planetMap.get(pp2));
        for (final AspectKind k : getAspectKinds()) {
            final double orbis = k.getOrbis(angle);
            if (orbis <= getMaxAllowedOrbis()) {
                // A non-negative signed angle keeps pp1 first in the aspect; a negative one puts
                // pp2 first.
                if (angle.signedAngle >= 0d) {
                    visitor.accept(AngularAspect.of(pp1, pp2, k, orbis), orbis);
                } else {
                    visitor.accept(AngularAspect.of(pp2, pp1, k, orbis), orbis);
                }
            }
        }
    }

    public void visitSignAspect(final Map<PerspectivePlanet, Zodiac> planetMap, final PerspectivePlanet pp1, final PerspectivePlanet pp2, final BiConsumer<AngularAspect<PerspectivePlanet, PerspectivePlanet>, Double> visitor) {
        if (!appliesTo(pp1, pp2)) { return; }
        // positions are truncated to the start of their 30 degree sign
        final Zodiac z1 = Zodiac.of(30 * Math.floor(planetMap.get(pp1).zodiacAngle / 30d));
        final Zodiac z2 = Zodiac.of(30 * Math.floor(planetMap.get(pp2).zodiacAngle / 30d));
        final Angle angle = z1.angleTo(z2);
        for (final AspectKind k : getAspectKinds()) {
            final double orbis = k.getOrbis(angle);
            if (orbis <= getMaxAllowedOrbis()) {
                if (angle.signedAngle >= 0d) {
                    visitor.accept(AngularAspect.of(pp1, pp2, k, orbis), orbis);
                } else {
                    visitor.accept(AngularAspect.of(pp2, pp1, k, orbis), orbis);
                }
            }
        }
    }

    /**
     * Unlike visitAspect, the two planets are looked up in separate maps, the first in
     * predictionPlanetMap and the second in radixPlanetMap, and each must be a key of its own map.
     */
    public void visitPredictionAspect(final Map<PerspectivePlanet, Zodiac> predictionPlanetMap, final Map<PerspectivePlanet, Zodiac> radixPlanetMap, final PerspectivePlanet predictionPlanet, final PerspectivePlanet radixPlanet, final BiConsumer<AngularAspect<PerspectivePlanet, PerspectivePlanet>, Double> visitor) {
        if (!appliesTo(predictionPlanet, radixPlanet)) { return; }
        final Angle angle = predictionPlanetMap.get(predictionPlanet).angleTo(radixPlanetMap.get(radixPlanet));
        for (final AspectKind k : getAspectKinds()) {
            final double orbis = k.getOrbis(angle);
            // Each kind within the limit is reported with the prediction planet first and the
            // radix planet second.
            if (orbis <= getMaxAllowedOrbis()) {
                if (angle.signedAngle >= 0d) {
                    visitor.accept(AngularAspect.of(predictionPlanet, radixPlanet, k, orbis), orbis);
                } else {
                    visitor.accept(AngularAspect.of(predictionPlanet, radixPlanet, k, orbis), orbis);
                }
            }
        }
    }

    public void visitSignPredictionAspect(final Map<PerspectivePlanet, Zodiac> predictionPlanetMap, final Map<PerspectivePlanet, Zodiac> radixPlanetMap, final PerspectivePlanet predictionPlanet, final PerspectivePlanet radixPlanet, final BiConsumer<AngularAspect<PerspectivePlanet, PerspectivePlanet>, Double> visitor) {
        if (!appliesTo(predictionPlanet, radixPlanet)) { return; }
        // Both positions are cut to the start of their sign, as in visitSignAspect, before the
        // angle is measured.
        final Zodiac z1 = Zodiac.of(30 * Math.floor(predictionPlanetMap.get(predictionPlanet).zodiacAngle / 30d));
        final Zodiac z2 = Zodiac.of(30 * Math.floor(radixPlanetMap.get(radixPlanet).zodiacAngle / 30d));
        final Angle angle = z1.angleTo(z2);
        for (final AspectKind k : getAspectKinds()) {
            final double orbis = k.getOrbis(angle);
            if (orbis <= getMaxAllowedOrbis()) {
                if (angle.signedAngle >= 0d) {
                    visitor.accept(AngularAspect.of(predictionPlanet, radixPlanet, k, orbis), orbis);
                } else {
                    visitor.accept(AngularAspect.of(predictionPlanet, radixPlanet, k, orbis), orbis);
                }
            }
        }
    }

    /**
     * Only the two planet sets pass through planetConfig; name, kinds and orbis carry over
     * unchanged, and the result is a new rule built through of.
     */
    public AspectRule configure(final PlanetConfig planetConfig) {
        final SortedSet<PerspectivePlanet> configPlanets1 = planetConfig.configurePlanets(planets1);
        final SortedSet<PerspectivePlanet> configPlanets2 = planetConfig.configurePlanets(planets2);
        return of(ruleName, aspectKinds, configPlanets1, configPlanets2, maxAllowedOrbis);
    }

    @Override
    public boolean equals(final Object o){
        if (o instanceof AspectRule) {
            final AspectRule other = (AspectRule) o;
            // maxAllowedOrbis is boxed to Double here, so Double.equals applies: NaN equals NaN,
            // while 0.0 and -0.0 differ.
            if (Objects.equals(ruleName, other.ruleName) &&
                Objects.equals(aspectKinds, other.aspectKinds) &&
                Objects.equals(planets1, other.planets1) &&
                Objects.equals(planets2, other.planets2) &&
                Objects.equals(maxAllowedOrbis, other.maxAllowedOrbis)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode(){
        // Hashes the same five fields that equals compares, keeping the two consistent.
        return Objects.hash(ruleName, aspectKinds, planets1, planets2, maxAllowedOrbis);
    }

    @Override
    public String toString() {
        // Only the name is returned, so two rules with the same name give the same string.
        return ruleName;
    }
}
