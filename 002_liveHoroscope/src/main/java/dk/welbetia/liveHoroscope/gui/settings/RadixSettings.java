/*
 * Holds one fixed set of options for drawing a radix chart: calculation choices (house system,
 * ayanamsa, the two formulas), on/off display flags, a planet majority count and the planets to
 * show. The colors and fonts are static and shared by every instance, so they never vary with
 * these options. The constructor takes every value at once. Callers then read the public final
 * fields directly, or call isDisplayPlanet to test a planet against the copied planet set.
 */
package dk.welbetia.liveHoroscope.gui.settings;

import dk.welbetia.liveHoroscope.astro.calc.Ayanamsa;
import dk.welbetia.liveHoroscope.astro.calc.HouseSystem;
import dk.welbetia.liveHoroscope.astro.calc.NorthNodeFormula;
import dk.welbetia.liveHoroscope.astro.calc.ParsFortunaFormula;
import dk.welbetia.liveHoroscope.astro.calc.Planet;

import java.awt.Color;
import java.awt.Font;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

public class RadixSettings {

    /**
     * Color takes alpha as its fourth int. At 250 of 255 these are nearly opaque, while the aspect
     * fills below use lower alpha and let what lies beneath show through.
     */
    private static final Color TROPICAL_ZODIAC_COLOR = new Color(0, 0, 0, 250);
    private static final Color SIDEREAL_ZODIAC_COLOR = new Color(75, 0, 75, 250);
    private static final Color DIRECT_COLOR = new Color(0, 0, 0, 250);
    private static final Color RETROGRADE_COLOR = new Color(90, 90, 90, 250);
    private static final Color RADIX_TEXT_COLOR = new Color(0, 0, 0, 250);
    private static final Font RADIX_TEXT_FONT = new Font("SansSerif", Font.BOLD, 7);
    private static final Color HOUSE_TEXT_COLOR = new Color(0, 0, 0, 250);
    private static final Font HOUSE_TEXT_FONT = new Font("SansSerif", Font.BOLD, 7);
    /**
     * The true flag makes Color read the top byte of the packed int as alpha, instead of forcing
     * the color to full opacity.
     */
    private static final Color WATERMARK_HOUSE_TEXT_COLOR = new Color(0x88404040, true);
    private static final Color WATERMARK_HOUSE_ESOTERIC_TEXT_COLOR = new Color(0x889944CC, true);
    private static final Color WATERMARK_HOUSE_HIERARCHIC_TEXT_COLOR = new Color(0x88FF9933, true);
    private static final Font WATERMARK_HOUSE_TEXT_FONT = new Font("SansSerif", Font.BOLD, 10);
    private static final Color CONJUNCTION_BORDER_COLOR = new Color(15, 15, 100, 192);
    private static final Color CONJUNCTION_INTERIOR_COLOR = new Color(188, 216, 232, 202);
    private static final Color NOASPECT_BORDER_COLOR = new Color(15, 15, 15, 192);
    private static final Color NOASPECT_INTERIOR_COLOR = new Color(223, 223, 159, 192);
    private static final Color HELIO_NOASPECT_BORDER_COLOR = new Color(175, 100, 0, 250);
    private static final Color HELIO_NOASPECT_INTERIOR_COLOR = new Color(240, 240, 150, 50);

    /**
     * These public aliases refer to the very same objects as the private constants above. Neither
     * Color nor Font offers setters, so sharing them across callers and instances lets no change
     * leak.
     */
    public static final Color tropicalZodiacColor = TROPICAL_ZODIAC_COLOR;
    public static final Color siderealZodiacColor = SIDEREAL_ZODIAC_COLOR;
    public static final Color directColor = DIRECT_COLOR;
    public static final Color retrogradeColor = RETROGRADE_COLOR;
    public static final Color radixTextColor = RADIX_TEXT_COLOR;
    public static final Font radixTextFont = RADIX_TEXT_FONT;
    public static final Color houseTextColor = HOUSE_TEXT_COLOR;
    public static final Font houseTextFont = HOUSE_TEXT_FONT;
    public static final Color watermarkHouseTextColor = WATERMARK_HOUSE_TEXT_COLOR;
    public static final Font watermarkHouseTextFont = WATERMARK_HOUSE_TEXT_FONT;
    public static final Color watermarkHouseEsotericTextColor = WATERMARK_HOUSE_ESOTERIC_TEXT_COLOR;
    public static final Color watermarkHouseHierarchicTextColor = WATERMARK_HOUSE_HIERARCHIC_TEXT_COLOR;
    public static final Color conjunctionBorderColor = CONJUNCTION_BORDER_COLOR;
    public static final Color conjunctionInteriorColor = CONJUNCTION_INTERIOR_COLOR;
    public static final Color noAspectBorderColor = NOASPECT_BORDER_COLOR;
    public static final Color noAspectInteriorColor = NOASPECT_INTERIOR_COLOR;
    public static final Color helioNoAspectBorderColor = HELIO_NOASPECT_BORDER_COLOR;
    public static final Color helioNoAspectInteriorColor = HELIO_NOASPECT_INTERIOR_COLOR;

    
    /**
     * Every instance field is final and set only in the constructor, so a settings object never
     * changes. To change an option, build a new RadixSettings.
     */
    public final HouseSystem houseSystem;
    public final Ayanamsa ayanamsa;
    public final ParsFortunaFormula parsFortunaFormula;
    public final NorthNodeFormula northNodeFormula;
    public final boolean showHouse;
    public final boolean showAxis;
    public final boolean splitSignConjunctions;
    public final boolean signAspects;
    public final boolean rayAspects;
    public final boolean twoSignRayTrianglesEnabled;
    public final boolean showAspect;
    public final boolean showStationaryPosition;
    public final Set<Planet> displayPlanetSet;
    /**
     * Kept exactly as passed, with no range check, so zero or negative values are stored too.
     */
    public final int planetMajorityCount;
    public final boolean showQuincunx;
    public final boolean showQuintileSeptile;
    public final boolean showBiTriQuintileSeptile;
    public final boolean heliocentricVulcan;

    /**
     * Parameters map one to one onto the fields in the same order. Only displayPlanetSet is
     * transformed; the enum options are stored without null checks.
     */
    public RadixSettings(HouseSystem houseSystem,
                         Ayanamsa ayanamsa,
                         ParsFortunaFormula parsFortunaFormula,
                         NorthNodeFormula northNodeFormula,
                         boolean showHouse,
                         boolean showAxis,
                         boolean splitSignConjunctions,
                         boolean signAspects,
                         boolean rayAspects,
                         boolean twoSignRayTrianglesEnabled,
                         boolean showAspect,
                         boolean showStationaryPosition,
                         Set<Planet> displayPlanetSet,
                         int planetMajorityCount,
                         boolean showQuincunx,
                         boolean showQuintileSeptile,
                         boolean showBiTriQuintileSeptile,
                         boolean heliocentricVulcan) {
        this.houseSystem = houseSystem;
        this.ayanamsa = ayanamsa;
        this.parsFortunaFormula = parsFortunaFormula;
        this.northNodeFormula = northNodeFormula;
        this.showHouse = showHouse;
        this.showAxis = showAxis;
        this.splitSignConjunctions = splitSignConjunctions;
        this.signAspects = signAspects;
        this.rayAspects = rayAspects;
        this.twoSignRayTrianglesEnabled = twoSignRayTrianglesEnabled;
        this.showAspect = showAspect;
        this.showStationaryPosition = showStationaryPosition;
        // EnumSet.copyOf detaches the field from the caller's set, so later edits there are not
        // seen here, and the wrapper makes the exposed field read-only. copyOf throws
        // IllegalArgumentException for an empty set that is not itself an EnumSet, because it has
        // no element to learn the enum type from. It throws NullPointerException for a null set or
        // a null element. To show no planets, pass EnumSet.noneOf(Planet.class).
        this.displayPlanetSet = Collections.unmodifiableSet(EnumSet.copyOf(displayPlanetSet));
        this.planetMajorityCount = planetMajorityCount;
        this.showQuincunx = showQuincunx;
        this.showQuintileSeptile = showQuintileSeptile;
        this.showBiTriQuintileSeptile = showBiTriQuintileSeptile;
        this.heliocentricVulcan = heliocentricVulcan;
    }

    /**
     * Answers from the private copy taken at construction. EnumSet returns false for null instead
     * of throwing.
     */
    public boolean isDisplayPlanet(Planet planet) {
        return displayPlanetSet.contains(planet);
    }
    
}
