/*
 * Immutable pair of a latitude and a longitude, created only through of. Both parts are required,
 * and equality and hashing use both.
 */
package dk.welbetia.liveHoroscope.astro.calc;

public class GeoLocation {
    
    public final Latitude latitude;
    public final Longitude longitude;
    
    
    /**
     * Null parts are rejected here, so equals and hashCode can use both fields without null
     * checks.
     */
    private GeoLocation(Latitude latitude, Longitude longitude) {
        if (latitude == null) {
            throw new IllegalArgumentException("Missing latitude");
        }
        if (longitude == null) {
            throw new IllegalArgumentException("Missing longitude");
        }
        this.latitude = latitude;
        this.longitude = longitude;
    }
    
    
    public static GeoLocation of(Latitude latitude, Longitude longitude) {
        return new GeoLocation(latitude, longitude);
    }
    
    
    @Override
    public boolean equals(Object o) {
        if(o instanceof GeoLocation) {
            GeoLocation gl = (GeoLocation) o;
            return latitude.equals(gl.latitude) && longitude.equals(gl.longitude);
        }
        return false;
    }
    
    @Override
    public int hashCode() {
        return latitude.hashCode() + longitude.hashCode();
    }
    
    @Override
    public String toString() {
        return String.format("[latitude=%s, longitude=%s]", latitude, longitude);
    }
    
}
