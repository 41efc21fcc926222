/*
 * Interns two-letter country codes in upper case, so each code has one instance and can be
 * compared with ==; ordering follows the code string and values lists codes sorted.
 */
package dk.welbetia.liveHoroscope.geonames;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

public final class CountryCode implements Comparable<CountryCode> {

	private static final Map<String, CountryCode> countryCodes = new TreeMap<String, CountryCode>();
	
	public final String countryCodeName;

	private CountryCode(String countryCodeName) {
		this.countryCodeName = countryCodeName;
	}

	public static CountryCode of(String countryCodeName) {
		// Upper-casing first makes "ab" and "AB" return the same instance.
		countryCodeName = countryCodeName.toUpperCase();
		CountryCode countryCode = countryCodes.get(countryCodeName);
		if (countryCode == null) {
			// A name whose length is not two is never stored, and of returns null for it.
			if (countryCodeName.length() == 2) {
				countryCode = new CountryCode(countryCodeName);
				countryCodes.put(countryCodeName, countryCode);
			}
		}
		return countryCode;
	}
	
	public static Collection<CountryCode> values() {
		return countryCodes.values();
	}
	
	public int compareTo(CountryCode o) {
		return this.countryCodeName.compareTo(o.countryCodeName);
	}
	
	public String toString() {
		return countryCodeName;
	}
}
