/*
 * Builds one flat string map describing two birth charts, so that synastry interpretation rules
 * can look up values such as a planet's sign or house by name. The constructor runs getDataFields
 * once per chart with suffix "1" or "2" and merges both results into a single sorted map, which
 * containsKey and get then query. getDataFields builds a horoscope context for its chart and reads
 * identity, place, date and time fields, then the sign, element and house of axes and planets from
 * the context's calculator. Aspect names get a second lookup with their first two fields swapped,
 * so either ordering of the pair finds the same entry.
 */
package dk.welbetia.liveHoroscope.reading.synastry;

import dk.welbetia.liveHoroscope.astro.calc.Centricity;
import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.calc.ephemeris.PlanetCalculator;
import dk.welbetia.liveHoroscope.astro.context.HoroscopeContext;
import dk.welbetia.liveHoroscope.config.ForecastData;
import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.astro.model.house.Axis;
import dk.welbetia.liveHoroscope.astro.model.house.House;
import dk.welbetia.liveHoroscope.astro.nati.AstroPlaceTime;
import dk.welbetia.liveHoroscope.astro.nati.NatiKind;
import dk.welbetia.liveHoroscope.astro.time.AstroZonedDateTime;
import dk.welbetia.liveHoroscope.config.HoroscopeConfig;
import dk.welbetia.liveHoroscope.config.Layer;
import dk.welbetia.liveHoroscope.config.PlanetConfigContext;
import dk.welbetia.liveHoroscope.gui.document.Document;

import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Map;
import java.util.TreeMap;

/**
 * Attributes (properties) for the two charts of a synastry reading.
 * <p/>
 * Read chart attributes into a map keyed by a name suffixed with the chart
 * number (1 or 2).
 * <p/>
 * EXAMPLES:
 * <pre>
 *   name1         # Name of native 1
 *   date2         # Birth date of native 2
 *   time2         # Birth time of native 2
 *   sun1.sign     # Planet Sun, native 1, zodiac sign
 *   sun2.element  # Planet Sun, native 2, element of zodiac sign
 *   sun1.house    # Planet Sun, native 1, house number
 * </pre>
 */
public class ChartAttributes {

  private final Map<String, String> chartAttributeMap;

  public ChartAttributes(HoroscopeConfig horoscopeConfig, RadixData firstRadixData, RadixData secondRadixData) {
    this.chartAttributeMap = new TreeMap<>();
    // Every key built by getDataFields ends its first dot-field with the suffix, so the two
    // charts' entries never overwrite each other.
    chartAttributeMap.putAll(getDataFields(horoscopeConfig, firstRadixData, "1"));
    chartAttributeMap.putAll(getDataFields(horoscopeConfig, secondRadixData, "2"));
  }

  /**
   * An exact match is tried first; only a name ending in ".aspect" gets the swapped retry.
   */
  public boolean containsKey(String name) {
    boolean result = false;
    if (chartAttributeMap.containsKey(name)) {
      result = true;
    } else if (isAspectKey(name)) {
      result = chartAttributeMap.containsKey(swapAspectKey(name));
    }
    verbose("containsKey(%s)= %s", name, result);
    return result;
  }

  /**
   * Returns null when neither the exact nor the swapped aspect key is present.
   */
  public String get(String name) {
    String result = null;
    if (chartAttributeMap.containsKey(name)) {
      result = chartAttributeMap.get(name);
    } else if (isAspectKey(name)) {
      result = chartAttributeMap.get(swapAspectKey(name));
    }
    verbose("get(%s)= %s", name, result);
    return result;
  }

  public boolean isSignKey(String name) {
    return name.endsWith(".sign");
  }
  public boolean isHouseKey(String name) {
    return name.endsWith(".house");
  }
  public boolean isAspectKey(String name) {
    return name.endsWith(".aspect");
  }

  // Swaps the first two dot-separated fields of an aspect key
  private String swapAspectKey(String name) {
    // The limit of 3 keeps any further dots inside the last field, e.g. "sun1.moon2.aspect"
    // becomes "moon2.sun1.aspect". A name with fewer than two dots has no fields[2] and throws
    // ArrayIndexOutOfBoundsException.
    String[] fields = name.split("[.]", 3);
    return fields[1] + "." + fields[0] + "." + fields[2];
  }

  private Map<String, String> getDataFields(HoroscopeConfig horoscopeConfig, RadixData radixData, String suffix) {
    Document<HoroscopeConfig> horoscopeConfigDoc = Document.of(horoscopeConfig);
    Document<RadixData> radixDataDoc = Document.of(radixData);
    // HoroscopeContext.of also needs a forecast document; only radix values are read below, and
    // this one is created for the current moment.
    Document<ForecastData> forecastDataDoc = Document.of(ForecastData.now(""));
    HoroscopeContext horoscopeContext = HoroscopeContext.of(horoscopeConfigDoc, radixDataDoc, forecastDataDoc);
    PlanetConfigContext planetConfig = horoscopeContext.getPlanetConfigContext();
    PlanetCalculator calculator = horoscopeContext.getPlanetCalculator();

    Map<String, String> map = new TreeMap<>();

    // Extract individual attribute values
    map.put("name" + suffix, radixData.getName());
    // A chart with no kind is stored as the lowercased name of NatiKind.other.
    if (radixData.getKind() != null) {
      map.put("kind" + suffix, radixData.getKind().name().toLowerCase());
    } else {
      map.put("kind" + suffix, NatiKind.other.name().toLowerCase());
    }

    AstroPlaceTime natiPlaceTime = radixData.getAstroPlaceTime();

    if (natiPlaceTime.place != null) {
      // The country name is stored only when a country code is present; otherwise, or with no
      // place at all, "N/A" is used.
      if (natiPlaceTime.place.getCountryCode() != null) {
        map.put("country" + suffix, natiPlaceTime.place.getCountryName());
      } else {
        map.put("country" + suffix, "N/A");
      }
      if (natiPlaceTime.place.getName() != null) {
        map.put("city" + suffix, natiPlaceTime.place.getName());
      } else {
        map.put("city" + suffix, "N/A");
      }
    } else {
      map.put("country" + suffix, "N/A");
      map.put("city" + suffix, "N/A");
    }

    AstroZonedDateTime azdt = natiPlaceTime.getAzdt();
    // The long localized date style follows the JVM default locale, so the text differs between
    // machines. The time uses LocalTime.toString, e.g. "14:05", and the zone the offset text, e.g.
    // "+01:00" or "Z".
    map.put("date" + suffix, azdt.toAstroLocalDate().toGregorianLocalDate().format(DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG)));
    map.put("time" + suffix, azdt.toAstroLocalTime().toLocalTime().toString());
    map.put("zone" + suffix, azdt.getOffset().toString());

    for (Axis axis : Axis.values()) {
      // The key uses only the first two letters of the axis name, e.g. a name "ABCD" gives "ab1".
      // Two axes sharing those letters would overwrite each other, and a one-letter name would
      // throw.
      String baseName = axis.name().toLowerCase().substring(0, 2) + suffix;
      Zodiac axisZodiac = calculator.getRadixAxisMap().get(axis);
      map.put(baseName + ".sign", axisZodiac.sign.name().toLowerCase());
      map.put(baseName + ".element", axisZodiac.sign.element.name().toLowerCase());
    }

    for (Planet planet : Planet.HOROSCOPE_PLANETS) {
      String baseName = planet.name().toLowerCase() + suffix;
      // Planets use geocentric positions, and houses come from the PERSON layer's house map.
      Zodiac planetZodiac = calculator.getRadixPlanet(Centricity.GEOCENTRIC, planet);
      House planetHouse = calculator.getRadixHouseMap(Layer.PERSON).findHouseAt(planetZodiac);
      map.put(baseName + ".sign", planetZodiac.sign.name().toLowerCase());
      map.put(baseName + ".element", planetZodiac.sign.element.name().toLowerCase());
      map.put(baseName + ".house", Integer.toString(planetHouse.number));
    }
    // The key prefix comes from the configured planet's name, so it can change with the planet
    // configuration.
    Planet planet = planetConfig.configure(Planet.PARS_FORTUNA);
    String baseName = planet.name().toLowerCase() + suffix;
    Zodiac parsFortunaZodiac = calculator.getRadixPlanet(Centricity.GEOCENTRIC, planet);
    House parsFortunaHouse = calculator.getRadixHouseMap(Layer.PERSON).findHouseAt(parsFortunaZodiac);
    map.put(baseName + ".sign", parsFortunaZodiac.sign.name().toLowerCase());
    map.put(baseName + ".element", parsFortunaZodiac.sign.element.name().toLowerCase());
    map.put(baseName + ".house", Integer.toString(parsFortunaHouse.number));
    Planet nodePlanet = planetConfig.configure(Planet.NORTH_NODE);
    // Unlike Pars Fortuna, the north node's prefix is fixed as "north_node" whichever planet the
    // configuration returns.
    String nodeBaseName = "north_node" + suffix;
    Zodiac nodeZodiac = calculator.getRadixPlanet(Centricity.GEOCENTRIC, nodePlanet);
    House nodeHouse = calculator.getRadixHouseMap(Layer.PERSON).findHouseAt(nodeZodiac);
    map.put(nodeBaseName + ".sign", nodeZodiac.sign.name().toLowerCase());
    map.put(nodeBaseName + ".element", nodeZodiac.sign.element.name().toLowerCase());
    map.put(nodeBaseName + ".house", Integer.toString(nodeHouse.number));

    return map;
  }


  /**
   * The body is empty, so the verbose calls above produce no output.
   */
  private void verbose(String format, Object... args) {
  }

}
