/*
 * Computes solar-arc directed positions, where every radix axis and planet longitude is shifted by
 * the arc the Sun travelled between birth and a date derived from the forecast time. getSolarArc
 * asks NaibodAgeCalculator for a fractional age, interpolates a date between radix plus minAge and
 * radix plus maxAge days, and measures the Sun's geocentric move from radix to that date.
 * getAxisPositionMap and getPlanetPosition add this arc to radix positions and keep results in
 * instance fields after first use. South nodes, the two parts, AC and MC are built from those
 * directed positions rather than from the ephemeris directly.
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

public class SolarArcPositions implements Positions {
  private final ZonedDateTime radixTime;
  private final GeoLocation geoLocation;
  private final LocalDateTime forecastTime;
  private final Ayanamsa ayanamsa;
  private final NaibodAgeCalculator naibodAgeCalculator;
  
  /**
   * Null until getSolarArc first runs; afterwards reused by every axis and planet calculation.
   */
  private Angle solarArc;
  /**
   * Null until getAxisPositionMap first runs, then returned unchanged on later calls.
   */
  private Map<Axis, Zodiac> axisMap;
  /**
   * Cache nested by ayanamsa, centricity and planet; the only ayanamsa key ever stored is the one
   * given to the constructor.
   */
  private final Map<Ayanamsa, Map<Centricity, Map<Planet, Zodiac>>> planetMap = new TreeMap<Ayanamsa, Map<Centricity,Map<Planet, Zodiac>>>();

  public SolarArcPositions(ZonedDateTime radixTime, GeoLocation geoLocation, LocalDateTime forecastTime, Ayanamsa ayanamsa) {
    this.radixTime = radixTime;
    this.ayanamsa = ayanamsa;
    this.geoLocation = geoLocation;
    this.forecastTime = forecastTime; 
    // Bound to the radix time and used only by getSolarArc to turn the forecast time into an age.
    this.naibodAgeCalculator = NaibodAgeCalculator.of(radixTime);
  }

  public ZonedDateTime getRadixTime() {
    return radixTime;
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
      Angle solarArc = getSolarArc();
      JulianDay radixJd = JulianDay.of(radixTime.toInstant());
      Map<Axis,Zodiac> radixAxisMap = SwissEphemerisCalculator.getInstance().calculateAxisMap(ayanamsa, radixJd, geoLocation);
      Map<Axis,Zodiac> map = new TreeMap<Axis,Zodiac>();
      // Every Axis constant gets its radix position moved by the same solar arc.
      for (Axis axis : Axis.values()) {
        map.put(axis, radixAxisMap.get(axis).plusAngle(solarArc));
      }
      axisMap = map;
    }
    return axisMap;
  }
  
  @Override
  public Zodiac getPlanetPosition(Centricity centricity, Planet planet) {
    // Invalid combinations throw here before any cache entry is created.
    validate(centricity, planet);
    if (!planetMap.containsKey(ayanamsa)) {
      planetMap.put(ayanamsa, new TreeMap<Centricity, Map<Planet, Zodiac>>());
    }
    Map<Centricity, Map<Planet, Zodiac>> centricityMap = planetMap.get(ayanamsa);
    if (!centricityMap.containsKey(centricity)) {
      centricityMap.put(centricity, new TreeMap<Planet, Zodiac>());
    }
    Map<Planet, Zodiac> planetZodiacs = centricityMap.get(centricity);
    if (!planetZodiacs.containsKey(planet)) {
      // Bodies with a non-negative sweIndex are taken from Swiss Ephemeris at radix time and then
      // directed by the solar arc.
      if (planet.sweIndex >= 0) {
        JulianDay radixJd = JulianDay.of(radixTime.toInstant());
        Angle solarArc = getSolarArc();
        Zodiac radixPlanetZodiac = SwissEphemerisCalculator.getInstance().calculatePlanet(planet, radixJd, centricity, ayanamsa, false);
        planetZodiacs.put(planet, radixPlanetZodiac.plusAngle(solarArc));
      } else {
        // Derived points call back into this method or getAxisPositionMap, so the positions they
        // depend on are cached as a side effect.
        Zodiac zodiac;
        switch (planet) {
        case TRUE_SOUTH_NODE:
          zodiac = getPlanetPosition(centricity, Planet.TRUE_NORTH_NODE);
          // Opposite point of the north node: a north node at 10.0 gives 190.0, with the same
          // angular velocity and negated declination.
          zodiac = Zodiac.of(zodiac.zodiacAngle+180.0,zodiac.angularVelocity, -zodiac.declinationAngle);
          break;
        case MEAN_SOUTH_NODE:
          zodiac = getPlanetPosition(centricity, Planet.MEAN_NORTH_NODE);
          zodiac = Zodiac.of(zodiac.zodiacAngle+180.0,zodiac.angularVelocity, -zodiac.declinationAngle);
          break;
        case PARS_FORTUNA:
        {
          Zodiac zodiacAsc = getAxisPositionMap().get(Axis.ACDC);
          Zodiac zodiacSun = getPlanetPosition(centricity, Planet.SUN);
          Zodiac zodiacMoon = getPlanetPosition(centricity, Planet.MOON);
          // Ascendant moved by the angle from Sun to Moon; PARS_FUTURA below reverses the order to
          // Moon to Sun.
          zodiac = zodiacAsc.plusAngle(zodiacSun.angleTo(zodiacMoon));
        }
          break;
        case PARS_FUTURA:
        {
          Zodiac zodiacAsc = getAxisPositionMap().get(Axis.ACDC);
          Zodiac zodiacSun = getPlanetPosition(centricity, Planet.SUN);
          Zodiac zodiacMoon = getPlanetPosition(centricity, Planet.MOON);
          zodiac = zodiacAsc.plusAngle(zodiacMoon.angleTo(zodiacSun));
        }
          break;
        case AC:
          zodiac = getAxisPositionMap().get(Axis.ACDC);
          break;
        case MC:
          zodiac = getAxisPositionMap().get(Axis.MCIC);
          break;
        default:
          throw new IllegalArgumentException(String.format("Progression kan ikke beregnes for %s %s", centricity, planet));
        }
        planetZodiacs.put(planet, zodiac);
      }
      // Throws rather than caching or returning a null position.
      if (planetZodiacs.get(planet) == null) { // specialcases
        throw new IllegalArgumentException(String.format("Progression kan ikke beregnes for %s %s", centricity, planet));
      }
    }
    return planetZodiacs.get(planet);
  }

  @Override
  public Map<PerspectivePlanet, Zodiac> getPlanetPositionMap(Collection<PerspectivePlanet> radixPlanets) {
    Map<PerspectivePlanet, Zodiac> map = new TreeMap<PerspectivePlanet, Zodiac>();
    for(PerspectivePlanet pp : radixPlanets) {
      // Only SECONDARY perspectives are accepted; one entry with another temporality makes the
      // whole call throw, so no partial map is returned.
      if (pp.perspective.temporality.equals(Temporality.SECONDARY)) {
        map.put(pp, getPlanetPosition(pp.perspective.centricity, pp.planet));
      } else {
        throw new IllegalArgumentException(String.format("Progression kan ikke beregnes for %s-%s-%s",pp.perspective.centricity,pp.perspective.temporality,pp.planet));
      }
     }
    return Collections.unmodifiableMap(map);
  }

  private Angle getSolarArc() {
    if (solarArc == null) {
      JulianDay radixJd = JulianDay.of(radixTime.toInstant());
      // solarArc is assigned inside the callback, which receives the bounding ages in days and the
      // fraction between them.
      this.naibodAgeCalculator.forecastDateTimeToFractionalAge(forecastTime, (minAge, maxAge, fraction) -> {
        Zodiac radixSunZodiac = SwissEphemerisCalculator.getInstance().calculatePlanet(Planet.SUN, radixJd, Centricity.GEOCENTRIC, ayanamsa, false);
        ZonedDateTime minDateTime = radixTime.plusDays(minAge);
        long seconds;
        // When maxAge does not exceed minAge there is no span to interpolate, so the date is
        // simply radix plus minAge days.
        if (maxAge > minAge) {
          ZonedDateTime maxDateTime = radixTime.plusDays(maxAge);
          seconds = minDateTime.until(maxDateTime, ChronoUnit.SECONDS);
        } else {
          seconds = 0;
        }
        // Example: minAge 30, maxAge 31 and fraction 0.5 give 86400 seconds times 0.5, so 43200
        // seconds, and a date of radix plus 30 days 12 hours; the cast drops fractional seconds.
        ZonedDateTime naibodDateTime = minDateTime.plusSeconds((long)(seconds * fraction));
        JulianDay naibodJd = JulianDay.of(naibodDateTime.toInstant());
        Zodiac naibodSunZodiac = SwissEphemerisCalculator.getInstance().calculatePlanet(Planet.SUN, naibodJd, Centricity.GEOCENTRIC, ayanamsa, false);
        // Always measured geocentrically, whatever centricity is later requested for a planet.
        solarArc = radixSunZodiac.angleTo(naibodSunZodiac);
      });
    }
    return solarArc;
  }

  private void validate(Centricity centricity, Planet planet) {
    // A planet must be in BASIC_PLANETS, must not be a house planet, and must be allowed for the
    // centricity: heliocentric is checked against NON_HELIOCENTRIC_OBJECTS, every other centricity
    // against NON_GEOCENTRIC_OBJECTS.
    boolean valid = Positions.BASIC_PLANETS.contains(planet);
    if (valid) {
      valid = !Planet.HOUSE_PLANETS.contains(planet);
    }
    if (valid) {
      switch (centricity) {
      case HELIOCENTRIC:
        valid = !Planet.NON_HELIOCENTRIC_OBJECTS.contains(planet);
        break;
      default:
        valid = !Planet.NON_GEOCENTRIC_OBJECTS.contains(planet);
      }
    }
    if (!valid) {
      String msg = String.format("Progression kan ikke beregnes for %s %s", centricity, planet);
      throw new IllegalArgumentException(msg);
    }
  }
  
  @Override
  public boolean equals(Object o) {
    // Equality compares radix time, location and forecast time only; hashCode uses the same three
    // fields so equal instances hash alike.
    if (o instanceof SolarArcPositions) {
      SolarArcPositions c = (SolarArcPositions)o;
      if (Objects.equals(radixTime, c.radixTime) && 
          Objects.equals(geoLocation, c.geoLocation) && 
          Objects.equals(forecastTime, c.forecastTime))
      {
        return true;
      } else {
        return false;
      }
    } else {
      return false;
    }
  }
  
  @Override
  public int hashCode() {
    return Objects.hash(radixTime, geoLocation, forecastTime);
  }
}
