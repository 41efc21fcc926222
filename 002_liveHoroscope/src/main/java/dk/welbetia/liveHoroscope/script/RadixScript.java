/*
 * Holds one named chart configuration: ayanamsa, house system, pars fortuna formula, node choice,
 * aspect system, the planet lists for display, analysis and rays, and two lists of angular orb
 * rules. Instances never change after construction; each `with…` method builds a new instance that
 * differs in one field, and every list is copied into an unmodifiable list on the way in.
 * `readJson` and `writeJson` move an instance to and from a file through the project's JSON
 * decoder and encoder. The annotated fields and the `@JsonParam` names on `of` carry the same
 * keys. Four static presets build ready-made configurations by assembling planet collections and
 * rule lists and passing them to `of`.
 */
package dk.welbetia.liveHoroscope.script;

import dk.welbetia.liveHoroscope.astro.calc.AspectSystem;
import dk.welbetia.liveHoroscope.astro.calc.Ayanamsa;
import dk.welbetia.liveHoroscope.astro.calc.HouseSystem;
import dk.welbetia.liveHoroscope.astro.calc.ParsFortunaFormula;
import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.model.Perspective;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.astro.model.aspect.AspectKind;
import dk.welbetia.liveHoroscope.astro.model.aspect.rule.AngularAspectOrbisRule;
import dk.welbetia.liveHoroscope.mapper.json.JsonParam;
import dk.welbetia.liveHoroscope.mapper.json.JsonProperty;
import dk.welbetia.liveHoroscope.mapper.json.JsonType;
import dk.welbetia.liveHoroscope.mapper.json.decode.JsonDecoder;
import dk.welbetia.liveHoroscope.mapper.json.encode.JsonEncoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.SortedSet;

@JsonType(factoryMethod = "of")
public class RadixScript {

    private File radixScriptFile;

    @JsonProperty(value = "radixScriptName", getMethod = "getRadixScriptName")
    private String radixScriptName;

    @JsonProperty(value = "ayanamsa", getMethod = "getAyanamsa")
    private Ayanamsa ayanamsa;

    @JsonProperty(value = "houseSystem", getMethod = "getHouseSystem")
    private HouseSystem houseSystem;

    @JsonProperty(value = "parsFortunaFormula", getMethod = "getParsFortunaFormula")
    private ParsFortunaFormula parsFortunaFormula;

    @JsonProperty(value = "trueNode", getMethod = "getTrueNode")
    private boolean trueNode;

    @JsonProperty(value = "aspectSystem", getMethod = "getAspectSystem")
    private AspectSystem aspectSystem;

    @JsonProperty(value = "splitSignConjunctions", getMethod = "getSplitSignConjunctions")
    private boolean splitSignConjunctions;

    /**
     * Every list field holds an unmodifiable copy made in the constructor. Its order is the
     * iteration order of the collection that was passed in, and duplicates in that collection are
     * kept.
     */
    @JsonProperty(value = "displayPlanets", getMethod = "getDisplayPlanets")
    private List<PerspectivePlanet> displayPlanets;

    @JsonProperty(value = "analysisPlanets", getMethod = "getAnalysisPlanets")
    private List<PerspectivePlanet> analysisPlanets;

    /**
     * The presets fill both rule lists for the angular aspect system and leave both empty for the
     * ray system, where `rayPlanets` is filled instead.
     */
    @JsonProperty(value = "angularAspectOrbisRules", getMethod = "getAngularAspectOrbisRules")
    private List<AngularAspectOrbisRule> angularAspectOrbisRules;

    @JsonProperty(value = "dashedAngularAspectOrbisRules", getMethod = "getDashedAngularAspectOrbisRules")
    private List<AngularAspectOrbisRule> dashedAngularAspectOrbisRules;

    @JsonProperty(value = "rayPlanets", getMethod = "getRayPlanets")
    private List<PerspectivePlanet> rayPlanets;

    /**
     * Takes any `Collection` for the five list arguments and copies each one, so callers may pass
     * sets, fixed-size lists or lists they keep changing without affecting this instance. A null
     * collection fails with NullPointerException from the `ArrayList` copy; the scalar and enum
     * arguments are stored without checks, so they may be null.
     */
    public RadixScript(
            File radixScriptFile,
            String radixScriptName,
            Ayanamsa ayanamsa,
            HouseSystem houseSystem,
            ParsFortunaFormula parsFortunaFormula,
            boolean trueNode,
            AspectSystem aspectSystem,
            boolean splitSignConjunctions,
            Collection<PerspectivePlanet> displayPlanets,
            Collection<PerspectivePlanet> analysisPlanets,
            Collection<AngularAspectOrbisRule> angularAspectOrbisRules,
            Collection<AngularAspectOrbisRule> dashedAngularAspectOrbisRules,
            Collection<PerspectivePlanet> rayPlanets) {
        this.radixScriptFile = radixScriptFile;
        this.radixScriptName = radixScriptName;
        this.ayanamsa = ayanamsa;
        this.houseSystem = houseSystem;
        this.parsFortunaFormula = parsFortunaFormula;
        this.trueNode = trueNode;
        this.aspectSystem = aspectSystem;
        this.splitSignConjunctions = splitSignConjunctions;
        // Copying before wrapping matters: wrapping alone would let later changes to the caller's
        // collection show through. For example, `signHouseRadix` keeps adding to its own
        // collection right up to the call, and none of that can leak into the stored list
        // afterwards.
        this.displayPlanets = Collections.unmodifiableList(new ArrayList<>(displayPlanets));
        this.analysisPlanets = Collections.unmodifiableList(new ArrayList<>(analysisPlanets));
        this.angularAspectOrbisRules = Collections.unmodifiableList(new ArrayList<>(angularAspectOrbisRules));
        this.dashedAngularAspectOrbisRules = Collections.unmodifiableList(new ArrayList<>(dashedAngularAspectOrbisRules));
        this.rayPlanets = Collections.unmodifiableList(new ArrayList<>(rayPlanets));
    }

    /**
     * Keeps the constructor's argument order minus the file, which is fixed to null. The presets
     * and the JSON decoding path both reach the constructor through here.
     */
    public static RadixScript of(
            @JsonParam("radixScriptName") String radixScriptName,
            @JsonParam("ayanamsa") Ayanamsa ayanamsa,
            @JsonParam("houseSystem") HouseSystem houseSystem,
            @JsonParam("parsFortunaFormula") ParsFortunaFormula parsFortunaFormula,
            @JsonParam("trueNode") boolean trueNode,
            @JsonParam("aspectSystem") AspectSystem aspectSystem,
            @JsonParam("splitSignConjunctions") boolean splitSignConjunctions,
            @JsonParam("displayPlanets") Collection<PerspectivePlanet> displayPlanets,
            @JsonParam("analysisPlanets") Collection<PerspectivePlanet> analysisPlanets,
            @JsonParam("angularAspectOrbisRules") Collection<AngularAspectOrbisRule> angularAspectOrbisRules,
            @JsonParam("dashedAngularAspectOrbisRules") Collection<AngularAspectOrbisRule> dashedAngularAspectOrbisRules,
            @JsonParam("rayPlanets") Collection<PerspectivePlanet> rayPlanets) {
        return new RadixScript(
                null,
                radixScriptName,
                ayanamsa,
                houseSystem,
                parsFortunaFormula,
                trueNode,
                aspectSystem,
                splitSignConjunctions,
                displayPlanets,
                analysisPlanets,
                angularAspectOrbisRules,
                dashedAngularAspectOrbisRules,
                rayPlanets);
    }

    /**
     * Null for any instance made by `of` or by a preset until `withRadixScriptFile` supplies a
     * file.
     */
    public File getRadixScriptFile() {
        return radixScriptFile;
    }

    public String getRadixScriptName() {
        return radixScriptName;
    }

    public Ayanamsa getAyanamsa() {
        return ayanamsa;
    }

    public HouseSystem getHouseSystem() {
        return houseSystem;
    }

    public ParsFortunaFormula getParsFortunaFormula() {
        return parsFortunaFormula;
    }

    /**
     * Every preset passes a literal `false` here rather than a local variable, so `withTrueNode`
     * is the only way shown to get `true` apart from the JSON input.
     */
    public boolean getTrueNode() {
        return trueNode;
    }

    public AspectSystem getAspectSystem() {
        return aspectSystem;
    }

    public boolean getSplitSignConjunctions() {
        return splitSignConjunctions;
    }

    /**
     * The returned list is unmodifiable, so `add` or `remove` on it throws
     * UnsupportedOperationException. To change it, build a new instance with `withDisplayPlanets`.
     */
    public List<PerspectivePlanet> getDisplayPlanets() {
        return displayPlanets;
    }

    public List<PerspectivePlanet> getAnalysisPlanets() {
        return analysisPlanets;
    }

    public List<AngularAspectOrbisRule> getAngularAspectOrbisRules() {
        return angularAspectOrbisRules;
    }

    public List<AngularAspectOrbisRule> getDashedAngularAspectOrbisRules() {
        return dashedAngularAspectOrbisRules;
    }

    public List<PerspectivePlanet> getRayPlanets() {
        return rayPlanets;
    }

    /**
     * Opens the file, decodes one `RadixScript`, and closes the stream through try-with-resources,
     * even when decoding throws. The decoder gets only a stream, so the result does not know
     * `jsonFile`.
     */
    public static RadixScript readJson(File jsonFile) throws Exception {
        try (InputStream input = new FileInputStream(jsonFile)) {
            return JsonDecoder.decode(input, RadixScript.class);
        }
    }

    /**
     * `FileOutputStream` creates the file or truncates an existing one before encoding starts. If
     * encoding throws, the exception propagates after the stream is closed, and the file may then
     * be left holding only part of the output.
     */
    public RadixScript writeJson(File jsonFile) throws Exception {
        try (OutputStream output = new FileOutputStream(jsonFile)) {
            JsonEncoder.encode(output, this);
        }
        // Returning this lets a call chain such as `personalRadix().writeJson(f)` keep going with
        // the same instance.
        return this;
    }


    /**
     * Every `with…` method passes all thirteen current fields to the constructor, replacing only
     * the named one. The lists are therefore copied again, and the file reference carries over
     * unchanged, unlike `of`.
     */
    public RadixScript withRadixScriptFile(File radixScriptFile) {
        return new RadixScript(
                radixScriptFile,
                radixScriptName,
                ayanamsa,
                houseSystem,
                parsFortunaFormula,
                trueNode,
                aspectSystem,
                splitSignConjunctions,
                displayPlanets,
                analysisPlanets,
                angularAspectOrbisRules,
                dashedAngularAspectOrbisRules,
                rayPlanets);
    }

    /**
     * The follows the same shape as the method above. When adding a field, the new argument must
     * be threaded through the constructor, `of` and every one of these methods, or some copies
     * will silently drop it.
     */
    public RadixScript withRadixScriptName(String radixScriptName) {
        return new RadixScript(
                radixScriptFile,
                radixScriptName,
                ayanamsa,
                houseSystem,
                parsFortunaFormula,
                trueNode,
                aspectSystem,
                splitSignConjunctions,
                displayPlanets,
                analysisPlanets,
                angularAspectOrbisRules,
                dashedAngularAspectOrbisRules,
                rayPlanets);
    }

    public RadixScript withAyanamsa(Ayanamsa ayanamsa) {
        return new RadixScript(
                radixScriptFile,
                radixScriptName,
                ayanamsa,
                houseSystem,
                parsFortunaFormula,
                trueNode,
                aspectSystem,
                splitSignConjunctions,
                displayPlanets,
                analysisPlanets,
                angularAspectOrbisRules,
                dashedAngularAspectOrbisRules,
                rayPlanets);
    }

    public RadixScript withHouseSystem(HouseSystem houseSystem) {
        return new RadixScript(
                radixScriptFile,
                radixScriptName,
                ayanamsa,
                houseSystem,
                parsFortunaFormula,
                trueNode,
                aspectSystem,
                splitSignConjunctions,
                displayPlanets,
                analysisPlanets,
                angularAspectOrbisRules,
                dashedAngularAspectOrbisRules,
                rayPlanets);
    }

    public RadixScript withParsFortunaFormula(ParsFortunaFormula parsFortunaFormula) {
        return new RadixScript(
                radixScriptFile,
                radixScriptName,
                ayanamsa,
                houseSystem,
                parsFortunaFormula,
                trueNode,
                aspectSystem,
                splitSignConjunctions,
                displayPlanets,
                analysisPlanets,
                angularAspectOrbisRules,
                dashedAngularAspectOrbisRules,
                rayPlanets);
    }

    public RadixScript withTrueNode(boolean trueNode) {
        return new RadixScript(
                radixScriptFile,
                radixScriptName,
                ayanamsa,
                houseSystem,
                parsFortunaFormula,
                trueNode,
                aspectSystem,
                splitSignConjunctions,
                displayPlanets,
                analysisPlanets,
                angularAspectOrbisRules,
                dashedAngularAspectOrbisRules,
                rayPlanets);
    }

    public RadixScript withAspectSystem(AspectSystem aspectSystem) {
        return new RadixScript(
                radixScriptFile,
                radixScriptName,
                ayanamsa,
                houseSystem,
                parsFortunaFormula,
                trueNode,
                aspectSystem,
                splitSignConjunctions,
                displayPlanets,
                analysisPlanets,
                angularAspectOrbisRules,
                dashedAngularAspectOrbisRules,
                rayPlanets);
    }

    public RadixScript withSplitSignConjunctions(boolean splitSignConjunctions) {
        return new RadixScript(
                radixScriptFile,
                radixScriptName,
                ayanamsa,
                houseSystem,
                parsFortunaFormula,
                trueNode,
                aspectSystem,
                splitSignConjunctions,
                displayPlanets,
                analysisPlanets,
                angularAspectOrbisRules,
                dashedAngularAspectOrbisRules,
                rayPlanets);
    }

    /**
     * Takes a `SortedSet`, so the stored list follows the set's sort order rather than any
     * insertion order. This narrower parameter type also rules out passing the `ArrayList` values
     * built in `soulRadix` or `spiritRadix` through this method.
     */
    public RadixScript withDisplayPlanets(SortedSet<PerspectivePlanet> displayPlanets) {
        return new RadixScript(
                radixScriptFile,
                radixScriptName,
                ayanamsa,
                houseSystem,
                parsFortunaFormula,
                trueNode,
                aspectSystem,
                splitSignConjunctions,
                displayPlanets,
                analysisPlanets,
                angularAspectOrbisRules,
                dashedAngularAspectOrbisRules,
                rayPlanets);
    }

    public RadixScript withAnalysisPlanets(SortedSet<PerspectivePlanet> analysisPlanets) {
        return new RadixScript(
                radixScriptFile,
                radixScriptName,
                ayanamsa,
                houseSystem,
                parsFortunaFormula,
                trueNode,
                aspectSystem,
                splitSignConjunctions,
                displayPlanets,
                analysisPlanets,
                angularAspectOrbisRules,
                dashedAngularAspectOrbisRules,
                rayPlanets);
    }

    /**
     * Takes a `List`, so rule order is kept exactly as given, unlike the planet setters, which
     * take sorted sets.
     */
    public RadixScript withAngularAspectOrbisRules(List<AngularAspectOrbisRule> angularAspectOrbisRules) {
        return new RadixScript(
                radixScriptFile,
                radixScriptName,
                ayanamsa,
                houseSystem,
                parsFortunaFormula,
                trueNode,
                aspectSystem,
                splitSignConjunctions,
                displayPlanets,
                analysisPlanets,
                angularAspectOrbisRules,
                dashedAngularAspectOrbisRules,
                rayPlanets);
    }

    public RadixScript withDashedAngularAspectOrbisRules(List<AngularAspectOrbisRule> dashedAngularAspectOrbisRules) {
        return new RadixScript(
                radixScriptFile,
                radixScriptName,
                ayanamsa,
                houseSystem,
                parsFortunaFormula,
                trueNode,
                aspectSystem,
                splitSignConjunctions,
                displayPlanets,
                analysisPlanets,
                angularAspectOrbisRules,
                dashedAngularAspectOrbisRules,
                rayPlanets);
    }

    /**
     * Again a `SortedSet`. A preset such as `soulRadix` builds ray planets as an insertion-ordered
     * list, which only `of` or the constructor can accept.
     */
    public RadixScript withRayPlanets(SortedSet<PerspectivePlanet> rayPlanets) {
        return new RadixScript(
                radixScriptFile,
                radixScriptName,
                ayanamsa,
                houseSystem,
                parsFortunaFormula,
                trueNode,
                aspectSystem,
                splitSignConjunctions,
                displayPlanets,
                analysisPlanets,
                angularAspectOrbisRules,
                dashedAngularAspectOrbisRules,
                rayPlanets);
    }

    /**
     * Builds the Placidus, angular-aspect preset with the `HOROSCOPE_PLANETS_AND_EXTRAS` set on
     * display and `HOROSCOPE_PLANETS` analysed. Everything is in the `RADIX` perspective.
     */
    public static RadixScript personalRadix() {
        String radixScriptName = "radix-personlig";
        Ayanamsa ayanamsa = Ayanamsa.TROPICAL;
        HouseSystem houseSystem = HouseSystem.PLACIDUS;
        ParsFortunaFormula parsFortunaFormula = ParsFortunaFormula.PTOLOMAIUS;
        AspectSystem aspectSystem = AspectSystem.ANGULAR;
        boolean splitSignConjunctions = false;
        Collection<PerspectivePlanet> displayPlanets = PerspectivePlanet.setOf(
                Perspective.RADIX,
                Planet.HOROSCOPE_PLANETS_AND_EXTRAS);
        Collection<PerspectivePlanet> analysisPlanets = PerspectivePlanet.setOf(
                Perspective.RADIX,
                Planet.HOROSCOPE_PLANETS);
        // The four rules split the lights from the other planets and sextiles from other aspect
        // kinds, each against all `HOROSCOPE_PLANETS`. This gives four numbers: 10.0 and 7.0 for
        // `LIGHT_PLANETS`, then 8.0 and 6.0 for `NON_LIGHT_PLANETS`. Each sextile number is 3.0 or
        // 2.0 below its non-sextile partner.
        Collection<AngularAspectOrbisRule> angularAspectOrbisRules = Arrays.asList(
                AngularAspectOrbisRule.of(
                        "SunMoon",
                        AspectKind.NON_SEXTILE,
                        PerspectivePlanet.setOf(Perspective.RADIX, Planet.LIGHT_PLANETS),
                        PerspectivePlanet.setOf(Perspective.RADIX, Planet.HOROSCOPE_PLANETS),
                        10.0),
                AngularAspectOrbisRule.of(
                        "SextileSunMoon",
                        AspectKind.SEXTILE_ONLY,
                        PerspectivePlanet.setOf(Perspective.RADIX, Planet.LIGHT_PLANETS),
                        PerspectivePlanet.setOf(Perspective.RADIX, Planet.HOROSCOPE_PLANETS),
                        7.0),
                AngularAspectOrbisRule.of(
                        "Planet",
                        AspectKind.NON_SEXTILE,
                        PerspectivePlanet.setOf(Perspective.RADIX, Planet.NON_LIGHT_PLANETS),
                        PerspectivePlanet.setOf(Perspective.RADIX, Planet.HOROSCOPE_PLANETS),
                        8.0),
                AngularAspectOrbisRule.of(
                        "SextilePlanet",
                        AspectKind.SEXTILE_ONLY,
                        PerspectivePlanet.setOf(Perspective.RADIX, Planet.NON_LIGHT_PLANETS),
                        PerspectivePlanet.setOf(Perspective.RADIX, Planet.HOROSCOPE_PLANETS),
                        6.0));
        // The dashed rules use `AspectKind.TRADITIONAL` and the same 3.0 for both groups. The axis
        // planets form one group and `HOROSCOPE_EXTRAS` form the other, each measured against
        // `HOROSCOPE_PLANETS`.
        Collection<AngularAspectOrbisRule> dashedAngularAspectOrbisRules = Arrays.asList(
                AngularAspectOrbisRule.of(
                        "Axes",
                        AspectKind.TRADITIONAL,
                        PerspectivePlanet.setOf(Perspective.RADIX, Planet.AXIS_PLANETS),
                        PerspectivePlanet.setOf(Perspective.RADIX, Planet.HOROSCOPE_PLANETS),
                        3.0),
                AngularAspectOrbisRule.of(
                        "NodesParsFortuna",
                        AspectKind.TRADITIONAL,
                        PerspectivePlanet.setOf(Perspective.RADIX, Planet.HOROSCOPE_EXTRAS),
                        PerspectivePlanet.setOf(Perspective.RADIX, Planet.HOROSCOPE_PLANETS),
                        3.0));
        // `Collections.emptySet()` is immutable, but the constructor only reads it while copying,
        // so an empty `rayPlanets` list results.
        Collection<PerspectivePlanet> rayPlanets = Collections.emptySet();
        return of(
                radixScriptName,
                ayanamsa,
                houseSystem,
                parsFortunaFormula,
                false,
                aspectSystem,
                splitSignConjunctions,
                displayPlanets,
                analysisPlanets,
                angularAspectOrbisRules,
                dashedAngularAspectOrbisRules,
                rayPlanets);
    }

    /**
     * Differs from `personalRadix` in three places: whole-sign houses, `splitSignConjunctions` set
     * to true, and axis planets added to the display set. The rule lists repeat the same names and
     * numbers but are built fresh here.
     */
    public static RadixScript signHouseRadix() {
        String radixScriptName = "radix-tegnhuse";
        Ayanamsa ayanamsa = Ayanamsa.TROPICAL;
        HouseSystem houseSystem = HouseSystem.WHOLE_SIGN;
        ParsFortunaFormula parsFortunaFormula = ParsFortunaFormula.PTOLOMAIUS;
        AspectSystem aspectSystem = AspectSystem.ANGULAR;
        boolean splitSignConjunctions = true;
        Collection<PerspectivePlanet> displayPlanets = PerspectivePlanet.setOf(
                Perspective.RADIX,
                Planet.HOROSCOPE_PLANETS_AND_EXTRAS);
        // `addAll` here mutates the collection returned by `setOf`, so this line depends on
        // `setOf` returning a modifiable collection. If the two sets share an element, the result
        // depends on whether that collection allows duplicates.
        displayPlanets.addAll(PerspectivePlanet.setOf(
                Perspective.RADIX,
                Planet.AXIS_PLANETS));
        Collection<PerspectivePlanet> analysisPlanets = PerspectivePlanet.setOf(
                Perspective.RADIX,
                Planet.HOROSCOPE_PLANETS);
        Collection<AngularAspectOrbisRule> angularAspectOrbisRules = Arrays.asList(
                AngularAspectOrbisRule.of(
                        "SunMoon",
                        AspectKind.NON_SEXTILE,
                        PerspectivePlanet.setOf(Perspective.RADIX, Planet.LIGHT_PLANETS),
                        PerspectivePlanet.setOf(Perspective.RADIX, Planet.HOROSCOPE_PLANETS),
                        10.0),
                AngularAspectOrbisRule.of(
                        "SextileSunMoon",
                        AspectKind.SEXTILE_ONLY,
                        PerspectivePlanet.setOf(Perspective.RADIX, Planet.LIGHT_PLANETS),
                        PerspectivePlanet.setOf(Perspective.RADIX, Planet.HOROSCOPE_PLANETS),
                        7.0),
                AngularAspectOrbisRule.of(
                        "Planet",
                        AspectKind.NON_SEXTILE,
                        PerspectivePlanet.setOf(Perspective.RADIX, Planet.NON_LIGHT_PLANETS),
                        PerspectivePlanet.setOf(Perspective.RADIX, Planet.HOROSCOPE_PLANETS),
                        8.0),
                AngularAspectOrbisRule.of(
                        "SextilePlanet",
                        AspectKind.SEXTILE_ONLY,
                        PerspectivePlanet.setOf(Perspective.RADIX, Planet.NON_LIGHT_PLANETS),
                        PerspectivePlanet.setOf(Perspective.RADIX, Planet.HOROSCOPE_PLANETS),
                        6.0));
        Collection<AngularAspectOrbisRule> dashedAngularAspectOrbisRules = Arrays.asList(
                AngularAspectOrbisRule.of(
                        "Axes",
                        AspectKind.TRADITIONAL,
                        PerspectivePlanet.setOf(Perspective.RADIX, Planet.AXIS_PLANETS),
                        PerspectivePlanet.setOf(Perspective.RADIX, Planet.HOROSCOPE_PLANETS),
                        3.0),
                AngularAspectOrbisRule.of(
                        "NodesParsFortuna",
                        AspectKind.TRADITIONAL,
                        PerspectivePlanet.setOf(Perspective.RADIX, Planet.HOROSCOPE_EXTRAS),
                        PerspectivePlanet.setOf(Perspective.RADIX, Planet.HOROSCOPE_PLANETS),
                        3.0));
        // As in `personalRadix`, no ray planets, since the aspect system here is `ANGULAR`.
        Collection<PerspectivePlanet> rayPlanets = Collections.emptySet();
        return of(
                radixScriptName,
                ayanamsa,
                houseSystem,
                parsFortunaFormula,
                false,
                aspectSystem,
                splitSignConjunctions,
                displayPlanets,
                analysisPlanets,
                angularAspectOrbisRules,
                dashedAngularAspectOrbisRules,
                rayPlanets);
    }

    /**
     * Builds a whole-sign preset with `AspectSystem.RAY`. Both rule lists are empty, and
     * `rayPlanets` carries the analysis planets plus `PARS_FORTUNA`.
     */
    public static RadixScript soulRadix() {
        String radixScriptName = "radix-sjæl";
        Ayanamsa ayanamsa = Ayanamsa.TROPICAL;
        HouseSystem houseSystem = HouseSystem.WHOLE_SIGN;
        ParsFortunaFormula parsFortunaFormula = ParsFortunaFormula.PTOLOMAIUS;
        AspectSystem aspectSystem = AspectSystem.RAY;
        boolean splitSignConjunctions = false;
        // An `ArrayList` rather than a set: the order is the planets and extras first, then
        // `VULCAN`, then the axis planets. Nothing here removes duplicates, so any overlap between
        // these groups would appear twice in the stored list.
        Collection<PerspectivePlanet> displayPlanets = new ArrayList<>();
        displayPlanets.addAll(PerspectivePlanet.setOf(
                Perspective.RADIX,
                Planet.HOROSCOPE_PLANETS_AND_EXTRAS));
        displayPlanets.add(PerspectivePlanet.of(
                Perspective.RADIX,
                Planet.VULCAN));
        displayPlanets.addAll(PerspectivePlanet.setOf(
                Perspective.RADIX,
                Planet.AXIS_PLANETS));
        // Analysis covers the `HOROSCOPE_PLANETS` set plus `VULCAN` and `AC`, all in the `RADIX`
        // perspective.
        Collection<PerspectivePlanet> analysisPlanets = new ArrayList<>();
        analysisPlanets.addAll(PerspectivePlanet.setOf(
                Perspective.RADIX,
                Planet.HOROSCOPE_PLANETS));
        analysisPlanets.add(PerspectivePlanet.of(
                Perspective.RADIX,
                Planet.VULCAN));
        analysisPlanets.add(PerspectivePlanet.of(
                Perspective.RADIX,
                Planet.AC));
        // `Arrays.asList()` with no arguments yields an empty fixed-size list. That is enough here
        // because the constructor copies it and never adds to it.
        Collection<AngularAspectOrbisRule> angularAspectOrbisRules = Arrays.asList();
        Collection<AngularAspectOrbisRule> dashedAngularAspectOrbisRules = Arrays.asList();
        // Ray planets start as the same three groups as the analysis list, in the same order, with
        // `PARS_FORTUNA` appended last, so they differ from the analysis list only by that final
        // element.
        Collection<PerspectivePlanet> rayPlanets = new ArrayList<>();
        rayPlanets.addAll(PerspectivePlanet.setOf(
                Perspective.RADIX,
                Planet.HOROSCOPE_PLANETS));
        rayPlanets.add(PerspectivePlanet.of(
                Perspective.RADIX,
                Planet.VULCAN));
        rayPlanets.add(PerspectivePlanet.of(
                Perspective.RADIX,
                Planet.AC));
        rayPlanets.add(PerspectivePlanet.of(
                Perspective.RADIX,
                Planet.PARS_FORTUNA));
        // The fifth argument is again a literal false, and `splitSignConjunctions` is false, so
        // conjunctions are not split in this preset.
        return of(
                radixScriptName,
                ayanamsa,
                houseSystem,
                parsFortunaFormula,
                false,
                aspectSystem,
                splitSignConjunctions,
                displayPlanets,
                analysisPlanets,
                angularAspectOrbisRules,
                dashedAngularAspectOrbisRules,
                rayPlanets);
    }

    /**
     * Mixes perspectives: heliocentric inner and outer planets, with helio Sun and Moon removed
     * and helio `EARTH` and `VULCAN` added, alongside radix axes and the radix Sun or MC. Like
     * `soulRadix`, it uses the ray aspect system with empty rule lists.
     */
    public static RadixScript spiritRadix() {
        String radixScriptName = "radix-ånd";
        Ayanamsa ayanamsa = Ayanamsa.TROPICAL;
        HouseSystem houseSystem = HouseSystem.WHOLE_SIGN;
        ParsFortunaFormula parsFortunaFormula = ParsFortunaFormula.PTOLOMAIUS;
        AspectSystem aspectSystem = AspectSystem.RAY;
        boolean splitSignConjunctions = false;
        Collection<PerspectivePlanet> displayPlanets = new ArrayList<>();
        displayPlanets.addAll(PerspectivePlanet.setOf(
                Perspective.HELIO,
                Planet.INNER_PLANETS));
        // `ArrayList.remove` drops only the first element equal to the argument, using that
        // class's `equals`, and returns false with the list unchanged when there is none. These
        // removals run before `OUTER_PLANETS` are added, so they only act on what the inner set
        // brought in.
        displayPlanets.remove(PerspectivePlanet.of(Perspective.HELIO,
                Planet.SUN));
        displayPlanets.remove(PerspectivePlanet.of(Perspective.HELIO,
                Planet.MOON));
        displayPlanets.addAll(PerspectivePlanet.setOf(
                Perspective.HELIO,
                Planet.OUTER_PLANETS));
        displayPlanets.add(PerspectivePlanet.of(
                Perspective.HELIO,
                Planet.EARTH));
        displayPlanets.add(PerspectivePlanet.of(
                Perspective.HELIO,
                Planet.VULCAN));
        // Axis planets are added in the `RADIX` perspective, not `HELIO`, and the radix Sun is
        // appended after them. As a result the display list holds a radix Sun while the helio Sun
        // has been removed.
        displayPlanets.addAll(PerspectivePlanet.setOf(
                Perspective.RADIX,
                Planet.AXIS_PLANETS));
        displayPlanets.add(PerspectivePlanet.of(
                Perspective.RADIX,
                Planet.SUN));
        // Repeats the display list's helio steps in the same order but ends with the radix `MC`
        // alone, with no radix axes set and no radix Sun.
        Collection<PerspectivePlanet> analysisPlanets = new ArrayList<>();
        analysisPlanets.addAll(PerspectivePlanet.setOf(
                Perspective.HELIO,
                Planet.INNER_PLANETS));
        analysisPlanets.remove(PerspectivePlanet.of(Perspective.HELIO,
                Planet.SUN));
        analysisPlanets.remove(PerspectivePlanet.of(Perspective.HELIO,
                Planet.MOON));
        analysisPlanets.addAll(PerspectivePlanet.setOf(
                Perspective.HELIO,
                Planet.OUTER_PLANETS));
        analysisPlanets.add(PerspectivePlanet.of(
                Perspective.HELIO,
                Planet.EARTH));
        analysisPlanets.add(PerspectivePlanet.of(
                Perspective.HELIO,
                Planet.VULCAN));
        analysisPlanets.add(PerspectivePlanet.of(
                Perspective.RADIX,
                Planet.MC));
        Collection<AngularAspectOrbisRule> angularAspectOrbisRules = Arrays.asList();
        Collection<AngularAspectOrbisRule> dashedAngularAspectOrbisRules = Arrays.asList();
        // Same helio steps as the two lists above, but each on one line, then both radix `MC` and
        // radix Sun appended, in that order. A change to the helio planets must be made in all
        // three blocks to keep them aligned.
        Collection<PerspectivePlanet> rayPlanets = new ArrayList<>();
        rayPlanets.addAll(PerspectivePlanet.setOf(Perspective.HELIO, Planet.INNER_PLANETS));
        rayPlanets.remove(PerspectivePlanet.of(Perspective.HELIO, Planet.SUN));
        rayPlanets.remove(PerspectivePlanet.of(Perspective.HELIO, Planet.MOON));
        rayPlanets.addAll(PerspectivePlanet.setOf(Perspective.HELIO, Planet.OUTER_PLANETS));
        rayPlanets.add(PerspectivePlanet.of(Perspective.HELIO, Planet.EARTH));
        rayPlanets.add(PerspectivePlanet.of(Perspective.HELIO, Planet.VULCAN));
        rayPlanets.add(PerspectivePlanet.of(Perspective.RADIX, Planet.MC));
        rayPlanets.add(PerspectivePlanet.of(Perspective.RADIX, Planet.SUN));
        return of(
                radixScriptName,
                ayanamsa,
                houseSystem,
                parsFortunaFormula,
                false,
                aspectSystem,
                splitSignConjunctions,
                displayPlanets,
                analysisPlanets,
                angularAspectOrbisRules,
                dashedAngularAspectOrbisRules,
                rayPlanets);
    }
}
