/*
 * Builds a TreeMap of radix planet positions, each tagged with the house it falls in, and exports
 * it as JSON or CSV. of reads the ayanamsa from the context and the house system for the given
 * layer, computes the calculator's house map, then walks the layer's display positions and looks
 * up each planet's house. Entries iterate in the Planet keys' natural order.
 */
package dk.welbetia.liveHoroscope.dataExport;

import dk.welbetia.liveHoroscope.astro.calc.Ayanamsa;
import dk.welbetia.liveHoroscope.astro.calc.HouseSystem;
import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.context.HoroscopeContext;
import dk.welbetia.liveHoroscope.astro.model.Perspective;
import dk.welbetia.liveHoroscope.astro.model.house.House;
import dk.welbetia.liveHoroscope.config.Layer;

import java.io.PrintStream;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

public class PlanetMap {
	public static PlanetMap of(Layer layer, HoroscopeContext horoscopeContext) {
		PlanetMap planetMap = new PlanetMap();
		Ayanamsa ayanamsa = horoscopeContext.getAyanamsa();
		HouseSystem houseSystem = horoscopeContext.getHouseSystem(layer);
		// Fully qualified because this package has its own HouseMap class; this one supplies the
		// findHouseAt lookup used for each planet.
		dk.welbetia.liveHoroscope.astro.calc.positions.HouseMap houseMap = horoscopeContext.getRadixCalculator().getHouseMap(ayanamsa, houseSystem);
		horoscopeContext.getRadixDisplayPlanetPositionMap(layer)
			.forEach((p, zodiac) -> {
				// Only RADIX-perspective entries are kept; since the key is p.planet, a later
				// entry for the same planet replaces an earlier one.
				if (p.perspective == Perspective.RADIX) {
					House house = houseMap.findHouseAt(zodiac);
					planetMap.setPlanet(p.planet, PlanetPosition.of(zodiac, house));
				}
			});
		return planetMap;
	}
	
	private final Map<Planet, PlanetPosition> planetMap = new TreeMap<>();

	public Map<Planet, PlanetPosition> getPlanetMap() {
		return planetMap;
	}

	public void setPlanet(Planet planet, PlanetPosition position) {
		planetMap.put(planet, position);
	}
	
	public void set(Map<Planet, PlanetPosition> planetMap) {
		this.planetMap.putAll(planetMap);
	}

	public void set(PlanetMap planetMap) {
		this.planetMap.putAll(planetMap.planetMap);
	}
	
	public void toJson(PrintStream ps, String indent) {
		ps.format("{");
		{
			final AtomicInteger count = new AtomicInteger(0);
			final int size = planetMap.size();
			planetMap.forEach((planet, planetPosition) -> {
				int index = count.incrementAndGet();
				ps.format("%n%s", indent + "  ");
				// Unlike the axis and house maps, each value is a nested object from
				// PlanetPosition.toJson rather than a quoted string.
				ps.format("\"%s\" : ", planet.name());
				planetPosition.toJson(ps);
				if (index != size) {
					ps.format(",");
				}
			});
		}
		ps.format("%n%s", indent);
		ps.format("}");
	}
	
	public void toCsv(PrintStream ps, String prefix) {
		planetMap.forEach((planet, planetPosition) -> planetPosition.toCsv(ps, prefix + "." + planet.name()));
	}

}
