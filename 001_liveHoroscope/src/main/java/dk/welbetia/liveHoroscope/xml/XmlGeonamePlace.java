/*
 * Holds a geoname place: numeric id, country code, name, zone and coordinates.
 */
package dk.welbetia.liveHoroscope.xml;

public class XmlGeonamePlace {

	public Integer  geonameId;
	public String   countryCode;
	public String   placeName;
	public String   zoneId;
	public String   latitudeWgs84;
	public String   longitudeWgs84;

}
