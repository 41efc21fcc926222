/*
 * Holds fixed settings for GeoNames data: the remote dump address (no trailing slash), a Geonames
 * folder under the user's home directory, and a read-only list of three file names.
 */
package dk.welbetia.liveHoroscope.install;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InstallGeonamesData
{
    public static final String geonamesDumpHref = "http://download.geonames.org/export/dump";

    public static final File geonamesHomeDir = new File(System.getProperty("user.home") + "/Geonames");

    public static final List<String> geonamesDumpHrefNames;

    static {
        List<String> dhn = new ArrayList<>();
        dhn.add("admin1CodesASCII.txt");
        dhn.add("admin2Codes.txt");
        dhn.add("countryInfo.txt");
        // Only the read-only view escapes; the local list is not kept, so the names cannot change
        // after class load.
        geonamesDumpHrefNames = Collections.unmodifiableList(dhn);
    }

}
