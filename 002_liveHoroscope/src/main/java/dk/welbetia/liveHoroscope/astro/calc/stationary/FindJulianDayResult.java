package dk.welbetia.liveHoroscope.astro.calc.stationary;

import dk.welbetia.liveHoroscope.astro.calc.JulianDay;

/**
 * A found {@link JulianDay} with its value, together with the Julian days and
 * values before and after it.
 * 
 * @param <R> Type of value associated with {@link JulianDay}.
 */
public class FindJulianDayResult<R> {

  private final JulianDay jd;
  private final R r;
  
  private final JulianDay jd0;
  private final R r0;
  
  private final JulianDay jd1;
  private final R r1;

  private FindJulianDayResult(JulianDay jd, R r,
                              JulianDay jd0, R r0, 
                              JulianDay jd1, R r1) {
    this.jd = jd;
    this.r = r;
    
    this.jd0 = jd0;
    this.r0 = r0;
    
    this.jd1 = jd1;
    this.r1 = r1;
  }

  /**
   * No argument is checked, so any of the six values may be null; the getters return exactly what
   * was passed here.
   */
  public static <R> FindJulianDayResult<R> of(JulianDay jd, R r, 
                                              JulianDay jd0, R r0, 
                                              JulianDay jd1, R r1) {
    return new FindJulianDayResult<>(jd, r, jd0, r0, jd1, r1);
  }

  public JulianDay getJd() {
    return jd;
  }

  public R getR() {
    return r;
  }

  public JulianDay getJd0() {
    return jd0;
  }

  public R getR0() {
    return r0;
  }

  public JulianDay getJd1() {
    return jd1;
  }

  public R getR1() {
    return r1;
  }
}
