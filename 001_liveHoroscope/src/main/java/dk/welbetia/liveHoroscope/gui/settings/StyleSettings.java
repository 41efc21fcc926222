/*
 * Holds the fixed color palette for drawing a horoscope as static, unmodifiable lookup tables
 * keyed by sign, element, dynamic and house system, and an immutable instance that carries
 * per-chart display switches. The static blocks run in textual order when the class loads, so each
 * map is filled during class initialization before the static getters read it. The getters look a
 * key up and return null for a key a map lacks. Instances are snapshots built from the constructor
 * flags, with chart dimensions fixed at 1000 by 1000.
 */
package dk.welbetia.liveHoroscope.gui.settings;

import dk.welbetia.liveHoroscope.astro.calc.HouseSystem;
import dk.welbetia.liveHoroscope.astro.model.ruler.RulerLevel;
import dk.welbetia.liveHoroscope.astro.model.sign.Dynamic;
import dk.welbetia.liveHoroscope.astro.model.sign.Element;
import dk.welbetia.liveHoroscope.astro.model.sign.Sign;
import dk.welbetia.liveHoroscope.gui.kind.Gravity;

import java.awt.Color;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Style settings for the horoscope gui.
 *
 */
public class StyleSettings {

  private final static Color AIR_COLOR = new Color(142, 139, 10);
  private final static Color FIRE_COLOR = new Color(197, 40, 53);
  private final static Color WATER_COLOR = new Color(50, 106, 158);
  private final static Color EARTH_COLOR = new Color(126, 70, 27);

  private final static Color CARDINAL_COLOR = new Color(32, 32, 32);
  private final static Color FIXED_COLOR = new Color(80, 80, 80);
  private final static Color MUTABLE_COLOR = new Color(128, 128, 128);

  /**
   * Color(int, true) reads the top byte as alpha, so 0xCC gives alpha 204 of 255 over RGB
   * 0x333333; the major and minor axis colors are equal in value.
   */
  private final static Color MAJOR_AXIS_COLOR = new Color(0xCC333333, true);
  private final static Color MINOR_AXIS_COLOR = new Color(0xCC333333, true);
  private final static Color MAJOR_AXIS_TEXT_COLOR = new Color(0xDD222222, true);
  private final static Color MINOR_AXIS_TEXT_COLOR = new Color(0xDD333333, true);

  public final static Map<HouseSystem, Color> HOUSE_SYSTEM_COLOR_MAP;
  static {
    Map<HouseSystem, Color> map = new HashMap<>();
    // Placidus reuses the minor axis color rather than a house-system tint of its own.
    map.put(HouseSystem.PLACIDUS, MINOR_AXIS_COLOR);
    map.put(HouseSystem.KOCH, new Color(0x88663300, true));
    map.put(HouseSystem.CAMPANUS, new Color(0x88660033, true));
    map.put(HouseSystem.REGIOMONTANUS, new Color(0x88336600, true));
    map.put(HouseSystem.HORIZONTAL, new Color(0x88330066, true));
    map.put(HouseSystem.EQUAL, new Color(0x88006633, true));
    map.put(HouseSystem.PORPHYRIUS, new Color(0x88003366, true));
    // Any house system not listed above gets this shared color from the loop below, so the map
    // holds an entry for every HouseSystem value and getHouseSystemColor returns null only for a
    // null key.
    Color otherColor = new Color(0x88221166, true);
    for (HouseSystem houseSystem : HouseSystem.values()) {
      if (map.get(houseSystem) == null) {
        map.put(houseSystem, otherColor);
      }
    }
    HOUSE_SYSTEM_COLOR_MAP = Collections.unmodifiableMap(map);
  }

  /**
   * A second per-Dynamic table, separate from DYNAMIC_COLOR_MAP below: these colors carry alpha
   * 0xCC, while DYNAMIC_COLOR_MAP uses opaque colors built from RGB only.
   */
  public final static Map<Dynamic, Color> CROSS_COLOR_MAP;
  static {
    Map<Dynamic, Color> map = new HashMap<>();
    map.put(Dynamic.CAR, new Color(0xCC606060, true));
    map.put(Dynamic.MUT, new Color(0xCC9944CC, true));
    map.put(Dynamic.FIX, new Color(0xCCFF9933, true));
    CROSS_COLOR_MAP = Collections.unmodifiableMap(map);
  }

  public final static Color majorAxisColor = MAJOR_AXIS_COLOR;
  public final static Color minorAxisColor = MINOR_AXIS_COLOR;
  public final static Color majorAxisTextColor = MAJOR_AXIS_TEXT_COLOR;
  public final static Color minorAxisTextColor = MINOR_AXIS_TEXT_COLOR;
  public final static Color circleColor = Color.BLACK;
  public final static Color borderCircleColor = Color.GRAY;

  public static final Map<Sign, Color> SIGN_COLOR_MAP;
  static {
    // A TreeMap keeps the signs in enum order when iterated. Each sign takes the color of its
    // element; a sign whose element matches no case gets no entry, and getColor returns null for
    // it.
    Map<Sign, Color> signColorMap = new TreeMap<>();
    for (Sign sign : Sign.values()) {
      Element element = sign.element;
      switch (element) {
        case AIR :
          signColorMap.put(sign, AIR_COLOR);
          break;
        case FIR :
          signColorMap.put(sign, FIRE_COLOR);
          break;
        case WAT :
          signColorMap.put(sign, WATER_COLOR);
          break;
        case EAR :
          signColorMap.put(sign, EARTH_COLOR);
          break;
      }
    }
    SIGN_COLOR_MAP = Collections.unmodifiableMap(signColorMap);
  }

  public static final Map<Dynamic, Color> DYNAMIC_COLOR_MAP;
  static {
    Map<Dynamic, Color> dynamicColorMap = new HashMap<>();
    dynamicColorMap.put(Dynamic.CAR, CARDINAL_COLOR);
    dynamicColorMap.put(Dynamic.FIX, FIXED_COLOR);
    dynamicColorMap.put(Dynamic.MUT, MUTABLE_COLOR);
    DYNAMIC_COLOR_MAP = Collections.unmodifiableMap(dynamicColorMap);
  }

  /**
   * Declared here but assigned in the static block after the getters; it is still set during class
   * initialization, before getElementColor is called from outside.
   */
  public static final Map<Element, Color> ELEMENT_COLOR_MAP;
  public static Color getColor(Sign sign) {
    return SIGN_COLOR_MAP.get(sign);
  }
  public static Color getDynamicColor(Dynamic dynamic) {
    return DYNAMIC_COLOR_MAP.get(dynamic);
  }
  public static Color getElementColor(Element element) {
    return ELEMENT_COLOR_MAP.get(element);
  }
  public static Color getHouseSystemColor(HouseSystem houseSystem) {
    return HOUSE_SYSTEM_COLOR_MAP.get(houseSystem);
  }
  static {
    Map<Element, Color> elementColorMap = new HashMap<>();
    elementColorMap.put(Element.AIR, AIR_COLOR);
    elementColorMap.put(Element.FIR, FIRE_COLOR);
    elementColorMap.put(Element.WAT, WATER_COLOR);
    elementColorMap.put(Element.EAR, EARTH_COLOR);
    ELEMENT_COLOR_MAP = Collections.unmodifiableMap(elementColorMap);
  }

  public final boolean centerGravity;
  public final boolean nonPlanetAspectsEnabled;
  public final boolean parsFortunaPlanetEnabled;
  public final boolean houseNumberEnabled;
  public final RulerLevel houseNumberLevel;
  public final boolean horoscopeBorderEnabled;
  public final boolean ceresTransitEnabled;
  /**
   * The four chart dimensions are fixed initializers, not constructor arguments, so every instance
   * reports 1000 by 1000.
   */
  public final int radixHoroscopeDimensionWdith = 1000;
  public final int radixHoroscopeDimensionHeight = 1000;
  public final int predictionHoroscopeDimensionWidth = 1000;
  public final int predictionHoroscopeDimensionHeight = 1000;

  public StyleSettings(
      boolean centerGravity,
      boolean nonPlanetAspectsEnabled,
      boolean parsFortunaPlanetEnabled,
      boolean houseNumberEnabled,
      RulerLevel houseNumberLevel,
      boolean horoscopeBorderEnabled,
      boolean ceresTransitEnabled) {
    super();
    this.centerGravity = centerGravity;
    this.nonPlanetAspectsEnabled = nonPlanetAspectsEnabled;
    this.parsFortunaPlanetEnabled = parsFortunaPlanetEnabled;
    this.houseNumberEnabled = houseNumberEnabled;
    this.houseNumberLevel = houseNumberLevel;
    this.horoscopeBorderEnabled = horoscopeBorderEnabled;
    this.ceresTransitEnabled = ceresTransitEnabled;
  }

  public Gravity getGravity() {
    // True gives Gravity.CENTER and false gives Gravity.VERTICAL; no other layout can come from
    // this flag.
    return (centerGravity ? Gravity.CENTER : Gravity.VERTICAL);
  }
}
