/*
 * Collects house cusp positions keyed by House in a TreeMap, so output follows the House keys'
 * natural order, and exports them as JSON or CSV. The of factory picks the house system configured
 * for the given layer, asks the context's radix calculator for the cusps under the context's
 * ayanamsa, and wraps each zodiac value with Position.of. Both set overloads merge into the
 * existing entries instead of clearing them.
 */
package dk.welbetia.liveHoroscope.dataExport;

import dk.welbetia.liveHoroscope.astro.calc.HouseSystem;
import dk.welbetia.liveHoroscope.astro.context.HoroscopeContext;
import dk.welbetia.liveHoroscope.config.ForecastData;
import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.astro.model.house.House;
import dk.welbetia.liveHoroscope.config.HoroscopeConfig;
import dk.welbetia.liveHoroscope.config.Layer;
import dk.welbetia.liveHoroscope.gui.document.Document;

import java.io.File;
import java.io.PrintStream;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

public class HouseMap {
	public static HouseMap of(Layer layer, HoroscopeContext horoscopeContext) {
		HouseMap houseMap = new HouseMap ();
		final HouseSystem houseSystem = horoscopeContext.getHouseSystem(layer);
		horoscopeContext.getRadixCalculator()
			.getHouseMap(horoscopeContext.getAyanamsa(), houseSystem)
			.forEach((house, zodiac) -> houseMap.setHouse(house, Position.of(zodiac)));
		return houseMap;
	}

	private final Map<House, Position> houseMap = new TreeMap<>();

	public Map<House, Position> getHouseMap() {
		return houseMap;
	}

	public void setHouse(House house, Position position) {
		houseMap.put(house, position);
	}
	
	public void set(Map<House, Position> houseMap) {
		this.houseMap.putAll(houseMap);
	}
	
	public void set(HouseMap houseMap) {
		this.houseMap.putAll(houseMap.houseMap);
	}
	
	/**
	 * Each entry's key is the house's number field, and the value is the Position's string form in
	 * quotes. A counter held in an AtomicInteger, needed because the lambda cannot reassign a
	 * local, leaves the comma off the last entry: with three houses, indexes 1 and 2 get commas
	 * and 3 does not. An empty map prints only the two braces on separate lines.
	 */
	public void toJson(PrintStream ps, String indent) {
		ps.format("{");
		{
			final AtomicInteger count = new AtomicInteger(0);
			final int size = houseMap.size();
			houseMap.forEach((house, position) -> {
				int index = count.incrementAndGet();
				ps.format("%n%s", indent + "  ");
				ps.format("\"%s\" : \"%s\"", house.number, position);
				if (index != size) {
					ps.format(",");
				}
			});		
		}
		ps.format("%n%s", indent);
		ps.format("}");
	}

	public void toCsv(PrintStream ps, String prefix) {
		// Keys are the prefix, a dot and the house's number field, with Position writing the rows.
		houseMap.forEach((house, position) -> position.toCsv(ps, prefix + "." + house.number));
	}

	public static void main(String[] args) {
		File file = new File("/home/example/Horoskoper/Jane Example.radixData");
		HoroscopeConfig horoscopeConfig = HoroscopeConfig.defaultConfig();
		try {
			RadixData radixData = RadixData.ofRadixDataFile(file);
			ForecastData forecastData = ForecastData.now("Hvad sker der nu?");
			HoroscopeContext horoscopeContext = HoroscopeContext.of(
					Document.of(horoscopeConfig),
					Document.of(radixData),
					Document.of(forecastData)
					);
			Layer layer = Layer.PERSON;
			HouseMap houseMap = new HouseMap();
			// Fills the map from horoscopeContext.getHouseMap(layer) rather than through of, then
			// prints CSV rows keyed under houseMap.
			horoscopeContext.getHouseMap(layer).forEach((house, zodiac) -> houseMap.setHouse(house, Position.of(zodiac)));
			houseMap.toCsv(System.out, "houseMap");
			System.out.format("%n");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
