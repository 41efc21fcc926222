/*
 * Looks up positions through a curried function that first takes the centricity and then the
 * planet. As a PlanetFnc it accepts only radix planets, reads the centricity from the planet
 * itself, and throws IllegalArgumentException for any other planet.
 */
package dk.welbetia.liveHoroscope.astro.calc.positions;

import dk.welbetia.liveHoroscope.astro.calc.Centricity;
import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;

import java.util.function.Function;

public class RadixPlanetFnc implements PlanetFnc {
	
	private final Function<Centricity, Function<Planet, Zodiac>> fnc;
	
	public RadixPlanetFnc(Function<Centricity, Function<Planet, Zodiac>> fnc) {
		this.fnc = fnc;
	}

	public Zodiac get(Centricity centricity, Planet planet) {
		return fnc.apply(centricity).apply(planet);
	}
	
	@Override
	public Zodiac get(PerspectivePlanet p) {
		if (p.isRadix()) {
			return fnc.apply(p.getCentricity()).apply(p.planet);
		}
		throw new IllegalArgumentException("Ugyldig planet "+p+": skal v\u00e6re radix.");
	}
	
}
