/*
 * Holds one place record: id, name, coordinates as floats, feature, country/admin, population and
 * time zone. Instances sort most populous first, with ties broken by ascending id, and can convert
 * their coordinates to a GeoLocation or measure distance to a SphericPoint.
 */
package dk.welbetia.liveHoroscope.geonames.finder;

import dk.welbetia.liveHoroscope.astro.calc.GeoLocation;
import dk.welbetia.liveHoroscope.astro.calc.Latitude;
import dk.welbetia.liveHoroscope.astro.calc.Longitude;

import java.time.ZoneId;

public class Geoname
implements Comparable<Geoname>
{
	public final int geonameId;
	public final String name;
	public final float latitude;
	public final float longitude;
	public final Feature feature;
	public final CountryAdmin countryAdmin;
	public final long population;
	public final ZoneId timezone;
	
	public Geoname(int id,
			String name,
			float latitude,
			float longitude,
			Feature feature,
			CountryAdmin countryAdmin,
			long population,
			ZoneId timezone)
	{
		this.geonameId    = id;
		this.name         = name;
		this.latitude     = latitude;
		this.longitude    = longitude;
		this.feature      = feature;
		this.countryAdmin = countryAdmin;
		this.population   = population;                    
		this.timezone     = timezone;
	}

	public GeoLocation toGeoLocation() {
		return GeoLocation.of(Latitude.of(latitude), Longitude.of(longitude));
	}
	
	/**
	 * Builds a SphericPoint from this record's latitude and longitude on each call and delegates
	 * the distance to it.
	 */
	public double distanceTo(SphericPoint sphericPoint) {
		SphericPoint sp = SphericPoint.fromEarthCoordinate(this.latitude, this.longitude);
		return sp.distanceTo(sphericPoint);
	}
	
	/**
	 * Compare geonames.
	 * 
	 * Geonames are sorted by population descending (major first).
	 * If two geonames have equal population, they will be sorted by geoname ID ascending.
	 */
	@Override
	public int compareTo(Geoname g) {
		// Population 1000 against 500 returns -1, so the larger comes first; with equal
		// populations, ids 3 and 7 give 3 - 7 = -4, placing id 3 first.
		if (this.population != g.population)
			return (this.population > g.population) ? -1 : +1;
		else
			return this.geonameId - g.geonameId;
	}
	
	@Override
	public String toString()
	{
		// Coordinates are wrapped in Latitude and Longitude so their own toString formats them
		// instead of the raw floats.
		return new StringBuilder()
				.append("Geoname{id=")
				.append(this.geonameId)
				.append(", name=")
				.append(this.name)
				.append(", latitude=")
				.append(Latitude.of(this.latitude))
				.append(", longitude=")
				.append(Longitude.of(this.longitude))
				.append(", feature=")
				.append(this.feature)
				.append(", countryAdmin=")
				.append(this.countryAdmin)
				.append(", population=")
				.append(this.population)
				.append(", timeZone=")
				.append(this.timezone)
				.append("}")
				.toString();
	}
	
	

}
