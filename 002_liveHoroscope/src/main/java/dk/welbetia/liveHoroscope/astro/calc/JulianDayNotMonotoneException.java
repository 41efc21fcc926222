package dk.welbetia.liveHoroscope.astro.calc;

/**
 * Exception that is raised if f(jd) is not increasing monotone function within the interval [jd0..jd1].
 */
public class JulianDayNotMonotoneException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  /**
   * Keeps the interval ends and the offending point, so callers can inspect the values rather than
   * parse the message.
   */
  private final JulianDay jd0;
  private final double fx0;
  private final JulianDay jd;
  private final double fx;
  private final JulianDay jd1;
  private final double fx1;

  /**
   * Initializes the exception with the given parameters.
   * @param jd0 Lower julian day of interval
   * @param fx0 Function value of lower julian day
   * @param jd Error julian day
   * @param fx Function value of error julian day
   * @param jd1 Upper julian day of interval
   * @param fx1 Function value of upper julian day
   */
  public JulianDayNotMonotoneException(
    JulianDay jd0, double fx0, JulianDay jd, double fx, JulianDay jd1, double fx1)
  {
    // super() must run first, so the message is built from the arguments before the fields are
    // set.
    super(composeMessage(jd0, fx0, jd, fx, jd1, fx1));
    this.jd0 = jd0;
    this.fx0 = fx0;
    this.jd = jd;
    this.fx = fx;
    this.jd1 = jd1;
    this.fx1 = fx1;
  }

  /** Lower julian day of interval */
  public JulianDay getJd0() {
    return jd0;
  }

  /** Function value of lower julian day  */
  public double getFx0() {
    return fx0;
  }

  /** Error julian day */
  public JulianDay getJd() {
    return jd;
  }

  /** Function value of error julian day  */
  public double getFx() {
    return fx;
  }

  /** Upper julian day of interval */
  public JulianDay getJd1() {
    return jd1;
  }

  /** Function value of upper julian day  */
  public double getFx1() {
    return fx1;
  }

  /**
   * Static because it runs inside the super() call, before the instance exists.
   */
  private static String composeMessage(
    JulianDay jd0, double fx0, JulianDay jd, double fx, JulianDay jd1, double fx1
  ) {
    return String.format(
      "f(%s)=%s outside [f(%s)=%s .. f(%s)=%s]",
      jd, fx, jd0, fx0, jd1, fx1
    );
  }

}
