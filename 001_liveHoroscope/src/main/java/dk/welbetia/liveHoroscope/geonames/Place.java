package dk.welbetia.liveHoroscope.geonames;

import dk.welbetia.liveHoroscope.astro.calc.GeoLocation;
import dk.welbetia.liveHoroscope.astro.calc.Latitude;
import dk.welbetia.liveHoroscope.astro.calc.Longitude;
import dk.welbetia.liveHoroscope.geonames.finder.Geoname;

import java.time.ZoneId;

/**
 * Immutable place. The Cartesian coordinates are derived once, in the constructor, from the geo
 * location.
 */
public class Place {

	/* -----------------------------------------------------------------
	 * Static Factory Methods
	 * ----------------------------------------------------------------- */

	private Place(String asciiName, Integer geonameId, CountryCode countryCode, ZoneId timeZone, GeoLocation geoLocation) {
		
		// Every argument is required and geonameId must be positive, so no field is ever null.
		if (asciiName == null)
			throw new IllegalArgumentException("Missing name");
		if (geonameId == null)
			throw new IllegalArgumentException("Missing geonameId");
		if (geonameId <= 0)
			throw new IllegalArgumentException("Illegal geonameId " + geonameId);
		if (countryCode == null)
			throw new IllegalArgumentException("Missing countryCode");
		if (timeZone == null)
			throw new IllegalArgumentException("Missing zoneId");
		if (geoLocation == null)
			throw new IllegalArgumentException("Missing geoLocation");
		
		this.name        = asciiName;
		this.geonameId   = geonameId;
		this.countryCode = countryCode;
		this.zoneId      = timeZone;
		this.geoLocation = geoLocation;
		
		Latitude  latitude  = geoLocation.latitude;
		Longitude longitude = geoLocation.longitude;
		
		// Polar angle measured from the north pole: latitude 90 gives 0 and latitude -90 gives
		// 180. Longitude is used directly as the azimuth.
		double azmuth    = 90.0 - latitude.latitudeNorth;  // Inclination (polar angle) in degrees
		double inclValue = longitude.longitudeEast ;       // Azimuth in degrees
		
		double inclination = azmuth * Math.PI / 180;       // Convert to radians
		double azimuth     = inclValue * Math.PI / 180;    // Convert to radians
		
		// Example: latitude 0, longitude 0 gives x=6371, y=0, z=0, and the north pole gives
		// z=6371. The values are stored as float.
		this.x = (float)(EARTH_RADIUS_KM * Math.sin(inclination) * Math.cos(azimuth));
		this.y = (float)(EARTH_RADIUS_KM * Math.sin(inclination) * Math.sin(azimuth));
		this.z = (float)(EARTH_RADIUS_KM * Math.cos(inclination));
	}	
	
	public static Place of(String geonameName, Integer geonameId, CountryCode countryCode, ZoneId zoneId, GeoLocation geoLocation) {
		return new Place(geonameName, geonameId, countryCode, zoneId, geoLocation);
	}

	/**
	 * The name comes from the parameter, not from the geoname, and geoname.countryAdmin must be
	 * non-null.
	 */
	public static Place of(String geonameName, Geoname geoname) {
		
		Integer geonameId = geoname.geonameId;
		CountryCode countryCode = geoname.countryAdmin.countryCode;
		ZoneId zoneId = geoname.timezone;
		Latitude latitude = Latitude.of(geoname.latitude);
		Longitude longitude = Longitude.of(geoname.longitude);
		GeoLocation geoLocation = GeoLocation.of(latitude, longitude);
		return new Place(geonameName, geonameId, countryCode, zoneId, geoLocation);
	}

	/**
	 * Double.parseDouble throws NumberFormatException on non-numeric text and NullPointerException
	 * on null.
	 */
	public static Place of(String geonameName, Integer geonameId, CountryCode countryCode, ZoneId zoneId, String latitudeWgs84, String longitudeWgs84) {
		
		Latitude  latitude  = Latitude.of(Double.parseDouble(latitudeWgs84));
		Longitude longitude = Longitude.of(Double.parseDouble(longitudeWgs84));
		GeoLocation geoLocation = GeoLocation.of(latitude, longitude);
		
		return new Place(geonameName, geonameId, countryCode, zoneId, geoLocation);
	}

	/**
	 * Returns a new place with x, y and z recomputed. It is still equal to this place, because
	 * equality ignores the location.
	 */
	public Place withGeoLocation(GeoLocation geoLocation) {
		return new Place(name, geonameId, countryCode, zoneId, geoLocation);
	}

	/* -----------------------------------------------------------------
	 * Raw Data
	 * ----------------------------------------------------------------- */

	public final String name;
	public final int geonameId;
	public final CountryCode countryCode;
	public final ZoneId zoneId;
	public final GeoLocation geoLocation;
	
	/* Cartesian coordinates in kilometers (on sphere with earth radius) */
	public final float x;
	public final float y;
	public final float z;
	
	/**
	 * distanceTo also uses this radius to turn a chord back into an arc. Antipodal points have a
	 * chord of 12742 km, asin(1) is pi/2, so the arc angle is pi and the distance is about 20015
	 * km.
	 */
	public static final double EARTH_RADIUS_KM = 6371;
	
	/* -----------------------------------------------------------------
	 * Convenience Properties
	 * ----------------------------------------------------------------- */
	
	/**
	 * Returns the distance from this place to the target place in kilometers.
	 * Calculation based on cartesian coordinates on a sphere with earth radius. 
	 * @param p Target place.
	 * @return Distance in kilometers.
	 */
	public float distanceTo(Place p) {
		
		/* Use pythagoras formula to calculate distance of straight line between two points on a sphere */
		double straightLineDistance = Math.sqrt(sqr(x-p.x) + sqr(y-p.y) + sqr(z-p.z));
		
		/* Use chord length formula to calculate angle of arc on a sphere */
		double arcAngle = 2 * Math.asin(straightLineDistance / (2 * EARTH_RADIUS_KM));
		
		/* Transform back to real world distance on earth surface */
		return (float)(EARTH_RADIUS_KM * arcAngle);
	}
	
	/**
	 * Returns place name.
	 * @return
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns geoname ID.
	 * @return
	 */
	public int getGeonameId() {
		return geonameId;
	}

	/**
	 * Returns country code.
	 * @return
	 */
	public CountryCode getCountryCode() {
		return countryCode;
	}
	
	/**
	 * Returns country name.
	 * @return
	 */
	public String getCountryName() {
		// The country name is looked up through CountryNameFinder on every call and is not cached
		// here.
		return CountryNameFinder.getInstance().find(countryCode).name;
	}
	
	/**
	 * Returns time zone.
	 * @return
	 */
	public ZoneId getZoneId() {
		return zoneId;
	}
	
	/**
	 * Returns geo location.
	 * @return
	 */
	public GeoLocation getGeoLocation() {
		return geoLocation;
	}
	
	/**
	 * Returns latitude (WGS84).
	 * @return
	 */
	public Latitude getLatitude() {
		return geoLocation.latitude;
	}

	/**
	 * Returns longitude (WGS84).
	 * @return
	 */
	public Longitude getLongitude() {
		return geoLocation.longitude;
	}

	/* -----------------------------------------------------------------
	 * Util Methods
	 * ----------------------------------------------------------------- */

	private float sqr(float f) {
		return f * f;
	}

	/**
	 * Equality and hashCode use only name and geonameId, so places at different locations can be
	 * equal.
	 */
	@Override
	public boolean equals(Object o) {
		
		if (o == null)
			return false;
		
		if (o instanceof Place) {
			if ((this.geonameId == ((Place) o).geonameId) &&
				(this.name.equals(((Place) o).name))) {
				return true;
			}
			else { 
				return false;
			}
		}
		else {
			return false;
		}
	}
	
	@Override
	public int hashCode() {
		return name.hashCode() + geonameId; 
	}
	
	@Override
	public String toString() {
		return String.format("[name=%s, geonameId=%d, latitude=%s, longitude=%s]", name, geonameId, geoLocation.latitude, geoLocation.longitude);
	}
	
}
