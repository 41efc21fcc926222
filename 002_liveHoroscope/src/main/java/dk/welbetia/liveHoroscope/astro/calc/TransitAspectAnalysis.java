/*
 * Finds when the outer planets come within orbis of each aspect point of a radix chart during each
 * stretch of one-way motion between beginDay and endDay, and prints the results. The constructor
 * first fills positionMap and radixPositionList with the radix aspect points, then scans the
 * transits against them, so all the work is done once at construction. Each combination of transit
 * planet, radix planet and aspect kind gets its own day-sorted map of transit positions and their
 * signed offsets from the exact aspect point. That map is kept in transitMap for getTransitMap and
 * displayTransits.
 */
package dk.welbetia.liveHoroscope.astro.calc;

import dk.welbetia.liveHoroscope.astro.calc.chart.RadixChartCalculator;
import dk.welbetia.liveHoroscope.astro.calc.stationary.StationaryTimeFinder;
import dk.welbetia.liveHoroscope.astro.model.Perspective;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.astro.model.aspect.AspectKind;
import dk.welbetia.liveHoroscope.astro.model.house.Axis;
import dk.welbetia.liveHoroscope.astro.text.AngleFormatter;
import dk.welbetia.liveHoroscope.util.Pair;

import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class TransitAspectAnalysis
{
    private SwissEphemerisCalculator                                                                          calculator     = SwissEphemerisCalculator.getInstance();
    private Ayanamsa                                                                                          ayanamsa       = Ayanamsa.TROPICAL;
    private Centricity                                                                                        centricity     = Centricity.GEOCENTRIC;
    /**
     * Half-width in degrees of the window around each aspect point; a transit up to 1° before or
     * after the point counts as in orb.
     */
    private double                                                                                            orbis          = 1;
    /**
     * Passed unchanged to each predictDaysForPlanet call as its day step argument.
     */
    private double                                                                                            dayDelta       = .25;

    /**
     * Orders by raw zodiacAngle from 0 to 360; the signum is cast to int, so even fractional
     * differences give -1, 0 or 1.
     */
    private Comparator<Zodiac>                                                                                angleComparator
        = (o1, o2) -> (int) Math.signum(o1.zodiacAngle - o2.zodiacAngle);

    /**
     * Maps each aspect point to the radix planet (or AC, MC) and the aspect angle it comes from.
     * Zodiac equality uses only zodiacAngle, so two points at the same angle share one key, and
     * the later put wins.
     */
    private Map<Zodiac, Pair<Planet, Angle>>                                                                  positionMap    = new HashMap<>();
    private List<Zodiac>                                                                                      radixPositionList
        = new ArrayList<>();

    // Map < TransitPlanet / RadixPlanet / AspectKind, Map < JulianDay, (Zodiac, Angle) > >
    private Map<Planet, Map<Planet, Map<AspectKind, SortedMap<JulianDay, Pair<Zodiac, Angle>>>>> transitMap
        = new TreeMap<>();

    private final RadixChartCalculator                                                                        radixChartCalculator;
    private final JulianDay                                                                                   beginDay;
    private final JulianDay                                                                                   endDay;

    private ZoneId                                                                                            zone           = ZoneId.of("Europe/Copenhagen");

    public TransitAspectAnalysis(RadixChartCalculator radixChartCalculator, JulianDay beginDay, JulianDay endDay)
    {
        this.radixChartCalculator = radixChartCalculator;
        this.beginDay = beginDay;
        this.endDay = endDay;

        // Order matters: calculateTransitAspects iterates radixPositionList, which only
        // collectRadixAspectPositions fills. Any exception is printed and swallowed, so the object
        // is still built with whatever the maps held so far.
        try {
            this.collectRadixAspectPositions();
            this.calculateTransitAspects();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Map<Planet, Map<Planet, Map<AspectKind, SortedMap<JulianDay, Pair<Zodiac, Angle>>>>> getTransitMap()
    {
        // Returns the live map held by this object, not a copy.
        return transitMap;
    }

    public void displayTransits(StringBuilder out)
    {
        AngleFormatter af = new AngleFormatter("aomm′");
        af.setRoundEnabled(true);
        transitMap.forEach((transitPlanet, radixMap) -> {
            radixMap.forEach((radixPlanet, aspectMap) -> {
                aspectMap.forEach((aspectKind, dayMap) -> {
                    out.append(String.format("%n"));
                    out.append(String.format("%s%n", transitPlanet + "-T " + aspectKind + " " + radixPlanet + "-R:"));
                    dayMap.forEach((day, pair) -> {
                        // Offsets under one arcminute (1/60°) print as EXACT. For example, 0.01°
                        // is below 0.0167° and prints EXACT, while 0.5° prints its rounded degrees
                        // and minutes.
                        if (Math.abs(pair.u.signedAngle) < 1. / 60) {
                            out.append(String.format("%s: EXACT  %s%n", day.toZonedDateTime(zone).toLocalDate(), pair.t));
                        }
                        else {
                            out.append(String.format("%s: %6s  %s%n", day.toZonedDateTime(zone).toLocalDate(), af.format(pair.u.signedAngle), pair.t));
                        }
                    });
                });
            });
        });
    }

    private void calculateTransitAspects()
    {
        StationaryTimeFinder stationaryTimeFinder = StationaryTimeFinder.getStationaryTimeFinder();
        Planet.OUTER_PLANETS.forEach(planet -> {
            // Within each monotone period the code treats motion as one-directional, so fromZ and
            // toZ bound the arc swept.
            stationaryTimeFinder.forEachMonotonePeriod(ayanamsa, planet, beginDay, endDay, (fromDay, toDay) -> {
                final Zodiac fromZ = this.calculator.calculatePlanet(planet, fromDay, centricity, ayanamsa, false);
                final Zodiac toZ = this.calculator.calculatePlanet(planet, toDay, centricity, ayanamsa, false);
                final Angle periodA = fromZ.angleTo(toZ);
                final boolean retrograde = periodA.signedAngle < 0;
                // Swapping the ends for retrograde periods makes minZ the lower end and maxZ the
                // upper end of the swept arc in either direction.
                final Zodiac minZ = retrograde ? toZ : fromZ;
                final Zodiac maxZ = retrograde ? fromZ : toZ;
                radixPositionList.forEach(rZ -> {
                    Pair<Planet, Angle> rPA = this.positionMap.get(rZ);
                    AspectKind ak = AspectKind.of(rPA.u);
                    Zodiac rZprev = rZ.plusAngle(-this.orbis);
                    Zodiac rZnext = rZ.plusAngle(this.orbis);
                    // skip radix positions whose orbis range lies outside the period's range
                    if (rZnext.angleTo(minZ).signedAngle > 0) {
                        return; }
                    if (rZprev.angleTo(maxZ).signedAngle < 0) {
                        return; }

                    SortedMap<JulianDay, Pair<Zodiac, Angle>> dayMap = new TreeMap<>();
                    // Up to three crossings are searched: the exact point and both orb edges, each
                    // only when it lies between the period's ends. Every hit stores the transit
                    // position with its signed angle from rZ, not from the edge that was sought.
                    if (rZ.isBetween(fromZ, toZ))
                        SwissEphemerisAnalyzer.predictDaysForPlanet(planet, centricity, ayanamsa, rZ, fromDay, toDay, this.dayDelta,
                            (day, z) -> {
                                dayMap.put(day, Pair.of(z, rZ.angleTo(z)));
                            });
                    if (rZprev.isBetween(fromZ, toZ))
                        SwissEphemerisAnalyzer.predictDaysForPlanet(planet, centricity, ayanamsa, rZprev, fromDay, toDay, this.dayDelta, (day, z) -> {
                            dayMap.put(day, Pair.of(z, rZ.angleTo(z)));
                        });
                    if (rZnext.isBetween(fromZ, toZ))
                        SwissEphemerisAnalyzer.predictDaysForPlanet(planet, centricity, ayanamsa, rZnext, fromDay, toDay, this.dayDelta, (day, z) -> {
                            dayMap.put(day, Pair.of(z, rZ.angleTo(z)));
                        });
                    // Endpoint days are added when the period starts or ends inside the orb. In
                    // the 98.5° to 102° example, neither end is within 1° of 100°, so only the
                    // three crossings are kept.
                    if (Math.abs(rZ.angleTo(fromZ).signedAngle) <= this.orbis)
                        dayMap.put(fromDay, Pair.of(fromZ, rZ.angleTo(fromZ)));
                    if (Math.abs(rZ.angleTo(toZ).signedAngle) <= this.orbis)
                        dayMap.put(toDay, Pair.of(toZ, rZ.angleTo(toZ)));

                    // An empty dayMap still creates the nested entries for this combination, which
                    // displayTransits then prints as a header with no days.
                    populateTransitMap(planet, rPA.t, ak, dayMap);
                });
            });
        });
    }

    private void populateTransitMap(Planet transitPlanet, Planet radixPlanet, AspectKind aspectKind,
        SortedMap<JulianDay, Pair<Zodiac, Angle>> dayMap)
    {
        Map<Planet, Map<AspectKind, SortedMap<JulianDay, Pair<Zodiac, Angle>>>> rm = transitMap.get(transitPlanet);
        if (rm == null) {
            rm = new TreeMap<>();
            transitMap.put(transitPlanet, rm);
        }
        Map<AspectKind, SortedMap<JulianDay, Pair<Zodiac, Angle>>> am = rm.get(radixPlanet);
        if (am == null) {
            am = new TreeMap<>();
            rm.put(radixPlanet, am);
        }
        SortedMap<JulianDay, Pair<Zodiac, Angle>> jm = am.get(aspectKind);
        if (jm == null) {
            jm = new TreeMap<>();
            am.put(aspectKind, jm);
        }
        // Merges days across periods; a day already present from an earlier period is replaced by
        // the new entry.
        jm.putAll(dayMap);
    }

    private void collectRadixAspectPositions() throws Exception
    {
        // Velocity is dropped first, so plusAngle copies a zero velocity into every key. Each
        // planet adds one point per entry of Angle.ASPECT_ANGLES.
        Planet.LIVE_HOROSCOPE_PLANETS.forEach(planet -> {
            ((Zodiac) this.radixChartCalculator.getPlanetMap().get(PerspectivePlanet.of(Perspective.RADIX, planet)))
                .withoutVelocity()
                .forEachAspectPosition((a, z) -> positionMap.put(z, Pair.of(planet, a)));
        });
        ((Zodiac) this.radixChartCalculator.getAxisMap()
            .get(Axis.ACDC))
                .forEachAspectPosition((a, z) -> positionMap.put(z, Pair.of(Planet.AC, a)));
        ((Zodiac) this.radixChartCalculator.getAxisMap()
            .get(Axis.MCIC))
                .forEachAspectPosition((a, z) -> positionMap.put(z, Pair.of(Planet.MC, a)));

        // The list holds the distinct keys, sorted by ascending angle, and transit scanning walks
        // them in this order.
        this.radixPositionList.addAll(this.positionMap.keySet());
        Collections.sort(this.radixPositionList, angleComparator);
    }

}
