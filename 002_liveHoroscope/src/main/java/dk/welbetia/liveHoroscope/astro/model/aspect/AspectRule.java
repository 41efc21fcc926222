package dk.welbetia.liveHoroscope.astro.model.aspect;

import dk.welbetia.liveHoroscope.astro.calc.Angle;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.config.PlanetConfig;
import dk.welbetia.liveHoroscope.mapper.json.JsonProperty;
import dk.welbetia.liveHoroscope.mapper.json.JsonType;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.function.BiConsumer;

/**
 * Aspect rules which determines if an aspect should be registered between two objects.
 * <p>
 * A configured AspectRule can be derived from this rule by letting a {@link PlanetConfig} configure its PPs.
 */
@JsonType(factoryMethod="of")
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
	 * Copies each collection into a TreeSet. This sorts by natural order, drops duplicates and
	 * detaches the rule from later changes to the caller's collections. The copies are wrapped
	 * unmodifiable so the getters can hand them out. A null collection or element throws.
	 */
	public AspectRule(String ruleName, Collection<AspectKind> aspectKinds, Collection<PerspectivePlanet> planets1, Collection<PerspectivePlanet> planets2, double maxAllowedOrbis) {
		this.ruleName = ruleName;
		this.aspectKinds = Collections.unmodifiableSortedSet(new TreeSet<AspectKind>(aspectKinds));
		this.planets1 = Collections.unmodifiableSortedSet(new TreeSet<PerspectivePlanet>(planets1));
		this.planets2 = Collections.unmodifiableSortedSet(new TreeSet<PerspectivePlanet>(planets2));
		this.maxAllowedOrbis = maxAllowedOrbis;
	}

	public static AspectRule of(String ruleName, Collection<AspectKind> aspectKinds, Collection<PerspectivePlanet> planetSet1, Collection<PerspectivePlanet> planetSet2, double maxAllowedOrbis) {
		return new AspectRule(ruleName, aspectKinds, planetSet1, planetSet2, maxAllowedOrbis);
	}

	public String getRuleName() {
		return ruleName;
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
		return maxAllowedOrbis;
	}

	/**
	 * Each with-method builds a new rule and leaves this one unchanged.
	 */
	public AspectRule withRuleName(String ruleName) {
		return new AspectRule(ruleName, this.aspectKinds, this.planets1, this.planets2, this.maxAllowedOrbis);
	}

	public AspectRule withAspectKinds(Collection<AspectKind> aspectKinds) {
		return new AspectRule(this.ruleName, aspectKinds, this.planets1, this.planets2, this.maxAllowedOrbis);
	}

	public AspectRule withPlanets1(Collection<PerspectivePlanet> planets1) {
		return new AspectRule(this.ruleName, this.aspectKinds, planets1, this.planets2, this.maxAllowedOrbis);
	}

	public AspectRule withPlanets2(Collection<PerspectivePlanet> planets2) {
		return new AspectRule(this.ruleName, this.aspectKinds, this.planets1, planets2, this.maxAllowedOrbis);
	}

	public AspectRule withMaxAllowedOrbis(double maxAllowedOrbis) {
		return new AspectRule(this.ruleName, this.aspectKinds, this.planets1, this.planets2, maxAllowedOrbis);
	}

	/**
	 * Returns the first kind in sorted order that lies within maxAllowedOrbis, not the closest
	 * one, or null when none fits. Example: signedAngle -95 gives 95; a 90 kind with
	 * maxAllowedOrbis 6 matches at 5.
	 */
	public AspectKind getAspectKindWithinOrbis(Angle angle) {
		double aspectAngle = Math.abs(angle.signedAngle);
		for (AspectKind kind : this.aspectKinds) {
			double angleOrbis = Math.abs(aspectAngle - kind.aspectAngle);
			if (angleOrbis <= this.maxAllowedOrbis) {
				return kind;
			}
		}
		return null;
	}

	/**
	 * Same first-match search as above, but it also keeps the deviation. Returns null when no kind
	 * fits.
	 */
	public AspectKindOrbis getAspectKindOrbis(Angle angle) {
		double aspectAngle = Math.abs(angle.signedAngle);
		for (AspectKind kind : this.aspectKinds) {
			double orbis = Math.abs(aspectAngle - kind.aspectAngle);
			if (orbis <= this.maxAllowedOrbis) {
				return new AspectKindOrbis(kind, orbis);
			}
		}
		return null;
	}

	/**
	 * Check if the rule is for radix analysis. Essentially it checks the temporality of the first planet1
	 */
	public boolean isRadix() {
		// Only the first of planets1 is inspected, and an empty planets1 throws
		// NoSuchElementException.
		return this.planets1.first().getTemporality().isRadix();
	}

	/**
	 * Check if the rule is for forecast analysis. Essentially it checks the temporality of the first planet1
	 */
	public boolean isForecast() {
		return this.planets1.first().getTemporality().isForecast();
	}

	/**
	 * Symmetric: the pair applies in either orientation across planets1 and planets2.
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

	/**
	 * Find angular aspects between two PPs
	 * <p>
	 * For each found aspect, will visit {@link AngularAspect} ordered by the sign of the angle from pp1 to pp2:
	 * pp1 first when the signed angle is non-negative, otherwise pp2 first.
	 *
	 * @param planetMap
	 *            - the input map of planets and zodiac's
	 * @param pp1
	 *            first planet
	 * @param pp2
	 *            second planet
	 * @param visitor
	 *            the visitor to notify aspects with inclusive orbis
	 */
	public void visitAspect(Map<PerspectivePlanet, Zodiac> planetMap, PerspectivePlanet pp1, PerspectivePlanet pp2, BiConsumer<AngularAspect<PerspectivePlanet, PerspectivePlanet>, Double> visitor) {
		double orbis;
		if (!appliesTo(pp1, pp2)) {
			return;
		}
		// Both PPs must be keys of planetMap. A missing pp1 yields null and fails at angleTo.
		Zodiac z1 = planetMap.get(pp1);
		Zodiac z2 = planetMap.get(pp2);
		Angle angle = z1.angleTo(z2);

		// Unlike getAspectKindWithinOrbis, every kind within orbis is visited, so one pair may
		// report several aspects.
		for (AspectKind aspectKind : getAspectKinds()) {
			orbis = aspectKind.getOrbis(angle);
			if (orbis <= getMaxAllowedOrbis()) {
				// Zero counts as non-negative, so an exact conjunction keeps pp1 first.
				if (angle.signedAngle >= 0) {
					visitor.accept(AngularAspect.of(pp1, pp2, aspectKind, orbis), orbis);
				} else {
					visitor.accept(AngularAspect.of(pp2, pp1, aspectKind, orbis), orbis);
				}
			}
		}

	}

	/**
	 * Find angular aspects between two PPs using the 0 point of the sign to check for aspects
	 * <p>
	 * For each found aspect, will visit {@link AngularAspect} ordered by the sign of the angle from pp1 to pp2:
	 * pp1 first when the signed angle is non-negative, otherwise pp2 first.
	 *
	 * @param planetMap
	 *            - the input map of planets and zodiac's
	 * @param pp1
	 *            first planet
	 * @param pp2
	 *            second planet
	 * @param visitor
	 *            the visitor to notify aspects with inclusive orbis
	 */
	public void visitSignAspect(Map<PerspectivePlanet, Zodiac> planetMap, PerspectivePlanet pp1, PerspectivePlanet pp2, BiConsumer<AngularAspect<PerspectivePlanet, PerspectivePlanet>, Double> visitor) {
		double orbis;
		if (!appliesTo(pp1, pp2)) {
			return;
		}
		// Floors each position to the start of its 30-degree sign, so whole signs are compared.
		// Example: 47.5 / 30 = 1.58, floor 1, giving 30.
		Zodiac z1 = Zodiac.of(30 * Math.floor(planetMap.get(pp1).zodiacAngle / 30));
		Zodiac z2 = Zodiac.of(30 * Math.floor(planetMap.get(pp2).zodiacAngle / 30));
		Angle angle = z1.angleTo(z2);

		for (AspectKind aspectKind : getAspectKinds()) {
			orbis = aspectKind.getOrbis(angle);
			if (orbis <= getMaxAllowedOrbis()) {
				if (angle.signedAngle >= 0) {
					visitor.accept(AngularAspect.of(pp1, pp2, aspectKind, orbis), orbis);
				} else {
					visitor.accept(AngularAspect.of(pp2, pp1, aspectKind, orbis), orbis);
				}
			}
		}

	}

	/**
	 * Find angular aspects between two from the PPs in the forecast objects map and the radix map.
	 *
	 * @param forecastPlanetMap - the input map of planets and zodiac's from the forecast
	 * @param radixPlanetMap - the input map of planets and zodiac's for the radix
	 * @param forecastPlanet the forecast planet
	 * @param radixPlanet the radix planet
	 * @param visitor the visitor to notify aspects with inclusive orbis
	 */
	public void visitForecastAspect(Map<PerspectivePlanet, Zodiac> forecastPlanetMap, Map<PerspectivePlanet, Zodiac> radixPlanetMap, PerspectivePlanet forecastPlanet, PerspectivePlanet radixPlanet, BiConsumer<AngularAspect<PerspectivePlanet, PerspectivePlanet>, Double> visitor) {
		double orbis;
		// appliesTo is symmetric, so the forecast planet may sit in either planets1 or planets2.
		if (!appliesTo(forecastPlanet, radixPlanet)) {
			return;
		}
		// The two positions come from different maps. Each planet must be a key of its own map.
		Zodiac z1 = forecastPlanetMap.get(forecastPlanet);
		Zodiac z2 = radixPlanetMap.get(radixPlanet);
		Angle angle = z1.angleTo(z2);

		for (AspectKind aspectKind : getAspectKinds()) {
			orbis = aspectKind.getOrbis(angle);
			if (orbis <= getMaxAllowedOrbis()) {
				if (angle.signedAngle >= 0) {
					visitor.accept(AngularAspect.of(forecastPlanet, radixPlanet, aspectKind, orbis), orbis);
				} else {
					visitor.accept(AngularAspect.of(forecastPlanet, radixPlanet, aspectKind, orbis), orbis);
				}
			}
		}

	}
	/**
	 * Find angular aspects between two from the PPs in the forecast objects map and the radix map using the Zodiacal 0 points of the signs.
	 *
	 * @param forecastPlanetMap - the input map of planets and zodiac's from the forecast
	 * @param radixPlanetMap - the input map of planets and zodiac's for the radix
	 * @param forecastPlanet the forecast planet
	 * @param radixPlanet the radix planet
	 * @param visitor the visitor to notify aspects with inclusive orbis
	 */
	public void visitSignForecastAspect(Map<PerspectivePlanet, Zodiac> forecastPlanetMap, Map<PerspectivePlanet, Zodiac> radixPlanetMap, PerspectivePlanet forecastPlanet, PerspectivePlanet radixPlanet, BiConsumer<AngularAspect<PerspectivePlanet, PerspectivePlanet>, Double> visitor) {
		double orbis;
		if (!appliesTo(forecastPlanet, radixPlanet)) {
			return;
		}
		// Floors to the sign start as in visitSignAspect. Example: 359 gives 330.
		Zodiac z1 = Zodiac.of(30 * Math.floor(forecastPlanetMap.get(forecastPlanet).zodiacAngle / 30));
		Zodiac z2 = Zodiac.of(30 * Math.floor(radixPlanetMap.get(radixPlanet).zodiacAngle / 30));
		Angle angle = z1.angleTo(z2);

		for (AspectKind aspectKind : getAspectKinds()) {
			orbis = aspectKind.getOrbis(angle);
			if (orbis <= getMaxAllowedOrbis()) {
				if (angle.signedAngle >= 0) {
					visitor.accept(AngularAspect.of(forecastPlanet, radixPlanet, aspectKind, orbis), orbis);
				} else {
					visitor.accept(AngularAspect.of(forecastPlanet, radixPlanet, aspectKind, orbis), orbis);
				}
			}
		}
	}

	/**
	 * Returns a new rule with the PPs passed through planetConfig. Name, aspect kinds and
	 * maxAllowedOrbis carry over, and this rule is unchanged.
	 */
	public AspectRule configure(PlanetConfig planetConfig) {
		SortedSet<PerspectivePlanet> configPlanets1 = planetConfig.configurePlanets(this.planets1);
		SortedSet<PerspectivePlanet> configPlanets2 = planetConfig.configurePlanets(this.planets2);
		return AspectRule.of(this.ruleName, this.aspectKinds, configPlanets1, configPlanets2, this.maxAllowedOrbis);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof AspectRule) {
			AspectRule other  = (AspectRule) obj;
			// Objects.equals boxes maxAllowedOrbis to Double, so NaN equals NaN while 0.0 and -0.0
			// differ. Objects.hash in hashCode boxes the same way, keeping the two consistent.
			return Objects.equals(this.ruleName, other.ruleName) &&
					Objects.equals(this.aspectKinds, other.aspectKinds) &&
					Objects.equals(this.planets1, other.planets1) &&
					Objects.equals(this.planets2, other.planets2) &&
					Objects.equals(this.maxAllowedOrbis, other.maxAllowedOrbis);
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return Objects.hash(ruleName, aspectKinds, planets1, planets2, maxAllowedOrbis);
	}

	@Override
	public String toString() {
		// Only the rule name is shown, so distinct rules sharing a name print alike.
		return ruleName;
	}
}
