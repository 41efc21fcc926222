package dk.welbetia.liveHoroscope.astro.model.aspect.angle;

import dk.welbetia.liveHoroscope.astro.model.aspect.AspectKind;

/**
 * A Generic Immutable Aspect Class.
 *
 * This aspect relates two elements t1 and t2 via an AspectKind like squares and/or trines.
 *
 * The elements in the aspect can be of any kind; people and other aspects for instance.
 *
 */
public class AngularAspect<T1, T2> {
  public final T1 t1;
  public final T2 t2;
  public final AspectKind aspectKind;

  private AngularAspect(T1 t1, T2 t2, AspectKind asp) {
    this.t1 = t1;
    this.t2 = t2;
    this.aspectKind = asp;
  }

  /**
   * AngularAspect(t1, t2, asp, orbis)
   *
   * @param t1 aspect starting point - cannot be null.
   * @param t2 aspect ending point  - cannot be null.
   * @param asp aspect kind - cannot be null
   * @param orbis the orbis - not stored in the aspect.
   */
  public static <T1, T2>  AngularAspect<T1, T2> of(T1 t1, T2 t2, AspectKind asp, double orbis) {
    // Any null is rejected here, so equals and hashCode can dereference all three fields directly.
    if (t1 == null | t2 == null | asp == null) {
      throw new IllegalArgumentException("Illegal AngularAspect: "
          + "t1=" + t1 + ", t2=" + t2 + ", aspectKind=" + asp);
    }
    // The orbis argument is dropped. Instances built with different orbis values are therefore
    // equal.
    return new AngularAspect<>(t1, t2, asp);
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof AngularAspect) {
      var other = (AngularAspect<?, ?>) obj;
      // Equality is ordered, so (a, b, k) differs from (b, a, k). Both still share a hashCode,
      // since it sums the parts.
      return this.aspectKind == other.aspectKind && this.t1.equals(other.t1) && this.t2.equals(other.t2);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return aspectKind.hashCode() + t1.hashCode() + t2.hashCode();
  }

  @Override
  public String toString() {
    return "AngularAspect{" + "t1=" + t1 + ", t2=" + t2 + ", aspectKind=" + aspectKind + '}';
  }

}
