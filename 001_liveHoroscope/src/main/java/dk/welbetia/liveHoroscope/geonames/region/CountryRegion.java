package dk.welbetia.liveHoroscope.geonames.region;

import java.util.Map;
import java.util.TreeMap;

/***
 * A rectangle region of 15 degrees covering a sub-set of countries and
 * administrative regions.
 */
public class CountryRegion implements Comparable<CountryRegion> {
   /** Map of all regions. */
   private static final Map<String, CountryRegion> regionMap = new TreeMap<>();
   /** Size of regions latitude and longitude in degrees. */
   static final int ZONE = 15;
   /** The maximum latitude index. */
   static final char MAX_LAT = 'L';
   /** The maximum longitude index. */
   static final char MAX_LONG = 'x';

   /** Identifier. */
   public final String regionId;
   /** Index 0-11. */
   public final int latIndex;
   /** Index 0-23 */
   public final int lonIndex;

   /**
    * Only two letters are accepted, 'A'-'L' then 'a'-'x'; anything else throws
    * IllegalArgumentException. A valid instance registers itself, so get(String) returns this same
    * object afterwards.
    */
   private CountryRegion(String regionId) {
      if (regionId.length() == 2) {
         latIndex = regionId.charAt(0) - 'A';
         lonIndex = regionId.charAt(1) - 'a';
         if ((latIndex < 0) || (latIndex > 11) || (lonIndex < 0) || (lonIndex > 23))
            throw new IllegalArgumentException("Illegal regionId " + regionId);
         this.regionId = regionId;
         regionMap.put(regionId, this);
      } else {
         throw new IllegalArgumentException("Illegal regionId " + regionId);
      }
   }

   /***
    * Get a CountryRegion instance by regionId.
    * @param regionId
    * @return get the country region.
    */
   public static CountryRegion get(String regionId) {
      CountryRegion countryRegion = regionMap.get(regionId);
      if (countryRegion == null)
         countryRegion = new CountryRegion(regionId);
      return countryRegion;
   }

   /**
    * Ordering by regionId lets instances be kept in the TreeSets of CountryRegionFinder.
    */
   @Override
   public int compareTo(CountryRegion o) {
      return this.regionId.compareTo(o.regionId);
   }

   /***
    * Get a CountyRegion by latitude and longitude where coordinates are in north
    * and east directions and range  [-90; 90] and [-180, 180].
    * @param latitude North coordinate in decimal degrees format in range [-90, 90].
    * @param longitude East coordinate in decimal degrees format in range [-180, 180].
    * @return country region
    */
   public static CountryRegion get(double latitude, double longitude) {
      // Latitude bands run south from 90N in 15-degree steps: 55.7 gives (90 - 55.7) / 15 = 2.28,
      // so 'C'. Latitude 0 falls in 'F', the band just north of the equator.
      char latIndex;
      // The 89.9999999 offset keeps -90 in 'L'. With 90.0 instead, -90 would give 180 / 15 = 12, a
      // band the constructor rejects.
      if (latitude > 0.0)
         latIndex = (char)(0x41 +  (90.0 - latitude) / ZONE);
      else if (latitude < 0.0)
         latIndex = (char)(0x41 +  (89.9999999 - latitude) / ZONE);
      else
         latIndex = 'F';
      
      // Negative longitudes wrap by adding 360: -0.5 gives 359.5 / 15 = 23.97, so 'x'. Both -180
      // and 180 give 'm'.
      char lonIndex;
      if (longitude >= 0.0)
         lonIndex = (char)(0x61 + longitude / ZONE);
      else
         lonIndex = (char)(0x61 + (360.0 + longitude)/ ZONE);
      
      return CountryRegion.get(latIndex + "" + lonIndex);
   }

   @Override
   public String toString() {
      return regionId;
   }
}
