/*
 * Lists the ephemeris data files bundled as classpath resources and turns any listed name into a
 * resource URL. The static block sets the base resource path, the home directory under user.home
 * and the fixed list of names.
 */
package dk.welbetia.liveHoroscope.install;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InstallSwissEphemerisData {

	private static final String swissEphemerisHref;
	public static final File swissEphemerisHomeDir;
	public static final List<String> ephemerisHrefNames;
	
	static {

		// The dotted package name becomes an absolute resource path,
		// "/dk/welbetia/liveHoroscope/resources/ephe".
		swissEphemerisHref = resourceUrlString("dk.welbetia.liveHoroscope.resources.ephe");
		swissEphemerisHomeDir = new File(System.getProperty("user.home") + "/SwissEphemeris");

		List<String> list = new ArrayList<String>();
		
		list.add("ephe/seas_00.se1");
		list.add("ephe/seas_06.se1");
		list.add("ephe/seas_12.se1");
		list.add("ephe/seas_18.se1");
		
		list.add("ephe/semo_00.se1");
		list.add("ephe/semo_06.se1");
		list.add("ephe/semo_12.se1");
		list.add("ephe/semo_18.se1");

		list.add("ephe/seorbel.txt");

		list.add("ephe/sepl_00.se1");
		list.add("ephe/sepl_06.se1");
		list.add("ephe/sepl_12.se1");
		list.add("ephe/sepl_18.se1");

		list.add("ephe/sefstars.txt");

		// List of asteroids and minor planets in swisseph
		list.add("ephe/longfiles/ast136/s136108.se1");
		list.add("ephe/longfiles/ast136/s136199.se1");
		list.add("ephe/longfiles/ast136/s136472.se1");
		list.add("ephe/longfiles/ast999/s999036.se1");
		list.add("ephe/longfiles/ast0/se00010.se1");
		list.add("ephe/longfiles/ast90/se90377.se1");
		list.add("ephe/longfiles/ast225/s225088.se1");
		list.add("ephe/longfiles/ast50/se50000.se1");
		list.add("ephe/longfiles/ast90/se90482.se1");
		list.add("ephe/longfiles/ast20/se20000.se1");
		list.add("ephe/longfiles/ast2/se2060.se1");

		// Read-only view: any attempt to add or remove entries throws
		// UnsupportedOperationException.
		ephemerisHrefNames = Collections.unmodifiableList(list);
	}
	
	public static URL composeURL(String epheResourceName) {

		// Everything up to and including the first "ephe/" is dropped:
		// "ephe/longfiles/ast0/se00010.se1" becomes "longfiles/ast0/se00010.se1", which is then
		// appended to the base path.
		if (epheResourceName.contains("ephe/")) {
			int index = epheResourceName.indexOf("ephe/");
			epheResourceName = epheResourceName.substring(index + "ephe/".length());
		}
		String urlTxt = swissEphemerisHref + "/" + epheResourceName;
		URL url = InstallSwissEphemerisData.class.getResource(urlTxt);
		// A name with no matching resource throws instead of returning null.
		if (url == null) {
			throw new RuntimeException(String.format("Unable to access resource [%s] (%s)"
					,epheResourceName,urlTxt));
			}
		return url;
	}
	
	private static String resourceUrlString(String resourcePath) {
		
		return "/" + resourcePath.replace(".", "/");
	}
}
