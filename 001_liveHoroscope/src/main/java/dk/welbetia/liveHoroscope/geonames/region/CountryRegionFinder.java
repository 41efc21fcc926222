package dk.welbetia.liveHoroscope.geonames.region;

import dk.welbetia.liveHoroscope.astro.calc.Latitude;
import dk.welbetia.liveHoroscope.astro.calc.Longitude;
import dk.welbetia.liveHoroscope.geonames.CountryCode;
import dk.welbetia.liveHoroscope.gui.dialog.DownloadDialog;
import dk.welbetia.liveHoroscope.install.InstallGeonamesData;
import dk.welbetia.liveHoroscope.util.Strings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.JOptionPane;

/***
 * Find which administrative regions belongs to which country.
 * @see CountryRegion
 */
public class CountryRegionFinder {
   private static CountryRegionFinder theInstance;
   
   private final String countryRegionsHref = "http://downloads.example/liveHoroscopeEditor/countryRegions.txt";
   private final File countryRegionsFile;
   private final Map<CountryCode, Set<CountryRegion>> countryRegionMap;

   /**
    * Downloads the file when it is missing, then reads it only if it exists afterwards. Otherwise
    * the map stays empty, and every lookup finds no country.
    */
   private CountryRegionFinder() throws IOException {
      countryRegionsFile = new File(InstallGeonamesData.geonamesHomeDir, "countryRegions.txt");
      countryRegionMap = new TreeMap<>();
      if (!countryRegionsFile.exists()) {
         DownloadDialog downloadDialog = DownloadDialog.getInstance();
         downloadDialog.addDownload(new URL(countryRegionsHref), countryRegionsFile);
         downloadDialog.showDownload();
      }
      if (countryRegionsFile.exists()) {
         BufferedReader lineReader = new BufferedReader(new FileReader(countryRegionsFile));
         try {
            for (String line; (line = lineReader.readLine()) != null;) {
               if (!line.isEmpty() && !line.startsWith("#")) {  // line is not empty line or comment line
                  // Each line holds a country code, a tab, then comma-separated region ids.
                  String lineFields[] = Strings.split(line, '\t');
                  
                  CountryCode countryCode = CountryCode.of(lineFields[0]);

                  // parse regions.
                  Set<CountryRegion> countryRegions = new TreeSet<>();
                  // A blank id list still maps the country, to an empty set.
                  if (lineFields[1].trim().length() > 0) { // lineFields[1] is not blank
                     for (String regionId : lineFields[1].split("[,]")) {
                        regionId = regionId.trim();
                        // An invalid id throws IllegalArgumentException, which getInstance does
                        // not catch.
                        countryRegions.add(CountryRegion.get(regionId));
                     }
                  }
                  // A repeated country code replaces the set read earlier.
                  countryRegionMap.put(countryCode, countryRegions);
               }
            }
         } finally {
            lineReader.close();
         }
      }
   }
   
   /**
    * @return The main CountryRegionFinder instance.
    */
   public static CountryRegionFinder getInstance() {
      // After an IOException this returns null, and the next call tries again.
      if (theInstance == null)
         try {
            theInstance = new CountryRegionFinder();
         } catch (IOException e) {
            JOptionPane.showMessageDialog(null, "Unable to create country region finder",
                  "Country Region Finder Error", JOptionPane.ERROR_MESSAGE);
         }
      return theInstance;
   }

   /***
    * Find countries with regions covering the coordinates.
    * @param latitude Latitude in north direction.
    * @param longitude Longitude in east direction.
    * @return The countries which has regions including coordinates.
    */
   public Set<CountryCode> findCountriesOf(Latitude latitude, Longitude longitude) {
      return findCountriesOf(latitude.latitudeNorth, longitude.longitudeEast);
   }

   /***
    * Find countries with regions covering the coordinates.
    * @param latitude Latitude in north direction.
    * @param longitude Longitude in east direction.
    * @return The countries which has regions including coordinates.
    */
   public Set<CountryCode> findCountriesOf(double latitude, double longitude) {
      // Sorted in CountryCode order; empty when no country lists the region.
      Set<CountryCode> result = new TreeSet<>();
      // CountryRegion.get returns the cached instance, and TreeSet.contains matches by regionId.
      CountryRegion countryRegion = CountryRegion.get(latitude, longitude);
      for (CountryCode countryCode : countryRegionMap.keySet()) {
         if (countryRegionMap.get(countryCode).contains(countryRegion)) {
            result.add(countryCode);
         }
      }
      return result;
   }

}
