/*
 * Computes forecast positions of planets and chart axes for one radix chart at one forecast time,
 * using three secondary methods (Naibod, solar arc and directed) plus transits. The constructor
 * checks the time pair and derives one FractionalAge. It then builds nested MemoryMap lookups
 * keyed by ayanamsa, centricity and planet, each given a function that produces a position, and
 * the public getters read through these lookups. Derived points such as south nodes, the parts, AC
 * and MC call back into the getters for their base points. Solar arc positions depend on the
 * Naibod Sun, and getPlanetMap joins radix, secondary and transit lookups into one
 * PerspectivePlanetMap.
 */
package dk.welbetia.liveHoroscope.astro.calc.ephemeris;

import dk.welbetia.liveHoroscope.astro.calc.Angle;
import dk.welbetia.liveHoroscope.astro.calc.Ayanamsa;
import dk.welbetia.liveHoroscope.astro.calc.Centricity;
import dk.welbetia.liveHoroscope.astro.calc.HouseSystem;
import dk.welbetia.liveHoroscope.astro.calc.JulianDay;
import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.calc.SecondaryKind;
import dk.welbetia.liveHoroscope.astro.calc.SwissEphemerisCalculator;
import dk.welbetia.liveHoroscope.astro.calc.Temporality;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.calc.context.ForecastInput;
import dk.welbetia.liveHoroscope.astro.calc.positions.AxisMap;
import dk.welbetia.liveHoroscope.astro.calc.positions.CentricityPlanetMap;
import dk.welbetia.liveHoroscope.astro.calc.positions.FractionalAge;
import dk.welbetia.liveHoroscope.astro.calc.positions.PerspectivePlanetMap;
import dk.welbetia.liveHoroscope.astro.model.house.Axis;
import dk.welbetia.liveHoroscope.util.MemoryMap;

import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * Prognose efemeriden indeholder positionerne for de tre sekundære metoder: Naibod, solbue og dirigeret, samt transit
 */
public class ForecastEphemeris {

    /**
     * Supplies radix positions and axes, the radix time and its zone, and the geographic location
     * used when Naibod axes are calculated.
     */
    private final RadixEphemeris radixEphemeris;
    private final ForecastInput forecastInput;

    /**
     * Naibod axes per ayanamsa, each produced by calculateNaibodAxisMap from the shared
     * FractionalAge.
     */
    private final MemoryMap<Ayanamsa, AxisMap> naibodAxisMemoryMap;
    /**
     * Nested lookup ayanamsa, then centricity, then planet; the solar arc, directed and transit
     * planet lookups below share this shape.
     */
    private final MemoryMap<Ayanamsa, MemoryMap<Centricity, MemoryMap<Planet, Zodiac>>> naibodPlanetMemoryMap;

    /**
     * Solar arc per ayanamsa: the angle from the radix geocentric Sun to the Naibod geocentric
     * Sun. Every solar arc axis and planet for that ayanamsa is moved by this one angle.
     */
    private final MemoryMap<Ayanamsa, Angle> solarArcMemoryMap;
    private final MemoryMap<Ayanamsa, AxisMap> solarArcAxisMemoryMap;
    private final MemoryMap<Ayanamsa, MemoryMap<Centricity, MemoryMap<Planet, Zodiac>>> solarArcPlanetMemoryMap;

    /**
     * Directed axes per ayanamsa: the radix axes moved by an arc equal to the age in degrees.
     */
    private final MemoryMap<Ayanamsa, AxisMap> directedAxisMemoryMap;
    private final MemoryMap<Ayanamsa, MemoryMap<Centricity, MemoryMap<Planet, Zodiac>>> directedPlanetMemoryMap;

    /**
     * Transit positions are keyed like the secondary ones but are computed from the forecast time,
     * not from the age.
     */
    private final MemoryMap<Ayanamsa, MemoryMap<Centricity, MemoryMap<Planet, Zodiac>>> transitPlanetMemoryMap;

    /**
     * Combined lookup ayanamsa, then house system, then secondary method; the house system only
     * affects positions seen from the radix perspective.
     */
    private final MemoryMap<Ayanamsa, MemoryMap<HouseSystem,MemoryMap<SecondaryKind,PerspectivePlanetMap>>> planetMemoryMap;

    /**
     * Konsruerer et efemeride object udfra radix og prognose input
     *
     * @param radixEphemeris {@link RadixEphemeris}
     * @param forecastInput {@link ForecastInput}
     */
    private ForecastEphemeris(RadixEphemeris radixEphemeris, ForecastInput forecastInput) {
        this.radixEphemeris = radixEphemeris;
        this.forecastInput = forecastInput;
        ZonedDateTime radixZdt = radixEphemeris.getRadixInput().getRadixTime();
        // The forecast time is placed in the radix time zone, so the validity check, the age and
        // the day counts later added to the radix time all share one zone.
        ZonedDateTime forecastZdt = forecastInput.getForecastTime().atZone(radixZdt.getZone());
        // Invalid radix and forecast pairs are rejected here, before any lookup is built, so every
        // later calculation can rely on a valid FractionalAge.
        if (!FractionalAge.isValidForecastTime(radixZdt, forecastZdt)) {
            throw new IllegalArgumentException(
                    String.format("Forecast Ephemeris: Kan ikke oprettes for radix %s og prognose %s", radixZdt, forecastZdt));
        }
        // Computed once and captured by the Naibod and directed functions, so every method works
        // from the same age.
        FractionalAge fractionalAge = FractionalAge.of(radixZdt, forecastZdt);
        
        naibodAxisMemoryMap = MemoryMap.of(
                ayanamsa -> calculateNaibodAxisMap(radixEphemeris, radixZdt, fractionalAge, ayanamsa)
        );
        
        naibodPlanetMemoryMap = MemoryMap.of(
                ayanamsa -> MemoryMap.of(
                        centricity -> MemoryMap.of(
                                planet -> {
                                    // Validation runs inside the function, so an unsupported
                                    // planet or centricity is reported when it is first looked up,
                                    // not at construction. The secondary temporality is checked
                                    // because Naibod is a secondary method.
                                    validatePlanet("Naibod Planet: %s-%s kan ikke beregnes", Temporality.SECONDARY, centricity, planet);
                                    return calculateNaibodPlanet(radixZdt, fractionalAge, ayanamsa, centricity, planet);
                                }
                        )
                )
        );

        // This function reads naibodPlanetMemoryMap through getNaibodPlanet. That field is
        // assigned above, so it is already set whenever this function runs. The arc always uses
        // the geocentric Sun, whatever centricity is later asked for the shifted planets.
        solarArcMemoryMap = MemoryMap.of(ayanamsa -> {
            Zodiac radixSunZodiac = radixEphemeris.getPlanet(ayanamsa, Centricity.GEOCENTRIC, Planet.SUN);
            Zodiac naibodSunZodiac = getNaibodPlanet(ayanamsa, Centricity.GEOCENTRIC, Planet.SUN);
            return radixSunZodiac.angleTo(naibodSunZodiac);
        });
        
        // Each axis is the radix axis moved by the solar arc. For example, a radix AC at 10° with
        // a solar arc of 31.5° gives 41.5°.
        solarArcAxisMemoryMap = MemoryMap.of(
                ayanamsa -> {
                    Angle solarArc = solarArcMemoryMap.get(ayanamsa);
                    AxisMap radixAxisMap = radixEphemeris.getAxisMap(ayanamsa);
                    // A TreeMap with enum keys holds the axes in their declared order before they
                    // are wrapped in an AxisMap.
                    Map<Axis, Zodiac> map = new TreeMap<>();
                    for(var axis : Axis.values()) {
                        map.put(axis, radixAxisMap.get(axis).plusAngle(solarArc));
                    }
                    return AxisMap.of(map);
                }
        );
        
        solarArcPlanetMemoryMap = MemoryMap.of(
                ayanamsa -> MemoryMap.of(
                        centricity -> MemoryMap.of(
                                planet -> {
                                    // Checked before the arc is fetched, so an invalid request
                                    // never triggers a Naibod Sun calculation.
                                    validatePlanet("Solbue Planet: %s-%s kan ikke beregnes", Temporality.SECONDARY, centricity, planet);
                                    Angle solarArc = solarArcMemoryMap.get(ayanamsa);
                                    Zodiac radixZodiac = radixEphemeris.getPlanet(ayanamsa, centricity, planet);
                                    // The radix position of the requested centricity is moved by
                                    // the geocentric solar arc.
                                    return radixZodiac.plusAngle(solarArc);
                                }
                        )
                )
        );

        // Directed axes need only the radix axes and the age; no ephemeris call is made.
        directedAxisMemoryMap = MemoryMap.of(
                ayanamsa -> calculateDirectedAxisMap(radixEphemeris, fractionalAge, ayanamsa)
        );
        
        directedPlanetMemoryMap = MemoryMap.of(
                ayanamsa -> MemoryMap.of(
                        centricity -> MemoryMap.of(
                                planet -> {
                                    // Checked against the secondary temporality, like the Naibod
                                    // and solar arc lookups.
                                    validatePlanet("Dirigeret Planet: %s-%s kan ikke beregnes", Temporality.SECONDARY, centricity, planet);
                                    return calculateDirectedPlanet(fractionalAge, ayanamsa, centricity, planet);
                                }
                        )
                )
        );

        // Transits use the forecast time itself and are validated against the transit temporality
        // instead of the secondary one.
        transitPlanetMemoryMap = MemoryMap.of(
                ayanamsa -> MemoryMap.of(
                        centricity -> MemoryMap.of(
                                planet-> {
                                    validatePlanet("Transit Planet: %s-%s kan ikke beregnes", Temporality.TRANSIT, centricity, planet);
                                    return calculateTransitPlanet(forecastZdt, ayanamsa, centricity, planet);
                                }
                        )
                )
        );

        planetMemoryMap = MemoryMap.of(
                ayanamsa -> MemoryMap.of(
                        houseSystem -> MemoryMap.of(
                                secondaryKind-> {
                                    // The returned map is a lambda, so nothing is calculated until
                                    // it is asked for a planet and perspective pair; the work is
                                    // then routed to the lookups above.
                                    PerspectivePlanetMap pm = 
                                            pp -> {
                                                // Routing follows the perspective's temporality.
                                                // Radix positions come from the radix ephemeris with
                                                // this house system, secondary ones from the method
                                                // chosen by secondaryKind, and transit ones from the
                                                // transit lookup.
                                                switch (pp.perspective.temporality) {
                                                case RADIX:
                                                    CentricityPlanetMap planetMap = radixEphemeris.getPlanetMap(ayanamsa, houseSystem);
                                                    return planetMap.get(pp.perspective.centricity, pp.planet);
                                                case SECONDARY:
                                                    switch (secondaryKind) {
                                                    case NAIBOD:
                                                        return getNaibodPlanet(ayanamsa, pp.perspective.centricity, pp.planet);
                                                    case SOLAR_ARC:
                                                        return getSolarArcPlanet(ayanamsa, pp.perspective.centricity, pp.planet);
                                                    case DIRECTED:
                                                        return getDirectedPlanet(ayanamsa, pp.perspective.centricity, pp.planet);
                                                    // A secondary kind other than the three listed falls
                                                    // back to the transit position.
                                                    default:
                                                        return getTransitPlanet(ayanamsa, pp.perspective.centricity, pp.planet);
                                                    }
                                                case TRANSIT:
                                                    return getTransitPlanet(ayanamsa, pp.perspective.centricity, pp.planet);
                                                // A temporality outside the three handled cases
                                                // cannot be mapped and is rejected.
                                                default:
                                                    throw new IllegalArgumentException(String.format("Planet: %s kan ikke beregnes", pp));
                                                } 
                                            };
                                            
                                    return pm;
                                }
                        )
                )
        );
    }


    /**
     * Konsruerer et efemeride object udfra radix og prognose input
     *
     * @param radixEphemeris Radix efemeride
     * @param forecastInput  Prognose data
     */
    public static ForecastEphemeris of(RadixEphemeris radixEphemeris, ForecastInput forecastInput) {
        // The only way to build an instance. It throws IllegalArgumentException from the
        // constructor when the forecast time is not valid for the radix time.
        return new ForecastEphemeris(radixEphemeris, forecastInput);
    }

    /**
     * Henter radix efemeriden for prognosen
     *
     * @return {@link RadixEphemeris}
     */
    public RadixEphemeris getRadixEphemeris() {
        return radixEphemeris;
    }


    /**
     * Henter input data for prognosen
     *
     * @return {@link ForecastInput}
     */
    public ForecastInput getForecastInput() {
        return forecastInput;
    }


    /**
     * Henter Naibod akserne (AC/DC, MC/IC) for den givne ayanamsa
     *
     * @param ayanamsa
     * @return Aksernes positioner
     */
    public AxisMap getNaibodAxisMap(Ayanamsa ayanamsa) {
        return naibodAxisMemoryMap.get(ayanamsa);
    }


    /**
     * Henter Naibod positionen for en planet
     *
     * @param ayanamsa
     * @param planet   {@link Planet}
     * @return Planetens position
     */
    public Zodiac getNaibodPlanet(Ayanamsa ayanamsa, Centricity centricity, Planet planet) {
        // Validation and calculation happen only at the planet level, so an invalid centricity or
        // planet throws IllegalArgumentException from this call.
        return naibodPlanetMemoryMap.get(ayanamsa).get(centricity).get(planet);
    }


    /**
     * Henter Solbue akserne (AC/DC, MC/IC)
     *
     * @param ayanamsa
     * @return Aksernes positioner
     */
    public AxisMap getSolarArcAxisMap(Ayanamsa ayanamsa) {
        // Depends on the solar arc for the same ayanamsa, which in turn requires the Naibod
        // geocentric Sun.
        return solarArcAxisMemoryMap.get(ayanamsa);
    }


    /**
     * Henter solbue positionen for en planet
     *
     * @param ayanamsa
     * @param planet   {@link Planet}
     * @return Planetens position
     */
    public Zodiac getSolarArcPlanet(Ayanamsa ayanamsa, Centricity centricity, Planet planet) {
        // Equals the radix position of the same centricity moved by the geocentric solar arc.
        return solarArcPlanetMemoryMap.get(ayanamsa).get(centricity).get(planet);
    }

    
    /**
     * Henter de dirigerede akser (AC/DC, MC/IC) for den givne ayanamsa
     *
     * @param ayanamsa
     * @return Aksernes positioner
     */
    public AxisMap getDirectedAxisMap(Ayanamsa ayanamsa) {
        return directedAxisMemoryMap.get(ayanamsa);
    }


    /**
     * Henter den dirigerede position for en planet
     *
     * @param ayanamsa
     * @param planet   {@link Planet}
     * @return Planetens position
     */
    public Zodiac getDirectedPlanet(Ayanamsa ayanamsa, Centricity centricity, Planet planet) {
        // Swiss Ephemeris points are radix positions moved by the age arc; derived points are
        // built from other directed results.
        return directedPlanetMemoryMap.get(ayanamsa).get(centricity).get(planet);
    }


    /**
     * Henter transit positionen for en planet
     *
     * @param ayanamsa
     * @param planet   {@link Planet}
     * @return Planetens position
     */
    public Zodiac getTransitPlanet(Ayanamsa ayanamsa, Centricity centricity, Planet planet) {
        // Computed at the forecast time; the south nodes are derived from the transit north nodes.
        return transitPlanetMemoryMap.get(ayanamsa).get(centricity).get(planet);
    }


    /**
     * Henter planet positionerne for alle perspektiver, hvor de sekundære positioner beregnes med den valgte metode (Naibod, solbue eller dirigeret).
     *
     * @param ayanamsa
     * @param houseSystem
     * @param progressMethod
     * @return Planet positioner for radix, sekundær og transit perspektiver
     */
    public PerspectivePlanetMap getPlanetMap(Ayanamsa ayanamsa, HouseSystem houseSystem, SecondaryKind progressMethod) {
        // Only the secondary positions depend on progressMethod, and only the radix positions
        // depend on houseSystem.
        return planetMemoryMap.get(ayanamsa).get(houseSystem).get(progressMethod);
    }


    /**
     * Valider planet, centricitet og temporalitet
     *
     * @param formatMessage
     * @param temporality
     * @param centricity
     * @param planet
     */
    private void validatePlanet(String formatMessage, Temporality temporality, Centricity centricity, Planet planet) {
        // Configurable planets are always rejected, and so is any planet not valid for this
        // temporality and centricity. The message is formatted with the centricity first and the
        // planet second.
        if(planet.isConfigurable() || !planet.isValidPerspective(temporality, centricity)) {
            throw new IllegalArgumentException(String.format(formatMessage, centricity, planet));
        }
    }
    
    
    /**
     * Beregner Naibod akserne ved at interpolere mellem akserne beregnet for radix tiden plus minAge dage og plus maxAge dage.
     *
     * @param radixEphemeris
     * @param radixZdt
     * @param fractionalAge
     * @param ayanamsa
     * @return Aksernes positioner
     */
    private AxisMap calculateNaibodAxisMap(RadixEphemeris radixEphemeris, ZonedDateTime radixZdt, FractionalAge fractionalAge, Ayanamsa ayanamsa) {
        // The axes are calculated at the radix location for two instants, the radix time plus
        // getMinAge days and plus getMaxAge days, and then interpolated between them.
        ZonedDateTime minDateTime = radixZdt.plusDays(fractionalAge.getMinAge());
        JulianDay minJd = JulianDay.of(minDateTime.toInstant());
        SwissEphemerisCalculator calculator = SwissEphemerisCalculator.getInstance();
        Map<Axis, Zodiac> minAxisMap = calculator.calculateAxisMap(ayanamsa, minJd, radixEphemeris.getRadixInput().getGeoLocation());
        Map<Axis, Zodiac> map;
        // When max does not exceed min there is no interval, so the min-day axes are used as they
        // are.
        if (fractionalAge.getMaxAge() > fractionalAge.getMinAge()) {
            map = new TreeMap<>();
            ZonedDateTime maxDateTime = radixZdt.plusDays(fractionalAge.getMaxAge());
            JulianDay maxJd = JulianDay.of(maxDateTime.toInstant());
            Map<Axis, Zodiac> maxAxisMap = calculator.calculateAxisMap(ayanamsa, maxJd, radixEphemeris.getRadixInput().getGeoLocation());
            for(var axis : Axis.values()) {
                Zodiac minZodiac = minAxisMap.get(axis);
                Zodiac maxZodiac = maxAxisMap.get(axis);
                Angle angle = minZodiac.angleTo(maxZodiac);
                // The absolute size of the arc from min to max, times the age fraction, is added
                // to the min position. A min AC at 10° with a 1° arc and fraction 0.25 gives
                // 10.25°.
                Zodiac zodiac = minZodiac.plusAngle(angle.getAbsoluteAngle() * fractionalAge.getAgeFraction());
                map.put(axis, zodiac);
            }
            // Wrapped so the interpolated map cannot be changed after it is handed to AxisMap.
            map = Collections.unmodifiableMap(map);
        } else {
            map = minAxisMap;
        }
        return AxisMap.of(map);
    }


    /**
     * Beregner Naibod positionen for en planet.
     *
     * @param radixZdt      Radix tidspunktet
     * @param fractionalAge
     * @param planet        Planet der skal beregnes prognose-position for
     * @return Planetens position
     */
    private Zodiac calculateNaibodPlanet(ZonedDateTime radixZdt, FractionalAge fractionalAge, Ayanamsa ayanamsa, Centricity centricity, Planet planet) {
        // Planets with a Swiss Ephemeris index are calculated at an interpolated instant; all
        // others are derived from other Naibod points in the else branch.
        if(planet.sweIndex >= 0) {
            // Tidspunktet interpoleres mellem radix tiden plus minAge dage og plus maxAge dage
            int minAge = fractionalAge.getMinAge();
            int maxAge = fractionalAge.getMaxAge();
            double ageFraction = fractionalAge.getAgeFraction();
            ZonedDateTime minDateTime = radixZdt.plusDays(minAge);
            long seconds;
            if (maxAge > minAge) {
                ZonedDateTime maxDateTime = radixZdt.plusDays(maxAge);
                // Seconds are measured between the two zoned times. Because plusDays keeps the
                // local clock time, a day that crosses a clock change can count 82800 or 90000
                // seconds instead of 86400.
                seconds = minDateTime.until(maxDateTime, ChronoUnit.SECONDS);
            } else { // Intet interval at interpolere over
                seconds = 0;
            }
            // With minAge 30, maxAge 31, fraction 0.5 and 86400 seconds, the result is 30 days
            // after the radix time plus 43200 seconds, which is 12 hours. The cast to long drops
            // any fraction of a second.
            ZonedDateTime naibodDateTime = minDateTime.plusSeconds((long) ((double) seconds * ageFraction));
            JulianDay naibodJd = JulianDay.of(naibodDateTime.toInstant());
            SwissEphemerisCalculator calculator = SwissEphemerisCalculator.getInstance();
            // The planet is calculated for the interpolated instant with the requested centricity
            // and ayanamsa.
            Zodiac naibodZodiac = calculator.calculatePlanet(planet, naibodJd, centricity, ayanamsa, false);
            return naibodZodiac;
        } else {
            // Afledte punkter beregnes ud fra andre Naibod positioner
            Zodiac zodiac;
            switch (planet) {
                case TRUE_SOUTH_NODE: {
                    // The north node goes through getNaibodPlanet, so it is validated and looked
                    // up like any other request.
                    zodiac = getNaibodPlanet(ayanamsa, centricity, Planet.TRUE_NORTH_NODE);
                    // The south node is the north node turned by 180°, with its speed kept and its
                    // declination negated. A north node at 100° gives a south node at 280°.
                    zodiac = Zodiac.of(zodiac.zodiacAngle + 180.0, zodiac.angularVelocity, -zodiac.declinationAngle);
                    break;
                }
                case MEAN_SOUTH_NODE: {
                    zodiac = getNaibodPlanet(ayanamsa, centricity, Planet.MEAN_NORTH_NODE);
                    zodiac = Zodiac.of(zodiac.zodiacAngle + 180.0, zodiac.angularVelocity, -zodiac.declinationAngle);
                    break;
                }
                case PARS_FORTUNA: {
                    // Pars Fortuna moves the Naibod ascendant by the arc from Sun to Moon.
                    Zodiac zodiacAsc = getNaibodAxisMap(ayanamsa).get(Axis.ACDC);
                    Zodiac zodiacSun = getNaibodPlanet(ayanamsa, centricity, Planet.SUN);
                    Zodiac zodiacMoon = getNaibodPlanet(ayanamsa, centricity, Planet.MOON);
                    zodiac = zodiacAsc.plusAngle(zodiacSun.angleTo(zodiacMoon));
                    break;
                }
                case PARS_FUTURA: {
                    Zodiac zodiacAsc = getNaibodAxisMap(ayanamsa).get(Axis.ACDC);
                    Zodiac zodiacSun = getNaibodPlanet(ayanamsa, centricity, Planet.SUN);
                    Zodiac zodiacMoon = getNaibodPlanet(ayanamsa, centricity, Planet.MOON);
                    // Pars Futura uses the reverse arc, from Moon to Sun, added to the same Naibod
                    // ascendant.
                    zodiac = zodiacAsc.plusAngle(zodiacMoon.angleTo(zodiacSun));
                    break;
                }
                case AC:
                    // AC and MC as planets are read from the Naibod axis map, so they match
                    // getNaibodAxisMap exactly.
                    zodiac = getNaibodAxisMap(ayanamsa).get(Axis.ACDC);
                    break;
                case MC:
                    zodiac = getNaibodAxisMap(ayanamsa).get(Axis.MCIC);
                    break;
                default:
                    // Any other planet without a Swiss Ephemeris index cannot be derived here and
                    // is rejected.
                    throw new IllegalArgumentException(String.format("Prognose Planet: %s kan ikke beregnes", planet));
            }
            return zodiac;
        }
    }


    /**
     * Beregner de dirigerede akser ved at flytte radix akserne med en bue lig alderen i grader.
     *
     * @param radixEphemeris Radix efemeriden
     * @param fractionalAge
     * @param ayanamsa
     * @return Aksernes positioner
     */
    private AxisMap calculateDirectedAxisMap(RadixEphemeris radixEphemeris, FractionalAge fractionalAge, Ayanamsa ayanamsa) {
        int minAge = fractionalAge.getMinAge();
        int maxAge = fractionalAge.getMaxAge();
        double ageFraction = fractionalAge.getAgeFraction();
        // The arc in degrees equals the age. With minAge 30, maxAge 31 and fraction 0.25, the arc
        // is 30 + 1 × 0.25 = 30.25°. When min equals max, the arc is just minAge. The same arc is
        // added to every radix axis.
        Angle directedArc = Angle.of(minAge + (maxAge - minAge) * ageFraction);
        AxisMap radixAxisMap = radixEphemeris.getAxisMap(ayanamsa);
        Map<Axis, Zodiac> map = new TreeMap<>();
        for(var axis : Axis.values()) {
            map.put(axis, radixAxisMap.get(axis).plusAngle(directedArc));
        }
        return AxisMap.of(map);
    }
    
    
    /**
     * Beregner den dirigerede position for en planet ved at flytte radix positionen med en bue lig alderen i grader.
     *
     * @param fractionalAge
     * @param ayanamsa
     * @param centricity
     * @param planet
     * @return Planetens position
     */
    private Zodiac calculateDirectedPlanet(FractionalAge fractionalAge, Ayanamsa ayanamsa, Centricity centricity, Planet planet) {
        if(planet.isSwissEphemeris()) {
            int minAge = fractionalAge.getMinAge();
            int maxAge = fractionalAge.getMaxAge();
            double ageFraction = fractionalAge.getAgeFraction();
            // Uses the same age arc as calculateDirectedAxisMap, so directed planets and axes move
            // together. An age of 30.25 moves a radix Sun at 100° to 130.25°.
            Angle directedArc = Angle.of(minAge + (maxAge - minAge) * ageFraction);
            Zodiac radixZodiac = radixEphemeris.getPlanet(ayanamsa, centricity, planet);
            return radixZodiac.plusAngle(directedArc);
        } else {
            // Afledte punkter beregnes ud fra andre dirigerede positioner
            Zodiac zodiac;
            switch (planet) {
                case TRUE_SOUTH_NODE: {
                    // The north node is fetched through the directed lookup, so it is itself moved
                    // by the age arc before being turned 180°.
                    zodiac = getDirectedPlanet(ayanamsa, centricity, Planet.TRUE_NORTH_NODE);
                    zodiac = Zodiac.of(zodiac.zodiacAngle + 180.0, zodiac.angularVelocity, -zodiac.declinationAngle);
                    break;
                }
                case MEAN_SOUTH_NODE: {
                    zodiac = getDirectedPlanet(ayanamsa, centricity, Planet.MEAN_NORTH_NODE);
                    zodiac = Zodiac.of(zodiac.zodiacAngle + 180.0, zodiac.angularVelocity, -zodiac.declinationAngle);
                    break;
                }
                case PARS_FORTUNA: {
                    // The parts are rebuilt from the directed ascendant, Sun and Moon, not by
                    // moving the radix parts.
                    Zodiac zodiacAsc = getDirectedAxisMap(ayanamsa).get(Axis.ACDC);
                    Zodiac zodiacSun = getDirectedPlanet(ayanamsa, centricity, Planet.SUN);
                    Zodiac zodiacMoon = getDirectedPlanet(ayanamsa, centricity, Planet.MOON);
                    zodiac = zodiacAsc.plusAngle(zodiacSun.angleTo(zodiacMoon));
                    break;
                }
                case PARS_FUTURA: {
                    Zodiac zodiacAsc = getDirectedAxisMap(ayanamsa).get(Axis.ACDC);
                    Zodiac zodiacSun = getDirectedPlanet(ayanamsa, centricity, Planet.SUN);
                    Zodiac zodiacMoon = getDirectedPlanet(ayanamsa, centricity, Planet.MOON);
                    zodiac = zodiacAsc.plusAngle(zodiacMoon.angleTo(zodiacSun));
                    break;
                }
                case AC:
                    // These return directly instead of breaking; the result is the same directed
                    // axis that getDirectedAxisMap gives.
                    return getDirectedAxisMap(ayanamsa).get(Axis.ACDC);
                case MC:
                    return getDirectedAxisMap(ayanamsa).get(Axis.MCIC);
                default:
                    // Any other derived point is rejected, and the message names both the
                    // centricity and the planet.
                    throw new IllegalArgumentException(String.format("Dirigeret Planet: %s-%s kan ikke beregnes", centricity, planet));
            }
            return zodiac;
        }
    }


    /**
     * Beregner transit positionen for en planet på prognose tidspunktet
     *
     * @param forecastZdt
     * @param ayanamsa
     * @param centricity
     * @param planet {@link Planet}
     * @return Planetens position
     */
    private Zodiac calculateTransitPlanet(ZonedDateTime forecastZdt, Ayanamsa ayanamsa, Centricity centricity, Planet planet) {
        // Only the two south nodes are derived here. Every other planet is passed straight to the
        // calculator at the Julian day of the forecast time.
        switch (planet) {
            case TRUE_SOUTH_NODE: {
                Zodiac zodiac = getTransitPlanet(ayanamsa, centricity, Planet.TRUE_NORTH_NODE);
                // Turned 180° from the transit north node, with its speed kept and its declination
                // negated, as in the secondary methods.
                return Zodiac.of(zodiac.zodiacAngle + 180.0, zodiac.angularVelocity, -zodiac.declinationAngle);
            }
            case MEAN_SOUTH_NODE: {
                Zodiac zodiac = getTransitPlanet(ayanamsa, centricity, Planet.MEAN_NORTH_NODE);
                return Zodiac.of(zodiac.zodiacAngle + 180.0, zodiac.angularVelocity, -zodiac.declinationAngle);
            }
            default: {
                SwissEphemerisCalculator calculator = SwissEphemerisCalculator.getInstance();
                JulianDay forecastJd = JulianDay.of(forecastZdt);
                // The calculator is called with the requested planet, centricity and ayanamsa at
                // the forecast Julian day.
                return calculator.calculatePlanet(planet, forecastJd, centricity, ayanamsa, false);
            }
        }
    }
}
