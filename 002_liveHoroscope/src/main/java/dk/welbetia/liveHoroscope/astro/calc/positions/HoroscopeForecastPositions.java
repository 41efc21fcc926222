/*
 * Holds one radix moment, location and forecast time, and answers forecast planet positions for
 * four methods: transit, Naibod, solar arc and directed. Each getter builds the matching positions
 * object on first use for a given ayanamsa and reuses it on later calls, so the cost of building
 * is paid once per ayanamsa and method. A static check decides which planets apply to a centricity
 * and temporality.
 */
package dk.welbetia.liveHoroscope.astro.calc.positions;

import dk.welbetia.liveHoroscope.astro.calc.Ayanamsa;
import dk.welbetia.liveHoroscope.astro.calc.Centricity;
import dk.welbetia.liveHoroscope.astro.calc.GeoLocation;
import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.calc.Temporality;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;

import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class HoroscopeForecastPositions {

    private final ZonedDateTime radixTime;
    private final GeoLocation geoLocation;
    private final LocalDateTime forecastTime;

    /**
     * One lazily filled cache per forecast method, keyed by ayanamsa; a TreeMap orders keys by
     * their natural order and rejects a null key.
     */
    private final Map<Ayanamsa, TransitPositions> transitMap = new TreeMap<>();
    private final Map<Ayanamsa, NaibodPositions> naibodMap = new TreeMap<>();
    private final Map<Ayanamsa, SolarArcPositions> solarArcMap = new TreeMap<>();
    private final Map<Ayanamsa, DirectedPositions> directedMap = new TreeMap<>();

    public HoroscopeForecastPositions(ZonedDateTime radixTime,
                                      GeoLocation geoLocation,
                                      LocalDateTime forecastTime) {
        this.radixTime = radixTime;
        this.geoLocation = geoLocation;
        this.forecastTime = forecastTime;
    }

    public ZonedDateTime getRadixTime() {
        return radixTime;
    }
    
    public GeoLocation getGeoLocation() {
        return geoLocation;
    }
    
    public LocalDateTime getForecastTime() {
        return forecastTime;
    }

    /**
     * Transit positions are built from the radix and forecast times only, without the location,
     * unlike the other three methods.
     */
    public Zodiac getTransitPlanetPosition(Ayanamsa ayanamsa, Centricity centricity, Planet planet) {
        // On the first call for this ayanamsa the positions object is created and stored; later
        // calls skip creation and query the stored instance.
        if (!transitMap.containsKey(ayanamsa)) {
            transitMap.put(ayanamsa, new TransitPositions(radixTime, forecastTime, ayanamsa));
        }
        return transitMap.get(ayanamsa).getPlanetPosition(centricity, planet);
    }
    
    public Zodiac getNaibodPlanetPosition(Ayanamsa ayanamsa, Centricity centricity, Planet planet) {
        if (!naibodMap.containsKey(ayanamsa)) {
            naibodMap.put(ayanamsa, new NaibodPositions(radixTime, geoLocation, forecastTime, ayanamsa));
        }
        return naibodMap.get(ayanamsa).getPlanetPosition(centricity, planet);
    }
    
    public Zodiac getSolarArcPlanetPosition(Ayanamsa ayanamsa, Centricity centricity, Planet planet) {
        if (!solarArcMap.containsKey(ayanamsa)) {
            solarArcMap.put(ayanamsa, new SolarArcPositions(radixTime, geoLocation, forecastTime, ayanamsa));
        }
        return solarArcMap.get(ayanamsa).getPlanetPosition(centricity, planet);
    }
    
    public Zodiac getDirectedPlanetPosition(Ayanamsa ayanamsa, Centricity centricity, Planet planet) {
        if (!directedMap.containsKey(ayanamsa)) {
            directedMap.put(ayanamsa, new DirectedPositions(radixTime, geoLocation, forecastTime, ayanamsa));
        }
        return directedMap.get(ayanamsa).getPlanetPosition(centricity, planet);
    }

    /**
     * Starts from the radix rule for the centricity and planet, then narrows it by temporality; a
     * null temporality throws when switched on.
     */
    public static boolean isValid(Centricity centricity, 
                                  Temporality temporality, 
                                  Planet planet) {
        
        boolean valid = HoroscopeRadixPositions.isValidPlanet(centricity, planet);
        switch (temporality) {
        // RADIX and SECONDARY keep the radix result unchanged, as does any value not listed in the
        // switch.
        case RADIX:
            break;
        case SECONDARY:
            break;
        case TRANSIT:
            // Transit also excludes lunar points, Arabic points and axis planets, so a planet
            // passing the radix check can still be invalid here.
            valid = valid && !Planet.PLANET_TYPE_LUNAR_POINTS.contains(planet);
            valid = valid && !Planet.PLANET_TYPE_ARABIC_POINTS.contains(planet);
            valid = valid && !Planet.AXIS_PLANETS.contains(planet);
            break;
        }
        return valid;
    }

    /**
     * Two instances are equal when radix time and location match, even if their forecast times or
     * caches differ; hashCode uses the same two fields.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof HoroscopeForecastPositions) {
            HoroscopeForecastPositions c = (HoroscopeForecastPositions) o;
            if (Objects.equals(radixTime, c.radixTime) &&
                Objects.equals(geoLocation, c.geoLocation)) {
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
