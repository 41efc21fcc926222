/*
 * Computes progressed sky positions for a forecast moment by mapping each whole year of age after
 * the radix time to one day after it. NaibodAgeCalculator yields the whole ages just before and
 * after the forecast moment and the fraction elapsed between them, and those ages are then added
 * to radixTime as days. Axes are interpolated between the ephemeris results of those two days,
 * while planets are computed by the Swiss Ephemeris at the interpolated moment itself. Results are
 * cached lazily in axisMap and planetMap, and derived points reuse cached planets and axes through
 * recursive calls.
 */
package dk.welbetia.liveHoroscope.astro.calc.positions;

import dk.welbetia.liveHoroscope.astro.calc.Angle;
import dk.welbetia.liveHoroscope.astro.calc.Ayanamsa;
import dk.welbetia.liveHoroscope.astro.calc.Centricity;
import dk.welbetia.liveHoroscope.astro.calc.GeoLocation;
import dk.welbetia.liveHoroscope.astro.calc.JulianDay;
import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.calc.SwissEphemerisCalculator;
import dk.welbetia.liveHoroscope.astro.calc.Temporality;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.astro.model.house.Axis;

import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Informationsholder, som udfra den givne radix dato-tid og sted samt en bestemt 'forecast'
 * dato-tid beregner himmelpositionerne i 'naibod' tidshåndtering: Den naibod prognostiserede tid samles ud fra
 * en lineær interpolation fra den senest forudgående aldersdag og den nærmest efterfølgende aldersdag.
 */
public class NaibodPositions implements Positions {
  private final ZonedDateTime radixTime;
  private final GeoLocation geoLocation;
  private final LocalDateTime forecastTime;
  private final Ayanamsa ayanamsa;
  private final NaibodAgeCalculator naibodAgeCalculator;

  /**
   * Lazily computed axis positions; null until getAxisPositionMap first runs, then reused on every
   * later call.
   */
  private Map<Axis, Zodiac> axisMap;
  /**
   * Cache of computed positions, keyed first by centricity and then by planet.
   */
  private final Map<Centricity, Map<Planet, Zodiac>> planetMap = new TreeMap<>();
  
  /**
   * Opretter holder med den givne radix dato-tid og sted samt en bestemt 'forecast'
   * dato-tid. Dato-tiden beregnes i 'naibod', dvs. den prognostiserede dato-tid samles ud fra en
   * lineær interpolation mellem den senest forudgående og den nærmest efterfølgende aldersdag.
   * 
   * @param radixTime         Fødselsdato med fødselstid og tidszone
   * @param geoLocation       Fødestedets geografiske placering (som geografisk længde og bredde)
   * @param forecastTime      Tid efter radix tid, som himmelpositionerne ønskes beregnet for
   * @param ayanamsa          Metode til udregning af ayanamsa, der omregner det tropiske zodiak til det sidereal zodiak
   */
  public NaibodPositions(ZonedDateTime radixTime,
                         GeoLocation geoLocation,
                         LocalDateTime forecastTime,
                         Ayanamsa ayanamsa) {
    this.radixTime = radixTime;
    this.geoLocation = geoLocation;
    this.ayanamsa = ayanamsa;
    this.forecastTime = forecastTime; 
    // The calculator gets the same radixTime, so ages are measured from the moment the positions
    // are built from.
    this.naibodAgeCalculator = NaibodAgeCalculator.of(radixTime);
  }
  
  public ZonedDateTime getRadixTime() {
    return this.radixTime;
  }
  
  public GeoLocation getGeoLocation() {
    return geoLocation;
  }
  
  public LocalDateTime getForecastTime() {
    return forecastTime;
  }

  @Override
  public Map<Axis, Zodiac> getAxisPositionMap() { 
    if (axisMap == null) {
      // The calculator calls this callback synchronously, so axisMap is set before the return
      // below; a forecastTime before radixTime makes it throw IllegalArgumentException instead.
      naibodAgeCalculator.forecastDateTimeToFractionalAge(forecastTime, (minAge, maxAge, fraction) -> {
        // Ages are added as days, not years: at age 30 the chart for radixTime plus 30 days is
        // used.
        ZonedDateTime minDateTime = radixTime.plusDays(minAge);
        JulianDay minJd = JulianDay.of(minDateTime.toInstant());
        Map<Axis, Zodiac> minAxisMap = SwissEphemerisCalculator.getInstance().calculateAxisMap(ayanamsa, minJd, geoLocation);
        Map<Axis, Zodiac> map = new TreeMap<>();
        if (maxAge > minAge) { 
          map = new TreeMap<>(); 
          ZonedDateTime maxDateTime = radixTime.plusDays(maxAge);
          JulianDay maxJd = JulianDay.of(maxDateTime.toInstant());
          Map<Axis, Zodiac> maxAxisMap = SwissEphemerisCalculator.getInstance().calculateAxisMap(ayanamsa, maxJd, geoLocation);
          for (Axis axis : Axis.values()) {
            Zodiac minZodiac = minAxisMap.get(axis);
            Zodiac maxZodiac = maxAxisMap.get(axis);
            Angle angle = minZodiac.angleTo(maxZodiac);
            // Linear interpolation: with fraction 0.25 and an 8 degree gap between the two day
            // charts, the axis moves 2 degrees from the earlier position.
            Zodiac zodiac = minZodiac.plusAngle(angle.getAbsoluteAngle() * fraction); 
            map.put(axis, zodiac);
          }
          map = Collections.unmodifiableMap(map);
        } else { 
          // When the forecast falls exactly on an age date both ages are equal and fraction is 0,
          // so the earlier day's map is used as the ephemeris returned it.
          map = minAxisMap;
        }
        axisMap = map; 
      });
    }
    return axisMap;
  }

    @Override
    public Zodiac getPlanetPosition(Centricity centricity, Planet planet) {
        // Rejects unsupported planet and centricity pairs before anything is cached.
        validate(centricity, planet);
        // Creates the per-centricity cache on first use; it is filled as positions are computed.
        if (!planetMap.containsKey(centricity)) {
            planetMap.put(centricity, new TreeMap<>());
        }
        Map<Planet, Zodiac> planetZodiacs = planetMap.get(centricity);
        if (!planetZodiacs.containsKey(planet)) {
            // A non-negative sweIndex means the ephemeris computes the body directly; bodies with
            // a negative index are derived below from other positions.
            if (planet.sweIndex >= 0) {
                naibodAgeCalculator.forecastDateTimeToFractionalAge(forecastTime, (minAge, maxAge, fraction) -> {
                    ZonedDateTime minDateTime = radixTime.plusDays(minAge);
                    long seconds = 0;
                    if (maxAge > minAge) {
                        ZonedDateTime maxDateTime = radixTime.plusDays(maxAge);
                        seconds = minDateTime.until(maxDateTime, ChronoUnit.SECONDS);
                    }
                    // Interpolates time rather than position: at age 30.25 the planet is computed
                    // at radix plus 30 days plus a quarter of the seconds to day 31, about 6 hours
                    // later. With equal ages seconds stays 0 and the age day itself is used.
                    ZonedDateTime naibodDateTime = minDateTime.plusSeconds((long) (seconds * fraction));
                    JulianDay naibodJd = JulianDay.of(naibodDateTime.toInstant());
                    Zodiac naibodZodiac = SwissEphemerisCalculator.getInstance().calculatePlanet(planet, naibodJd,
                            centricity, ayanamsa, false);
                    planetZodiacs.put(planet, naibodZodiac);
                });
            } else {
                Zodiac zodiac;
                switch (planet) {
                    case TRUE_SOUTH_NODE:
                        // The south node lies opposite the north node: 180 degrees added to the
                        // longitude, same speed, declination negated; the recursive call also
                        // caches the north node.
                        zodiac = getPlanetPosition(centricity, Planet.TRUE_NORTH_NODE);
                        zodiac = Zodiac.of(zodiac.zodiacAngle + 180, zodiac.angularVelocity, -zodiac.declinationAngle);
                        break;
                    case MEAN_SOUTH_NODE:
                        zodiac = getPlanetPosition(centricity, Planet.MEAN_NORTH_NODE);
                        zodiac = Zodiac.of(zodiac.zodiacAngle + 180, zodiac.angularVelocity, -zodiac.declinationAngle);
                        break;
                    case PARS_FORTUNA:
                        // Fortuna is the ascendant plus the angle from Sun to Moon; Futura below
                        // reverses it to the angle from Moon to Sun.
                        Zodiac zodiacAsc = getAxisPositionMap().get(Axis.ACDC);
                        Zodiac zodiacSun = getPlanetPosition(centricity, Planet.SUN);
                        Zodiac zodiacMoon = getPlanetPosition(centricity, Planet.MOON);
                        zodiac = zodiacAsc.plusAngle(zodiacSun.angleTo(zodiacMoon));
                        break;
                    case PARS_FUTURA:
                        zodiacAsc = getAxisPositionMap().get(Axis.ACDC);
                        zodiacSun = getPlanetPosition(centricity, Planet.SUN);
                        zodiacMoon = getPlanetPosition(centricity, Planet.MOON);
                        zodiac = zodiacAsc.plusAngle(zodiacMoon.angleTo(zodiacSun));
                        break;
                    case AC:
                        zodiac = getAxisPositionMap().get(Axis.ACDC);
                        break;
                    case MC:
                        zodiac = getAxisPositionMap().get(Axis.MCIC);
                        break;
                    default: throw new IllegalArgumentException(String.format("Progression kan ikke beregnes for %s %s", centricity, planet));
                }
                planetZodiacs.put(planet, zodiac);
            }
            // Stops a null result from the ephemeris from being returned as a position.
            if (planetZodiacs.get(planet) == null) {
                throw new IllegalArgumentException(String.format("Progression kan ikke beregnes for %s %s", centricity, planet));
            }
        }
        return planetZodiacs.get(planet);
  }

  @Override
  public Map<PerspectivePlanet, Zodiac> getPlanetPositionMap(Collection<PerspectivePlanet> radixPlanets) {
    Map<PerspectivePlanet, Zodiac> map = new TreeMap<>();
    for (PerspectivePlanet pp : radixPlanets) {
      // Only SECONDARY perspectives are accepted; any other temporality aborts the whole call with
      // IllegalArgumentException, so no partial map is returned.
      if (!pp.perspective.temporality.equals(Temporality.SECONDARY)) { 
        throw new IllegalArgumentException(String.format("Progression kan ikke beregnes for %s-%s-%s", 
            pp.perspective.centricity, pp.perspective.temporality, pp.planet)); 
      }
      map.put(pp, getPlanetPosition(pp.perspective.centricity, pp.planet));
    }
    return Collections.unmodifiableMap(map);
  }

  /**
   * A planet is valid when it is in BASIC_PLANETS, is not a house planet, and is not excluded for
   * the centricity: heliocentric checks NON_HELIOCENTRIC_OBJECTS, every other centricity
   * NON_GEOCENTRIC_OBJECTS.
   */
  private void validate(Centricity centricity, Planet planet) {
    boolean valid = BASIC_PLANETS.contains(planet);
    if (valid) {
      valid = !Planet.HOUSE_PLANETS.contains(planet);
    }
    if (valid) {
      switch(centricity) {
      case HELIOCENTRIC:
        valid = !Planet.NON_HELIOCENTRIC_OBJECTS.contains(planet);
        break;
      default:
        valid = !Planet.NON_GEOCENTRIC_OBJECTS.contains(planet);
        break;
      }
    }
    if (!valid) { 
      String msg = String.format("Progression kan ikke beregnes for %s %s", centricity, planet);
      throw new IllegalArgumentException(msg);
    }
  }
  
  /**
   * Equality and hashCode use radixTime, geoLocation and forecastTime; ayanamsa and the caches are
   * not compared.
   */
  @Override
  public boolean equals(Object o) {
    if (o instanceof NaibodPositions) {
      NaibodPositions other = (NaibodPositions)o;
      if (Objects.equals(this.radixTime, other.radixTime)
          && Objects.equals(this.geoLocation, other.geoLocation)
          && Objects.equals(this.forecastTime, other.forecastTime)) {
        return true;
      }
    }
    return false;
  }
  
  @Override
  public int hashCode() { 
    return Objects.hash(this.radixTime, this.geoLocation, this.forecastTime);
  }
  
}
