/*
 * Computes a forecast chart's positions at one forecast moment: secondary progressions of the
 * radix chart, and transits of the sky at that moment. The constructor derives the radix time, the
 * forecast Julian day and the birth location once, then builds three nested MemoryMaps. The first
 * map, for house axes, is keyed by ayanamsa and secondary kind. The second, for progressed
 * planets, adds centricity and planet keys, and the third, for transits, is keyed by ayanamsa,
 * centricity and planet. The public getters only walk these maps. Derived points (south nodes, the
 * two Parts, AC and MC) are produced inside the map functions by calling back into the same
 * getters.
 */
package dk.welbetia.liveHoroscope.astro.calc.ephemeris;

import static dk.welbetia.liveHoroscope.astro.calc.Centricity.GEOCENTRIC;
import static dk.welbetia.liveHoroscope.astro.calc.Planet.AC;
import static dk.welbetia.liveHoroscope.astro.calc.Planet.MEAN_NORTH_NODE;
import static dk.welbetia.liveHoroscope.astro.calc.Planet.MOON;
import static dk.welbetia.liveHoroscope.astro.calc.Planet.SUN;
import static dk.welbetia.liveHoroscope.astro.calc.Planet.TRUE_NORTH_NODE;

import dk.welbetia.liveHoroscope.astro.calc.Angle;
import dk.welbetia.liveHoroscope.astro.calc.Ayanamsa;
import dk.welbetia.liveHoroscope.astro.calc.Centricity;
import dk.welbetia.liveHoroscope.astro.calc.GeoLocation;
import dk.welbetia.liveHoroscope.astro.calc.JulianDay;
import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.calc.ProgressionCalculator;
import dk.welbetia.liveHoroscope.astro.calc.SecondaryKind;
import dk.welbetia.liveHoroscope.astro.calc.SwissEphemerisCalculator;
import dk.welbetia.liveHoroscope.astro.calc.Temporality;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.calc.positions.AxisMap;
import dk.welbetia.liveHoroscope.astro.model.Perspective;
import dk.welbetia.liveHoroscope.config.ForecastData;
import dk.welbetia.liveHoroscope.astro.model.house.Axis;
import dk.welbetia.liveHoroscope.util.MemoryMap;

import java.time.OffsetDateTime;
import java.util.Map;

/**
 * Positions it returns are tied to the single radix chart and forecast moment given at
 * construction; a new instance is needed for another date.
 */
public class ForecastCalculator {

    private final RadixCalculator radixCalculator;
    private final ForecastData forecastData;
    private final OffsetDateTime radixTime;
    /**
     * Shared by both the progression and transit lookups, so progressed and transiting positions
     * describe the same instant.
     */
    private final JulianDay forecastJd;
    /**
     * Birth location from the radix chart, used only for progressed house axes.
     */
    private final GeoLocation geoLocation;

    private final ProgressionCalculator progressionCalculator;
    private final SwissEphemerisCalculator transitCalculator;

    /**
     * Keyed ayanamsa, then secondary kind.
     */
    private final MemoryMap<Ayanamsa, MemoryMap<SecondaryKind, AxisMap>> forecastAxisMap;
    /**
     * Keyed ayanamsa, secondary kind, centricity, then planet.
     */
    private final MemoryMap<Ayanamsa, MemoryMap<SecondaryKind, MemoryMap<Centricity, MemoryMap<Planet, Zodiac>>>> forecastPlanetMap;
    /**
     * Same as the progressed planet map but without a secondary-kind level, since transits are
     * read directly for the forecast day.
     */
    private final MemoryMap<Ayanamsa, MemoryMap<Centricity, MemoryMap<Planet, Zodiac>>> transitPlanetMap;


    private ForecastCalculator(RadixCalculator radixCalculator, ForecastData forecastData) {
        if (radixCalculator == null) {
            throw new IllegalArgumentException("Missing radixCalculator");
        }
        if (forecastData == null) {
            throw new IllegalArgumentException("Missing forecastData");
        }
        this.radixCalculator = radixCalculator;
        this.forecastData = forecastData;
        // The radix zoned time supplies both the progression base and the UTC offset used for the
        // forecast time below.
        radixTime = radixCalculator.getRadixData()
                .getAstroPlaceTime()
                .getAzdt()
                .toOffsetDateTime();
        // The forecast time is placed at the radix chart's UTC offset before conversion. Both
        // moments are therefore read with the same offset, even if the forecast date falls in
        // another daylight-saving period.
        forecastJd = JulianDay.of(forecastData.getForecastTime().atOffset(radixTime.getOffset()));
        geoLocation = radixCalculator.getRadixData()
                .getAstroPlaceTime()
                .getGeoLocation();

        // Progressions are measured from the birth moment, so the calculator is bound to
        // radixTime.
        progressionCalculator = ProgressionCalculator.of(radixTime);
        transitCalculator = SwissEphemerisCalculator.getInstance();

        forecastAxisMap = createProgressAxisMap();
        forecastPlanetMap = createProgressPlanetMap();
        transitPlanetMap = createTransitPlanetMap();
    }

    /**
     * Both arguments are required; a null for either makes the constructor throw
     * IllegalArgumentException.
     */
    public static ForecastCalculator of(
            RadixCalculator radixCalculator,
            ForecastData forecastData
    ) {
        return new ForecastCalculator(radixCalculator, forecastData);
    }

    public RadixCalculator getRadixCalculator() {
        return radixCalculator;
    }

    public ForecastData getForecastData() {
        return forecastData;
    }

    /**
     * Resolves the axis map for this ayanamsa and progression method through the two map levels.
     */
    public AxisMap getProgressAxisMap(Ayanamsa ayanamsa, SecondaryKind secondaryMethod) {
        return forecastAxisMap.get(ayanamsa)
                .get(secondaryMethod);
    }

    /**
     * Walks the four levels of the progressed map. An invalid planet and centricity pairing
     * surfaces as an IllegalArgumentException from the map function.
     */
    public Zodiac getProgressPlanet(
            Ayanamsa ayanamsa,
            SecondaryKind secondaryMethod,
            Centricity centricity,
            Planet planet
    ) {
        return forecastPlanetMap.get(ayanamsa)
                .get(secondaryMethod)
                .get(centricity)
                .get(planet);
    }

    /**
     * Transit counterpart of getProgressPlanet, with no progression method involved.
     */
    public Zodiac getTransitPlanet(
            Ayanamsa ayanamsa,
            Centricity centricity,
            Planet planet
    ) {
        return transitPlanetMap.get(ayanamsa)
                .get(centricity)
                .get(planet);
    }

    private MemoryMap<Ayanamsa, MemoryMap<SecondaryKind, AxisMap>> createProgressAxisMap() {
        return new MemoryMap<Ayanamsa, MemoryMap<SecondaryKind, AxisMap>>(ayanamsa -> {
            MemoryMap<SecondaryKind, AxisMap> methodMap = new MemoryMap<SecondaryKind, AxisMap>(secondaryMethod -> {
                // House axes depend on the observer's location, which is why geoLocation is passed
                // here and not to the planet progressions.
                Map<Axis, Zodiac> axisMap =
                        progressionCalculator.progressAxis(secondaryMethod, ayanamsa, forecastJd, geoLocation);
                return AxisMap.of(axisMap);
            });
            return methodMap;
       });
    }

    private MemoryMap<Ayanamsa, MemoryMap<SecondaryKind, MemoryMap<Centricity, MemoryMap<Planet, Zodiac>>>>
            createProgressPlanetMap()
    {
        return new MemoryMap<Ayanamsa, MemoryMap<SecondaryKind, MemoryMap<Centricity, MemoryMap<Planet, Zodiac>>>>(ayanamsa -> {
            MemoryMap<SecondaryKind, MemoryMap<Centricity, MemoryMap<Planet, Zodiac>>> methodMap =
                new MemoryMap<SecondaryKind, MemoryMap<Centricity, MemoryMap<Planet, Zodiac>>>(secondaryMethod -> {
                    MemoryMap<Centricity, MemoryMap<Planet, Zodiac>> centricityMap =
                        new MemoryMap<Centricity, MemoryMap<Planet, Zodiac>>(centricity -> {
                            MemoryMap<Planet, Zodiac> planetMap =
                                new MemoryMap<Planet, Zodiac>(planet -> {
                                    // Checked before any case runs, so even derived points must be
                                    // allowed for the requested progressed perspective.
                                    validateForecastPlanet(Temporality.PROGRESS, centricity, planet);
                                    switch (planet) {
                                        // The south node is the point opposite the north node. A
                                        // progressed true north node at 100° gives a south node at
                                        // 280°. The north node is always taken geocentrically,
                                        // whatever centricity was requested.
                                        case TRUE_SOUTH_NODE: {
                                            Zodiac nodeZodiac = getProgressPlanet(
                                                    ayanamsa, secondaryMethod, GEOCENTRIC, TRUE_NORTH_NODE);
                                            return nodeZodiac.plusAngle(180.0);
                                        }
                                        case MEAN_SOUTH_NODE: {
                                            Zodiac nodeZodiac = getProgressPlanet(
                                                    ayanamsa, secondaryMethod, GEOCENTRIC, MEAN_NORTH_NODE);
                                            return nodeZodiac.plusAngle(180.0);
                                        }
                                        // Adds the Sun-to-Moon angle to the Ascendant, all read
                                        // geocentrically. For example, with AC at 10° and an angle
                                        // of 30°, the result is 40°.
                                        case PARS_FORTUNA: {
                                            Zodiac acZodiac = getProgressPlanet(
                                                    ayanamsa, secondaryMethod, GEOCENTRIC, AC);
                                            Zodiac sunZodiac = getProgressPlanet(
                                                    ayanamsa, secondaryMethod, GEOCENTRIC, SUN);
                                            Zodiac moonZodiac = getProgressPlanet(
                                                    ayanamsa, secondaryMethod, GEOCENTRIC, MOON);
                                            Angle sunMoonAngle = sunZodiac.angleTo(moonZodiac);
                                            return acZodiac.plusAngle(sunMoonAngle);
                                        }
                                        // Same inputs as Pars Fortuna but with the Sun-Moon angle
                                        // negated. With AC at 10° and an angle of 30°, it adds
                                        // -30° instead of +30°.
                                        case PARS_FUTURA: {
                                            Zodiac acZodiac = getProgressPlanet(
                                                    ayanamsa, secondaryMethod, GEOCENTRIC, AC);
                                            Zodiac sunZodiac = getProgressPlanet(
                                                    ayanamsa, secondaryMethod, GEOCENTRIC, SUN);
                                            Zodiac moonZodiac = getProgressPlanet(
                                                    ayanamsa, secondaryMethod, GEOCENTRIC, MOON);
                                            Angle sunMoonAngle = sunZodiac.angleTo(moonZodiac);
                                            return acZodiac.plusAngle(sunMoonAngle.times(-1.0));
                                        }
                                        // AC and MC come from the progressed axis map, not from
                                        // the planet progression, so they share that map's
                                        // location-dependent calculation.
                                        case AC:
                                            return getProgressAxisMap(ayanamsa, secondaryMethod)
                                                    .get(Axis.AC);
                                        case MC:
                                            return getProgressAxisMap(ayanamsa, secondaryMethod)
                                                    .get(Axis.MC);
                                        // Every other planet is progressed directly from the
                                        // ephemeris with the requested centricity.
                                        default:
                                            return progressionCalculator.progressPlanet(
                                                    secondaryMethod, centricity, ayanamsa, planet, forecastJd);
                                    }
                                });
                            return planetMap;
                        });
                    return centricityMap;
            });
            return methodMap;
       });
    }

    private MemoryMap<Ayanamsa, MemoryMap<Centricity, MemoryMap<Planet, Zodiac>>> createTransitPlanetMap() {
        return new MemoryMap<Ayanamsa, MemoryMap<Centricity, MemoryMap<Planet, Zodiac>>>(ayanamsa -> {
                MemoryMap<Centricity, MemoryMap<Planet, Zodiac>> centricityMap =
                    new MemoryMap<Centricity, MemoryMap<Planet, Zodiac>>(centricity -> {
                        MemoryMap<Planet, Zodiac> planetMap =
                            new MemoryMap<Planet, Zodiac>(planet -> {
                                // Rejects a planet and centricity pairing not allowed for a
                                // transit perspective before anything is computed.
                                validateForecastPlanet(Temporality.TRANSIT, centricity, planet);
                                switch (planet) {
                                    // Opposite the geocentric true north node at the forecast
                                    // moment, e.g. 45° becomes 225°.
                                    case TRUE_SOUTH_NODE: {
                                        Zodiac nodeZodiac = getTransitPlanet(ayanamsa, GEOCENTRIC, TRUE_NORTH_NODE);
                                        return nodeZodiac.plusAngle(180.0);
                                    }
                                    case MEAN_SOUTH_NODE: {
                                        Zodiac nodeZodiac = getTransitPlanet(ayanamsa, GEOCENTRIC, MEAN_NORTH_NODE);
                                        return nodeZodiac.plusAngle(180.0);
                                    }
                                    // Any other point is read from the Swiss Ephemeris for the
                                    // forecast Julian day with the requested centricity and
                                    // ayanamsa. Unlike progressions, there is no special case here
                                    // for AC, MC or the Parts.
                                    default:
                                        return transitCalculator.calculatePlanet(
                                                planet, forecastJd, centricity, ayanamsa);
                                }
                            });
                        return planetMap;
                    });
                return centricityMap;
       });
    }

    /**
     * Builds a Perspective from centricity and temporality and asks the planet whether it may be
     * shown there. If not, it throws IllegalArgumentException naming all three values.
     */
    private void validateForecastPlanet(Temporality temporality, Centricity centricity, Planet planet) {
        if (!planet.isValidPerspective(Perspective.of(centricity, temporality))) {
            throw new IllegalArgumentException(
                String.format("Illegal forecast planet: %s %s %s", temporality, centricity, planet));
        }
    }
}
