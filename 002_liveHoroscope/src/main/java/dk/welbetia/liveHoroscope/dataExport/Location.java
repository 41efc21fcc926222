/*
 * Pairs a latitude and a longitude as a mutable value with field-wise equals and hashCode. It can
 * be built directly or from a GeoLocation's latitude and longitude fields. set copies both
 * references from another Location, which lets Place fill its own final instance. toString, toJson
 * and toCsv all rely on the Latitude and Longitude string forms.
 */
package dk.welbetia.liveHoroscope.dataExport;

import dk.welbetia.liveHoroscope.astro.calc.GeoLocation;
import dk.welbetia.liveHoroscope.astro.calc.Latitude;
import dk.welbetia.liveHoroscope.astro.calc.Longitude;
import dk.welbetia.liveHoroscope.mapper.json.JsonProperty;

import java.io.PrintStream;
import java.util.Objects;

public class Location {
	public static Location of(Latitude latitude, Longitude longitude) {
		Location location = new Location();
		location.latitude = latitude;
		location.longitude = longitude;
		return location;
	}

	public static Location of(GeoLocation geoLocation) {
		Latitude latitude = geoLocation.latitude;
		Longitude longitude = geoLocation.longitude;
		return Location.of(latitude, longitude);
	}
	
	@JsonProperty(
		value = "latitude",
		getMethod = "getLatitude",
		setMethod = "setLatitude"
		)
	private Latitude latitude;

	@JsonProperty(
		value = "longitude",
		getMethod = "getLongitude",
		setMethod = "setLongitude"
		)
	private Longitude longitude;

	public Latitude getLatitude() {
		return latitude;
	}

	public void setLatitude(Latitude latitude) {
		this.latitude = latitude;
	}

	public Longitude getLongitude() {
		return longitude;
	}

	public void setLongitude(Longitude longitude) {
		this.longitude = longitude;
	}

	public void set(Location location) {
		this.latitude = location.latitude;
		this.longitude = location.longitude;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof Location) {
			Location l = (Location)o;
			if (Objects.equals(this.latitude, l.latitude) &&
				Objects.equals(this.longitude, l.longitude)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		return Objects.hash(latitude, longitude);
	}

	@Override
	public String toString() {
		// Gives "latitude, longitude", the combined form that Place.toCsv prints on its .location
		// line.
		return String.format("%s, %s", latitude, longitude);
	}

	public void toJson(PrintStream ps) {
		// Both values are emitted as quoted JSON strings, not as numbers.
		ps.format(
				"{ \"latitude\" : \"%s\", \"longitude\" : \"%s\"}",
				latitude, longitude
				);
	}

	public void toCsv(PrintStream ps, String prefix) {
		// Produces two lines, prefix.latitude and prefix.longitude, each with a tab between key
		// and value.
		ps.format("%s\t%s%n", prefix + ".latitude", this.latitude);
		ps.format("%s\t%s%n", prefix + ".longitude", this.longitude);
	}
}
