package dk.welbetia.liveHoroscope.astro.model.aspect;

import dk.welbetia.liveHoroscope.astro.calc.Angle;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Optional;
import java.util.Set;

/**
 * The kinds of aspects.
 * <p>
 * The angular aspects are given by their aspect angle (0-180 degrees), the ray aspects are
 * given by the signs of the rays and have no angle of their own (conjunction angle).
 * <p>
 * The order of the constants is the presentation order: angular aspects first, the ray aspects last.
 */
public enum AspectKind {
	/**
	 * PRIMARY and RAYS are built with EnumSet.range, and ties in getClosestAspect go to the
	 * earlier constant. A new constant must be placed inside the right range.
	 */
	CONJUNCTION(0.0, AspectPriority.MAJOR_ASPECT, 'c'),
	SEXTILE(60.0, AspectPriority.MAJOR_ASPECT, 'x'),
	SQUARE(90.0, AspectPriority.MAJOR_ASPECT, 'q'),
	TRINE(120.0, AspectPriority.MAJOR_ASPECT, 't'),
	OPPOSITION(180.0, AspectPriority.MAJOR_ASPECT, 'o'),
	QUINCUNX(150.0, AspectPriority.MINOR_ASPECT, 'k'),
	/**
	 * Derived angles: quintile 72, bi-quintile 144, septile about 51.43, bi-septile about 102.86,
	 * tri-septile about 154.29, all within 0-180.
	 */
	QUINTILE(360.0 / 5.0, AspectPriority.MINOR_ASPECT, 'Q'),
	SEPTILE(360.0 / 7.0, AspectPriority.MINOR_ASPECT, 'S'),
	BI_QUINTILE(2.0 * 360.0 / 5.0, AspectPriority.OTHER_ASPECT, 'B'),
	BI_SEPTILE(2.0 * 360.0 / 7.0, AspectPriority.OTHER_ASPECT, 'C'),
	TRI_SEPTILE(3.0 * 360.0 / 7.0, AspectPriority.OTHER_ASPECT, 'D'),
	/**
	 * The ray aspects share angle 0 with the conjunction; isAngular keeps them out of every
	 * angle-based search.
	 */
	RAY_CONJUNCTION(0.0, AspectPriority.RAY_ASPECT, 'r'),
	RAY_1(0.0, AspectPriority.RAY_ASPECT, '1'),
	RAY_2(0.0, AspectPriority.RAY_ASPECT, '2'),
	RAY_3(0.0, AspectPriority.RAY_ASPECT, '3'),
	RAY_4(0.0, AspectPriority.RAY_ASPECT, '4'),
	RAY_5(0.0, AspectPriority.RAY_ASPECT, '5'),
	RAY_6(0.0, AspectPriority.RAY_ASPECT, '6'),
	RAY_7(0.0, AspectPriority.RAY_ASPECT, '7');

	/** Orbis used by {@link #of(Angle)}: an exact aspect */
	private static final double EXACT_ORBIS = 1.0;

	/** The traditional (ptolemaic) aspects: conjunction, sextile, square, trine and opposition */
	public static final Set<AspectKind> TRADITIONAL = Collections.unmodifiableSet(
			EnumSet.of(CONJUNCTION, SEXTILE, SQUARE, TRINE, OPPOSITION));

	/** The traditional aspects except the sextile */
	public static final Set<AspectKind> NON_SEXTILE = Collections.unmodifiableSet(
			EnumSet.of(CONJUNCTION, SQUARE, TRINE, OPPOSITION));

	/** The sextile alone */
	public static final Set<AspectKind> SEXTILE_ONLY = Collections.unmodifiableSet(
			EnumSet.of(SEXTILE));

	/** All angular aspects (the primary aspects, as opposed to the ray aspects) */
	public static final Set<AspectKind> PRIMARY = Collections.unmodifiableSet(
			EnumSet.range(CONJUNCTION, TRI_SEPTILE));

	/** The aspects of the whole circle divided by 1, 2, 3, 4, 5, 6 and 7, with the bi- and tri- multiples (no quincunx) */
	public static final Set<AspectKind> PRIMARY_BI_TRI = Collections.unmodifiableSet(
			EnumSet.of(CONJUNCTION, SEXTILE, SQUARE, TRINE, OPPOSITION,
					QUINTILE, BI_QUINTILE, SEPTILE, BI_SEPTILE, TRI_SEPTILE));

	/** The ray aspects */
	public static final Set<AspectKind> RAYS = Collections.unmodifiableSet(
			EnumSet.range(RAY_CONJUNCTION, RAY_7));

	/** The aspect angle in degrees, 0-180 */
	public final double aspectAngle;

	/** The priority of the aspect */
	public final AspectPriority priority;

	/** The character representing the aspect in the pattern texts of {@code PatternKind} */
	public final char patternTextChar;

	AspectKind(double aspectAngle, AspectPriority priority, char patternTextChar) {
		this.aspectAngle = aspectAngle;
		this.priority = priority;
		this.patternTextChar = patternTextChar;
	}

	/**
	 * @return true for the angular aspects, false for the ray aspects.
	 */
	private boolean isAngular() {
		return priority != AspectPriority.RAY_ASPECT;
	}

	/**
	 * The orbis of the given angle to this aspect kind.
	 *
	 * @param angle angle between two objects (the sign is ignored)
	 * @return the difference in degrees between the angle and the aspect angle
	 */
	public double getOrbis(Angle angle) {
		return getOrbis(angle.signedAngle);
	}

	private double getOrbis(double signedAngle) {
		// Folds any angle into 0-180 before comparing, e.g. -240 becomes 240, then 120, so a trine
		// has orbis 0; 370 becomes 10.
		double angle = Math.abs(signedAngle) % 360.0;
		if (angle > 180.0) {
			angle = 360.0 - angle;
		}
		return Math.abs(angle - aspectAngle);
	}

	/**
	 * Find the angular aspect kind with exactly the given aspect angle.
	 *
	 * @param angle angle in whole degrees, any value (e.g. 240 is a trine)
	 * @return the aspect kind, or empty if the angle is no aspect angle
	 */
	public static Optional<AspectKind> of(int angle) {
		// Keeps the remainder non-negative, e.g. -90 gives 270, which folds to 90, a square.
		int a = ((angle % 360) + 360) % 360;
		if (a > 180) {
			a = 360 - a;
		}
		for (AspectKind kind : values()) {
			// The int is compared exactly with the double angle. Quintile (72.0) and bi-quintile
			// (144.0) can match, but the septile family has non-whole angles and never does.
			if (kind.isAngular() && kind.aspectAngle == a) {
				return Optional.of(kind);
			}
		}
		return Optional.empty();
	}

	/**
	 * Find the angular aspect kind of an (almost) exact aspect angle.
	 *
	 * @param angle angle between two objects
	 * @return the closest angular aspect kind within an orbis of 1 degree, or null if none
	 */
	public static AspectKind of(Angle angle) {
		return of(angle, EXACT_ORBIS);
	}

	/**
	 * Find the angular aspect kind closest to the angle, within the given orbis.
	 *
	 * @param angle angle between two objects
	 * @param orbis the largest orbis allowed
	 * @return the closest angular aspect kind, or null if none is within the orbis
	 */
	public static AspectKind of(Angle angle, double orbis) {
		// PRIMARY holds the minor and other aspects too, so this can return e.g. a septile, not
		// only a traditional aspect.
		return getClosestAspect(angle.signedAngle, PRIMARY, orbis);
	}

	/**
	 * Find the aspect kind of the given priority closest to the angle, within the given orbis.
	 *
	 * @param signedAngle angle between two objects in degrees
	 * @param priority priority of the aspect kinds to consider
	 * @param maxOrbis the largest orbis allowed
	 * @return the closest aspect kind, or null if none is within the orbis
	 */
	public static AspectKind getClosestAspect(double signedAngle, AspectPriority priority, double maxOrbis) {
		// EnumSet iterates in declaration order, so on a tie the earlier constant wins.
		Set<AspectKind> aspectKinds = EnumSet.noneOf(AspectKind.class);
		for (AspectKind kind : values()) {
			if (kind.priority == priority) {
				aspectKinds.add(kind);
			}
		}
		return getClosestAspect(signedAngle, aspectKinds, maxOrbis);
	}

	/**
	 * Find the aspect kind among the given ones closest to the angle, within the given orbis.
	 *
	 * @param signedAngle angle between two objects in degrees
	 * @param aspectKinds the aspect kinds to consider (ray aspects are ignored)
	 * @param maxOrbis the largest orbis allowed
	 * @return the closest aspect kind, or null if none is within the orbis
	 */
	public static AspectKind getClosestAspect(double signedAngle, Collection<AspectKind> aspectKinds, double maxOrbis) {
		AspectKind closest = null;
		// Starting at maxOrbis accepts only orbis up to the limit. An aspect exactly at the limit
		// is taken only while nothing has been found. Any later tie loses because of the strict
		// comparison.
		double closestOrbis = maxOrbis;
		for (AspectKind kind : aspectKinds) {
			if (!kind.isAngular()) {
				continue;
			}
			double orbis = kind.getOrbis(signedAngle);
			if (orbis < closestOrbis || (orbis == closestOrbis && closest == null)) {
				closest = kind;
				closestOrbis = orbis;
			}
		}
		return closest;
	}

	/**
	 * Find the aspect kind represented by a character of a pattern text.
	 *
	 * @param ch the character, e.g. 'q' for square
	 * @return the aspect kind, or null if the character represents no aspect kind
	 */
	public static AspectKind getByPatternTextChar(char ch) {
		// Matching is case-sensitive: 'q' is a square and 'Q' a quintile.
		for (AspectKind kind : values()) {
			if (kind.patternTextChar == ch) {
				return kind;
			}
		}
		return null;
	}
}
