package dk.welbetia.liveHoroscope.gui.settings.description;

/**
 * Tells which typed reset and default getter each property uses.
 */
public enum PropertyType {
	
	/**
	 * Represent java.lang.Boolean
	 */
	BOOLEAN, 
	/**
	 * Represent java.lang.String
	 */
	STRING, 
	/**
	 * Represent java.lang.Integer
	 */
	INTEGER;

}
