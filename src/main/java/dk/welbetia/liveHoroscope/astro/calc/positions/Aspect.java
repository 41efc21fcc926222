package dk.welbetia.liveHoroscope.astro.calc.positions;

import dk.welbetia.liveHoroscope.astro.model.aspect.AspectKind;

import java.util.Objects;

/**
 * An immutable aspect of a given {@link AspectKind} between two objects of the same kind.
 * <p>
 * The first object is the starting point of the aspect: the signed angle from p1 to p2 is not negative.
 *
 * @param <P> - either {@link dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet} or
 *            {@link dk.welbetia.liveHoroscope.astro.model.PlanetGroup}.
 */
public class Aspect<P> {

	private final AspectKind kind;
	private final P p1;
	private final P p2;

	protected Aspect(AspectKind kind, P p1, P p2) {
		// All three are required. Null is rejected here with IllegalArgumentException.
		if (kind == null || p1 == null || p2 == null) {
			throw new IllegalArgumentException(String.format("Ugyldigt aspekt: kind=%s, p1=%s, p2=%s", kind, p1, p2));
		}
		this.kind = kind;
		this.p1 = p1;
		this.p2 = p2;
	}

	/**
	 * @param kind - the aspect kind.
	 * @param p1 - the starting point of the aspect.
	 * @param p2 - the ending point of the aspect.
	 * @return - the new {@link Aspect}.
	 */
	public static <P> Aspect<P> of(AspectKind kind, P p1, P p2) {
		return new Aspect<>(kind, p1, p2);
	}

	public AspectKind getKind() {
		return kind;
	}

	public P getP1() {
		return p1;
	}

	public P getP2() {
		return p2;
	}

	@Override
	public boolean equals(Object obj) {
		// The order matters: p1-p2 is not equal to p2-p1. instanceof lets an AspectOrbis equal a
		// plain Aspect with the same kind and points.
		if (obj instanceof Aspect) {
			Aspect<?> other = (Aspect<?>) obj;
			return this.kind == other.kind && Objects.equals(this.p1, other.p1) && Objects.equals(this.p2, other.p2);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return Objects.hash(kind, p1, p2);
	}

	@Override
	public String toString() {
		return String.format("%s %s %s", p1, kind, p2);
	}

}
