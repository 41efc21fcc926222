/*
 * Builds, once at construction, a sorted map of lowercase keys to display strings describing a
 * radix chart. The entries are name, kind, place, date, time and zone, axis signs, and planet
 * signs and houses from the PERSON layer. Pars fortuna and the north node are added separately,
 * followed by one "p1.p2.aspect" entry per aspect pair. Lookups accept aspect keys in either
 * planet order by swapping the first two dot-separated fields when the exact key is absent.
 */
package dk.welbetia.liveHoroscope.reading.radix;

import dk.welbetia.liveHoroscope.astro.calc.Centricity;
import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.calc.ephemeris.PlanetCalculator;
import dk.welbetia.liveHoroscope.astro.context.HoroscopeContext;
import dk.welbetia.liveHoroscope.astro.model.aspect.AspectKind;
import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.astro.model.house.Axis;
import dk.welbetia.liveHoroscope.astro.model.house.House;
import dk.welbetia.liveHoroscope.astro.nati.AstroPlaceTime;
import dk.welbetia.liveHoroscope.astro.nati.NatiKind;
import dk.welbetia.liveHoroscope.astro.time.AstroZonedDateTime;
import dk.welbetia.liveHoroscope.config.Layer;
import dk.welbetia.liveHoroscope.config.PlanetConfigContext;

import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BiConsumer;

public class ChartAttributes {
	
	private final Map<String, String> chartAttributeMap;

	public ChartAttributes(HoroscopeContext horoscopeContext, RadixData radixData) {
		chartAttributeMap = getDataFields(horoscopeContext, radixData);
	}

	/**
	 * The map holds each aspect pair in one order only, with the lower planet in enum order first.
	 * So "venus.sun.aspect" misses and is retried as "sun.venus.aspect".
	 */
	public boolean containsKey(String key) {
		boolean result = false;
		if (chartAttributeMap.containsKey(key)) result = true;
		else if (isAspectKey(key)) result = chartAttributeMap.containsKey(swapAspectKey(key));
		verbose("containsKey(%s)= %s", key, result);
		return result;
	}

	public String get(String key) {
		String result = null;
		if (chartAttributeMap.containsKey(key)) result = chartAttributeMap.get(key);
		else if (isAspectKey(key)) result = chartAttributeMap.get(swapAspectKey(key));
		verbose("get(%s)= %s", key, result);
		return result;
	}

	public boolean isSignKey(String key) {
		return key.endsWith(".sign");
	}

	public boolean isHouseKey(String key) {
		return key.endsWith(".house");
	}

	public boolean isAspectKey(String key) {
		return key.endsWith(".aspect");
	}

	public void forEach(BiConsumer<? super String, ? super String> action) {
		chartAttributeMap.forEach(action);
	}
	
	/**
	 * Limit 3 keeps everything after the second dot as one field. A key with only one dot, such as
	 * "x.aspect", yields two fields and throws ArrayIndexOutOfBoundsException.
	 */
	private String swapAspectKey(String key) {
		String[] fields = key.split("[.]", 3);
		return fields[1] + "." + fields[0] + "." + fields[2];
	}

	private Map<String, String> getDataFields(HoroscopeContext horoscopeContext, RadixData radixData) {
		PlanetConfigContext planetConfig = horoscopeContext.getPlanetConfigContext();
		PlanetCalculator calculator = horoscopeContext.getPlanetCalculator();
		Map<String, String> map = new TreeMap<>();
		map.put("name", radixData.getName());
		// A missing kind is stored as the lowercase name of NatiKind.other, so "kind" is always
		// present.
		if (radixData.getKind() != null) map.put("kind", radixData.getKind().name().toLowerCase());
		else map.put("kind", NatiKind.other.name().toLowerCase());
		AstroPlaceTime natiPlaceTime = radixData.getAstroPlaceTime();
		if (natiPlaceTime.place != null) {
			// Presence is tested on the country code, but the stored value is the country name.
			if (natiPlaceTime.place.getCountryCode() != null) map.put("country", natiPlaceTime.place.getCountryName());
			else map.put("country", "N/A");
			if (natiPlaceTime.place.getName() != null) map.put("city", natiPlaceTime.place.getName());
			else map.put("city", "N/A");
		} else {
			map.put("country", "N/A");
			map.put("city", "N/A");
		}
		AstroZonedDateTime azdt = natiPlaceTime.getAzdt();
		// The LONG localized style formats with the default locale, so the date text depends on
		// the JVM locale.
		map.put("date", azdt.toAstroLocalDate().toGregorianLocalDate().format(DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG)));
		map.put("time", azdt.toAstroLocalTime().toLocalTime().toString()); 
		map.put("zone", azdt.getOffset().toString());
		for (Axis axis: Axis.values()) {
			// The key prefix is the first two characters of the lowercased axis name, and only the
			// sign is recorded for axes, not a house.
			String planetName = axis.toString().toLowerCase().substring(0,2);
			Zodiac planetZodiac = calculator.getRadixAxisMap().get(axis);
			map.put(planetName+".sign", planetZodiac.sign.name().toLowerCase());
		}
		for (Planet planet: Planet.HOROSCOPE_PLANETS) {
			String planetName = planet.name().toLowerCase();
			Zodiac planetZodiac = calculator.getRadixPlanet(Centricity.GEOCENTRIC, planet);
			// The house number comes from locating the planet's zodiac position in the
			// PERSON-layer radix house map.
			House planetHouse = calculator.getRadixHouseMap(Layer.PERSON).findHouseAt(planetZodiac);
			map.put(planetName+".sign", planetZodiac.sign.name().toLowerCase());
			map.put(planetName+".house", Integer.toString(planetHouse.number));
		}
		/* Pars fortuna */ {
			// The planet is first passed through the planet configuration, and the key uses the
			// returned planet's name.
			Planet parsFortuna = planetConfig.configure(Planet.PARS_FORTUNA); 
			String planetName = parsFortuna.name().toLowerCase();
			Zodiac planetZodiac = calculator.getRadixPlanet(Centricity.GEOCENTRIC, parsFortuna);
			House planetHouse = calculator.getRadixHouseMap(Layer.PERSON).findHouseAt(planetZodiac);
			map.put(planetName+".sign", planetZodiac.sign.name().toLowerCase());
			map.put(planetName+".house", Integer.toString(planetHouse.number));
		} /* north node */ {
			Planet northNode = planetConfig.configure(Planet.NORTH_NODE); 
			// Unlike pars fortuna, the key is fixed as "north_node" whatever planet configure
			// returns.
			String planetName = "north_node";
			Zodiac planetZodiac = calculator.getRadixPlanet(Centricity.GEOCENTRIC, northNode);
			House planetHouse = calculator.getRadixHouseMap(Layer.PERSON).findHouseAt(planetZodiac);
			map.put(planetName+".sign", planetZodiac.sign.name().toLowerCase());
			map.put(planetName+".house", Integer.toString(planetHouse.number));
		}
		/* Aspects */ {
			// The outer map is keyed by the lower planet of each pair and the inner map by the
			// higher, so every pair is stored once.
			Map<Planet, Map<Planet, AspectKind>> aspectMap = new TreeMap<>();
			horoscopeContext.getRadixPlanetGroupAspectList(Layer.PERSON).forEach(a -> 
				a.getP1().getPlanets().forEach(pp1 -> 
					a.getP2().getPlanets().forEach(pp2 -> {
						Planet p1, p2;
						// Normalizes the pair order, e.g. (MARS, SUN) and (SUN, MARS) both land
						// under the lower-ordered planet.
						if (pp1.planet.compareTo(pp2.planet)<0) { p1= pp1.planet; p2= pp2.planet; }
						else { p1= pp2.planet; p2= pp1.planet; }
						if (!aspectMap.containsKey(p1)) aspectMap.put(p1, new TreeMap<>());
						// When several aspects touch the same planet pair, the last one processed
						// overwrites earlier kinds.
						aspectMap.get(p1).put(p2, a.getKind());
					})
				)
			);
			// Every pair of planets in the same group is recorded as CONJUNCTION. Because this
			// runs after the aspect pass, it replaces any aspect kind already stored for that
			// pair.
			horoscopeContext.getPlanetGroupList(Layer.PERSON).forEach(pg -> 
				pg.getPlanets().forEach(pp1 -> {
					Planet p1 = pp1.planet;
					pg.getPlanets().forEach(pp2 -> {
						Planet p2 = pp2.planet;
						if (p1.compareTo(p2)<0) {
							if (!aspectMap.containsKey(p1)) aspectMap.put(p1, new TreeMap<>());
							aspectMap.get(p1).put(p2, AspectKind.CONJUNCTION);
						}
					});
				})
			);
			// Flattens the nested map into keys such as "sun.venus.aspect" with the lowercase
			// aspect kind name as the value.
			aspectMap.forEach((p1, m) -> {
				String p1Name = p1.name().toLowerCase();
				m.forEach((p2, a) -> {
					String p2Name = p2.name().toLowerCase();
					map.put(p1Name+"."+p2Name+".aspect", a.name().toLowerCase());
				});
			});
		}

		return map;
	}

	@SuppressWarnings("unused")
	private void verbose(String format, Object... args) {
	}
	
}
