package dk.welbetia.liveHoroscope.astro.model.aspect;

/**
 * The kind of object in one end of an aspect, used by the orbis rules.
 */
public enum ObjectKind {
	/** Sun or Moon */
	MAJOR_PLANET,
	/** A planet which is not an extra object */
	PLANET,
	/** Extra objects like the nodes and the lot of fortune */
	EXTRA,
	/** A house cusp on one of the axes (1st, 4th, 7th and 10th house) */
	AXIS,
	/** Any house cusp */
	HOUSE;
}
