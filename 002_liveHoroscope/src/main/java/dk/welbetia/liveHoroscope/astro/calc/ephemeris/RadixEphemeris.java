/*
 * Computes the natal (radix) chart positions for one RadixInput: axes, house cusps and planets,
 * keyed first by ayanamsa and then by house system, centricity or planet. The constructor converts
 * the radix time to a JulianDay once and builds nested MemoryMaps whose functions call
 * SwissEphemerisCalculator with that day and the input's location. Derived points such as south
 * nodes, Pars Fortuna, Pars Futura, AC and MC are built from other entries through the public
 * getters. A fourth map answers CentricityPlanet lookups, sending four house cusps to the house
 * map and everything else to the planet map.
 */
package dk.welbetia.liveHoroscope.astro.calc.ephemeris;

import dk.welbetia.liveHoroscope.astro.calc.Angle;
import dk.welbetia.liveHoroscope.astro.calc.Ayanamsa;
import dk.welbetia.liveHoroscope.astro.calc.Centricity;
import dk.welbetia.liveHoroscope.astro.calc.GeoLocation;
import dk.welbetia.liveHoroscope.astro.calc.HouseSystem;
import dk.welbetia.liveHoroscope.astro.calc.JulianDay;
import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.calc.SwissEphemerisCalculator;
import dk.welbetia.liveHoroscope.astro.calc.Temporality;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.calc.context.RadixInput;
import dk.welbetia.liveHoroscope.astro.calc.positions.AxisMap;
import dk.welbetia.liveHoroscope.astro.calc.positions.CentricityPlanetMap;
import dk.welbetia.liveHoroscope.astro.calc.positions.HouseMap;
import dk.welbetia.liveHoroscope.astro.model.CentricityPlanet;
import dk.welbetia.liveHoroscope.astro.model.house.Axis;
import dk.welbetia.liveHoroscope.astro.model.house.House;
import dk.welbetia.liveHoroscope.util.MemoryMap;

import java.util.Map;

public class RadixEphemeris {
    private final RadixInput radixInput;
    /**
     * Axis positions per ayanamsa; also the source of the AC and MC planet entries.
     */
    private final MemoryMap<Ayanamsa, AxisMap> axisMap;
    /**
     * House cusps keyed by ayanamsa, then by house system.
     */
    private final MemoryMap<Ayanamsa, MemoryMap<HouseSystem, HouseMap>> houseMap;
    /**
     * Planet positions keyed by ayanamsa, then centricity, then planet; every entry passes
     * validatePlanet first.
     */
    private final MemoryMap<Ayanamsa, MemoryMap<Centricity, MemoryMap<Planet, Zodiac>>> planetMap;
    /**
     * Per ayanamsa and house system, a function from CentricityPlanet to Zodiac that combines
     * house and planet lookups.
     */
    private final
    MemoryMap<Ayanamsa, MemoryMap<HouseSystem, CentricityPlanetMap>> centricityPlanetMap;

    private RadixEphemeris(RadixInput radixInput) {
        if (radixInput==null) throw new IllegalArgumentException("Manglende radixInput");
        this.radixInput = radixInput;

        // The JulianDay is derived once and captured by all three builder functions, so every
        // position refers to the same instant and place.
        final JulianDay radixJd = JulianDay.of(radixInput.getRadixTime());
        final GeoLocation geoLocation = radixInput.getGeoLocation();
        axisMap = createAxisMap(radixJd, geoLocation);
        houseMap = createHouseMap(radixJd, geoLocation);
        planetMap = createPlanetMap(radixJd);
        // House cusp planets are taken from the house map of the given house system
        centricityPlanetMap =
            MemoryMap.of(
                ayanamsa ->
                MemoryMap.of(
                    houseSystem ->
                    cPlanet ->
                    switch (cPlanet.planet) {
                    // Houses 1, 10, 7 and 4 are diverted to the house map because validatePlanet
                    // rejects house planets, so the planet map cannot supply them.
                    case HOUSE_1 -> getHouseMap(ayanamsa, houseSystem).get(House.HOUSE_1);
                    case HOUSE_10 -> getHouseMap(ayanamsa, houseSystem).get(House.HOUSE_10);
                    case HOUSE_7 -> getHouseMap(ayanamsa, houseSystem).get(House.HOUSE_7);
                    case HOUSE_4 -> getHouseMap(ayanamsa, houseSystem).get(House.HOUSE_4);
                    // Any other planet goes to the planet map with its own centricity and is
                    // validated there.
                    default ->planetMap.get(ayanamsa).get(cPlanet.centricity).get(cPlanet.planet);
                    }));
    }

    public static RadixEphemeris of(RadixInput radixInput) {
        return new RadixEphemeris(radixInput);
    }

    public RadixInput getRadixInput() {
        return radixInput;
    }

    public HouseMap getHouseMap(Ayanamsa ayanamsa, HouseSystem houseSystem) {
        return houseMap.get(ayanamsa).get(houseSystem);
    }

    public AxisMap getAxisMap(Ayanamsa ayanamsa) {
        return axisMap.get(ayanamsa);
    }

    public Zodiac getPlanet(Ayanamsa ayanamsa, Centricity centricity, Planet planet) {
        return planetMap.get(ayanamsa).get(centricity).get(planet);
    }

    /**
     * Same lookup as the three-argument overload, with centricity and planet taken from the
     * CentricityPlanet's fields.
     */
    public Zodiac getPlanet(Ayanamsa ayanamsa, CentricityPlanet centricityPlanet) {
        return planetMap
            .get(ayanamsa)
            .get(centricityPlanet.centricity)
            .get(centricityPlanet.planet);
    }

    /**
     * Returns the combined view built in the constructor, so HOUSE_1, HOUSE_10, HOUSE_7 and
     * HOUSE_4 resolve through this house system.
     */
    public CentricityPlanetMap getPlanetMap(Ayanamsa ayanamsa, HouseSystem houseSystem) {
    return centricityPlanetMap.get(ayanamsa).get(houseSystem);
}

    /**
     * Rejects a planet that is configurable, is a house, or is not a valid RADIX perspective for
     * the given centricity; formatMessage receives centricity and then planet as its two %s
     * arguments.
     */
    private void validatePlanet(String formatMessage, Centricity centricity, Planet planet) {
        if ( planet.isConfigurable()
             || planet.isHouse()
             || !planet.isValidPerspective(Temporality.RADIX, centricity)
            ) {
            throw new IllegalArgumentException(
                String.format(formatMessage, centricity, planet));
        }
    }

    private
    MemoryMap<Ayanamsa, MemoryMap<HouseSystem, HouseMap>> createHouseMap(
        final JulianDay radixJd,
        final GeoLocation geoLocation) {
        // The outer key ayanamsa yields an inner map keyed by house system, whose function asks
        // the calculator for the cusps using both keys plus the captured day and location and
        // wraps the result in a HouseMap.
        return
            new MemoryMap<>(
                ayanamsa -> {
                    MemoryMap<HouseSystem, HouseMap> memoryMap =
                    new MemoryMap<>(
                        houseSystem -> {
                            SwissEphemerisCalculator calculator =
                                SwissEphemerisCalculator.getInstance();
                            final Map<House, Zodiac> map =
                                calculator.calculateHouseMap(ayanamsa, houseSystem,
                                                             radixJd, geoLocation);
                            return HouseMap.of(map);
                        });
                    return memoryMap;
                });
    }

    private
    MemoryMap<Ayanamsa, AxisMap> createAxisMap(
        final JulianDay radixJd,
        final GeoLocation geoLocation) {
        // Only one level is needed because the axis calculation takes the ayanamsa, day and
        // location but no house system.
        return
            new MemoryMap<>(
                ayanamsa -> {
                        SwissEphemerisCalculator calculator = SwissEphemerisCalculator.getInstance();
                        final Map<Axis, Zodiac> axisMap =
                            calculator.calculateAxisMap(ayanamsa, radixJd, geoLocation);
                        return AxisMap.of(axisMap);
                });
    }

    private
    MemoryMap<Ayanamsa, MemoryMap<Centricity, MemoryMap<Planet, Zodiac>>> createPlanetMap(
        final JulianDay radixJd) {
        // Three levels of maps: ayanamsa, then centricity, then planet; the innermost function
        // sees all three keys through its enclosing lambdas.
        return
            new MemoryMap<>(
                ayanamsa -> {
                    MemoryMap<Centricity, MemoryMap<Planet, Zodiac>> map1 =
                        new MemoryMap<>(
                            centricity -> {
                                MemoryMap<Planet, Zodiac> map2 =
                                    new MemoryMap<>(
                                        planet -> {
                                            // Validation runs before any calculation, so an
                                            // unsupported centricity and planet pair throws
                                            // IllegalArgumentException instead of reaching the
                                            // calculator or a derived-point branch.
                                            validatePlanet("Radix Planet: %s-%s kan ikke beregnes",
                                                           centricity, planet);
                                            return switch (planet) {
                                            // The south node is the north node shifted by 180°: a
                                            // north node at 350° gives 170° if plusAngle wraps at
                                            // 360°. The north node is always read geocentrically,
                                            // whatever centricity was requested.
                                            case TRUE_SOUTH_NODE -> {
                                                final Zodiac nodeZodiac =
                                                    getPlanet(ayanamsa,
                                                              Centricity.GEOCENTRIC,
                                                              Planet.TRUE_NORTH_NODE);
                                                yield nodeZodiac.plusAngle(180.0);
                                            }
                                            // Same rule as the true south node, using the mean
                                            // north node.
                                            case MEAN_SOUTH_NODE -> {
                                                final Zodiac nodeZodiac =
                                                    getPlanet(ayanamsa,
                                                              Centricity.GEOCENTRIC,
                                                              Planet.MEAN_NORTH_NODE);
                                                yield nodeZodiac.plusAngle(180.0);
                                            }
                                            // Pars Fortuna is AC plus the Sun-to-Moon angle, with
                                            // all three read geocentrically: AC at 100° and an
                                            // angle of 60° put it at 160°.
                                            case PARS_FORTUNA -> {
                                                final Zodiac acZodiac =
                                                    getPlanet(ayanamsa,
                                                              Centricity.GEOCENTRIC, Planet.AC);
                                                final Zodiac sunZodiac =
                                                    getPlanet(ayanamsa,
                                                              Centricity.GEOCENTRIC, Planet.SUN);
                                                final Zodiac moonZodiac =
                                                    getPlanet(ayanamsa,
                                                              Centricity.GEOCENTRIC, Planet.MOON);
                                                final Angle sunMoonAngle =
                                                    sunZodiac.angleTo(moonZodiac);
                                                yield acZodiac.plusAngle(sunMoonAngle);
                                            }
                                            // Pars Futura uses the same angle negated: AC at 100°
                                            // and a 60° angle give 40°.
                                            case PARS_FUTURA -> {
                                                final Zodiac acZodiac =
                                                    getPlanet(ayanamsa,
                                                              Centricity.GEOCENTRIC, Planet.AC);
                                                final Zodiac sunZodiac =
                                                    getPlanet(ayanamsa,
                                                              Centricity.GEOCENTRIC, Planet.SUN);
                                                final Zodiac moonZodiac =
                                                    getPlanet(ayanamsa,
                                                              Centricity.GEOCENTRIC, Planet.MOON);
                                                final Angle sunMoonAngle =
                                                    sunZodiac.angleTo(moonZodiac);
                                                yield acZodiac.plusAngle( sunMoonAngle.times(-1.0) );
                                            }
                                            // AC and MC are read from the axis map, AC as the ACDC
                                            // value and MC as the MCIC value, so they match
                                            // getAxisMap for the same ayanamsa.
                                            case AC -> getAxisMap(ayanamsa).get(Axis.ACDC);
                                            case MC -> getAxisMap(ayanamsa).get(Axis.MCIC);
                                            default -> {
                                                SwissEphemerisCalculator calculator =
                                                    SwissEphemerisCalculator.getInstance();
                                                // Motion is switched off for every planet computed
                                                // here.
                                                boolean withMotion = false;
                                                // Argument order differs from the map keys: planet,
                                                // day, centricity, ayanamsa, then the motion flag.
                                                yield calculator.calculatePlanet(planet,
                                                    radixJd,
                                                    centricity,
                                                    ayanamsa,
                                                    withMotion
                                                );
                                            }
                                            };
                                        });
                                return map2;
                            });
                    return map1;
                });
    }
}
