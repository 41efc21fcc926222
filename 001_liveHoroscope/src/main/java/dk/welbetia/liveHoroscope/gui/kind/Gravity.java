/*
 * Declares two constants, CENTER and VERTICAL, with no fields or behaviour.
 */
package dk.welbetia.liveHoroscope.gui.kind;

public enum Gravity {
	CENTER,
	VERTICAL,
	;
}
