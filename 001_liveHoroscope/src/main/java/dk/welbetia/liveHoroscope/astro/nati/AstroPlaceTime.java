/*
 * Holds the place, time zone, geographic location and recorded time of an event, plus an optional
 * rectified time, in final fields. The factory of passes everything to a private constructor. That
 * constructor fills a missing location from the place's latitude and longitude and a missing zone
 * from the place's zone id, and it rejects a missing recorded time. The Julian Day and time
 * getters prefer the rectified time when one is set. withPlace rebuilds the value for a new place
 * while keeping the local clock times.
 */
package dk.welbetia.liveHoroscope.astro.nati;

import dk.welbetia.liveHoroscope.astro.calc.GeoLocation;
import dk.welbetia.liveHoroscope.astro.calc.JulianDay;
import dk.welbetia.liveHoroscope.astro.time.AstroZoneId;
import dk.welbetia.liveHoroscope.astro.time.AstroZonedDateTime;
import dk.welbetia.liveHoroscope.geonames.Place;

import java.util.Objects;

/**
 * Sted, tidszone og tidspunkt for en optegnet hændelse.
 */
public class AstroPlaceTime {
	
	
	public final Place				place;
	public final AstroZoneId		astroZoneId;
	public final GeoLocation		geoLocation;
	public final AstroZonedDateTime	givenAzdt;
	public final AstroZonedDateTime	rectifiedAzdt;
	

	/**
	 * Tidspunkt +sted, hvor hændelsen er optegnet.
	 * 
	 * @param place       Optegnelsessted. Kan være 'null'.
	 * @param astroZoneId Tidszone. Kan være 'null'; tages fra 'place', hvis 'place != null'.
	 * @param geoLocation Optegnelsessted, kan være 'null', hvis 'place != null'
	 * @param givenAzdt   Optegnelsestidspunkt.
	 * @param recctifiedAzdt Evt. rektifikation. Kan være 'null'.
	 */
	private AstroPlaceTime(
		Place 			place,
		AstroZoneId		astroZoneId,
		GeoLocation		geoLocation,
		AstroZonedDateTime	givenAzdt,
		AstroZonedDateTime	recctifiedAzdt
	) {
		// A location passed in directly wins over the place's coordinates; only when it is absent
		// does the place supply them, and with neither the value cannot be built.
		if (geoLocation == null) {
			if (place == null) throw new IllegalArgumentException("Missing geoLocation");
			geoLocation = GeoLocation.of(place.getLatitude(), place.getLongitude());
		}
		// astroZoneId stays null when both it and place are null, so callers of getAstroZoneId
		// must allow for null.
		if ( astroZoneId == null && place != null) 
			astroZoneId = AstroZoneId.of(place.zoneId);
		if (givenAzdt == null) throw new IllegalArgumentException("Missing givenAzdt");
		
		this.place 			= place;
		this.astroZoneId	= astroZoneId;
		this.geoLocation 	= geoLocation;
		this.givenAzdt		= givenAzdt;
		this.rectifiedAzdt	= recctifiedAzdt;
	}
	
	
	public static AstroPlaceTime of (
		Place		place,
		AstroZoneId	astroZoneId,
		GeoLocation	geoLocation,
		AstroZonedDateTime	givenAzdt,
		AstroZonedDateTime	rectifiedAzdt
	) {
		return new AstroPlaceTime(
			place,
			astroZoneId,
			geoLocation,
			givenAzdt,
			rectifiedAzdt
		);
	}
	
	
	/**
	 * Optegnelsestidspunktet konverteret til Julian Day.
	 */
	public JulianDay getGivenJulianDay() {
		// Always uses the recorded time and ignores any rectification, unlike getJulianDay.
		return JulianDay.of(givenAzdt.getInstant());
	}
	
	
	/**
	 * Den beregningsmæssige tid (rektificeret, hvis angivet, ellers
	 * optegnelsestidspunktet) konverteret til Julian Day.
	 */
	public JulianDay getJulianDay() {
		return (rectifiedAzdt != null) ? JulianDay.of(rectifiedAzdt.getInstant()) 
									   : JulianDay.of(givenAzdt.getInstant());
	}

	
	public GeoLocation getGeoLocation() {
		return geoLocation;
	}
	
	
	public Place getPlace() {
		return place;
	}
	
	
	public AstroZoneId getAstroZoneId() {
		return astroZoneId;
	}
	
	
	public AstroZonedDateTime getGivenAzdt() {
		return givenAzdt;
	}
	
	
	public AstroZonedDateTime getRectifiedAzdt() {
		return rectifiedAzdt;
	}
	

	/**
	 * Same preference as getJulianDay: the rectified time if set, otherwise the recorded time.
	 */
	public AstroZonedDateTime getAzdt() {
		return (rectifiedAzdt != null) ? rectifiedAzdt :  givenAzdt;
	}

	
	public AstroPlaceTime withPlace(Place place) {
		// A non-null place replaces zone and location together; a null place keeps the current
		// zone and location but drops the place.
		if (place != null) {	
			AstroZoneId astroZoneId = AstroZoneId.of(place.getZoneId());
			GeoLocation geoLocation = place.getGeoLocation();
			// Keeps the wall-clock reading and changes the instant: 12:00 recorded in one zone
			// stays 12:00 in the new place's zone, so the Julian Day shifts by the zone
			// difference.
			AstroZonedDateTime givenAzdt = this.givenAzdt.withZoneSameLocalTime(astroZoneId);
			AstroZonedDateTime rectifiedAzdt = (this.rectifiedAzdt != null) ? this.rectifiedAzdt.withZoneSameLocalTime(astroZoneId) : null;
			return of(place, astroZoneId, geoLocation, givenAzdt, rectifiedAzdt);
		}
		else return of(place, astroZoneId, geoLocation, givenAzdt, rectifiedAzdt);
	}
	
	
	
	@Override
	public boolean equals(Object o) {
		// All five fields must match, with Objects.equals tolerating nulls; hashCode uses the same
		// fields, so equal values hash alike.
		if (o instanceof AstroPlaceTime) {
			AstroPlaceTime t = (AstroPlaceTime) o;
			boolean eq;
			eq  = Objects.equals(this.place, t.place);
			eq = eq && Objects.equals(this.astroZoneId,	t.astroZoneId);
			eq = eq && Objects.equals(this.geoLocation,	t.geoLocation);
			eq = eq && Objects.equals(this.givenAzdt,	t.givenAzdt);
			eq = eq && Objects.equals(this.rectifiedAzdt,t.rectifiedAzdt);
			return eq;
		}
		else return false;
	}
	
	
	@Override
	public int hashCode() {
		int code = Objects.hash(
			place, 
			astroZoneId,
			geoLocation, 
			givenAzdt,
			rectifiedAzdt
		);
		return code;
	}


	@Override
	public String toString() {
		return String.format("[place=%s, astroZoneId=%s, geoLocation=%s, givenAzdt=%s, rectifiedAzdt=%s]",
			place, astroZoneId, geoLocation, givenAzdt, rectifiedAzdt);
	}
	
	
}
