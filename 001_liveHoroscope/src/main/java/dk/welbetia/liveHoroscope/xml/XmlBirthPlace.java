/*
 * Holds a birth place: optional geoname place, zone and coordinate strings.
 */
package dk.welbetia.liveHoroscope.xml;

public class XmlBirthPlace {

    public XmlGeonamePlace geonamePlace;

    public String zoneId;
    public String latitudeWgs84;
    public String longitudeWgs84;

}
