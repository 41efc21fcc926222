/*
 * Adapts a plain function from PerspectivePlanet to Zodiac into a PlanetFnc, calling it once per
 * planet. getMap builds a TreeMap in planet order, where a planet listed twice keeps its last
 * looked-up position.
 */
package dk.welbetia.liveHoroscope.astro.calc.positions;

import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;

import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.function.Function;

public class PerspectivePlanetFnc implements PlanetFnc {

	private final Function<PerspectivePlanet, Zodiac> fnc;
	
	public PerspectivePlanetFnc(Function<PerspectivePlanet, Zodiac> fnc) {
		this.fnc = fnc;
	}

	@Override
	public Zodiac get(PerspectivePlanet p) {
		return fnc.apply(p);
	}

	@Override
	public SortedMap<PerspectivePlanet, Zodiac> getMap(Collection<PerspectivePlanet> planets) {
		SortedMap<PerspectivePlanet, Zodiac> result = new TreeMap<>();
		planets.forEach(p -> result.put(p, fnc.apply(p)));
		return result;
	}

}
