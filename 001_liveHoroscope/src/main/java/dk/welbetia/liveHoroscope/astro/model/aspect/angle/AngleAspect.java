package dk.welbetia.liveHoroscope.astro.model.aspect.angle;

import dk.welbetia.liveHoroscope.astro.model.aspect.Aspect;
import dk.welbetia.liveHoroscope.astro.model.aspect.AspectKind;

@SuppressWarnings("javadoc")
public class AngleAspect<T1, T2> extends Aspect<T1, T2> {
  public final double orbis;

  private AngleAspect(T1 t1, T2 t2, AspectKind asp, double orbis) {
    super(t1, t2, asp);
    this.orbis = orbis;
  }

  /**
   * AngleAspect(t1, t2, asp, orbis)
   *
   * @param t1 aspect starting point - cannot be null.
   * @param t2 aspect ending point  - cannot be null.
   * @param asp aspect kind - cannot be null
   * @param orbis the orbis.
   */
  public static <T1, T2> AngleAspect<T1, T2> of(T1 t1, T2 t2, AspectKind asp, double orbis) {
    // The non-short-circuit | tests all three references. Any null is rejected, so equals and
    // hashCode can dereference t1, t2 and aspectKind unchecked.
    if (t1 == null | t2 == null | asp == null) {
      throw new IllegalArgumentException("Illegal AngleAspect(" + "t1=" + t1 + ", t2=" + t2 + ", aspectKind=" + asp + ")");
    }
    return new AngleAspect<>(t1, t2, asp, orbis);
  }

  public double getOrbis() {
    return orbis;
  }

  /**
   * Orbis takes no part in equality or hashing. Aspects with the same ends and kind are equal
   * whatever their orbis, but the order of t1 and t2 matters.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj instanceof AngleAspect) {
      var other = (AngleAspect<?, ?>) obj;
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
    return "AngleAspect{" + "t1=" + t1 + ", t2=" + t2 + ", aspectKind=" + aspectKind + ", orbis=" + orbis + '}';
  }

}
