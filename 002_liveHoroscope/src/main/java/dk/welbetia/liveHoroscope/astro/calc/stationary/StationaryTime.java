/*
 * Finds the moments when a planet's geocentric angular velocity changes sign, i.e. when its
 * retrograde status flips, within a span of Julian days. A per-planet table gives a coarse step
 * length and a short jump used to get clear of the near-zero velocity around a station.
 * nextStationaryTime walks the span in coarse steps until the retrograde flag differs between two
 * samples, then hands that bracket to a numeric root finder. The iterator repeats this search,
 * starting each time from the previous result pushed forward by the jump. The main methods run
 * sample searches for fixed planets and dates and print or check the velocities around each
 * result.
 */
package dk.welbetia.liveHoroscope.astro.calc.stationary;

import dk.welbetia.liveHoroscope.astro.calc.Angle;
import dk.welbetia.liveHoroscope.astro.calc.Ayanamsa;
import dk.welbetia.liveHoroscope.astro.calc.Centricity;
import dk.welbetia.liveHoroscope.astro.calc.JulianDay;
import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.calc.SwissEphemerisCalculator;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.calc.numeric.NumericAnalysis;
import dk.welbetia.liveHoroscope.astro.calc.numeric.Result;
import dk.welbetia.liveHoroscope.astro.text.NewAngleFormatter;

import java.time.LocalTime;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

/**
 * Holds the per-planet step table and the search logic; one shared instance is created lazily by
 * getInstance, though the demo methods construct their own.
 */
public class StationaryTime {

    /*
     * Choose length of time window to handle erratic long term
     * angular velocities of stationary planets.
     */
    private static final int SECONDS_PER_HOUR = 60 * 60;
    /**
     * 86,400 seconds; coarse steps are stepDays times this value.
     */
    private static final int SECONDS_PER_DAY = SECONDS_PER_HOUR * 24;

    /**
     * One milliarcsecond in degrees, 1/3,600,000 ≈ 2.78e-7; used as the threshold below which a
     * velocity counts as erratic and as the root finder's tolerance.
     */
    public static final double DEGREE_PER_MILLIARCSECONDS = (1d / 60d / 60d / 1000d);

    private static StationaryTime instance;
    /**
     * Filled once by the constructor; a planet without an entry cannot be searched, and lookups
     * for it return null.
     */
    private Map<Planet, Attributes> attributeMap = new HashMap<>();

    private StationaryTime() {
        populateAttributes();
    }

    /**
     * Creates the instance on the first call and returns the same object afterwards.
     */
    public static StationaryTime getInstance() {
        if (instance == null) {
            instance = new StationaryTime();
        }
        return instance;
    }

    /**
     * Callers should check this before using the other methods, which dereference the table entry
     * without a null check.
     */
    public boolean canBeStationary(Planet planet) {
        return attributeMap.containsKey(planet);
    }

    public boolean isErraticVelocity(double angularVelocity) {
        // Compares the magnitude, so both prograde and retrograde velocities under 2.78e-7 count
        // as erratic.
        if (Math.abs(angularVelocity) < DEGREE_PER_MILLIARCSECONDS) {
            return true;
        }
        return false;
    }

    public double getErraticStepSeconds(Planet planet) {
        // Throws NullPointerException for a planet not in the table.
        return attributeMap.get(planet).erraticSeconds;
    }

    /**
     * Each call to iterator() starts a new, independent search from fromJd.
     */
    public Iterable<JulianDay> stationaryTimesIterable(Ayanamsa ayanamsa, Planet planet, JulianDay fromJd, JulianDay toJd) {
        return new Iterable<JulianDay>() {
            @Override
            public Iterator<JulianDay> iterator() {
                return stationaryTimesIterator(ayanamsa, planet, fromJd, toJd);
            }
        };
    }

    public Iterator<JulianDay> stationaryTimesIterator(Ayanamsa ayanamsa, Planet planet, JulianDay fromJd, JulianDay toJd) {
        return new Iterator<JulianDay>() {
            // Throws NullPointerException inside the iterator if the planet has no table entry.
            final Attributes attributes = attributeMap.get(planet);
            final SwissEphemerisCalculator ephemeris = SwissEphemerisCalculator.getInstance();
            final Centricity centricity = Centricity.GEOCENTRIC;
            // Latches to false once the search is exhausted and never becomes true again.
            boolean hasNext = true;
            // True while nextResult holds a prefetched result that next() has not yet returned.
            boolean hasNextCalled = false;
            // The last result found; its time is also the starting point for the following search.
            Result<JulianDay, Angle> nextResult;

            @Override
            public JulianDay next() {
                if (!hasNext) {
                    throw new NoSuchElementException();
                }
                // Lets next() work without a preceding hasNext() call by prefetching here.
                if (!hasNextCalled) {
                    // Prefetch result by calling hasNext (it also initialize internal state)
                    hasNext();
                    if (!hasNext) {
                        throw new NoSuchElementException();
                    }
                }
                hasNextCalled = false; // Reset hasNextCalled for new invocation
                // Only the time of the station is returned; the rest of the Result is dropped.
                return nextResult != null ? nextResult.getT() : null;
            }

            @Override
            public boolean hasNext() {
                if (!hasNext) {
                    return false;
                }
                // Guards against repeated hasNext() calls, which would otherwise run a fresh
                // search each time and skip stations.
                if (!hasNextCalled) {
                    // The previous station's time is reused as the new start, so without the jump
                    // below the same station could be found again.
                    JulianDay jd0 = (nextResult != null) ? nextResult.getT() : fromJd;
                    Zodiac z0 = ephemeris.calculatePlanet(planet, jd0, centricity, ayanamsa, false);
                    // For example, with Mars's erraticSeconds of 10, the start moves forward by
                    // 10,000 ms. This moves it past the near-zero band around the previous
                    // station, so the next bracket starts on a clear side of it.
                    if (Math.abs(z0.angularVelocity) < DEGREE_PER_MILLIARCSECONDS) {
                        // In erratic part of stationary timeline
                        // - advance to jump over erratic part
                        jd0 = jd0.plusMillis((long) (attributes.erraticSeconds * 1000));
                    }
                    // If the jump reaches or passes toJd, iteration ends without another search.
                    if (jd0.compareTo(toJd) < 0) {
                        nextResult = nextStationaryTime(ayanamsa, planet, jd0, toJd);
                        // A null search result ends the iteration for good.
                        hasNext = (nextResult != null);
                    } else {
                        hasNext = false;
                    }
                }
                hasNextCalled = true; // Prefetch result for next invocation by caller.
                return hasNext;
            }
        };
    }

    /**
     * Returns null when no flip is found before toJd, or when the last clamped step ends where the
     * velocity is near zero.
     */
    public Result<JulianDay, Angle> nextStationaryTime(Ayanamsa ayanamsa, Planet planet, JulianDay fromJd, JulianDay toJd) {
        Centricity centricity = Centricity.GEOCENTRIC;
        Attributes attributes = attributeMap.get(planet);
        // For example, Mercury's 8 days gives 691,200 seconds, and the largest entry of 50 days
        // gives 4,320,000. Both fit easily in an int.
        int stepSeconds = attributes.stepDays * SECONDS_PER_DAY;

        SwissEphemerisCalculator ephemeris = SwissEphemerisCalculator.getInstance();
        // Maps a time to the planet's velocity wrapped as an Angle, so the root finder can look
        // for the time where it reaches the target angle.
        Function<JulianDay, Angle> f = (JulianDay jd) -> Angle.of(ephemeris.calculatePlanet(planet, jd, centricity, ayanamsa, false).angularVelocity);

        JulianDay jd0 = fromJd;
        // z0 is carried between iterations so that each step needs only one new ephemeris call.
        Zodiac z0 = ephemeris.calculatePlanet(planet, jd0, centricity, ayanamsa, false);

        while (jd0.compareTo(toJd) < 0) {
            JulianDay jd1 = jd0.plusSeconds(stepSeconds);
            Zodiac z1 = ephemeris.calculatePlanet(planet, jd1, centricity, ayanamsa, false);
            // This threshold of 0.001 is far larger than the milliarcsecond used elsewhere. Any
            // sample this slow is re-taken one hour later so that the retrograde comparison does
            // not rely on a near-zero velocity.
            if (Math.abs(z1.angularVelocity) < 0.001) {
                // In erratic part of stationary timeline
                // - advance one hour to jump over erratic part
                jd1 = jd1.plusSeconds(SECONDS_PER_HOUR);
                z1 = ephemeris.calculatePlanet(planet, jd1, centricity, ayanamsa, false);
            }
            // The final step is clamped to the end of the range. For example, 5 days before toJd
            // with a 50-day step, jd1 becomes toJd.
            if (jd1.compareTo(toJd) > 0) {
                jd1 = toJd; // last step after end of range
                z1 = ephemeris.calculatePlanet(planet, jd1, centricity, ayanamsa, false);
                // At the clamped end there is no room to step past the slow band, so the search
                // stops rather than compare an uncertain sign.
                if (Math.abs(z1.angularVelocity) < 0.001) {
                    // In erratic part of stationary timeline
                    // - give up
                    return null;
                }
            }
            boolean isRetrograde0 = z0.isRetrograde();
            boolean isRetrograde1 = z1.isRetrograde();
            // A differing retrograde flag means the velocity crossed zero somewhere in the
            // interval from jd0 to jd1, which brackets the station for the root finder.
            if (isRetrograde0 != isRetrograde1) {
                // Retrograde status changed (signs are different)
                return NumericAnalysis.findJulianDayForAngle(f, Angle.CONJUNCTION_ANGLE, jd0, jd1, 0,
                        DEGREE_PER_MILLIARCSECONDS /* Accurate enough */
                );
            }
            // The end of this step becomes the start of the next, so consecutive intervals share
            // their endpoints.
            jd0 = jd1;
            z0 = z1;
        }
        return null;
    }

    /**
     * Each entry holds the step in days, the erratic jump in seconds and a stationary velocity.
     * For example, Mercury steps 8 days and jumps 1 second (1,000 ms), while Sedna jumps 1,200
     * seconds (1,200,000 ms).
     */
    private void populateAttributes() {
        /*
         * - planet
         * - stepDays - 25% - 50% of duration between station directions
         * - erraticSeconds - angular velocity clearly non erratic at least two times this number of seconds before and after center time
         * - stationaryVelocity - angular velocity clearly stationary
         */
        attributeMap.put(Planet.MERCURY,  Attributes.of( 8,    1, 0.040));
        attributeMap.put(Planet.VENUS,    Attributes.of(25,    5, 0.027));
        attributeMap.put(Planet.MARS,     Attributes.of(40,   10, 0.013));
        attributeMap.put(Planet.JUPITER,  Attributes.of(50,   60, 0.0068));
        attributeMap.put(Planet.SATURN,   Attributes.of(50,   60, 0.0041));
        attributeMap.put(Planet.URANUS,   Attributes.of(50,  180, 0.0027));
        attributeMap.put(Planet.NEPTUNE,  Attributes.of(50,  300, 0.0020));
        attributeMap.put(Planet.PLUTO,    Attributes.of(50,  300, 0.00164));
        attributeMap.put(Planet.CHIRON,   Attributes.of(50,  120, 0.0044));
        attributeMap.put(Planet.ORCUS,    Attributes.of(50,  300, 0.0014));
        attributeMap.put(Planet.SEDNA,    Attributes.of(50,  1200, 0.0008));
        attributeMap.put(Planet.QUAOAR,   Attributes.of(50,  300, 0.0015));
        attributeMap.put(Planet.CERES,    Attributes.of(40,   30, 0.010));
        attributeMap.put(Planet.PALLAS,   Attributes.of(40,   10, 0.011));
        attributeMap.put(Planet.HYGIEA,   Attributes.of(40,   30, 0.0092));
        attributeMap.put(Planet.VESTA,    Attributes.of(40,   20, 0.012));
        attributeMap.put(Planet.JUNO,     Attributes.of(40,   20, 0.011));
        attributeMap.put(Planet.PSYCHE,   Attributes.of(40,   30, 0.010));
        attributeMap.put(Planet.EROS,     Attributes.of( 5,   10, 0.015));
        attributeMap.put(Planet.MAKEMAKE, Attributes.of(50,  300, 0.00143));
        attributeMap.put(Planet.HAUMEA,   Attributes.of(50,  300, 0.00153));
        attributeMap.put(Planet.VARUNA,   Attributes.of(50,  300, 0.00151));
        attributeMap.put(Planet.NESSUS,   Attributes.of(50,  180, 0.0037));
        attributeMap.put(Planet.GONGGONG, Attributes.of(50,  300, 0.0008));
        attributeMap.put(Planet.ERIS,     Attributes.of(50,  300, 0.0014));
        attributeMap.put(Planet.DEEDEE,   Attributes.of(50,  300, 0.0008));
        attributeMap.put(Planet.VULCAN,   Attributes.of( 5,  0.5, 0.090));
    }

    /**
     * Only stepDays and erraticSeconds are stored; the stationaryVelocity argument is accepted but
     * not kept.
     */
    private static class Attributes {

        /** Estimated step in days that will trigger identification of retrograde status shift */
        private final int stepDays;
        /** Seconds of erratic part of stationary timeline */
        private final double erraticSeconds;

        public Attributes(int stepDays, double erraticSeconds, double stationaryVelocity) {
            this.stepDays = stepDays;
            this.erraticSeconds = erraticSeconds;
        }

        public static Attributes of(int stepDays, double erraticSeconds, double stationaryVelocity) {
            return new Attributes(stepDays, erraticSeconds, stationaryVelocity);
        }
    }

    /*
     * ----------------------------------------
     * Test and main methods for class
     */

    public static void main(String[] args) {
        // Runs only the single-search demo; the other two demos are called only if wired in here.
        main_nextStationaryTime(args);
    }

    public static void main_stationaryTimeIteratorCheck(String[] args) {
        Planet planet = Planet.MARS;
        Ayanamsa ayanamsa = Ayanamsa.TROPICAL;
        // Counts Mars stations over a fifteen-century span, printing a dot per station and a
        // running total every 100.
        JulianDay fromJd = JulianDay.ofUtcDateTime(600, 1, 1);
        JulianDay toJd = JulianDay.ofUtcDateTime(2100, 1, 1);

        // Uses the private constructor directly, giving this run its own attribute table instead
        // of the shared instance.
        StationaryTime finder = new StationaryTime();
        Iterator<JulianDay> iterator = finder.stationaryTimesIterator(ayanamsa, planet, fromJd, toJd);
        int count = 0;
        while(iterator.hasNext()) {
            iterator.next();
            count++;
            System.out.print(".");
            if (count > 0 && (count % 100) == 0) {
                System.out.format(" %d%n", count);
            }
        }
        System.out.format("%nDone found %d stationary positions.%n", count);
    }

    public static void main_stationaryTimeIterator(String[] args) {
        Planet planet = Planet.JUPITER;
        Ayanamsa ayanamsa = Ayanamsa.TROPICAL;
        NewAngleFormatter nafn = NewAngleFormatter.SIGNED_DDD_MM_SS_SSS_NNN;
        NewAngleFormatter naf = NewAngleFormatter.SIGNED_DDD_MM_SS_SSS;

        JulianDay fromJd = JulianDay.ofUtcDateTime(1958, 1, 1);
        JulianDay toJd = JulianDay.ofUtcDateTime(1960, 1, 1);

        StationaryTime finder = new StationaryTime();
        SwissEphemerisCalculator ephemeris = SwissEphemerisCalculator.getInstance();

        long erraticMillis = (long) (finder.getErraticStepSeconds(planet) * 1000);
        // The jump is shown as a time of day from midnight; Jupiter's 60 seconds becomes 60,000
        // ms, printed as 00:01.
        LocalTime erraticTime = LocalTime.of(0, 0).plusNanos(erraticMillis * 1000 * 1000);
        System.out.format("%-8.8s: erraticMillis: ±%s (configured)%n", planet, erraticTime);

        AtomicReference<Double> minVelocity = new AtomicReference<>(SECONDS_PER_HOUR * 1.0);
        AtomicReference<Double> maxVelocity = new AtomicReference<>(0.0);

        Iterator<JulianDay> iterator = finder.stationaryTimesIterator(ayanamsa, planet, fromJd, toJd);
        JulianDay prevJd = null;
        while(iterator.hasNext()) {
            JulianDay jd = iterator.next();

            Zodiac zodiac = ephemeris.calculatePlanet(planet, jd, Centricity.GEOCENTRIC, Ayanamsa.TROPICAL, false);

            // -1 marks the first station, which has no earlier one to measure from.
            double daysBetweenStationary = (prevJd != null) ? prevJd.untilFractionalDays(jd) : -1;
            prevJd = jd;

            // Samples the planet one jump before and one jump after the station to show how far
            // its speed has recovered at each side.
            JulianDay jdBefore = jd.plusMillis(-erraticMillis);
            Zodiac zodiacBefore = ephemeris.calculatePlanet(planet, jdBefore, Centricity.GEOCENTRIC, Ayanamsa.TROPICAL, false);

            JulianDay jdAfter = jd.plusMillis(erraticMillis);
            Zodiac zodiacAfter = ephemeris.calculatePlanet(planet, jdAfter, Centricity.GEOCENTRIC, Ayanamsa.TROPICAL, false);

            System.out.format("%-8.8s %s: %s (+%-12.12s/%s)%n", "  før", jdBefore, zodiacBefore, erraticTime, naf.format(zodiacBefore.angularVelocity));
            System.out.format("%-8.8s %s: %s ( %12.12s/%s) (%f days)%n", planet, jd, zodiac, "", nafn.format(zodiac.angularVelocity), daysBetweenStationary);
            System.out.format("%-8.8s %s: %s (-%-12.12s/%s)%n", "  efter", jdAfter, zodiacAfter, erraticTime, naf.format(zodiacAfter.angularVelocity));

            double vBefore = Math.abs(zodiacBefore.angularVelocity);
            double vAfter = Math.abs(zodiacAfter.angularVelocity);
            // Records the slower of the two side velocities as a minimum candidate and the faster
            // as a maximum candidate.
            if (vBefore < vAfter) {
                minVelocity.set(Math.min(minVelocity.get(), vBefore));
                maxVelocity.set(Math.max(maxVelocity.get(), vAfter));
            } else {
                minVelocity.set(Math.min(minVelocity.get(), vAfter));
                maxVelocity.set(Math.max(maxVelocity.get(), vBefore));
            }

            // For Vulcan, the velocity is scaled by 0.1, so a station passes when its velocity is
            // below 10 milliarcseconds instead of 1.
            double vulcanFactor = (planet == Planet.VULCAN) ? 0.1 : 1d;
            if (Math.abs(zodiac.angularVelocity) * vulcanFactor >= DEGREE_PER_MILLIARCSECONDS) {
                throw new RuntimeException("Not a stationary position");
            }
            // These checks confirm that the configured jump reaches outside the erratic band on
            // both sides of each station.
            if (Math.abs(vBefore) < DEGREE_PER_MILLIARCSECONDS) {
                throw new RuntimeException("Before is a stationary Position");
            }
            if (Math.abs(vAfter) < DEGREE_PER_MILLIARCSECONDS) {
                throw new RuntimeException("After is a stationary Position");
            }
        }
    }

    public static void main_nextStationaryTime(String[] args) {
        Planet planet = Planet.ERIS;
        Ayanamsa ayanamsa = Ayanamsa.TROPICAL;
        NewAngleFormatter nafn = NewAngleFormatter.SIGNED_DDD_MM_SS_SSS_NNN;
        NewAngleFormatter naf = NewAngleFormatter.SIGNED_DDD_MM_SS_SSS;

        // Runs one search for Eris over seven years and reports the root finder's final bracket
        // and iteration count.
        JulianDay fromJd = JulianDay.ofUtcDateTime(1958, 1, 1);
        JulianDay toJd = JulianDay.ofUtcDateTime(1965, 1, 1);

        StationaryTime finder = new StationaryTime();
        SwissEphemerisCalculator ephemeris = SwissEphemerisCalculator.getInstance();

        long erraticMillis = (long) (finder.getErraticStepSeconds(planet) * 1000);
        LocalTime erraticTime = LocalTime.of(0, 0).plusNanos(erraticMillis * 1000 * 1000);
        System.out.format("%-8.8s: erraticMillis: ±%s (configured)%n", planet, erraticTime);

        AtomicReference<Double> minVelocity = new AtomicReference<>(SECONDS_PER_HOUR * 1.0);
        AtomicReference<Double> maxVelocity = new AtomicReference<>(0.0);

        Result<JulianDay, Angle> result = finder.nextStationaryTime(ayanamsa, planet, fromJd, toJd);

        if (result != null) {
            // Measures the distance in milliseconds between the two bounds held in the Result,
            // shown together with the iteration count.
            long actualDeltaMillis = result.getT0().untilMillis(result.getT1());
            String deltaJd = LocalTime.of(0, 0).plusNanos(actualDeltaMillis * 1000 * 1000).toString();
            System.out.format("%-8.8s: deltaJd: %s (actual) (%,d), %d iterations%n%n", "", deltaJd, actualDeltaMillis, result.getIterationCount());

            JulianDay jd = result.getT();
            Zodiac zodiac = ephemeris.calculatePlanet(planet, jd, Centricity.GEOCENTRIC, Ayanamsa.TROPICAL, false);

            // Only one station is searched for here, so there is never a previous one to measure
            // against.
            double daysBetweenStationary = -1;

            JulianDay jdBefore = jd.plusMillis(-erraticMillis);
            Zodiac zodiacBefore = ephemeris.calculatePlanet(planet, jdBefore, Centricity.GEOCENTRIC, Ayanamsa.TROPICAL, false);

            JulianDay jdAfter = jd.plusMillis(erraticMillis);
            Zodiac zodiacAfter = ephemeris.calculatePlanet(planet, jdAfter, Centricity.GEOCENTRIC, Ayanamsa.TROPICAL, false);

            System.out.format("%-8.8s %s: %s (+%-12.12s/%s)%n", "  før", jdBefore, zodiacBefore, erraticTime, naf.format(zodiacBefore.angularVelocity));
            System.out.format("%-8.8s %s: %s ( %12.12s/%s) (%f days)%n", planet, jd, zodiac, "", nafn.format(zodiac.angularVelocity), daysBetweenStationary);
            System.out.format("%-8.8s %s: %s (-%-12.12s/%s)%n", "  efter", jdAfter, zodiacAfter, erraticTime, naf.format(zodiacAfter.angularVelocity));

            double vBefore = Math.abs(zodiacBefore.angularVelocity);
            double vAfter = Math.abs(zodiacAfter.angularVelocity);
            if (vBefore < vAfter) {
                minVelocity.set(Math.min(minVelocity.get(), vBefore));
                maxVelocity.set(Math.max(maxVelocity.get(), vAfter));
            } else {
                minVelocity.set(Math.min(minVelocity.get(), vAfter));
                maxVelocity.set(Math.max(maxVelocity.get(), vBefore));
            }

            double vulcanFactor = (planet == Planet.VULCAN) ? 0.1 : 1d;
            if (Math.abs(zodiac.angularVelocity) * vulcanFactor >= DEGREE_PER_MILLIARCSECONDS) {
                throw new RuntimeException("Not a stationary position");
            }
        } else {
            // Reached when the search found no flip before toJd or gave up at a near-zero velocity
            // at the end of the range.
            System.out.format("Not stationary position found.%n");
        }
    }
}
