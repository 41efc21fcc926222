/*
 * Produces a plain-text dump of one horoscope on a given stream. It first has the radix data,
 * forecast data and configuration print themselves. It then wraps all three in Document objects
 * and builds a HoroscopeContext from them. From that context it prints axes and luminaries, the
 * planet configuration, house cusps, and one section per layer for the radix and forecast charts.
 * main runs this once with a sample chart and default config, writing to a log file.
 */
package dk.welbetia.liveHoroscope.astro.text;

import dk.welbetia.liveHoroscope.astro.calc.Ayanamsa;
import dk.welbetia.liveHoroscope.astro.calc.Centricity;
import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.context.HoroscopeContext;
import dk.welbetia.liveHoroscope.config.ForecastData;
import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.astro.model.house.Axis;
import dk.welbetia.liveHoroscope.config.HoroscopeConfig;
import dk.welbetia.liveHoroscope.config.Layer;
import dk.welbetia.liveHoroscope.gui.document.Document;

import java.io.File;
import java.io.PrintStream;
import java.time.LocalDateTime;
import java.util.EnumSet;
import java.util.Set;

public class HoroscopePrinter {

	/**
	 * The inputs are kept as given. printByHoroscopeContext derives everything else from them on
	 * each call, so nothing computed is kept between calls.
	 */
	private final RadixData radixData;
	private final ForecastData forecastData;
	private final HoroscopeConfig config;

	public HoroscopePrinter (RadixData radixData, ForecastData forecastData, HoroscopeConfig config) {
		this.radixData = radixData;
		this.forecastData = forecastData;
		this.config = config;
	}

	/**
	 * Writes the report in a fixed order: raw inputs, then values computed through a context built
	 * here. It never closes out; the caller owns the stream, as main does with try-with-resources.
	 */
	public void printByHoroscopeContext (PrintStream out) {
		out.format("Horoscope Print%n");

		/* Horoscope data */
		radixData.print(out);
		// The inputs print themselves before any calculation, so their echo is already written if
		// building or querying the context later throws.
		forecastData.print(out);

		/* Configuration */
		config.print(out);

		/* Build HoroscopeContext from the documents */
		Document<HoroscopeConfig> horoscopeConfigDoc = Document.of(config);
		// HoroscopeContext.of takes documents, not the raw objects, so each input is wrapped with
		// Document.of first. The context is local and is discarded when the method returns.
		Document<RadixData> radixDataDoc = Document.of(radixData);
		Document<ForecastData> forecastDataDoc = Document.of(forecastData);
		HoroscopeContext horoscopeContext = HoroscopeContext.of(horoscopeConfigDoc, radixDataDoc, forecastDataDoc);
		// The configured ayanamsa is passed to every direct radix calculator lookup below, so AC,
		// MC, Sun and Moon are shown under that setting.
		Ayanamsa ayanamsa = config.getAyanamsa();
		out.format("%nRadix Position of Axis and Luminaries:%n");
		// Each line queries the radix calculator again; getAxisMap runs once for AC and once more
		// for MC.
		out.format("  AC:   %s%n", horoscopeContext.getRadixCalculator().getAxisMap(ayanamsa).get(Axis.AC));
		out.format("  MC:   %s%n", horoscopeContext.getRadixCalculator().getAxisMap(ayanamsa).get(Axis.MC));
		// Sun and Moon are always requested with geocentric centricity here, whatever else the
		// config says.
		out.format("  SUN:  %s%n", horoscopeContext.getRadixCalculator().getPlanet(ayanamsa, Centricity.GEOCENTRIC, Planet.SUN));
		out.format("  MOON: %s%n", horoscopeContext.getRadixCalculator().getPlanet(ayanamsa, Centricity.GEOCENTRIC, Planet.MOON));
		out.format("  dayBirth: %s%n", horoscopeContext.isDayBirth());

		/* Planet configuration */
		horoscopeContext.getPlanetConfigContext().print(out);

		/* House cusps */
		out.format("%nHouse Cusp Positions [%s]:%n", config.getPersonConfig().getHouseSystem());
		// One line per entry of the person layer's house map, key then position, in the map's own
		// iteration order.
		horoscopeContext.getHouseMap(Layer.PERSON).forEach((h,z) -> out.format("  %s: %s%n", h, z));

		/* Horoscope layers */
		Set<Planet> axisAndLuminaries = EnumSet.of(Planet.AC, Planet.MC, Planet.SUN, Planet.MOON);

		// AC, MC, Sun and Moon were printed near the top, so each layer's per-planet listing skips
		// display planets whose getPlanet() is in axisAndLuminaries.
		out.format("%nRadix Person Horoscope:%n");
		out.format("  houseSystem:           %s%n", horoscopeContext.getHouseSystem(Layer.PERSON));
		out.format("  displayPlanets:        %s%n", horoscopeContext.getRadixDisplayPlanets(Layer.PERSON));
		out.format("  analysisPlanets:       %s%n", horoscopeContext.getRadixAnalysisPlanets(Layer.PERSON));
		// getRadixAspectsPair is fetched again for each field. The lists are the plain and dashed
		// aspects, then the same two lists from the pair's planet group aspects.
		out.format("  aspects:               %s%n", horoscopeContext.getRadixAspectsPair(Layer.PERSON).getAspectList());
		out.format("  dashedAspects:         %s%n", horoscopeContext.getRadixAspectsPair(Layer.PERSON).getDashedAspectList());
		out.format("  groupAspects:          %s%n", horoscopeContext.getRadixAspectsPair(Layer.PERSON).getPlanetGroupAspectsPair().getAspectList());
		out.format("  groupDashedAspects:    %s%n", horoscopeContext.getRadixAspectsPair(Layer.PERSON).getPlanetGroupAspectsPair().getDashedAspectList());
		out.format("  noAspectPlanets:       %s%n", horoscopeContext.getRadixAspectsPair(Layer.PERSON).getNoAspectPlanets());
		out.format("  planetGroupList:       %s%n", horoscopeContext.getRadixAspectsPair(Layer.PERSON).getPlanetGroupList());
		// The same argument 7.5 goes to every relocated position call in all eight sections.
		// Editing one call alone would make the sections disagree.
		out.format("  relocatedPlanets:      %s%n", horoscopeContext.getRelocatedRadixDisplayPlanetPositionMap(Layer.PERSON, 7.5));
		out.format("  relocatedPlanetGroups: %s%n", horoscopeContext.getRelocatedRadixPlanetGroupPositionMap(Layer.PERSON, 7.5));
		// Lists each remaining display planet of the layer with its position from the planet
		// calculator.
		horoscopeContext.getRadixDisplayPlanets(Layer.PERSON)
				.forEach(p -> {
					if (!axisAndLuminaries.contains(p.getPlanet())) {
						out.format("  %s: %s%n", p, horoscopeContext.getPlanetCalculator().getPlanet(p));
					}
				});

		// Same fields as the person section, taken for the signhouse layer.
		out.format("%nRadix Signhouse Horoscope:%n");
		out.format("  houseSystem:           %s%n", horoscopeContext.getHouseSystem(Layer.SIGNHOUSE));
		out.format("  displayPlanets:        %s%n", horoscopeContext.getRadixDisplayPlanets(Layer.SIGNHOUSE));
		out.format("  analysisPlanets:       %s%n", horoscopeContext.getRadixAnalysisPlanets(Layer.SIGNHOUSE));
		out.format("  aspects:               %s%n", horoscopeContext.getRadixAspectsPair(Layer.SIGNHOUSE).getAspectList());
		out.format("  dashedAspects:         %s%n", horoscopeContext.getRadixAspectsPair(Layer.SIGNHOUSE).getDashedAspectList());
		out.format("  groupAspects:          %s%n", horoscopeContext.getRadixAspectsPair(Layer.SIGNHOUSE).getPlanetGroupAspectsPair().getAspectList());
		out.format("  groupDashedAspects:    %s%n", horoscopeContext.getRadixAspectsPair(Layer.SIGNHOUSE).getPlanetGroupAspectsPair().getDashedAspectList());
		out.format("  noAspectPlanets:       %s%n", horoscopeContext.getRadixAspectsPair(Layer.SIGNHOUSE).getNoAspectPlanets());
		out.format("  planetGroupList:       %s%n", horoscopeContext.getRadixAspectsPair(Layer.SIGNHOUSE).getPlanetGroupList());
		out.format("  relocatedPlanets:      %s%n", horoscopeContext.getRelocatedRadixDisplayPlanetPositionMap(Layer.SIGNHOUSE, 7.5));
		out.format("  relocatedPlanetGroups: %s%n", horoscopeContext.getRelocatedRadixPlanetGroupPositionMap(Layer.SIGNHOUSE, 7.5));
		horoscopeContext.getRadixDisplayPlanets(Layer.SIGNHOUSE)
				.forEach(p -> {
					if (!axisAndLuminaries.contains(p.getPlanet())) {
						out.format("  %s: %s%n", p, horoscopeContext.getPlanetCalculator().getPlanet(p));
					}
				});

		// The soul and spirit sections print no house system or aspects. They show ray triangle
		// planets and ray triangles instead, and their planet group list comes from the ray
		// triangles rather than from an aspects pair.
		out.format("%nRadix Soul Horoscope:%n");
		out.format("  displayPlanets:        %s%n", horoscopeContext.getRadixDisplayPlanets(Layer.SOUL));
		out.format("  analysisPlanets:       %s%n", horoscopeContext.getRadixAnalysisPlanets(Layer.SOUL));
		out.format("  rayTrianglePlanets:    %s%n", horoscopeContext.getRayTrianglePlanets(Layer.SOUL));
		out.format("  rayTriangles:          %s%n", horoscopeContext.getRadixRayTriangles(Layer.SOUL));
		// getRadixRayTriangles runs a second time here, just to read its group list.
		out.format("  planetGroupList:       %s%n", horoscopeContext.getRadixRayTriangles(Layer.SOUL).getPlanetGroupList());
		out.format("  relocatedPlanets:      %s%n", horoscopeContext.getRelocatedRadixDisplayPlanetPositionMap(Layer.SOUL, 7.5));
		out.format("  relocatedPlanetGroups: %s%n", horoscopeContext.getRelocatedRadixPlanetGroupPositionMap(Layer.SOUL, 7.5));
		horoscopeContext.getRadixDisplayPlanets(Layer.SOUL)
				.forEach(p -> {
					if (!axisAndLuminaries.contains(p.getPlanet())) {
						out.format("  %s: %s%n", p, horoscopeContext.getPlanetCalculator().getPlanet(p));
					}
				});

		// Mirrors the soul section for the spirit layer.
		out.format("%nRadix Spirit Horoscope:%n");
		out.format("  displayPlanets:        %s%n", horoscopeContext.getRadixDisplayPlanets(Layer.SPIRIT));
		out.format("  analysisPlanets:       %s%n", horoscopeContext.getRadixAnalysisPlanets(Layer.SPIRIT));
		out.format("  rayTrianglePlanets:    %s%n", horoscopeContext.getRayTrianglePlanets(Layer.SPIRIT));
		out.format("  rayTriangles:          %s%n", horoscopeContext.getRadixRayTriangles(Layer.SPIRIT));
		out.format("  planetGroupList:       %s%n", horoscopeContext.getRadixRayTriangles(Layer.SPIRIT).getPlanetGroupList());
		out.format("  relocatedPlanets:      %s%n", horoscopeContext.getRelocatedRadixDisplayPlanetPositionMap(Layer.SPIRIT, 7.5));
		out.format("  relocatedPlanetGroups: %s%n", horoscopeContext.getRelocatedRadixPlanetGroupPositionMap(Layer.SPIRIT, 7.5));
		horoscopeContext.getRadixDisplayPlanets(Layer.SPIRIT)
				.forEach(p -> {
					if (!axisAndLuminaries.contains(p.getPlanet())) {
						out.format("  %s: %s%n", p, horoscopeContext.getPlanetCalculator().getPlanet(p));
					}
				});

		// Forecast sections print fewer fields: display planets, then aspects for person and
		// signhouse or ray triangles for soul and spirit, then relocated positions from the
		// forecast variants.
		out.format("%nForecast Person Horoscope:%n");
		out.format("  displayPlanets:   %s%n", horoscopeContext.getForecastDisplayPlanets(Layer.PERSON));
		out.format("  aspects:          %s%n", horoscopeContext.getForecastAspectsPair(Layer.PERSON).getAspectList());
		out.format("  relocatedPlanets: %s%n", horoscopeContext.getRelocatedForecastDisplayPlanetPositionMap(Layer.PERSON, 7.5));
		// Forecast planets go through the same getPlanetCalculator().getPlanet(p) call as the
		// radix planets above.
		horoscopeContext.getForecastDisplayPlanets(Layer.PERSON)
				.forEach(p -> {
					if (!axisAndLuminaries.contains(p.getPlanet())) {
						out.format("  %s: %s%n", p, horoscopeContext.getPlanetCalculator().getPlanet(p));
					}
				});

		out.format("%nForecast Signhouse Horoscope:%n");
		out.format("  displayPlanets:   %s%n", horoscopeContext.getForecastDisplayPlanets(Layer.SIGNHOUSE));
		out.format("  aspects:          %s%n", horoscopeContext.getForecastAspectsPair(Layer.SIGNHOUSE).getAspectList());
		out.format("  relocatedPlanets: %s%n", horoscopeContext.getRelocatedForecastDisplayPlanetPositionMap(Layer.SIGNHOUSE, 7.5));
		horoscopeContext.getForecastDisplayPlanets(Layer.SIGNHOUSE)
				.forEach(p -> {
					if (!axisAndLuminaries.contains(p.getPlanet())) {
						out.format("  %s: %s%n", p, horoscopeContext.getPlanetCalculator().getPlanet(p));
					}
				});

		out.format("%nForecast Soul Horoscope:%n");
		out.format("  displayPlanets:   %s%n", horoscopeContext.getForecastDisplayPlanets(Layer.SOUL));
		out.format("  rayTriangles:     %s%n", horoscopeContext.getForecastRayTriangles(Layer.SOUL));
		out.format("  relocatedPlanets: %s%n", horoscopeContext.getRelocatedForecastDisplayPlanetPositionMap(Layer.SOUL, 7.5));
		horoscopeContext.getForecastDisplayPlanets(Layer.SOUL)
				.forEach(p -> {
					if (!axisAndLuminaries.contains(p.getPlanet())) {
						out.format("  %s: %s%n", p, horoscopeContext.getPlanetCalculator().getPlanet(p));
					}
				});

		out.format("%nForecast Spirit Horoscope:%n");
		out.format("  displayPlanets:   %s%n", horoscopeContext.getForecastDisplayPlanets(Layer.SPIRIT));
		out.format("  rayTriangles:     %s%n", horoscopeContext.getForecastRayTriangles(Layer.SPIRIT));
		out.format("  relocatedPlanets: %s%n", horoscopeContext.getRelocatedForecastDisplayPlanetPositionMap(Layer.SPIRIT, 7.5));
		horoscopeContext.getForecastDisplayPlanets(Layer.SPIRIT)
				.forEach(p -> {
					if (!axisAndLuminaries.contains(p.getPlanet())) {
						out.format("  %s: %s%n", p, horoscopeContext.getPlanetCalculator().getPlanet(p));
					}
				});
	}



	/* Test */
	public static void main (String[] args) {
		// Only this banner goes to the console; the report itself goes to the output file.
		System.out.format("Horoscope Printer%n");
		File radixDataFile = new File("/home/user/Horoskoper/Example Person.radixData");
		File horoscopeOutputFile = new File("tmp/Example Person-horoscope.log");
		try {
			// Any exception in this block, from reading the radix file through writing the report,
			// ends in the catch below.
			RadixData radixData = RadixData.ofRadixDataFile(radixDataFile);
			LocalDateTime dateTime = LocalDateTime.of(2024, 7, 1, 12, 0);
			// The forecast uses a fixed question text and a fixed moment, so repeated runs produce
			// the same forecast sections.
			ForecastData forecastData = ForecastData.of("Hvad sker der i øjeblikket?", dateTime);
			HoroscopeConfig config = HoroscopeConfig.defaultConfig();
			HoroscopePrinter printer = new HoroscopePrinter(radixData, forecastData, config);
			// A PrintStream on a File truncates an existing file or creates a new one. It throws
			// if the parent directory is missing. Try-with-resources closes it after printing.
			try (PrintStream out = new PrintStream(horoscopeOutputFile)) {
				printer.printByHoroscopeContext(out);
			}

		} catch (Exception e) {
			// Failures are only printed; main then returns normally.
			e.printStackTrace();
		}
	}

}
