/*
 * Pairs the birth time as given with an adjusted one.
 */
package dk.welbetia.liveHoroscope.xml;

public class XmlBirthTimes {

	public XmlBirthTime givenBirthTime;
	public XmlBirthTime adjustedBirthTime;
}
