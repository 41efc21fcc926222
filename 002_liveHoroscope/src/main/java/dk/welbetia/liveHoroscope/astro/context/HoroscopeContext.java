/*
 * Lazily computes and caches everything a horoscope view needs: calculators, configured planet
 * sets, aspect rules, aspect pairs and ray triangles. The inputs are three observable documents:
 * horoscope configuration, birth (radix) data and forecast data. Each cached value sits in an
 * AtomicReference, most of them a per-Layer map, filled on first request and reset to null by the
 * listener of the document it depends on. Getters build on each other: planet sets and rules need
 * the PlanetConfigContext, which needs the day/night test, which needs the RadixCalculator built
 * from radix data. A radix change clears birth-derived values and then runs the config listener
 * too, while a forecast change clears only forecast-derived values.
 */
package dk.welbetia.liveHoroscope.astro.context;

import dk.welbetia.liveHoroscope.astro.calc.Ayanamsa;
import dk.welbetia.liveHoroscope.astro.calc.Centricity;
import dk.welbetia.liveHoroscope.astro.calc.GeoLocation;
import dk.welbetia.liveHoroscope.astro.calc.HouseSystem;
import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.calc.SecondaryKind;
import dk.welbetia.liveHoroscope.astro.calc.Temporality;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.calc.ephemeris.ForecastCalculator;
import dk.welbetia.liveHoroscope.astro.calc.ephemeris.PlanetCalculator;
import dk.welbetia.liveHoroscope.astro.calc.ephemeris.RadixCalculator;
import dk.welbetia.liveHoroscope.astro.calc.positions.Aspect;
import dk.welbetia.liveHoroscope.astro.calc.positions.AspectsPair;
import dk.welbetia.liveHoroscope.astro.calc.positions.AxisMap;
import dk.welbetia.liveHoroscope.astro.calc.positions.CentricityPlanetFnc;
import dk.welbetia.liveHoroscope.astro.calc.positions.HouseMap;
import dk.welbetia.liveHoroscope.astro.calc.positions.PerspectivePlanetFnc;
import dk.welbetia.liveHoroscope.astro.calc.positions.PlanetGroupList;
import dk.welbetia.liveHoroscope.astro.calc.positions.RayTriangleMap;
import dk.welbetia.liveHoroscope.astro.calc.positions.Relocator;
import dk.welbetia.liveHoroscope.astro.model.Perspective;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.astro.model.PlanetGroup;
import dk.welbetia.liveHoroscope.astro.model.aspect.AspectKind;
import dk.welbetia.liveHoroscope.astro.model.aspect.rule.AspectRule;
import dk.welbetia.liveHoroscope.astro.model.aspect.AspectRules;
import dk.welbetia.liveHoroscope.config.ForecastData;
import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.config.HoroscopeConfig;
import dk.welbetia.liveHoroscope.config.Layer;
import dk.welbetia.liveHoroscope.config.PlanetConfigContext;
import dk.welbetia.liveHoroscope.gui.document.Document;
import dk.welbetia.liveHoroscope.gui.document.DocumentListener;

import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

/**
 * Holds the three source documents and the caches derived from them. It is created only through
 * of, so the document listeners are always registered before any getter runs.
 */
public class HoroscopeContext {

	/**
	 * The documents are the single source of truth; content is read from them on each use, and
	 * only derived values are kept in the references below.
	 */
	private final Document<HoroscopeConfig> horoscopeConfigDocument;
	private final Document<RadixData> radixDataDocument;
	private final Document<ForecastData> forecastDataDocument;
	
	/**
	 * Each reference means "not computed yet" while it holds null. A getter reads it, computes and
	 * stores a value when it finds null, then returns the stored value. The listeners set it back
	 * to null to force a recompute on the next call.
	 */
	private final AtomicReference<OffsetDateTime> radixZonedDateTimeRef = new AtomicReference<>();
	private final AtomicReference<GeoLocation> geoLocationRef = new AtomicReference<>();
	private final AtomicReference<RadixCalculator> radixCalculatorRef = new AtomicReference<>();
	private final AtomicReference<ForecastCalculator> forecastCalculatorRef = new AtomicReference<>();
	private final AtomicReference<PlanetConfigContext> planetConfigContextRef = new AtomicReference<>();
	/**
	 * The per-layer maps are HashMaps created on first request. A layer's entry is added once and
	 * reused until a listener drops the whole map, so the layers are never invalidated one at a
	 * time.
	 */
	private final AtomicReference<Map<Layer, SortedSet<PerspectivePlanet>>> radixDisplayPlanetsMapRef = new AtomicReference<>();
	private final AtomicReference<Map<Layer, SortedSet<PerspectivePlanet>>> radixAnalysisPlanetsMapRef = new AtomicReference<>();
	private final AtomicReference<Map<Layer, SortedSet<PerspectivePlanet>>> radixRayTrianglePlanetsMapRef = new AtomicReference<>();
	private final AtomicReference<Map<Layer, AspectRules>> radixAspectRulesRef = new AtomicReference<>();
	private final AtomicReference<Map<Layer, AspectRules>> radixDashedAspectRulesRef = new AtomicReference<>();
	private final AtomicReference<Map<Layer, SortedSet<PerspectivePlanet>>> forecastDisplayPlanetsMapRef = new AtomicReference<>();
	private final AtomicReference<Map<Layer, SortedSet<PerspectivePlanet>>> forecastRayTrianglePlanetsMapRef = new AtomicReference<>();
	private final AtomicReference<Map<Layer, AspectRules>> forecastAspectRulesRef = new AtomicReference<>();
	private final AtomicReference<Map<Layer, AspectRules>> forecastDashedAspectRulesRef = new AtomicReference<>();
	private final AtomicReference<PlanetCalculator> planetCalculatorRef = new AtomicReference<>();
	private final AtomicReference<Map<Layer, AspectsPair<PerspectivePlanet>>> radixAspectsPairRef = new AtomicReference<>();
	private final AtomicReference<Map<Layer, AspectsPair<PerspectivePlanet>>> forecastAspectsPairRef = new AtomicReference<>();
	private final AtomicReference<Map<Layer, RayTriangleMap>> radixRayTrianglesMapRef = new AtomicReference<>();
	private final AtomicReference<Map<Layer, RayTriangleMap>> forecastRayTrianglesMapRef = new AtomicReference<>();
	
	/**
	 * Runs on any configuration change and drops every value that reads configuration: the planet
	 * config context, all planet sets and rule sets, the planet calculator, aspect pairs and ray
	 * triangles. The radix and forecast calculators survive because they are built only from radix
	 * and forecast data.
	 */
	private final DocumentListener<HoroscopeConfig> horoscopeConfigListener = (doc) -> {
		planetConfigContextRef.set(null);
		radixDisplayPlanetsMapRef.set(null);
		radixAnalysisPlanetsMapRef.set(null);
		radixRayTrianglePlanetsMapRef.set(null);
		radixAspectRulesRef.set(null);
		radixDashedAspectRulesRef.set(null);
		forecastDisplayPlanetsMapRef.set(null);
		forecastRayTrianglePlanetsMapRef.set(null);
		forecastAspectRulesRef.set(null);
		forecastDashedAspectRulesRef.set(null);
		planetCalculatorRef.set(null);
		radixAspectsPairRef.set(null);
		forecastAspectsPairRef.set(null);
		radixRayTrianglesMapRef.set(null);
		forecastRayTrianglesMapRef.set(null);
	};
	
	/**
	 * Runs on a birth data change. The forecast calculator is dropped as well, because it is built
	 * on top of the radix calculator.
	 */
	private final DocumentListener<RadixData> radixDataListener = (doc) -> {
		radixZonedDateTimeRef.set(null);
		geoLocationRef.set(null);
		radixCalculatorRef.set(null);
		forecastCalculatorRef.set(null);
		// The config listener ignores its document argument, so passing null just reuses its
		// clearing logic.
		horoscopeConfigListener.documenChanged(null); // the day or night birth configures the planets
	};
	
	/**
	 * Runs on a forecast data change and drops only values that read forecast positions. Planet
	 * sets and rules stay, since they depend on configuration and day/night birth alone; the radix
	 * ray triangles also stay and are reused by getForecastRayTriangles.
	 */
	private final DocumentListener<ForecastData> forecastDataListener = (doc) -> {
		forecastCalculatorRef.set(null);
		planetCalculatorRef.set(null);
		forecastAspectsPairRef.set(null);
		forecastRayTrianglesMapRef.set(null);
	};

	/**
	 * Private so that callers go through of. Each document gets the listener that clears the
	 * caches depending on it.
	 */
	private HoroscopeContext(
			Document<HoroscopeConfig> horoscopeConfigDocument,
			Document<RadixData> radixDataDocument,
			Document<ForecastData> forecastDataDocument) {
		this.horoscopeConfigDocument = horoscopeConfigDocument;
		this.horoscopeConfigDocument.addDocumentListener(horoscopeConfigListener);
		this.radixDataDocument = radixDataDocument;
		this.radixDataDocument.addDocumentListener(radixDataListener);
		this.forecastDataDocument = forecastDataDocument;
		this.forecastDataDocument.addDocumentListener(forecastDataListener);
	}
	
	public static HoroscopeContext of(
			Document<HoroscopeConfig> horoscopeConfigDocument,
			Document<RadixData> radixDataDocument,
			Document<ForecastData> forecastDataDocument) {
		return new HoroscopeContext(horoscopeConfigDocument, radixDataDocument, forecastDataDocument);
	}

	public Document<HoroscopeConfig> getHoroscopeConfigDocument() {
		return horoscopeConfigDocument;
	}

	public Document<RadixData> getRadixDataDocument() {
		return radixDataDocument;
	}

	public Document<ForecastData> getForecastDataDocument() {
		return forecastDataDocument;
	}

	/**
	 * Reads the document's current content on every call, so the caches below are the only place
	 * where stale data could live.
	 */
	public HoroscopeConfig getHoroscopeConfig() {
		return horoscopeConfigDocument.getContent();
	}

	public RadixData getRadixData() {
		return radixDataDocument.getContent();
	}

	public ForecastData getForecastData() {
		return forecastDataDocument.getContent();
	}
	
	public Ayanamsa getAyanamsa() {
		return getHoroscopeConfig().getAyanamsa();
	}
	
	/**
	 * Only the PERSON layer uses the configured house system; every other layer, including any not
	 * named in the switch, gets whole sign houses.
	 */
	public HouseSystem getHouseSystem(Layer layer) {
		switch (layer) {
		case PERSON: return getHoroscopeConfig().getPersonConfig().getHouseSystem();
		case SOULHOUSE: case SPIRITHOUSE: return HouseSystem.WHOLE_SIGN;
		default: return HouseSystem.WHOLE_SIGN;
		}
	}

	/**
	 * Not cached here; each call asks the radix calculator with the current ayanamsa and the
	 * layer's house system.
	 */
	public HouseMap getHouseMap(Layer layer) {
	    return getRadixCalculator().getHouseMap(getAyanamsa(), getHouseSystem(layer));
	}
	
	public SecondaryKind getSecondaryMethod() {
		return getHoroscopeConfig().getSecondaryMethod();
	}
	
	/**
	 * Hent fødselstidspunktet (UTC offset) fra radixdata.
	 */
	public OffsetDateTime getRadixOffsetDateTime() {
		// Converts the zoned birth time to an offset date time once per radix data version.
		if (radixZonedDateTimeRef.get() == null) {
			radixZonedDateTimeRef.set(getRadixData().getAstroPlaceTime().getAzdt().toOffsetDateTime());
		}
		return radixZonedDateTimeRef.get();
	}

	/**
	 * Hent fødselspositionen fra radixdata.
	 */
	public GeoLocation getGeoLocation() {
		if (geoLocationRef.get() == null) {
			geoLocationRef.set(getRadixData().getAstroPlaceTime().getGeoLocation());
		}
		return geoLocationRef.get();
	}
	
	/**
	 * Hent radix kalkulatoren der kan levere radixplaneterne.
	 */
	public RadixCalculator getRadixCalculator() {
		if (radixCalculatorRef.get() == null) {
			// Built from the whole radix data object, so any change to that document must drop it,
			// which radixDataListener does.
			radixCalculatorRef.set(RadixCalculator.of(getRadixData()));
		}
		return radixCalculatorRef.get();
	}
	
	/**
	 * Hent forecast kalkulatoren der kan levere progress- og transitplaneterne.
	 */
	public ForecastCalculator getForecastCalculator() {
		if (forecastCalculatorRef.get() == null) {
			// Depends on both the radix calculator and forecast data, so both the radix and the
			// forecast listeners clear it.
			forecastCalculatorRef.set(ForecastCalculator.of(getRadixCalculator(), getForecastData()));
		}
		return forecastCalculatorRef.get();
	}
	
	/**
	 * Tjek om fødslen skete om dagen eller om natten.
	 * 
	 * Dagfødsel når den fortegnsbestemte vinkel fra Sol til Ac ikke er negativ.
	 */
	public boolean isDayBirth() {
		
		// Both positions are taken geocentrically under the configured ayanamsa. A signed angle of
		// exactly zero counts as a day birth.
		RadixCalculator radixCalculator = getRadixCalculator();

		Ayanamsa ayanamsa = getAyanamsa();
		Zodiac sunZodiac =	radixCalculator.getPlanet(ayanamsa, Centricity.GEOCENTRIC, Planet.SUN);
		Zodiac acZodiac =	radixCalculator.getPlanet(ayanamsa, Centricity.GEOCENTRIC, Planet.AC);
	
		if (sunZodiac.angleTo(acZodiac).signedAngle >= 0) return true;
		
		return false;
	}
	
	public PlanetConfigContext getPlanetConfigContext() {
		if (planetConfigContextRef.get() == null) {
			// Combines the day/night result with the configuration. Computing it forces the radix
			// calculator to exist, so every planet-set and rule getter below needs valid radix
			// data.
			planetConfigContextRef.set(PlanetConfigContext.of(isDayBirth(), getHoroscopeConfig()));
		}
		return planetConfigContextRef.get();
	}
	
	/**
	 * Hent konfigurerede radix displayplaneter for laget.
	 */
	public SortedSet<PerspectivePlanet> getRadixDisplayPlanets(Layer layer) {
		if (radixDisplayPlanetsMapRef.get() == null) {
			radixDisplayPlanetsMapRef.set(new HashMap<>());
		}
		// A layer is looked up in the cache first; the switch and the configure pass run only on a
		// miss.
		if (!radixDisplayPlanetsMapRef.get().containsKey(layer)) {
			PlanetConfigContext planetConfig = getPlanetConfigContext();
			List<PerspectivePlanet> displayPlanets;
			// PERSON and PERSONHOUSE share the person section, SOUL and SOULHOUSE share the soul
			// section, and SPIRIT and SPIRITHOUSE share the spirit section; any other layer throws
			// and nothing is cached for it.
			switch (layer) {
			case PERSON:
			case PERSONHOUSE: displayPlanets = getHoroscopeConfig().getPersonConfig().getDisplayPlanets(); break;
			case SIGNHOUSE: displayPlanets = getHoroscopeConfig().getSignhouseConfig().getDisplayPlanets(); break;
			case SOUL: case SOULHOUSE: displayPlanets = getHoroscopeConfig().getSoulConfig().getDisplayPlanets(); break;
			case SPIRIT: case SPIRITHOUSE: displayPlanets = getHoroscopeConfig().getSpiritConfig().getDisplayPlanets(); break;
			default: throw new RuntimeException("Radix Display PLanets not defined for layer: " + layer);
			}
			SortedSet<PerspectivePlanet> configuredDisplayPlanets = new TreeSet<>();
			// Keeps only radix planets and passes each through the planet config context, which
			// may return a configured form of it. The TreeSet sorts them by PerspectivePlanet
			// order and drops duplicates.
			displayPlanets.forEach(p -> {
				if (p.isRadix()) {
					configuredDisplayPlanets.add(planetConfig.configure(p));
				}});
			// Every layer except PERSON always shows the radix Ac and Mc, even when the
			// configuration leaves them out. If they are already present, the set ignores the
			// second add.
			if (layer != Layer.PERSON) {
				configuredDisplayPlanets.add(PerspectivePlanet.RADIX_AC);
                configuredDisplayPlanets.add(PerspectivePlanet.RADIX_MC);
			}
			radixDisplayPlanetsMapRef.get().put(layer, configuredDisplayPlanets);
		}
		return radixDisplayPlanetsMapRef.get().get(layer);
	}
	
	/**
	 * Hent afbildning fra radix displayplaneter til positioner.
	 */
	public Map<PerspectivePlanet, Zodiac> getRadixDisplayPlanetPositionMap(Layer layer) {
		// Not cached. The positions are recomputed on each call through the planet calculator, in
		// the order of the display set, and the caller gets a read-only view.
		Map<PerspectivePlanet, Zodiac> map = new TreeMap<>();
		getRadixDisplayPlanets(layer).forEach((pp) -> map.put(pp, getPlanetCalculator().getPlanet(pp)));
		return Collections.unmodifiableMap(map);
	}

	/**
	 * Hent konfigurerede forecast displayplaneter (progress- og transitplaneter) for laget.
	 */
	public SortedSet<PerspectivePlanet> getForecastDisplayPlanets(Layer layer) {
		if (forecastDisplayPlanetsMapRef.get() == null) {
			forecastDisplayPlanetsMapRef.set(new HashMap<>());
		}
		// Uses the same layer-to-section mapping as getRadixDisplayPlanets. Unlike the radix set,
		// no Ac or Mc is added here; getForecastAspectsPair adds them where they are needed.
		if (!forecastDisplayPlanetsMapRef.get().containsKey(layer)) {
			PlanetConfigContext planetConfig = getPlanetConfigContext();
			List<PerspectivePlanet> displayPlanets;
			switch (layer) {
			case PERSON:
			case PERSONHOUSE: displayPlanets = getHoroscopeConfig().getPersonConfig().getDisplayPlanets(); break;
			case SIGNHOUSE: displayPlanets = getHoroscopeConfig().getSignhouseConfig().getDisplayPlanets(); break;
			case SOUL: case SOULHOUSE: displayPlanets = getHoroscopeConfig().getSoulConfig().getDisplayPlanets(); break;
			case SPIRIT: case SPIRITHOUSE: displayPlanets = getHoroscopeConfig().getSpiritConfig().getDisplayPlanets(); break;
			default: throw new RuntimeException("Forecast display planets not defined for layer: " + layer);
			}
			SortedSet<PerspectivePlanet> configuredDisplayPlanets = new TreeSet<>();
			displayPlanets.forEach(p -> {
				// Keeps only progress and transit entries, so one configured list feeds both the
				// radix and the forecast display sets.
				if (p.isForecast()) {
					configuredDisplayPlanets.add(planetConfig.configure(p));
				}});
			forecastDisplayPlanetsMapRef.get().put(layer, configuredDisplayPlanets);
		}
		return forecastDisplayPlanetsMapRef.get().get(layer);
	}
	
	/**
	 * Hent afbildning fra forecast displayplaneterne (progress- og transitplaneter) til planetpositioner.
	 */
	public Map<PerspectivePlanet, Zodiac> getForecastDisplayPlanetPositionMap(Layer layer) {
		// Built the same way as the radix map; the planet calculator picks the radix, progress or
		// transit source from each planet's temporality.
		Map<PerspectivePlanet, Zodiac> map = new TreeMap<>();
		getForecastDisplayPlanets(layer).forEach((pp) -> map.put(pp, getPlanetCalculator().getPlanet(pp)));
		return Collections.unmodifiableMap(map);
	}

	public SortedSet<PerspectivePlanet> getRadixAnalysisPlanets(Layer layer) {
		if (radixAnalysisPlanetsMapRef.get() == null) {
			radixAnalysisPlanetsMapRef.set(new HashMap<>());
		}
		// Analysis planets exist only for PERSON and SIGNHOUSE.
		if (!radixAnalysisPlanetsMapRef.get().containsKey(layer)) {
			PlanetConfigContext planetConfig = getPlanetConfigContext();
			List<PerspectivePlanet> analysisPlanets;
			switch (layer) {
			case PERSON: analysisPlanets = getHoroscopeConfig().getPersonConfig().getAnalysisPlanets(); break;
			case SIGNHOUSE: analysisPlanets = getHoroscopeConfig().getSignhouseConfig().getAnalysisPlanets(); break;
			// Other layers get an empty set that is returned without being cached, so each call
			// repeats the switch.
			default: return Collections.emptySortedSet();
			}
			SortedSet<PerspectivePlanet> configuredAnalysisPlanets = new TreeSet<>();
			analysisPlanets.forEach(p -> {
				if (p.isRadix()) {
					configuredAnalysisPlanets.add(planetConfig.configure(p));
				}});
			radixAnalysisPlanetsMapRef.get().put(layer, configuredAnalysisPlanets);			
		}
		return radixAnalysisPlanetsMapRef.get().get(layer);
	}
	
	public SortedSet<PerspectivePlanet> getRadixRayTrianglePlanets(Layer layer) {
		if (radixRayTrianglePlanetsMapRef.get() == null) {
			radixRayTrianglePlanetsMapRef.set(new HashMap<>());
		}
		if (!radixRayTrianglePlanetsMapRef.get().containsKey(layer)) {
			PlanetConfigContext planetConfig = getPlanetConfigContext();
			List<PerspectivePlanet> rayTrianglePlanets;
			// SOUL, PERSONHOUSE and SOULHOUSE all take the soul section's ray triangle planets,
			// while SPIRIT and SPIRITHOUSE take the spirit section's. Any other layer gets an
			// uncached empty set.
			switch (layer) {
			case SOUL: rayTrianglePlanets = getHoroscopeConfig().getSoulConfig().getRayTrianglePlanets(); break;
			case SPIRIT: rayTrianglePlanets = getHoroscopeConfig().getSpiritConfig().getRayTrianglePlanets(); break;
			case PERSONHOUSE: case SOULHOUSE: rayTrianglePlanets = getHoroscopeConfig().getSoulConfig().getRayTrianglePlanets(); break;
			case SPIRITHOUSE: rayTrianglePlanets = getHoroscopeConfig().getSpiritConfig().getRayTrianglePlanets(); break;
			default: return Collections.emptySortedSet();
			}
			SortedSet<PerspectivePlanet> configuredRayTrianglePlanets = new TreeSet<>();
			rayTrianglePlanets.forEach(p -> {
				// Only radix entries are kept; the forecast entries of the same list are used by
				// getForecastRayTrianglePlanets.
				if (p.isRadix()) {
					configuredRayTrianglePlanets.add(planetConfig.configure(p));
				}});
			radixRayTrianglePlanetsMapRef.get().put(layer, configuredRayTrianglePlanets);
		}
		return radixRayTrianglePlanetsMapRef.get().get(layer);
	}

	/**
	 * Not cached and limited to SOUL and SPIRIT. Every listed planet is configured, with no radix
	 * or forecast filter, so the result can contain both kinds.
	 */
	public SortedSet<PerspectivePlanet> getRayTrianglePlanets(Layer layer) {
		PlanetConfigContext planetConfig = getPlanetConfigContext();
		List<PerspectivePlanet> rayTrianglePlanets;
		switch (layer) {
		case SOUL: rayTrianglePlanets = getHoroscopeConfig().getSoulConfig().getRayTrianglePlanets(); break;
		case SPIRIT: rayTrianglePlanets = getHoroscopeConfig().getSpiritConfig().getRayTrianglePlanets(); break;
		default: return Collections.emptySortedSet();
		}
		SortedSet<PerspectivePlanet> configuredRayTrianglePlanets = new TreeSet<>();
		rayTrianglePlanets.forEach(p -> configuredRayTrianglePlanets.add(planetConfig.configure(p)));
		return configuredRayTrianglePlanets;
		
	}

	public SortedSet<PerspectivePlanet> getForecastRayTrianglePlanets(Layer layer) {
		if (forecastRayTrianglePlanetsMapRef.get() == null) {
			forecastRayTrianglePlanetsMapRef.set(new HashMap<>());
		}
		if (!forecastRayTrianglePlanetsMapRef.get().containsKey(layer)) {
			PlanetConfigContext planetConfig = getPlanetConfigContext();
			List<PerspectivePlanet> rayTrianglePlanets;
			switch (layer) {
			// Same section mapping as the radix ray triangle planets, but only forecast entries
			// are kept.
			case SOUL: case PERSONHOUSE: case SOULHOUSE: rayTrianglePlanets = getHoroscopeConfig().getSoulConfig().getRayTrianglePlanets(); break;
			case SPIRIT: case SPIRITHOUSE: rayTrianglePlanets = getHoroscopeConfig().getSpiritConfig().getRayTrianglePlanets(); break;
			default: return Collections.emptySortedSet();
			}
			SortedSet<PerspectivePlanet> configuredRayTrianglePlanets = new TreeSet<>();
			rayTrianglePlanets.forEach(p -> {
				if (p.isForecast()) {
					configuredRayTrianglePlanets.add(planetConfig.configure(p));
				}});
			forecastRayTrianglePlanetsMapRef.get().put(layer, configuredRayTrianglePlanets);
		}
		return forecastRayTrianglePlanetsMapRef.get().get(layer);
	}
	

	public AspectRules getRadixAspectRules(Layer layer) {
		if (radixAspectRulesRef.get() == null) {
			radixAspectRulesRef.set(new HashMap<>());
		}
		if (!radixAspectRulesRef.get().containsKey(layer)) {
			PlanetConfigContext planetConfig = getPlanetConfigContext();
			List<AspectRule> aspectRules;
			// Rules exist only for PERSON and SIGNHOUSE; other layers get an empty rule set that
			// is not cached.
			switch (layer) {
			case PERSON: aspectRules = getHoroscopeConfig().getPersonConfig().getAspectRules(); break;
			case SIGNHOUSE: aspectRules = getHoroscopeConfig().getSignhouseConfig().getAspectRules(); break;
			default: return AspectRules.of(Collections.emptyList());
			}
			List<AspectRule> configuredAspectRules = new ArrayList<>();
			// Each radix rule is rebuilt with its two planet lists passed through the planet
			// config context, while the name, aspect kinds and maximum orbis are copied. This
			// makes the rules refer to the same configured planets as the display sets.
			aspectRules.forEach(p -> {
				if (p.isRadix()) {
					String name = p.getRuleName();
					Collection<AspectKind> aspectKinds = p.getAspectKinds();
					Collection<PerspectivePlanet> planets1 =  planetConfig.configurePlanets(p.getPlanets1());
					Collection<PerspectivePlanet> planets2 =  planetConfig.configurePlanets(p.getPlanets2());
					double maxOrbis = p.getMaxAllowedOrbis();
					configuredAspectRules.add(AspectRule.of(name, aspectKinds, planets1, planets2, maxOrbis));
				}});
			radixAspectRulesRef.get().put(layer, AspectRules.of(configuredAspectRules));
		}
		return radixAspectRulesRef.get().get(layer);
	}

	public AspectRules getForecastAspectRules(Layer layer) {
		if (forecastAspectRulesRef.get() == null) {
			forecastAspectRulesRef.set(new HashMap<>());
		}
		if (!forecastAspectRulesRef.get().containsKey(layer)) {
			PlanetConfigContext planetConfig = getPlanetConfigContext();
			List<AspectRule> aspectRules;
			switch (layer) {
			case PERSON: aspectRules = getHoroscopeConfig().getPersonConfig().getAspectRules(); break;
			case SIGNHOUSE: aspectRules = getHoroscopeConfig().getSignhouseConfig().getAspectRules(); break;
			default: return AspectRules.of(Collections.emptyList());
			}
			List<AspectRule> configuredAspectRules = new ArrayList<>();
			aspectRules.forEach(p -> {
				// Mirrors getRadixAspectRules but rebuilds only the forecast rules from the same
				// section list.
				if (p.isForecast()) {
					String name = p.getRuleName();
					Collection<AspectKind> aspectKinds = p.getAspectKinds();
					Collection<PerspectivePlanet> planets1 =  planetConfig.configurePlanets(p.getPlanets1());
					Collection<PerspectivePlanet> planets2 =  planetConfig.configurePlanets(p.getPlanets2());
					double maxOrbis = p.getMaxAllowedOrbis();
					configuredAspectRules.add(AspectRule.of(name, aspectKinds, planets1, planets2, maxOrbis));
				}});
			forecastAspectRulesRef.get().put(layer, AspectRules.of(configuredAspectRules));
		}
		return forecastAspectRulesRef.get().get(layer);
	}

	public AspectRules getRadixDashedAspectRules(Layer layer) {
		if (radixDashedAspectRulesRef.get() == null) {
			radixDashedAspectRulesRef.set(new HashMap<>());
		}
		// Dashed rules come from their own list in the same section and are configured exactly
		// like the solid rules, split the same way into a radix variant and a forecast variant.
		if (!radixDashedAspectRulesRef.get().containsKey(layer)) {
			PlanetConfigContext planetConfig = getPlanetConfigContext();
			List<AspectRule> dashedAspectRules;
			switch (layer) {
			case PERSON: dashedAspectRules = getHoroscopeConfig().getPersonConfig().getDashedAspectRules(); break;
			case SIGNHOUSE: dashedAspectRules = getHoroscopeConfig().getSignhouseConfig().getDashedAspectRules(); break;
			default: return AspectRules.of(Collections.emptyList());
			}
			List<AspectRule> configuredDashedAspectRules = new ArrayList<>();
			dashedAspectRules.forEach(p -> {
				if (p.isRadix()) {
					String name = p.getRuleName();
					Collection<AspectKind> aspectKinds = p.getAspectKinds();
					Collection<PerspectivePlanet> planets1 =  planetConfig.configurePlanets(p.getPlanets1());
					Collection<PerspectivePlanet> planets2 =  planetConfig.configurePlanets(p.getPlanets2());
					double maxOrbis = p.getMaxAllowedOrbis();
					configuredDashedAspectRules.add(AspectRule.of(name, aspectKinds, planets1, planets2, maxOrbis));
				}});
			radixDashedAspectRulesRef.get().put(layer, AspectRules.of(configuredDashedAspectRules));
		}
		return radixDashedAspectRulesRef.get().get(layer);
	}

	public AspectRules getForecastDashedAspectRules(Layer layer) {
		if (forecastDashedAspectRulesRef.get() == null) {
			forecastDashedAspectRulesRef.set(new HashMap<>());
		}
		if (!forecastDashedAspectRulesRef.get().containsKey(layer)) {
			PlanetConfigContext planetConfig = getPlanetConfigContext();
			List<AspectRule> dashedAspectRules;
			switch (layer) {
			case PERSON: dashedAspectRules = getHoroscopeConfig().getPersonConfig().getDashedAspectRules(); break;
			case SIGNHOUSE: dashedAspectRules = getHoroscopeConfig().getSignhouseConfig().getDashedAspectRules(); break;
			default: return AspectRules.of(Collections.emptyList());
			}
			List<AspectRule> configuredDashedAspectRules = new ArrayList<>();
			dashedAspectRules.forEach(p -> {
				// Only forecast dashed rules are kept, matching getForecastAspectRules.
				if (p.isForecast()) {
					String name = p.getRuleName();
					Collection<AspectKind> aspectKinds = p.getAspectKinds();
					Collection<PerspectivePlanet> planets1 =  planetConfig.configurePlanets(p.getPlanets1());
					Collection<PerspectivePlanet> planets2 =  planetConfig.configurePlanets(p.getPlanets2());
					double maxOrbis = p.getMaxAllowedOrbis();
					configuredDashedAspectRules.add(AspectRule.of(name, aspectKinds, planets1, planets2, maxOrbis));
				}});
			forecastDashedAspectRulesRef.get().put(layer, AspectRules.of(configuredDashedAspectRules));
		}
		return forecastDashedAspectRulesRef.get().get(layer);
	}

	/**
	 * Hent PlanetCalculator fra cachen (og opret ny hvis den ikke er der).
	 */
	public PlanetCalculator getPlanetCalculator() {
		// The anonymous calculator holds no state of its own. Every call goes back through the
		// context getters, so it always sees the current ayanamsa and calculators even though the
		// object itself is cached.
		if (planetCalculatorRef.get() == null) {
			PlanetCalculator planetCalculator = new PlanetCalculator() {

				@Override
				public AxisMap getRadixAxisMap() {
					return getRadixCalculator().getAxisMap(getAyanamsa());
				}

				@Override
				public HouseMap getRadixHouseMap(Layer layer) {
					return getRadixCalculator().getHouseMap(getAyanamsa(), getHouseSystem(layer));
				}

				@Override
				public Zodiac getPlanet(PerspectivePlanet planet) {
					Ayanamsa a = getAyanamsa();
					Centricity c = planet.getCentricity();
					Planet p = planet.getPlanet();
					// The perspective's temporality picks the source: RADIX uses the radix
					// calculator, SECONDARY uses progressed positions with the configured
					// secondary method, and TRANSIT uses transit positions.
					switch (planet.getTemporality()) {
					case RADIX: return getRadixCalculator().getPlanet(a, c, p);
					case SECONDARY: return getForecastCalculator().getProgressPlanet(a, getSecondaryMethod(), c, p);
					case TRANSIT: return getForecastCalculator().getTransitPlanet(a, c, p);
					}
					// Any other temporality reaches this line and yields null.
					return null;
				}};
			planetCalculatorRef.set(planetCalculator);
		}
		return planetCalculatorRef.get();
	}
	
	/**
	 * Hent radixAspectsetpar fra cachen (og opret nyt hvis det ikke findes i cachen).
	 */
	public AspectsPair<PerspectivePlanet> getRadixAspectsPair(Layer layer) {
		if (radixAspectsPairRef.get() == null) {
			radixAspectsPairRef.set(new HashMap<>());
		}
		// Built only on a cache miss. The rules and display planets are fetched before the layer
		// check, and those getters return empty results rather than failing for unsupported
		// layers.
		if (!radixAspectsPairRef.get().containsKey(layer)) {
			HoroscopeConfig config = getHoroscopeConfig();
			SortedSet<PerspectivePlanet> displayPlanets = getRadixDisplayPlanets(layer);
			List<AspectRule> aspectRules = getRadixAspectRules(layer).getAspectRules();
			List<AspectRule> dashedAspectRules = getRadixDashedAspectRules(layer).getAspectRules();
			boolean splitSignConjunctions;
			// PERSON never splits conjunctions by sign, SIGNHOUSE follows its configuration flag,
			// and every other layer throws here, after the rules have already been fetched.
			switch (layer) {
			case PERSON: splitSignConjunctions = false; break;
			case SIGNHOUSE: splitSignConjunctions = config.getSignhouseConfig().getSplitSignConjunctions(); break;
			default: throw new IllegalArgumentException(String.format("Aspekter understøttes ikke af horoskop %s", layer));
			}
			// Only radix rules are passed on. Positions are read straight from the radix
			// calculator by centricity and planet, not through the planet calculator.
			aspectRules = aspectRules.stream().filter(AspectRule::isRadix).collect(Collectors.toList());
			dashedAspectRules = dashedAspectRules.stream().filter(AspectRule::isRadix).collect(Collectors.toList());
			CentricityPlanetFnc planetFnc = (p) -> getRadixCalculator().getPlanet(getAyanamsa(), p.getCentricity(), p.getPlanet());
			AspectsPair<PerspectivePlanet> aspectsPair = AspectsPair.ofRadixRules(
					displayPlanets,
					planetFnc,
					splitSignConjunctions,
					aspectRules,
					dashedAspectRules);
			radixAspectsPairRef.get().put(layer, aspectsPair);
		}
		return radixAspectsPairRef.get().get(layer);
	}
	
	public AspectsPair<PerspectivePlanet> getForecastAspectsPair(Layer layer) {
		if (forecastAspectsPairRef.get() == null) {
			forecastAspectsPairRef.set(new HashMap<>());
		}
		if (!forecastAspectsPairRef.get().containsKey(layer)) {
			// Fetches the rules before the layer check; for layers other than PERSON and SIGNHOUSE
			// the switch below throws and nothing is cached.
			List<AspectRule> aspectRules = getForecastAspectRules(layer).getAspectRules();
			List<AspectRule> dashedAspectRules = getForecastDashedAspectRules(layer).getAspectRules();
			switch (layer) {
			case PERSON: case SIGNHOUSE:
				SortedSet<PerspectivePlanet> forecastAspectPlanets = new TreeSet<PerspectivePlanet>(getForecastDisplayPlanets(layer));
				// The forecast side always includes the progressed Ac and Mc, and the radix side
				// always includes the radix Ac and Mc, so aspects to the angles are found even
				// when the angles are not displayed.
				forecastAspectPlanets.add(PerspectivePlanet.of(Perspective.PROGRESS, Planet.AC));
				forecastAspectPlanets.add(PerspectivePlanet.of(Perspective.PROGRESS, Planet.MC));
				SortedSet<PerspectivePlanet> radixAspectPlanets = new TreeSet<PerspectivePlanet>(getRadixDisplayPlanets(layer));
				radixAspectPlanets.add(PerspectivePlanet.of(Perspective.RADIX, Planet.AC));
				radixAspectPlanets.add(PerspectivePlanet.of(Perspective.RADIX, Planet.MC));
				// Positions go through the planet calculator, so each planet resolves to its
				// radix, progress or transit position by its temporality.
				PerspectivePlanetFnc planetFnc = new PerspectivePlanetFnc((p) -> getPlanetCalculator().getPlanet(p));
				AspectsPair<PerspectivePlanet> aspectsPair = AspectsPair.ofForecastRules(
						forecastAspectPlanets,
						radixAspectPlanets,
						planetFnc,
						aspectRules,
						dashedAspectRules);
				forecastAspectsPairRef.get().put(layer, aspectsPair);
				break;
			default:
				throw new IllegalArgumentException(String.format("Aspekter understøttes ikke af horoskop %s", layer)); 				
			}
		}
		return forecastAspectsPairRef.get().get(layer);
	}

	public RayTriangleMap getRadixRayTriangles(Layer layer) {
		if (radixRayTrianglesMapRef.get() == null) {
			radixRayTrianglesMapRef.set(new HashMap<>());
		}
		if (!radixRayTrianglesMapRef.get().containsKey(layer)) {
			// Radix positions are looked up directly by centricity and planet. The triangle
			// planets come from getRadixRayTrianglePlanets, which returns an empty set for layers
			// that then throw here.
			CentricityPlanetFnc centricityPlanetFnc = (p) -> getRadixCalculator().getPlanet(getAyanamsa(), p.getCentricity(), p.getPlanet());
			SortedSet<PerspectivePlanet> rayTrianglePlanets = getRadixRayTrianglePlanets(layer);
			RayTriangleMap rayTriangleMap;
			switch (layer) {
			case SOUL: case SPIRIT:
				rayTriangleMap = RayTriangleMap.ofRadix(
						rayTrianglePlanets,
						centricityPlanetFnc);
				break;
			// House layers pass the layer itself on, so the triangle map can tell which house
			// layer it is built for.
			case PERSONHOUSE: case SOULHOUSE: case SPIRITHOUSE:
				rayTriangleMap = RayTriangleMap.ofHouseRadix(
						layer,
						rayTrianglePlanets,
						centricityPlanetFnc);
				break;
			default:
				throw new IllegalArgumentException(String.format("Stråletriangler understøttes ikke af horoskop %s", layer)); 				
			}
			radixRayTrianglesMapRef.get().put(layer, rayTriangleMap);
		}
		return radixRayTrianglesMapRef.get().get(layer);
	}
	
	public RayTriangleMap getForecastRayTriangles(Layer layer) {
		if (forecastRayTrianglesMapRef.get() == null) {
			forecastRayTrianglesMapRef.set(new HashMap<>());
		}
		if (!forecastRayTrianglesMapRef.get().containsKey(layer)) {
			PerspectivePlanetFnc planetFnc = new PerspectivePlanetFnc((p) -> getPlanetCalculator().getPlanet(p));
			RayTriangleMap forecastRayTriangleMap;
			switch (layer) {
			case SOUL: case SPIRIT: {
				// Forecast triangles are built on top of the radix triangles of the same layer,
				// which are computed and cached first if missing. A forecast change, which keeps
				// the radix triangles, therefore rebuilds only this forecast part.
				RayTriangleMap radixRayTriangleMap = getRadixRayTriangles(layer);
				SortedSet<PerspectivePlanet> forecastRayTrianglePlanets = getForecastRayTrianglePlanets(layer);
				forecastRayTriangleMap = RayTriangleMap.ofForecast(
						radixRayTriangleMap,
						forecastRayTrianglePlanets,
						planetFnc);
				break;
			}
			case PERSONHOUSE: case SOULHOUSE: case SPIRITHOUSE: {
				RayTriangleMap radixRayTriangleMap = getRadixRayTriangles(layer);
				SortedSet<PerspectivePlanet> forecastRayTrianglePlanets = getForecastRayTrianglePlanets(layer);
				forecastRayTriangleMap = RayTriangleMap.ofHouseForecast(
						layer,
						radixRayTriangleMap,
						forecastRayTrianglePlanets,
						planetFnc);
				break;
			}
			default:
				throw new IllegalArgumentException(String.format("Stråletriangler understøttes ikke af horoskop %s", layer)); 				
			}
			forecastRayTrianglesMapRef.get().put(layer, forecastRayTriangleMap);
		}
		return forecastRayTrianglesMapRef.get().get(layer);
	}	
	
	public PlanetGroupList getPlanetGroupList(Layer layer) {
		// Ray-triangle layers take their groups from the radix triangles; every other layer falls
		// back to the radix aspects pair, which throws unless the layer is PERSON or SIGNHOUSE.
		switch (layer) {
		case SOUL:
		case SPIRIT:
		case PERSONHOUSE:
		case SOULHOUSE:
		case SPIRITHOUSE:
			return getRadixRayTriangles(layer).getPlanetGroupList();
		default: 
			return getRadixAspectsPair(layer).getPlanetGroupList();
		}
	}
	
	public SortedSet<PerspectivePlanet> getNoAspectPlanets(Layer layer) {
		// Comes from the radix aspects pair, so it works only for PERSON and SIGNHOUSE.
		return getRadixAspectsPair(layer).getNoAspectPlanets();		
	}
	
	public Map<PerspectivePlanet, Zodiac> getRelocatedRadixDisplayPlanetPositionMap(Layer layer, double orbis) {
		Map<PerspectivePlanet, Zodiac> map = new TreeMap<>();
		// Not cached. Radix positions are read directly from the radix calculator for each display
		// planet, and the map, together with orbis, is then handed to Relocator.
		getRadixDisplayPlanets(layer).forEach((pp) -> map.put(pp, getRadixCalculator().getPlanet(getAyanamsa(), pp.getCentricity(), pp.planet)));
		return new Relocator(orbis, map).getRelocationMap();

	}
		
	/**
	 * Hent en liste af aspekter mellem planetgrupper for radixhoroskopet.
	 */
	public List<Aspect<PlanetGroup>> getRadixPlanetGroupAspectList(Layer layer) {
		// Both aspect lists come from the planet-group aspects held inside the cached radix
		// aspects pair, so they share its layer limits.
		return getRadixAspectsPair(layer).getPlanetGroupAspectsPair().getAspectList();
	}
	
	public List<Aspect<PlanetGroup>> getRadixPlanetGroupDashedAspectList(Layer layer) {
		return getRadixAspectsPair(layer).getPlanetGroupAspectsPair().getDashedAspectList();
	}

	/**
	 * Relokér planetgruppernes positioner; hver gruppe placeres midt mellem første og sidste planet.
	 * 
	 * @throws IllegalArgumentException hvis en position ikke kan findes
	 */
	public Map<PlanetGroup, Zodiac> getRelocatedRadixPlanetGroupPositionMap(Layer layer, double orbis) {
		PlanetGroupList pgList;
		// Same layer split as getPlanetGroupList, except that an unknown layer throws here instead
		// of falling back to the aspects pair.
		switch (layer) {
		case PERSON:
		case SIGNHOUSE:
			pgList = getRadixAspectsPair(layer).getPlanetGroupList();
			break;
		case SOUL:
		case SPIRIT:
		case PERSONHOUSE:
		case SOULHOUSE:
		case SPIRITHOUSE:
			pgList = getRadixRayTriangles(layer).getPlanetGroupList();
			break;
		default:
			throw new RuntimeException("Unexpected layer: " + layer);
		}
		// The result map is a HashMap, so the order of the groups is not kept.
		Map<PerspectivePlanet, Zodiac> relocator = getRelocatedRadixDisplayPlanetPositionMap(layer, orbis);
		Map<PlanetGroup, Zodiac> result = new HashMap<>();
		pgList.forEach(pg -> {
			// A group's first or last member may not be among the display planets and so may be
			// missing from the relocated map; in that case its unrelocated radix position is used
			// instead.
			Zodiac z0 = relocator.get(pg.first());
			if (z0 == null) z0 = getRadixCalculator().getPlanet(getAyanamsa(), pg.first().toCentriciyPlanet(Temporality.RADIX));
			Zodiac z1 = relocator.get(pg.last());
			if (z1 == null) z1 = getRadixCalculator().getPlanet(getAyanamsa(), pg.last().toCentriciyPlanet(Temporality.RADIX));
			if (z0 == null || z1 == null) throw new IllegalArgumentException("Fejl i relokering af " + pg + " z0=" + z0 + ", z1=" + z1);
			// The group is placed halfway along the angle from z0 to z1. For example, if that
			// angle is 20, the group lands 10 past z0.
			Zodiac z = z0.plusAngle(z0.angleTo(z1).times(0.5));
			result.put(pg, z);
		});
		return result;
	}

	public Map<PerspectivePlanet, Zodiac> getRelocatedForecastDisplayPlanetPositionMap(Layer layer, double orbis) {
		Map<PerspectivePlanet, Zodiac> map = new TreeMap<>();
		getForecastDisplayPlanets(layer).forEach(pp -> {
			// Only planets whose temporality is PROGRESS or TRANSIT are put into the map; both
			// branches read positions through the planet calculator, and planets of any other
			// temporality are left out before relocation.
			if (pp.perspective.temporality.equals(Temporality.PROGRESS)) {
				map.put(pp, getPlanetCalculator().getPlanet(pp));
			} else if (pp.perspective.temporality.equals(Temporality.TRANSIT)) {
				map.put(pp, getPlanetCalculator().getPlanet(pp));
			}
		});
		return new Relocator(orbis, map).getRelocationMap();

	}
	

	
}
