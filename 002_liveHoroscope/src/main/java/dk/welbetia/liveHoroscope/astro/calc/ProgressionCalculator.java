/*
 * Computes progressed positions of house cusps, axes and planets for a birth (radix) moment by one
 * of three methods chosen by SecondaryKind. Each public method hands the prediction Julian day to
 * the shared NaibodDayConverter, which passes a whole-number minAge, a maxAge and a fractionalAge
 * to a callback, and the chosen branch builds its result inside that callback. NAIBOD reads the
 * ephemeris at the radix Julian day plus the age counted in days. SOLAR_ARC shifts radix positions
 * by the arc the Sun travelled under NAIBOD, and DIRECTED shifts them by the age itself. All
 * ephemeris work goes through the SwissEphemerisCalculator singleton.
 */
package dk.welbetia.liveHoroscope.astro.calc;

import dk.welbetia.liveHoroscope.astro.model.house.Axis;
import dk.welbetia.liveHoroscope.astro.model.house.House;
import dk.welbetia.liveHoroscope.gui.util.MessageLinePrinter;

import java.time.OffsetDateTime;
import java.time.ZonedDateTime;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

// -------------------- ProgressionCalculator --------------------

public class ProgressionCalculator implements MessageLinePrinter {

  private final SwissEphemerisCalculator swissEphemerisCalculator;

  public final ZonedDateTime radixTime;
  public final NaibodDayConverter naibodDayConverter;
  /**
   * Radix moment as a Julian day, taken from the converter so every age offset below counts from
   * the same day the converter measures ages from.
   */
  private final JulianDay radixJd;

  private ProgressionCalculator(ZonedDateTime radixTime) {
    message("new ProgressionCalculator(%s)", radixTime);
    this.radixTime = radixTime;
    this.naibodDayConverter = NaibodDayConverter.of(radixTime);
    // Must come after the converter is built, since it reads the converter's own field.
    this.radixJd = naibodDayConverter.radixJd;
    this.swissEphemerisCalculator = SwissEphemerisCalculator.getInstance();
  }

  public static ProgressionCalculator of(ZonedDateTime radixTime) {
    return new ProgressionCalculator(radixTime);
  }

  public static ProgressionCalculator of(OffsetDateTime radixTime) {
    return new ProgressionCalculator(radixTime.toZonedDateTime());
  }

  @Override
  public boolean messageEnabled() {
    // Reports message output as switched off for this class, which covers the constructor message
    // and the axis trace in progressAxis.
    return false;
  }

  public Map<House, Zodiac> progressHouses(
      SecondaryKind secondaryKind,
      Ayanamsa ayanamsa,
      HouseSystem houseSystem,
      JulianDay predictionJd,
      GeoLocation geoLocation)
  {
    // A lambda cannot assign a local variable, so the branch result is carried out through this
    // reference and read after the converter returns. It stays null if no branch stores a value.
    AtomicReference<Map<House, Zodiac>> result = new AtomicReference<>();
    naibodDayConverter.predictionDayToFractionalAge(
        predictionJd,
        (minAge, maxAge, fractionalAge) -> {
          switch (secondaryKind) {
          case NAIBOD: {
            // Cusps are computed at the radix day plus minAge days and plus maxAge days, and each
            // cusp is placed between the two by fractionalAge. For example, cusps 1° apart
            // starting at 10° with fractionalAge 0.25 give 10 + 0.25 × 1 = 10.25°.
            Map<House, Zodiac> minHouseMap = swissEphemerisCalculator.calculateHouseMap(
                ayanamsa, houseSystem, radixJd.plusFractionalDays(minAge), geoLocation);
            Map<House, Zodiac> maxHouseMap = swissEphemerisCalculator.calculateHouseMap(
                ayanamsa, houseSystem, radixJd.plusFractionalDays(maxAge), geoLocation);
            Map<House, Zodiac> houseMap = new TreeMap<>();
            for (House house : House.values()) {
              // Both ephemeris maps must hold every House key; a missing key yields null here and
              // the following calls fail.
              Zodiac minZodiac = minHouseMap.get(house);
              Zodiac maxZodiac = maxHouseMap.get(house);
              Angle angle = minZodiac.angleTo(maxZodiac);
              houseMap.put(house, minZodiac.plusAngle(fractionalAge * angle.getAbsoluteAngle()));
            }
            result.set(Collections.unmodifiableMap(houseMap));
            break;
          }
          case SOLAR_ARC: {
            // The arc is the angle from the radix Sun to the Sun progressed by NAIBOD, always
            // geocentric in this method, and the same arc is added to every radix cusp.
            Zodiac sunRadixZodiac = swissEphemerisCalculator.calculatePlanet(
                Planet.SUN, radixJd,
                Centricity.GEOCENTRIC,
                ayanamsa,
                false);
            // NAIBOD does not recurse, so this nested call ends after one level. It runs the age
            // conversion a second time for the same predictionJd.
            Zodiac sunProgressedZodiac =
                progressPlanet(
                    SecondaryKind.NAIBOD,
                    Centricity.GEOCENTRIC,
                    ayanamsa,
                    false,
                    Planet.SUN,
                    predictionJd);
            Angle angle = sunRadixZodiac.angleTo(sunProgressedZodiac);
            Map<House, Zodiac> radixHouseMap = swissEphemerisCalculator.calculateHouseMap(
                ayanamsa, houseSystem, radixJd, geoLocation);
            Map<House, Zodiac> houseMap = new TreeMap<>();
            for (House house : House.values()) {
              houseMap.put(house, radixHouseMap.get(house).plusAngle(angle));
            }
            result.set(Collections.unmodifiableMap(houseMap));
            break;
          }
          case DIRECTED: {
            // Each radix cusp is moved by the age taken as an angle, matching the
            // one-degree-per-year label of DIRECTED. For example, minAge 30 with fractionalAge 0.5
            // adds 30.5.
            Map<House, Zodiac> radixHouseMap = swissEphemerisCalculator.calculateHouseMap(
                ayanamsa, houseSystem, radixJd, geoLocation);
            Map<House, Zodiac> houseMap = new TreeMap<>();
            for (House house : House.values()) {
              houseMap.put(house, radixHouseMap.get(house).plusAngle(minAge + fractionalAge));
            }
            result.set(Collections.unmodifiableMap(houseMap));
            break;
          }
          }
        });

    // A null result means no branch stored a value, and this is reported as an unsupported kind.
    if (result.get() != null) {
      return result.get();
    } else {
      throw new IllegalArgumentException(String.format(
          "SecondaryKind %s not supported", secondaryKind.name));
    }
  }

  /**
   * Follows the same three branches as progressHouses but for the axes. No house system is passed
   * to the ephemeris, so the result does not depend on one.
   */
  public Map<Axis, Zodiac> progressAxis(
      SecondaryKind secondaryKind,
      Ayanamsa ayanamsa,
      JulianDay predictionJd,
      GeoLocation geoLocation)
  {
    AtomicReference<Map<Axis, Zodiac>> result = new AtomicReference<>();
    naibodDayConverter.predictionDayToFractionalAge(
        predictionJd,
        (minAge, maxAge, fractionalAge) -> {
          switch (secondaryKind) {
          case NAIBOD: {
            // As with the houses, the axes are taken at the two whole ages and interpolated by
            // fractionalAge along the absolute angle between them.
            Map<Axis, Zodiac> minAxisMap = swissEphemerisCalculator.calculateAxisMap(
                ayanamsa, radixJd.plusFractionalDays(minAge), geoLocation);
            Map<Axis, Zodiac> maxAxisMap = swissEphemerisCalculator.calculateAxisMap(
                ayanamsa, radixJd.plusFractionalDays(maxAge), geoLocation);
            Map<Axis, Zodiac> axisMap = new TreeMap<>();
            for (Axis axis : Axis.values()) {
              Zodiac minZodiac = minAxisMap.get(axis);
              Zodiac maxZodiac = maxAxisMap.get(axis);
              Angle angle = minZodiac.angleTo(maxZodiac);
              message("*** axis: %s, min: %d/%s, max: %d/%s", axis, minAge, minZodiac, maxAge, maxZodiac);
              axisMap.put(axis, minZodiac.plusAngle(fractionalAge * angle.getAbsoluteAngle()));
           }
            result.set(Collections.unmodifiableMap(axisMap));
            break;
          }
          case SOLAR_ARC: {
            Zodiac sunRadixZodiac = swissEphemerisCalculator.calculatePlanet(
                Planet.SUN, radixJd,
                Centricity.GEOCENTRIC,
                ayanamsa,
                false);
            Zodiac sunProgressedZodiac =
                progressPlanet(
                    SecondaryKind.NAIBOD,
                    Centricity.GEOCENTRIC,
                    ayanamsa,
                    false,
                    Planet.SUN,
                    predictionJd);
            Angle angle = sunRadixZodiac.angleTo(sunProgressedZodiac);
            // The solar arc measured from the geocentric Sun is added unchanged to every radix
            // axis.
            Map<Axis, Zodiac> radixAxisMap = swissEphemerisCalculator.calculateAxisMap(
                ayanamsa, radixJd, geoLocation);
            Map<Axis, Zodiac> axisMap = new TreeMap<>();
            for (Axis axis : Axis.values()) {
              axisMap.put(axis, radixAxisMap.get(axis).plusAngle(angle));
            }
            result.set(Collections.unmodifiableMap(axisMap));
            break;
          }
          case DIRECTED: {
            Map<Axis, Zodiac> radixAxisMap = swissEphemerisCalculator.calculateAxisMap(
                ayanamsa, radixJd, geoLocation);
            Map<Axis, Zodiac> axisMap = new TreeMap<>();
            for (Axis axis : Axis.values()) {
              axisMap.put(axis, radixAxisMap.get(axis).plusAngle(minAge + fractionalAge));
            }
            result.set(Collections.unmodifiableMap(axisMap));
            break;
          }
          }
        });

    if (result.get() != null) {
      return result.get();
    } else {
      throw new IllegalArgumentException(String.format(
          "SecondaryKind %s not supported", secondaryKind.name));
    }
  }

  /**
   * reportStationary reaches only the ephemeris calls for the requested planet. The Sun calls used
   * to measure the solar arc always pass false.
   */
  public Zodiac progressPlanet(
    SecondaryKind secondaryKind,
    Centricity centricity,
    Ayanamsa ayanamsa,
    boolean reportStationary,
    Planet planet,
    JulianDay predictionJd)
  {
    AtomicReference<Zodiac> result = new AtomicReference<>();
    naibodDayConverter.predictionDayToFractionalAge(
        predictionJd,
        (minAge, maxAge, fractionalAge) -> {
          // Unlike houses and axes, a planet is evaluated directly at the fractional day radix +
          // minAge + fractionalAge instead of being interpolated between two whole ages.
          JulianDay predictionNaibodJd = radixJd.plusFractionalDays(minAge+fractionalAge);
          switch (secondaryKind) {
          case NAIBOD: {
            result.set(swissEphemerisCalculator.calculatePlanet(
                planet, predictionNaibodJd, centricity,
                ayanamsa,
                reportStationary));
            break;
          }
          case SOLAR_ARC: {
            // The Sun arc here uses the caller's centricity, whereas progressHouses and
            // progressAxis fix it to geocentric.
            Zodiac sunRadixZodiac = swissEphemerisCalculator.calculatePlanet(
                Planet.SUN, radixJd,
                centricity,
                ayanamsa,
                false);
            Zodiac sunProgressedZodiac =
                progressPlanet(
                    SecondaryKind.NAIBOD,
                    centricity,
                    ayanamsa,
                    false,
                    Planet.SUN,
                    predictionJd);
            Angle angle = sunRadixZodiac.angleTo(sunProgressedZodiac);
            Zodiac radixZodiac = swissEphemerisCalculator.calculatePlanet(
                planet, radixJd, centricity, ayanamsa, reportStationary);
            // The velocity is stripped after the arc is added, so the returned position carries no
            // speed.
            result.set(radixZodiac.plusAngle(angle).withoutVelocity());
            break;
          }
          case DIRECTED: {
            Zodiac radixZodiac = swissEphemerisCalculator.calculatePlanet(
                planet, radixJd, centricity, ayanamsa, reportStationary);
            // The velocity is stripped first, and then the age is added as an angle, one unit per
            // year.
            result.set(radixZodiac.withoutVelocity().plusAngle(minAge + fractionalAge));
            break;
          }
          }
        });

    if (result.get() != null) {
      return result.get();
    } else {
      throw new IllegalArgumentException(String.format(
          "SecondaryKind %s not supported", secondaryKind.name));
    }
  }

  /** The progressed planet without stationary report. */
  public Zodiac progressPlanet(
    SecondaryKind secondaryKind,
    Centricity centricity,
    Ayanamsa ayanamsa,
    Planet planet,
    JulianDay predictionJd)
  {
    return progressPlanet(secondaryKind, centricity, ayanamsa, false, planet, predictionJd);
  }
}
