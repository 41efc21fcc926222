/*
 * Holds the names of first-level administrative divisions, keyed by "country.admin1", loaded once
 * from admin1CodesASCII.txt in the geonames home directory and downloaded from the GeoNames
 * service first if the file is absent. Both get methods return null until load has filled the map.
 * Each line's country and code are interned through CountryCode.of and Admin1Code.add, and the key
 * is built from their names. The map is static state read and written under the class lock.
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
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Admin1Info {

	private final static String admin1FileName = "admin1CodesASCII.txt";
	private final static File   admin1File = new File(InstallGeonamesData.geonamesHomeDir, admin1FileName);
	/**
	 * For a line "XX.01\tName\tAsciiName\t123" the groups are "XX", "01", "Name", "AsciiName" and
	 * "123"; lines that do not match are skipped silently.
	 */
	private final static Pattern admin1LinePattern 
		= Pattern.compile("(.*)[.](.*)\t(.*)\t(.*)\t(.*)");

	private final static Map<String,Admin1Info> admin1Infos = new TreeMap<>();

	/**
	 * Since load is synchronized, other threads wait on the lock; this flag only makes a nested
	 * call from the same thread return at once.
	 */
	private final static AtomicBoolean loading = new AtomicBoolean();

	public final String name;
	public final CountryCode countryCode;
	public final Admin1Code admin1Code;
	
	private Admin1Info(String name, CountryCode countryCode, Admin1Code admin1Code) {
		this.name = name;
		this.countryCode = countryCode;
		this.admin1Code = admin1Code;
	}
	
	public static synchronized Admin1Info get(CountryCode countryCode, Admin1Code admin1Code) {
		return admin1Infos.get(key(countryCode, admin1Code));
	}
	
	public static synchronized Admin1Info get(CountryAdmin countryAdmin) {
		return admin1Infos.get(key(countryAdmin.countryCode, countryAdmin.admin1Code));
	}
	
	public static synchronized void load() throws IOException {
		if (loading.getAndSet(true))
			return;
		try {
			// A non-empty map means an earlier load finished, so repeated calls do no work.
			if (admin1Infos.size() > 0) 
				return;
			if (!admin1File.exists()) 
				downloadAdmin1File();
			installAdmin1File();
		}
		finally {
			loading.set(false);
		}
	}

	private static void installAdmin1File() throws IOException {
		BufferedReader lineReader 
			= new BufferedReader(new InputStreamReader(new FileInputStream(admin1File), "UTF-8"));
		try {
			for (String line; (line = lineReader.readLine()) != null;) {
				if (!line.startsWith("#")) {
					Matcher matcher = admin1LinePattern.matcher(line);
					if (matcher.matches()) {
						CountryCode countryCode = CountryCode.of(matcher.group(1));
						Admin1Code admin1Code = Admin1Code.add(matcher.group(2));
						String name = matcher.group(3);
						// When the third field fails isCapitalizedIsoLatin1, the fourth field is
						// used as the name instead.
						if (! GeonameNameFinder.isCapitalizedIsoLatin1(name)) 
							name = matcher.group(4);
						Admin1Info admin1Info 
							= new Admin1Info(name, countryCode, admin1Code);
						// A repeated key replaces the entry stored earlier.
						admin1Infos.put(key(countryCode, admin1Code), admin1Info);
					}
				}
			}
		}
		finally {
			lineReader.close();
		}
	}

	/**
	 * For country "XX" and code "01" the key is "XX.01"; load and get must build keys the same
	 * way.
	 */
	private static String key(CountryCode countryCode, Admin1Code admin1Code) {
		return new StringBuilder()
			.append(countryCode.countryCodeName).append(".")
			.append(admin1Code.admin1CodeName)
			.toString();
	}
	
	private static void downloadAdmin1File() throws IOException
	{
		final String urlHref = "http://download.geonames.org/export/dump/admin1CodesASCII.txt";
		URL url = new URL(urlHref);
		InputStream input = url.openStream();
		OutputStream output = new FileOutputStream(admin1File);
		// success stays false if the copy throws, so the partial file is deleted and the next load
		// downloads again instead of reading a cut-off copy.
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
				admin1File.delete();
			input.close();
		}
	}

	public String toString() {
		return this.name;
	}
}
