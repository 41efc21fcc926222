/*
 * Caches computed chart positions in one shared instance. Each kind of position gets its own
 * Registry, keyed first by the radix time. Below that key sit nested maps for ayanamsa, location,
 * house system or forecast time. Each getter walks these levels, creating empty maps where a level
 * is missing. It builds a positions object only the first time a combination is requested, and
 * later calls with equal arguments get that same object back. Configured chart data is instead
 * stored under a single composite key.
 */
package dk.welbetia.liveHoroscope.astro.calc.positions;

import dk.welbetia.liveHoroscope.astro.calc.Ayanamsa;
import dk.welbetia.liveHoroscope.astro.calc.GeoLocation;
import dk.welbetia.liveHoroscope.astro.calc.HouseSystem;
import dk.welbetia.liveHoroscope.config.HoroscopeConfig;
import dk.welbetia.liveHoroscope.util.Registry;

import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class BasicPositionsRegistry {

    /**
     * Created eagerly when the class loads; getInstance always returns this object.
     */
    private static final BasicPositionsRegistry theInstance = new BasicPositionsRegistry();

    /**
     * Nesting is radix time, then ayanamsa, then location, then RadixPositions.
     */
    private final Registry<ZonedDateTime, Map<Ayanamsa, Map<GeoLocation, RadixPositions>>> radixPositionsRegistry
        = new Registry<>(20);

    /**
     * House positions add a house system level between ayanamsa and location.
     */
    private final Registry<ZonedDateTime, Map<Ayanamsa, Map<HouseSystem, Map<GeoLocation, HousePositions>>>> housePositionsRegistry
        = new Registry<>(20);

    /**
     * Naibod, solar arc and directed positions all nest radix time, ayanamsa, location and
     * forecast time, in that order.
     */
    private final Registry<ZonedDateTime, Map<Ayanamsa, Map<GeoLocation, Map<LocalDateTime, NaibodPositions>>>> naibodPositionsRegistry
        = new Registry<>(20);

    private final Registry<ZonedDateTime, Map<Ayanamsa, Map<GeoLocation, Map<LocalDateTime, SolarArcPositions>>>> solarArcPositionsRegistry
        = new Registry<>(20);

    private final Registry<ZonedDateTime, Map<Ayanamsa, Map<GeoLocation, Map<LocalDateTime, DirectedPositions>>>> directedPositionsRegistry
        = new Registry<>(20);

    /**
     * Transit positions have no location level, so one entry serves every location for the same
     * radix time, ayanamsa and forecast time.
     */
    private final Registry<ZonedDateTime, Map<Ayanamsa, Map<LocalDateTime, TransitPositions>>> transitPositionsRegistry
        = new Registry<>(20);

    /**
     * Uses one flat key instead of nested maps.
     */
    private final Registry<ConfiguredChartDataKey, ConfiguredChartData> configuredChartDataRegistry
        = new Registry<>(40);

    /**
     * The constructor is private, so theInstance is the only registry.
     */
    private BasicPositionsRegistry() {
        super();
    }

    public static BasicPositionsRegistry getInstance() {
        return theInstance;
    }

    public RadixPositions getRadixPositions(ZonedDateTime radixTime,
            GeoLocation geoLocation,
            Ayanamsa ayanamsa) {
        // The ayanamsa level is a TreeMap, so Ayanamsa keys are kept in sorted order and must be
        // comparable.
        Map<Ayanamsa, Map<GeoLocation, RadixPositions>> ayanamsaMap
            = radixPositionsRegistry.getOrCreate(radixTime, () -> new TreeMap<>());
        Map<GeoLocation, RadixPositions> geoLocationMap
            = getOrCreateHashMap(ayanamsaMap, ayanamsa);
        // The location level is a HashMap, so reuse depends on GeoLocation's equals and hashCode.
        // A second call with an equal location returns the instance built by the first call.
        if (!geoLocationMap.containsKey(geoLocation)) {
            geoLocationMap.put(geoLocation, new RadixPositions(radixTime, geoLocation, ayanamsa));
        }
        return geoLocationMap.get(geoLocation);
    }

    public HousePositions getHousePositions(ZonedDateTime radixOffsetDateTime,
            GeoLocation geoLocation,
            Ayanamsa ayanamsa,
            HouseSystem houseSystem) {
        Map<Ayanamsa, Map<HouseSystem, Map<GeoLocation, HousePositions>>> ayanamsaMap
            = housePositionsRegistry.getOrCreate(radixOffsetDateTime, () -> new TreeMap<>());
        // Only the house system level uses a TreeMap, so HouseSystem keys must be comparable.
        Map<HouseSystem, Map<GeoLocation, HousePositions>> houseSystemMap
            = getOrCreateTreeMap(ayanamsaMap, ayanamsa);
        Map<GeoLocation, HousePositions> geoLocationMap
            = getOrCreateHashMap(houseSystemMap, houseSystem);
        if (!geoLocationMap.containsKey(geoLocation)) {
            geoLocationMap.put(geoLocation, new HousePositions(radixOffsetDateTime, geoLocation, ayanamsa, houseSystem));
        }
        return geoLocationMap.get(geoLocation);
    }

    public NaibodPositions getNaibodPositions(ZonedDateTime radixTime,
            GeoLocation geoLocation,
            LocalDateTime forecastTime,
            Ayanamsa ayanamsa) {
        Map<Ayanamsa, Map<GeoLocation, Map<LocalDateTime, NaibodPositions>>> ayanamsaMap
            = naibodPositionsRegistry.getOrCreate(radixTime, () -> new TreeMap<>());
        Map<GeoLocation, Map<LocalDateTime, NaibodPositions>> geoLocationMap
            = getOrCreateHashMap(ayanamsaMap, ayanamsa);
        Map<LocalDateTime, NaibodPositions> forecastTimeMap
            = getOrCreateHashMap(geoLocationMap, geoLocation);
        // Example: the first call with (t, loc, f, a) creates a map for t, for a and for loc, then
        // builds NaibodPositions under f. A repeat call finds every level and returns that same
        // object.
        if (!forecastTimeMap.containsKey(forecastTime)) {
            forecastTimeMap.put(forecastTime, new NaibodPositions(radixTime, geoLocation, forecastTime, ayanamsa));
        }
        return forecastTimeMap.get(forecastTime);
    }

    public SolarArcPositions getSolarArcPositions(ZonedDateTime radixOffsetDateTime,
            GeoLocation geoLocation,
            LocalDateTime forecastDateTime,
            Ayanamsa ayanamsa) {
        Map<Ayanamsa, Map<GeoLocation, Map<LocalDateTime, SolarArcPositions>>> ayanamsaMap
            = solarArcPositionsRegistry.getOrCreate(radixOffsetDateTime, () -> new TreeMap<>());
        Map<GeoLocation, Map<LocalDateTime, SolarArcPositions>> geoLocationMap
            = getOrCreateHashMap(ayanamsaMap, ayanamsa);
        Map<LocalDateTime, SolarArcPositions> forecastDateTimeMap
            = getOrCreateHashMap(geoLocationMap, geoLocation);
        if (!forecastDateTimeMap.containsKey(forecastDateTime)) {
            forecastDateTimeMap.put(forecastDateTime, new SolarArcPositions(radixOffsetDateTime, geoLocation, forecastDateTime, ayanamsa));
        }
        return forecastDateTimeMap.get(forecastDateTime);
    }

    public DirectedPositions getDirectedPositions(ZonedDateTime radixTime,
            GeoLocation geoLocation,
            LocalDateTime forecastTime,
            Ayanamsa ayanamsa) {
        Map<Ayanamsa, Map<GeoLocation, Map<LocalDateTime, DirectedPositions>>> ayanamsaMap
            = directedPositionsRegistry.getOrCreate(radixTime, () -> new TreeMap<>());
        Map<GeoLocation, Map<LocalDateTime, DirectedPositions>> geoLocationMap
            = getOrCreateHashMap(ayanamsaMap, ayanamsa);
        Map<LocalDateTime, DirectedPositions> forecastTimeMap
            = getOrCreateHashMap(geoLocationMap, geoLocation);
        if (!forecastTimeMap.containsKey(forecastTime)) {
            forecastTimeMap.put(forecastTime, new DirectedPositions(radixTime, geoLocation, forecastTime, ayanamsa));
        }
        return forecastTimeMap.get(forecastTime);
    }

    public TransitPositions getTransitPositions(ZonedDateTime radixTime,
            LocalDateTime forecastTime,
            Ayanamsa ayanamsa) {
        Map<Ayanamsa, Map<LocalDateTime, TransitPositions>> ayanamsaMap
            = transitPositionsRegistry.getOrCreate(radixTime, () -> new TreeMap<>());
        Map<LocalDateTime, TransitPositions> forecastTimeMap
            = getOrCreateHashMap(ayanamsaMap, ayanamsa);
        if (!forecastTimeMap.containsKey(forecastTime)) {
            // The radix time is passed to the constructor as well as used as the cache key, so
            // transits with different radix times are never shared.
            forecastTimeMap.put(forecastTime, new TransitPositions(radixTime, forecastTime, ayanamsa));
        }
        return forecastTimeMap.get(forecastTime);
    }

    public ConfiguredChartData getConfiguredChartData(ZonedDateTime radixTime,
            GeoLocation radixGeoLocation,
            LocalDateTime forecastTime,
            HoroscopeConfig horoscopeConfig) {
        ConfiguredChartDataKey key = new ConfiguredChartDataKey(radixTime, radixGeoLocation, forecastTime, horoscopeConfig);
        // The constructor is wrapped in a supplier, so ConfiguredChartData is built only if the
        // Registry invokes it for this key.
        return configuredChartDataRegistry.getOrCreate(
                key,
                () -> new ConfiguredChartData(radixTime, radixGeoLocation, forecastTime, horoscopeConfig));
    }

    /**
     * Returns the inner map that is actually stored, so whatever the caller puts into it stays in
     * the cache.
     */
    private <K, VK, V> Map<VK, V> getOrCreateTreeMap(Map<K, Map<VK, V>> map, K k) {
        if (!map.containsKey(k)) {
            map.put(k, new TreeMap<VK, V>());
        }
        return map.get(k);
    }

    /**
     * Identical to getOrCreateTreeMap except that new inner maps are HashMaps, which keep no key
     * order.
     */
    private <K, VK, V> Map<VK, V> getOrCreateHashMap(Map<K, Map<VK, V>> map, K k) {
        if (!map.containsKey(k)) {
            map.put(k, new HashMap<VK, V>());
        }
        return map.get(k);
    }

}
