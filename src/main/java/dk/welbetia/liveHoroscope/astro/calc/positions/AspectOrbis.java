package dk.welbetia.liveHoroscope.astro.calc.positions;

import dk.welbetia.liveHoroscope.astro.model.aspect.AspectKind;

/**
 * An {@link Aspect} which also holds its orbis: the difference between the actual angle and the aspect angle.
 *
 * @param <P> - either {@link dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet} or
 *            {@link dk.welbetia.liveHoroscope.astro.model.PlanetGroup}.
 */
public class AspectOrbis<P> extends Aspect<P> {

	/**
	 * In degrees, stored as the caller gives it, sign included.
	 */
	private final double orbis;

	protected AspectOrbis(AspectKind kind, P p1, P p2, double orbis) {
		super(kind, p1, p2);
		this.orbis = orbis;
	}

	/**
	 * @param kind - the aspect kind.
	 * @param p1 - the starting point of the aspect.
	 * @param p2 - the ending point of the aspect.
	 * @param orbis - the orbis in degrees.
	 * @return - the new {@link AspectOrbis}.
	 */
	public static <P> AspectOrbis<P> of(AspectKind kind, P p1, P p2, double orbis) {
		return new AspectOrbis<>(kind, p1, p2, orbis);
	}

	public double getOrbis() {
		return orbis;
	}

	/**
	 * equals and hashCode are inherited and ignore the orbis, so aspects that differ only in orbis
	 * are equal.
	 */
	@Override
	public String toString() {
		return String.format("%s %s %s (%.2f)", getP1(), getKind(), getP2(), orbis);
	}

}
