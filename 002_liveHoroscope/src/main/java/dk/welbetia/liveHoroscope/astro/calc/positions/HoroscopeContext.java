/*
 * Computes the chart data for one horoscope input, for each layer and chart type, and caches it.
 * This covers house cusps, the sets of displayed, analysed and ray-triangle planets, full and
 * dashed aspects, planet groups and ray triangles. Every position comes from the registry through
 * getPlanetPosition, which chooses radix, transit or secondary positions by a planet's
 * temporality. The constructor first resolves the configurable planets (pars fortuna and lunar
 * nodes) into configuredPlanets, and the planet-set builders later use these to swap in concrete
 * planets. Results build on each other: aspects read display planets, no-aspect planets and
 * conjunction groups read aspects, and forecast ray triangles read radix ray triangles. Each
 * result is stored in a TreeMap on first request and served from there afterwards.
 */
package dk.welbetia.liveHoroscope.astro.calc.positions;

import dk.welbetia.liveHoroscope.astro.calc.Angle;
import dk.welbetia.liveHoroscope.astro.calc.Ayanamsa;
import dk.welbetia.liveHoroscope.astro.calc.HouseSystem;
import dk.welbetia.liveHoroscope.astro.calc.NodeMethod;
import dk.welbetia.liveHoroscope.astro.calc.ParsFortunaFormula;
import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.calc.SecondaryKind;
import dk.welbetia.liveHoroscope.astro.calc.Temporality;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.astro.model.PlanetGroup;
import dk.welbetia.liveHoroscope.astro.model.aspect.AspectKind;
import dk.welbetia.liveHoroscope.astro.model.aspect.rule.AspectRule;
import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.astro.model.house.House;
import dk.welbetia.liveHoroscope.astro.model.ray.Ray;
import dk.welbetia.liveHoroscope.astro.model.ruler.Rulers;
import dk.welbetia.liveHoroscope.astro.model.sign.Sign;
import dk.welbetia.liveHoroscope.config.ChartLayerType;
import dk.welbetia.liveHoroscope.config.ChartType;
import dk.welbetia.liveHoroscope.config.ForecastData;
import dk.welbetia.liveHoroscope.config.HoroscopeConfig;
import dk.welbetia.liveHoroscope.config.HoroscopeInput;
import dk.welbetia.liveHoroscope.config.Layer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

public class HoroscopeContext {

    private final HoroscopePositionsRegistry registry;
    private final HoroscopeInput input;
    /**
     * Read from the input once in the constructor; every later lookup of ayanamsa, house system,
     * planet lists and rules goes through this reference.
     */
    private final HoroscopeConfig config;

    /**
     * Maps each abstract planet to the concrete planet chosen by configuration. It is filled only
     * in the constructor, with exactly three keys: CONFIGURABLE_PARS_FORTUNA, NORTH_NODE and
     * SOUTH_NODE.
     */
    private final Map<Planet, Planet> configuredPlanets = new TreeMap<>();
    /**
     * Keyed by house system rather than by layer. Every layer except PERSON resolves to
     * WHOLE_SIGN, so those layers share one computed HouseMap.
     */
    private final Map<HouseSystem, HouseMap> houseSystemMap = new TreeMap<>();
    /**
     * This and the following maps are caches that are filled on first request and never cleared.
     * They are keyed by ChartLayerType where radix and forecast results differ, and by Layer where
     * only the radix chart matters.
     */
    private final Map<ChartLayerType, SortedSet<PerspectivePlanet>> displayPlanetsMap = new TreeMap<>();
    private final Map<Layer, SortedSet<PerspectivePlanet>> analysisPlanetsMap = new TreeMap<>();
    private final Map<ChartLayerType, SortedSet<PerspectivePlanet>> rayTrianglePlanetsMap = new TreeMap<>();
    /**
     * Values stored here are unmodifiable views, unlike the sets held in the other planet-set
     * caches.
     */
    private final Map<Layer, SortedSet<PerspectivePlanet>> noAspectPlanetsMap = new TreeMap<>();
    private final Map<ChartLayerType, List<Aspect<PerspectivePlanet>>> aspectsMap = new TreeMap<>();
    private final Map<ChartLayerType, List<Aspect<PerspectivePlanet>>> dashedAspectsMap = new TreeMap<>();
    private final Map<Layer, PlanetGroupList> planetGroupListMap = new TreeMap<>();
    private final Map<ChartLayerType, List<RayTriangle>> rayTriangleListMap = new TreeMap<>();

    /**
     * Every internal position lookup for aspects, planet groups and ray triangles goes through
     * this public field. Assigning a different function therefore changes the positions all those
     * computations use. isDayBirth calls getPlanetPosition directly and bypasses this field.
     */
    public Function<PerspectivePlanet,Zodiac> getPlanetFn = pp -> getPlanetPosition(pp);


    /**
     * The order of the steps matters. configureParsFortuna may call isDayBirth, which reads
     * positions through registry, input and the config's ayanamsa, so all three fields must be set
     * before it runs.
     */
    public HoroscopeContext(HoroscopePositionsRegistry registry, HoroscopeInput input) {
        this.registry = registry;
        this.input = input;

        this.config = input.getHoroscopeConfig();
        configureParsFortuna(config);
        configureLunarNodes(config);
    }


    public HoroscopePositionsRegistry getRegistry() {
        return this.registry;
    }

    public HoroscopeInput getInput() {
        return this.input;
    }


    /**
     * Swaps a configurable planet for the concrete planet chosen in the constructor. For example,
     * NORTH_NODE with the MEAN node method becomes MEAN_NORTH_NODE, keeping the rest of the
     * perspective. Other planets are returned unchanged.
     */
    private PerspectivePlanet getConfigurePlanet(PerspectivePlanet pp) {
        return pp.isConfigurable()
            ? pp.withPlanet(this.configuredPlanets.get(pp.planet))
            : pp;
    }

    /**
     * Cusps are computed from the radix positions with the configured ayanamsa, only once per
     * house system. For example, asking for SOUL after SIGNHOUSE reuses the WHOLE_SIGN map already
     * built.
     */
    public HouseMap getHouseMap(Layer layer) {
        HouseSystem houseSystem = getHouseSystem(layer);
        if (!this.houseSystemMap.containsKey(houseSystem)) {
            this.houseSystemMap.put(
                houseSystem, HouseMap.of(
                    this.registry
                        .getRadixPositions(this.input.getRadixData())
                        .getHousePositionMap(
                            getAyanamsa(), houseSystem
                        )
                )
            );
        }
        return this.houseSystemMap.get(houseSystem);
    }

    /**
     * Walks consecutive cusp pairs and returns the earlier house of the first pair whose arc
     * contains the position. hPrev starts at HOUSE_12 so that the first pair spans the HOUSE_12
     * cusp and the first house in House.values().
     */
    public House findHouseAtZodiac(Layer layer, Zodiac zodiac) {
        HouseMap map = getHouseMap(layer);
        House hPrev = House.HOUSE_12;
        Zodiac zPrev = map.get(hPrev);
        for (House h : House.values()) {
            Zodiac z = map.get(h);
            // The first test uses >= and the second uses >. A position exactly on a cusp passes
            // the start test for the house beginning there (0 >= 0) and fails the end test for the
            // house ending there (0 > 0), so it belongs to the house whose cusp it sits on.
            if (
                zPrev.angleTo(zodiac).signedAngle >= 0.0 &&
                zodiac.angleTo(z).signedAngle > 0.0
            ) {
                return hPrev;
            }

            hPrev = h;
            zPrev = z;
        }
        // Reached only when no cusp pair encloses the position; the caller gets an
        // IllegalArgumentException naming the position.
        throw new IllegalArgumentException(String.format("Kan ikke finde hus for position: %s", zodiac));
    }

    /**
     * Selects the configured display list for the layer, with PERSON and any unlisted layer using
     * the person config. It keeps only entries whose radix flag equals the chart type's and
     * replaces configurable planets with concrete ones. The TreeSet then orders the entries and
     * drops duplicates.
     */
    public SortedSet<PerspectivePlanet> getDisplayPlanets(ChartLayerType chartLayerType) {
        if (this.displayPlanetsMap.containsKey(chartLayerType)) {
            return this.displayPlanetsMap.get(chartLayerType);
        }

        final Collection<PerspectivePlanet> configPlanets;
        switch (chartLayerType.layer) {
        case SIGNHOUSE:
            configPlanets = this.config.getSignhouseConfig().getDisplayPlanets();
            break;
        case SOUL:
            configPlanets = this.config.getSoulConfig().getDisplayPlanets();
            break;
        case SPIRIT:
            configPlanets = this.config.getSpiritConfig().getDisplayPlanets();
            break;
        case PERSON:
        default:
            configPlanets = this.config.getPersonConfig().getDisplayPlanets();
            break;
        }

        // The cached set itself is returned to callers. collectAspects copies it before adding
        // axes so that the cached display set stays as configured.
        final SortedSet<PerspectivePlanet> result = new TreeSet<>();
        final boolean isRadix = chartLayerType.isRadix();
        for(PerspectivePlanet pp : configPlanets) {
            // A forecast chart shows only the non-radix entries and a radix chart only the radix
            // entries of the same configured list.
            if (pp.isRadix() == isRadix) {
                if (pp.isConfigurable()) {
                    pp = pp.withPlanet(this.configuredPlanets.get(pp.planet));
                }
                result.add(pp);
            }
        }

        // Tilføj ascendant, hvis tegnbaseret hussystem.
        if (chartLayerType.chartType == ChartType.RADIX
            && isSignbased(getHouseSystem(chartLayerType.layer))) {
            result.add(PerspectivePlanet.RADIX_AC);
            result.add(PerspectivePlanet.RADIX_AC);
        }

        // Cached even when empty, so a later call for the same chart-layer type never re-reads the
        // config.
        this.displayPlanetsMap.put(chartLayerType, result);
        return this.displayPlanetsMap.get(chartLayerType);
    }

    /**
     * Only PERSON and SIGNHOUSE have analysis lists, and only their radix entries are kept, with
     * configurable planets made concrete. Any other layer gets an immutable empty set that is not
     * cached.
     */
    public SortedSet<PerspectivePlanet> getAnalysisPlanets(Layer layer) {
        if (this.analysisPlanetsMap.containsKey(layer)) {
            return this.analysisPlanetsMap.get(layer);
        }

        final Collection<PerspectivePlanet> configPlanets;
        switch (layer) {
            case PERSON:
                configPlanets = this.config.getPersonConfig().getAnalysisPlanets();
                break;
            case SIGNHOUSE:
                configPlanets = this.config.getSignhouseConfig().getAnalysisPlanets();
                break;
            default:
                return Collections.emptySortedSet();
        }

        final SortedSet<PerspectivePlanet> result = new TreeSet<>();
        for (PerspectivePlanet pp : configPlanets) {
            if (pp.isRadix()) {
                if (pp.isConfigurable()) {
                    pp = pp.withPlanet(this.configuredPlanets.get(pp.planet));
                }
                result.add(pp);
            }
        }

        this.analysisPlanetsMap.put(layer, result);
        return this.analysisPlanetsMap.get(layer);
    }

    /**
     * Only SOUL and SPIRIT have ray-triangle lists; other layers get an immutable empty set.
     * Entries are filtered by radix flag against the chart type, the same way as in
     * getDisplayPlanets.
     */
    public SortedSet<PerspectivePlanet> getRayTrianglePlanets(ChartLayerType chartLayerType) {
        if (this.rayTrianglePlanetsMap.containsKey(chartLayerType)) {
            return this.rayTrianglePlanetsMap.get(chartLayerType);
        }

        final Collection<PerspectivePlanet> configPlanets;
        switch (chartLayerType.layer) {
            case SOUL:
                configPlanets = this.config.getSoulConfig().getRayTrianglePlanets();
                break;
            case SPIRIT:
                configPlanets = this.config.getSpiritConfig().getRayTrianglePlanets();
                break;
            default:
                return Collections.emptySortedSet();
        }

        final SortedSet<PerspectivePlanet> result = new TreeSet<>();
        final boolean isRadixType = chartLayerType.isRadix();
        for (PerspectivePlanet pp : configPlanets) {
            if (pp.isRadix() == isRadixType) {
                // This test checks for a key in configuredPlanets rather than calling
                // isConfigurable, so exactly the three planets mapped in the constructor are
                // substituted here.
                if (isConfigured(pp.planet)) {
                    pp = pp.withPlanet(this.configuredPlanets.get(pp.planet));
                }
                result.add(pp);
            }
        }

        this.rayTrianglePlanetsMap.put(chartLayerType, result);
        return this.rayTrianglePlanetsMap.get(chartLayerType);
    }

    /**
     * collectAspects fills both aspect caches at once. For chart-layer types it does not handle,
     * nothing is stored and an immutable empty list comes back on every call. Otherwise the cached
     * mutable list is returned.
     */
    public List<Aspect<PerspectivePlanet>> getAspects(ChartLayerType chartLayerType) {
        collectAspects(chartLayerType);
        if (this.aspectsMap.containsKey(chartLayerType)) {
            return this.aspectsMap.get(chartLayerType);
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Shares the single collectAspects pass with getAspects, so whichever of the two is called
     * first computes both lists.
     */
    public List<Aspect<PerspectivePlanet>> getDashedAspects(ChartLayerType chartLayerType) {
        collectAspects(chartLayerType);
        if (this.dashedAspectsMap.containsKey(chartLayerType)) {
            return this.dashedAspectsMap.get(chartLayerType);
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Finds displayed radix planets that the aspect rules could connect but that ended up in no
     * full aspect. It gathers every planet named on either side of a radix rule, keeps only those
     * shown in the radix chart, then removes every planet that appears in a radix aspect. Dashed
     * aspects do not remove planets.
     */
    public SortedSet<PerspectivePlanet> getNoAspectPlanets(Layer layer) {
        ChartLayerType radixChartLayer = ChartLayerType.of(layer, ChartType.RADIX);

        if (this.noAspectPlanetsMap.containsKey(layer)) {
            return this.noAspectPlanetsMap.get(layer);
        }

        SortedSet<PerspectivePlanet> noAspectPlanets = new TreeSet<>();

        final List<AspectRule> aspectRules;
        switch (layer) {
            case PERSON:
                aspectRules = this.config.getPersonConfig().getAspectRules();
                break;
            case SIGNHOUSE:
                aspectRules = this.config.getSignhouseConfig().getAspectRules();
                break;
            default:
                return Collections.emptySortedSet();
        }

        aspectRules
            .forEach(
                ar -> {
                    if (ar.isRadix()) {
                        // Rules name abstract planets such as NORTH_NODE, while the display and
                        // aspect sets hold concrete ones. Without this conversion, retainAll and
                        // remove would never match those planets.
                        ar.getPlanets1().forEach(pp -> noAspectPlanets.add(getConfigurePlanet(pp)));
                        ar.getPlanets2().forEach(pp -> noAspectPlanets.add(getConfigurePlanet(pp)));
                    }
                }
            );

        // collectAspects adds AC and MC to the aspect candidates, but they survive this step only
        // if the display list itself contains them.
        noAspectPlanets.retainAll(getDisplayPlanets(radixChartLayer));

        List<Aspect<PerspectivePlanet>> planetAspects = getAspects(radixChartLayer);
        planetAspects.forEach(
            pa -> {
                noAspectPlanets.remove(pa.getP1());
                noAspectPlanets.remove(pa.getP2());
            }
        );

        // The unmodifiable view guards the cached set, because callers receive the cached instance
        // directly.
        this.noAspectPlanetsMap.put(layer, Collections.unmodifiableSortedSet(noAspectPlanets));
        return this.noAspectPlanetsMap.get(layer);
    }


    /**
     * SOUL and SPIRIT group ray-triangle planets by sign, while every other layer merges radix
     * display planets joined by conjunctions. Both collectors cache under the layer, and this
     * method reads that cache.
     */
    public PlanetGroupList getPlanetGroupList(Layer layer) {
        switch (layer) {
            case SOUL:
            case SPIRIT:
                collectRayTrianglePlanetGroupList(layer);
                break;
            default:
                collectAspectPlanetGroupList(layer);
                break;
        }

        return this.planetGroupListMap.get(layer);
    }

    /**
     * collectRayTriangles stores an entry for every chart-layer type, so the list read here is
     * always present.
     */
    public List<RayTriangle> getRayTriangles(ChartLayerType chartLayerType) {
        collectRayTriangles(chartLayerType);
        return this.rayTriangleListMap.get(chartLayerType);
    }

    /**
     * Returns early only when both lists are cached, because they are always stored together at
     * the end. Only PERSON and SIGNHOUSE layers with the four chart-layer types in the second
     * switch produce aspects. Every other type returns without storing anything.
     */
    private void collectAspects(ChartLayerType chartLayerType) {
        if (this.aspectsMap.containsKey(chartLayerType) && this.dashedAspectsMap.containsKey(chartLayerType)) {
            return;
        }

        List<AspectRule> aspectRules;
        List<AspectRule> dashedAspectRules;
        switch (chartLayerType.layer) {
            case PERSON:
                aspectRules = this.config.getPersonConfig().getAspectRules();
                dashedAspectRules = this.config.getPersonConfig().getDashedAspectRules();
                break;
            case SIGNHOUSE:
                aspectRules = this.config.getSignhouseConfig().getAspectRules();
                dashedAspectRules = this.config.getSignhouseConfig().getDashedAspectRules();
                break;
            default:
                return;
        }

        final SortedSet<PerspectivePlanet> radixAspectPlanets;
        final SortedSet<PerspectivePlanet> forecastAspectPlanets;
        final boolean splitConjunctions;
        // Radix charts pair the display planets plus radix AC and MC with themselves. Forecast
        // charts pair forecast display planets plus secondary AC and MC against the radix display
        // planets plus radix AC and MC.
        switch (chartLayerType) {
            case PERSON_RADIX:
                radixAspectPlanets = new TreeSet<>(getDisplayPlanets(chartLayerType));
                radixAspectPlanets.add(PerspectivePlanet.RADIX_AC);
                radixAspectPlanets.add(PerspectivePlanet.RADIX_MC);
                // Both loops run over the same set object in radix charts.
                forecastAspectPlanets = radixAspectPlanets;
                splitConjunctions = false;
                break;
            case SIGNHOUSE_RADIX:
                radixAspectPlanets = new TreeSet<>(getDisplayPlanets(chartLayerType));
                radixAspectPlanets.add(PerspectivePlanet.RADIX_AC);
                radixAspectPlanets.add(PerspectivePlanet.RADIX_MC);
                forecastAspectPlanets = radixAspectPlanets;
                // Only the SIGNHOUSE radix chart can reject conjunctions that cross a sign
                // boundary.
                splitConjunctions = this.config.getSignhouseConfig().getSplitSignConjunctions();
                break;
            case PERSON_FORECAST:
            case SIGN_HOUSE_FORECAST:
                radixAspectPlanets = new TreeSet<>(getDisplayPlanets(chartLayerType.withChartType(ChartType.RADIX)));
                radixAspectPlanets.add(PerspectivePlanet.RADIX_AC);
                radixAspectPlanets.add(PerspectivePlanet.RADIX_MC);
                forecastAspectPlanets = new TreeSet<>(getDisplayPlanets(chartLayerType));
                forecastAspectPlanets.add(PerspectivePlanet.RADIX_AC.withTemporality(Temporality.SECONDARY));
                forecastAspectPlanets.add(PerspectivePlanet.RADIX_MC.withTemporality(Temporality.SECONDARY));
                splitConjunctions = false;
                break;
            default:
                return;
        }

        List<Aspect<PerspectivePlanet>> aspectList = new ArrayList<>();
        List<Aspect<PerspectivePlanet>> dashedAspectList = new ArrayList<>();
        for (PerspectivePlanet p1 : forecastAspectPlanets) {
            Zodiac z1 = this.getPlanetFn.apply(p1);
            for (PerspectivePlanet p2 : radixAspectPlanets) {
                // Skips self-pairs and makes each unordered radix pair count once. The same
                // ordering test also applies in forecast charts, so a forecast–radix pair is
                // examined only when the forecast planet sorts after the radix one.
                if (p1.compareTo(p2) <= 0) {
                    continue;
                }

                Zodiac z2 = this.getPlanetFn.apply(p2);
                Angle a = z1.angleTo(z2);

                AspectKind ak = null;
                // Rules are tried in list order and the first rule that matches both the angle and
                // the planets decides the aspect kind.
                for (AspectRule rule : aspectRules) {
                    // A null kind means the angle lies outside this rule's orbs, so the next rule
                    // is tried.
                    AspectKind ruleKind = rule.getAspectKindWithinOrbis(a);
                    if (ruleKind == null) {
                        continue;
                    }
                    // This rejects only the current rule, so later rules may still match. Example:
                    // planets at 29° of one sign and 2° of the next are 3° apart, yet a
                    // conjunction rule is skipped for them when splitting is on.
                    if (
                        splitConjunctions
                        && ruleKind.equals(AspectKind.CONJUNCTION)
                        && !z1.sign.equals(z2.sign)
                    ) {
                        continue;
                    }

                    boolean planetsOk = false;
                    // Rules are written in abstract planet terms, so concrete node and pars
                    // planets are mapped back before the membership test. The pair may match in
                    // either orientation.
                    PerspectivePlanet rp1 = getUnconfiguredPlanet(p1);
                    PerspectivePlanet rp2 = getUnconfiguredPlanet(p2);
                    if (
                        rule.getPlanets1().contains(rp1)
                        && rule.getPlanets2().contains(rp2)
                    ) {
                        planetsOk = true;
                    } else if (
                        rule.getPlanets1().contains(rp2)
                        && rule.getPlanets2().contains(rp1)
                    ) {
                        planetsOk = true;
                    }

                    if (planetsOk) {
                        ak = ruleKind;
                        break;
                    }
                }

                if (ak != null) {
                    Aspect<PerspectivePlanet> aspect;
                    // Radix aspects are stored with the planet the signed angle runs from listed
                    // first. In forecast charts the forecast planet always stays first.
                    if (
                        chartLayerType.chartType == ChartType.FORECAST
                        || a.signedAngle >= 0.0
                    ) { 
                        aspect = Aspect.of(ak, p1, p2);
                    } else {
                        aspect = Aspect.of(ak, p2, p1);
                    }
                    aspectList.add(aspect);
                    // A full aspect wins, so the dashed rules are not consulted for this pair.
                    continue;
                }

                // check dashed aspects:
                for (AspectRule rule : dashedAspectRules) {
                    // Dashed rules have no split-conjunction test, so a cross-sign conjunction
                    // rejected above can still be recorded here as dashed.
                    AspectKind ruleKind = rule.getAspectKindWithinOrbis(a);
                    if (ruleKind == null) {
                        continue;
                    }

                    boolean planetsOk = false;
                    PerspectivePlanet rp1 = getUnconfiguredPlanet(p1);
                    PerspectivePlanet rp2 = getUnconfiguredPlanet(p2);
                    if (
                        rule.getPlanets1().contains(rp1)
                        && rule.getPlanets2().contains(rp2)
                    ) {
                        planetsOk = true;
                    } else if (
                        rule.getPlanets1().contains(rp2)
                        && rule.getPlanets2().contains(rp1)
                    ) {
                        planetsOk = true;
                    }

                    if (planetsOk) {
                        ak = ruleKind;
                        break;
                    }
                }

                if (ak != null) {
                    Aspect<PerspectivePlanet> aspect;
                    if (
                        chartLayerType.chartType == ChartType.FORECAST
                        || a.signedAngle >= 0.0
                    ) {
                        aspect = Aspect.of(ak, p1, p2);
                    } else {
                        aspect = Aspect.of(ak, p2, p1);
                    }
                    dashedAspectList.add(aspect);
                }
            }
        }
        // Stored even when empty, so the early-return test at the top succeeds on later calls.
        this.aspectsMap.put(chartLayerType, aspectList);
        this.dashedAspectsMap.put(chartLayerType, dashedAspectList);
    }

    /**
     * Builds one group per non-axis radix display planet, ordered by zodiac position. It then
     * merges groups linked by a conjunction whenever they are neighbours in circular order. AC, MC
     * and any other axis never form or join a group.
     */
    private void collectAspectPlanetGroupList(Layer layer) {
        if (this.planetGroupListMap.containsKey(layer)) {
            return;
        }

        SortedSet<PerspectivePlanet> displayPlanets = getDisplayPlanets(ChartLayerType.of(layer, ChartType.RADIX));
        List<Aspect<PerspectivePlanet>> radixAspects = getAspects(ChartLayerType.of(layer, ChartType.RADIX));

        // Tilføj alle planeter som PlanetGrupper.
        PlanetGroupList planetGroupList = new PlanetGroupList();
        // The TreeMap keyed by position orders the groups around the circle before any merging
        // happens.
        SortedMap<Zodiac, PerspectivePlanet> sortedPlanets = new TreeMap<>();
        displayPlanets.forEach(
            p -> {
                if (!p.isAxis()) {
                    sortedPlanets.put(getPlanetFn.apply(p), p);
                }
            }
        );
        sortedPlanets.forEach(
            (z, p) -> planetGroupList.add(PlanetGroup.of(p))
        );

        // Sammenflet konjunktioner:
        boolean modified = true;
        // Merges repeat until a full pass over the aspects no longer shrinks the list, because one
        // merge can make two other conjunct groups adjacent.
        while(modified) {
            int size = planetGroupList.size();
            for (Aspect<PerspectivePlanet> a : radixAspects) {
                if (!a.getKind().equals(AspectKind.CONJUNCTION)) {
                    continue;
                }
                PerspectivePlanet p1 = a.getP1();
                PerspectivePlanet p2 = a.getP2();
                if (p1.isAxis() || p2.isAxis()) {
                    continue;
                }
                int i1 = planetGroupList.planetIndexOf(p1);
                int i2 = planetGroupList.planetIndexOf(p2);
                // Adjacency is taken modulo the list size, so the last and first groups can merge
                // across the wrap. Example: with 5 groups, i1 = 4 and i2 = 0 gives (4 + 1) % 5 =
                // 0, so joinNext(4) is called.
                if ((i1 + 1) % planetGroupList.size() == i2) {
                    planetGroupList.joinNext(i1);
                } else if ((i2 + 1) % planetGroupList.size() == i1) {
                    planetGroupList.joinNext(i2);
                }
            }
            modified = planetGroupList.size() < size;
        }

        this.planetGroupListMap.put(layer, planetGroupList);
    }

    /**
     * Orders the radix ray-triangle planets by zodiac position and cuts the sequence into groups
     * wherever the sign changes. Each resulting group holds one run of same-sign planets.
     */
    private void collectRayTrianglePlanetGroupList(Layer layer) {
        if (this.planetGroupListMap.containsKey(layer)) {
            return;
        }

        SortedSet<PerspectivePlanet> rayTrianglePlanets = getRayTrianglePlanets(ChartLayerType.of(layer, ChartType.RADIX));

        // Tilføj planeter grupperet efter tegn.
        PlanetGroupList planetGroupList = new PlanetGroupList();
        SortedMap<Zodiac, PerspectivePlanet> sortedPlanets = new TreeMap<>();
        rayTrianglePlanets.forEach(
            p -> {
                sortedPlanets.put(getPlanetFn.apply(p), p);
            }
        );

        // sign starts as null, so the first entry always opens a new run without flushing an empty
        // list.
        Sign sign = null;
        List<PerspectivePlanet> list = new ArrayList<>();
        for (Map.Entry<Zodiac,PerspectivePlanet> e : sortedPlanets.entrySet()) {
            if (e.getKey().sign.equals(sign)) {
                list.add(e.getValue());
            } else {
                if (list.size() > 0) {
                    planetGroupList.add(
                        PlanetGroup.of(list)
                    );
                    list.clear();
                }
                sign = e.getKey().sign;
                list.add(e.getValue());
            }
        }
        // Flushes the final run, which the loop never closes itself.
        if (list.size() > 0) {
            planetGroupList.add(PlanetGroup.of(list));
            list.clear();
        }

        this.planetGroupListMap.put(layer, planetGroupList);
    }


    /**
     * A radix chart builds one triangle per Ray from the sign groups. A forecast chart derives
     * triangles from radix triangles whose size() is exactly 2, filling a corner with forecast
     * planets. Any other radix layer gets an empty list. Every branch stores an unmodifiable list.
     */
    private void collectRayTriangles(ChartLayerType chartLayerType) {
        if (this.rayTriangleListMap.containsKey(chartLayerType)) {
            return;
        }

        if (chartLayerType.chartType == ChartType.RADIX) {
            Map<Sign,PlanetGroup> signPlanetGroupMap = new TreeMap<>();
            final List<RayTriangle> radixRayTriangles;
            switch (chartLayerType.layer) {
                case SOUL:
                case SPIRIT:
                    PlanetGroupList planetGroupList = getPlanetGroupList(chartLayerType.layer);
                    // Each group is filed under the sign of its first planet. Signs without a
                    // group then receive PlanetGroup.EMPTY, so the lookups by ray sign below
                    // always find a value.
                    planetGroupList.forEach(
                            pg -> {
                                PerspectivePlanet pp = pg.first();
                                Zodiac z = getPlanetFn.apply(pp);
                                signPlanetGroupMap.put(z.sign, pg);
                            }
                    );
                    for (Sign sign : Sign.values()) {
                        if (!signPlanetGroupMap.containsKey(sign)) {
                            signPlanetGroupMap.put(sign, PlanetGroup.EMPTY);
                        }
                    }
                    radixRayTriangles = new ArrayList<>();
                    // A final copy is needed because radixRayTriangles is assigned in two switch
                    // branches and so cannot be captured by the lambda.
                    final List<RayTriangle> radixRayTriangles1 = radixRayTriangles;
                    Arrays
                            .stream(Ray.values())
                            .forEach(
                                    ray -> {
                                        List<PlanetGroup> list = new ArrayList<>();
                                        ray
                                                .signList
                                                .forEach(sign -> list.add(signPlanetGroupMap.get(sign)));
                                        radixRayTriangles1.add(RayTriangle.of(ray, list));
                                    }
                            );
                    break;
                default:
                    radixRayTriangles = Collections.emptyList();
                    break;
            }
            this.rayTriangleListMap.put(chartLayerType, Collections.unmodifiableList(radixRayTriangles));
        } else {
            List<RayTriangle> forecastRayTriangles = new ArrayList<>();
            // This recursive call fills the radix cache first, so the forecast branch always works
            // from the cached radix triangles.
            List<RayTriangle> radixRayTriangles = getRayTriangles(chartLayerType.withChartType(ChartType.RADIX));
            radixRayTriangles.forEach(
                    rt -> {
                        if (rt.size() != 2) {
                            return;
                        }

                        Set<PerspectivePlanet> radixRayPlanets = new TreeSet<>();

                        SortedSet<PerspectivePlanet> forecastPlanets = new TreeSet<>();
                        // The AtomicReference serves only as a mutable holder that the nested
                        // lambdas can update. When several ray signs are empty in the radix chart,
                        // it keeps the last one where a forecast planet was found.
                        AtomicReference<Sign> forecastSign = new AtomicReference<>();

                        rt
                                .getRay()
                                .signList
                                .forEach(sign -> {
                                    // Forecast planets are looked for only in ray signs left empty
                                    // in the radix triangle. The planets of occupied signs are
                                    // collected so the filter below can compare against them.
                                    if (rt
                                            .getPlanetGroup(sign)
                                            .isEmpty()) {
                                        getRayTrianglePlanets(chartLayerType)
                                                .forEach(
                                                        pp -> {
                                                            Zodiac z = getPlanetFn.apply(pp);
                                                            if (z.sign.equals(sign)) {
                                                                forecastSign.set(sign);
                                                                forecastPlanets.add(pp);
                                                            }
                                                        }
                                                );
                                    } else {
                                        rt
                                                .getPlanetGroup(sign)
                                                .forEach(rp -> radixRayPlanets.add(rp));
                                    }
                                });

                        if (forecastPlanets.isEmpty() || forecastSign.get() == null) {
                            return;
                        }

                        // A forecast planet stays if it is the ray's sacred or non-sacred planet,
                        // or if it rules the forecast sign. It also stays if the same planet
                        // occurs in the radix part of this triangle. Every other forecast planet
                        // is dropped.
                        forecastPlanets
                                .removeIf(
                                        fp -> {
                                            Planet p = fp.planet;
                                            Sign s = forecastSign.get();
                                            if (
                                                    p.equals(rt.getRay().sacredPlanet)
                                                            || p.equals(rt.getRay().nonSacredPlanet)
                                            ) {
                                                return false;
                                            }
                                            if (Rulers.isRuledBy(s, p)) {
                                                return false;
                                            }

                                            for (PerspectivePlanet rp : radixRayPlanets) {
                                                if (rp.planet.equals(p)) {
                                                    return false;
                                                }
                                            }

                                            return true;
                                        }
                                );

                        // Checked again because the filter may have removed every candidate, in
                        // which case no forecast triangle is made for this ray.
                        if (forecastPlanets.isEmpty() || forecastSign.get() == null) {
                            return;
                        }
                        Sign sign1 = forecastSign.get();
                        List<PlanetGroup> planetGroupList1 = new ArrayList<>(3);

                        // The triangle keeps the ray's sign order, with the group at the forecast
                        // sign replaced by the remaining forecast planets.
                        rt
                                .getRay()
                                .signList
                                .forEach(s -> {
                                    if (sign1.equals(s)) {
                                        planetGroupList1.add(PlanetGroup.of(forecastPlanets));
                                    } else {
                                        planetGroupList1.add(rt.getPlanetGroup(s));
                                    }
                                });

                        RayTriangle forecastRayTriangle = RayTriangle.of(rt.getRay(), planetGroupList1);
                        forecastRayTriangles.add(forecastRayTriangle);
                    }
            );

            this.rayTriangleListMap.put(chartLayerType, Collections.unmodifiableList(forecastRayTriangles));
        }
    }

    /**
     * Chooses the position source by temporality and always uses the configured ayanamsa and the
     * planet's centricity. Radix, and any temporality not listed, read radix positions. SECONDARY
     * and TRANSIT first check the forecast time and throw IllegalArgumentException when the radix
     * positions reject it.
     */
    private Zodiac getPlanetPosition(PerspectivePlanet perspectivePlanet) {
        RadixData radixData = this.input.getRadixData();
        ForecastData forecastData = this.input.getForecastData();
        HoroscopeRadixPositions radixPositions = this.registry.getRadixPositions(radixData);
        switch (perspectivePlanet.getTemporality()) {
        case SECONDARY:
            {
                if (radixPositions.isValidForecastTime(forecastData.getForecastTime())) {
                    HoroscopeForecastPositions forecastPositions = this.registry
                        .getRadixPositions(this.input.getRadixData())
                        .getHoroscopeForecastPositions(forecastData);
                    // Secondary positions follow the configured method, with NAIBOD for its own
                    // constant and for any value not listed.
                    switch (this.config.getSecondaryMethod()) {
                        case SOLAR_ARC: return forecastPositions.getSolarArcPlanetPosition(getAyanamsa(), perspectivePlanet.getCentricity(), perspectivePlanet.planet);
                        case DIRECTED: return forecastPositions.getDirectedPlanetPosition(getAyanamsa(), perspectivePlanet.getCentricity(), perspectivePlanet.planet);
                        case NAIBOD:
                        default: return forecastPositions.getNaibodPlanetPosition(getAyanamsa(), perspectivePlanet.getCentricity(), perspectivePlanet.planet);
                    }
                } else {
                    throw new IllegalArgumentException(String.format("Transit Position for %s kan ikke beregnes for tidspunkt: %s.", perspectivePlanet, forecastData.getForecastTime() ));
                }
            }
        case TRANSIT:
            {
                if (radixPositions.isValidForecastTime(forecastData.getForecastTime())) {
                    HoroscopeForecastPositions forecastPositions = radixPositions.getHoroscopeForecastPositions(forecastData);
                    return forecastPositions.getTransitPlanetPosition(getAyanamsa(), perspectivePlanet.getCentricity(), perspectivePlanet.planet);
                } else {
                	throw new IllegalArgumentException(String.format("Transit Position for %s kan ikke beregnes for tidspunkt: %s.", perspectivePlanet, forecastData.getForecastTime() ));
                }
            }
        case RADIX:
        default:
            return radixPositions.getPlanetPosition(getAyanamsa(), perspectivePlanet.getCentricity(), perspectivePlanet.planet);
        }
    }

    /**
     * Returns null for a planet with no mapping; it is used only by main.
     */
    private Planet getConfiguredPlanet(Planet planet) {
        return this.configuredPlanets.get(planet);
    }

    /**
     * Reverses configuration so aspect rules written with abstract planets can match concrete
     * ones. For example, TRUE_NORTH_NODE and MEAN_NORTH_NODE both become NORTH_NODE, and
     * PARS_FORTUNA and PARS_FUTURA both become CONFIGURABLE_PARS_FORTUNA.
     */
    private PerspectivePlanet getUnconfiguredPlanet(PerspectivePlanet pp) {
        switch (pp.planet) {
            case TRUE_NORTH_NODE:
            case MEAN_NORTH_NODE:
                return pp.withPlanet(Planet.NORTH_NODE);
            case TRUE_SOUTH_NODE:
            case MEAN_SOUTH_NODE:
                return pp.withPlanet(Planet.SOUTH_NODE);
            case PARS_FORTUNA:
            case PARS_FUTURA:
                return pp.withPlanet(Planet.CONFIGURABLE_PARS_FORTUNA);
            default:
                return pp;
        }
    }

    private Ayanamsa getAyanamsa() {
        return this.config.getAyanamsa();
    }

    /**
     * True only for the three keys set in the constructor.
     */
    private boolean isConfigured(Planet planet) {
        return this.configuredPlanets.containsKey(planet);
    }

    /**
     * Picks the concrete lot stored under CONFIGURABLE_PARS_FORTUNA. MANILIUS always gives
     * PARS_FUTURA, PTOLOMAIUS and unlisted methods give PARS_FORTUNA, and the two mixed methods
     * swap by day or night birth. Only the mixed methods compute positions through isDayBirth.
     */
    private void configureParsFortuna(HoroscopeConfig config) {
        final Planet configuredParsFortuna;
        switch (config.getParsFortunaMethod()) {
            case MANILIUS:
                configuredParsFortuna = Planet.PARS_FUTURA;
                break;
            case FORTUNA_FUTURA:
                configuredParsFortuna = isDayBirth()
                    ? Planet.PARS_FORTUNA
                    : Planet.PARS_FUTURA;
                break;
            case FUTURA_FORTUNA:
                configuredParsFortuna = isDayBirth()
                    ? Planet.PARS_FUTURA
                    : Planet.PARS_FORTUNA;
                break;
            case PTOLOMAIUS:
            default:
                configuredParsFortuna = Planet.PARS_FORTUNA;
                break;
        }
        this.configuredPlanets.put(Planet.CONFIGURABLE_PARS_FORTUNA, configuredParsFortuna);
    }

    /**
     * TRUE selects the true nodes, while MEAN and any other method select the mean nodes, always
     * setting north and south together.
     */
    private void configureLunarNodes(HoroscopeConfig config) {
        switch (config.getNodeMethod()) {
            case TRUE:
                this.configuredPlanets.put(Planet.NORTH_NODE, Planet.TRUE_NORTH_NODE);
                this.configuredPlanets.put(Planet.SOUTH_NODE, Planet.TRUE_SOUTH_NODE);
                break;
            case MEAN:
            default:
                this.configuredPlanets.put(Planet.NORTH_NODE, Planet.MEAN_NORTH_NODE);
                this.configuredPlanets.put(Planet.SOUTH_NODE, Planet.MEAN_SOUTH_NODE);
                break;
        }
    }

    /**
     * Uses radix Sun and AC positions only. A signed angle from Sun to AC of zero or more counts
     * as a day birth, so a Sun exactly on the AC is a day birth.
     */
    private boolean isDayBirth() {
        Zodiac acZodiac = getPlanetPosition(PerspectivePlanet.RADIX_AC);
        Zodiac sunZodiac = getPlanetPosition(PerspectivePlanet.RADIX_SUN);
        Angle sunAcAngle = sunZodiac.angleTo(acZodiac);
        if (sunAcAngle.signedAngle >= 0.0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only PERSON has a configurable house system. Because WHOLE_SIGN counts as sign-based, the
     * radix display set of every other layer gets the AC added in getDisplayPlanets.
     */
    private HouseSystem getHouseSystem(Layer layer) {
        if (layer == Layer.PERSON) {
            return this.config.getPersonConfig().getHouseSystem();
        } else {
            return HouseSystem.WHOLE_SIGN;
        }
    }

    /**
     * Only WHOLE_SIGN and EQUAL count as sign-based; they decide whether the ascendant is added to
     * radix display planets.
     */
    private boolean isSignbased(HouseSystem houseSystem) {
        if (
            houseSystem == HouseSystem.WHOLE_SIGN
            || houseSystem == HouseSystem.EQUAL
        ) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Loads a radix data file and uses a forecast for today at noon with the default
     * configuration. It then prints the general data and each layer's derived sets, and any
     * exception ends the run with a printed stack trace.
     */
    public static void main(String[] args) {
        try {
            HoroscopePositionsRegistry registry = new HoroscopePositionsRegistry();
            File radixDataFile = new File("/home/astrolog/Horoskoper/Eksempel Horoskop.radixData");
            RadixData radixData = RadixData.ofRadixDataFile(radixDataFile);
            ForecastData forecastData = ForecastData.todayAtNoon("Hvad sker der for tiden?");
            HoroscopeInput input = HoroscopeInput.of(radixData, forecastData, HoroscopeConfig.defaultConfig());
            HoroscopeConfig config = HoroscopeConfig.defaultConfig();

            // Each getter called below fills its cache on first use, so the printed values are the
            // same ones later callers of this context would receive.
            HoroscopeContext positions = new HoroscopeContext(registry, input);
            System.out.format("Generel Oplysninger%n");
            System.out.format("-------------------%n");
            System.out.format("Radix%n");
            System.out.format("  - Navn:  %s%n", radixData.getName());
            System.out.format("  - Sted:  %s%n", radixData.getAstroPlaceTime().getGeoLocation());
            System.out.format("  - Tid:   %s%n", radixData.getAstroPlaceTime().getAzdt().toUtcZonedDateTime());
            System.out.format("Prognose%n");
            System.out.format("  - Navn:  %s%n", forecastData.getForecastName());
            System.out.format("  - Tid:   %s%n", forecastData.getForecastTime());
            System.out.format("Konfiguration (fælles)%n");
            System.out.format("  - Ayanamsa:   %s%n", config.getAyanamsa());
            System.out.format("  - Dagfødsel:  %s%n", positions.isDayBirth());
            System.out.format("  - Måneknude:  %s (%s, %s)%n", config.getNodeMethod(), positions.getConfiguredPlanet(Planet.NORTH_NODE), positions.getConfiguredPlanet(Planet.SOUTH_NODE));
            System.out.format("  - Lykkepunkt: %s (%s)%n", config.getParsFortunaMethod(), positions.getConfiguredPlanet(Planet.CONFIGURABLE_PARS_FORTUNA));
            System.out.format("%n");
            System.out.format("Person Horoskop%n");
            System.out.format("---------------%n");
            System.out.format("  - Hussystem:             %s%n", positions.getHouseSystem(Layer.PERSON));
            System.out.format("  - Huse:                  %s%n", positions.getHouseMap(Layer.PERSON));
            System.out.format("  - Vis radix planeter:    %s%n", positions.getDisplayPlanets(ChartLayerType.PERSON_RADIX));
            System.out.format("  - Vis prognose planeter: %s%n", positions.getDisplayPlanets(ChartLayerType.PERSON_FORECAST));
            System.out.format("  - Analyse planeter:      %s%n", positions.getAnalysisPlanets(Layer.PERSON));
            System.out.format("  - Radix aspekter:        %s%n", positions.getAspects(ChartLayerType.PERSON_RADIX));
            System.out.format("  - Radix uaspekteret:     %s%n", positions.getNoAspectPlanets(Layer.PERSON));
            System.out.format("  - Radix stiplede aspekt: %s%n", positions.getDashedAspects(ChartLayerType.PERSON_RADIX));
            System.out.format("  - Vis planet grupper:    %s%n", positions.getPlanetGroupList(Layer.PERSON));
            System.out.format("Tegnhus Horoskop%n");
            System.out.format("-----------------%n");
            System.out.format("  - Hussystem:             %s%n", positions.getHouseSystem(Layer.SIGNHOUSE));
            System.out.format("  - Huse:                  %s%n", positions.getHouseMap(Layer.SIGNHOUSE));
            System.out.format("  - Vis radix planeter:    %s%n", positions.getDisplayPlanets(ChartLayerType.SIGNHOUSE_RADIX));
            System.out.format("  - Vis prognose planeter: %s%n", positions.getDisplayPlanets(ChartLayerType.SIGN_HOUSE_FORECAST));
            System.out.format("  - Analyse planeter:      %s%n", positions.getAnalysisPlanets(Layer.SIGNHOUSE));
            System.out.format("  - Radix aspekter:        %s%n", positions.getAspects(ChartLayerType.SIGNHOUSE_RADIX));
            System.out.format("  - Radix uaspekteret:     %s%n", positions.getNoAspectPlanets(Layer.SIGNHOUSE));
            System.out.format("  - Radix stiplede aspekt: %s%n", positions.getDashedAspects(ChartLayerType.SIGNHOUSE_RADIX));
            System.out.format("  - Vis planet grupper:    %s%n", positions.getPlanetGroupList(Layer.SIGNHOUSE));
            System.out.format("Sjæl Horoskop%n");
            System.out.format("---------------%n");
            System.out.format("  - Hussystem:             %s%n", positions.getHouseSystem(Layer.SOUL));
            System.out.format("  - Huse:                  %s%n", positions.getHouseMap(Layer.SOUL));
            System.out.format("  - Vis radix planeter:    %s%n", positions.getDisplayPlanets(ChartLayerType.SOUL_RADIX));
            System.out.format("  - Vis prognose planeter: %s%n", positions.getDisplayPlanets(ChartLayerType.SOUL_FORECAST));
            System.out.format("  - Vis stråle planeter:    %s%n", positions.getRayTrianglePlanets(ChartLayerType.SOUL_RADIX));
            System.out.format("  - Vis prog stråle planeter: %s%n", positions.getRayTrianglePlanets(ChartLayerType.SOUL_FORECAST));
            System.out.format("  - Stråle triangler:      %s%n", positions.getRayTriangles(ChartLayerType.SOUL_RADIX));
            System.out.format("  - Prog. Stråle triangler:%s%n", positions.getRayTriangles(ChartLayerType.SOUL_FORECAST));
            System.out.format("  - Vis planet grupper:    %s%n", positions.getPlanetGroupList(Layer.SOUL));
            System.out.format("Ånd Horoskop%n");
            System.out.format("---------------%n");
            System.out.format("  - Hussystem:             %s%n", positions.getHouseSystem(Layer.SPIRIT));
            System.out.format("  - Huse:                  %s%n", positions.getHouseMap(Layer.SPIRIT));
            System.out.format("  - Vis radix planeter:    %s%n", positions.getDisplayPlanets(ChartLayerType.SPIRIT_RADIX));
            System.out.format("  - Vis prognose planeter: %s%n", positions.getDisplayPlanets(ChartLayerType.SPIRIT_FORECAST));
            System.out.format("  - Vis stråle planeter:    %s%n", positions.getRayTrianglePlanets(ChartLayerType.SPIRIT_RADIX));
            System.out.format("  - Vis prog stråle planeter: %s%n", positions.getRayTrianglePlanets(ChartLayerType.SPIRIT_FORECAST));
            System.out.format("  - Stråle triangler:      %s%n", positions.getRayTriangles(ChartLayerType.SPIRIT_RADIX));
            System.out.format("  - Prog. Stråle triangler:%s%n", positions.getRayTriangles(ChartLayerType.SPIRIT_FORECAST));
            System.out.format("  - Vis planet grupper:    %s%n", positions.getPlanetGroupList(Layer.SPIRIT));

        } catch(Exception e) {
            e.printStackTrace();
        }
    }

}
