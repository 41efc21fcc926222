/*
 * Interns country/admin1/admin2 triples under a dotted key such as "DK.17.101", so each key maps
 * to one shared CountryAdmin. get looks the key up and, on a miss, splits it with a regex, obtains
 * the three part codes and registers a new instance.
 */
package dk.welbetia.liveHoroscope.geonames.finder;

import dk.welbetia.liveHoroscope.geonames.Admin1Code;
import dk.welbetia.liveHoroscope.geonames.Admin2Code;
import dk.welbetia.liveHoroscope.geonames.CountryCode;

import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CountryAdmin {

	private CountryAdmin(CountryCode countryCode, Admin1Code admin1Code, Admin2Code admin2Code) {
		this.countryCode = countryCode;
		this.admin1Code  = admin1Code;
		this.admin2Code  = admin2Code;
	}
	
	private static final Pattern countryAdminLinePattern = Pattern.compile("(.*)[.](.*)[.](.*)");
	private static final Map<String, CountryAdmin> countryAdmins = new TreeMap<>();
	
	private static CountryAdmin add(CountryCode countryCode, Admin1Code admin1Code, Admin2Code admin2Code) {
		// Same format as key() and toString(), so a later get with that string finds this entry.
		String key = countryCode.countryCodeName + "." + admin1Code.admin1CodeName + "." + admin2Code.admin2CodeName;
		CountryAdmin countryAdmin = countryAdmins.get(key);
		if (countryAdmin == null) {
			countryAdmin = new CountryAdmin(countryCode, admin1Code, admin2Code);
			countryAdmins.put(key, countryAdmin);	
		}
		return countryAdmin;
	}
	
	public String key() {
		return countryCode.countryCodeName + "." + admin1Code.admin1CodeName + "." + admin2Code.admin2CodeName;
	}
	
	public static CountryAdmin get(String key) {
		
		CountryAdmin countryAdmin = null;

		if (key != null) {
		
			countryAdmin = countryAdmins.get(key);

			if (countryAdmin == null) {
				// The greedy groups split at the last two dots: "A.B.C.D" gives "A.B", "C", "D".
				// Empty parts are accepted, while a key with fewer than two dots fails to match.
				Matcher matcher = countryAdminLinePattern.matcher(key);
				if (matcher.matches()) {
					CountryCode countryCode = CountryCode.of(matcher.group(1));
					Admin1Code admin1Code = Admin1Code.add(matcher.group(2));
					Admin2Code admin2Code = Admin2Code.add(matcher.group(3));
					countryAdmin = add(countryCode, admin1Code, admin2Code);
				}
				else {
					// An unparsable key is only printed; get then returns null, as it does for a
					// null key.
					System.out.println("Illegal CountryAdmin key " + key);
				}
			}
		}

		return countryAdmin;
	}

	public final CountryCode countryCode;
	public final Admin1Code admin1Code;
	public final Admin2Code admin2Code;
	
	@Override
	public String toString() {
		return countryCode.countryCodeName + "." + admin1Code.admin1CodeName + "." + admin2Code.admin2CodeName;
	}
}
