/*
 * Holds one orbis rule: a pattern of first object kind, aspect kind, aspect priority and second
 * object kind, plus an adjustable orbis. testPlanet matches the pattern against a planet pair and
 * testHouse against a planet and a house. In both, a null pattern field matches anything, and the
 * orbis plays no part in matching.
 */
package dk.welbetia.liveHoroscope.astro.model.aspect;

import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.model.house.House;

public class OrbisRule {

	public final ObjectKind object1;
	public final AspectKind aspectKind;
	public final AspectPriority aspectPriority;
	public final ObjectKind object2;
	/**
	 * This is the only mutable part of the rule; setOrbis replaces it while the pattern fields
	 * stay fixed.
	 */
	private double orbis;

	public OrbisRule(final ObjectKind object1, final AspectKind aspectKind, final AspectPriority aspectPriority, final ObjectKind object2, final double orbis) {
		this.object1 = object1;
		this.object2 = object2;
		this.aspectKind = aspectKind;
		this.aspectPriority = aspectPriority;
		this.orbis = orbis;
	}

	public void setOrbis(final double orbis) {
		this.orbis = orbis;
	}

	public double getOrbis() {
		return orbis;
	}

	public boolean testPlanet(final Planet planet1, final Planet planet2, final AspectKind aspectKind) {
		// Rejects early when a fixed aspect kind differs, or when a fixed priority differs from
		// the given kind's priority. With a fixed priority, the given kind must not be null, since
		// its priority field is read.
		if ((this.aspectKind != null && aspectKind != this.aspectKind)
				|| (aspectPriority != null && aspectPriority != aspectKind.priority))
			return false;
		{
			boolean result = true;
			if (object1 != null) {
				// MAJOR_PLANET accepts only SUN and MOON, PLANET accepts anything isExtra rejects,
				// and EXTRA accepts only what isExtra counts. Any other object kind never matches
				// this slot.
				switch (object1) {
					case MAJOR_PLANET:
						result = planet1 == Planet.SUN || planet1 == Planet.MOON;
						break;
					case PLANET:
						result = !isExtra(planet1);
						break;
					case EXTRA:
						result = isExtra(planet1);
						break;
					default:
						return false;
				}
				if (!result)
					return false;
			}
		}
		{
			boolean result = true;
			if (object2 != null) {
				switch (object2) {
					case MAJOR_PLANET:
						result = planet2 == Planet.SUN || planet2 == Planet.MOON;
						break;
					case PLANET:
						result = !isExtra(planet2);
						break;
					case EXTRA:
						result = isExtra(planet2);
						break;
					default:
						return false;
				}
				if (!result)
					return false;
			}
		}
		return true;
	}

	public boolean testHouse(final Planet planet, final House house, final AspectKind aspectKind) {
		if ((this.aspectKind != null && aspectKind != this.aspectKind)
				|| (aspectPriority != null && aspectPriority != aspectKind.priority))
			return false;
		{
			boolean result = true;
			if (object1 != null) {
				switch (object1) {
					case MAJOR_PLANET:
						result = planet == Planet.SUN || planet == Planet.MOON;
						break;
					case PLANET:
						result = !isExtra(planet);
						break;
					case EXTRA:
						result = isExtra(planet);
						break;
					default:
						return false;
				}
				if (!result)
					return false;
			}
		}
		{
			boolean result = true;
			if (object2 != null) {
				switch (object2) {
					// AXIS accepts houses whose ordinal is a multiple of 3, so ordinals 0, 3 and 6
					// pass while ordinal 4 fails. HOUSE accepts every house, and any other kind
					// fails.
					case AXIS:
						result = (house.ordinal() % 3) == 0;
						break;
					case HOUSE:
						result = true;
						break;
					default:
						return false;
				}
				if (!result)
					return false;
			}
		}
		return true;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("OrbisRule(").append(object1).append(" ").append(aspectKind).append("/").append(aspectPriority)
				.append(" ").append(object2).append(")");
		return sb.toString();
	}

	/**
	 * A planet counts as extra when it is in either HOROSCOPE_EXTRAS or HOUSE_PLANETS.
	 */
	private boolean isExtra(final Planet planet) {
		return Planet.HOROSCOPE_EXTRAS.contains(planet)
				|| Planet.HOUSE_PLANETS.contains(planet);
	}

}
