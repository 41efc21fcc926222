/*
 * Provides the chart positions for one fixed moment and place, and works each one out only the
 * first time it is asked for. The constructor turns the time into a Julian day once, and every
 * calculation reuses it together with the ayanamsa and location. Axis positions are stored as a
 * single map. Planet positions are stored per centricity and then per planet. Derived points such
 * as the south nodes, the Pars points, AC and MC are built from other positions that are fetched
 * through these same caching getters, so those inputs get cached too.
 */
package dk.welbetia.liveHoroscope.astro.calc.positions;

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

import java.time.ZonedDateTime;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Repræsenterer en {@code Positions} ved at cache beregninger.
 */
public class RadixPositions implements Positions {

/* INSTANCE FIELDS
 ******************************************************************************/

  /**
   * Geografisk placering for radix.
   */
  private final GeoLocation geoLocation;

  /**
   * Tidspunkt for radix.
   */
  private final ZonedDateTime radixTime;

  /**
   * Ayanamsa for radix.
   */
  private final Ayanamsa ayanamsa;

  /**
   * Juliansk radixdag.
   */
  private final JulianDay jd;

  /**
   * Cache af beregnede axis-positioner.
   */
  private Map<Axis, Zodiac> axisMap;

  /**
   * Cache af beregnede planet-positioner pr. centricitet.
   */
  private final Map<Centricity, Map<Planet, Zodiac>> planetMap = new TreeMap<>();

  /* CONSTRUCTOR
   ******************************************************************************/

  /**
   * Konstruerer og initialiserer objektet.
   *
   * @param radixTime tidspunkt for radix.
   * @param geoLocation geografisk placering for radix.
   * @param ayanamsa ayanamsa for radix.
   */
  public RadixPositions(final ZonedDateTime radixTime, final GeoLocation geoLocation, final Ayanamsa ayanamsa) {
    this.radixTime = radixTime;
    this.geoLocation = geoLocation;
    this.ayanamsa = ayanamsa;
    // Only the instant of radixTime goes into the Julian day, so two times in different zones that
    // name the same instant give the same positions.
    this.jd = JulianDay.of(radixTime.toInstant());
  }

  /* GETTERS
   ******************************************************************************/

  /**
   * Returnerer radix-tidspunktet.
   *
   * @return radix-tidspunktet.
   */
  public ZonedDateTime getRadixTime() {
    return this.radixTime;
  }

  /**
   * Returnerer radix-stedet.
   *
   * @return radix-stedet.
   */
  public GeoLocation getGeoLocation() {
    return this.geoLocation;
  }

  /* METHODS
   ******************************************************************************/

  @Override
  public Map<Axis, Zodiac> getAxisPositionMap() {
    if (this.axisMap == null) {
      // This is computed on the first call only; the AC, MC and Pars cases in getPlanetPosition
      // call this method and reuse the same map.
      this.axisMap = SwissEphemerisCalculator.getInstance().calculateAxisMap(this.ayanamsa, this.jd, this.geoLocation);
    }
    return this.axisMap;
  }


  /**
   * Checks the cache first. On a miss, the pair is validated and then either passed directly to
   * the ephemeris or derived from other cached positions. With a natural-ordering TreeMap, a null
   * centricity makes the first map lookup throw NullPointerException.
   */
  @Override
  public Zodiac getPlanetPosition(final Centricity centricity, final Planet planet) {
    if (!this.planetMap.containsKey(centricity)) {
      this.planetMap.put(centricity, new TreeMap<Planet, Zodiac>());
    }

    final Map<Planet, Zodiac> map = this.planetMap.get(centricity);
    if (!map.containsKey(planet)) {
      // Validation runs only on a cache miss, before any calculation. A planet outside
      // BASIC_PLANETS is rejected even when it has an ephemeris index.
      validate(centricity, planet);

      Zodiac z;
      // A non-negative sweIndex means the ephemeris calculates the object itself. A negative index
      // means the position has to be derived here.
      if (planet.sweIndex >= 0) {
        z = SwissEphemerisCalculator.getInstance().calculatePlanet(planet, this.jd, centricity, this.ayanamsa, false);
      } else {
        // Derived objects exist only geocentrically, so any other centricity is rejected before
        // the switch.
        if (!centricity.equals(Centricity.GEOCENTRIC)) {
          throw new IllegalArgumentException(String.format("Radix kan ikke beregnes for %s %s", centricity, planet)); //$NON-NLS-1$
        }
        switch (planet) {
        case TRUE_SOUTH_NODE: {
          z = SwissEphemerisCalculator.getInstance().calculatePlanet(Planet.TRUE_NORTH_NODE, this.jd, centricity, this.ayanamsa, false);
          // The south node is the point opposite the north node: the same velocity, the
          // declination negated, and the angle plus 180. For example, a north node at 10.0 gives
          // 190.0 to Zodiac.of.
          z = Zodiac.of(z.zodiacAngle + 180.0, z.angularVelocity, -z.declinationAngle);
          break;
        }
        case MEAN_SOUTH_NODE: {
          z = SwissEphemerisCalculator.getInstance().calculatePlanet(Planet.MEAN_NORTH_NODE, this.jd, centricity, this.ayanamsa, false);
          z = Zodiac.of(z.zodiacAngle + 180.0, z.angularVelocity, -z.declinationAngle);
          break;
        }
        case PARS_FORTUNA: {
          // This recursive call for SUN and MOON caches both of them under GEOCENTRIC as a side
          // effect.
          final Zodiac zodiacAsc = getAxisPositionMap().get(Axis.ACDC);
          final Zodiac zodiacSun = getPlanetPosition(Centricity.GEOCENTRIC, Planet.SUN);
          final Zodiac zodiacMoon = getPlanetPosition(Centricity.GEOCENTRIC, Planet.MOON);
          z = zodiacAsc.plusAngle(zodiacSun.angleTo(zodiacMoon));
          break;
        }
        case PARS_FUTURA: {
          final Zodiac zodiacAsc = getAxisPositionMap().get(Axis.ACDC);
          final Zodiac zodiacSun = getPlanetPosition(Centricity.GEOCENTRIC, Planet.SUN);
          final Zodiac zodiacMoon = getPlanetPosition(Centricity.GEOCENTRIC, Planet.MOON);
          // This is the same as PARS_FORTUNA with the operands of angleTo swapped, so the
          // Moon-to-Sun angle is added to AC.
          z = zodiacAsc.plusAngle(zodiacMoon.angleTo(zodiacSun));
          break;
        }
        case AC: {
          z = getAxisPositionMap().get(Axis.ACDC);
          break;
        }
        case MC: {
          z = getAxisPositionMap().get(Axis.MCIC);
          break;
        }
        default:
          throw new IllegalArgumentException(String.format("Radix kan ikke beregnes for %s %s", centricity, planet)); //$NON-NLS-1$
        }
      }
      // Storing the result here means every later call for this centricity and planet returns the
      // cached value without calculating it again.
      map.put(planet, z);
    }
    return map.get(planet);
  }

  @Override
  public Map<PerspectivePlanet, Zodiac> getPlanetPositionMap(final Collection<PerspectivePlanet> radixPlanets) {
    final Map<PerspectivePlanet, Zodiac> map = new TreeMap<>();
    for (final PerspectivePlanet pp : radixPlanets) {
      // Every entry must have RADIX temporality. The first one that does not throws, and no
      // partial map is returned.
      if (!pp.perspective.temporality.equals(Temporality.RADIX)) {
        throw new IllegalArgumentException(String.format("Radix kan ikke beregnes for %s", pp)); //$NON-NLS-1$
      }
      map.put(pp, getPlanetPosition(pp.perspective.centricity, pp.planet));
    }
    // The result is a fresh TreeMap ordered by PerspectivePlanet, wrapped so that callers cannot
    // change it.
    return Collections.unmodifiableMap(map);
  }

  /**
   * Validerer at den ønskede kombination af perspektiv og planet er gyldig.
   *
   * @param centricity perspektivets geo- eller heliocentricitet.
   * @param planet planetreference.
   *
   * @throws IllegalArgumentException hvis kombinationen er ugyldig.
   */
  private void validate(final Centricity centricity, final Planet planet) {
    // Membership in BASIC_PLANETS is required first; only then is the exclusion set for the
    // centricity checked.
    boolean valid = BASIC_PLANETS.contains(planet);

    if (valid) {
      switch (centricity) {
      case HELIOCENTRIC:
        valid = !Planet.NON_HELIOCENTRIC_OBJECTS.contains(planet);
        break;
      // Every centricity other than HELIOCENTRIC is checked against the non-geocentric set.
      default:
        valid = !Planet.NON_GEOCENTRIC_OBJECTS.contains(planet);
        break;
      }
    }

    if (!valid) {
      final String msg = String.format("Radix kan ikke beregnes for %s %s", centricity, planet); //$NON-NLS-1$
      throw new IllegalArgumentException(msg);
    }
  }

  /* OBJECT
   ******************************************************************************/

  /**
   * Er dette objekt lig et andet?
   * <p>
   * To {@code RadixPositions} er ens, hvis de har samme tid og sted.
   *
   * @param o det andet objekt.
   * @return <b>sand</b> hvis o er ens, ellers <b>falsk</b>
   */
  @Override
  public boolean equals(final Object o) {
    // The instanceof test is false for null, so equals(null) returns false.
    if (o instanceof RadixPositions) {
      final RadixPositions c = (RadixPositions) o;
      if (!Objects.equals(this.radixTime, c.radixTime)) return false;
      if (!Objects.equals(this.geoLocation, c.geoLocation)) return false;
      return true;
    }
    return false;
  }

  /**
   * Returnerer hashkoden for dette objekt.
   *
   * @return hashkoden.
   */
  @Override
  public int hashCode() {
    // The hash uses the same two fields as equals, which keeps equal instances hashing alike. The
    // ayanamsa is not part of either.
    return Objects.hash(this.radixTime, this.geoLocation);
  }

}
