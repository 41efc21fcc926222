/*
 * Central, static store of aspect orbis limits and chart drawing styles (colors and strokes).
 * Thirteen mutable OrbisRule objects are built once and placed in a fixed-order list. minimumOrbis
 * and getPlanetOrbis scan that list and return the orbis of the first matching rule. setOrbisLevel
 * rewrites the orbis values inside those same rule objects, so every later lookup anywhere sees
 * the new level. The color maps and strokes are built in static initializers and are only read
 * after class loading.
 */
package dk.welbetia.liveHoroscope.gui.settings;

import static dk.welbetia.liveHoroscope.astro.model.aspect.AspectKind.QUINTILE;
import static dk.welbetia.liveHoroscope.astro.model.aspect.AspectKind.SEPTILE;
import static dk.welbetia.liveHoroscope.astro.model.aspect.AspectKind.SEXTILE;
import static dk.welbetia.liveHoroscope.astro.model.aspect.AspectPriority.MAJOR_ASPECT;
import static dk.welbetia.liveHoroscope.astro.model.aspect.AspectPriority.MINOR_ASPECT;
import static dk.welbetia.liveHoroscope.astro.model.aspect.AspectPriority.OTHER_ASPECT;
import static dk.welbetia.liveHoroscope.astro.model.aspect.ObjectKind.AXIS;
import static dk.welbetia.liveHoroscope.astro.model.aspect.ObjectKind.EXTRA;
import static dk.welbetia.liveHoroscope.astro.model.aspect.ObjectKind.HOUSE;
import static dk.welbetia.liveHoroscope.astro.model.aspect.ObjectKind.MAJOR_PLANET;
import static dk.welbetia.liveHoroscope.astro.model.aspect.ObjectKind.PLANET;
import static java.awt.BasicStroke.CAP_BUTT;
import static java.awt.BasicStroke.CAP_ROUND;
import static java.awt.BasicStroke.JOIN_MITER;
import static java.awt.BasicStroke.JOIN_ROUND;

import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.model.aspect.AspectKind;
import dk.welbetia.liveHoroscope.astro.model.aspect.OrbisLevel;
import dk.welbetia.liveHoroscope.astro.model.aspect.OrbisRule;
import dk.welbetia.liveHoroscope.astro.model.house.House;
import dk.welbetia.liveHoroscope.astro.model.ray.Ray;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class OrbisSettings {
    
    /**
     * Defaults for the WIDE level; setOrbisLevel also falls back to them for any level its switch
     * does not name.
     */
    private static final double WIDE_ASPECT_ORBIS = 10.0;
    private static final double NORMAL_ASPECT_ORBIS = 8.0;
    private static final double WIDE_SEXTILE_ASPECT_ORBIS = 7.0;
    private static final double NORMAL_SEXTILE_ASPECT_ORBIS = 6.0;
    private static final double WIDE_QUINTILE_ASPECT_ORBIS = 8.0;
    private static final double NORMAL_QUINTILE_ASPECT_ORBIS = 7.0;
    private static final double WIDE_SEPTILE_ASPECT_ORBIS = 6.0;
    private static final double NORMAL_SEPTILE_ASPECT_ORBIS = 5.0;
    private static final double NARROW_ASPECT_ORBIS = 3.0;
    private static final double EXACT_ASPECT_ORBIS = 1.0;

    /**
     * Boxed so it can feed synastryAspectOrbis; it is unboxed again when getSynastryOrbis returns
     * a double.
     */
    private static final Double SYNASTRY_ASPECT_ORBIS = 1.5;
    
    /**
     * Each rule is built from two object kinds, one aspect criterion and an orbis. The criterion
     * is either a single aspect kind or an aspect priority, with the other left null. These rule
     * instances are shared with orbisRules and are modified in place by setOrbisLevel.
     */
    private static final OrbisRule MAJOR_SEXTILE_PLANET = new OrbisRule(
            MAJOR_PLANET, SEXTILE, null, PLANET, WIDE_SEXTILE_ASPECT_ORBIS);
    private static final OrbisRule PLANET_SEXTILE_PLANET = new OrbisRule(
            PLANET, SEXTILE, null, PLANET, NORMAL_SEXTILE_ASPECT_ORBIS);
    
    private static final OrbisRule MAJOR_QUINTILE_PLANET = new OrbisRule(
            MAJOR_PLANET, QUINTILE, null, PLANET, WIDE_QUINTILE_ASPECT_ORBIS);
    private static final OrbisRule PLANET_QUINTILE_PLANET = new OrbisRule(
            PLANET, QUINTILE, null, PLANET, NORMAL_QUINTILE_ASPECT_ORBIS);
    
    private static final OrbisRule MAJOR_SEPTILE_PLANET = new OrbisRule(
            MAJOR_PLANET, SEPTILE, null, PLANET, WIDE_SEPTILE_ASPECT_ORBIS);
    private static final OrbisRule PLANET_SEPTILE_PLANET = new OrbisRule(
            PLANET, SEPTILE, null, PLANET, NORMAL_SEPTILE_ASPECT_ORBIS);
    
    private static final OrbisRule MAJOR_MAJOR_PLANET = new OrbisRule(
            MAJOR_PLANET, null, MAJOR_ASPECT, PLANET, WIDE_ASPECT_ORBIS);
    private static final OrbisRule PLANET_MAJOR_PLANET = new OrbisRule(
            PLANET, null, MAJOR_ASPECT, PLANET, NORMAL_ASPECT_ORBIS);
    private static final OrbisRule PLANET_MINOR_PLANET = new OrbisRule(
            PLANET, null, MINOR_ASPECT, PLANET, NARROW_ASPECT_ORBIS);
    private static final OrbisRule PLANET_OTHER_PLANET = new OrbisRule(
            PLANET, null, OTHER_ASPECT, PLANET, EXACT_ASPECT_ORBIS);
    
    private static final OrbisRule PLANET_MAJOR_EXTRA = new OrbisRule(
            PLANET, null, MAJOR_ASPECT, EXTRA, NARROW_ASPECT_ORBIS);
    private static final OrbisRule PLANET_MAJOR_AXIS = new OrbisRule(
            PLANET, null, MAJOR_ASPECT, AXIS, NARROW_ASPECT_ORBIS);
    private static final OrbisRule PLANET_MAJOR_HOUSE = new OrbisRule(
            PLANET, null, MAJOR_ASPECT, HOUSE, EXACT_ASPECT_ORBIS);
    
    /**
     * The first three arguments are red, green and blue, and the fourth is alpha, so 0xA0 (160 of
     * 255) gives aspect lines partial transparency.
     */
    private static final Color CONJUNCTION_COLOR = new Color(0xC0, 0x00, 0x83, 0xA0);
    private static final Color SEXTILE_COLOR = new Color(0x00, 0x00, 0xFF, 0xA0);
    private static final Color SQUARE_COLOR = new Color(0xFF, 0x00, 0x00, 0xA0);
    private static final Color TRINE_COLOR = new Color(0x00, 0x80, 0x00, 0xA0);
    private static final Color OPPOSITION_COLOR = new Color(0xFF, 0x00, 0x00, 0xA0);
    private static final Color QUINCUNX_COLOR = new Color(0x7A, 0x3D, 0x00, 0xA0);
    private static final Color QUINTILE_COLOR = new Color(0x96, 0x00, 0x96, 0xA0);
    private static final Color SEPTILE_COLOR = new Color(0xFF, 0x64, 0x00, 0xA0);

    /**
     * Ray colors use alpha 0xC8 (200 of 255), making them more opaque than aspect colors. Rays 5
     * to 7 reuse the colors of rays 4, 2 and 3, so those pairs cannot be told apart by color.
     */
    private static final Color RAY_1_COLOR = new Color(0xC8, 0x0F, 0x5A, 0xC8);
    private static final Color RAY_2_COLOR = new Color(0x00, 0x4B, 0xC8, 0xC8);
    private static final Color RAY_3_COLOR = new Color(0x96, 0x32, 0x00, 0xC8);
    private static final Color RAY_4_COLOR = new Color(0x64, 0x78, 0x00, 0xC8);
    private static final Color RAY_5_COLOR = RAY_4_COLOR;
    private static final Color RAY_6_COLOR = RAY_2_COLOR;
    private static final Color RAY_7_COLOR = RAY_3_COLOR;
    
    /**
     * Used for every aspect kind that the aspectColors switch does not name.
     */
    private static final Color OTHER_ASPECT_COLOR = new Color(0, 0, 0, 160);
    private static final Color RELOCATION_COLOR = new Color(0, 0, 0, 192);
    private static final Stroke RELOCATION_STROKE = 
            new BasicStroke(1.0f, CAP_ROUND, JOIN_ROUND);
    private static final Stroke ASPECT_STROKE = 
            new BasicStroke(1.25f, CAP_ROUND, JOIN_ROUND);
    private static final Stroke PROJECT_ASPECT_STROKE = 
            new BasicStroke(1.0f, CAP_ROUND, JOIN_ROUND);
    private static final Stroke PLANET_STROKE = 
            new BasicStroke(1.25f);
    /**
     * Dashed stroke: each dash is 2 units long, followed by a 4-unit gap, starting at phase 0,
     * with a miter limit of 2.0.
     */
    private static final Stroke EXTRA_STROKE = new BasicStroke(
            1.0f, CAP_BUTT, JOIN_MITER, 2.0f, new float[]{2.0f, 4.0f}, 0.0f);
    /**
     * Reverses the dash pattern of EXTRA_STROKE, with 4-unit dashes and 2-unit gaps, so ray extras
     * stand out from plain extras.
     */
    private static final Stroke RAY_EXTRA_STROKE = new BasicStroke(
            1.0f, CAP_BUTT, JOIN_MITER, 2.0f, new float[]{4.0f, 2.0f}, 0.0f);
    /**
     * Uses the same pattern as EXTRA_STROKE.
     */
    private static final Stroke HOUSE_STROKE = new BasicStroke(
            1.0f, CAP_BUTT, JOIN_MITER, 2.0f, new float[]{2.0f, 4.0f}, 0.0f);
    
    /**
     * Order matters because lookups return the first rule that matches. Rules for specific aspect
     * kinds come before the priority-based ones, and MAJOR_PLANET rules come before the PLANET
     * rule for the same aspect. If a pair matches both, the earlier rule decides.
     */
    private static final List<OrbisRule> orbisRules;
    static {
        List<OrbisRule> _orbisRules = new ArrayList<>();
        _orbisRules.add(MAJOR_SEXTILE_PLANET);
        _orbisRules.add(PLANET_SEXTILE_PLANET);
        _orbisRules.add(MAJOR_QUINTILE_PLANET);
        _orbisRules.add(PLANET_QUINTILE_PLANET);
        _orbisRules.add(MAJOR_SEPTILE_PLANET);
        _orbisRules.add(PLANET_SEPTILE_PLANET);
        _orbisRules.add(MAJOR_MAJOR_PLANET);
        _orbisRules.add(PLANET_MAJOR_PLANET);
        _orbisRules.add(PLANET_MINOR_PLANET);
        _orbisRules.add(PLANET_OTHER_PLANET);
        _orbisRules.add(PLANET_MAJOR_EXTRA);
        _orbisRules.add(PLANET_MAJOR_AXIS);
        _orbisRules.add(PLANET_MAJOR_HOUSE);
        // The list itself cannot be changed, but the OrbisRule objects in it can, which is how
        // setOrbisLevel takes effect.
        orbisRules = Collections.unmodifiableList(_orbisRules);
    }
    
    private static final Double synastryAspectOrbis = SYNASTRY_ASPECT_ORBIS;

    /**
     * Public compile-time constant, so code that reads it may have the value true compiled in.
     */
    public static final boolean collapseConjunctionAspects = true;

    private static final Map<AspectKind,Color> aspectColors;
    static {
        // A TreeMap keeps the keys in enum declaration order. Every AspectKind value gets an
        // entry, so getAspectColor returns a color for any non-null kind.
        Map<AspectKind,Color> _aspectColors = new TreeMap<AspectKind,Color>();
        for (AspectKind kind : AspectKind.values()) {
            Color color = OTHER_ASPECT_COLOR;
            switch (kind) {
            case CONJUNCTION:
                color = CONJUNCTION_COLOR;
                break;
            case SEXTILE:
                color = SEXTILE_COLOR;
                break;
            case SQUARE:
                color = SQUARE_COLOR;
                break;
            case TRINE:
                color = TRINE_COLOR;
                break;
            case OPPOSITION:
                color = OPPOSITION_COLOR;
                break;
            case QUINCUNX:
                color = QUINCUNX_COLOR;
                break;
            case QUINTILE:
                color = QUINTILE_COLOR;
                break;
            case SEPTILE:
                color = SEPTILE_COLOR;
                break;
            // Multiples of an aspect share its base color, for example BI_QUINTILE uses
            // QUINTILE_COLOR and TRI_SEPTILE uses SEPTILE_COLOR.
            case BI_QUINTILE:
                color = QUINTILE_COLOR;
                break;
            case BI_SEPTILE:
                color = SEPTILE_COLOR;
                break;
            case TRI_SEPTILE:
                color = SEPTILE_COLOR;
                break;
            case RAY_1:
                color = RAY_1_COLOR;
                break;
            case RAY_2:
                color = RAY_2_COLOR;
                break;
            case RAY_3:
                color = RAY_3_COLOR;
                break;
            case RAY_4:
                color = RAY_4_COLOR;
                break;
            case RAY_5:
                color = RAY_5_COLOR;
                break;
            case RAY_6:
                color = RAY_6_COLOR;
                break;
            case RAY_7:
                color = RAY_7_COLOR;
                break;
            }
            _aspectColors.put(kind, color);
        }
        aspectColors = Collections.unmodifiableMap(_aspectColors);
    }

    private static final Map<Ray,Color> rayColors;
    static {
        Map<Ray,Color> _rayColors = new TreeMap<Ray,Color>();
        // Declared outside the loop, so a Ray value not named in the switch keeps the color from
        // the previous iteration, or gray if it is the first value.
        Color color=Color.GRAY;
        for (Ray ray : Ray.values()) {
            switch (ray) {
            case RAY1:
                color = RAY_1_COLOR;
                break;
            case RAY2:
                color = RAY_2_COLOR;
                break;
            case RAY3:
                color = RAY_3_COLOR;
                break;
            case RAY4:
                color = RAY_4_COLOR;
                break;
            case RAY5:
                color = RAY_5_COLOR;
                break;
            case RAY6:
                color = RAY_6_COLOR;
                break;
            case RAY7:
                color = RAY_7_COLOR;
                break;
            }
            _rayColors.put(ray, color);
        }
        rayColors = Collections.unmodifiableMap(_rayColors);
    }

    private static final Color relocationColor = RELOCATION_COLOR;
    private static final Stroke relocationStroke = RELOCATION_STROKE;
    private static final Stroke aspectStroke = ASPECT_STROKE;
    private static final Stroke projectAspectStroke = PROJECT_ASPECT_STROKE;
    private static final Stroke planetStroke = PLANET_STROKE;
    private static final Stroke extraStroke = EXTRA_STROKE;
    private static final Stroke rayExtraStroke = RAY_EXTRA_STROKE;
    private static final Stroke houseStroke = HOUSE_STROKE;

    /**
     * Shared global state that records the last level applied. It starts as WIDE, which matches
     * the initial orbis values of the rules.
     */
    private static OrbisLevel orbisLevel = OrbisLevel.WIDE;

    /**
     * Applies a preset by writing new orbis values into all thirteen rule objects. Example: MEDIUM
     * sets MAJOR_MAJOR_PLANET to 6.0, PLANET_MAJOR_PLANET to 5.0 and PLANET_MAJOR_HOUSE to 1.0.
     * Passing null throws NullPointerException at the switch before any rule is changed. No
     * locking is used, so a concurrent lookup may see a mix of old and new values.
     */
    public static void setOrbisLevel(OrbisLevel orbisLevel) {
        double wideAspectOrbis = WIDE_ASPECT_ORBIS;
        double normalAspectOrbis = NORMAL_ASPECT_ORBIS;
        double wideSextileAspectOrbis = WIDE_SEXTILE_ASPECT_ORBIS;
        double normalSextileAspectOrbis = NORMAL_SEXTILE_ASPECT_ORBIS;
        double wideQuintileAspectOrbis = WIDE_QUINTILE_ASPECT_ORBIS;
        double normalQuintileAspectOrbis = NORMAL_QUINTILE_ASPECT_ORBIS;
        double wideSeptileAspectOrbis = WIDE_SEPTILE_ASPECT_ORBIS;
        double normalSeptileAspectOrbis = NORMAL_SEPTILE_ASPECT_ORBIS;
        double narrowAspectOrbis = NARROW_ASPECT_ORBIS;
        double exactAspectOrbis = EXACT_ASPECT_ORBIS;
        switch (orbisLevel) {
        // The WIDE case does not reassign the quintile and septile values, but their initial
        // values are already the WIDE constants, so the outcome is the same.
        case WIDE:
            wideAspectOrbis = WIDE_ASPECT_ORBIS;
            normalAspectOrbis = NORMAL_ASPECT_ORBIS;
            wideSextileAspectOrbis = WIDE_SEXTILE_ASPECT_ORBIS;
            normalSextileAspectOrbis = NORMAL_SEXTILE_ASPECT_ORBIS;
            narrowAspectOrbis = NARROW_ASPECT_ORBIS;
            exactAspectOrbis = EXACT_ASPECT_ORBIS;
            break;
        case MEDIUM:
            wideAspectOrbis = 6.0;
            normalAspectOrbis = 5.0;
            wideSextileAspectOrbis = 4.0;
            normalSextileAspectOrbis = 4.0;
            wideQuintileAspectOrbis = 4.0;
            normalQuintileAspectOrbis = 4.0;
            wideSeptileAspectOrbis = 4.0;
            normalSeptileAspectOrbis = 4.0;
            narrowAspectOrbis = 2.0;
            exactAspectOrbis = 1.0;
            break;
        case NARROW:
            wideAspectOrbis = 4.0;
            normalAspectOrbis = 3.0;
            wideSextileAspectOrbis = 2.0;
            normalSextileAspectOrbis = 2.0;
            wideQuintileAspectOrbis = 2.0;
            normalQuintileAspectOrbis = 2.0;
            wideSeptileAspectOrbis = 2.0;
            normalSeptileAspectOrbis = 2.0;
            narrowAspectOrbis = 1.0;
            exactAspectOrbis = 1.0;
            break;
        }
        
        MAJOR_SEXTILE_PLANET .setOrbis(wideSextileAspectOrbis);
        PLANET_SEXTILE_PLANET.setOrbis(normalSextileAspectOrbis);
        MAJOR_QUINTILE_PLANET .setOrbis(wideQuintileAspectOrbis);
        PLANET_QUINTILE_PLANET.setOrbis(normalQuintileAspectOrbis);
        MAJOR_SEPTILE_PLANET .setOrbis(wideSeptileAspectOrbis);
        PLANET_SEPTILE_PLANET.setOrbis(normalSeptileAspectOrbis);
        
        MAJOR_MAJOR_PLANET .setOrbis(wideAspectOrbis);
        PLANET_MAJOR_PLANET.setOrbis(normalAspectOrbis);
        PLANET_MINOR_PLANET.setOrbis(narrowAspectOrbis);
        PLANET_OTHER_PLANET.setOrbis(exactAspectOrbis);
        
        PLANET_MAJOR_EXTRA.setOrbis(narrowAspectOrbis);
        PLANET_MAJOR_AXIS .setOrbis(narrowAspectOrbis);
        PLANET_MAJOR_HOUSE.setOrbis(exactAspectOrbis);
        
        // Recorded only after every rule has been updated.
        OrbisSettings.orbisLevel = orbisLevel;
    }
    
    /**
     * An instance method that reads the static field, so every instance reports the same level.
     */
    public OrbisLevel getOrbisLevel() {
        return orbisLevel;
    }
    
    /**
     * Returns the orbis of the first rule in orbisRules that accepts the pair and aspect, or 0.0
     * if none does. The pair is first put in Planet ordinal order, so (b, a) with b after a
     * becomes (a, b) and both argument orders give the same result. After that single swap the
     * recursive call does not swap again, and equal ordinals never recurse.
     */
    public static double minimumOrbis(Planet planet1, Planet planet2, AspectKind kind) {
        if (planet2.ordinal() < planet1.ordinal()) return minimumOrbis(planet2, planet1, kind);
        for (OrbisRule rule : orbisRules) {
            if (rule.testPlanet(planet1, planet2, kind)) return rule.getOrbis();
        }
        return 0.0;
    }

    /**
     * Unlike minimumOrbis, no argument reordering is needed because the planet and house have
     * different types. Returns 0.0 when no rule matches.
     */
    public static double getPlanetOrbis(Planet planet, House house, AspectKind kind) {
        for (OrbisRule rule : orbisRules) {
            if (rule.testHouse(planet, house, kind)) return rule.getOrbis();
        }
        return 0.0;
    }

    /**
     * Ignores all three arguments and returns the same 1.5 for every planet pair and aspect.
     * setOrbisLevel does not change this value.
     */
    public static double getSynastryOrbis(Planet synastryPlanet, Planet radixPlanet, AspectKind kind) {
        return synastryAspectOrbis;
    }

    /**
     * Looks the ray up in a TreeMap, which throws NullPointerException for a null key.
     */
    public static Color getRayColor(Ray ray) {
        return rayColors.get(ray);
    }

    /**
     * Every AspectKind has an entry, so only a null kind fails, with a NullPointerException from
     * the TreeMap.
     */
    public static Color getAspectColor(AspectKind kind) {
        return aspectColors.get(kind);
    }

    /**
     * Uses alpha 192, darker than the 160 used for other aspects.
     */
    public static Color getRelocationColor() {
        return relocationColor;
    }

    public static Stroke getRelocationStroke() {
        return relocationStroke;
    }

    /**
     * 1.25 units wide with round caps and joins, slightly thicker than the 1.0 projected aspect
     * stroke.
     */
    public static Stroke getAspectStroke() {
        return aspectStroke;
    }

    public static Stroke getProjectAspectStroke() {
        return projectAspectStroke;
    }

    /**
     * Uses the BasicStroke defaults for cap, join and miter limit, with a width of 1.25.
     */
    public static Stroke getPlanetStroke() {
        return planetStroke;
    }

    /**
     * The dash pattern is the same as the house stroke, so extras and house lines look identical.
     */
    public static Stroke getExtraStroke() {
        return extraStroke;
    }

    public static Stroke getRayExtraStroke() {
        return rayExtraStroke;
    }

    public static Stroke getHouseStroke() {
        return houseStroke;
    }

    /**
     * The new instance has no state of its own; it reads the same static fields as every other
     * instance, so later changes made through setOrbisLevel affect the copy as well.
     */
    public static OrbisSettings copy() {
        OrbisSettings settings = new OrbisSettings();
        return settings;
    }
    
}
