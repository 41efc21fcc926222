/*
 * Holds descriptive text about the nati: name, kind, rating and notes.
 */
package dk.welbetia.liveHoroscope.xml;

public class XmlNatiInformation {

	public String  name;
	public String  natiKind;
	public String  roddenRating;
	public String  notes;

}
