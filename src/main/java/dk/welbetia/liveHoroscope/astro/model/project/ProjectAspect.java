/*
 * Records one aspect kind between two planets of a project's horoscopes as an immutable value
 * built through of, with null checks on all three parts and value equality over them.
 */
package dk.welbetia.liveHoroscope.astro.model.project;

import dk.welbetia.liveHoroscope.astro.model.aspect.AspectKind;

import java.util.Objects;

/**
 * An aspect between two planets of the horoscopes of a project.
 */
public final class ProjectAspect {

	private final IndexPlanet planet1;
	private final IndexPlanet planet2;
	private final AspectKind aspectKind;

	private ProjectAspect(IndexPlanet planet1, IndexPlanet planet2, AspectKind aspectKind) {
		this.planet1 = Objects.requireNonNull(planet1, "planet1");
		this.planet2 = Objects.requireNonNull(planet2, "planet2");
		this.aspectKind = Objects.requireNonNull(aspectKind, "aspectKind");
	}

	public static ProjectAspect of(IndexPlanet planet1, IndexPlanet planet2, AspectKind aspectKind) {
		return new ProjectAspect(planet1, planet2, aspectKind);
	}

	public IndexPlanet getPlanet1() {
		return planet1;
	}

	public IndexPlanet getPlanet2() {
		return planet2;
	}

	public AspectKind getAspectKind() {
		return aspectKind;
	}

	@Override
	public int hashCode() {
		return Objects.hash(planet1, planet2, aspectKind);
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof ProjectAspect) {
			ProjectAspect e = (ProjectAspect) o;
			// The planets are compared by position, so an aspect from A to B does not equal the
			// same kind from B to A; callers that want either order to match must put the planets
			// in one order first.
			return this.planet1.equals(e.planet1) && this.planet2.equals(e.planet2) && this.aspectKind == e.aspectKind;
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		return String.format("%s %s %s", planet1, aspectKind, planet2);
	}
}
