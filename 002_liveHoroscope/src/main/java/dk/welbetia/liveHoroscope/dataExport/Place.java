/*
 * Names a place and holds its Location, a final instance owned by the Place and filled by copying.
 * Both factories end in Place.of(name, location), and the AstroPlaceTime variant takes the place's
 * name and converts its geoLocation. equals and hashCode combine the name with Location's own
 * field-wise versions.
 */
package dk.welbetia.liveHoroscope.dataExport;

import dk.welbetia.liveHoroscope.astro.nati.AstroPlaceTime;
import dk.welbetia.liveHoroscope.mapper.json.JsonProperty;

import java.io.PrintStream;
import java.util.Objects;

public class Place {
	public static Place of(String name, Location location) {
		Place place = new Place();
		place.name = name;
		// Copies the given location's fields into the owned instance, so later changes to the
		// caller's Location do not reach this Place.
		place.location.set(location);
		return place;
	}

	public static Place of(AstroPlaceTime astroPlaceTime) {
		String name = astroPlaceTime.place.name;
		Location location = Location.of(astroPlaceTime.geoLocation);
		return Place.of(name, location);
	}

	@JsonProperty(
			value = "name",
			getMethod = "getName",
			setMethod = "setName"
			)
	private String name;

	@JsonProperty(
			value = "location",
			getMethod = "getLocation",
			setMethod = "setLocation"
			)
	private final Location location = new Location();

	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public Location getLocation() {
		return location;
	}

	public void set(Place place) {
		this.name = place.name;
		this.location.set(place.location);
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof Place) {
			Place p = (Place)o;
			if (Objects.equals(this.name, p.name) &&
				Objects.equals(this.location, p.location)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, location);
	}

	public void toJson(PrintStream ps) {
		ps.format("{ \"name\" : \"%s\", \"location\" : ", name);
		location.toJson(ps);
		ps.format("}");
	}

	public void toCsv(PrintStream ps, String prefix) {
		ps.format("%s\t%s%n", prefix + ".name", this.name);
		// The location is written twice: once combined through Location.toString, then as separate
		// rows, so the prefix "p" gives p.location, p.location.latitude and p.location.longitude.
		ps.format("%s\t%s%n", prefix + ".location", this.location);
		location.toCsv(ps, prefix + ".location");
	}
}
