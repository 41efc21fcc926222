/*
 * Holds fixed settings for Swiss Ephemeris data: the remote base address, a SwissEphemeris folder
 * under the user's home directory, and a read-only list of data file paths.
 */
package dk.welbetia.liveHoroscope.install;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InstallSwissEphemerisData
{
    //**************************************************************************
    // Ephemeris
    //**************************************************************************
    public static final String swissEphemerisHref = "http://www.astro.com/ftp/swisseph/";

    /**
     * Built from the user.home property when the class loads, so it stays fixed for the life of
     * the process.
     */
    public static final File swissEphemerisHomeDir = new File(System.getProperty("user.home") + "/SwissEphemeris");

    public static final List<String> ephemerisHrefNames;

    static {
        // Each entry is a relative path with no leading slash, while swissEphemerisHref already
        // ends in one, so appending an entry to it gives a single separator.
        List<String> ehn = new ArrayList<>();
        ehn.add("ephe/seas_00.se1");
        ehn.add("ephe/seas_06.se1");
        ehn.add("ephe/seas_12.se1");
        ehn.add("ephe/seas_18.se1");
        ehn.add("ephe/semo_00.se1");
        ehn.add("ephe/semo_06.se1");
        ehn.add("ephe/semo_12.se1");
        ehn.add("ephe/semo_18.se1");
        ehn.add("ephe/seorbel.txt");
        ehn.add("ephe/sepl_00.se1");
        ehn.add("ephe/sepl_06.se1");
        ehn.add("ephe/sepl_12.se1");
        ehn.add("ephe/sepl_18.se1");
        ehn.add("ephe/sefstars.txt");
        // Most asteroid files come in pairs: a name ending in s under ephe/astNN, and the same
        // name without that s under ephe/longfiles/astNN. se00010 has only the longfiles form.
        ehn.add("ephe/longfiles/ast136/s136108.se1");
        ehn.add("ephe/ast136/s136108s.se1");
        ehn.add("ephe/ast136/s136199s.se1");
        ehn.add("ephe/longfiles/ast136/s136199.se1");
        ehn.add("ephe/ast136/s136472s.se1");
        ehn.add("ephe/longfiles/ast136/s136472.se1");
        ehn.add("ephe/ast999/s999036s.se1");
        ehn.add("ephe/longfiles/ast999/s999036.se1");
        ehn.add("ephe/seasnam.txt");
        ehn.add("ephe/longfiles/ast0/se00010.se1");
        ehn.add("ephe/ast90/se90377s.se1");
        ehn.add("ephe/longfiles/ast90/se90377.se1");
        ehn.add("ephe/ast225/s225088s.se1");
        ehn.add("ephe/longfiles/ast225/s225088.se1");
        ehn.add("ephe/ast50/se50000s.se1");
        ehn.add("ephe/longfiles/ast50/se50000.se1");
        ehn.add("ephe/ast90/se90482s.se1");
        ehn.add("ephe/longfiles/ast90/se90482.se1");
        ehn.add("ephe/ast20/se20000s.se1");
        ehn.add("ephe/longfiles/ast20/se20000.se1");
        // Callers that try to add or remove entries get UnsupportedOperationException, and the
        // order above is kept.
        ephemerisHrefNames = Collections.unmodifiableList(ehn);
    }

}
