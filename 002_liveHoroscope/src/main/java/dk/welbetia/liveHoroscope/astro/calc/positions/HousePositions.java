/*
 * Computes the house cusps for one moment and place, with the ayanamsa and house system fixed at
 * construction, and finds which house a zodiac position falls in. The constructor derives the
 * Julian day once. The cusp map is fetched from SwissEphemerisCalculator on the first request and
 * reused after that, so a call to findHouseAt triggers the calculation if it has not run yet.
 */
package dk.welbetia.liveHoroscope.astro.calc.positions;

import dk.welbetia.liveHoroscope.astro.calc.Ayanamsa;
import dk.welbetia.liveHoroscope.astro.calc.GeoLocation;
import dk.welbetia.liveHoroscope.astro.calc.HouseSystem;
import dk.welbetia.liveHoroscope.astro.calc.JulianDay;
import dk.welbetia.liveHoroscope.astro.calc.SwissEphemerisCalculator;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.model.house.House;

import java.time.ZonedDateTime;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class HousePositions {

	private final ZonedDateTime radixTime;
	private final GeoLocation geoLocation;	
	private final Ayanamsa ayanamsa;
	private final HouseSystem houseSystem; 
	private final JulianDay jd;
	/**
	 * Null until getHousePositionMap first runs; after that it holds a read-only sorted copy.
	 */
	private Map<House, Zodiac> houseMap;
	
	public HousePositions(ZonedDateTime radixTime, GeoLocation geoLocation, Ayanamsa ayanamsa, HouseSystem houseSystem) {
		this.radixTime = radixTime;
		this.geoLocation = geoLocation;
		this.ayanamsa = ayanamsa;
		this.houseSystem = houseSystem;
		this.jd = JulianDay.of(radixTime.toInstant());
	}

	
	public ZonedDateTime getRadixTime() {
		return this.radixTime;
	}


	public GeoLocation getGeoLocation() {
		return this.geoLocation;
	}


	public Map<House, Zodiac> getHousePositionMap() {
		if (houseMap == null) {
			houseMap = new TreeMap<>();
			// Copying into a TreeMap orders the cusps by House before the map is wrapped
			// read-only.
			houseMap.putAll(SwissEphemerisCalculator.getInstance().calculateHouseMap(this.ayanamsa, this.houseSystem, this.jd, this.geoLocation));
			houseMap = Collections.unmodifiableMap(houseMap);
		}
		return houseMap;
	}
	
	
	/**
	 * Uses the same cusp-pair walk as HouseMap.findHouseAt. It starts from HOUSE_12 so the wrap
	 * from the last house to the first is checked, and a position on a cusp belongs to the house
	 * that cusp starts.
	 */
	public House findHouseAt(Zodiac zodiac) {
		Map<House, Zodiac> map = getHousePositionMap();
		
		House hPrev = House.HOUSE_12;
		Zodiac zPrev = map.get(hPrev);
		for (House h : House.values()) {
			Zodiac z = map.get(h);
			if (zPrev.angleTo(zodiac).signedAngle >= 0 && zodiac.angleTo(z).signedAngle > 0) {
				return hPrev;
			}
			hPrev = h;
			zPrev = z;
		}
		
		/* should never reach this point... */
		throw new IllegalArgumentException(String.format("Kan ikke finde hus for position: %s", zodiac));
	}
	
	
	/**
	 * Only radix time and location are compared, so instances that differ only in ayanamsa or
	 * house system are equal and share a hash code.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof HousePositions) {
			HousePositions c = (HousePositions) o;
			if (Objects.equals(this.radixTime, c.radixTime) && Objects.equals(this.geoLocation, c.geoLocation)) {
				return true;
			}
			return false;
		}
		return false;
	}
	

	@Override
	public int hashCode() {
		return Objects.hash(radixTime, geoLocation);
	}
	
}
