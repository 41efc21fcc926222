/*
 * Holds the settings for one prediction run: a name, a secondary direction kind, the planets to
 * display, analyse and draw rays for, and two lists of angular aspect orbis rules. Every instance
 * is built through the private constructor, which copies each collection into an unmodifiable
 * list, so an instance never changes after construction and each with-method returns a new one.
 * The JSON decoder builds instances through the factory method named in the type annotation, and
 * the encoder reads fields through the getters named in the property annotations. Four preset
 * factories build fixed scripts in code for personal, sign-house, soul and spirit predictions.
 */
package dk.welbetia.liveHoroscope.script;

import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.calc.SecondaryKind;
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

/**
 * Prediction script loaded from a Json file
 *
 */
@JsonType(factoryMethod = "of")
public class PredictionScript {

	/** Script file for this script */
	private File predictionScriptFile;

	/** Name for this prediction */
	@JsonProperty(value = "predictionScriptName", getMethod = "getPredictionScriptName")
	private String predictionScriptName;

	/** Type of secondary direction */
	@JsonProperty(value = "secondaryKind", getMethod = "getSecondaryKind")
	private SecondaryKind secondaryKind;

	/** List of planets to display on charts */
	@JsonProperty(value = "displayPlanets", getMethod = "getDisplayPlanets")
	private List<PerspectivePlanet> displayPlanets;

	/** List of planets to include in analysis */
	@JsonProperty(value = "analysisPlanets", getMethod = "getAnalysisPlanets")
	private List<PerspectivePlanet> analysisPlanets;

	/** Orbis rules for angular aspects */
	@JsonProperty(value = "angularAspectOrbisRules", getMethod = "getAngularAspectOrbisRules")
	private List<AngularAspectOrbisRule> angularAspectOrbisRules;

	/** Orbis rules for dashed angular aspects */
	@JsonProperty(value = "dashedAngularAspectOrbisRules", getMethod = "getDashedAngularAspectOrbisRules")
	private List<AngularAspectOrbisRule> dashedAngularAspectOrbisRules;

	/** List of planets to use for rays */
	@JsonProperty(value = "rayPlanets", getMethod = "getRayPlanets")
	private List<PerspectivePlanet> rayPlanets;

	/**
	 * Central constructor used by the factory and every with-method; all five collection arguments
	 * must be non-null, because copying a null collection into an ArrayList throws
	 * NullPointerException.
	 */
	private PredictionScript(File predictionScriptFile,
			String predictionScriptName,
			SecondaryKind secondaryKind,
			Collection<PerspectivePlanet> displayPlanets,
			Collection<PerspectivePlanet> analysisPlanets,
			Collection<AngularAspectOrbisRule> angularAspectOrbisRules,
			Collection<AngularAspectOrbisRule> dashedAngularAspectOrbisRules,
			Collection<PerspectivePlanet> rayPlanets) {
		// May be null: the factory always passes null here, and only withPredictionScriptFile sets
		// a real file.
		this.predictionScriptFile = predictionScriptFile;
		this.predictionScriptName = predictionScriptName;
		// A missing kind, from JSON or from withSecondaryKind(null), falls back to NAIBOD, so
		// getSecondaryKind never returns null.
		this.secondaryKind = (secondaryKind == null) ? SecondaryKind.NAIBOD : secondaryKind;
		// Copying before wrapping means later changes to the caller's collection do not reach this
		// script; the copy keeps the source's iteration order and any duplicates.
		this.displayPlanets = Collections.unmodifiableList(new ArrayList<>(displayPlanets));
		this.analysisPlanets = Collections.unmodifiableList( new ArrayList<>(analysisPlanets));
		this.angularAspectOrbisRules = Collections.unmodifiableList(new ArrayList<>(angularAspectOrbisRules));
		this.dashedAngularAspectOrbisRules = Collections.unmodifiableList(new ArrayList<>( dashedAngularAspectOrbisRules));
		// Each of the five lists is copied the same way, so callers of any getter receive a list
		// whose add or remove throws UnsupportedOperationException.
		this.rayPlanets = Collections.unmodifiableList(new ArrayList<>( rayPlanets));
	}

	/**
	 * Factory used for JSON decoding: each parameter is bound to the JSON key of the same name
	 * given in its annotation, and the result never has a script file.
	 */
	public static PredictionScript of(
				@JsonParam("predictionScriptName") String predictionScriptName,
				@JsonParam("secondaryKind") SecondaryKind secondaryKind,
				@JsonParam("displayPlanets") Collection<PerspectivePlanet> displayPlanets,
				@JsonParam("analysisPlanets") Collection<PerspectivePlanet> analysisPlanets,
				@JsonParam("angularAspectOrbisRules") Collection<AngularAspectOrbisRule> angularAspectOrbisRules,
				@JsonParam("dashedAngularAspectOrbisRules") Collection<AngularAspectOrbisRule> dashedAngularAspectOrbisRules,
				@JsonParam("rayPlanets") Collection<PerspectivePlanet> rayPlanets)
	{
		// The file slot is left null because the JSON content does not carry its own location.
		return new PredictionScript(
			null,
			predictionScriptName,
			secondaryKind,
			displayPlanets,
			analysisPlanets,
			angularAspectOrbisRules,
			dashedAngularAspectOrbisRules,
			rayPlanets);
	}

	/**
	 * Read prediction script from Json file
	 */
	public static PredictionScript readJson(File jsonFile) throws Exception {
		// Try-with-resources closes the stream both after a successful decode and when decoding
		// throws; a missing file fails here with FileNotFoundException.
		try(InputStream input = new FileInputStream(jsonFile)) {
			// The decoded script has no file attached, so a caller that needs
			// getPredictionScriptFile must follow up with withPredictionScriptFile(jsonFile).
			return JsonDecoder.decode(input, PredictionScript.class);
		}
	}

	/**
	 * Write prediction script to Json file
	 */
	public PredictionScript writeJson(File jsonFile) throws Exception {
		// Opening a FileOutputStream creates the file or truncates an existing one before anything
		// is written, so a failing encode can leave the file empty or partly written.
		try(OutputStream output = new FileOutputStream(jsonFile)) {
			JsonEncoder.encode(output, this);
			// Returns this same instance so that writing can be chained with further calls; the
			// stream is closed after the return value is taken.
			return this;
		}
	}

	/**
	 * Null for scripts made by the factory, the presets or readJson until withPredictionScriptFile
	 * supplies a file.
	 */
	public File getPredictionScriptFile() {
		return predictionScriptFile;
	}

	public String getPredictionScriptName() {
		return predictionScriptName;
	}

	public SecondaryKind getSecondaryKind() {
		return secondaryKind;
	}

	/**
	 * Each list getter returns the unmodifiable copy made in the constructor; to change a list,
	 * build a new script with the matching with-method.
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
	 * Like every with-method below, this leaves the current script unchanged and builds a new one
	 * in which all lists are copied again and a null kind is again replaced by NAIBOD.
	 */
	public PredictionScript withPredictionScriptFile(File predictionScriptFile) {
		return new PredictionScript(
				predictionScriptFile,
				this.predictionScriptName,
				this.secondaryKind,
				this.displayPlanets,
				this.analysisPlanets,
				this.angularAspectOrbisRules,
				this.dashedAngularAspectOrbisRules,
				this.rayPlanets);
	}

	public PredictionScript withPredictionScriptName(String predictionScriptName) {
		return new PredictionScript(
				this.predictionScriptFile,
				predictionScriptName,
				this.secondaryKind,
				this.displayPlanets,
				this.analysisPlanets,
				this.angularAspectOrbisRules,
				this.dashedAngularAspectOrbisRules,
				this.rayPlanets);
	}

	public PredictionScript withSecondaryKind(SecondaryKind secondaryKind) {
		return new PredictionScript(
				this.predictionScriptFile,
				this.predictionScriptName,
				secondaryKind,
				this.displayPlanets,
				this.analysisPlanets,
				this.angularAspectOrbisRules,
				this.dashedAngularAspectOrbisRules,
				this.rayPlanets);
	}

	/**
	 * Takes a SortedSet, so the new display list follows the set's sort order and holds no
	 * duplicates, unlike the lists built by the presets.
	 */
	public PredictionScript withDisplayPlanets(SortedSet<PerspectivePlanet> displayPlanets) {
		return new PredictionScript(
				this.predictionScriptFile,
				this.predictionScriptName,
				this.secondaryKind,
				displayPlanets,
				this.analysisPlanets,
				this.angularAspectOrbisRules,
				this.dashedAngularAspectOrbisRules,
				this.rayPlanets);
	}

	/**
	 * As with display planets, the new analysis list takes the sort order of the given set.
	 */
	public PredictionScript withAnalysisPlanets(SortedSet<PerspectivePlanet> analysisPlanets) {
		return new PredictionScript(
				this.predictionScriptFile,
				this.predictionScriptName,
				this.secondaryKind,
				this.displayPlanets,
				analysisPlanets,
				this.angularAspectOrbisRules,
				this.dashedAngularAspectOrbisRules,
				this.rayPlanets);
	}

	/**
	 * Takes a plain List, so rule order and duplicates are kept as given.
	 */
	public PredictionScript withAngularAspectOrbisRules(List<AngularAspectOrbisRule> angularAspectOrbisRules) {
		return new PredictionScript(
				this.predictionScriptFile,
				this.predictionScriptName,
				this.secondaryKind,
				this.displayPlanets,
				this.analysisPlanets,
				angularAspectOrbisRules,
				this.dashedAngularAspectOrbisRules,
				this.rayPlanets);
	}

	public PredictionScript withDashedAngularAspectOrbisRules(List<AngularAspectOrbisRule> dashedAngularAspectOrbisRules) {
		return new PredictionScript(
				this.predictionScriptFile,
				this.predictionScriptName,
				this.secondaryKind,
				this.displayPlanets,
				this.analysisPlanets,
				this.angularAspectOrbisRules,
				dashedAngularAspectOrbisRules,
				this.rayPlanets);
	}

	/**
	 * The new ray list follows the sort order of the given set.
	 */
	public PredictionScript withRayPlanets(SortedSet<PerspectivePlanet> rayPlanets) {
		return new PredictionScript(
				this.predictionScriptFile,
				this.predictionScriptName,
				this.secondaryKind,
				this.displayPlanets,
				this.analysisPlanets,
				this.angularAspectOrbisRules,
				this.dashedAngularAspectOrbisRules,
				rayPlanets);
	}

	/**
	 * Personal preset: transit outer planets plus both transit nodes, and progressed inner planets
	 * plus Pars Fortuna, AC and MC; display and analysis both hold the transit group first, then
	 * the progressed group.
	 */
	public static PredictionScript personalPrediction() {
		//@formatter:off
			final String predictionScriptName = "prognose-personlig";
			final SecondaryKind secondaryKind = SecondaryKind.NAIBOD;
			final List<PerspectivePlanet> transitPlanets  = new ArrayList<>();
				// The order of these entries within the list is the iteration order of the set
				// returned by setOf.
				transitPlanets.addAll(PerspectivePlanet.setOf(Perspective.TRANSIT, Planet.OUTER_PLANETS));
				transitPlanets.add(PerspectivePlanet.of(Perspective.TRANSIT, Planet.NORTH_NODE));
				transitPlanets.add(PerspectivePlanet.of(Perspective.TRANSIT, Planet.SOUTH_NODE));
			final List<PerspectivePlanet> progressPlanets = new ArrayList<>();
				progressPlanets.addAll(PerspectivePlanet.setOf(Perspective.PROGRESSED, Planet.INNER_PLANETS));
				progressPlanets.add(PerspectivePlanet.of(Perspective.PROGRESSED, Planet.PARS_FORTUNA));
				progressPlanets.add(PerspectivePlanet.of(Perspective.PROGRESSED, Planet.AC));
				progressPlanets.add(PerspectivePlanet.of(Perspective.PROGRESSED, Planet.MC));
			final List<PerspectivePlanet> displayPlanets  = new ArrayList<>();
				// Display and analysis are separate lists with the same content, so the
				// constructor's copies do not share storage.
				displayPlanets.addAll(transitPlanets);
				displayPlanets.addAll(progressPlanets);
			final List<PerspectivePlanet> analysisPlanets = new ArrayList<>();
				analysisPlanets.addAll(transitPlanets);
				analysisPlanets.addAll(progressPlanets);
			// Two traditional-aspect rules, both with value 1.0d, each pairing one moving group
			// against the same radix set of horoscope planets, extras and axes; the rules are
			// given the transit and progress lists themselves.
			final Collection<AngularAspectOrbisRule> angularAspectOrbisRules = Arrays.asList(
				AngularAspectOrbisRule.of(
						"Transit",
						AspectKind.TRADITIONAL,
						transitPlanets,
						PerspectivePlanet.setOf(Perspective.RADIX, Planet.HOROSCOPE_PLANETS_EXTRAS_AND_AXIS),
						1.0d),
				AngularAspectOrbisRule.of(
						"Secondary",
						AspectKind.TRADITIONAL,
						progressPlanets,
						PerspectivePlanet.setOf(Perspective.RADIX, Planet.HOROSCOPE_PLANETS_EXTRAS_AND_AXIS),
						1.0d)
				);
			// Calling Arrays.asList with no arguments yields an empty list, so this preset has no
			// dashed rules.
			final Collection<AngularAspectOrbisRule> dashedAngularAspectOrbisRules = Arrays.asList();
			// An empty ray list means no planets are marked for rays in this preset.
			final Collection<PerspectivePlanet> rayPlanets = new ArrayList<>();
		//@formatter:on
		return of(
				predictionScriptName,
				secondaryKind,
				displayPlanets,
				analysisPlanets,
				angularAspectOrbisRules,
				dashedAngularAspectOrbisRules,
				rayPlanets);
	}

	/**
	 * Sign-house preset: apart from its name, every list, rule and the secondary kind are built
	 * exactly as in personalPrediction, so a change meant for both presets must be made in both.
	 */
	public static PredictionScript signHousePrediction() {
		//@formatter:off
			final String predictionScriptName = "prognose-tegnhuse";
			final SecondaryKind  secondaryKind = SecondaryKind.NAIBOD;
			// Same transit group as the personal preset: outer planets plus the two nodes.
			final List<PerspectivePlanet> transitPlanets  = new ArrayList<>();
				transitPlanets.addAll(PerspectivePlanet.setOf(Perspective.TRANSIT, Planet.OUTER_PLANETS));
				transitPlanets.add(PerspectivePlanet.of(Perspective.TRANSIT, Planet.NORTH_NODE));
				transitPlanets.add(PerspectivePlanet.of(Perspective.TRANSIT, Planet.SOUTH_NODE));
			// Same progressed group as the personal preset: inner planets plus Pars Fortuna, AC
			// and MC.
			final List<PerspectivePlanet> progressPlanets = new ArrayList<>();
				progressPlanets.addAll(PerspectivePlanet.setOf(Perspective.PROGRESSED, Planet.INNER_PLANETS));
				progressPlanets.add(PerspectivePlanet.of(Perspective.PROGRESSED, Planet.PARS_FORTUNA));
				progressPlanets.add(PerspectivePlanet.of(Perspective.PROGRESSED, Planet.AC));
				progressPlanets.add(PerspectivePlanet.of(Perspective.PROGRESSED, Planet.MC));
			final List<PerspectivePlanet> displayPlanets  = new ArrayList<>();
				displayPlanets.addAll(transitPlanets);
				displayPlanets.addAll(progressPlanets);
			final List<PerspectivePlanet> analysisPlanets = new ArrayList<>();
				analysisPlanets.addAll(transitPlanets);
				analysisPlanets.addAll(progressPlanets);
			// Same two traditional-aspect rules with value 1.0d against the radix set, one per
			// moving group.
			final Collection<AngularAspectOrbisRule> angularAspectOrbisRules = Arrays.asList(
				AngularAspectOrbisRule.of(
						"Transit",
						AspectKind.TRADITIONAL,
						transitPlanets,
						PerspectivePlanet.setOf(Perspective.RADIX, Planet.HOROSCOPE_PLANETS_EXTRAS_AND_AXIS),
						1.0d),
				AngularAspectOrbisRule.of(
						"Secondary",
						AspectKind.TRADITIONAL,
						progressPlanets,
						PerspectivePlanet.setOf(Perspective.RADIX, Planet.HOROSCOPE_PLANETS_EXTRAS_AND_AXIS),
						1.0d)
				);
			final Collection<AngularAspectOrbisRule> dashedAngularAspectOrbisRules = Arrays.asList();
			final Collection<PerspectivePlanet> rayPlanets = new ArrayList<>();
		//@formatter:on
		return of(
				predictionScriptName,
				secondaryKind,
				displayPlanets,
				analysisPlanets,
				angularAspectOrbisRules,
				dashedAngularAspectOrbisRules,
				rayPlanets);
	}

	/**
	 * Soul preset: no orbis rules of either kind, and analysis and rays use a narrower set than
	 * display.
	 */
	public static PredictionScript soulPrediction() {
		// @formatter:off
		final String predictionScriptName = "prognose-sjæl";
		final SecondaryKind  secondaryKind = SecondaryKind.NAIBOD;
		// Display adds progressed Vulcan, AC, MC, Pars Fortuna and both nodes to progressed inner
		// planets and transit outer planets.
		final List<PerspectivePlanet> displayPlanets = new ArrayList<>();
			displayPlanets.addAll(PerspectivePlanet.setOf(Perspective.PROGRESSED,    Planet.INNER_PLANETS));
			displayPlanets.addAll(PerspectivePlanet.setOf(Perspective.TRANSIT,       Planet.OUTER_PLANETS));
			displayPlanets.add   (PerspectivePlanet.of   (Perspective.PROGRESSED, Planet.VULCAN));
			displayPlanets.add   (PerspectivePlanet.of   (Perspective.PROGRESSED, Planet.AC));
			displayPlanets.add   (PerspectivePlanet.of   (Perspective.PROGRESSED, Planet.MC));
			displayPlanets.add   (PerspectivePlanet.of   (Perspective.PROGRESSED, Planet.PARS_FORTUNA));
			displayPlanets.add   (PerspectivePlanet.of   (Perspective.PROGRESSED, Planet.NORTH_NODE));
			displayPlanets.add   (PerspectivePlanet.of   (Perspective.PROGRESSED, Planet.SOUTH_NODE));
		// Analysis keeps only progressed inner planets, transit outer planets, progressed Vulcan
		// and AC; MC, Pars Fortuna and the nodes stay display-only.
		final List<PerspectivePlanet> analysisPlanets = new ArrayList<>();
			analysisPlanets.addAll(PerspectivePlanet.setOf(Perspective.PROGRESSED,    Planet.INNER_PLANETS));
			analysisPlanets.addAll(PerspectivePlanet.setOf(Perspective.TRANSIT,       Planet.OUTER_PLANETS));
			analysisPlanets.add   (PerspectivePlanet.of   (Perspective.PROGRESSED, Planet.VULCAN));
			analysisPlanets.add   (PerspectivePlanet.of   (Perspective.PROGRESSED, Planet.AC));
		final Collection<AngularAspectOrbisRule> angularAspectOrbisRules = Arrays.asList();
		final Collection<AngularAspectOrbisRule> dashedAngularAspectOrbisRules = Arrays.asList();
		// Rays use the same entries, in the same order, as the analysis list.
		final Collection<PerspectivePlanet> rayPlanets = new ArrayList<>();
			rayPlanets.addAll(PerspectivePlanet.setOf(Perspective.PROGRESSED, Planet.INNER_PLANETS));
			rayPlanets.addAll(PerspectivePlanet.setOf(Perspective.TRANSIT,    Planet.OUTER_PLANETS));
			rayPlanets.add   (PerspectivePlanet.of   (Perspective.PROGRESSED, Planet.VULCAN));
			rayPlanets.add   (PerspectivePlanet.of   (Perspective.PROGRESSED, Planet.AC));
		// @formatter:on
		return of(
				predictionScriptName,
				secondaryKind,
				displayPlanets,
				analysisPlanets,
				angularAspectOrbisRules,
				dashedAngularAspectOrbisRules,
				rayPlanets);
	}

	/**
	 * Spirit preset: built mainly from heliocentric positions, plus a few geocentric progressed
	 * points added at the end; it has no orbis rules.
	 */
	public static PredictionScript spiritPrediction() {
		// @formatter:off
		final String predictionScriptName = "prognose-ånd";
		final SecondaryKind  secondaryKind = SecondaryKind.NAIBOD;
		final List<PerspectivePlanet> displayPlanets = new ArrayList<>();
			// Starts from heliocentric progressed inner planets and adds heliocentric Earth before
			// the removals that follow.
			displayPlanets.addAll( PerspectivePlanet.setOf(Perspective.HELIO_PROGRESSED, Planet.INNER_PLANETS));
			displayPlanets.add   ( PerspectivePlanet.of   (Perspective.HELIO_PROGRESSED, Planet.EARTH));
			// ArrayList.remove drops only the first entry equal to the given one, so this relies
			// on PerspectivePlanet equality; if the set from setOf holds no such entry, the call
			// leaves the list unchanged.
			displayPlanets.remove( PerspectivePlanet.of   (Perspective.HELIO_PROGRESSED, Planet.SUN));
			displayPlanets.remove( PerspectivePlanet.of   (Perspective.HELIO_PROGRESSED, Planet.MOON));
			// These additions come after the removals, so nothing added from here on is affected
			// by them.
			displayPlanets.addAll( PerspectivePlanet.setOf(Perspective.HELIO_TRANSIT,    Planet.OUTER_PLANETS));
			displayPlanets.add(PerspectivePlanet.of(Perspective.HELIO_PROGRESSED, Planet.VULCAN));
			// Geocentric progressed AC, MC and Sun are added alongside the heliocentric entries;
			// the progressed Sun here has a different perspective from the heliocentric Sun
			// removed above.
			displayPlanets.add(PerspectivePlanet.of(Perspective.PROGRESSED, Planet.AC));
			displayPlanets.add(PerspectivePlanet.of(Perspective.PROGRESSED, Planet.MC));
			displayPlanets.add(PerspectivePlanet.of(Perspective.PROGRESSED, Planet.SUN));
		// Analysis repeats the same heliocentric steps, then adds only progressed MC, leaving AC
		// and Sun display-only.
		final List<PerspectivePlanet> analysisPlanets = new ArrayList<>();
			analysisPlanets.addAll( PerspectivePlanet.setOf(Perspective.HELIO_PROGRESSED, Planet.INNER_PLANETS));
			analysisPlanets.add   ( PerspectivePlanet.of   (Perspective.HELIO_PROGRESSED, Planet.EARTH));
			analysisPlanets.remove( PerspectivePlanet.of   (Perspective.HELIO_PROGRESSED, Planet.SUN));
			analysisPlanets.remove( PerspectivePlanet.of   (Perspective.HELIO_PROGRESSED, Planet.MOON));
			analysisPlanets.addAll( PerspectivePlanet.setOf(Perspective.HELIO_TRANSIT,    Planet.OUTER_PLANETS));
			analysisPlanets.add(PerspectivePlanet.of(Perspective.HELIO_PROGRESSED, Planet.VULCAN));
			analysisPlanets.add(PerspectivePlanet.of(Perspective.PROGRESSED, Planet.MC));
		final Collection<AngularAspectOrbisRule> angularAspectOrbisRules = Arrays.asList();
		final Collection<AngularAspectOrbisRule> dashedAngularAspectOrbisRules = Arrays.asList();
		// Rays repeat the heliocentric steps and add progressed MC and Sun but not AC, so all
		// three lists differ in their geocentric tail.
		final Collection<PerspectivePlanet> rayPlanets = new ArrayList<>();
			rayPlanets.addAll( PerspectivePlanet.setOf(Perspective.HELIO_PROGRESSED, Planet.INNER_PLANETS));
			rayPlanets.add   ( PerspectivePlanet.of   (Perspective.HELIO_PROGRESSED, Planet.EARTH));
			// Same remove-after-add order as in the display list; swapping it with the
			// outer-planet addAll would still remove only the first matching entry.
			rayPlanets.remove( PerspectivePlanet.of   (Perspective.HELIO_PROGRESSED, Planet.SUN));
			rayPlanets.remove( PerspectivePlanet.of   (Perspective.HELIO_PROGRESSED, Planet.MOON));
			rayPlanets.addAll( PerspectivePlanet.setOf(Perspective.HELIO_TRANSIT,    Planet.OUTER_PLANETS));
			rayPlanets.add(PerspectivePlanet.of(Perspective.HELIO_PROGRESSED, Planet.VULCAN));
			rayPlanets.add(PerspectivePlanet.of(Perspective.PROGRESSED, Planet.MC));
			rayPlanets.add(PerspectivePlanet.of(Perspective.PROGRESSED, Planet.SUN));
		// @formatter:on
		return of(
				predictionScriptName,
				secondaryKind,
				displayPlanets,
				analysisPlanets,
				angularAspectOrbisRules,
				dashedAngularAspectOrbisRules,
				rayPlanets);
	}
}
