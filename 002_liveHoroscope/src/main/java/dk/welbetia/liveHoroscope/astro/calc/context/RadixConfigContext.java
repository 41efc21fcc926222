/*
 * Derives, for one radix and one horoscope configuration, the values each horoscope layer needs:
 * house system, houses, planet positions, the display, analysis and ray-triangle planet sets,
 * aspects, planet groups and relocated chart positions. The constructor fixes the ayanamsa, the
 * planet configuration and the ayanamsa-adjusted ephemeris. It then wires one MemoryMap per value,
 * each built from a function of the layer, and these functions read one another: aspects draw on
 * display planets and the centricity planet map, planet-group aspects on aspects, and ray
 * triangles on ray-triangle planets. Aspect values exist only for PERSON and SIGNHOUSE, and ray
 * triangles only for SOUL and SPIRIT; other layers throw IllegalArgumentException. Two plain maps
 * hold position maps, filled on the first request for each layer.
 */
package dk.welbetia.liveHoroscope.astro.calc.context;

import dk.welbetia.liveHoroscope.astro.calc.Ayanamsa;
import dk.welbetia.liveHoroscope.astro.calc.HouseSystem;
import dk.welbetia.liveHoroscope.astro.calc.Temporality;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.calc.ephemeris.ConfigRadixEphemeris;
import dk.welbetia.liveHoroscope.astro.calc.positions.Aspect;
import dk.welbetia.liveHoroscope.astro.calc.positions.AspectsPair;
import dk.welbetia.liveHoroscope.astro.calc.positions.CentricityPlanetMap;
import dk.welbetia.liveHoroscope.astro.calc.positions.HouseMap;
import dk.welbetia.liveHoroscope.astro.calc.positions.PlanetGroupList;
import dk.welbetia.liveHoroscope.astro.calc.positions.RayTriangleMap;
import dk.welbetia.liveHoroscope.astro.calc.positions.Relocator;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.astro.model.PlanetGroup;
import dk.welbetia.liveHoroscope.astro.model.aspect.rule.AspectRule;
import dk.welbetia.liveHoroscope.config.HoroscopeConfig;
import dk.welbetia.liveHoroscope.config.Layer;
import dk.welbetia.liveHoroscope.config.PlanetConfig;
import dk.welbetia.liveHoroscope.util.MemoryMap;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;

/**
 * Performance cache of calculation values for a given radix and horoscope configuration.
 */
public class RadixConfigContext {

    private final RadixContext radixContext;
    private final HoroscopeConfig config;
    private final Ayanamsa ayanamsa;
    private final PlanetConfig planetConfig;
    private final ConfigRadixEphemeris configRadixEphemeris;
    private final MemoryMap<Layer, HouseSystem> houseSystemMemoryMap;
    private final MemoryMap<Layer, HouseMap> houseMemoryMap;
    private final MemoryMap<Layer, CentricityPlanetMap> centricityPlanetMapMemoryMap;
    private final MemoryMap<Layer, SortedSet<PerspectivePlanet>> displayPlanetsMemoryMap;
    private final MemoryMap<Layer, SortedSet<PerspectivePlanet>> analysisPlanetsMemoryMap;
    private final MemoryMap<Layer, SortedSet<PerspectivePlanet>> rayTrianglePlanetsMemoryMap;
    private final MemoryMap<Layer, AspectsPair<PerspectivePlanet>> aspectsPairMemoryMap;
    private final MemoryMap<Layer, AspectsPair<PlanetGroup>> planetGroupAspectsPairMemoryMap;
    private final MemoryMap<Layer, RayTriangleMap> rayTrianglesMemoryMap;
    private final Map<Layer, Map<PerspectivePlanet, Zodiac>> relocatedRadixDisplayPlanetMap = new TreeMap<>();
    private final Map<Layer, Map<PerspectivePlanet, Zodiac>> radixDisplayPlanetMap = new TreeMap<>();

    /**
     * Instances are made only through of, which RadixContext.getRadixConfigContext calls with
     * itself as the radix context.
     */
    private RadixConfigContext(RadixContext radixContext, HoroscopeConfig config) {
        this.radixContext = radixContext;
        this.config = config;
        // The ayanamsa is read first because the day-birth test and the ephemeris wrapper on the
        // next lines both depend on it.
        this.ayanamsa = config.getAyanamsa();
        // The radix context decides day or night birth for this ayanamsa, and that flag goes into
        // the planet configuration together with the config's Pars Fortuna and node methods.
        this.planetConfig = PlanetConfig.of(radixContext.getIsDayBirth(ayanamsa),
                                            config.getParsFortunaMethod(),
                                            config.getNodeMethod());
        this.configRadixEphemeris = ConfigRadixEphemeris.of(radixContext.getRadixEphemeris(), ayanamsa);

        // Only PERSON takes its house system from the config; every other layer uses whole-sign
        // houses.
        this.houseSystemMemoryMap = new MemoryMap<Layer,HouseSystem>(layer -> {
            switch (layer) {
                case PERSON: { return config.getPersonConfig().getHouseSystem(); }
                default: { return HouseSystem.WHOLE_SIGN; }
                }});
        // Houses, and the centricity planet map below, are both computed from the radix ephemeris
        // with the layer's house system, so changing the house-system rule changes both.
        this.houseMemoryMap = new MemoryMap<Layer,HouseMap>(layer ->
            radixContext.getRadixEphemeris().getHouseMap(ayanamsa, houseSystemMemoryMap.get(layer)));
        this.centricityPlanetMapMemoryMap = MemoryMap.of(layer -> {
            HouseSystem houseSystem = houseSystemMemoryMap.get(layer);
            return radixContext.getRadixEphemeris().getPlanetMap(ayanamsa, houseSystem);
        });
        // Display planets come from the layer's own config section; PERSON and any layer not named
        // fall to the person config.
        this.displayPlanetsMemoryMap = new MemoryMap<Layer,SortedSet<PerspectivePlanet>>(layer -> {
            Collection<PerspectivePlanet> displayPlanets;
            switch (layer) {
                case SIGNHOUSE: { displayPlanets = config.getSignhouseConfig().getDisplayPlanets(); break; }
                case SOUL: { displayPlanets = config.getSoulConfig().getDisplayPlanets(); break; }
                case SPIRIT: { displayPlanets = config.getSpiritConfig().getDisplayPlanets(); break; }
                default: { displayPlanets = config.getPersonConfig().getDisplayPlanets(); break; }
                }
            // Each listed planet is resolved through planetConfig, and only radix planets that are
            // not axes are kept, so an axis listed in the config is dropped here.
            List<PerspectivePlanet> planets = displayPlanets.stream()
                .map(planetConfig::getConfigured)
                .filter(PerspectivePlanet::isRadix)
                .filter(pp -> !pp.isAxis())
                .collect(Collectors.toList());
            // Non-PERSON layers always show the radix AC and MC, added after the axis filter so
            // they survive it; the TreeSet then sorts the planets and drops duplicates.
            if (layer != Layer.PERSON)
                { planets.add(PerspectivePlanet.RADIX_AC);
                  planets.add(PerspectivePlanet.RADIX_MC); }
            return new TreeSet<PerspectivePlanet>(planets);
        });

        // Only PERSON and SIGNHOUSE get analysis planets; other layers get an empty immutable set
        // rather than an error.
        this.analysisPlanetsMemoryMap = new MemoryMap<Layer,SortedSet<PerspectivePlanet>>(layer -> {
            switch(layer) {
            case PERSON:
                return planetConfig.configurePlanets(config.getPersonConfig().getAnalysisPlanets());
            case SIGNHOUSE:
                return planetConfig.configurePlanets(config.getSignhouseConfig().getAnalysisPlanets());
            default:
                return Collections.emptySortedSet(); //Analyser understøttes ikke for soul og spirit horoskopet
            }});

        // Ray-triangle planets exist only for SOUL and SPIRIT; other layers get an empty immutable
        // set.
        this.rayTrianglePlanetsMemoryMap = new MemoryMap<Layer,SortedSet<PerspectivePlanet>>(layer -> {
            switch (layer) {
            case SOUL:
                return planetConfig.configurePlanets(config.getSoulConfig().getRayTrianglePlanets());
            case SPIRIT:
                return planetConfig.configurePlanets(config.getSpiritConfig().getRayTrianglePlanets());
            default:
                return Collections.emptySortedSet(); //Ray trekanter understøttes ikke for signhouse og person horoskopet
            }});

        this.aspectsPairMemoryMap = new MemoryMap<Layer,AspectsPair<PerspectivePlanet>>(layer -> {
            SortedSet<PerspectivePlanet> displayPlanets = getDisplayPlanets(layer);
            boolean splitSignConjunctions;
            List<AspectRule> aspectRules;
            List<AspectRule> dashedAspectRules;
            // PERSON never splits sign conjunctions, whatever the config holds; SIGNHOUSE reads
            // the flag from its own section.
            switch (layer) {
            case PERSON:
                splitSignConjunctions = false;
                aspectRules = config.getPersonConfig().getAspectRules();
                dashedAspectRules = config.getPersonConfig().getDashedAspectRules();
                break;
            case SIGNHOUSE:
                splitSignConjunctions = config.getSignhouseConfig().getSplitSignConjunctions();
                aspectRules = config.getSignhouseConfig().getAspectRules();
                dashedAspectRules = config.getSignhouseConfig().getDashedAspectRules();
                break;
            default:
                throw new IllegalArgumentException(String.format("Aspekter understøttes ikke af horoskop %s", layer));
            }
            // Both rule lists keep only radix rules and bind each one to this planet
            // configuration, which carries the day-birth flag.
            aspectRules = aspectRules.stream()
                .filter(AspectRule::isRadix)
                .map(ar -> ar.configure(planetConfig))
                .collect(Collectors.toList());
            dashedAspectRules = dashedAspectRules.stream()
                .filter(AspectRule::isRadix)
                .map(ar -> ar.configure(planetConfig))
                .collect(Collectors.toList());
            // The aspect calculation sees only the display planets, positioned by the same layer's
            // centricity planet map.
            return AspectsPair.ofRadixRules(displayPlanets, centricityPlanetMapMemoryMap.get(layer),
                                            splitSignConjunctions, aspectRules, dashedAspectRules);
        });

        // Planet-group aspects come from the layer's planet AspectsPair rather than from a
        // separate calculation.
        this.planetGroupAspectsPairMemoryMap = new MemoryMap<Layer,AspectsPair<PlanetGroup>>(layer -> {
            switch (layer) {
            case PERSON: case SIGNHOUSE: {
                AspectsPair<PerspectivePlanet> aspectsPair = aspectsPairMemoryMap.get(layer);
                return aspectsPair.getPlanetGroupAspectsPair();
            }
            default: throw new IllegalArgumentException(String.format("Aspekter understøttes ikke af horoskop %s", layer));
            }
        });

        // Ray triangles use the ray-triangle planets, not the display planets, positioned by the
        // layer's centricity planet map.
        this.rayTrianglesMemoryMap = new MemoryMap<Layer,RayTriangleMap>(layer -> {
            switch (layer) {
            case SOUL: case SPIRIT: {
                SortedSet<PerspectivePlanet> rayTrianglePlanets = rayTrianglePlanetsMemoryMap.get(layer);
                return RayTriangleMap.ofRadix(rayTrianglePlanets, centricityPlanetMapMemoryMap.get(layer));
            }
            default: throw new IllegalArgumentException(String.format("Stråle triangler understøttes ikke af horoskop %s", layer));
            }
        });
    }

    public static RadixConfigContext of(RadixContext radixContext, HoroscopeConfig config) {
        return new RadixConfigContext(radixContext, config);
    }

    public RadixContext getRadixContext() {
        return radixContext;
    }

    public Ayanamsa getAyanamsa() {
        return ayanamsa;
    }

    public HoroscopeConfig getConfig() {
        return config;
    }

    public PlanetConfig getPlanetConfig() {
        return planetConfig;
    }

    public ConfigRadixEphemeris getEphemeris() {
        return configRadixEphemeris;
    }

    public HouseSystem getHouseSystem(Layer layer) {
        return houseSystemMemoryMap.get(layer);
    }

    public HouseMap getHouseMap(Layer layer) {
        return houseMemoryMap.get(layer);
    }

    public SortedSet<PerspectivePlanet> getDisplayPlanets(Layer layer) {
        return displayPlanetsMemoryMap.get(layer);
    }

    public SortedSet<PerspectivePlanet> getAnalysisPlanets(Layer layer) {
        return analysisPlanetsMemoryMap.get(layer);
    }

    public SortedSet<PerspectivePlanet> getRayTrianglePlanets(Layer layer) {
        return rayTrianglePlanetsMemoryMap.get(layer);
    }

    /**
     * For SOUL, SPIRIT or any other layer without aspects, this getter and the other aspect
     * getters below throw IllegalArgumentException from the aspect map's function.
     */
    public List<Aspect<PerspectivePlanet>> getAspects(Layer layer) {
        return aspectsPairMemoryMap.get(layer).getAspectsList();
    }

    public List<Aspect<PerspectivePlanet>> getDashedAspects(Layer layer) {
        return aspectsPairMemoryMap.get(layer).getDashedAspectList();
    }

    /**
     * Planet groups come from aspect grouping for PERSON and SIGNHOUSE, but from ray triangles for
     * SOUL and SPIRIT.
     */
    public PlanetGroupList getPlanetGroupList(Layer layer) {
        switch (layer) {
        case PERSON: case SIGNHOUSE:
            return aspectsPairMemoryMap.get(layer).getPlanetGroupList();
        case SOUL: case SPIRIT:
            return rayTrianglesMemoryMap.get(layer).getPlanetGroups();
        default:
            throw new IllegalArgumentException(new StringBuilder()
                                               .append("Planet Grupper findes ikke for lag ")
                                               .append(layer)
                                               .toString());
        }
    }

    public List<Aspect<PlanetGroup>> getPlanetGroupAspects(Layer layer) {
        return planetGroupAspectsPairMemoryMap.get(layer).getAspectsList();
    }

    public List<Aspect<PlanetGroup>> getPlanetGroupDashedAspects(Layer layer) {
        return planetGroupAspectsPairMemoryMap.get(layer).getDashedAspectList();
    }

    public SortedSet<PerspectivePlanet> getNoAspectPlanets(Layer layer) {
        return aspectsPairMemoryMap.get(layer).getNoAspectPlanets();
    }

    public RayTriangleMap getRayTriangles(Layer layer) {
        return rayTrianglesMemoryMap.get(layer);
    }

    /**
     * The cache is keyed by layer only. The orbis of the first call for a layer builds the map,
     * and later calls with a different orbis get that same map.
     */
    public Map<PerspectivePlanet, Zodiac> getRelocatedRadixDisplayPlanetPositionMap(Layer layer, double orbis) {
        if (!relocatedRadixDisplayPlanetMap.containsKey(layer)) {
            relocatedRadixDisplayPlanetMap.put(layer,
                      new Relocator(orbis,
                                    getRadixDisplayPlanetPositionMap(layer))
                      .getRelocationMap());
        }
        return relocatedRadixDisplayPlanetMap.get(layer);
    }

    /**
     * Maps each display planet of the layer to its ayanamsa-adjusted ephemeris position for the
     * planet's own centricity. The map is stored read-only, so callers cannot alter the cached
     * value.
     */
    public Map<PerspectivePlanet, Zodiac> getRadixDisplayPlanetPositionMap(Layer layer) {
        if (!radixDisplayPlanetMap.containsKey(layer)) {
            Map<PerspectivePlanet, Zodiac> map = new TreeMap<>();
            getDisplayPlanets(layer).forEach(pp ->
                map.put(pp,
                        getEphemeris().getPlanet(pp.getCentricity(), pp.planet)));
            radixDisplayPlanetMap.put(layer, Collections.unmodifiableMap(map));
        }
        return radixDisplayPlanetMap.get(layer);
    }

    /**
     * Places each planet group midway between its first and last member. The result map is built
     * fresh on each call.
     */
    public Map<PlanetGroup, Zodiac> getRelocatedRadixPlanetGroupPositionMap(Layer layer, double orbis) {
        PlanetGroupList pgList = getPlanetGroupList(layer);
        Map<PerspectivePlanet, Zodiac> relocator = getRelocatedRadixDisplayPlanetPositionMap(layer, orbis);
        Map<PlanetGroup, Zodiac> result = new HashMap<>();
        pgList.forEach(pg -> {
            Zodiac z0 = relocator.get(pg.first());
            // A member missing from the relocated map, such as a ray-triangle planet that is not a
            // display planet, falls back to its unrelocated radix position.
            if (z0 == null) {
                z0 = getEphemeris().getPlanet(pg.first().toCentriciyPlanet(Temporality.RADIX));
            }
            Zodiac z1 = relocator.get(pg.last());
            if (z1 == null) {
                z1 = getEphemeris().getPlanet(pg.last().toCentriciyPlanet(Temporality.RADIX));
            }
            if (z0 != null && z1 != null) {
                // Half the angle from z0 to z1 is added to z0, so an angle of 40° puts the group
                // 20° past z0.
                Zodiac z = z0.plusAngle(z0.angleTo(z1).times(0.5));
                result.put(pg, z);
            }
            else {
                // If either end still has no position, the whole call fails, not just that group.
                throw new IllegalArgumentException(new StringBuilder()
                                                   .append("Fejl i relokering af ")
                                                   .append(pg)
                                                   .append(" z0=")
                                                   .append(z0)
                                                   .append(", z1=")
                                                   .append(z1)
                                                   .toString());
            }
        });
        return result;
    }
}
