package dk.welbetia.liveHoroscope.reading;

import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.calc.chart.RadixChartCalculator;
import dk.welbetia.liveHoroscope.astro.model.Perspective;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.astro.model.aspect.AspectKind;
import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.astro.model.house.Axis;
import dk.welbetia.liveHoroscope.astro.nati.AstroPlaceTime;
import dk.welbetia.liveHoroscope.astro.time.AstroZonedDateTime;
import dk.welbetia.liveHoroscope.script.RadixScript;

import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Map;
import java.util.TreeMap;

/**
 * The data fields of the natal chart.
 * The fields are in a map, keyed by the field name.
 */
public class ChartAttributes {
    /** The data fields of the natal chart. */
    private final Map<String, String> chartAttributeMap;



    /**
     * Attributes are computed once, from the chart calculated with the personal radix script.
     */
    public ChartAttributes(RadixData radixData) {
        RadixChartCalculator calculator = new RadixChartCalculator(radixData, RadixScript.personalRadix());
        this.chartAttributeMap = getDataFields(calculator);
    }

    /**
     * An aspect key also matches with its two planet names swapped, so callers need not know the
     * stored planet order.
     */
    public boolean containsKey(String name) {
        if (chartAttributeMap.containsKey(name)) return true;
        if (isAspectKey(name)) return chartAttributeMap.containsKey(swapAspectKey(name));
        return false;
    }

    public String get(String name) {
        if (chartAttributeMap.containsKey(name)) return chartAttributeMap.get(name);
        if (isAspectKey(name)) return chartAttributeMap.get(swapAspectKey(name));
        return null;
    }



    /** Returns true, if name specifies a sign, that is if name ends with ".sign". */
    public boolean isSignKey(String name) {
        return name.endsWith(".sign");
    }

    /** Returns true, if name specifies a house, that is if name ends with ".house". */
    public boolean isHouseKey(String name) {
        return name.endsWith(".house");
    }

    /** Returns true, if name specifies an aspect, that is if name ends with ".aspect" */
    public boolean isAspectKey(String name) {
        return name.endsWith(".aspect");
    }

    /** The sorting order of planets means that an aspect formula might have to be swapped,
     * to be found in the map. Ex.: "b.a.aspect" -> "a.b.aspect". */
    private String swapAspectKey(String name) {
        // Expects two names before ".aspect", e.g. "mars.sun.aspect" gives "sun.mars.aspect". A
        // key like "x.aspect" has no fields[2].
        String[] fields = name.split("[.]", 3);
        return fields[1] + "." + fields[0] + "." + fields[2];
    }

    private Map<String, String> getDataFields(RadixChartCalculator calculator) {
        Map<String, String> map = new TreeMap<>();

        // Add nati attributes: name, kind, place, date, time
        map.put("name", calculator.getRadixData().getName());
        // Without a kind, no "kind" key is added, and containsKey("kind") is false.
        if (calculator.getRadixData().getKind() != null) map.put("kind", calculator.getRadixData().getKind().toString().toLowerCase());
        AstroPlaceTime natiPlaceTime = calculator.getRadixData().getAstroPlaceTime();
        map.put("country", natiPlaceTime.place.getCountryName());
        map.put("city", natiPlaceTime.place.getName());
        AstroZonedDateTime azdt = natiPlaceTime.getAzdt();
        // A localized long date uses the JVM's default locale, so the text differs between
        // machines.
        map.put("date", azdt.toAstroLocalDate().toGregorianLocalDate().format(DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG)));
        // LocalTime.toString omits zero seconds, e.g. "14:30" rather than "14:30:00".
        map.put("time", azdt.toAstroLocalTime().toLocalTime().toString() + " " + azdt.timeZoneShortName());

        // Add axis positions, named by the first two letters of the axis
        for (Axis axis : Axis.values()) {
            // Keys use only the first two letters of the axis name. If two axes shared those
            // letters, the later one would overwrite the earlier.
            String baseName = axis.toString().toLowerCase().substring(0,2);
            Zodiac zodiac = calculator.getAxisMap().get(axis);
            map.put(baseName + ".sign", zodiac.sign.toString().toLowerCase());
        }

        // Add planet positions and house placements: sun, moon, ...
        for (Planet planet : Planet.HOROSCOPE_PLANETS) {
            String baseName = planet.toString().toLowerCase();
            PerspectivePlanet perspectivePlanet = PerspectivePlanet.of(Perspective.RADIX, planet);
            Zodiac zodiac = calculator.getPlanetMap().get(perspectivePlanet);
            map.put(baseName + ".sign", zodiac.sign.toString().toLowerCase());
            // The house value is the number of the house that contains the planet's zodiac
            // position, as a decimal string.
            map.put(baseName + ".house", Integer.toString(calculator.houseAt(zodiac).number));
        }

        // Add special points: pars fortuna
        {
            Planet planet = Planet.PARS_FORTUNA;
            String baseName = planet.toString().toLowerCase();
            PerspectivePlanet perspectivePlanet = PerspectivePlanet.of(Perspective.RADIX, planet);
            Zodiac zodiac = calculator.getPlanetMap().get(perspectivePlanet);
            map.put(baseName + ".sign", zodiac.sign.toString().toLowerCase());
            map.put(baseName + ".house", Integer.toString(calculator.houseAt(zodiac).number));
        }

        // Add the lunar node.
        {
            Planet planet = Planet.NORTH_NODE;
            String baseName = planet.toString().toLowerCase();
            PerspectivePlanet perspectivePlanet = PerspectivePlanet.of(Perspective.RADIX, planet);
            Zodiac zodiac = calculator.getPlanetMap().get(perspectivePlanet);
            map.put(baseName + ".sign", zodiac.sign.toString().toLowerCase());
            map.put(baseName + ".house", Integer.toString(calculator.houseAt(zodiac).number));
        }

        // Add planetary aspects
        // <first planet>.<second planet>.aspect = <aspect kind>
        Map<Planet, Map<Planet, AspectKind>> aspectMap = new TreeMap<>();

        // Planet-planet angular aspects
        calculator.getGroupAngularAspects().forEach(a -> {
            a.t1.getPlanets().forEach(pp1 -> {
                a.t2.getPlanets().forEach(pp2 -> {
                    Planet p1, p2;
                    // Puts the lower planet first, so that each pair has a single key form, which
                    // swapAspectKey can reach from the other order.
                    if (pp1.planet.compareTo(pp2.planet) < 0) {
                        p1 = pp1.planet;
                        p2 = pp2.planet;
                    } else {
                        p1 = pp2.planet;
                        p2 = pp1.planet;
                    }
                    if (!aspectMap.containsKey(p1)) aspectMap.put(p1, new TreeMap<>());
                    aspectMap.get(p1).put(p2, a.aspectKind);
                });
            });
        });

        // Planets in the same group are in conjunction with each other
        calculator.getPlanetGroups().forEach(pg -> {
            pg.getPlanets().forEach(pp1 -> {
                Planet p1 = pp1.planet;
                pg.getPlanets().forEach(pp2 -> {
                    Planet p2 = pp2.planet;
                    // Skips a planet paired with itself and adds each pair only once.
                    if (p1.compareTo(p2) < 0) {
                        if (!aspectMap.containsKey(p1)) aspectMap.put(p1, new TreeMap<>());
                        aspectMap.get(p1).put(p2, AspectKind.CONJUNCTION);
                    }
                });
            });
        });

        // Add the aspects to the attribute map
        aspectMap.forEach((p1, m) -> {
            String p1Name = p1.toString().toLowerCase();
            m.forEach((p2, a) -> {
                String p2Name = p2.toString().toLowerCase();
                map.put(p1Name + "." + p2Name + ".aspect", a.toString().toLowerCase());
            });
        });

        return map;
    }

}
