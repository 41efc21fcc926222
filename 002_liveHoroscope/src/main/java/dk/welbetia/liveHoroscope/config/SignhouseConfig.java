/*
 * Bundles the Signhouse planet and aspect settings: a conjunction-splitting flag, the planets
 * displayed, the planets analysed, and two aspect-rule lists, one for ordinary and one for dashed
 * aspects. The constructor rejects null collections and copies each one. It sorts and deduplicates
 * the two planet lists and keeps the rule lists in the order given. Every modifier, including
 * withPersonalPlanetsAndAspectRules, goes back through that constructor, so each copy gets the
 * same normalisation. readJson and writeJson map instances to and from a JSON file through the
 * factory of, and defaultSignhouseConfig assembles radix, transit and progressed defaults.
 */
package dk.welbetia.liveHoroscope.config;

import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.model.Perspective;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.astro.model.aspect.AspectKind;
import dk.welbetia.liveHoroscope.astro.model.aspect.rule.AspectRule;
import dk.welbetia.liveHoroscope.mapper.json.JsonParam;
import dk.welbetia.liveHoroscope.mapper.json.JsonProperty;
import dk.welbetia.liveHoroscope.mapper.json.JsonType;
import dk.welbetia.liveHoroscope.mapper.json.decode.JsonDecoder;
import dk.welbetia.liveHoroscope.mapper.json.encode.JsonEncoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

/**
 * Configuration for Signhouse.
 *
 * The DisplayPlanetsConfig specifies what planets to display in the horoscope.
 * The AnalysisPlanetsConfig specifies what planets to include for aspect analysis.
 * The AspectRulesConfig specifies rules for the analysis how aspects are determined.
 */
@JsonType(factoryMethod = "of")
public class SignhouseConfig
        implements DisplayPlanetsConfig, AnalysisPlanetsConfig, AspectRulesConfig {

    /**
     * The only setting that withPersonalPlanetsAndAspectRules carries over from this instance.
     */
    @JsonProperty(value = "splitSignConjunctions", getMethod = "getSplitSignConjunctions")
    private final boolean splitSignConjunctions;

    /**
     * Stored in PerspectivePlanet natural order with duplicates removed, so encoded JSON may list
     * planets in a different order than the input did.
     */
    @JsonProperty(value = "displayPlanets", getMethod = "getDisplayPlanets")
    private final List<PerspectivePlanet> displayPlanets;

    @JsonProperty(value = "analysisPlanets", getMethod = "getAnalysisPlanets")
    private final List<PerspectivePlanet> analysisPlanets;

    /**
     * Unlike the planet lists, rule lists keep caller order and any repeated rules.
     */
    @JsonProperty(value = "aspectRules", getMethod = "getAspectRules")
    private final List<AspectRule> aspectRules;

    @JsonProperty(value = "dashedAspectRules", getMethod = "getDashedAspectRules")
    private final List<AspectRule> dashedAspectRules;

    // constructors

    public SignhouseConfig (
            final boolean splitSignConjunctions,
            final Collection<PerspectivePlanet> displayPlanets,
            final Collection<PerspectivePlanet> analysisPlanets,
            final Collection<AspectRule> aspectRules,
            final Collection<AspectRule> dashedAspectRules
    ) {
        // Null collections are rejected up front, with the field name in the message; an empty
        // collection is accepted and yields an empty list.
        if (displayPlanets == null) throw new IllegalArgumentException("Missing displayPlanets.");
        if (analysisPlanets == null) throw new IllegalArgumentException("Missing analysisPlanets.");
        if (aspectRules == null) throw new IllegalArgumentException("Missing aspectRules.");
        if (dashedAspectRules == null) throw new IllegalArgumentException("Missing dashedAspectRules.");
        this.splitSignConjunctions = splitSignConjunctions;
        // The TreeSet drops duplicates and sorts by PerspectivePlanet's natural ordering, so
        // elements must be Comparable, and a null element makes TreeSet throw
        // NullPointerException. For input [B, A, B] the stored list is [A, B]. Wrapping a fresh
        // ArrayList keeps later changes to the caller's collection out, which lets the getters
        // return the field directly.
        this.displayPlanets = Collections.unmodifiableList(new ArrayList<>(new TreeSet<>(displayPlanets)));
        this.analysisPlanets = Collections.unmodifiableList(new ArrayList<>(new TreeSet<>(analysisPlanets)));
        // Copied without a set, so order and duplicates survive.
        this.aspectRules = Collections.unmodifiableList(new ArrayList<>(aspectRules));
        this.dashedAspectRules = Collections.unmodifiableList(new ArrayList<>(dashedAspectRules));
    }

    public static SignhouseConfig of (
            final @JsonParam("splitSignConjunctions") boolean splitSignConjunctions,
            final @JsonParam("displayPlanets") Collection<PerspectivePlanet> displayPlanets,
            final @JsonParam("analysisPlanets") Collection<PerspectivePlanet> analysisPlanets,
            final @JsonParam("aspectRules") Collection<AspectRule> aspectRules,
            final @JsonParam("dashedAspectRules") Collection<AspectRule> dashedAspectRules
    ) {
        return new SignhouseConfig(
                splitSignConjunctions,
                displayPlanets,
                analysisPlanets,
                aspectRules,
                dashedAspectRules
        );
    }

    // getters

    public boolean getSplitSignConjunctions() {
        return this.splitSignConjunctions;
    }

    /**
     * Returns the stored unmodifiable list, so any add or remove by a caller throws
     * UnsupportedOperationException.
     */
    @Override
    public List<PerspectivePlanet> getDisplayPlanets() {
        return this.displayPlanets;
    }

    @Override
    public List<PerspectivePlanet> getAnalysisPlanets() {
        return this.analysisPlanets;
    }

    @Override
    public List<AspectRule> getAspectRules() {
        return this.aspectRules;
    }

    @Override
    public List<AspectRule> getDashedAspectRules() {
        return this.dashedAspectRules;
    }

    // JSON

    public static SignhouseConfig readJson(File jsonFile)
            throws Exception {
        // The stream is closed whether decoding succeeds or throws.
        try(
            final var input = new FileInputStream(jsonFile);
        ) {
            final var mappedConfig = JsonDecoder.decode(input, SignhouseConfig.class);
            return mappedConfig;
        }
    }

    public SignhouseConfig writeJson(File jsonFile)
            throws Exception {
        // Opening the stream truncates any existing file first; returning this lets a write follow
        // a modifier in one expression.
        try(
            final var output = new FileOutputStream(jsonFile);
        ) {
            JsonEncoder.encode(output, this);
            return this;
        }
    }

    // modifiers

    public SignhouseConfig withSplitSignConjunctions(boolean splitSignConjunctions) {
        // The stored lists go through the constructor again and are copied again. Re-sorting an
        // already sorted, duplicate-free list leaves it as it was.
        return new SignhouseConfig(
                splitSignConjunctions,
                this.displayPlanets,
                this.analysisPlanets,
                this.aspectRules,
                this.dashedAspectRules
        );
    }

    /**
     * Any Collection is accepted and is sorted and deduplicated by the constructor; null throws
     * IllegalArgumentException.
     */
    public SignhouseConfig withDisplayPlanets(final Collection<PerspectivePlanet> displayPlanets) {
        return new SignhouseConfig(
                this.splitSignConjunctions,
                displayPlanets,
                this.analysisPlanets,
                this.aspectRules,
                this.dashedAspectRules
        );
    }

    public SignhouseConfig withAnalysisPlanets(final Collection<PerspectivePlanet> analysisPlanets) {
        return new SignhouseConfig(
                this.splitSignConjunctions,
                this.displayPlanets,
                analysisPlanets,
                this.aspectRules,
                this.dashedAspectRules
        );
    }

    public SignhouseConfig withAspectRules(final List<AspectRule> aspectRules) {
        return new SignhouseConfig(
                this.splitSignConjunctions,
                this.displayPlanets,
                this.analysisPlanets,
                aspectRules,
                this.dashedAspectRules
        );
    }

    public SignhouseConfig withDashedAspectRules(final List<AspectRule> dashedAspectRules) {
        return new SignhouseConfig(
                this.splitSignConjunctions,
                this.displayPlanets,
                this.analysisPlanets,
                this.aspectRules,
                dashedAspectRules
        );
    }

    /**
     * Replaces all four collections with those from personConfig and keeps only
     * splitSignConjunctions. personConfig must be non-null, and a null from any of its four
     * getters makes the constructor throw.
     */
    public SignhouseConfig withPersonalPlanetsAndAspectRules(PersonConfig personConfig) {
        return new SignhouseConfig(
                this.splitSignConjunctions,
                personConfig.getDisplayPlanets(),
                personConfig.getAnalysisPlanets(),
                personConfig.getAspectRules(),
                personConfig.getDashedAspectRules()
        );
    }

    // constants

    public static SignhouseConfig defaultSignhouseConfig() {
        // These extras join HOROSCOPE_PLANETS in displayPlanets only, since analysisPlanets below
        // uses HOROSCOPE_PLANETS alone, so they are shown but not analysed.
        final var extraPlanets = Planet.create(
                Planet.NORTH_NODE,
                Planet.SOUTH_NODE,
                Planet.CONFIGURABLE_PARS_FORTUNA
        );
        final var horoscopeExtraPlanets = Planet.union(
                Planet.HOROSCOPE_PLANETS,
                extraPlanets
        );

        final var splitSignConjunctions = true;

        // This is grown by addAll further down with transit and progressed planets, so setOf must
        // return a modifiable collection here.
        final var displayPlanets = PerspectivePlanet.setOf(
                Perspective.RADIX,
                horoscopeExtraPlanets
        );

        final var analysisPlanets = PerspectivePlanet.setOf(
                Perspective.RADIX,
                Planet.HOROSCOPE_PLANETS
        );

        // Each planet group is split by AspectKind into a non-sextile rule and a sextile-only
        // rule. The light planets get larger last arguments than the other planets: 10 against 8
        // for non-sextile and 7 against 6 for sextile-only.
        final Collection<AspectRule> aspectRules = new ArrayList<>();
        aspectRules.add(AspectRule.of(
                "SunMoon",
                AspectKind.NON_SEXTILE,
                PerspectivePlanet.setOf(Perspective.RADIX, Planet.LIGHT_PLANETS),
                PerspectivePlanet.setOf(Perspective.RADIX, Planet.HOROSCOPE_PLANETS),
                10.0
        ));
        aspectRules.add(AspectRule.of(
                "SextileSunMoon",
                AspectKind.SEXTILE_ONLY,
                PerspectivePlanet.setOf(Perspective.RADIX, Planet.LIGHT_PLANETS),
                PerspectivePlanet.setOf(Perspective.RADIX, Planet.HOROSCOPE_PLANETS),
                7.0
        ));
        aspectRules.add(AspectRule.of(
                "Planet",
                AspectKind.NON_SEXTILE,
                PerspectivePlanet.setOf(Perspective.RADIX, Planet.NON_LIGHT_PLANETS),
                PerspectivePlanet.setOf(Perspective.RADIX, Planet.HOROSCOPE_PLANETS),
                8.0
        ));
        aspectRules.add(AspectRule.of(
                "SextilePlanet",
                AspectKind.SEXTILE_ONLY,
                PerspectivePlanet.setOf(Perspective.RADIX, Planet.NON_LIGHT_PLANETS),
                PerspectivePlanet.setOf(Perspective.RADIX, Planet.HOROSCOPE_PLANETS),
                6.0
        ));

        // These become dashedAspectRules, pairing axis and configurable points with the radix
        // horoscope planets at 3.0 each.
        final Collection<AspectRule> dashedAngularAspectOrbisRules = new ArrayList<>();
        dashedAngularAspectOrbisRules.add(AspectRule.of(
                "Axes",
                AspectKind.TRADITIONAL,
                PerspectivePlanet.setOf(Perspective.RADIX, Planet.AXIS_PLANETS),
                PerspectivePlanet.setOf(Perspective.RADIX, Planet.HOROSCOPE_PLANETS),
                3.0
        ));
        dashedAngularAspectOrbisRules.add(AspectRule.of(
                "NodesParsFortuna",
                AspectKind.TRADITIONAL,
                PerspectivePlanet.setOf(Perspective.RADIX, Planet.PLANET_CONFIGURABLE_PLANETS),
                PerspectivePlanet.setOf(Perspective.RADIX, Planet.HOROSCOPE_PLANETS),
                3.0
        ));

        // Kept as a list because it feeds both displayPlanets and the Transit rule below. The
        // constructor normalises displayPlanets, while the rule is handed this list directly.
        final List<PerspectivePlanet> transitPlanets = new ArrayList<>();
        transitPlanets.addAll(PerspectivePlanet.setOf(Perspective.TRANSIT, Planet.OUTER_PLANETS));
        transitPlanets.add(PerspectivePlanet.of(Perspective.TRANSIT, Planet.NORTH_NODE));
        transitPlanets.add(PerspectivePlanet.of(Perspective.TRANSIT, Planet.SOUTH_NODE));


        // Progressed inner planets plus progressed Pars Fortuna, AC and MC; like the transit list,
        // it is both displayed and used by the Secondary rule.
        final List<PerspectivePlanet> progressPlanets = new ArrayList<>();
        progressPlanets.addAll(PerspectivePlanet.setOf(Perspective.PROGRESSED, Planet.INNER_PLANETS));
        progressPlanets.add(PerspectivePlanet.of(Perspective.PROGRESSED, Planet.PARS_FORTUNA));
        progressPlanets.add(PerspectivePlanet.of(Perspective.PROGRESSED, Planet.AC));
        progressPlanets.add(PerspectivePlanet.of(Perspective.PROGRESSED, Planet.MC));

        // Must run after both lists are filled. Any overlap with the radix entries is removed
        // later by the constructor's TreeSet.
        displayPlanets.addAll(transitPlanets);
        displayPlanets.addAll(progressPlanets);

        // Transit and progressed planets are matched only against the radix horoscope planets with
        // extras and axes. They use 1.0, the smallest last argument among the default rules.
        aspectRules.add(AspectRule.of(
                "Transit",
                AspectKind.TRADITIONAL,
                transitPlanets,
                PerspectivePlanet.setOf(Perspective.RADIX, Planet.HOROSCOPE_PLANETS_EXTRAS_AND_AXIS),
                1.0
        ));
        aspectRules.add(AspectRule.of(
                "Secondary",
                AspectKind.TRADITIONAL,
                progressPlanets,
                PerspectivePlanet.setOf(Perspective.RADIX, Planet.HOROSCOPE_PLANETS_EXTRAS_AND_AXIS),
                1.0
        ));

        // Built through of, so the defaults get the same validation, sorting and copying as any
        // other instance.
        return SignhouseConfig.of(
                splitSignConjunctions,
                displayPlanets,
                analysisPlanets,
                aspectRules,
                dashedAngularAspectOrbisRules
        );
    }

}
