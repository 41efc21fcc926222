/*
 * Holds one person's chart settings: the house system, which planets are shown and which are
 * analysed, and two ordered lists of aspect rules, the second returned by getDashedAspectRules.
 * Instances are immutable. The constructor rejects any null argument and stores sorted,
 * de-duplicated planet lists and order-preserving rule lists, all unmodifiable. The with methods
 * return this when nothing changes and otherwise build a new instance through the same
 * constructor, so its checks and normalisation always apply. The JSON annotations tie each
 * property to its getter and to a parameter of the static factory of, which defaultPersonalConfig
 * also ends in.
 */
package dk.welbetia.liveHoroscope.config;

import dk.welbetia.liveHoroscope.astro.calc.HouseSystem;
import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.model.Perspective;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.astro.model.aspect.AspectKind;
import dk.welbetia.liveHoroscope.astro.model.aspect.rule.AspectRule;
import dk.welbetia.liveHoroscope.mapper.json.JsonParam;
import dk.welbetia.liveHoroscope.mapper.json.JsonProperty;
import dk.welbetia.liveHoroscope.mapper.json.JsonType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

@JsonType(factoryMethod = "of")
public class PersonConfig
implements DisplayPlanetsConfig, AnalysisPlanetsConfig, AspectRulesConfig
{

    @JsonProperty(value = "houseSystem", getMethod = "getHouseSystem")
    private final HouseSystem houseSystem;
    @JsonProperty(value = "displayPlanets", getMethod = "getDisplayPlanets")
    private final List<PerspectivePlanet> displayPlanets;
    @JsonProperty(value = "analysisPlanets", getMethod = "getAnalysisPlanets")
    private final List<PerspectivePlanet> analysisPlanets;
    @JsonProperty(value = "aspectRules", getMethod = "getAspectRules")
    private final List<AspectRule> aspectRules;
    @JsonProperty(value = "dashedAspectRules", getMethod = "getDashedAspectRules")
    private final List<AspectRule> dashedAspectRules;

    /**
     * Each of the five arguments is required. A null one raises IllegalArgumentException naming
     * the missing property before any field is set. Empty collections are accepted and give empty
     * lists.
     */
    public PersonConfig(HouseSystem houseSystem,
            Collection<PerspectivePlanet> displayPlanets,
            Collection<PerspectivePlanet> analysisPlanets,
            Collection<AspectRule> aspectRules,
            Collection<AspectRule> dashedAspectRules) {
        if (houseSystem == null)
            throw new IllegalArgumentException("Missing houseSystem.");
        if (displayPlanets == null)
            throw new IllegalArgumentException("Missing displayPlanets.");
        if (analysisPlanets == null)
            throw new IllegalArgumentException("Missing analysisPlanets.");
        if (aspectRules == null)
            throw new IllegalArgumentException("Missing aspectRules.");
        if (dashedAspectRules == null)
            throw new IllegalArgumentException("Missing dashedAspectRules.");
        this.houseSystem = houseSystem;
        // planets are sorted and de-duplicated; rules keep their given order
        this.displayPlanets = Collections.unmodifiableList(new ArrayList<>(new TreeSet<>(displayPlanets)));
        this.analysisPlanets = Collections.unmodifiableList(new ArrayList<>(new TreeSet<>(analysisPlanets)));
        // Rules are copied as given, duplicates included, so the order passed in is the order the
        // getters return.
        this.aspectRules = Collections.unmodifiableList(new ArrayList<>(aspectRules));
        this.dashedAspectRules = Collections.unmodifiableList(new ArrayList<>(dashedAspectRules));
    }

    /**
     * Applies the same checks and normalisation as the constructor; the parameter names bind each
     * argument to its JSON property.
     */
    public static PersonConfig of(
            @JsonParam("houseSystem") HouseSystem houseSystem,
            @JsonParam("displayPlanets") Collection<PerspectivePlanet> displayPlanets,
            @JsonParam("analysisPlanets") Collection<PerspectivePlanet> analysisPlanets,
            @JsonParam("aspectRules") Collection<AspectRule> aspectRules,
            @JsonParam("dashedAspectRules") Collection<AspectRule> dashedAspectRules) {
        return new PersonConfig(houseSystem, displayPlanets, analysisPlanets, aspectRules, dashedAspectRules);
    }

    public HouseSystem getHouseSystem() {
        return houseSystem;
    }

    @Override
    public List<PerspectivePlanet> getDisplayPlanets() {
        return displayPlanets;
    }

    @Override
    public List<PerspectivePlanet> getAnalysisPlanets() {
        return analysisPlanets;
    }

    @Override
    public List<AspectRule> getAspectRules() {
        return aspectRules;
    }

    @Override
    public List<AspectRule> getDashedAspectRules() {
        return dashedAspectRules;
    }

    /**
     * Returns this when the house system is unchanged. The argument must be non-null because
     * equals is called on it.
     */
    public PersonConfig withHouseSystem(HouseSystem houseSystem) {
        if (houseSystem.equals(this.houseSystem))
            return this;
        else
            return new PersonConfig(houseSystem, displayPlanets, analysisPlanets, aspectRules, dashedAspectRules);
    }

    /**
     * The argument is compared with the stored sorted, de-duplicated list. An equal list in the
     * same order returns this, while a Set or a differently ordered list builds a new instance
     * whose planet list comes out equal after sorting.
     */
    public PersonConfig withDisplayPlanets(Collection<PerspectivePlanet> displayPlanets) {
        if (displayPlanets.equals(this.displayPlanets))
            return this;
        else
            return new PersonConfig(houseSystem, displayPlanets, analysisPlanets, aspectRules, dashedAspectRules);
    }

    public PersonConfig withAnalysisPlanets(Collection<PerspectivePlanet> analysisPlanets) {
        if (analysisPlanets.equals(this.analysisPlanets))
            return this;
        else
            return new PersonConfig(houseSystem, displayPlanets, analysisPlanets, aspectRules, dashedAspectRules);
    }

    /**
     * Rules are compared in order, so the same rules in a different order give a new instance that
     * keeps the new order.
     */
    public PersonConfig withAspectRules(Collection<AspectRule> aspectRules) {
        if (aspectRules.equals(this.aspectRules))
            return this;
        else
            return new PersonConfig(houseSystem, displayPlanets, analysisPlanets, aspectRules, dashedAspectRules);
    }

    public PersonConfig withDashedAspectRules(Collection<AspectRule> dashedAspectRules) {
        if (dashedAspectRules.equals(this.dashedAspectRules))
        return this;
    else
        return new PersonConfig(houseSystem, displayPlanets, analysisPlanets, aspectRules, dashedAspectRules);
    }

    /**
     * Builds the default: Placidus houses, the radix horoscope planets plus the generic nodes and
     * configurable pars fortuna on display, and only the horoscope planets analysed. Four solid
     * rules split the light and non-light radix planets into sextile and non-sextile rules with
     * values 10.0, 7.0, 8.0 and 6.0. Two dashed traditional rules cover the axes and the
     * configurable planets at 3.0.
     */
    public static PersonConfig defaultPersonalConfig() {
        Set<Planet> extraPlanets = Planet.create(Planet.NORTH_NODE, Planet.SOUTH_NODE, Planet.CONFIGURABLE_PARS_FORTUNA);
        Set<Planet> horoscopeExtraPlanets = Planet.union(Planet.HOROSCOPE_PLANETS, extraPlanets);
        HouseSystem houseSystem = HouseSystem.PLACIDUS;
        Collection<PerspectivePlanet> displayPlanets = PerspectivePlanet.setOf(Perspective.RADIX, horoscopeExtraPlanets);
        Collection<PerspectivePlanet> analysisPlanets = PerspectivePlanet.setOf(Perspective.RADIX, Planet.HOROSCOPE_PLANETS);
        Collection<AspectRule> aspectRules = new ArrayList<>();
        aspectRules.add(AspectRule.of("SunMoon", AspectKind.NON_SEXTILE, 
                PerspectivePlanet.setOf(Perspective.RADIX, Planet.LIGHT_PLANETS), 
                PerspectivePlanet.setOf(Perspective.RADIX, Planet.HOROSCOPE_PLANETS), 10.0));
        aspectRules.add(AspectRule.of("SextileSunMoon", AspectKind.SEXTILE_ONLY, 
                PerspectivePlanet.setOf(Perspective.RADIX, Planet.LIGHT_PLANETS), 
                PerspectivePlanet.setOf(Perspective.RADIX, Planet.HOROSCOPE_PLANETS), 7.0));
        aspectRules.add(AspectRule.of("Planet", AspectKind.NON_SEXTILE, 
                PerspectivePlanet.setOf(Perspective.RADIX, Planet.NON_LIGHT_PLANETS), 
                PerspectivePlanet.setOf(Perspective.RADIX, Planet.HOROSCOPE_PLANETS), 8.0));
        aspectRules.add(AspectRule.of("SextilePlanet", AspectKind.SEXTILE_ONLY, 
                PerspectivePlanet.setOf(Perspective.RADIX, Planet.NON_LIGHT_PLANETS), 
                PerspectivePlanet.setOf(Perspective.RADIX, Planet.HOROSCOPE_PLANETS), 6.0));
        Collection<AspectRule> dashedAspectRules = new ArrayList<>();
        dashedAspectRules.add(AspectRule.of("Axes", AspectKind.TRADITIONAL, 
                PerspectivePlanet.setOf(Perspective.RADIX, Planet.AXIS_PLANETS), 
                PerspectivePlanet.setOf(Perspective.RADIX, Planet.HOROSCOPE_PLANETS), 3.0));
        dashedAspectRules.add(AspectRule.of("NodesParsFortuna", AspectKind.TRADITIONAL, 
                PerspectivePlanet.setOf(Perspective.RADIX, Planet.PLANET_CONFIGURABLE_PLANETS), 
                PerspectivePlanet.setOf(Perspective.RADIX, Planet.HOROSCOPE_PLANETS), 3.0));
        // Collects the transit outer planets and nodes, then the progressed inner planets, pars
        // fortuna, AC and MC. The same lists serve as additions to the display planets and as the
        // first side of the Transit and Secondary rules.
        List<PerspectivePlanet> transitPlanets = new ArrayList<>();
        transitPlanets.addAll(PerspectivePlanet.setOf(Perspective.TRANSIT, Planet.OUTER_PLANETS));
        transitPlanets.add(PerspectivePlanet.of(Perspective.TRANSIT, Planet.NORTH_NODE));
        transitPlanets.add(PerspectivePlanet.of(Perspective.TRANSIT, Planet.SOUTH_NODE));
        List<PerspectivePlanet> progressPlanets = new ArrayList<>();
        progressPlanets.addAll(PerspectivePlanet.setOf(Perspective.PROGRESSED, Planet.INNER_PLANETS));
        progressPlanets.add(PerspectivePlanet.of(Perspective.PROGRESSED, Planet.PARS_FORTUNA));
        progressPlanets.add(PerspectivePlanet.of(Perspective.PROGRESSED, Planet.AC));
        progressPlanets.add(PerspectivePlanet.of(Perspective.PROGRESSED, Planet.MC));
        // These addAll calls need the collection returned by setOf to be modifiable. The
        // constructor's TreeSet later sorts these transit and progressed entries among the radix
        // ones.
        displayPlanets.addAll(transitPlanets);
        displayPlanets.addAll(progressPlanets);
        // Appended after the four radix rules, so Transit and Secondary come fifth and sixth in
        // getAspectRules. Their generic nodes are what PlanetConfig.getConfigured maps to the
        // chosen node variants.
        aspectRules.add(AspectRule.of("Transit", AspectKind.TRADITIONAL, transitPlanets, 
                PerspectivePlanet.setOf(Perspective.RADIX, Planet.HOROSCOPE_PLANETS_EXTRAS_AND_AXIS), 1.0));
        aspectRules.add(AspectRule.of("Secondary", AspectKind.TRADITIONAL, progressPlanets, 
                PerspectivePlanet.setOf(Perspective.RADIX, Planet.HOROSCOPE_PLANETS_EXTRAS_AND_AXIS), 1.0));
        
        return of(houseSystem, displayPlanets, analysisPlanets, aspectRules, dashedAspectRules);
    }

}
