/*
 * Computes, once at construction, the aspects between pairs of planets in a radix and stores them
 * in a read-only map grouped by AspectKind. The constructor picks one of three methods from the
 * radix settings. Ray aspects link planets whose signs share a ray, counted only when every sign
 * of that ray is occupied. Sign aspects use the angle between the first degrees of the planets'
 * signs, and degree aspects use the actual angular distance. Positions come from a ZodiacLocator,
 * which the map-based constructor builds from a map lookup, and presentRaySet, visitRayAspect and
 * detectRayKind serve only the ray branch.
 */
package dk.welbetia.liveHoroscope.astro.model.aspect;

import dk.welbetia.liveHoroscope.astro.calc.Angle;
import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.model.ZodiacLocator;
import dk.welbetia.liveHoroscope.astro.model.ray.Ray;
import dk.welbetia.liveHoroscope.astro.model.sign.Sign;
import dk.welbetia.liveHoroscope.gui.settings.OrbisSettings;
import dk.welbetia.liveHoroscope.gui.settings.Settings;
import dk.welbetia.liveHoroscope.gui.util.MessageLinePrinter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Consumer;

/**
 * All aspects between planets in a radix
 */
public class RadixPlanetAspectCollection implements MessageLinePrinter {

    /** Delta compensation to avoid rounding issues */
    private static final double DELTA = 5.0/3600.0;  // 5 seconds
    /** Upper limit for accepted aspects */
    private static final double REJECT_ORBIS = 15.0;

    /** Lists of aspects per type */
    public final Map<AspectKind, List<GenericAspect<Planet, Planet>>> aspectMap;

    /**
     * Find all aspects between planets
     *
     * @param planetZodiacs a map from planets to their zodiac positions
     * @param settings Settings for calculating and displaying aspects
     */
    public RadixPlanetAspectCollection(
            Map<Planet, Zodiac> planetZodiacs,
            Settings settings) {
        // Every planet passed on is a key of the map, so each lookup through the lambda finds that
        // planet's stored position.
        this(planetZodiacs.keySet(), planet -> planetZodiacs.get(planet), settings);
    }

    /**
     * All aspects between the planets given<br>
     * Each pair of displayed planets is checked once.<br>
     *
     * @param planets All the planets<br>
     * @param zodiacLocator The planets zodiac placement
     * @param settings Settings for calculating and displaying aspects
     */
    public RadixPlanetAspectCollection(
            Set<Planet> planets,
            ZodiacLocator<Planet> zodiacLocator,
            Settings settings) {
        // Ray aspects take precedence: when both rayAspects and signAspects are set, only this
        // branch runs.
        if (settings.radixSettings.rayAspects) {
            // Each AspectKind gets an empty list up front so the later get(kind).add(...) calls
            // always find a list; the TreeMap keeps kinds in enum declaration order for the
            // listing at the end.
            Map<AspectKind, List<GenericAspect<Planet, Planet>>> aspectMap = new TreeMap<>();
            for (AspectKind aspect : AspectKind.values()) {
                aspectMap.put(aspect, new ArrayList<>());
            }

            /* Planet set for finding aspects (excluding NN, SN) */
            EnumSet<Planet> rayAspectPlanetSet = EnumSet.copyOf(settings.radixSettings.displayPlanetSet);
            // The lunar nodes never take part in ray aspects; removing them here also keeps them
            // out of planetSet, which is built only from this set.
            rayAspectPlanetSet.remove(Planet.NORTH_NODE);
            rayAspectPlanetSet.remove(Planet.SOUTH_NODE);
            // AC is added even when it is not a displayed planet, so its sign still counts toward
            // complete rays and it still appears as the first planet of pairs.
            rayAspectPlanetSet.add(Planet.AC);  /* Use ascendant sign as a planet */
            message("rayAspectPlanetSet=%s", rayAspectPlanetSet);

            // planetSet holds the displayed planets that can be the second member of a pair;
            // signSet collects the occupied signs that decide which rays are complete.
            Set<Planet> planetSet = EnumSet.noneOf(Planet.class);
            Set<Sign> signSet = EnumSet.noneOf(Sign.class);
            for (Planet planet : rayAspectPlanetSet) {
                Zodiac place = zodiacLocator.getZodiac(planet);
                // The AC sign is recorded before the display check so it is not lost when AC
                // itself is hidden.
                if (planet == Planet.AC) {
                    signSet.add(place.sign);
                }
                if (! settings.radixSettings.isDisplayPlanet(planet) ) {
                    continue;
                }
                planetSet.add(planet);
                signSet.add(place.sign);
            }

            /* The rays whose signs are all present */
            Set<Ray> raySet = presentRaySet(signSet);

            // Diagnostic lines go through message(...), and messageEnabled below returns false.
            message("----");
            message("planetSet=%s", planetSet);
            message("signSet=%s", signSet);
            message("raySet=%s", raySet);

            // Both sets are EnumSets, which iterate in ordinal order, so breaking when two reaches
            // one pairs each planet only with planets of lower ordinal and visits each pair once.
            // When one is not in planetSet, as with a hidden AC, no break happens and it is paired
            // with every displayed planet.
            for (Planet one : rayAspectPlanetSet) {
                Zodiac oneZodiac = zodiacLocator.getZodiac(one);
                for (Planet two : planetSet) {
                    Zodiac twoZodiac = zodiacLocator.getZodiac(two);
                    if (one == two) {
                        break;
                    }
                    if (! settings.radixSettings.isDisplayPlanet(two)) {
                        continue;
                    }
                    // Two planets in the same sign are recorded as a conjunction without any ray
                    // check.
                    if (oneZodiac.sign.equals(twoZodiac.sign)) {
                        AspectKind aspectKind = AspectKind.CONJUNCTION;
                        aspectMap.get(aspectKind).add(
                                new GenericAspect<>(
                                        one, two,
                                        Angle.CONJUNCTION_ANGLE,
                                        aspectKind));
                    } else {
                        // For different signs, every ray listing both signs is visited in
                        // declaration order, so one pair can yield several ray aspects. Example:
                        // for a ray listing three signs where the pair covers two of them, the
                        // aspect counts only if another included planet or the AC occupies the
                        // third.
                        visitRayAspect(oneZodiac.sign, twoZodiac.sign, ray -> {
                            if (raySet.contains(ray)) {
                                // detectRayKind turns the ray into its AspectKind; the aspect is
                                // stored with CONJUNCTION_ANGLE rather than a measured separation.
                                AspectKind rayAspectKind = detectRayKind(ray);
                                aspectMap.get(rayAspectKind).add(
                                        new GenericAspect<>(
                                                one, two,
                                                Angle.CONJUNCTION_ANGLE,
                                                rayAspectKind));
                            }
                        });
                    }
                }
            }

            // Only kinds with at least one aspect are listed in the diagnostic output.
            message("aspectMap:");
            aspectMap.forEach((aspect, list) -> {
                if (! list.isEmpty() ) {
                    message("  %s (%d): %s", aspect, list.size(), list);
                }
            });

            // Wrapping the map makes the field read-only for callers; the kind set stays as
            // created, one entry per AspectKind.
            this.aspectMap = Collections.unmodifiableMap(aspectMap);
        } else if (settings.radixSettings.signAspects) {
            Map<AspectKind, List<GenericAspect<Planet, Planet>>> aspectMap = new TreeMap<>();
            for (AspectKind aspect : AspectKind.values()) {
                aspectMap.put(aspect, new ArrayList<>());
            }

            // For each displayed planet, the inner loop stops at that planet itself, so two runs
            // only over the displayed planets before it in the set's iteration order and each
            // unordered pair is checked once.
            for (Planet one : planets) {
                Zodiac oneZodiac = zodiacLocator.getZodiac(one);
                if (! settings.radixSettings.isDisplayPlanet(one) ) {
                    continue;
                }
                for (Planet two : planets) {
                    Zodiac twoZodiac = zodiacLocator.getZodiac(two);
                    if (one == two) {
                        break;
                    }
                    if (! settings.radixSettings.isDisplayPlanet(two)) {
                        continue;
                    }
                    // Each longitude is floored to the first degree of its sign, so the aspect is
                    // measured sign to sign. Example: 47.5° gives floor(1.58) * 30 = 30 and 200°
                    // gives 6 * 30 = 180, so Angle.of(180 - 30) describes 150°.
                    double baseOne = Math.floor(oneZodiac.zodiacAngle / 30.0) * 30.0;
                    double baseTwo = Math.floor(twoZodiac.zodiacAngle / 30.0) * 30.0;
                    Angle angle = Angle.of(baseTwo - baseOne);
                    AspectKind aspectKind;
                    // Each priority level is tested on its own, so one pair can produce up to
                    // three aspects: one major, one minor and one other. getClosestAspect gets
                    // REJECT_ORBIS as its limit and may return null, which the following check
                    // handles.
                    aspectKind = AspectKind.getClosestAspect(angle.signedAngle, AspectPriority.MAJOR_ASPECT, REJECT_ORBIS);
                    // An aspect is kept only when its orbis is within the limit
                    // OrbisSettings.minimumOrbis gives for this pair and kind plus DELTA. DELTA is
                    // 5 arcseconds, about 0.0014°, so an orbis a rounding error above the limit is
                    // still accepted.
                    if (aspectKind != null && aspectKind.getOrbis(angle) <= OrbisSettings.minimumOrbis(two, one, aspectKind) + DELTA) {
                        GenericAspect<Planet, Planet> aspect = GenericAspect.of(two, one, angle, aspectKind);
                        /* Normalize aspects with a negative angle */
                        if (aspect.angle.signedAngle < 0) {
                            aspect = GenericAspect.normalize(aspect);
                        }
                        aspectMap.get(aspectKind).add(aspect);
                    }
                    aspectKind = AspectKind.getClosestAspect(angle.signedAngle, AspectPriority.MINOR_ASPECT, REJECT_ORBIS);
                    if (aspectKind != null && aspectKind.getOrbis(angle) <= OrbisSettings.minimumOrbis(two, one, aspectKind) + DELTA) {
                        GenericAspect<Planet, Planet> aspect = new GenericAspect<>(two, one, angle, aspectKind);
                        aspectMap.get(aspectKind).add(aspect);
                    }
                    aspectKind = AspectKind.getClosestAspect(angle.signedAngle, AspectPriority.OTHER_ASPECT, REJECT_ORBIS);
                    if (aspectKind != null && aspectKind.getOrbis(angle) <= OrbisSettings.minimumOrbis(two, one, aspectKind) + DELTA) {
                        GenericAspect<Planet, Planet> aspect = new GenericAspect<>(two, one, angle, aspectKind);
                        aspectMap.get(aspectKind).add(aspect);
                    }
                }
            }

            /* Present aspect lists immutable */
            for (AspectKind aspectKind : AspectKind.values()) {
                // Lists become unmodifiable views only after all pairs are done, since wrapping
                // them earlier would make the add calls above fail.
                aspectMap.put(aspectKind, Collections.unmodifiableList(aspectMap.get(aspectKind)));
            }

            // With both the lists and the map wrapped, callers cannot change the result of this
            // branch.
            this.aspectMap = Collections.unmodifiableMap(aspectMap);
        } else {
            Map<AspectKind, List<GenericAspect<Planet, Planet>>> aspectMap = new TreeMap<>();
            for (AspectKind aspect : AspectKind.values()) {
                aspectMap.put(aspect, new ArrayList<>());
            }

            // The pairing is the same as in the sign branch: each displayed planet is paired once
            // with each displayed planet before it in iteration order.
            for (Planet one : planets) {
                Zodiac oneZodiac = zodiacLocator.getZodiac(one);
                if (! settings.radixSettings.isDisplayPlanet(one) ) {
                    continue;
                }
                for (Planet two : planets) {
                    Zodiac twoZodiac = zodiacLocator.getZodiac(two);
                    if (one == two) {
                        break;
                    }
                    if (! settings.radixSettings.isDisplayPlanet(two)) {
                        continue;
                    }
                    // This branch uses the actual angular distance between the two positions, so
                    // the orbis reflects exact degrees rather than sign boundaries.
                    Angle angle = twoZodiac.angleTo(oneZodiac);
                    AspectKind aspectKind;
                    // As in the sign branch, one candidate per priority is looked up. Here every
                    // accepted aspect with a negative signed angle is passed through
                    // GenericAspect.normalize before it is stored.
                    aspectKind = AspectKind.getClosestAspect(angle.signedAngle, AspectPriority.MAJOR_ASPECT, REJECT_ORBIS);
                    if (aspectKind != null && aspectKind.getOrbis(angle) <= OrbisSettings.minimumOrbis(two, one, aspectKind) + DELTA) {
                        GenericAspect<Planet, Planet> aspect = GenericAspect.of(two, one, angle, aspectKind);
                        /* Normalize aspects with a negative angle */
                        if (aspect.angle.signedAngle < 0) {
                            aspect = GenericAspect.normalize(aspect);
                        }
                        aspectMap.get(aspectKind).add(aspect);
                    }
                    aspectKind = AspectKind.getClosestAspect(angle.signedAngle, AspectPriority.MINOR_ASPECT, REJECT_ORBIS);
                    if (aspectKind != null && aspectKind.getOrbis(angle) <= OrbisSettings.minimumOrbis(two, one, aspectKind) + DELTA) {
                        GenericAspect<Planet, Planet> aspect = new GenericAspect<>(two, one, angle, aspectKind);
                        /* Normalize aspects with a negative angle */
                        if (aspect.angle.signedAngle < 0) {
                            aspect = GenericAspect.normalize(aspect);
                        }
                        aspectMap.get(aspectKind).add(aspect);
                    }
                    aspectKind = AspectKind.getClosestAspect(angle.signedAngle, AspectPriority.OTHER_ASPECT, REJECT_ORBIS);
                    if (aspectKind != null && aspectKind.getOrbis(angle) <= OrbisSettings.minimumOrbis(two, one, aspectKind) + DELTA) {
                        GenericAspect<Planet, Planet> aspect = new GenericAspect<>(two, one, angle, aspectKind);
                        /* Normalize aspects with a negative angle */
                        if (aspect.angle.signedAngle < 0) {
                            aspect = GenericAspect.normalize(aspect);
                        }
                        aspectMap.get(aspectKind).add(aspect);
                    }
                }
            }

            /* Present aspect lists immutable */
            for (AspectKind aspectKind : AspectKind.values()) {
                // The lists are frozen only after every pair has been added.
                aspectMap.put(aspectKind, Collections.unmodifiableList(aspectMap.get(aspectKind)));
            }

            this.aspectMap = Collections.unmodifiableMap(aspectMap);
        }
    }

    /**
     * Detect the right AspectKind from the Ray given
     *
     * @param ray The given ray
     * @return The matching AspectKind or null if none found
     */
    private AspectKind detectRayKind(Ray ray) {
        // Each of RAY1 to RAY7 maps to the AspectKind with the same number.
        switch (ray) {
        case RAY1:
            return AspectKind.RAY_1;
        case RAY2:
            return AspectKind.RAY_2;
        case RAY3:
            return AspectKind.RAY_3;
        case RAY4:
            return AspectKind.RAY_4;
        case RAY5:
            return AspectKind.RAY_5;
        case RAY6:
            return AspectKind.RAY_6;
        case RAY7:
            return AspectKind.RAY_7;
        }
        // A Ray constant not named in the switch gets null.
        return null;
    }

    /**
     * Find the set of rays where all signs in the Ray are present in the sign set given
     *
     * @param signSet The set of signs that are checked for Rays
     * @return The set of Rays where all signs are present in the sign set given
     */
    private Set<Ray> presentRaySet(Set<Sign> signSet) {
        // The EnumSet keeps the result in Ray declaration order.
        Set<Ray> raySet = EnumSet.noneOf(Ray.class);
        for (Ray ray : Ray.values()) {
            // containsAll needs every sign of the ray to be present, so a ray with even one sign
            // missing is left out.
            if (signSet.containsAll(ray.signList)) {
                raySet.add(ray);
            }
        }
        return raySet;
    }

    /**
     * Visit all Rays where both signs given are in the signList of the Ray.<br>
     * The visiting will take place in the natural order of the Ray.<br>
     *
     * @param sign1 The first sign
     * @param sign2 The second sign
     * @param consumer The Ray visitor
     */
    public void visitRayAspect(Sign sign1, Sign sign2, Consumer<Ray> consumer) {
        // Rays are checked in declaration order, and the consumer runs once per matching ray,
        // possibly several times or not at all. With sign1 equal to sign2, every ray containing
        // that sign matches.
        for (Ray ray : Ray.values()) {
            if (ray.signList.contains(sign1) && ray.signList.contains(sign2)) {
                consumer.accept(ray);
            }
        }
    }

    @SuppressWarnings("unused")
    protected void out(String format, Object... args) {
        // The runtime class name is used as prefix, so a subclass prints under its own name; the
        // text is built with String.format from format and args.
        System.out.println(this.getClass().getName()+": "+String.format(format, args));
    }

    @Override
    public boolean messageEnabled() {
        // Reports messages as disabled to MessageLinePrinter; the constructor's message(...) calls
        // only produce diagnostics.
        return false;
    }

}
