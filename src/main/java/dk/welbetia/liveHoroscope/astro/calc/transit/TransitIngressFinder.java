package dk.welbetia.liveHoroscope.astro.calc.transit;

import dk.welbetia.liveHoroscope.astro.calc.Ayanamsa;
import dk.welbetia.liveHoroscope.astro.calc.Centricity;
import dk.welbetia.liveHoroscope.astro.calc.JulianDay;
import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.calc.SwissEphemerisCalculator;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.calc.numeric.NumericAnalysis;
import dk.welbetia.liveHoroscope.astro.calc.numeric.Result;
import dk.welbetia.liveHoroscope.astro.calc.stationary.JulianDayPeriod;
import dk.welbetia.liveHoroscope.astro.calc.stationary.MonotonePeriod;
import dk.welbetia.liveHoroscope.astro.calc.stationary.StationaryTime;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.function.Function;

/**
 * Finds the times where the (geocentric, tropical) outer planets enter the signs between two days.
 * <p>
 * For Jupiter, Saturn, Uranus and Neptune the sign ingresses (0&deg; of each sign) are found.
 * For Pluto and the slower dwarf planets the decanate ingresses (0&deg;, 10&deg; and 20&deg; of each
 * sign) are found. A position passed several times (retrograde motion) gives several times.
 */
public class TransitIngressFinder {

  /** A quarter of an arc second, in degrees */
  private static final double ZODIAC_PRECISION = 6.944444444444444e-05;
  private static final double DAYS_PER_YEAR = 365.25;
  /**
   * The upper cap keeps each sub period within a quarter orbit, or 80 days, so the position moves
   * monotonically over it.
   */
  private static final double MAX_PERIOD_DAYS = 80;

  private final SwissEphemerisCalculator calculator = SwissEphemerisCalculator.getInstance();
  private final Ayanamsa ayanamsa = Ayanamsa.TROPICAL;
  private final Centricity centricity = Centricity.GEOCENTRIC;
  /**
   * Used only for the dates and times shown in the text.
   */
  private final ZoneId zone = ZoneId.of("Europe/Copenhagen");

  private final JulianDay fromDay;
  private final JulianDay toDay;

  /** Ingress position -&gt; times of ingress, for each planet */
  private final Map<Planet, SortedMap<Zodiac, SortedMap<JulianDay, Zodiac>>> transitMap = new TreeMap<>();
  /** Planets that could not be calculated, with the reason */
  private final Map<Planet, String> errorMap = new TreeMap<>();

  /**
   * Find the ingress transits between two days.
   * @param fromDay first day of period
   * @param toDay last day of period
   */
  public TransitIngressFinder(JulianDay fromDay, JulianDay toDay) {
    this.fromDay = fromDay;
    this.toDay = toDay;
    // The constructor does all the calculation, so displayTransits only formats stored results.
    findTransitIngress();
  }

  /**
   * Write the ingress transits, grouped by planet and ingress position.
   * @param out receiver of the text
   */
  public void displayTransits(StringBuilder out) {
    out.append(String.format("Transit Ingress %s - %s%n",
        fromDay.toZonedDateTime(zone).toLocalDate(), toDay.toZonedDateTime(zone).toLocalDate()));
    if (transitMap.isEmpty() && errorMap.isEmpty()) {
      out.append(String.format("%nIngen ingress transitter i perioden.%n"));
      return;
    }
    transitMap.forEach((planet, positionMap) ->
        positionMap.forEach((ingressZodiac, dayMap) -> {
          // Example: a signAngle of 20 gives 2, shown as "3. DEKANAT". Rounding absorbs values
          // such as 9.9999 from the search.
          int decan = (int) Math.round(ingressZodiac.signAngle / 10) % 3;
          String decanateText = (decan == 0) ? "" : ", " + (decan + 1) + ". DEKANAT";
          out.append(String.format("%n"));
          out.append(String.format("%s-T %s%s:%n", planet, ingressZodiac.sign, decanateText));
          dayMap.forEach((jd, z) -> {
            ZonedDateTime zdt = jd.toZonedDateTime(zone);
            out.append(String.format("%s %02d:%02d: %s%n", zdt.toLocalDate(), zdt.getHour(), zdt.getMinute(), z));
          });
        }));
    errorMap.forEach((planet, reason) -> {
      out.append(String.format("%n"));
      out.append(String.format("%s-T kan ikke beregnes: %s%n", planet, reason));
    });
  }

  private void findTransitIngress() {
    // An empty or reversed period calculates nothing, and the text reports no ingress transits.
    if (fromDay.compareTo(toDay) >= 0) {
      return;
    }
    List<Zodiac> signIngressPositions = new ArrayList<>();
    List<Zodiac> decanateIngressPositions = new ArrayList<>();
    for (int sign = 0; sign < 12; sign++) {
      signIngressPositions.add(Zodiac.of(30.0 * sign));
      for (int decan = 0; decan < 3; decan++) {
        decanateIngressPositions.add(Zodiac.of(30.0 * sign + 10.0 * decan));
      }
    }

    for (Planet planet : Planet.OUTER_PLANETS) {
      // Depends on the order of the Planet constants: PLUTO and every constant after it get
      // decanates.
      final List<Zodiac> ingressPositions = (planet.compareTo(Planet.PLUTO) >= 0) ? decanateIngressPositions : signIngressPositions;
      try {
        findPlanetIngress(planet, ingressPositions);
      } catch (RuntimeException e) {
        transitMap.remove(planet);
        errorMap.put(planet, e.getMessage());
      }
    }
  }

  private void findPlanetIngress(Planet planet, List<Zodiac> ingressPositions) {
    final Function<JulianDay, Zodiac> fz = calculator.julianDayToZodiacFunction(planet, centricity, ayanamsa, false);
    for (JulianDayPeriod period : monotonePeriods(ayanamsa, centricity, planet, fromDay, toDay)) {
      final Zodiac fromZodiac = fz.apply(period.getFromJd());
      final Zodiac toZodiac = fz.apply(period.getToJd());
      for (Zodiac ingressZodiac : ingressPositions) {
        if (!ingressZodiac.isBetween(fromZodiac, toZodiac)) {
          continue;
        }
        Result<JulianDay, Zodiac> r = NumericAnalysis.findJulianDayForZodiac(
            fz, ingressZodiac,
            period.getFromJd(), period.getToJd(),
            0, ZODIAC_PRECISION);
        if (r != null) {
          // Positions are ordered by Zodiac.positionComparable, and the times for each position by
          // JulianDay.
          transitMap
              .computeIfAbsent(planet, p -> new TreeMap<>(Zodiac.positionComparable))
              .computeIfAbsent(ingressZodiac, z -> new TreeMap<>())
              .put(r.getT(), r.getV());
        }
      }
    }
  }

  /**
   * Divide a period into sub periods where the planet moves monotone: between the stationary
   * times of the planet (geocentric planets that can be stationary), and at most a quarter
   * orbit (max. 80 days) long.
   *
   * @param ayanamsa   The ayanamsa.
   * @param centricity The centricity.
   * @param planet     The planet.
   * @param fromJd     Start of period.
   * @param toJd       End of period.
   * @return consecutive sub periods from fromJd to toJd.
   */
  static List<JulianDayPeriod> monotonePeriods(Ayanamsa ayanamsa, Centricity centricity, Planet planet, JulianDay fromJd, JulianDay toJd) {
    List<JulianDayPeriod> periods = new ArrayList<>();
    if (fromJd.compareTo(toJd) >= 0) {
      return periods;
    }
    final double maxDays = maxPeriodDays(planet);
    // Only geocentric positions have stations. All other cases are split by length alone.
    if (centricity == Centricity.GEOCENTRIC && StationaryTime.getInstance().canBeStationary(planet)) {
      for (JulianDayPeriod jdp : MonotonePeriod.monotonePeriodIterable(ayanamsa, planet, fromJd, toJd)) {
        // Skips empty periods, for example when a station falls on fromJd.
        if (jdp.getFromJd().compareTo(jdp.getToJd()) >= 0) {
          continue;
        }
        for (JulianDayPeriod subPeriod : JulianDayPeriod.dividePeriodIterable(jdp.getFromJd(), jdp.getToJd(), maxDays)) {
          periods.add(subPeriod);
        }
      }
    } else {
      for (JulianDayPeriod subPeriod : JulianDayPeriod.dividePeriodIterable(fromJd, toJd, maxDays)) {
        periods.add(subPeriod);
      }
    }
    return Collections.unmodifiableList(periods);
  }

  private static double maxPeriodDays(Planet planet) {
    switch (planet) {
      case TRUE_NORTH_NODE:
      case TRUE_SOUTH_NODE:
        return 2; // The true node oscillates with a period of about half a month
      default:
        // A quarter orbit: Jupiter's 11.86 years gives about 1083 days, capped at 80.
        return Math.min(Planet.orbitalPeriod(planet) * DAYS_PER_YEAR / 4, MAX_PERIOD_DAYS);
    }
  }
}
