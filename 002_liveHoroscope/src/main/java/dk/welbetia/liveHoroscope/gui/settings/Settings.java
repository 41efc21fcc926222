/*
 * Holds the eight settings groups behind one object and answers which chart elements and aspect
 * families to draw, which prediction planets to collect, and what colors and orbis to use. The
 * instance methods combine flags read from the settings groups. Some decisions build on others:
 * the quincunx and quintile/septile checks go through the angle-aspect check, which in turn
 * depends on the ray-triangle check. The static helpers map a Perspective, and sometimes a
 * SecondaryKind, to colors stored as static fields on the settings classes, so they need no
 * Settings instance.
 */
package dk.welbetia.liveHoroscope.gui.settings;

import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.calc.SecondaryKind;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.model.Perspective;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.astro.model.aspect.AspectKind;
import dk.welbetia.liveHoroscope.astro.model.aspect.PredictionOrbis;

import java.awt.Color;
import java.util.Collections;
import java.util.SortedSet;
import java.util.TreeSet;

public class Settings {

	public final ScreenSettings screenSettings;
	public final InputSettings inputSettings;
	public final StyleSettings styleSettings;
	public final OrbisSettings orbisSettings;
	public final RadixSettings radixSettings;
	public final HeliocentricSettings heliocentricSettings;
	public final SecondarySettings secondarySettings;
	public final TransitSettings transitSettings;

	public Settings(final ScreenSettings screenSettings, final InputSettings inputSettings, final StyleSettings styleSettings,
			final OrbisSettings orbisSettings, final RadixSettings radixSettings,
			final HeliocentricSettings heliocentricSettings, final SecondarySettings secondarySettings, final TransitSettings transitSettings) {
		super();
		this.screenSettings = screenSettings;
		this.inputSettings = inputSettings;
		this.styleSettings = styleSettings;
		this.orbisSettings = orbisSettings;
		this.radixSettings = radixSettings;
		this.heliocentricSettings = heliocentricSettings;
		this.secondarySettings = secondarySettings;
		this.transitSettings = transitSettings;
	}

	public boolean showHouse() {
		return radixSettings.showHouse;
	}

	public boolean showAspectsOrTriangles() {
		return radixSettings.showAspect;
	}

	/**
	 * Ray triangles are drawn only when houses are shown and at least one triangle mode is on. If
	 * showHouse is false, the result is false whatever the triangle flags are.
	 */
	public boolean showRayTriangle() {
		if (showHouse() && (showCompleteRayTriangle() || showIncompleteRayTriangle())) {
			return true;
		}
		return false;
	}

	public boolean showCompleteRayTriangle() {
		return radixSettings.rayAspects;
	}

	public boolean showIncompleteRayTriangle() {
		return radixSettings.twoSignRayTrianglesEnabled;
	}

	/**
	 * Angle aspects are drawn only while ray-triangle mode is off. With houses shown and either
	 * triangle flag set, this returns false even when showAspect is true.
	 */
	public boolean showAngleAspects() {
		if (showAspectsOrTriangles() && !showRayTriangle()) {
			return true;
		}
		return false;
	}

	/**
	 * Because this builds on showAngleAspects, setting showQuincunx has no effect while ray
	 * triangles are active.
	 */
	public boolean showQuincunxAspects() {
		if (showAngleAspects() && radixSettings.showQuincunx) {
			return true;
		}
		return false;
	}

	/**
	 * This follows the same rule as quincunx. The radix flag counts only when ordinary angle
	 * aspects are drawn.
	 */
	public boolean showQuintileSeptileAspects() {
		if (showAngleAspects() && radixSettings.showQuintileSeptile) {
			return true;
		}
		return false;
	}

	public boolean showHelioProgressiveInnerPlanets() {
		return radixSettings.heliocentricVulcan;
	}

	/**
	 * Ceres counts as progressive exactly when the Ceres transit flag in the style settings is
	 * off.
	 */
	public boolean isCeresProgressive() {
		return !styleSettings.ceresTransitEnabled;
	}

	/**
	 * For PROGRESSED the SecondaryKind picks the color; a null kind, or a kind not listed, falls
	 * back to the Naibod color. Every other perspective ignores secondaryKind. A perspective
	 * without a case returns null, and a null perspective throws NullPointerException at the
	 * switch.
	 */
	public static Color getDirectColor(final Perspective perspective, final SecondaryKind secondaryKind) {
		switch (perspective) {
		case RADIX:
			return RadixSettings.directColor;
		case HELIO:
			return HeliocentricSettings.directColor;
		case PROGRESSED:
			if (secondaryKind != null) {
				switch (secondaryKind) {
				case NAIBOD:
					return SecondarySettings.naibodDirectColor;
				case SOLAR_ARC:
					return SecondarySettings.solarArcDirectColor;
				case DIRECTED:
					return SecondarySettings.fixedArcDirectColor;
				default:
					break;
				}
			}
			return SecondarySettings.naibodDirectColor;
		case HELIO_PROGRESSED:
			return SecondarySettings.helioNaibodDirectColor;
		case TRANSIT:
			return TransitSettings.directColor;
		case HELIO_TRANSIT:
			return HeliocentricSettings.helioTransitDirectColor;
		default:
			return null;
		}
	}

	/**
	 * This gives the same result as the two-argument version called with a null kind, so
	 * PROGRESSED always gets the Naibod color.
	 */
	public static Color getDirectColor(final Perspective perspective) {
		switch (perspective) {
		case RADIX:
			return RadixSettings.directColor;
		case HELIO:
			return HeliocentricSettings.directColor;
		case PROGRESSED:
			return SecondarySettings.naibodDirectColor;
		case HELIO_PROGRESSED:
			return SecondarySettings.helioNaibodDirectColor;
		case TRANSIT:
			return TransitSettings.directColor;
		case HELIO_TRANSIT:
			return HeliocentricSettings.helioTransitDirectColor;
		default:
			return null;
		}
	}

	/**
	 * This mirrors the direct-color lookup case for case, including the Naibod fallback and the
	 * null return.
	 */
	public static Color getRetrogradeColor(final Perspective perspective, final SecondaryKind secondaryKind) {
		switch (perspective) {
		case RADIX:
			return RadixSettings.retrogradeColor;
		case HELIO:
			return HeliocentricSettings.retrogradeColor;
		case PROGRESSED:
			if (secondaryKind != null) {
				switch (secondaryKind) {
				case NAIBOD:
					return SecondarySettings.naibodRetrogradeColor;
				case SOLAR_ARC:
					return SecondarySettings.solarArcRetrogradeColor;
				case DIRECTED:
					return SecondarySettings.fixedArcRetrogradeColor;
				default:
					break;
				}
			}
			return SecondarySettings.naibodRetrogradeColor;
		case HELIO_PROGRESSED:
			return SecondarySettings.helioNaibodRetrogradeColor;
		case TRANSIT:
			return TransitSettings.retrogradeColor;
		case HELIO_TRANSIT:
			return HeliocentricSettings.helioTransitRetrogradeColor;
		default:
			return null;
		}
	}

	public static Color getRetrogradeColor(final Perspective perspective) {
		switch (perspective) {
		case RADIX:
			return RadixSettings.retrogradeColor;
		case HELIO:
			return HeliocentricSettings.retrogradeColor;
		case PROGRESSED:
			return SecondarySettings.naibodRetrogradeColor;
		case HELIO_PROGRESSED:
			return SecondarySettings.helioNaibodRetrogradeColor;
		case TRANSIT:
			return TransitSettings.retrogradeColor;
		case HELIO_TRANSIT:
			return HeliocentricSettings.helioTransitRetrogradeColor;
		default:
			return null;
		}
	}

	/**
	 * The TreeSet orders entries by PerspectivePlanet's natural ordering and absorbs duplicates. A
	 * planet that both transit and secondary settings display gives two entries, one TRANSIT and
	 * one PROGRESSED. The caller gets a read-only view.
	 */
	public SortedSet<PerspectivePlanet> collectPredictionPlanets() {
		final TreeSet<PerspectivePlanet> predictionPlanets = new TreeSet<>();
		for (final Planet planet: Planet.values()) {
			if (transitSettings.isDisplayPlanet(planet)) {
				predictionPlanets.add(PerspectivePlanet.of(Perspective.TRANSIT, planet));
			}
			if (secondarySettings.isDisplayPlanet(planet)) {
				predictionPlanets.add(PerspectivePlanet.of(Perspective.PROGRESSED, planet));
			}
			// Helio-progressed entries need both the secondary heliocentricVulcan flag and
			// membership in HELIOCENTRIC_PROGRESS_PLANETS; the secondary display flag plays no
			// part here.
			if (secondarySettings.heliocentricVulcan && Planet.HELIOCENTRIC_PROGRESS_PLANETS.contains(planet)) {
				predictionPlanets.add(PerspectivePlanet.of(Perspective.HELIO_PROGRESSED, planet));
			}
		}
		return Collections.unmodifiableSortedSet(predictionPlanets);
	}

	/**
	 * This uses the same transit and secondary display flags as collectPredictionPlanets, but maps
	 * them to the heliocentric perspectives HELIO_TRANSIT and HELIO_PROGRESSED.
	 */
	public SortedSet<PerspectivePlanet> collectHelioPredictionPlanets() {
		final TreeSet<PerspectivePlanet> predictionPlanets = new TreeSet<>();
		for (final Planet planet: Planet.values()) {
			if (transitSettings.isDisplayPlanet(planet)) {
				predictionPlanets.add(PerspectivePlanet.of(Perspective.HELIO_TRANSIT, planet));
			}
			if (secondarySettings.isDisplayPlanet(planet)) {
				predictionPlanets.add(PerspectivePlanet.of(Perspective.HELIO_PROGRESSED, planet));
			}
		}
		// These four entries are added every time, whatever the settings are. If the loop already
		// added one of them, the set keeps only one copy.
		predictionPlanets.add(PerspectivePlanet.of(Perspective.HELIO_PROGRESSED, Planet.VULCAN));
		predictionPlanets.add(PerspectivePlanet.of(Perspective.HELIO_PROGRESSED, Planet.EARTH));
		predictionPlanets.add(PerspectivePlanet.of(Perspective.PROGRESSED, Planet.AC));
		predictionPlanets.add(PerspectivePlanet.of(Perspective.PROGRESSED, Planet.MC));
		return Collections.unmodifiableSortedSet(predictionPlanets);
	}

	/**
	 * The orbis is chosen by the prediction planet's perspective; HELIO_PROGRESSED shares the
	 * secondary orbis table. HELIO, HELIO_TRANSIT and any other perspective fall to the default
	 * and get an orbis of 0. The instance holds no state, so the single shared object is returned
	 * to every caller.
	 */
	private static final PredictionOrbis<PerspectivePlanet, Planet> PREDICTION_ORBIS =
		new PredictionOrbis<PerspectivePlanet, Planet>() {
			@Override
			public double aspectOrbis(final PerspectivePlanet predictionPlanet, final Planet radixPlanet,
			final AspectKind aspectKind) {
				switch (predictionPlanet.perspective) {
				case RADIX:
					return OrbisSettings.minimumOrbis(predictionPlanet.planet, radixPlanet, aspectKind);
				case PROGRESSED:
					return SecondarySettings.minimumOrbis(predictionPlanet.planet, radixPlanet, aspectKind);
				case HELIO_PROGRESSED:
					return SecondarySettings.minimumOrbis(predictionPlanet.planet, radixPlanet, aspectKind);
				case TRANSIT:
					return TransitSettings.minimumOrbis(predictionPlanet.planet, radixPlanet, aspectKind);
				default:
					return 0;
				}
			}
		};

	public static PredictionOrbis<PerspectivePlanet, Planet> getPredictionOrbis() {
		return PREDICTION_ORBIS;
	}

	/**
	 * The Zodiac's retrograde flag decides between the two palettes. Since this calls the
	 * one-argument lookups, a PROGRESSED planet always gets the Naibod colors, whatever secondary
	 * kind is in use.
	 */
	public static Color getColor(final PerspectivePlanet perspectivePlanet, final Zodiac zodiac) {
		return zodiac.isRetrograde() ?
			getRetrogradeColor(perspectivePlanet.getPerspective()) :
			getDirectColor(perspectivePlanet.getPerspective());
	}

}
