package dk.welbetia.liveHoroscope.astro.calc.positions;

import dk.welbetia.liveHoroscope.astro.calc.Centricity;
import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.model.CentricityPlanet;

/**
 * Positions are looked up per centricity/planet pair; the two-argument form delegates, so
 * implementations only need the single-argument get.
 */
public interface CentricityPlanetMap {

    /**
     * Returnerer positionen for en vis planet med en vis centricitet.
     * 
     * @param centricityPlanet Kombination af centricitet og planet
     * @return Position for planeten
     */
    Zodiac get(CentricityPlanet centricityPlanet);

    /**
     * Returnerer positionen for en vis planet med en vis centricitet.
     * 
     * @param centricity Centricitet
     * @param planet     Planet
     * @return Position for planeten
     */
    default Zodiac get(Centricity centricity, Planet planet) {
        // Combines both arguments into one key, so both overloads always return the same result
        // for the same pair.
        return get(CentricityPlanet.of(centricity, planet));
    }
    
}
