package dk.welbetia.liveHoroscope.astro.model.aspect;

import java.util.Objects;

/**
 * A Generic Immutable Aspect Class.
 * <p>
 * The aspect relates two elements t1 and t2 via an {@link AspectKind} like squares and/or trines.
 * The elements can be of any kind: planets, sets of planets (stelliums) or other objects.
 *
 * @param <T1> kind of the aspect starting point
 * @param <T2> kind of the aspect ending point
 */
public class Aspect<T1, T2> {
	public final T1 t1;
	public final T2 t2;
	public final AspectKind aspectKind;

	/**
	 * @param t1 aspect starting point - cannot be null.
	 * @param t2 aspect ending point - cannot be null.
	 * @param aspectKind aspect kind - cannot be null.
	 */
	protected Aspect(T1 t1, T2 t2, AspectKind aspectKind) {
		// All three are tested and shown in the message, so one exception reports every null
		// argument at once.
		if (t1 == null | t2 == null | aspectKind == null) {
			throw new IllegalArgumentException(String.format("Illegal Aspect: t1=%s, t2=%s, aspectKind=%s", t1, t2, aspectKind));
		}
		this.t1 = t1;
		this.t2 = t2;
		this.aspectKind = aspectKind;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Aspect) {
			Aspect<?, ?> other = (Aspect<?, ?>) obj;
			// Equality is directional: an aspect from a to b is not equal to one from b to a.
			return this.aspectKind == other.aspectKind && Objects.equals(this.t1, other.t1) && Objects.equals(this.t2, other.t2);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// The sum is symmetric, so swapped aspects share a hash code although they are not equal.
		return aspectKind.hashCode() + t1.hashCode() + t2.hashCode();
	}

	@Override
	public String toString() {
		return "Aspect{" + "t1=" + t1 + ", t2=" + t2 + ", aspectKind=" + aspectKind + "}";
	}

}
