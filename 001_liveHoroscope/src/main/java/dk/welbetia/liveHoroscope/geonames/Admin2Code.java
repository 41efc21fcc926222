package dk.welbetia.liveHoroscope.geonames;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

/**
 * One shared instance per name: add returns the existing object for a known name, so instances can
 * be compared with ==.
 */
public final class Admin2Code {

	private static final Map<String, Admin2Code> admin2Codes = new TreeMap<String, Admin2Code>();
	
	public final String admin2CodeName;

	private Admin2Code(String admin2CodeName) {
		this.admin2CodeName = admin2CodeName;
	}

	public static Admin2Code add(String admin2CodeName) {
		Admin2Code admin2Code = admin2Codes.get(admin2CodeName);
		if (admin2Code == null) {
			admin2Code = new Admin2Code(admin2CodeName);
			admin2Codes.put(admin2CodeName, admin2Code);
		}
		return admin2Code;
	}
	
	public static Collection<Admin2Code> values() {
		return admin2Codes.values();
	}
	
	public String toString() {
		return admin2CodeName;
	}
}
