/*
 * Callback told the country code of a newly created finder file.
 */
package dk.welbetia.liveHoroscope.geonames.finder;

import dk.welbetia.liveHoroscope.geonames.CountryCode;

public interface GeonameFinderFileListener {
	
	void geonameFinderFileCreated(CountryCode countryCode);
	
}
