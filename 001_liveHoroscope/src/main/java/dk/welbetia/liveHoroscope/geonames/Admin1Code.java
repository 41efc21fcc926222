/*
 * Interns first-level administrative codes: add returns one shared instance per distinct name,
 * creating it on first use, so equal codes can be compared with ==. values lists them in the
 * sorted key order of the TreeMap.
 */
package dk.welbetia.liveHoroscope.geonames;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

public final class Admin1Code {

	private static final Map<String, Admin1Code> admin1Codes = new TreeMap<String, Admin1Code>();
	
	public final String admin1CodeName;

	private Admin1Code(String admin1CodeName) {
		this.admin1CodeName = admin1CodeName;
	}

	/**
	 * Keys are matched exactly and case-sensitively, so "a1" and "A1" become two instances.
	 */
	public static Admin1Code add(String admin1CodeName) {
		Admin1Code admin1Code = admin1Codes.get(admin1CodeName);
		if (admin1Code == null) {
			admin1Code = new Admin1Code(admin1CodeName);
			admin1Codes.put(admin1CodeName, admin1Code);
		}
		return admin1Code;
	}
	
	public static Collection<Admin1Code> values() {
		return admin1Codes.values();
	}
	
	public String toString() {
		return admin1CodeName;
	}
}
