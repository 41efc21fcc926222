package dk.welbetia.liveHoroscope.astro.model.score.rule.radix;

import dk.welbetia.liveHoroscope.astro.calc.Centricity;
import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.calc.ephemeris.PlanetCalculator;
import dk.welbetia.liveHoroscope.astro.context.HoroscopeContext;
import dk.welbetia.liveHoroscope.astro.model.aspect.AspectKind;
import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.config.ForecastData;
import dk.welbetia.liveHoroscope.config.HoroscopeConfig;
import dk.welbetia.liveHoroscope.config.Layer;
import dk.welbetia.liveHoroscope.gui.document.Document;

import java.util.Map;
import java.util.TreeMap;

/*
 * The chart data of a radix that the radix score rules are matched against:
 * the planet positions and the aspects of the person chart (as configured by the horoscope config).
 */
public class RadixScoreChartData {
	/**
	 * Keyed by planet, which TreeMap orders by Planet's natural order. Only horoscope planets are
	 * added, so other planets are absent.
	 */
	private final Map<Planet, Zodiac> planetMap = new TreeMap<>();
	/**
	 * Filled from group aspects first and then from group conjunctions. A later put for an equal
	 * key replaces the earlier aspect.
	 */
	private final Map<AspectPlanetPair, AspectKind> aspectMap = new TreeMap<>();

	public RadixScoreChartData(
		final RadixData radixData,
		final HoroscopeConfig horoscopeConfig
	) {
		final Document<HoroscopeConfig> horoscopeConfigDoc = Document.of(horoscopeConfig);
		// The context needs a forecast document to be built. Only radix positions and aspects are
		// read from it below.
		final Document<ForecastData> forecastDataDoc = Document.of(ForecastData.now(""));
		final Document<RadixData> radixDataDoc = Document.of(radixData);
		final HoroscopeContext horoscopeContext = HoroscopeContext.of(horoscopeConfigDoc, radixDataDoc, forecastDataDoc);

		// Planet positions
		final PlanetCalculator calculator = horoscopeContext.getPlanetCalculator();
		for (final Planet planet : Planet.HOROSCOPE_PLANETS) {
			planetMap.put(planet, calculator.getRadixPlanet(Centricity.GEOCENTRIC, planet));
		}

		// Aspects between planet groups of the person chart
		horoscopeContext.getRadixPlanetGroupAspectList(Layer.PERSON).forEach(a ->
			a.getP1().getPlanets().forEach(pp1 ->
				a.getP2().getPlanets().forEach(pp2 -> {
					// A planet found in both groups would otherwise pair with itself.
					if (pp1.planet != pp2.planet) {
						// The key keeps the p1, p2 order of the aspect.
						aspectMap.put(new AspectPlanetPair(pp1.planet, pp2.planet), a.getKind());
					}
				})
			)
		);
		// Planets of the same planet group are in conjunction
		horoscopeContext.getPlanetGroupList(Layer.PERSON).forEach(pg ->
			pg.getPlanets().forEach(pp1 ->
				pg.getPlanets().forEach(pp2 -> {
					// Keeps each unordered pair once, lower planet first, and skips a planet
					// paired with itself.
					if (pp1.planet.compareTo(pp2.planet) < 0) {
						// This runs after the group aspects, so conjunction wins for any key that
						// both set.
						aspectMap.put(new AspectPlanetPair(pp1.planet, pp2.planet), AspectKind.CONJUNCTION);
					}
				})
			)
		);
	}

	public Map<Planet, Zodiac> getPlanetMap() {
		return planetMap;
	}

	/**
	 * False for a planet with no position in the map.
	 */
	public boolean matchesElement(final PlanetElement planetElement) {
		final Zodiac zodiac = planetMap.get(planetElement.getPlanet());
		if (zodiac != null && zodiac.sign.element == planetElement.getElement()) {
			return true;
		} else {
			return false;
		}
	}

	/*
	 * The aspect between the planet pair, or null if the planets are not in aspect.
	 */
	public AspectKind getAspectKind(final AspectPlanetPair app) {
		return aspectMap.get(app);
	}
}
