package dk.welbetia.liveHoroscope.geonames.finder;

import dk.welbetia.liveHoroscope.astro.calc.Latitude;
import dk.welbetia.liveHoroscope.astro.calc.Longitude;

/**
 * Used to calculate the distance along the surface between coordinates
 * on a spheric surface with a fixed radius.
 * <p>
 * This class is used to find the great-circle distances between geoname locations
 * on the Earth
 * <p>
 * An earth coordinates is converted into a {@link SphericPoint} by the
 * {@link #fromEarthCoordinate(Latitude, Longitude)} and
 * {@link #fromGeoname(Geoname)} methods.
 * <p>
 * Distances between two {@link SphericPoint} objects are calculated using the
 * {@link SphericPoint#distanceTo(SphericPoint)} method.
 */
public class SphericPoint {

	/** Radius of the Earth in km */
	public static final float EARTH_RADIUS_KM = 6371f;

	/** X-value on spheric surface */
	public final float x;

	/** Y-value on spheric surface */
	public final float y;

	/** Z-value on spheric surface */
	public final float z;

	private SphericPoint(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
	 * Creates a new {@link SphericPoint} object from a geographic location
	 * @param geoname - Given geographic location
	 * @return A new {@link SphericPoint} object to be able to find the distance to other locations
	 */
	public static SphericPoint fromGeoname(Geoname geoname) {
		return fromEarthCoordinate(geoname.latitude, geoname.longitude);
	}

	/**
	 * Creates a new {@link SphericPoint} object from a given geographic position
	 * @param latitude - Latitude position
	 * @param longitude - Longitude position
	 * @return A new {@link SphericPoint} object to be able to find the distance to other locations
	 */
	public static SphericPoint fromEarthCoordinate(Latitude latitude, Longitude longitude) {
		return fromEarthCoordinate((float) latitude.latitudeNorth, (float) longitude.longitudeEast);
	}

	/**
	 * Creates a new {@link SphericPoint} object from a given geographic position
	 * @param latitude - Latitude north in degrees
	 * @param longitude - Longitude east in degrees
	 * @return A new {@link SphericPoint} object to be able to find the distance to other locations
	 */
	public static SphericPoint fromEarthCoordinate(float latitude, float longitude) {
		// Polar angle from the north pole: latitude 90 gives 0 and latitude 0 gives π/2.
		double inclinationAngle = (90f - latitude) * Math.PI / 180.0;
		double azimuthAngle = longitude * Math.PI / 180.0;

		// Latitude 0, longitude 0 maps to (6371, 0, 0), and the north pole maps to (0, 0, 6371).
		float x = (float) (EARTH_RADIUS_KM * Math.sin(inclinationAngle) * Math.cos(azimuthAngle));
		float y = (float) (EARTH_RADIUS_KM * Math.sin(inclinationAngle) * Math.sin(azimuthAngle));
		float z = (float) (EARTH_RADIUS_KM * Math.cos(inclinationAngle));

		return new SphericPoint(x, y, z);
	}

	/**
	 * Calculates the great-circle distance to another {@link SphericPoint}
	 * @param sp - Given {@link SphericPoint} to find the distance to
	 * @return Distance in km along the surface of the Earth
	 */
	public float distanceTo(SphericPoint sp) {
		double chordLength = Math.sqrt(sqr(x - sp.x) + sqr(y - sp.y) + sqr(z - sp.z));
		// A chord of length c spans the central angle 2·asin(c / 2R). For antipodal points c = 2R,
		// so the angle is π and the distance is about 20015 km.
		double angle = Math.asin(chordLength / (2 * EARTH_RADIUS_KM)) * 2.0;
		return (float) (angle * EARTH_RADIUS_KM);
	}

	private float sqr(float f) {
		return f * f;
	}
}
