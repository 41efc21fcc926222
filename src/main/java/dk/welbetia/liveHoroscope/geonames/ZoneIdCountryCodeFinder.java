package dk.welbetia.liveHoroscope.geonames;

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
import java.net.URLConnection;
import java.time.ZoneId;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.function.Consumer;

/**
 * Finder of the regional zone ids (Area/Location) and the country code each of them belongs to.
 *
 * The zones are read from the geonames file timeZones.txt (CountryCode, TimeZoneId, GMT offset, DST offset,
 * raw offset), which is downloaded to the geonames folder when missing. If the file cannot be had, the regional
 * zone ids known by Java are used without country codes.
 */
public final class ZoneIdCountryCodeFinder {

    private static final String timeZonesFileName = "timeZones.txt";
    private static final File   timeZonesFile     = new File(InstallGeonamesData.geonamesHomeDir, timeZonesFileName);
    private static final Set<String> regionAreas  = Set.of(
        "Africa", "America", "Antarctica", "Arctic", "Asia", "Atlantic", "Australia", "Europe", "Indian", "Pacific");

    private static SortedMap<String, CountryCode> zoneIdCountryCodes = null;

    private ZoneIdCountryCodeFinder() {
    }

    /**
     * Visits all regional zone ids in alphabetical order.
     *
     * @param visitor the consumer of each zone id, whose name always has the form Area/Location
     */
    public static void forEachZoneId(Consumer<ZoneId> visitor) {
        getZoneIdCountryCodes().keySet().forEach(zoneId -> visitor.accept(ZoneId.of(zoneId)));
    }

    private static synchronized SortedMap<String, CountryCode> getZoneIdCountryCodes() {
        if (zoneIdCountryCodes == null) {
            SortedMap<String, CountryCode> map = new TreeMap<>();
            try {
                if (!timeZonesFile.exists()) {
                    downloadTimeZonesFile();
                }
                installTimeZonesFile(map);
            } catch (IOException e) {
                out("Unable to read %s: %s", timeZonesFile, e);
            }
            if (map.isEmpty()) {
                ZoneId.getAvailableZoneIds().stream()
                    .filter(ZoneIdCountryCodeFinder::isRegionZoneId)
                    .forEach(zoneId -> map.put(zoneId, null));
            }
            zoneIdCountryCodes = map;
        }
        return zoneIdCountryCodes;
    }

    private static boolean isRegionZoneId(String zoneId) {
        int i = zoneId.indexOf('/');
        return i > 0 && i < zoneId.length() - 1 && regionAreas.contains(zoneId.substring(0, i));
    }

    private static void installTimeZonesFile(SortedMap<String, CountryCode> map) throws IOException {
        Set<String> javaZoneIds = ZoneId.getAvailableZoneIds();
        try (BufferedReader lineReader = new BufferedReader(new InputStreamReader(new FileInputStream(timeZonesFile), "UTF-8"))) {
            String line;
            while ((line = lineReader.readLine()) != null) {
                if (line.startsWith("#") || line.startsWith("CountryCode")) {
                    continue;
                }
                String[] fields = line.split("\t");
                if (fields.length < 2) {
                    continue;
                }
                String zoneId = fields[1].trim();
                if (!isRegionZoneId(zoneId) || !javaZoneIds.contains(zoneId)) {
                    continue;
                }
                map.put(zoneId, CountryCode.of(fields[0].trim()));
            }
        }
    }

    private static void downloadTimeZonesFile() throws IOException {
        URL url = new URL(InstallGeonamesData.geonamesDumpHref + "/" + timeZonesFileName);
        URLConnection connection = url.openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        if (!timeZonesFile.getParentFile().exists()) {
            timeZonesFile.getParentFile().mkdirs();
        }
        boolean success = false;
        try (InputStream input = connection.getInputStream();
             OutputStream output = new FileOutputStream(timeZonesFile)) {
            byte[] data = new byte[4096];
            int count;
            while ((count = input.read(data)) > 0) {
                output.write(data, 0, count);
            }
            success = true;
        } finally {
            if (!success) {
                timeZonesFile.delete();
            }
        }
    }

    private static void out(String format, Object... args) {
        System.out.println(ZoneIdCountryCodeFinder.class.getName() + ": " + String.format(format, args));
    }
}
