/*
 * Immutable value pairing two objects with an aspect kind, created only through the of factory;
 * the factory rejects any null part, so equals and hashCode can dereference every field without
 * checks, and equality compares kind, t1 and t2 in that order.
 */
package dk.welbetia.liveHoroscope.astro.model.aspect;

/**
 * Class representing an angular aspect between two objects (aka T1 and T2)
 */
public class AngularAspect<T1, T2> {
	public final T1 t1;
	public final T2 t2;
	public final AspectKind aspectKind;

	private AngularAspect(T1 t1, T2 t2, AspectKind aspectKind) {
		this.t1 = t1;
		this.t2 = t2;
		this.aspectKind = aspectKind;
	}

	public static <T1, T2> AngularAspect<T1, T2> of(T1 t1, T2 t2, AspectKind aspectKind, double orbis) {
		if (t1 == null | t2 == null | aspectKind == null) {
			throw new IllegalArgumentException(String.format("Illegal AngularAspect: t1=%s, t2=%s, aspectKind=%s", t1, t2, aspectKind));
		}
		return new AngularAspect<T1, T2>(t1, t2, aspectKind);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof AngularAspect) {
			AngularAspect<?,?> other = (AngularAspect<?,?>) obj;
			return this.aspectKind == other.aspectKind && this.t1.equals(other.t1) && this.t2.equals(other.t2);
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// The sum ignores order, so swapping t1 and t2 keeps the hash the same even though the two
		// aspects are not equal.
		return aspectKind.hashCode() + t1.hashCode() + t2.hashCode();
	}

	@Override
	public String toString() {
		return "AngularAspect{" + "t1=" + t1 + ", t2=" + t2 + ", aspectKind=" + aspectKind + "}";
	}

}
