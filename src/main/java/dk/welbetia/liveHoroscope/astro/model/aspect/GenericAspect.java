package dk.welbetia.liveHoroscope.astro.model.aspect;

import dk.welbetia.liveHoroscope.astro.calc.Angle;

/**
 * An immutable aspect which also holds the actual angle from t1 to t2.
 *
 * @param <T1> kind of the aspect starting point
 * @param <T2> kind of the aspect ending point
 */
public class GenericAspect<T1, T2> extends Aspect<T1, T2> {
	/** The signed angle from t1 to t2 */
	public final Angle angle;

	/**
	 * @param t1 aspect starting point - cannot be null.
	 * @param t2 aspect ending point - cannot be null.
	 * @param angle the angle from t1 to t2 - cannot be null.
	 * @param aspectKind aspect kind - cannot be null.
	 */
	public GenericAspect(T1 t1, T2 t2, Angle angle, AspectKind aspectKind) {
		// The super constructor checks t1, t2 and aspectKind first, so a null there is reported
		// with the Aspect message before angle is checked.
		super(t1, t2, aspectKind);
		if (angle == null) {
			throw new IllegalArgumentException(String.format("Illegal GenericAspect: t1=%s, t2=%s, angle=null, aspectKind=%s", t1, t2, aspectKind));
		}
		// The angle takes no part in equals and hashCode, which are inherited from Aspect.
		this.angle = angle;
	}

	public static <T1, T2> GenericAspect<T1, T2> of(T1 t1, T2 t2, Angle angle, AspectKind aspectKind) {
		return new GenericAspect<>(t1, t2, angle, aspectKind);
	}

	/**
	 * Turn the aspect around: t2 becomes the starting point, and the angle changes sign.
	 * Used to normalize aspects with a negative angle.
	 *
	 * @param aspect the aspect
	 * @return the reversed aspect
	 */
	public static <T1, T2> GenericAspect<T2, T1> normalize(GenericAspect<T1, T2> aspect) {
		// Swaps the ends and negates the angle, keeping the kind. Applying it twice gives back the
		// original ends and angle.
		return new GenericAspect<>(aspect.t2, aspect.t1, aspect.angle.times(-1D), aspect.aspectKind);
	}

	@Override
	public String toString() {
		return "GenericAspect{" + "t1=" + t1 + ", t2=" + t2 + ", angle=" + angle + ", aspectKind=" + aspectKind + "}";
	}

}
