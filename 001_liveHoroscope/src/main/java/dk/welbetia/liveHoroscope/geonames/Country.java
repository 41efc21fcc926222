/*
 * Immutable record of a country's code, name and capital; ordering compares only the code strings,
 * so two objects with the same code compare as equal whatever their names.
 */
package dk.welbetia.liveHoroscope.geonames;

public class Country implements Comparable<Country> {

	public final CountryCode countryCode;
	public final String name;
	public final String capital;

	public Country(CountryCode countryCode, String name, String capital) {
		this.countryCode = countryCode;
		this.name = name;
		this.capital = capital;
	}

	public String toString() {
		return new StringBuilder()
			.append("Country(")
			.append("code=").append(this.countryCode)
			.append(" name=").append(this.name)
			.append(")")
			.toString();
	}

	public int compareTo(Country o) {
		return this.countryCode.countryCodeName.compareTo(o.countryCode.countryCodeName);
	}
}
