/*
 * Holds one dated aspect between a prediction planet and a radix planet, with the zodiac of each.
 * dateOfAspect is the first occurrence, and any further occurrence dates are kept alongside it.
 * Instances are ordered by that first date.
 */
package dk.welbetia.liveHoroscope.gui.util;

import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.astro.model.aspect.AspectKind;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TimeLineAspect implements Comparable<TimeLineAspect> {

	/**
	 * A shared unmodifiable empty list, used when there are no additional dates.
	 */
	public static final List<LocalDate> EMPTY_DATES = Collections.unmodifiableList(new ArrayList<>());
	public final LocalDate dateOfAspect;
	public final List<LocalDate> additionalDatesOfAspect;
	public final PerspectivePlanet predictionPlanet;
	public final Zodiac predictionZodiac;
	public final Planet radixPlanet;
	public final Zodiac radixZodiac;
	public final AspectKind aspectKind;
	
	public TimeLineAspect(List<LocalDate> dates, PerspectivePlanet predictionPlanet, Zodiac predictionZodiac, Planet radixPlanet, Zodiac radixZodiax, AspectKind aspectKind) {
		// The list must hold at least one date, since get(0) runs first. The remaining dates are
		// copied into a new unmodifiable list, so later changes to the caller's list do not reach
		// this object.
		this.dateOfAspect = dates.get(0);
		if (dates.size() > 0) {
			List<LocalDate> list = new ArrayList<>();
			list.addAll(dates);
			list.remove(0);
			this.additionalDatesOfAspect = Collections.unmodifiableList(list);
		} else {
			this.additionalDatesOfAspect = EMPTY_DATES;
		}
		this.predictionPlanet = predictionPlanet;
		this.predictionZodiac = predictionZodiac;
		this.radixPlanet = radixPlanet;
		this.radixZodiac = radixZodiax;
		this.aspectKind = aspectKind;
	}

	public TimeLineAspect(LocalDate dateOfAspect, PerspectivePlanet predictionPlanet, Zodiac predictionZodiac, Planet radixPlanet, Zodiac radixZodiax, AspectKind aspectKind) {
		this.dateOfAspect = dateOfAspect;
		this.additionalDatesOfAspect = EMPTY_DATES;
		this.predictionPlanet = predictionPlanet;
		this.predictionZodiac = predictionZodiac;
		this.radixPlanet = radixPlanet;
		this.radixZodiac = radixZodiax;
		this.aspectKind = aspectKind;
	}

	@Override
	public int compareTo(TimeLineAspect timedAspect) {
		return this.dateOfAspect.compareTo(timedAspect.dateOfAspect);
	}

	@Override
	public String toString() {
		return dateOfAspect + ": " + predictionPlanet + " " + aspectKind + " " + radixPlanet;
	}
}
