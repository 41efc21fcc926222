/*
 * Immutable pair of an aspect kind and its orbis; AspectRule.getAspectKindOrbis builds one for the
 * first kind within the allowed orbis, holding the absolute distance from that kind's angle.
 */
package dk.welbetia.liveHoroscope.astro.model.aspect;

public class AspectKindOrbis {
	private final AspectKind kind;
	private final double orbis;

	public AspectKindOrbis(AspectKind kind, double orbis) {
		this.kind = kind;
		this.orbis = orbis;
	}

	public static AspectKindOrbis of(AspectKind kind, double orbis) {
		return new AspectKindOrbis(kind, orbis);
	}

	public AspectKind getKind() {
		return kind;
	}

	public double getOrbis() {
		return orbis;
	}

}
