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
import dk.welbetia.liveHoroscope.astro.calc.positions.AxisMap;
import dk.welbetia.liveHoroscope.astro.calc.positions.HouseMap;
import dk.welbetia.liveHoroscope.astro.model.CentricityPlanet;
import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.astro.model.house.Axis;
import dk.welbetia.liveHoroscope.astro.model.house.House;
import dk.welbetia.liveHoroscope.util.MemoryMap;

import java.time.OffsetDateTime;
import java.util.Map;

/**
 * A radix calculator. It calculates the axes, houses and planets of a radix
 * with the Swiss Ephemeris and keeps the results per ayanamsa, house system
 * and centricity.
 */
public class RadixCalculator {

    private final RadixData radixData;
    private final OffsetDateTime tzDateTime;
    private final GeoLocation geoLocation;

    private final MemoryMap<Ayanamsa, AxisMap> axisMap;
    private final MemoryMap<Ayanamsa, MemoryMap<HouseSystem, HouseMap>> houseMap;
    private final MemoryMap<Ayanamsa, MemoryMap<Centricity, MemoryMap<Planet, Zodiac>>> planetMap;

    /**
     * Use {@link #of(RadixData)} to create a calculator
     *
     * @param radixData the radix data
     */
    private RadixCalculator(RadixData radixData) {
        // Checked first because the fields below dereference radixData.
        if (radixData == null) {throw new IllegalArgumentException("Missing radixData");}

        this.radixData = radixData;

        tzDateTime = radixData.getAstroPlaceTime().getAzdt().toOffsetDateTime();
        geoLocation = radixData.getAstroPlaceTime().geoLocation;
        // The Julian day is taken from the instant, so the offset only decides which UTC moment is
        // used.
        JulianDay radixJd = JulianDay.of(tzDateTime.toInstant());

        axisMap = createAxisMap(radixJd, geoLocation);
        houseMap = createHouseMap(radixJd, geoLocation);
        planetMap = createPlanetMap(radixJd);
    }

    /**
     * Create
     * @param radixData radix data for the celestial calculations
     * @return a radix calculator, to calculate the zodiacs for the radix
     */
    public static RadixCalculator of(RadixData radixData) {
        return new RadixCalculator(radixData);
    }

    /**
     * Radix data getter
     * @return radix data
     */
    public RadixData getRadixData() {return radixData;}

    /**
     * House map
     * @param ayanamsa ayanamsa
     * @param houseSystem the house system
     * @return a house map for the requested ayanamsa and house system
     */
    public HouseMap getHouseMap(Ayanamsa ayanamsa, HouseSystem houseSystem) {
        return houseMap.get(ayanamsa).get(houseSystem);
    }

    /**
     * Axis map
     * @param ayanamsa for the requested map
     * @return a map of axis for the requested ayanamsa
     */
    public AxisMap getAxisMap(Ayanamsa ayanamsa) {
        return axisMap.get(ayanamsa);
    }

    /**
     * The planet zodiac
     * @param ayanamsa ayanamsa of the zodiac
     * @param centricity centricity of the zodiac
     * @param planet the planet to get the zodiac for
     * @return the zodiac for the requested ayanamsa, centricity and planet
     */
    public Zodiac getPlanet(Ayanamsa ayanamsa, Centricity centricity, Planet planet) {
        // Ayanamsa, then centricity, then planet select the value; the planet function above
        // throws for combinations that fail validatePlanet.
        return planetMap.get(ayanamsa).get(centricity).get(planet);
    }

    /**
     * The planet zodiac
     * @param ayanamsa ayanamsa of the zodiac
     * @param planet the planet
     * @return the zodiac for the requested ayanamsa, centricity and planet
     * @see CentricityPlanet
     */
    public Zodiac getPlanet(Ayanamsa ayanamsa, CentricityPlanet planet) {
        // Same lookup as above with the centricity and planet taken from the CentricityPlanet.
        return planetMap.get(ayanamsa).get(planet.centricity).get(planet.planet);
    }

    /**
     * Passes only for a planet that is not configurable and is valid for RADIX with this
     * centricity; anything else throws with centricity and planet filled into the message in that
     * order.
     */
    private void validatePlanet(String formatMessage, Centricity centricity, Planet planet) {
        if (! planet.isConfigurable() && planet.isValidPerspective(Temporality.RADIX, centricity)) {
            return;
        }
        throw new IllegalArgumentException(String.format(formatMessage, centricity, planet));
    }
    /**
     *
     * @param radixJd the radix Julian day
     * @param geoLocation the radix geographical location
     * @return memory map of house maps per ayanamsa and house system
     */
    private MemoryMap<Ayanamsa, MemoryMap<HouseSystem, HouseMap>> createHouseMap(
            JulianDay radixJd, GeoLocation geoLocation) {

        return new MemoryMap<>(ayanamsa -> {
            // One inner map per ayanamsa; each house system's map is calculated for the radix
            // Julian day and location.
            MemoryMap<HouseSystem, HouseMap> memoryMap = new MemoryMap<>(houseSystem -> {
                SwissEphemerisCalculator calculator = SwissEphemerisCalculator.getInstance();
                Map<House,Zodiac> map = calculator.calculateHouseMap(ayanamsa, houseSystem, radixJd, geoLocation);
                return HouseMap.of(map);
            });
            return memoryMap;
        });
    }

    private MemoryMap<Ayanamsa, AxisMap> createAxisMap(JulianDay radixJd, GeoLocation geoLocation) {
        return new MemoryMap<>(ayanamsa -> {
            SwissEphemerisCalculator calculator = SwissEphemerisCalculator.getInstance();
            Map<Axis, Zodiac> zodiacByAxis = calculator.calculateAxisMap(
                    ayanamsa,radixJd, geoLocation
            );
            return AxisMap.of(zodiacByAxis);
        });
    }

    private MemoryMap<Ayanamsa, MemoryMap<Centricity, MemoryMap<Planet, Zodiac>>> createPlanetMap(JulianDay radixJd) {
        return new MemoryMap<>(ayanamsa -> {
            MemoryMap<Centricity, MemoryMap<Planet, Zodiac>> centricityMap = new MemoryMap<>(centricity -> {
                MemoryMap<Planet, Zodiac> planetZodiacMap = new MemoryMap<>(planet -> {
                    // Validation runs before the switch, so AC, MC, the nodes and the Parts must
                    // also pass it, and an unsupported centricity or planet throws here.
                    validatePlanet("Radix Planet: %s-%s kan ikke beregnes", centricity, planet);
                    switch (planet) {
                        case TRUE_SOUTH_NODE: {
                            // The south node is always taken from the geocentric north node,
                            // whatever centricity was asked for, and the lookup goes back through
                            // this same planet map. For example, a north node at 10 degrees gives
                            // a south node at 190.
                            Zodiac nodeZodiac = getPlanet(ayanamsa, Centricity.GEOCENTRIC, Planet.TRUE_NORTH_NODE);
                            return nodeZodiac.plusAngle(180.0);
                        }
                        case MEAN_SOUTH_NODE: {
                            Zodiac nodeZodiac = getPlanet(ayanamsa, Centricity.GEOCENTRIC, Planet.MEAN_NORTH_NODE);
                            return nodeZodiac.plusAngle(180.0);
                        }
                        case PARS_FORTUNA: {
                            // AC, Sun and Moon are always read geocentrically through getPlanet,
                            // so they must themselves pass validatePlanet.
                            Zodiac acZodiac = getPlanet(ayanamsa, Centricity.GEOCENTRIC, Planet.AC);
                            Zodiac sunZodiac = getPlanet(ayanamsa, Centricity.GEOCENTRIC, Planet.SUN);
                            Zodiac moonZodiac = getPlanet(ayanamsa, Centricity.GEOCENTRIC, Planet.MOON);
                            Angle sunMoonAngle = sunZodiac.angleTo(moonZodiac);
                            // AC plus the Sun-to-Moon angle. If angleTo gives 60 for a Sun at 30
                            // and a Moon at 90, an AC at 100 gives 160.
                            return acZodiac.plusAngle(sunMoonAngle);
                        }
                        case PARS_FUTURA: {
                            Zodiac acZodiac = getPlanet(ayanamsa, Centricity.GEOCENTRIC, Planet.AC);
                            Zodiac sunZodiac = getPlanet(ayanamsa, Centricity.GEOCENTRIC, Planet.SUN);
                            Zodiac moonZodiac = getPlanet(ayanamsa, Centricity.GEOCENTRIC, Planet.MOON);
                            Angle sunMoonAngle = sunZodiac.angleTo(moonZodiac);
                            // Same inputs as Pars Fortuna but with the angle negated, so the
                            // example values give 100 - 60 = 40.
                            return acZodiac.plusAngle(sunMoonAngle.times(-1.0));
                        }
                        case AC:
                            // AC and MC come from the axis map for the ayanamsa, so the requested
                            // centricity has no effect on them.
                            return getAxisMap(ayanamsa).get(Axis.AC);
                        case MC:
                            return getAxisMap(ayanamsa).get(Axis.MC);
                        default: {
                            // Calculate with Swiss Ephemeris calculator
                            SwissEphemerisCalculator calculator = SwissEphemerisCalculator.getInstance();
                            return calculator.calculatePlanet(planet, radixJd, centricity, ayanamsa);
                        }
                    }
                });
                return planetZodiacMap;
            });
            return centricityMap;
        });
    }

}
