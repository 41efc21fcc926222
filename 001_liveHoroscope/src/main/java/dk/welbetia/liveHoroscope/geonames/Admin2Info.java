/*
 * Holds the names of second-level administrative divisions, keyed by "country.admin1.admin2",
 * loaded once from admin2Codes.txt in the geonames home directory and downloaded from the GeoNames
 * service first if the file is absent. Both get methods return null until load has filled the map.
 * Country, first- and second-level codes are interned through CountryCode.of, Admin1Code.add and
 * Admin2Code.add, and the key is built from their names. The get methods rely on the synchronized
 * map, while load holds the class lock.
 */
package dk.welbetia.liveHoroscope.geonames;

import dk.welbetia.liveHoroscope.geonames.finder.CountryAdmin;
import dk.welbetia.liveHoroscope.geonames.finder.GeonameNameFinder;
import dk.welbetia.liveHoroscope.install.InstallGeonamesData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Admin2Info {

	private final static String admin2FileName = "admin2Codes.txt";

	private final static File   admin2File = new File(InstallGeonamesData.geonamesHomeDir, admin2FileName);

	private final static Pattern admin2LinePattern 
		= Pattern.compile("(.*)[.](.*)[.](.*)\t(.*)\t(.*)\t(.*)");

	/**
	 * Wrapped by Collections.synchronizedMap so the unsynchronized get methods can read it while
	 * load writes.
	 */
	private final static Map<String,Admin2Info> admin1Infos = Collections.synchronizedMap(new TreeMap<>());

	/**
	 * Since load is synchronized, other threads wait on the lock; this flag only makes a nested
	 * call from the same thread return at once.
	 */
	private final static AtomicBoolean loading = new AtomicBoolean();

	public final String name;
	public final CountryCode countryCode;
	public final Admin1Code admin1Code;
	public final Admin2Code admin2Code;
	
	private Admin2Info(String name, CountryCode countryCode, Admin1Code admin1Code, Admin2Code admin2Code) {
		this.name = name;
		this.countryCode = countryCode;
		this.admin1Code = admin1Code;
		this.admin2Code = admin2Code;
	}
	
	public static Admin2Info get(CountryCode countryCode, Admin1Code admin1Code, Admin2Code admin2Code) {
		return admin1Infos.get(key(countryCode, admin1Code, admin2Code));
	}
	
	public static Admin2Info get(CountryAdmin countryAdmin) {
		return admin1Infos.get(key(countryAdmin.countryCode, countryAdmin.admin1Code, countryAdmin.admin2Code));
	}
	
	public static synchronized void load() throws IOException {
		if (loading.getAndSet(true))
			return;
		try {
			// A non-empty map means an earlier load finished, so repeated calls do no work.
			if (admin1Infos.size() > 0) 
				return;
			if (!admin2File.exists()) 
				downloadAdmin2File();
			installAdmin1File();
		}
		finally {
			loading.set(false);
		}
	}

	/**
	 * Reads admin2File, the second-level file, line by line; lines starting with "#" are skipped.
	 */
	private static void installAdmin1File() throws IOException {
		BufferedReader lineReader 
			= new BufferedReader(new InputStreamReader(new FileInputStream(admin2File), "UTF-8"));
		try {
			for (String line; (line = lineReader.readLine()) != null;) {
				if (!line.startsWith("#")) {
					Matcher matcher = admin2LinePattern.matcher(line);
					if (matcher.matches()) {
						CountryCode countryCode = CountryCode.of(matcher.group(1));
						Admin1Code admin1Code = Admin1Code.add(matcher.group(2));
						Admin2Code admin2Code = Admin2Code.add(matcher.group(3));
						String name = matcher.group(4);
						// When the fourth field fails isCapitalizedIsoLatin1, the fifth field is
						// used as the name instead.
						if (! GeonameNameFinder.isCapitalizedIsoLatin1(name)) 
							name = matcher.group(5);
						Admin2Info admin2Info 
							= new Admin2Info(name, countryCode, admin1Code, admin2Code);
						// A repeated key replaces the entry stored earlier.
						admin1Infos.put(key(countryCode, admin1Code, admin2Code), admin2Info);
					}
				}
			}
		}
		finally {
			lineReader.close();
		}
	}

	/**
	 * For "XX", "01" and "123" the key is "XX.01.123"; load and get must build keys the same way.
	 */
	private static String key(CountryCode countryCode, Admin1Code admin1Code, Admin2Code admin2Code) {
		return new StringBuilder()
			.append(countryCode.countryCodeName).append(".")
			.append(admin1Code.admin1CodeName).append(".")
			.append(admin2Code.admin2CodeName)
			.toString();
	}
	
	private static void downloadAdmin2File() throws IOException
	{
		final String urlHref = "http://download.geonames.org/export/dump/admin2Codes.txt";
		URL url = new URL(urlHref);
		InputStream input = url.openStream();
		OutputStream output = new FileOutputStream(admin2File);
		// success stays false if the copy throws, so the partial file is deleted and the next load
		// downloads again.
		boolean success = false;
		try {
			byte[] data = new byte[4096];
			int count;
			// read returns -1 at end of stream, which ends the loop.
			while ((count = input.read(data)) > 0) {
				output.write(data, 0, count);
			}
			success = true;
		}
		finally {
			output.close();
			if(!success) 
				admin2File.delete();
			input.close();
		}
	}

	public String toString() {
		return this.name;
	}
}
