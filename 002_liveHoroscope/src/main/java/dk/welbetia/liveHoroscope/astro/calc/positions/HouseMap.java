/*
 * Wraps a house-to-cusp map in a sorted copy, so lookups, iteration and equality follow House
 * order, and finds the house that contains a zodiac position. The static findHouseAt works on any
 * plain map, and the instance form delegates to it.
 */
package dk.welbetia.liveHoroscope.astro.calc.positions;

import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.model.house.House;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.TreeMap;
import java.util.function.BiConsumer;

public class HouseMap implements Iterable<Entry<House, Zodiac>> {
	private final Map<House, Zodiac> houseMap;
	
	
	private HouseMap(Map<House, Zodiac> houseMap) {
		// Copying into a TreeMap detaches the wrapper from the caller's map and sorts the entries
		// by House.
		this.houseMap = new TreeMap<>(houseMap);
	}


	public static HouseMap of(Map<House, Zodiac> houseMap) {
		return new HouseMap(houseMap);
	}
	
	
	public Zodiac get(House house) {
		return houseMap.get(house);
	}
	

	public void forEach(BiConsumer<House, Zodiac> visitor) {
		houseMap.forEach(visitor);
	}
	

	@Override
	public Iterator<Entry<House, Zodiac>> iterator() {
		return houseMap.entrySet().iterator();
	}
	
	
	/**
	 * Walks cusp pairs from HOUSE_12 through each House constant. A position exactly on a cusp
	 * falls in the house that cusp begins, and an IllegalArgumentException is thrown if no pair
	 * matches.
	 */
	public static House findHouseAt(Map<House, Zodiac> houseMap, Zodiac zodiac) {
		House hPrev = House.HOUSE_12;
		Zodiac zPrev = houseMap.get(hPrev);
		for (House h : House.values()) {
			Zodiac z = houseMap.get(h);
			if (zPrev.angleTo(zodiac).signedAngle >= 0 && zodiac.angleTo(z).signedAngle > 0) {
				return hPrev;
			}
			hPrev = h;
			zPrev = z;
		}
		
		/* should never reach this point... */
		throw new IllegalArgumentException(String.format("Kan ikke finde hus for position: %s", zodiac));
	}
	
	
	public House findHouseAt(Zodiac zodiac) {
		return findHouseAt(this.houseMap, zodiac);
	}


	/**
	 * Returns the internal map itself, so changes made through it alter this HouseMap.
	 */
	public Map<House, Zodiac> toMap() {
		return this.houseMap;
	}
	
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof HouseMap) {
			HouseMap m = (HouseMap) o;
			return Objects.equals(this.houseMap, m.houseMap);
		}
		return false;
	}
	

	@Override
	public int hashCode() {
		return houseMap.hashCode();
	}
	
	
	@Override
	public String toString() {
		return houseMap.toString(); 
	}

	
}
