package dk.welbetia.liveHoroscope.astro.calc;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * The number of days around a stationary time, in which a geocentric planet stays within
 * {@link StationaryTimes#STATIONARY_ORBIS} of its stationary position.
 * <p>
 * Near a station the planet moves as z(t) = z<sub>s</sub> + &frac12;&middot;a&middot;(t-t<sub>s</sub>)<sup>2</sup>,
 * where a is the angular acceleration at the station, so the orbis is left after
 * &radic;(2&middot;orbis/a) days. The acceleration is calculated from a model with circular,
 * coplanar orbits of the Earth and the planet (radius from the orbital period by Kepler's
 * third law), taking the smallest acceleration of the stations. Eccentric and inclined
 * orbits give slower stations, which is covered by a safety factor.
 */
public class StationaryOrbisDay {

  /** Safety factor for eccentric and inclined orbits */
  private static final double ORBIT_FACTOR = 2.0;
  private static final double DAYS_PER_YEAR = 365.25;
  private static final int STEPS = 3600;
  /** Used for objects without stations in the orbit model (e.g. the lunar nodes) */
  private static final double DEFAULT_ORBIS_DAYS = 1.0;

  /**
   * Filled lazily, one entry per planet, and never cleared. The synchronized wrapper makes each
   * get and put atomic, but not the get-then-put pair.
   */
  private static final Map<Planet, StationaryOrbisDay> orbisDayMap = Collections.synchronizedMap(new EnumMap<>(Planet.class));

  public final Planet planet;
  /** Maximum number of days from a stationary time until the planet has moved the stationary orbis */
  public final double maxStationaryOrbisDays;

  private StationaryOrbisDay(Planet planet, double maxStationaryOrbisDays) {
    this.planet = planet;
    this.maxStationaryOrbisDays = maxStationaryOrbisDays;
  }

  /**
   * Stationary orbis days for a planet.
   * @param planet The planet
   * @return stationary orbis days of the planet
   */
  public static StationaryOrbisDay of(Planet planet) {
    // Two threads may both miss and both compute. The value depends only on the planet, so
    // whichever put wins stores an equal result.
    StationaryOrbisDay orbisDay = orbisDayMap.get(planet);
    if (orbisDay == null) {
      double acceleration = minStationaryAcceleration(Planet.orbitalPeriod(planet));
      // Example: for an orbis of 1 degree and a = 0.02 degrees/day², the result is 2·√(2·1/0.02) =
      // 2·10 = 20 days. A result of 0 (no stations) gives the fixed default instead of dividing by
      // zero.
      double days = (acceleration > 0)
          ? ORBIT_FACTOR * Math.sqrt(2 * StationaryTimes.STATIONARY_ORBIS / acceleration)
          : DEFAULT_ORBIS_DAYS;
      orbisDay = new StationaryOrbisDay(planet, days);
      orbisDayMap.put(planet, orbisDay);
    }
    return orbisDay;
  }

  /*
   * Smallest geocentric angular acceleration (degrees/day^2) at the stations of a planet with the
   * given orbital period (years). Returns 0 if the planet has no stations.
   */
  private static double minStationaryAcceleration(double orbitalPeriod) {
    // A period of about one year moves with the Earth, so theta never changes and there is no
    // station. A period of 0 or less gives no orbit to model.
    if (orbitalPeriod <= 0 || Math.abs(orbitalPeriod - 1.0) < 1e-3) {
      return 0;  // no relative motion (e.g. the Sun)
    }
    // Kepler's third law with the Earth as unit: P = 11.86 years gives r = 11.86^(2/3) ≈ 5.2 AU.
    double radius = Math.pow(orbitalPeriod, 2.0 / 3.0);          // AU
    double earthRate = 2 * Math.PI / DAYS_PER_YEAR;                 // radians/day
    double planetRate = 2 * Math.PI / (orbitalPeriod * DAYS_PER_YEAR);
    double minAcceleration = Double.MAX_VALUE;
    // With circular orbits, the geocentric motion depends only on the angle theta between the
    // planet and the Earth. One turn from 0 to 2π therefore covers every configuration. STEPS =
    // 3600 gives 0.1 degree per sample.
    double prevTheta = 0;
    double prevVelocity = geocentricMotion(radius, earthRate, planetRate, prevTheta)[0];
    for (int i = 1; i <= STEPS; i++) {
      double theta = 2 * Math.PI * i / STEPS;
      double velocity = geocentricMotion(radius, earthRate, planetRate, theta)[0];
      // The sign of the velocity changes exactly at a station. Both turning points (into and out
      // of retrograde) are caught.
      if ((velocity < 0) != (prevVelocity < 0)) {
        // Station between prevTheta and theta: bisect
        double a = prevTheta;
        double b = theta;
        double va = prevVelocity;
        // 60 halvings shrink the 0.1 degree bracket far below double precision, so the loop always
        // ends at the representable limit.
        for (int k = 0; k < 60; k++) {
          double m = (a + b) / 2;
          double vm = geocentricMotion(radius, earthRate, planetRate, m)[0];
          if ((vm < 0) == (va < 0)) {
            a = m;
            va = vm;
          } else {
            b = m;
          }
        }
        // The acceleration has opposite signs at the two stations, so only its size is compared.
        double acceleration = Math.abs(geocentricMotion(radius, earthRate, planetRate, (a + b) / 2)[1]);
        minAcceleration = Math.min(minAcceleration, Math.toDegrees(acceleration));
      }
      prevTheta = theta;
      prevVelocity = velocity;
    }
    // MAX_VALUE left means no sign change was found in the whole turn.
    return (minAcceleration == Double.MAX_VALUE) ? 0 : minAcceleration;
  }

  /*
   * Geocentric longitude velocity (radians/day) and acceleration (radians/day^2) of a planet at
   * heliocentric angle theta from the Earth, with circular coplanar orbits (Earth radius 1 AU).
   */
  private static double[] geocentricMotion(double radius, double earthRate, double planetRate, double theta) {
    // The Earth sits at (1, 0) with velocity (0, earthRate) and acceleration (-earthRate², 0). The
    // d, v and a values are planet minus Earth, which explains the + earthRate² in ax.
    double dx = radius * Math.cos(theta) - 1;
    double dy = radius * Math.sin(theta);
    double vx = -radius * planetRate * Math.sin(theta);
    double vy = radius * planetRate * Math.cos(theta) - earthRate;
    double ax = -radius * planetRate * planetRate * Math.cos(theta) + earthRate * earthRate;
    double ay = -radius * planetRate * planetRate * Math.sin(theta);
    double d2 = dx * dx + dy * dy;
    // Derivative of the longitude atan2(dy, dx): (dx·vy − dy·vx)/d².
    double velocity = (dx * vy - dy * vx) / d2;
    // Derivative of the velocity above. The last term comes from d(d²)/dt = 2·(dx·vx + dy·vy).
    double acceleration = (dx * ay - dy * ax) / d2 - 2 * velocity * (dx * vx + dy * vy) / d2;
    return new double[] { velocity, acceleration };
  }

  @Override
  public String toString() {
    return String.format("StationaryOrbisDay[%s, %.3f days]", planet, maxStationaryOrbisDays);
  }
}
