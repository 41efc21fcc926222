/*
 * Lists the six combinations of centricity and temporality used by the model, each with a short
 * name. of finds the constant for a combination, and the with-methods swap one part through it.
 * Declaration order is the enum's natural order, which PerspectivePlanet uses when sorting.
 */
package dk.welbetia.liveHoroscope.astro.model;

import dk.welbetia.liveHoroscope.astro.calc.Centricity;
import dk.welbetia.liveHoroscope.astro.calc.Temporality;

public enum Perspective {

	// ################ INSTANCES -------------------------

	RADIX("R", Centricity.GEOCENTRIC, Temporality.RADIX),
	HELIO("H", Centricity.HELIOCENTRIC, Temporality.RADIX),
	PROGRESSED("P", Centricity.GEOCENTRIC, Temporality.SECONDARY),
	HELIO_PROGRESSED("HP", Centricity.HELIOCENTRIC, Temporality.SECONDARY),
	TRANSIT("T", Centricity.GEOCENTRIC, Temporality.TRANSIT),
	HELIO_TRANSIT("HT", Centricity.HELIOCENTRIC, Temporality.TRANSIT);

	/** Same as PROGRESSED (the name used by the forecast code) */
	public static final Perspective PROGRESS = PROGRESSED;

	// ################ PROPERTIES -------------------------

	public final String shortName;
	public final Centricity centricity;
	public final Temporality temporality;

	// ################ CONSTRUCTOR -------------------------

	Perspective(String shortName, Centricity centricity, Temporality temporality) {
		this.shortName = shortName;
		this.centricity = centricity;
		this.temporality = temporality;
	}

	// ################ STATIC FACTORIES -------------------------

	public static Perspective of(Centricity centricity, Temporality temporality) {
		// Linear search over all constants. It returns null when no constant has that pair, for
		// example on a null argument, so withCentricity and withTemporality can return null too.
		for(Perspective p : Perspective.values()) {
			if(p.centricity.equals(centricity) && p.temporality.equals(temporality)) return p;
		}
		return null;
	}

	// ################ WITH-METHODS -------------------------

	public Perspective withCentricity(Centricity centricity) {
		return of(centricity, temporality);
	}

	public Perspective withTemporality(Temporality temporality) {
		return of(centricity, temporality);
	}

	// ################ METHODS -------------------------

	@Override
	public String toString() {
		// Built from the two parts; shortName is not used here.
		return centricity+"-"+temporality;
	}
}
