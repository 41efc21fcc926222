/*
 * Holds the options for drawing a chart with secondary progressions or directions: the planets to
 * show, the heliocentricVulcan flag and the secondary kind. The kind selects the direct and
 * retrograde colors. The orbis lookup is static and reads a class-wide rule list in order,
 * returning the orbis of the first rule that matches a planet pair and aspect.
 */
package dk.welbetia.liveHoroscope.gui.settings;

import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.calc.SecondaryKind;
import dk.welbetia.liveHoroscope.astro.model.aspect.AspectKind;
import dk.welbetia.liveHoroscope.astro.model.aspect.AspectPriority;
import dk.welbetia.liveHoroscope.astro.model.aspect.ObjectKind;
import dk.welbetia.liveHoroscope.astro.model.aspect.OrbisRule;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * Collects parameters for display of a chart with secondary progressions
 * or directions.
 * Examples: What directions to use, elements to display, names of
 * directions to display.
 *
 * Does NOT collect the time of the event.
 *
 * The fields are immutable.
 */
public class SecondarySettings {
    // Hardcoded parameters

    private static final Color NAIBOD_DIRECT_COLOR           = new Color(0, 140, 0,   250);
    /**
     * Solar arc and fixed arc share the same RGB values, so those two kinds draw identically;
     * Naibod has its own greens.
     */
    private static final Color NAIBOD_RETROGRADE_COLOR       = new Color(50, 130, 50, 250);
    private static final Color SOLAR_ARC_DIRECT_COLOR        = new Color(77, 99, 0,    250);
    private static final Color SOLAR_ARC_RETROGRADE_COLOR    = new Color(120, 140, 85, 250);
    private static final Color FIXED_ARC_DIRECT_COLOR        = new Color(77, 99, 0,    250);
    private static final Color FIXED_ARC_RETROGRADE_COLOR    = new Color(120, 140, 85, 250);
    /**
     * The three-int constructor sets alpha to 255, so the helio direct color is fully opaque while
     * its retrograde partner is at 200.
     */
    private static final Color HELIO_DIRECT_COLOR            = new Color(180, 160, 0);
    private static final Color HELIO_RETROGRADE_COLOR        = new Color(210, 190, 0,  200);
    private static final Color POSITION_TEXT_COLOR           = new Color(0, 0, 0,      250);
    private static final Font  POSITION_TEXT_FONT            = new Font(Font.SANS_SERIF, Font.BOLD, 7);

    /**
     * Both secondary rules below allow this orbis of 1.0, one for major and one for other aspects
     * between planets.
     */
    private static final Double EXACT_ASPECT_ORBIS    = 1.0;
    private static final OrbisRule SECONDARY_MAJOR_RULE =
        new OrbisRule(ObjectKind.PLANET, null, AspectPriority.MAJOR_ASPECT,
                      ObjectKind.PLANET, EXACT_ASPECT_ORBIS);
    private static final OrbisRule SECONDARY_OTHER_RULE =
        new OrbisRule(ObjectKind.PLANET, null, AspectPriority.OTHER_ASPECT,
                      ObjectKind.PLANET, EXACT_ASPECT_ORBIS);
    /**
     * One static list shared by every instance and by minimumOrbis; its order decides which rule
     * wins when several accept the same pair.
     */
    private static final List<OrbisRule> orbisRules = new ArrayList<>();
    static {
        orbisRules.add(SECONDARY_MAJOR_RULE);
        orbisRules.add(SECONDARY_OTHER_RULE);
    }

    // Fields are public.
    // The class is immutable and primitive types are immutable, too.

    public static final Color naibodDirectColor = NAIBOD_DIRECT_COLOR;
    public static final Color naibodRetrogradeColor = NAIBOD_RETROGRADE_COLOR;
    public static final Color solarArcDirectColor = SOLAR_ARC_DIRECT_COLOR;
    public static final Color solarArcRetrogradeColor = SOLAR_ARC_RETROGRADE_COLOR;
    public static final Color fixedArcDirectColor = FIXED_ARC_DIRECT_COLOR;
    public static final Color fixedArcRetrogradeColor = FIXED_ARC_RETROGRADE_COLOR;
    public static final Color helioNaibodDirectColor = HELIO_DIRECT_COLOR;
    public static final Color helioNaibodRetrogradeColor = HELIO_RETROGRADE_COLOR;
    public static final Color positionTextColor = POSITION_TEXT_COLOR;
    public static final Font positionTextFont = POSITION_TEXT_FONT;

    public final Set<Planet> displayPlanetSet;
    public final boolean heliocentricVulcan;
    public final SecondaryKind secondaryKind;

    public SecondarySettings(Set<Planet> displayPlanetSet,
                             boolean heliocentricVulcan,
                             SecondaryKind secondaryKind) {
        // The shared rules are registered only once
        if (orbisRules.isEmpty()) {
            orbisRules.add(SECONDARY_MAJOR_RULE);
            orbisRules.add(SECONDARY_OTHER_RULE);
        }

        // EnumSet.copyOf rejects null and, unless given an EnumSet, an empty set, so an empty
        // choice must be passed as EnumSet.noneOf(Planet.class).
        this.displayPlanetSet = Collections.unmodifiableSet(EnumSet.copyOf(displayPlanetSet));
        this.heliocentricVulcan = heliocentricVulcan;
        this.secondaryKind = secondaryKind;
    }

    // Functions for getting properties.

    public Color getDirectColor() {
        // A null secondaryKind makes this switch throw NullPointerException; every kind other than
        // solar arc and fixed arc, Naibod included, falls to the Naibod color.
        switch (secondaryKind) {
        case SOLAR_ARC:   return solarArcDirectColor;
        case FIXED_ARC:   return fixedArcDirectColor;
        default:          return naibodDirectColor;
        }
    }

    public Color getRetrogradeColor() {
         // Same selection as getDirectColor, for retrograde motion.
         switch (secondaryKind) {
        case SOLAR_ARC:   return solarArcRetrogradeColor;
        case FIXED_ARC:   return fixedArcRetrogradeColor;
        default:          return naibodRetrogradeColor;
        }
    }

    /**
     * Static, so it ignores any instance's settings and consults only the shared rule list.
     */
    public static double minimumOrbis(Planet secondaryPlanet, Planet radixPlanet, AspectKind aspectKind) {
        // Make sure that secondaryPlanet has smaller ordinal than radixPlanet
        if (radixPlanet.ordinal() < secondaryPlanet.ordinal()) {
            // Swapping once puts the lower ordinal first, so the call recurses at most one level;
            // for ordinals 7 and 3 it re-enters with 3 then 7, and the argument order never
            // changes the result.
            return minimumOrbis(radixPlanet, secondaryPlanet, aspectKind);
        }

        // Find the orbis rule to apply, based on the planets and aspect-kind
        for (final OrbisRule orbisRule : orbisRules) {
            // Rules are tried in list order, so the major rule is asked before the other rule.
            if (orbisRule.testPlanet(secondaryPlanet, radixPlanet, aspectKind)) {
                return orbisRule.getOrbis();
            }
        }

        // When no rule matches, the orbis is 0.
        return 0;
    }

    public boolean isDisplayPlanet(Planet planet) {
        return this.displayPlanetSet.contains(planet);
    }

}
