package dk.welbetia.liveHoroscope.astro.calc.numeric;

import dk.welbetia.liveHoroscope.astro.calc.Angle;
import dk.welbetia.liveHoroscope.astro.calc.JulianDay;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;

import java.util.function.Function;
import java.util.function.ToDoubleFunction;

/**
 * Numeric search for the Julian day where a function of Julian day has a given value.
 * <p>
 * The search keeps an interval [jd0..jd1] where f(jd)-y changes sign, and narrows it
 * by linear interpolation (regula falsi, Illinois variant, with the interpolation
 * fraction kept within [0.1..0.9]). The function need not be monotone: a root inside
 * the interval is always kept bracketed, so one of the roots is found.
 * <p>
 * The search stops when |f(jd)-y| &lt;= the value accuracy, or when the interval is not
 * longer than the time accuracy in milliseconds (at least one millisecond).
 */
public final class NumericAnalysis {  // Not to be instantiated

  /**
   * Bounds the work when neither accuracy is reached. With the fraction clamped, the interval
   * usually runs out much sooner.
   */
  private static final int MAX_ITERATIONS = 500;

  private NumericAnalysis() {
  }

  /**
   * Find the Julian day where the angle f(jd) equals the given angle.
   *
   * @param f Continuous function of Julian day giving a signed angle.
   * @param angle Target angle.
   * @param jd0 Start of interval.
   * @param jd1 End of interval.
   * @param deltaMillis Accuracy of the Julian day in milliseconds (0: only the angle accuracy is used).
   * @param deltaAngle Accuracy of the angle in degrees.
   * @return Result with the found Julian day and its angle.
   * @throws IllegalArgumentException if f(jd)-angle does not change sign within [jd0..jd1].
   */
  public static Result<JulianDay, Angle> findJulianDayForAngle(
      Function<JulianDay, Angle> f,
      Angle angle,
      JulianDay jd0,
      JulianDay jd1,
      long deltaMillis,
      double deltaAngle) {
    // Signed angle from the target to the value, so zero means a hit.
    Result<JulianDay, Angle> result = find(f, a -> angle.untilAngle(a).signedAngle, jd0, jd1, deltaMillis, deltaAngle);
    if (result == null) {
      throw new IllegalArgumentException(String.format(
          "No solution for angle=%s: f(%s)=%s, f(%s)=%s", angle, jd0, f.apply(jd0), jd1, f.apply(jd1)));
    }
    return result;
  }

  /**
   * Find the Julian day where the zodiac position f(jd) equals the given zodiac position.
   *
   * @param f Continuous function of Julian day giving a zodiac position (e.g. a planet position).
   * @param zodiac Target zodiac position.
   * @param jd0 Start of interval.
   * @param jd1 End of interval.
   * @param deltaMillis Accuracy of the Julian day in milliseconds (0: only the angle accuracy is used).
   * @param deltaAngle Accuracy of the zodiac position in degrees.
   * @return Result with the found Julian day and its zodiac position, or null if the
   *         position is not passed within [jd0..jd1].
   */
  public static Result<JulianDay, Zodiac> findJulianDayForZodiac(
      Function<JulianDay, Zodiac> f,
      Zodiac zodiac,
      JulianDay jd0,
      JulianDay jd1,
      long deltaMillis,
      double deltaAngle) {
    return find(f, z -> zodiac.angleTo(z).signedAngle, jd0, jd1, deltaMillis, deltaAngle);
  }

  /*
   * Find jd where g(f(jd)) = 0 within [jd0..jd1]; g gives the signed difference to the target.
   * Returns null if g does not change sign (or only jumps across the +-180 degree border).
   */
  private static <V> Result<JulianDay, V> find(
      Function<JulianDay, V> f,
      ToDoubleFunction<V> g,
      JulianDay jd0,
      JulianDay jd1,
      long deltaMillis,
      double deltaY) {
    if (jd0.compareTo(jd1) > 0) {
      throw new IllegalArgumentException(String.format("jd0(%s) > jd1(%s)", jd0, jd1));
    }
    // A deltaMillis of 0 still stops once the interval is 1 ms, so the loop cannot spin on one
    // instant.
    final long minMillis = Math.max(1L, deltaMillis);
    final double dy = Math.abs(deltaY);

    V v0 = f.apply(jd0);
    V v1 = f.apply(jd1);
    double g0 = g.applyAsDouble(v0);
    double g1 = g.applyAsDouble(v1);

    // An end already within the accuracy is returned before the sign test, with an iteration count
    // of 0.
    if (Math.abs(g0) <= dy) {
      return Result.of(jd0, v0, jd0, v0, jd1, v1, 0);
    }
    if (Math.abs(g1) <= dy) {
      return Result.of(jd1, v1, jd0, v0, jd1, v1, 0);
    }
    if ((g0 < 0) == (g1 < 0)) {
      return null; // No sign change: no solution within interval
    }
    // Example: g0 = +179 and g1 = −179 differ by 358 degrees. The value wrapped through the point
    // opposite the target, so the target itself was not passed.
    if (Math.abs(g1 - g0) > 180) {
      return null; // Sign change across the +-180 degree border, not across the target
    }

    JulianDay jd = jd0;
    V v = v0;
    double gx = g0;
    int side = 0; // -1: last time jd0 was moved, +1: last time jd1 was moved
    int iteration = 0;
    while (iteration < MAX_ITERATIONS) {
      iteration++;
      final long millis = jd0.untilMillis(jd1);
      if (millis <= minMillis) {
        break;
      }
      // Linear interpolation: g0 = −3 and g1 = 1 give a = 0.75.
      double a = g0 / (g0 - g1);
      // Clamping to [0.1..0.9] removes at least 10% of the interval each round, even when one
      // end's g is tiny.
      if (a < 0.1) {
        a = 0.1;
      }
      if (a > 0.9) {
        a = 0.9;
      }
      jd = jd0.plusMillis((long) (a * millis));
      v = f.apply(jd);
      gx = g.applyAsDouble(v);
      if (Math.abs(gx) <= dy) {
        return Result.of(jd, v, jd0, v0, jd1, v1, iteration);
      }
      if ((gx < 0) == (g0 < 0)) {
        jd0 = jd;
        v0 = v;
        g0 = gx;
        if (side == -1) {
          // Halving the g of the end that was kept twice moves the next guess toward it, so the
          // search does not creep in from one side.
          g1 /= 2; // Illinois: jd1 retained twice
        }
        side = -1;
      } else {
        jd1 = jd;
        v1 = v;
        g1 = gx;
        if (side == 1) {
          g0 /= 2; // Illinois: jd0 retained twice
        }
        side = 1;
      }
    }
    // Interval exhausted: return the end nearest to the target.
    final double a0 = Math.abs(g.applyAsDouble(v0));
    final double a1 = Math.abs(g.applyAsDouble(v1));
    if (a0 <= a1) {
      return Result.of(jd0, v0, jd0, v0, jd1, v1, iteration);
    } else {
      return Result.of(jd1, v1, jd0, v0, jd1, v1, iteration);
    }
  }
}
