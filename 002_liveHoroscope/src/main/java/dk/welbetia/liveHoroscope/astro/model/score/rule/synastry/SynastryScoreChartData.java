/*
 * Computes two people's geocentric radix planet positions and the major aspects between them, then
 * answers scoring queries about sign elements and aspect kinds. The constructor builds one
 * horoscope context per person from a shared config and a forecast made for the current time. It
 * fills one planet map per person, then compares every planet of person 1 with every planet of
 * person 2. The query methods only read these maps and the aspect list.
 */
package dk.welbetia.liveHoroscope.astro.model.score.rule.synastry;

import dk.welbetia.liveHoroscope.astro.calc.Centricity;
import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.calc.ephemeris.PlanetCalculator;
import dk.welbetia.liveHoroscope.astro.calc.positions.Aspect;
import dk.welbetia.liveHoroscope.astro.context.HoroscopeContext;
import dk.welbetia.liveHoroscope.astro.model.aspect.AspectKind;
import dk.welbetia.liveHoroscope.astro.model.aspect.AspectPriority;
import dk.welbetia.liveHoroscope.config.ForecastData;
import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.config.HoroscopeConfig;
import dk.welbetia.liveHoroscope.gui.document.Document;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SynastryScoreChartData {
	private double orbis = 1.0;
	private final Map<Planet, Zodiac> planetMap1 = new TreeMap<>();
	private final Map<Planet, Zodiac> planetMap2 = new TreeMap<>();
	/**
	 * Each entry is an ordered pair with the person 1 planet first. Sun–Moon and Moon–Sun are
	 * separate pairings, so both can appear.
	 */
	private final List<Aspect<Planet>> aspectMap = new ArrayList<>();

	public SynastryScoreChartData(
		RadixData radixData1,
		RadixData radixData2,
		final HoroscopeConfig horoscopeConfig,
		final double orbis
	) {
		this.orbis = orbis;
		// Both people share these config and forecast documents, so only the radix data differs
		// between their contexts.
		final Document<HoroscopeConfig> horoscopeConfigDoc = Document.of(horoscopeConfig);
		final Document<ForecastData> forecastDataDoc = Document.of(ForecastData.now(""));

		// Init chart data for person 1
		{
			final Document<RadixData> radixDataDoc = Document.of(radixData1);
			final HoroscopeContext horoscopeContext = HoroscopeContext.of(horoscopeConfigDoc, radixDataDoc, forecastDataDoc);
			final PlanetCalculator calculator = horoscopeContext.getPlanetCalculator();
			for (final Planet planet : Planet.HOROSCOPE_PLANETS) {
				planetMap1.put(planet, calculator.getRadixPlanet(Centricity.GEOCENTRIC, planet));
			}
		}

		// Init chart data for person 2
		{
			final Document<RadixData> radixDataDoc = Document.of(radixData2);
			final HoroscopeContext horoscopeContext = HoroscopeContext.of(horoscopeConfigDoc, radixDataDoc, forecastDataDoc);
			final PlanetCalculator calculator = horoscopeContext.getPlanetCalculator();
			for (final Planet planet : Planet.HOROSCOPE_PLANETS) {
				planetMap2.put(planet, calculator.getRadixPlanet(Centricity.GEOCENTRIC, planet));
			}
		}

		// Find closest major aspects between person 1 and person 2
		for (Planet planet1 : Planet.HOROSCOPE_PLANETS) {
			for (Planet planet2 : Planet.HOROSCOPE_PLANETS) {
				final Zodiac z1 = planetMap1.get(planet1);
				final Zodiac z2 = planetMap2.get(planet2);
				// The signed angle from person 1's position to person 2's is what the
				// closest-aspect lookup tests against orbis.
				final double a = z1.angleTo(z2).signedAngle;
				final AspectKind aspectKind = AspectKind.getClosestAspect(a, AspectPriority.MAJOR_ASPECT, orbis);
				// A null kind means no major aspect lies within orbis, so the pair is not
				// recorded.
				if (aspectKind != null) {
					aspectMap.add(Aspect.of(aspectKind, planet1, planet2));
				}
			}
		}
	}

	public double getOrbis() {
		return orbis;
	}

	public Map<Planet, Zodiac> getPlanetMap1() {
		return planetMap1;
	}

	public Map<Planet, Zodiac> getPlanetMap2() {
		return planetMap2;
	}

	public List<Aspect<Planet>> getAspectMap() {
		return aspectMap;
	}

	/**
	 * The order matters: the first element is tested against person 1's chart and the second
	 * against person 2's.
	 */
	public boolean matchesElementPair(final PlanetElementPair pep) {
		if (matchesElement(planetMap1, pep.getPlanetElement1()) && matchesElement(planetMap2, pep.getPlanetElement2())) {
				return true;
		}
		return false;
	}

	private boolean matchesElement(Map<Planet, Zodiac> planetMap, PlanetElement planetElement) {
		// The planet must be one of the horoscope planets, otherwise the map lookup returns null
		// and reading its sign throws.
		if (planetMap.get(planetElement.getPlanet()).sign.element == planetElement.getElement()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The pair is matched in either direction, and the first aspect in list order wins. If
	 * Sun1–Moon2 and Moon1–Sun2 both hold, the pair whose person 1 planet comes earlier in the
	 * horoscope planet order is returned.
	 */
	public AspectKind getAspectKind(final AspectPlanetPair app) {
		for (Aspect<Planet> aspect : aspectMap) {
			if (aspect.getP1() == app.getPlanet1() && aspect.getP2() == app.getPlanet2()) {
				return aspect.getKind();
			} else if (aspect.getP1() == app.getPlanet2() && aspect.getP2() == app.getPlanet1()) {
				return aspect.getKind();
			}
		}
		return null;
	}
}
