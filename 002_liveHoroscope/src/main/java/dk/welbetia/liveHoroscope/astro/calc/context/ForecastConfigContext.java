/*
 * Derives, for one forecast moment and one horoscope configuration, the planet positions, display
 * sets, aspects and ray triangles of each layer. The constructor only wires up MemoryMap lookups,
 * whose lambdas work against planetConfig and the ForecastContext this object was built from.
 * Positions flow through planetFnc, which resolves a PerspectivePlanet by temporality, centricity
 * and planet. Aspect pairs and ray triangles use that function and combine forecast sets with the
 * sets of the RadixConfigContext for the same config. Per-layer position maps are kept in two
 * TreeMaps that are filled on the first request for a layer.
 */
package dk.welbetia.liveHoroscope.astro.calc.context;

import dk.welbetia.liveHoroscope.astro.calc.Ayanamsa;
import dk.welbetia.liveHoroscope.astro.calc.Centricity;
import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.calc.SecondaryKind;
import dk.welbetia.liveHoroscope.astro.calc.Temporality;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.calc.positions.Aspect;
import dk.welbetia.liveHoroscope.astro.calc.positions.AspectsPair;
import dk.welbetia.liveHoroscope.astro.calc.positions.PerspectivePlanetFnc;
import dk.welbetia.liveHoroscope.astro.calc.positions.RayTriangleMap;
import dk.welbetia.liveHoroscope.astro.calc.positions.Relocator;
import dk.welbetia.liveHoroscope.astro.model.Perspective;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.astro.model.aspect.rule.AspectRule;
import dk.welbetia.liveHoroscope.config.HoroscopeConfig;
import dk.welbetia.liveHoroscope.config.Layer;
import dk.welbetia.liveHoroscope.config.PlanetConfig;
import dk.welbetia.liveHoroscope.util.MemoryMap;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;

public class ForecastConfigContext {

  private final ForecastContext forecastContext;
  private final HoroscopeConfig config;

  private final RadixContext radixContext;

  private final Ayanamsa ayanamsa;

  private final PlanetConfig planetConfig;

  private final PerspectivePlanetFnc planetFnc;
  private final MemoryMap<Temporality, MemoryMap<Centricity, MemoryMap<Planet, Zodiac>>> planetMemoryMap;

  private final MemoryMap<Layer, SortedSet<PerspectivePlanet>> displayPlanetsMemoryMap;
  private final MemoryMap<Layer, SortedSet<PerspectivePlanet>> rayTrianglePlanetsMemoryMap;

  private final MemoryMap<Layer, AspectsPair<PerspectivePlanet>> aspectsPairMemoryMap;

  private final MemoryMap<Layer, RayTriangleMap> rayTrianglesMemoryMap;

  private final Map<Layer, Map<PerspectivePlanet, Zodiac>> relocatedForecastDisplayPlanetMap = new TreeMap<>();
  private final Map<Layer, Map<PerspectivePlanet, Zodiac>> forecastDisplayPlanetMap = new TreeMap<>();

  private ForecastConfigContext(ForecastContext forecastContext, HoroscopeConfig config) {
    this.forecastContext = forecastContext;
    this.config = config;
    this.radixContext = forecastContext.getRadixContext();
    ayanamsa = config.getAyanamsa();
    // Day or night birth is read from the radix chart under this config's ayanamsa, so
    // planetConfig, and every configured planet below, depend on both the chart and the config.
    planetConfig = PlanetConfig.of(radixContext.getIsDayBirth(ayanamsa), config.getParsFortunaMethod(), config.getNodeMethod());

    planetMemoryMap = new MemoryMap<>(temporality -> {
      MemoryMap<Centricity, MemoryMap<Planet, Zodiac>> map1 = new MemoryMap<>(centricity -> {
        MemoryMap<Planet, Zodiac> map2 = new MemoryMap<>(planet -> {
          // The requested planet is swapped for its configured variant first, so the pars fortuna
          // and node methods given to planetConfig decide which body is actually looked up.
          planet = planetConfig.getConfigured(planet);
          switch (temporality) {
          case RADIX:
            return radixContext.getRadixEphemeris().getPlanet(ayanamsa, centricity, planet);
          case SECONDARY:
            // SECONDARY positions follow the configured secondary method; any method other than
            // NAIBOD, SOLAR_ARC or DIRECTED falls back to transit positions.
            switch (config.getSecondaryMethod()) {
            case NAIBOD:
              return forecastContext.getNaibodPlanet(ayanamsa, centricity, planet);
            case SOLAR_ARC:
              return forecastContext.getSolarArcPlanet(ayanamsa, centricity, planet);
            case DIRECTED:
              return forecastContext.getDirectedPlanet(ayanamsa, centricity, planet);
            default:
              return forecastContext.getTransitPlanet(ayanamsa, centricity, planet);
            }
          case TRANSIT:
            return forecastContext.getTransitPlanet(ayanamsa, centricity, planet);
          }
          // Reached only for a temporality other than RADIX, SECONDARY or TRANSIT, which yields a
          // null position.
          return null;
        });
        return map2;
      });
      return map1;
    });
    // Turns a PerspectivePlanet into a position by walking the three map levels with its
    // temporality, its centricity and its bare planet.
    planetFnc = new PerspectivePlanetFnc((PerspectivePlanet planet) -> {
      Temporality temporality = planet.getTemporality();
      Centricity centricity = planet.getCentricity();
      return planetMemoryMap.get(temporality).get(centricity).get(planet.planet);
    });

    displayPlanetsMemoryMap = new MemoryMap<>((Layer layer) -> {
      Collection<PerspectivePlanet> displayPlanets;
      switch (layer) {
      case SIGNHOUSE:
        displayPlanets = config.getSignhouseConfig().getDisplayPlanets();
        break;
      case SOUL:
        displayPlanets = config.getSoulConfig().getDisplayPlanets();
        break;
      case SPIRIT:
        displayPlanets = config.getSpiritConfig().getDisplayPlanets();
        break;
      case PERSON:
      default:
        displayPlanets = config.getPersonConfig().getDisplayPlanets();
        break;
      }
      // Listed planets are replaced by their configured variants and non-forecast ones are
      // dropped. Progressed AC and MC are then always added, and the TreeSet sorts the result and
      // keeps a single copy if the config already listed them.
      List<PerspectivePlanet> planets = displayPlanets.stream()
          .map(planetConfig::getConfigured)
          .filter(PerspectivePlanet::isForecast)
          .collect(Collectors.toList());
      planets.add(PerspectivePlanet.of(Perspective.PROGRESSED, Planet.AC));
      planets.add(PerspectivePlanet.of(Perspective.PROGRESSED, Planet.MC));
      return new TreeSet<>(planets);
    });
    // Only SPIRIT and SOUL have ray triangle planets; every other layer gets an empty set.
    rayTrianglePlanetsMemoryMap = new MemoryMap<>((Layer layer) -> {
      Collection<PerspectivePlanet> rayTrianglePlanets;
      switch (layer) {
      case SPIRIT:
        rayTrianglePlanets = config.getSpiritConfig().getRayTrianglePlanets();
        break;
      case SOUL:
        rayTrianglePlanets = config.getSoulConfig().getRayTrianglePlanets();
        break;
      default:
        rayTrianglePlanets = Collections.emptyList();
        break;
      }
      List<PerspectivePlanet> planets = rayTrianglePlanets.stream()
          .map(planetConfig::getConfigured)
          .filter(PerspectivePlanet::isForecast)
          .collect(Collectors.toList());
      return new TreeSet<>(planets);
    });

    aspectsPairMemoryMap = new MemoryMap<>(layer -> {
      
      // Copies are taken so the AC and MC additions below never alter the display-planet sets
      // handed out by getDisplayPlanets or the radix context.
      SortedSet<PerspectivePlanet> forecastAspectPlanets = new TreeSet<>(getDisplayPlanets(layer));
      forecastAspectPlanets.add(PerspectivePlanet.of(Perspective.PROGRESSED, Planet.AC));
      forecastAspectPlanets.add(PerspectivePlanet.of(Perspective.PROGRESSED, Planet.MC));
      // The radix side uses the RadixConfigContext for the same config, so aspects run between
      // forecast planets and birth-chart planets, with radix AC and MC always included.
      SortedSet<PerspectivePlanet> radixAspectPlanets = new TreeSet<>(radixContext.getRadixConfigContext(config).getDisplayPlanets(layer));
      radixAspectPlanets.add(PerspectivePlanet.of(Perspective.RADIX, Planet.AC));
      radixAspectPlanets.add(PerspectivePlanet.of(Perspective.RADIX, Planet.MC));
      
      List<AspectRule> aspectRules;
      List<AspectRule> dashedAspectRules;
      switch(layer) {
      case PERSON:
        aspectRules = configureAspectRules(config.getPersonConfig().getAspectRules());
        dashedAspectRules = configureAspectRules(config.getPersonConfig().getDashedAspectRules());
        break;
      case SIGNHOUSE:
        aspectRules = configureAspectRules(config.getSignhouseConfig().getAspectRules());
        dashedAspectRules = configureAspectRules(config.getSignhouseConfig().getDashedAspectRules());
        break;
      case SOUL:
      case SPIRIT:
      default:
        // Aspects exist only for PERSON and SIGNHOUSE; SOUL, SPIRIT and any other layer throw
        // IllegalArgumentException naming the layer.
        throw new IllegalArgumentException(String.format("Aspekter understøttes ikke af horoskop %s", layer));
      }
      // Main and dashed rule lists are passed together with planetFnc, which supplies positions
      // for planets of both sets.
      return AspectsPair.ofForecastRules(forecastAspectPlanets, radixAspectPlanets, planetFnc, aspectRules, dashedAspectRules);
    });
    
    rayTrianglesMemoryMap = new MemoryMap<>(layer -> {
      switch(layer) {
      case SOUL:
      case SPIRIT: {
        // Forecast ray triangles are built from the radix triangles of the same layer together
        // with this context's ray triangle planets, positioned through planetFnc.
        RayTriangleMap radixRayTriangleMap = radixContext.getRadixConfigContext(config).getRayTriangles(layer);
        SortedSet<PerspectivePlanet> forecastRayTrianglePlanets = getRayTrianglePlanets(layer);
        return RayTriangleMap.ofForecast(radixRayTriangleMap, forecastRayTrianglePlanets, planetFnc);
      }
      default:
        // Any layer other than SOUL or SPIRIT throws IllegalArgumentException.
        throw new IllegalArgumentException(String.format("Stråle triangler understøttes ikke af horoskop %s", layer));
      }
    });
    
  }

  public static ForecastConfigContext of(ForecastContext forecastContext, HoroscopeConfig config) {
    return new ForecastConfigContext(forecastContext, config);
  }

  public ForecastContext getForecastContext() {
    return forecastContext;
  }
  
  public RadixContext getRadixContext() {
    return radixContext;
  }

  public HoroscopeConfig getConfig() {
    return config;
  }

  public Ayanamsa getAyanamsa() {
    return ayanamsa;
  }

  public PlanetConfig getPlanetConfig() {
    return planetConfig;
  }

  public PerspectivePlanetFnc getPlanetFnc() {
    return planetFnc;
  }

  public SortedSet<PerspectivePlanet> getDisplayPlanets(Layer layer) {
    return displayPlanetsMemoryMap.get(layer);
  }

  public SortedSet<PerspectivePlanet> getRayTrianglePlanets(Layer layer) {
    return rayTrianglePlanetsMemoryMap.get(layer);
  }

  public List<Aspect<PerspectivePlanet>> getAspects(Layer layer) {
    return aspectsPairMemoryMap.get(layer).getAspectsList();
  }

  public List<Aspect<PerspectivePlanet>> getDashedAspects(Layer layer) {
    return aspectsPairMemoryMap.get(layer).getDashedAspectList();
  }

  public RayTriangleMap getRayTriangles(Layer layer) {
    return rayTrianglesMemoryMap.get(layer);
  }

  /**
   * Keeps only forecast rules and rewrites both planet lists of each rule with their configured
   * variants, so rule planets match the configured planets used in the display sets and planetFnc.
   */
  private List<AspectRule> configureAspectRules(List<AspectRule> aspectRules) {
    return aspectRules.stream().filter(AspectRule::isForecast)
        .map(rule -> rule.withPlanets1(planetConfig.configurePlanets(rule.getPlanets1())).withPlanets2(planetConfig.configurePlanets(rule.getPlanets2())))
        .collect(Collectors.toList());
  }
  
  public Map<PerspectivePlanet, Zodiac> getRelocatedForecastDisplayPlanetPositionMap(Layer layer, double orbis) {
    // Cached by layer alone, so the orbis given on the first call for a layer decides the map that
    // every later call for that layer returns.
    if (!relocatedForecastDisplayPlanetMap.containsKey(layer)) {
      // Relocator starts from the unrelocated forecast positions of the same layer.
      relocatedForecastDisplayPlanetMap.put(layer, new Relocator(orbis, getForecastDisplayPlanetPositionMap(layer)).getRelocationMap());
    }
    return relocatedForecastDisplayPlanetMap.get(layer);
  }
  
  public Map<PerspectivePlanet, Zodiac> getForecastDisplayPlanetPositionMap(Layer layer) {
    if (!forecastDisplayPlanetMap.containsKey(layer)) {
      Map<PerspectivePlanet, Zodiac> map = new TreeMap<>();
      getDisplayPlanets(layer).forEach(pp -> {
        // Only planets whose perspective has SECONDARY or TRANSIT temporality get a position; any
        // other display planet is left out. For example, display planets made of a transit Sun and
        // a RADIX-temporality planet give a one-entry map.
        if (pp.perspective.temporality.equals(Temporality.SECONDARY)) {
          map.put(pp, getPlanetFnc().get(pp));
        } else if (pp.perspective.temporality.equals(Temporality.TRANSIT)) {
          map.put(pp, getPlanetFnc().get(pp));
        }
      });
      // Stored unmodifiable, so every caller shares one map per layer and none can change the
      // cached positions.
      forecastDisplayPlanetMap.put(layer, Collections.unmodifiableMap(map));
    }
    return forecastDisplayPlanetMap.get(layer);
  }
}
