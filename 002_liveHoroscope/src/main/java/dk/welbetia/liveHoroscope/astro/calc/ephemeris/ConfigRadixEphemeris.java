/*
 * Binds one Ayanamsa to a RadixEphemeris so callers can ask for houses, axes and planets without
 * passing the ayanamsa each time. Every query forwards to the matching RadixEphemeris method with
 * the stored ayanamsa as its first argument, so results and exceptions are those of the wrapped
 * ephemeris.
 */
package dk.welbetia.liveHoroscope.astro.calc.ephemeris;

import dk.welbetia.liveHoroscope.astro.calc.Ayanamsa;
import dk.welbetia.liveHoroscope.astro.calc.Centricity;
import dk.welbetia.liveHoroscope.astro.calc.HouseSystem;
import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.calc.positions.AxisMap;
import dk.welbetia.liveHoroscope.astro.calc.positions.CentricityPlanetMap;
import dk.welbetia.liveHoroscope.astro.calc.positions.HouseMap;
import dk.welbetia.liveHoroscope.astro.model.CentricityPlanet;

public class ConfigRadixEphemeris {
    private final RadixEphemeris radixEphemeris;
    private final Ayanamsa ayanamsa;

    /**
     * A null radixEphemeris is rejected with IllegalArgumentException, but the ayanamsa is not
     * checked and reaches every delegated call unchanged, null included.
     */
    private ConfigRadixEphemeris(RadixEphemeris radixEphemeris, Ayanamsa ayanamsa) {
        if (radixEphemeris==null) throw new IllegalArgumentException("Manglende radixEphemeris");
        this.radixEphemeris = radixEphemeris;
        this.ayanamsa = ayanamsa;
    }

    public static ConfigRadixEphemeris of(RadixEphemeris radixEphemeris, Ayanamsa ayanamsa) {
        return new ConfigRadixEphemeris(radixEphemeris, ayanamsa);
    }

    public RadixEphemeris getRadixEphemeris() {
        return radixEphemeris;
    }

    public Ayanamsa getAyanamsa() {
        return ayanamsa;
    }

    public HouseMap getHouseMap(HouseSystem houseSystem) {
        return radixEphemeris.getHouseMap(ayanamsa, houseSystem);
    }

    public AxisMap getAxisMap() {
        return radixEphemeris.getAxisMap(ayanamsa);
    }

    /**
     * Both getPlanet overloads go straight to the wrapped planet map, where house planets fail
     * validation; getPlanetMap is the route that resolves house cusp planets.
     */
    public Zodiac getPlanet(Centricity centricity, Planet planet) {
        return radixEphemeris.getPlanet(ayanamsa, centricity, planet);
    }

    public Zodiac getPlanet(CentricityPlanet centricityPlanet) {
        return radixEphemeris.getPlanet(ayanamsa, centricityPlanet);
    }

    /**
     * The result is tied to the given house system because house cusp planets are read from that
     * system's houses.
     */
    public CentricityPlanetMap getPlanetMap(HouseSystem houseSystem) {
        return radixEphemeris.getPlanetMap(ayanamsa, houseSystem);
    }
}
