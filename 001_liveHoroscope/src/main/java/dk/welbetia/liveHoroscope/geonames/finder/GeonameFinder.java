package dk.welbetia.liveHoroscope.geonames.finder;

import dk.welbetia.liveHoroscope.geonames.CountryCode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BiConsumer;

/**
 * find relies on the name list being sorted, so that equal names sit next to each other.
 */
public interface GeonameFinder {

	/* ---------------------------------------------------------------------------
	 * Field interface
	 * --------------------------------------------------------------------------- */

	CountryCode getCountryCode();
	
	Locale getLocale();

	/* ---------------------------------------------------------------------------
	 * Primitive operations
	 * --------------------------------------------------------------------------- */
	
	/**
	 * Returns number of geonames in the finder.
	 * @return
	 */
	int size();
	
	/**
	 * Returns geoname name from position in geoname list.
	 * @param index Position in the name list.
	 * @return
	 */
	String getName(int index);
	
	/**
	 * Returns geoname from position in geoname list.
	 * @param index Position in the geoname list.
	 * @return
	 */
	Geoname getGeoname(int index);

	/**
	 * Returns position of geoname name in geoname list.
	 * @param geonameName Name of geoname to lookup.
	 * @return
	 */
	int indexOf(String geonameName);
	
	/**
	 * Releases data in memory.
	 */
	void clear();
	
	/* ---------------------------------------------------------------------------
	 * Specific search operations implemented in terms of primitives
	 * --------------------------------------------------------------------------- */
	
	default List<Geoname> find(String geonameName, BiConsumer<String,String> notFoundBoundary) {
		
		// find treats indexOf as returning the first match, or on a miss the position where the
		// name would sort. That position may equal size().
		int index = indexOf(geonameName);
		
		if (index < size() && getName(index).equals(geonameName)) {

			List<Geoname> result = new ArrayList<Geoname>();
			result.add(getGeoname(index));
			
			/* Collect following geonames with same name */
			index = index + 1;
			// Every following entry with the same name is returned, in list order.
			while (index < size() && getName(index).equals(geonameName)) {
				result.add(getGeoname(index));
				index = index + 1;
			}
			
			return result;
		}
		else {
			// The neighbours are clamped to the list: a miss at 0 reports entry 0 twice, and a
			// miss at size() reports the last entry twice.
			int minIndex = Math.max(0, index - 1);
			int maxIndex = Math.min(size() - 1, index);
			notFoundBoundary.accept(getName(minIndex), getName(maxIndex));		
			return Collections.emptyList();
		}
	}

	
}
