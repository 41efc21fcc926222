package dk.welbetia.liveHoroscope.astro.calc.numeric;

/**
 * Result of a numeric search for an argument t, where f(t) has a given target value.
 * <p>
 * Holds the found argument t and its value v=f(t), together with the final
 * bracketing interval [t0..t1] (with values v0=f(t0) and v1=f(t1)) that the
 * search narrowed down to, and the number of iterations that were used.
 *
 * @param <T> Type of argument (e.g. JulianDay).
 * @param <V> Type of value (e.g. Angle or Zodiac).
 */
public class Result<T, V> {

  /**
   * t lies within [t0..t1]. When an end was hit directly, t is that end.
   */
  private final T t;
  private final V v;

  private final T t0;
  private final V v0;

  private final T t1;
  private final V v1;

  /**
   * 0 when an end of the given interval already met the accuracy.
   */
  private final int iterationCount;

  private Result(T t, V v, T t0, V v0, T t1, V v1, int iterationCount) {
    this.t = t;
    this.v = v;
    this.t0 = t0;
    this.v0 = v0;
    this.t1 = t1;
    this.v1 = v1;
    this.iterationCount = iterationCount;
  }

  /**
   * Does no checks. Consistency of t, t0 and t1 is up to the search that builds the result.
   */
  public static <T, V> Result<T, V> of(T t, V v, T t0, V v0, T t1, V v1, int iterationCount) {
    return new Result<>(t, v, t0, v0, t1, v1, iterationCount);
  }

  /** Found argument */
  public T getT() {
    return t;
  }

  /** Value of found argument */
  public V getV() {
    return v;
  }

  /** Lower argument of final interval */
  public T getT0() {
    return t0;
  }

  /** Upper argument of final interval */
  public T getT1() {
    return t1;
  }

  /** Number of iterations used to find the argument */
  public int getIterationCount() {
    return iterationCount;
  }

  @Override
  public String toString() {
    return String.format("Result[t=%s, v=%s, t0=%s, v0=%s, t1=%s, v1=%s, iterations=%d]",
        t, v, t0, v0, t1, v1, iterationCount);
  }
}
