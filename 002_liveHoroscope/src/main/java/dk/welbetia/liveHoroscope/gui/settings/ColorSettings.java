/*
 * Supplies the fixed colours and fonts used to draw the horoscope chart, keyed by chart layer,
 * zodiac type, planet motion, time frame, sign, element and cross. The planet colours sit in a
 * three-level map (layer, then motion, then time frame) that the static initialiser fills once
 * through putPlanetColor. The sign, element, cross and dynamic tables are wrapped read-only after
 * they are built. The other lookups are switch statements that map enum values onto a handful of
 * constants. getColor and the direct/retrograde helpers turn a planet's perspective and motion
 * into one of the planet-map entries.
 */
package dk.welbetia.liveHoroscope.gui.settings;

import dk.welbetia.liveHoroscope.astro.calc.Ayanamsa;
import dk.welbetia.liveHoroscope.astro.calc.Motion;
import dk.welbetia.liveHoroscope.astro.calc.Temporality;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.model.Perspective;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.astro.model.sign.Dynamic;
import dk.welbetia.liveHoroscope.astro.model.sign.Element;
import dk.welbetia.liveHoroscope.astro.model.sign.Sign;
import dk.welbetia.liveHoroscope.config.Layer;

import java.awt.Color;
import java.awt.Font;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class ColorSettings {

    /**
     * Four-int colours are red, green, blue, alpha; alpha 255 is fully opaque, so the 50 on the
     * spirit interior makes that fill mostly see-through.
     */
    private static final Color PERSON_CARTOUCHE_BORDER_COLOR = new Color(15, 15, 100, 192);
    private static final Color PERSON_CARTOUCHE_INTERIOR_COLOR = new Color(188, 216, 232, 202);
    private static final Color SPIRIT_CARTOUCHE_BORDER_COLOR = new Color(255, 110, 0, 250);
    private static final Color SPIRIT_CARTOUCHE_INTERIOR_COLOR = new Color(255, 255, 0, 50);
    private static final Color NO_ASPECT_CARTOUCHE_BORDER_COLOR = new Color(15, 15, 15, 192);
    private static final Color NO_ASPECT_CARTOUCHE_INTERIOR_COLOR = new Color(223, 223, 159, 192);

    private static final Color PERSON_LAYER_COLOR = new Color(0, 0, 0, 250);
    /**
     * The three-int constructor leaves alpha at 255, so this soul colour is fully opaque while the
     * person and spirit colours use alpha 250.
     */
    private static final Color SOUL_LAYER_COLOR = new Color(102, 102, 153);
    private static final Color SPIRIT_LAYER_COLOR = new Color(255, 156, 0, 250);
    private static final Font LAYER_FONT = new Font("SansSerif", Font.BOLD, 7);

    private static final Color TROPICAL_ZODIAC_COLOR = new Color(0, 0, 0, 250);
    private static final Color SIDEREAL_ZODIAC_COLOR = new Color(75, 0, 75, 250);

    private static final Color HOUSE_TEXT_COLOR = new Color(0, 0, 0, 250);
    private static final Font HOUSE_TEXT_FONT = new Font("SansSerif", Font.BOLD, 7);

    /**
     * With the boolean true, the int is read as alpha in the top byte followed by red, green and
     * blue. Here that is alpha 0x88 over grey 0x40.
     */
    private static final Color PERSON_HOUSE_WATERMARK_COLOR = new Color(0x88404040, true);
    private static final Color SOUL_HOUSE_WATERMARK_COLOR = new Color(0x889944CC, true);
    private static final Color SPIRIT_HOUSE_WATERMARK_COLOR = new Color(0xCCFF9933, true);
    private static final Font HOUSE_WATERMARK_TEXT_FONT = new Font("SansSerif", Font.BOLD, 10);

    /**
     * This map must be created at its declaration, which comes before the static block, so that
     * populatePlanetColorMap finds a non-null map. The TreeMaps at each level order their enum
     * keys by declaration order.
     */
    private static final Map<Layer, Map<Motion, Map<Temporality, Color>>> planetColorMap = new TreeMap<>();

    private static final Map<Dynamic, Color> DYNAMIC_COLOR_MAP;
    private static final Map<Element, Color> ELEMENT_COLOR_MAP;
    private static final Map<Sign, Color> SIGN_COLOR_MAP;
    private static final Map<Dynamic, Color> CROSS_COLOR_MAP;

    private static final Color CIRCLE_COLOR;
    private static final Color MAJOR_AXIS_COLOR;
    private static final Color MINOR_AXIS_COLOR;

    static {
        // Runs first because it only needs planetColorMap. Any duplicate entry thrown here leaves
        // the class unusable, because the exception surfaces as an ExceptionInInitializerError.
        populatePlanetColorMap();
        Map<Dynamic, Color> dynamicColorMap = new HashMap<Dynamic, Color>();
        dynamicColorMap.put(Dynamic.CAR, new Color(32, 32, 32));
        dynamicColorMap.put(Dynamic.FIX, new Color(80, 80, 80));
        dynamicColorMap.put(Dynamic.MUT, new Color(128, 128, 128));
        DYNAMIC_COLOR_MAP = Collections.unmodifiableMap(dynamicColorMap);

        Map<Element, Color> elementColorMap = new HashMap<Element, Color>();
        elementColorMap.put(Element.AIR, new Color(142, 139, 10));
        elementColorMap.put(Element.FIRE, new Color(197, 40, 53));
        elementColorMap.put(Element.WATER, new Color(50, 106, 158));
        elementColorMap.put(Element.EARTH, new Color(126, 70, 27));
        ELEMENT_COLOR_MAP = Collections.unmodifiableMap(elementColorMap);

        // Each sign takes its element's colour, so ELEMENT_COLOR_MAP must already be built. For
        // example, a sign whose element is FIRE maps to (197, 40, 53).
        Map<Sign, Color> signColorMap = new TreeMap<Sign, Color>();
        for (Sign sign : Sign.values()) {
            signColorMap.put(sign, ELEMENT_COLOR_MAP.get(sign.element));
        }
        SIGN_COLOR_MAP = Collections.unmodifiableMap(signColorMap);

        Map<Dynamic, Color> colorMap = new HashMap<Dynamic, Color>();
        // These share RGB values with the house watermarks and use the same alpha-first packing.
        // Mutable and fixed get the soul and spirit hues respectively.
        colorMap.put(Dynamic.CAR, new Color(0xCC606060, true));
        colorMap.put(Dynamic.MUT, new Color(0xCC9944CC, true));
        colorMap.put(Dynamic.FIX, new Color(0xCCFF9933, true));
        CROSS_COLOR_MAP = Collections.unmodifiableMap(colorMap);
        
        CIRCLE_COLOR = Color.BLACK;
        // Major and minor axes currently resolve to the same translucent dark grey.
        MAJOR_AXIS_COLOR = new Color(0xCC333333, true);
        MINOR_AXIS_COLOR = new Color(0xCC333333, true);
    }

    /**
     * Chains three lookups without null checks. Only PERSON, SIGNHOUSE, SOUL and SPIRIT are
     * filled, so any other layer gives null at the first get, and the second get then throws
     * NullPointerException.
     */
    public static Color getPlanetColor(Layer layer, Motion motion, Temporality temporality) {
        return planetColorMap.get(layer).get(motion).get(temporality);
    }

    public static Color getLayerColor(Layer layer) {
        // SOUL and SPIRIT get their own colours. The default label placed beside PERSON sends
        // every remaining layer to the person colour.
        switch (layer) {
        case SOUL: return SOUL_LAYER_COLOR;
        case SPIRIT: return SPIRIT_LAYER_COLOR;
        default:
        case PERSON:
        case SIGNHOUSE: 
        case PERSONHOUSE: 
        case SOULHOUSE:
        case SPIRITHOUSE: 
            return PERSON_LAYER_COLOR;
        }
    }
    
    /**
     * Every branch returns the same font, so the layer argument does not change the result.
     */
    public static Font getLayerFont(Layer layer) {
        switch (layer) {
        case PERSON:
        case SOUL:
        case SPIRIT:
        case SIGNHOUSE: 
        case PERSONHOUSE: 
        case SOULHOUSE:
        case SPIRITHOUSE: 
        default:
            return LAYER_FONT;
        }
    }

    public static Color getZodiacColor(Ayanamsa ayanamsa) {
        // Only TROPICAL has its own colour. The three named ayanamsas and any other value fall
        // through to the sidereal colour.
        switch (ayanamsa) {
        case TROPICAL: return TROPICAL_ZODIAC_COLOR;
        default:
        case FAGAN_BRADLEY:
        case KRISHNAMURTI:
        case RAMAN: return SIDEREAL_ZODIAC_COLOR;
        }
    }

    public static Color getHouseTextColor(Layer layer) {
        switch (layer) {
        case PERSON:
        case SOUL:
        case SPIRIT:
        case SIGNHOUSE: 
        case PERSONHOUSE: 
        case SOULHOUSE:
        case SPIRITHOUSE:
        default:
            return HOUSE_TEXT_COLOR;
        }
    }

    public static Font getHouseTextFont(Layer layer) {
        switch (layer) {
        case PERSON:
        case SOUL:
        case SPIRIT:
        case SIGNHOUSE: 
        case PERSONHOUSE: 
        case SOULHOUSE:
        case SPIRITHOUSE: 
        default:
            return HOUSE_TEXT_FONT;
        }
    }
    
    /**
     * Mirrors getLayerColor: soul and spirit watermarks are distinct, and all other layers use the
     * person watermark.
     */
    public static Color getHouseWatermarkColor(Layer layer) {
        switch (layer) {
        case SOUL: return SOUL_HOUSE_WATERMARK_COLOR;
        case SPIRIT: return SPIRIT_HOUSE_WATERMARK_COLOR;
        default:
        case PERSON:
        case SIGNHOUSE:
        case PERSONHOUSE:
        case SOULHOUSE:
        case SPIRITHOUSE:
            return PERSON_HOUSE_WATERMARK_COLOR;
        }
    }

    public static Font getHouseWatermarkTextFont(Layer layer) {
        switch (layer) {
        case PERSON:
        case SOUL:
        case SPIRIT:
        case SIGNHOUSE: 
        case PERSONHOUSE: 
        case SOULHOUSE:
        case SPIRITHOUSE:
        default:
            return HOUSE_WATERMARK_TEXT_FONT;
        }
    }

    /**
     * Soul and house layers borrow the person border. Unlike the colour lookups above, a layer
     * missing from this list throws instead of falling back.
     */
    public static Color getCartoucheBorderColor(Layer layer) {
        switch (layer) {
        case PERSON:
        case SIGNHOUSE:
        case SOUL: 
        case PERSONHOUSE: 
        case SOULHOUSE:
            return PERSON_CARTOUCHE_BORDER_COLOR;
        case SPIRIT: 
        case SPIRITHOUSE:
            return SPIRIT_CARTOUCHE_BORDER_COLOR;
        default:
            throw new RuntimeException("Cartouche Border Color Unexpected layer: " + layer);
        }
    }

    /**
     * Uses the same grouping as getCartoucheBorderColor and also throws for an unlisted layer.
     */
    public static Color getCartoucheInteriorColor(Layer layer) {
        switch (layer) {
        case PERSON:
        case SIGNHOUSE:
        case SOUL: 
        case PERSONHOUSE: 
        case SOULHOUSE:
            return PERSON_CARTOUCHE_INTERIOR_COLOR;
        case SPIRIT: 
        case SPIRITHOUSE:
            return SPIRIT_CARTOUCHE_INTERIOR_COLOR;
        default:
            throw new RuntimeException("Cartouche Color Unexpected layer: " + layer);
        }
    }

    /**
     * All layers, including any not listed, share the single no-aspect border.
     */
    public static Color getNoAspectCartoucheBorderColor(Layer layer) {
        switch (layer) {
        case PERSON:
        case SOUL:
        case SPIRIT:
        case SIGNHOUSE: 
        case PERSONHOUSE: 
        case SOULHOUSE:
        case SPIRITHOUSE:
        default:
            return NO_ASPECT_CARTOUCHE_BORDER_COLOR;
        }
    }

    public static Color getNoAspectCartoucheInteriorColor(Layer layer) {
        switch (layer) {
        case PERSON:
        case SOUL:
        case SPIRIT:
        case SIGNHOUSE: 
        case PERSONHOUSE: 
        case SOULHOUSE:
        case SPIRITHOUSE:
        default:
            return NO_ASPECT_CARTOUCHE_INTERIOR_COLOR;
        }
    }

    /**
     * Centricity picks the row of the planet map: HELIOCENTRIC maps to SPIRIT, and GEOCENTRIC or
     * any other value maps to PERSON. For example, a heliocentric TRANSIT perspective gives
     * SPIRIT, direct, TRANSIT, which is (150, 100, 0).
     */
    public static Color getDirectColor(Perspective perspective) {
        Layer layer;
        switch (perspective.centricity) {
        case HELIOCENTRIC: layer = Layer.SPIRIT; break;
        default: 
        case GEOCENTRIC: layer = Layer.PERSON; break;
        }
        return getPlanetColor(layer, Motion.direct, perspective.temporality);
    }

    /**
     * The PERSON rows must be put before the SIGNHOUSE and SOUL rows, because those rows copy the
     * PERSON colours by reading them back through getPlanetColor. Reading them earlier would throw
     * NullPointerException.
     */
    private static void populatePlanetColorMap() {
        putPlanetColor(Layer.PERSON, Motion.direct, Temporality.RADIX, new Color(  0,   0,   0, 250));
        putPlanetColor(Layer.PERSON, Motion.direct, Temporality.TRANSIT, new Color(20, 20, 220, 250));
        putPlanetColor(Layer.PERSON, Motion.direct, Temporality.PROGRESS, new Color(0, 140, 0, 250));

        putPlanetColor(Layer.PERSON, Motion.retrograde, Temporality.RADIX, new Color(90, 90, 90, 250));
        putPlanetColor(Layer.PERSON, Motion.retrograde, Temporality.TRANSIT, new Color(75, 75, 150, 250));
        putPlanetColor(Layer.PERSON, Motion.retrograde, Temporality.PROGRESS, new Color(50, 130, 50, 250));

        // SIGNHOUSE reuses the six PERSON colours, so the two layers draw planets identically.
        putPlanetColor(Layer.SIGNHOUSE, Motion.direct, Temporality.RADIX, getPlanetColor(Layer.PERSON, Motion.direct, Temporality.RADIX));
        putPlanetColor(Layer.SIGNHOUSE, Motion.direct, Temporality.TRANSIT, getPlanetColor(Layer.PERSON, Motion.direct, Temporality.TRANSIT));
        putPlanetColor(Layer.SIGNHOUSE, Motion.direct, Temporality.PROGRESS, getPlanetColor(Layer.PERSON, Motion.direct, Temporality.PROGRESS));

        putPlanetColor(Layer.SIGNHOUSE, Motion.retrograde, Temporality.RADIX, getPlanetColor(Layer.PERSON, Motion.retrograde, Temporality.RADIX));
        putPlanetColor(Layer.SIGNHOUSE, Motion.retrograde, Temporality.TRANSIT, getPlanetColor(Layer.PERSON, Motion.retrograde, Temporality.TRANSIT));
        putPlanetColor(Layer.SIGNHOUSE, Motion.retrograde, Temporality.PROGRESS, getPlanetColor(Layer.PERSON, Motion.retrograde, Temporality.PROGRESS));

        // SOUL also reuses the PERSON colours, even though getLayerColor gives SOUL its own
        // colour.
        putPlanetColor(Layer.SOUL, Motion.direct, Temporality.RADIX, getPlanetColor(Layer.PERSON, Motion.direct, Temporality.RADIX));
        putPlanetColor(Layer.SOUL, Motion.direct, Temporality.TRANSIT, getPlanetColor(Layer.PERSON, Motion.direct, Temporality.TRANSIT));
        putPlanetColor(Layer.SOUL, Motion.direct, Temporality.PROGRESS, getPlanetColor(Layer.PERSON, Motion.direct, Temporality.PROGRESS));

        putPlanetColor(Layer.SOUL, Motion.retrograde, Temporality.RADIX, getPlanetColor(Layer.PERSON, Motion.retrograde, Temporality.RADIX));
        putPlanetColor(Layer.SOUL, Motion.retrograde, Temporality.TRANSIT, getPlanetColor(Layer.PERSON, Motion.retrograde, Temporality.TRANSIT));
        putPlanetColor(Layer.SOUL, Motion.retrograde, Temporality.PROGRESS, getPlanetColor(Layer.PERSON, Motion.retrograde, Temporality.PROGRESS));

        // SPIRIT is the only other layer with its own planet palette. Its transit and progress
        // entries use the three-int constructor, so they are fully opaque, while the last
        // retrograde entry has alpha 200.
        putPlanetColor(Layer.SPIRIT, Motion.direct, Temporality.RADIX, new Color(255, 156,   0, 250));
        putPlanetColor(Layer.SPIRIT, Motion.direct, Temporality.TRANSIT, new Color(150, 100,   0));
        putPlanetColor(Layer.SPIRIT, Motion.direct, Temporality.PROGRESS, new Color(180, 160,   0));

        putPlanetColor(Layer.SPIRIT, Motion.retrograde, Temporality.RADIX, new Color(255, 180,   0, 250));
        putPlanetColor(Layer.SPIRIT, Motion.retrograde, Temporality.TRANSIT, new Color(190, 140,   0));
        putPlanetColor(Layer.SPIRIT, Motion.retrograde, Temporality.PROGRESS, new Color(210, 190,   0, 200));
    }

    /**
     * Same centricity mapping as getDirectColor, but reads the retrograde entry. For example, a
     * geocentric PROGRESS perspective gives (50, 130, 50).
     */
    public static Color getRetrogradeColor(Perspective perspective) {
        Layer layer;
        switch (perspective.centricity) {
        case HELIOCENTRIC: layer = Layer.SPIRIT; break;
        default: 
        case GEOCENTRIC: layer = Layer.PERSON; break;
        }
        return getPlanetColor(layer, Motion.retrograde, perspective.temporality);
    }

    /**
     * The zodiac's retrograde flag selects the helper, and the planet's perspective then supplies
     * the layer and time frame.
     */
    public static Color getColor(PerspectivePlanet perspectivePlanet, Zodiac zodiac) {
        return (zodiac.isRetrograde() ?
                getRetrogradeColor(perspectivePlanet.getPerspective()) :
                    getDirectColor(perspectivePlanet.getPerspective()));
    }

    /**
     * Creates the inner maps on first use of each layer and motion. Each layer, motion and
     * time-frame triple may be stored only once; a second put throws IllegalArgumentException
     * naming both colours.
     */
    private static void putPlanetColor(Layer layer, Motion motion, Temporality temporality, Color color) {
        if (!planetColorMap.containsKey(layer)) {
            planetColorMap.put(layer, new TreeMap<Motion, Map<Temporality,Color>>());
        }
        if (!planetColorMap.get(layer).containsKey(motion)) {
            planetColorMap.get(layer).put(motion, new TreeMap<Temporality, Color>());
        }
        if (!planetColorMap.get(layer).get(motion).containsKey(temporality)) {
            planetColorMap.get(layer).get(motion).put(temporality, color);
        } else {
            throw new IllegalArgumentException(String.format("Planet color (%s, %s, %s) mulitple defined: %s and %s", 
                    layer, motion, temporality, planetColorMap.get(layer).get(motion).get(temporality), color));
        }
    }

    /**
     * Returns the colour derived from the sign's element. Null is returned only if that element
     * had no entry when the table was built.
     */
    public static Color getSignColor(Sign sign) {
        return SIGN_COLOR_MAP.get(sign);
    }

    public static Color getDynamicColor(Dynamic dynamic) {
        return DYNAMIC_COLOR_MAP.get(dynamic);
    }

    public static Color getElementColor(Element element) {
        return ELEMENT_COLOR_MAP.get(element);
    }

    /**
     * Backed by the cross table, not DYNAMIC_COLOR_MAP, so the same Dynamic value yields a
     * different, translucent colour here.
     */
    public static Color getCrossColor(Dynamic dynamic) {
        return CROSS_COLOR_MAP.get(dynamic);
    }

    public static Color getCircleColor() {
        return CIRCLE_COLOR;
    }
    
    public static Color getMajorAxisColor() {
        return MAJOR_AXIS_COLOR;
    }
    
    public static Color getMinorAxisColor() {
        return MINOR_AXIS_COLOR;
    }
}
