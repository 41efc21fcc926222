/*
 * Holds one timed aspect of a given kind between a prediction planet and a radix planet, each with
 * its zodiac. One constructor splits a list of dates into a main date and the remaining dates, and
 * the other takes a single date with no further dates. Ordering uses the main date only.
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
   * Shared immutable empty list for aspects that have no further dates.
   */
  public static final List<LocalDate> EMPTY_DATES = Collections.unmodifiableList(new ArrayList<LocalDate>());

  public final LocalDate dateOfAspect;
  public final List<LocalDate> additionalDatesOfAspect;
  public final PerspectivePlanet predictionPlanet;
  public final Zodiac predictionZodiac;
  public final Planet radixPlanet;
  public final Zodiac radixZodiac;
  public final AspectKind aspectKind;

  public TimeLineAspect(List<LocalDate> additionalDatesOfAspect, PerspectivePlanet predictionPlanet, Zodiac predictionZodiac, Planet radixPlanet, Zodiac radixZodiax, AspectKind aspectKind) {
    // The list must hold at least one date, because the copy below drops the first entry. For
    // example, [d1, d2, d3] gives main date d1 and additional dates [d2, d3].
    this.dateOfAspect = additionalDatesOfAspect.get(0);
    if (additionalDatesOfAspect.size() > 0) {
      List<LocalDate> list = new ArrayList<LocalDate>();
      list.addAll(additionalDatesOfAspect);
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

  public TimeLineAspect(LocalDate zonedDateTime, PerspectivePlanet predictionPlanet, Zodiac predictionZodiac, Planet radixPlanet, Zodiac radixZodiax, AspectKind aspectKind) {
    this.dateOfAspect = zonedDateTime;
    this.additionalDatesOfAspect = EMPTY_DATES;
    this.predictionPlanet = predictionPlanet;
    this.predictionZodiac = predictionZodiac;
    this.radixPlanet = radixPlanet;
    this.radixZodiac = radixZodiax;
    this.aspectKind = aspectKind;
  }

  @Override
  public int compareTo(TimeLineAspect timedAspect) {
    // Aspects on the same date compare as 0, whatever their planets or kind.
    return dateOfAspect.compareTo(timedAspect.dateOfAspect);
  }

  @Override
  public String toString() {
    return new StringBuilder().append(dateOfAspect).append(": ").append(predictionPlanet).append(" ").append(aspectKind).append(" ").append(radixPlanet).toString();
  }

}
