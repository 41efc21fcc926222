package dk.welbetia.liveHoroscope.gui.draw.main;

import dk.welbetia.liveHoroscope.astro.calc.Ayanamsa;
import dk.welbetia.liveHoroscope.astro.calc.HouseSystem;
import dk.welbetia.liveHoroscope.astro.calc.JulianDay;
import dk.welbetia.liveHoroscope.astro.calc.Temporality;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.calc.context.ForecastConfigContext;
import dk.welbetia.liveHoroscope.astro.calc.context.ForecastContext;
import dk.welbetia.liveHoroscope.astro.calc.context.ForecastInput;
import dk.welbetia.liveHoroscope.astro.calc.context.RadixConfigContext;
import dk.welbetia.liveHoroscope.astro.calc.context.RadixContext;
import dk.welbetia.liveHoroscope.astro.calc.context.RadixInput;
import dk.welbetia.liveHoroscope.astro.calc.positions.Aspect;
import dk.welbetia.liveHoroscope.astro.context.HoroscopeContext;
import dk.welbetia.liveHoroscope.astro.calc.positions.PlanetGroupList;
import dk.welbetia.liveHoroscope.astro.calc.positions.RayTriangleLineVisitor;
import dk.welbetia.liveHoroscope.astro.calc.positions.RayTriangleMap;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.astro.model.PlanetGroup;
import dk.welbetia.liveHoroscope.astro.model.aspect.AspectKind;
import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.astro.model.house.House;
import dk.welbetia.liveHoroscope.astro.model.ray.Ray;
import dk.welbetia.liveHoroscope.astro.model.ruler.RulerLevel;
import dk.welbetia.liveHoroscope.astro.model.sign.Sign;
import dk.welbetia.liveHoroscope.astro.text.AngleFormatter;
import dk.welbetia.liveHoroscope.config.ChartLayerType;
import dk.welbetia.liveHoroscope.config.ChartType;
import dk.welbetia.liveHoroscope.config.ForecastData;
import dk.welbetia.liveHoroscope.config.HoroscopeConfig;
import dk.welbetia.liveHoroscope.config.Layer;
import dk.welbetia.liveHoroscope.config.PresentationConfig;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.document.Document;
import dk.welbetia.liveHoroscope.gui.draw.DrawText;
import dk.welbetia.liveHoroscope.gui.draw.horoscope.DrawHoroscopeAspectLine;
import dk.welbetia.liveHoroscope.gui.draw.horoscope.DrawHoroscopeCircle;
import dk.welbetia.liveHoroscope.gui.draw.horoscope.DrawHoroscopeConstellations;
import dk.welbetia.liveHoroscope.gui.draw.horoscope.DrawHoroscopeHouses;
import dk.welbetia.liveHoroscope.gui.draw.horoscope.DrawHoroscopeSigns;
import dk.welbetia.liveHoroscope.gui.draw.symbol.DrawConjunctionCartouche;
import dk.welbetia.liveHoroscope.gui.draw.symbol.DrawPlanet;
import dk.welbetia.liveHoroscope.gui.kind.Gravity;
import dk.welbetia.liveHoroscope.gui.print.HoroscopePrintPainter;
import dk.welbetia.liveHoroscope.gui.settings.HeliocentricSettings;
import dk.welbetia.liveHoroscope.gui.settings.OrbisSettings;
import dk.welbetia.liveHoroscope.gui.settings.RadixSettings;
import dk.welbetia.liveHoroscope.gui.settings.SecondarySettings;
import dk.welbetia.liveHoroscope.gui.settings.Settings;
import dk.welbetia.liveHoroscope.gui.util.MessageLinePrinter;
import dk.welbetia.liveHoroscope.util.Point;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.time.ZonedDateTime;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;

/** This component draws a horoscope with either the full state of a radix horoscope or with the
 * additional data from a forecast.
 * The horoscope can be configured in different ways, including houses and aspects.
 */
public class DrawHoroscope implements MessageLinePrinter, HoroscopePrintPainter {
	
	/** Default width for a fully drawn horoscope */
	public static final int WIDTH = 450;
	
	/** Default height for a fully drawn horoscope */
	public static final int HEIGHT = 450;

	
	/** Documents holding the content and configuration to draw. */
	private final Document<PresentationConfig>
		presentationConfigDocument;
	private final Document<HoroscopeConfig>
		horoscopeConfigDocument;
	private final Document<RadixData>
		radixDataDocument;
	private final Document<ForecastData>
		forecastDataDocument;
	
	/** Subcomponents of {@code DrawHoroscope}. */
	private final DrawHoroscopeCircle
		drawHoroscopeCircle;
	private final DrawHoroscopeSigns
		drawHoroscopeSigns;
	private final DrawHoroscopeConstellations
		drawHoroscopeConstellations;
	private final DrawHoroscopeHouses
		drawHoroscopeHouses;
	private final DrawConjunctionCartouche
		drawConjunctionCartouche;
	private final DrawPlanet
		drawPlanet;
	/**
	 * The two-line radix format gives two text lines, and the retrograde format adds a third 'R'
	 * line. This matches the three text radii in drawPlanets.
	 */
	private final AngleFormatter
		radixZodiacDirectFormatter = new AngleFormatter("zz\r\nmm");
	private final AngleFormatter
		radixZodiacRetroFormatter = new AngleFormatter("zz\r\nmm\r\n'R'");
	private final DrawText
		drawRadixText;
	private final DrawHoroscopeAspectLine
		drawHoroscopeRelocationLine = new DrawHoroscopeAspectLine();
	private DrawHoroscopeAspectLine
		drawHoroscopeAspectLine = new DrawHoroscopeAspectLine();
	private DrawHoroscopeAspectLine
		drawHoroscopeExtraAspectLine = new DrawHoroscopeAspectLine();
	private DrawHoroscopeAspectLine
		drawHoroscopeRayAspectLine = new DrawHoroscopeAspectLine();
	/**
	 * Forecast formats are single-line and are drawn as one text outside the ring.
	 */
	private AngleFormatter
		predictionZodiacDirectFormatter = new AngleFormatter("zz mm");
	private AngleFormatter
		predictionZodiacRetroFormatter = new AngleFormatter("zz'R'mm");
	private DrawText
		drawForecastText;
	
	/** Messages are always enabled for {@link MessageLinePrinter}. */
	@Override
	public boolean messageEnabled() {
	    return true;
	}
	

	/** Constructor of {@link DrawHoroscope} component.
	 * The radix context is taken from the {@link LiveHoroscope} application's radix context registry
	 * when drawing, so computed results can be reused.
	 */
	public DrawHoroscope(Document<PresentationConfig> presentationScriptDocument, Document<HoroscopeConfig> chartConfigDocument, Document<RadixData> radixDataDocument, Document<ForecastData> forecastDataDocument) {
		
		this.presentationConfigDocument = presentationScriptDocument;
		this.horoscopeConfigDocument = chartConfigDocument;
		this.radixDataDocument = radixDataDocument;
		this.forecastDataDocument = forecastDataDocument;
		
		this.drawHoroscopeCircle = new DrawHoroscopeCircle();
		this.drawHoroscopeSigns = new DrawHoroscopeSigns();
		this.drawHoroscopeConstellations = new DrawHoroscopeConstellations();
		this.drawHoroscopeHouses = new DrawHoroscopeHouses();
		
		this.drawConjunctionCartouche = new DrawConjunctionCartouche();
		this.drawPlanet = new DrawPlanet();
		
		this.drawRadixText = new DrawText(RadixSettings.radixTextFont, RadixSettings.radixTextColor);
		
		// The relocation line color is fixed here. Aspect and ray lines get only a stroke, because
		// their color is set per aspect kind or ray when drawing.
		this.drawHoroscopeRelocationLine.setColor(OrbisSettings.getRelocationColor());
		this.drawHoroscopeRelocationLine.setStroke(OrbisSettings.getRelocationStroke());
		this.drawHoroscopeAspectLine.setStroke(OrbisSettings.getAspectStroke());
		this.drawHoroscopeExtraAspectLine.setStroke(OrbisSettings.getExtraStroke());
		this.drawHoroscopeRayAspectLine.setStroke(OrbisSettings.getPlanetStroke());
		this.drawForecastText = new DrawText(SecondarySettings.positionTextFont, SecondarySettings.positionTextColor);
	}
	
	
	
	/** Constructor of {@link DrawHoroscope} component drawing the documents of a {@link HoroscopeContext}. */
	public DrawHoroscope(Document<PresentationConfig> presentationConfigDocument, HoroscopeContext horoscopeContext) {
		this(presentationConfigDocument, horoscopeContext.getHoroscopeConfigDocument(),
				horoscopeContext.getRadixDataDocument(), horoscopeContext.getForecastDataDocument());
	}

	@Override
	public int getPageWidth() {
		// The printed page size is the same as the horoscope drawing size.
		return WIDTH;
	}

	@Override
	public int getPageHeight() {
		return HEIGHT;
	}

	/** {@code DrawHoroscope.drawHoroscope(Graphics2D g)} paints the graphical components of a horoscope into {@link Graphics2D} context {@code g}.
	 */
	@Override
	public void drawHoroscope(Graphics2D g) {
		
		// 0. Content and configuration for the current horoscope
		RadixData radixData = radixDataDocument.getContent();
		ForecastData forecastData = forecastDataDocument.getContent();
		
		HoroscopeConfig horoscopeConfig = horoscopeConfigDocument.getContent();
		PresentationConfig presentationConfig = presentationConfigDocument.getContent();

		ChartLayerType
		chartLayerType = presentationConfig.getChartLayerType();
		Layer layer = chartLayerType.layer;
		
		ChartType chartType = chartLayerType.chartType;
		
		ZonedDateTime radixTime = radixData.getAstroPlaceTime().getAzdt().toUtcZonedDateTime();
		
		// 1. Horoscope geometry
		Point c = new Point(HEIGHT/2.0, WIDTH/2.0);			// center
		// The outer radius is 222.75 = 0.99 × 225, where 225 is half of WIDTH and HEIGHT (both
		// 450), so the outer ring stays just inside the page.
		double r = 222.75;								// outer radius
		double r1, r2;
		switch (chartLayerType.chartType) {
		case FORECAST:
			// A forecast chart shrinks the rings to leave an outer band for forecast planets.
			// These are 0.85 and 0.68 of r, so glyphs at 1.08 × r1 ≈ 204.5 and texts at 1.14 × r1
			// ≈ 215.8 still fit inside r = 222.75.
			r1 = 189.3375;
			r2 = 151.47;
			break;
		default:
			// A radix chart uses the full outer radius for r1 and 0.8 of it for r2 (178.2), since
			// nothing is drawn outside the zodiac ring.
			r1 = r;
			r2 = 178.20000000000002;
		}
		
		// 2. Create a Graphics2D for the horoscope, translated so that the center point c is the origin (0,0).
		Graphics2D gCentered = (Graphics2D) g.create();
		// Antialiasing and translation go to the copy only, so the caller's g keeps its transform
		// and hints.
		gCentered.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		gCentered.translate(c.x, c.y);
		
		// 3. Get the context for this horoscope from the radix data,
		// shared through the LiveHoroscope app's RadixContextRegistry and created only when missing.
		RadixInput radixInput = RadixInput.of(radixData); // identifies the radix configuration
        // The supplier runs only when the registry has no context for this radixInput, so the
        // message shows only when a new context is built.
        Supplier<RadixContext>
        creator = () -> {
        	message("Creating new RadixContext...");
        	return RadixContext.of(radixInput);
        };
        RadixContext radixContext =
        		LiveHoroscope
        		.getInstance()
        		.getRadixContextRegistry()
        		.getOrCreate(radixInput, creator);

        // Get the radix configuration context for the horoscope configuration
        RadixConfigContext radixConfigContext = radixContext.getRadixConfigContext(horoscopeConfig);

		
		Ayanamsa ayanamsa = horoscopeConfig.getAyanamsa();

		Color zodiacColor = ayanamsa.equals(Ayanamsa.TROPICAL) ? RadixSettings.tropicalZodiacColor : RadixSettings.siderealZodiacColor;
		
		// 4. Use configured zodiac point as left zodiac, or the 1st house cusp, or 0.0
	    Zodiac leftZodiac = null;
	    // The left edge is chosen in this order: the configured zodiac, then the 1st house cusp
	    // when houses are shown, then 0.0.
	    if (presentationConfig.getLeftZodiac() != null) {
	    	// Use the configured left zodiac point
	    	leftZodiac = presentationConfig.getLeftZodiac();
	    	
		} else if (presentationConfig.getShowHouses()) {
			leftZodiac = radixConfigContext.getHouseMap(layer).get(House.HOUSE_1);	// left zodiac from 1st house cusp
		} else {
			// A 'zero' left zodiac
			leftZodiac = Zodiac.of(0.0); 
		}
		
		// 5. Paint zodiac circle
		drawHoroscopeCircle.setColor(zodiacColor);
		drawHoroscopeCircle.setBgColor(Color.WHITE);
		drawHoroscopeCircle.drawHoroscopeCircle(gCentered, r2, r1, leftZodiac);
		
		// 6. Paint zodiac signs
		drawHoroscopeSigns.drawHoroscopeSigns(gCentered, r1, r2, leftZodiac);
		
		// 7. Paint constellations
		if (layer.equals(Layer.SPIRIT)) {
			// Constellations are drawn only for the SPIRIT layer. They need the Julian day of the
			// radix instant and the ayanamsa.
			drawHoroscopeConstellations.drawHoroscopeConstellations(gCentered, r1, r2, leftZodiac, JulianDay.of(radixTime.toInstant()), ayanamsa);
		}
		
		// 8. Paint houses
		if (presentationConfig.getShowHouses()) {
			HouseSystem houseSystem = radixConfigContext.getHouseSystem(layer);
			// Every layer except PERSON, SIGNHOUSE included, draws esoteric houses.
			boolean esotericHouses = !(chartLayerType.layer.equals(Layer.PERSON));
			// This is the house watermark ruler level by layer: PERSON and SIGNHOUSE use PERSONAL,
			// SOUL uses ESOTERIC, SPIRIT uses HIERARCHIC, and any other layer falls back to
			// PERSONAL.
			RulerLevel houseWatermarkRulerLevel;
			switch (chartLayerType.layer) {
			case PERSON:
			case SIGNHOUSE:
				houseWatermarkRulerLevel = RulerLevel.PERSONAL;
				break;
			case SOUL:
				houseWatermarkRulerLevel = RulerLevel.ESOTERIC;
				break;
			case SPIRIT:
				houseWatermarkRulerLevel = RulerLevel.HIERARCHIC;
				break;
			default:
				houseWatermarkRulerLevel = RulerLevel.PERSONAL;
			}
			drawHoroscopeHouses.drawHoroscopeHouses(gCentered, r1, r2, leftZodiac, radixConfigContext.getHouseMap(chartLayerType.layer).toMap(), houseSystem, esotericHouses, houseWatermarkRulerLevel, Gravity.VERTICAL);	
		}
		
		
		// 12. Paint conjunctions
		if (chartLayerType.layer == Layer.SPIRIT) {
			// The SPIRIT layer takes its cartouche colors from HeliocentricSettings, and all other
			// layers take them from RadixSettings.
			this.drawConjunctionCartouche.setDrawColor(HeliocentricSettings.conjunctionBorderColor);
			this.drawConjunctionCartouche.setFillColor(HeliocentricSettings.conjunctionInteriorColor);
		} else {
			this.drawConjunctionCartouche.setDrawColor(RadixSettings.conjunctionBorderColor);
			this.drawConjunctionCartouche.setFillColor(RadixSettings.conjunctionInteriorColor);
		}
		// The same orbis feeds both the planet and the planet group relocators, so cartouches,
		// aspect lines and glyphs use matching positions.
		final double displayOrbis = 7.5;
		Map<PerspectivePlanet, Zodiac>
		radixRelocator = radixConfigContext.getRelocatedRadixDisplayPlanetPositionMap(chartLayerType.layer, displayOrbis);
		PlanetGroupList planetGroups = radixConfigContext.getPlanetGroupList(chartLayerType.layer);
		drawConjunctionGroups(gCentered, r2, leftZodiac, radixRelocator, planetGroups);
		
		
		// Relocator map for planet group aspect painting
		Map<PlanetGroup, Zodiac>
		radixPlanetGroupRelocator = radixConfigContext.getRelocatedRadixPlanetGroupPositionMap(chartLayerType.layer, displayOrbis); 

		
		// 13. Paint aspect lines (for planet and ray aspects)
		switch (chartLayerType.layer) {
		case PERSON:
		case SIGNHOUSE:
			// Planet group aspects appear only in radix charts. Forecast charts of these layers
			// show forecast-to-radix aspects in step 16 instead.
			if (chartType == ChartType.RADIX) {
				if (presentationConfig.getShowAspects()) {
					List<Aspect<PlanetGroup>>
					aspects = radixConfigContext.getPlanetGroupAspects(chartLayerType.layer);
					drawRadixPlanetGroupAspects(gCentered, r2, leftZodiac, radixPlanetGroupRelocator, aspects);
				}
				if (presentationConfig.getShowDashedAspects()) {
					List<Aspect<PlanetGroup>>
					dashedAspects = radixConfigContext.getPlanetGroupDashedAspects(chartLayerType.layer);
					drawRadixPlanetGroupDashedAspects(gCentered, r2, leftZodiac, radixPlanetGroupRelocator, dashedAspects);
				}
				Set<PerspectivePlanet>
				noAspectPlanets = radixConfigContext.getNoAspectPlanets(layer);
				drawNoAspectPlanets(gCentered, r2, leftZodiac, radixRelocator, noAspectPlanets);
			}
			break;
		case SOUL:
		case SPIRIT:
			RayTriangleMap
			rayTriangles = radixConfigContext.getRayTriangles(layer);
			// Complete ray triangles are drawn in both chart types. Incomplete ones are drawn only
			// when configured.
			drawRayTriangles(gCentered, r2, leftZodiac, radixPlanetGroupRelocator, rayTriangles, presentationConfig);
			if (presentationConfig.getShowIncompleteRayTriangles()) {
				drawIncompleteRayTriangles(gCentered, r2, leftZodiac, radixPlanetGroupRelocator, rayTriangles, presentationConfig);
			}
		}
		
		// 14. Paint planets with position texts and relocation lines
		Map<PerspectivePlanet, Zodiac> radixDisplayPlanetMap = radixConfigContext.getRadixDisplayPlanetPositionMap(chartLayerType.layer);
		// Planets are painted after the cartouches and aspect lines, so glyphs and texts lie on
		// top of them.
		drawPlanets(gCentered, r2, leftZodiac, radixDisplayPlanetMap, radixRelocator);
		
		// 15. Paint transits/predictions if a forecast is available in the current document
        ForecastInput forecastInput = ForecastInput.of(forecastData);
		// A null context means there is no forecast for this input, and the chart then shows only
		// the radix.
		ForecastContext forecastContext = radixContext.getForecastContext(forecastInput);
		if (forecastContext != null) {
	        // Get the forecast configuration context for the horoscope configuration
			ForecastConfigContext forecastConfigContext = forecastContext.getForecastConfigContext(horoscopeConfig);
			
			ZonedDateTime radixZdt = radixData.getAstroPlaceTime().getAzdt().toUtcZonedDateTime();
			// The forecast time is placed in the zone of the radix time so that the two can be
			// compared.
			ZonedDateTime forecastZdt = forecastData.getForecastTime().atZone(radixZdt.getZone());
			// A forecast at the same instant as the radix counts as after it. Earlier forecasts
			// draw nothing beyond the radix.
			boolean forecastAfterRadix = forecastZdt.compareTo(radixZdt) >= 0;
			if ((chartType == ChartType.FORECAST) && forecastAfterRadix) {
				// The forecast relocation uses a slightly smaller orbis than the radix (7.0
				// against 7.5).
				final double displayForecastOrbis = 7.0;
				
				// Relocator map for forecast planets/aspect painting.
				Map<PerspectivePlanet, Zodiac>
				forecastRelocator = forecastConfigContext.getRelocatedForecastDisplayPlanetPositionMap(chartLayerType.layer, displayForecastOrbis);

				// Paint forecast planets with position texts and relocation lines
				Map<PerspectivePlanet, Zodiac> forecastDisplayPlanetMap = forecastConfigContext.getForecastDisplayPlanetPositionMap(chartLayerType.layer);
				drawForecastPlanets(gCentered, r1, leftZodiac, forecastDisplayPlanetMap, forecastRelocator);
	
				// 16. Paint ray aspects, or angle aspects between forecast and radix planets
				switch (layer) {
				case SOUL:
				case SPIRIT:
					// 17. Paint ray aspects for the forecast
					RayTriangleMap
					forecastRayTriangles = forecastConfigContext.getRayTriangles(layer);
					drawForecastRayTriangles(gCentered, r1, r2, leftZodiac, forecastRayTriangles, radixPlanetGroupRelocator, forecastRelocator);
					break;
				default:
					List<Aspect<PerspectivePlanet>>
					forecastAspects = forecastConfigContext.getAspects(layer);
					Function<PerspectivePlanet, Zodiac>
					radixPlanetZodiac = pp -> pp.getTemporality() == Temporality.RADIX ? radixConfigContext.getEphemeris().getPlanet(pp.getCentricity(), pp.planet) : null;
					drawForecastAngleAspects(gCentered, r1, r2, leftZodiac, forecastAspects, radixPlanetZodiac, forecastDisplayPlanetMap, radixRelocator, forecastRelocator);
				}
			}
		}
	}
	
	/** Draw conjunction groups for each planet group.
	 */
	private void drawConjunctionGroups(Graphics2D gCentered, double r2, Zodiac leftZodiac, Map<PerspectivePlanet, Zodiac> relocator, PlanetGroupList planetGroups) {
		Color oldColor = gCentered.getColor();
		planetGroups.forEach(planetGroup -> {
	        // Single-planet groups get no cartouche. Only groups of two or more are framed.
	        if (planetGroup.size() < 2) {
	        	return; // lambda skipped
	        }
			double marginAngle = 0.00;
			Zodiac zodiacFirst = null;
			Zodiac zodiacLast = null;
			for (PerspectivePlanet perspectivePlanet : planetGroup.getPlanets()) {
				Zodiac zodiac = relocator.get(perspectivePlanet);
				// The first non-null position seeds both ends. Later planets widen the span by
				// angle comparison, and planets missing from relocator are skipped.
				if (zodiacFirst == null) {
					zodiacFirst = zodiac;
					zodiacLast = zodiac;
				} else if (zodiac != null) {
					if (zodiac.compareByAngleTo(zodiacFirst) < 0) {
						zodiacFirst = zodiac;
					} else if (zodiac.compareByAngleTo(zodiacLast) > 0) {
						zodiacLast = zodiac;
					}
				}
			}
			if ((zodiacFirst != null) && (zodiacLast != null)) {
				// The band runs from 0.95 to 0.80 of r2 (169.29 to 142.56 when r2 = 178.2). With
				// marginAngle at 0, it spans exactly from the first to the last planet.
				double rTop = 0.95*r2;
				double rBot = 0.80*r2;
				this.drawConjunctionCartouche.drawConjunctionCartouche(gCentered, leftZodiac, rTop, rBot, zodiacFirst.plusAngle(-marginAngle), zodiacLast.plusAngle(marginAngle));
			}
		});
		gCentered.setColor(oldColor);
	}
	
	/** Draw "no aspect" for planets based on map.
	 */
	private void drawNoAspectPlanets(Graphics2D gCentered, double r2, Zodiac leftZodiac, Map<PerspectivePlanet, Zodiac> relocator, Set<PerspectivePlanet> noAspectPlanets) {
		Color oldColor = gCentered.getColor();
		// This leaves the cartouche in no-aspect colors. Step 12 sets the colors again on every
		// paint, so the next draw starts correctly.
		this.drawConjunctionCartouche.setDrawColor(RadixSettings.noAspectBorderColor);
		this.drawConjunctionCartouche.setFillColor(RadixSettings.noAspectInteriorColor);
		noAspectPlanets.forEach(planet -> {
			double marginAngle = 0.00;
			// Each no-aspect planet must have an entry in relocator. With zero margin, start and
			// end are the same position.
			Zodiac zodiacPlanet = relocator.get(planet);
			double rTop = 0.95*r2;
			double rBot = 0.80*r2;
			this.drawConjunctionCartouche.drawConjunctionCartouche(gCentered, leftZodiac, rTop, rBot, zodiacPlanet.plusAngle(-marginAngle), zodiacPlanet.plusAngle(marginAngle));
		});
		gCentered.setColor(oldColor);
	}
	
	
	/**
	 * Draw radix planets with their position text inside the zodiac circle,
	 * and a relocation line from the relocated position to the actual position.
	 */
	private void drawPlanets(Graphics2D gCentered, double r2, Zodiac leftZodiac, Map<PerspectivePlanet, Zodiac> displayPlanetMap, Map<PerspectivePlanet, Zodiac> relocator) {
		
		Color oldColor = gCentered.getColor();
		Gravity gravity = Gravity.VERTICAL;
		
		for (PerspectivePlanet perspectivePlanet : displayPlanetMap.keySet()) {
			Zodiac zodiac = displayPlanetMap.get(perspectivePlanet);
			Zodiac relocatedZodiac = relocator.get(perspectivePlanet);
			
			Color planetColor = Settings.getColor(perspectivePlanet, zodiac);
			
			// (A) Paint planet glyph
			drawPlanet.setColor(planetColor);
			double rPlanet = r2*0.875;
			double scale = 1.75;
			// The glyph is placed at the relocated position, so planets close together are spread
			// apart. The relocation line then points back to the true position.
			drawPlanet.drawPlanet(gCentered, perspectivePlanet.getPlanet(), rPlanet, leftZodiac, relocatedZodiac, scale, gravity);
			drawPlanet.setColor(null);
			
			// (B) Paint planet degree and retrograde mark, one text line per radius,
			// ordered top to bottom depending on the side of the chart
			String zodiacText;
			if (!zodiac.isRetrograde()) {
				zodiacText = radixZodiacDirectFormatter.format(zodiac.zodiacAngle);
			} else {
				zodiacText = radixZodiacRetroFormatter.format(zodiac.zodiacAngle);
			}
			// A CR LF pair counts as one break, so the two-line and three-line formats give 2 or 3
			// texts.
			String[] texts = zodiacText.split("[\r\n]+");
			// There are three radii, one per text line, from 0.76 down to 0.68 of r2 (about 135.4,
			// 128.3 and 121.2 when r2 = 178.2). No formatter may produce more than three lines.
			double[] rText = { r2*0.76, r2*0.72, r2*0.68 };
	        Zodiac textZodiac = Zodiac.of(relocatedZodiac.zodiacAngle);
	        for (int i = 0; i < texts.length; i++) {
				// With Gravity.VERTICAL, only the side of the chart decides the order. On the
				// other side the lines are reversed, so the same text line swaps between the
				// outermost and innermost radius.
				boolean TOP_TO_BOTTOM = gravity == Gravity.CENTER || leftZodiac.angleTo(relocatedZodiac).signedAngle < 0;
				int j = TOP_TO_BOTTOM ? i : texts.length-i-1;
				drawRadixText.drawText(gCentered, texts[j], rText[i], leftZodiac, textZodiac, gravity);
	        }

	        // (C) Paint relocation line
			double drawRadius = r2*0.95;
			double actualRadius = r2*0.995;
			this.drawHoroscopeRelocationLine.drawHoroscopeAspectLine(gCentered, leftZodiac, drawRadius, relocatedZodiac, actualRadius, zodiac);
		}
		gCentered.setColor(oldColor);
	}
	


	/**
	 * Draw forecast planets with their position text outside the zodiac circle,
	 * and a relocation line from the relocated position to the actual position.
	 */
	private void drawForecastPlanets(Graphics2D gCentered, double r1, Zodiac leftZodiac, Map<PerspectivePlanet, Zodiac> displayPlanets, Map<PerspectivePlanet, Zodiac> relocator) {
		
		Color oldColor = gCentered.getColor();
		
		displayPlanets.forEach((perspectivePlanet, zodiac) -> {
	
			Zodiac relocatedZodiac = relocator.get(perspectivePlanet);
	
			Color planetColor = Settings.getColor(perspectivePlanet, zodiac);
			Gravity gravity = Gravity.VERTICAL;
	        drawPlanet.setColor(planetColor);
	        // Forecast glyphs sit outside r1 (1.08 × r1). Their text goes further out at 1.14 ×
	        // r1, and the relocation line runs from 1.035 to 1.005 × r1, that is, back toward the
	        // zodiac ring.
	        double rPlanet = r1*1.08;
	        double scale = 1.75;
	        drawPlanet.drawPlanet(gCentered, perspectivePlanet.getPlanet(), rPlanet, leftZodiac, relocatedZodiac, scale, gravity);
	        drawPlanet.setColor(null);
	
	        double translate = r1*1.14;
	    	// The graphics color is set to the planet color for the text and restored right after,
	    	// so later drawing is not tinted.
	    	gCentered.setColor(planetColor);
			String zodiacText;
			if (zodiac.isRetrograde()) {
				zodiacText = predictionZodiacRetroFormatter.format(zodiac.zodiacAngle);
			} else {
				zodiacText = predictionZodiacDirectFormatter.format(zodiac.zodiacAngle);
			}
	        drawForecastText.drawText(gCentered, zodiacText, translate, leftZodiac, relocatedZodiac, gravity);
	    	gCentered.setColor(oldColor);
	
	    	double drawRadius = r1*1.035;
	    	double actualRadius = r1*1.005;
	        drawHoroscopeRelocationLine.drawHoroscopeAspectLine(gCentered, leftZodiac, drawRadius, relocatedZodiac, actualRadius, zodiac);
		});
		gCentered.setColor(oldColor);
	}

	
	
	/** Radix planet group aspects.
	 * All aspect kinds for a pair of planet groups are drawn at the same radius in the center diagram.
	 */
	private void drawRadixPlanetGroupAspects(Graphics2D gCentered, double r2, Zodiac leftZodiac, Map<PlanetGroup, Zodiac> relocator, List<Aspect<PlanetGroup>> aspects) {
		double rAspect = 0.80*r2;
		
		// Combine all kinds of aspects for a pair of planet groups, skipping conjunctions.
		Map<PlanetGroup, Map<PlanetGroup, Set<AspectKind>>> multiAspects = new HashMap<>();
		// Kinds are gathered per ordered pair (p1, p2). A pair seen as (A, B) and as (B, A) is
		// kept as two separate entries.
		aspects.forEach(aspect -> {
			if (aspect.getKind().equals(AspectKind.CONJUNCTION)) {
				return; // lambda
			}
			PlanetGroup pg1 = aspect.getP1();
			PlanetGroup pg2 = aspect.getP2();
			Map<PlanetGroup, Set<AspectKind>> m = multiAspects.get(pg1);
			if (m == null) {
				m = new HashMap<>();
				multiAspects.put(pg1, m);
			}
			Set<AspectKind> a = m.get(pg2);
			if (a == null) {
				a = EnumSet.noneOf(AspectKind.class);
				m.put(pg2, a);
			}
			a.add(aspect.getKind());
		});

		// Draw one line per aspect kind for each pair
		multiAspects.forEach((p1, m) -> {
			m.forEach((p2, a) -> {
				
		        Zodiac zodiac1 = relocator.get(p1);
		        Zodiac zodiac2 = relocator.get(p2);
				
				// a is never empty, because it is created only when a kind is added. EnumSet
				// iteration follows declaration order, so the line order for a pair is stable.
				EnumSet<AspectKind> aspectKinds = EnumSet.copyOf(a);
				
				double z1 = zodiac1.zodiacAngle;
				double z2 = zodiac2.zodiacAngle;
				// Each further aspect kind is shifted by dz degrees so the lines do not overlap
				double dz = 2.0;
				z1 = (z1 + (aspectKinds.size()-1)*dz) % 360;
				z2 = (360 + z2 - (aspectKinds.size()-1)*dz) % 360;
				int i = 0;
				for (AspectKind aspectKind : aspectKinds) {
					
					this.drawHoroscopeAspectLine.setColor(OrbisSettings.getAspectColor(aspectKind));
					// The i-th kind is shifted by +i × dz at the first end and −i × dz at the
					// second. With three kinds, the ends move 0, 2 and 4 degrees, and 0, −2 and −4
					// degrees.
					Zodiac iZodiac1 = zodiac1.plusAngle(i*dz);
					Zodiac iZodiac2 = zodiac2.plusAngle(-i*dz);
					this.drawHoroscopeAspectLine.drawHoroscopeAspectLine(gCentered, leftZodiac, rAspect, iZodiac1, rAspect, iZodiac2);
					i++;
				}
			});	
		});
	}

	
	/** Radix planet group dashed aspects.
	 * All dashed aspect kinds for a pair of planet groups are drawn at the same radius in the center diagram.
	 */
	private void drawRadixPlanetGroupDashedAspects(Graphics2D gCentered, double r2, Zodiac leftZodiac, Map<PlanetGroup, Zodiac> relocator, List<Aspect<PlanetGroup>> dashedAspects) {
		double rAspect = 0.80*r2;
		
		// Combine all kinds of aspects for a pair of planet groups, skipping conjunctions.
		Map<PlanetGroup, Map<PlanetGroup, Set<AspectKind>>> multiAspects = new HashMap<>();
		dashedAspects.forEach(aspect -> {
			AspectKind kind = aspect.getKind();
			if (kind.equals(AspectKind.CONJUNCTION)) {
				return; // lambda
			}
			PlanetGroup p1 = aspect.getP1();
			PlanetGroup p2 = aspect.getP2();
			Map<PlanetGroup, Set<AspectKind>> m = multiAspects.get(p1);
			if (m == null) {
				m = new HashMap<>();
				multiAspects.put(p1, m);
			}
			Set<AspectKind> a = m.get(p2);
			if (a == null) {
				a = EnumSet.noneOf(AspectKind.class);
				m.put(p2, a);
			}
			a.add(kind);
		});

		// Draw one line per aspect kind for each pair
		multiAspects.forEach((p1, m) -> {
			m.forEach((p2, a) -> {
				
		        Zodiac zodiac1 = relocator.get(p1);
		        Zodiac zodiac2 = relocator.get(p2);
				EnumSet<AspectKind> aspectKinds = EnumSet.copyOf(a);
				double z1 = zodiac1.zodiacAngle;
				double z2 = zodiac2.zodiacAngle;
				// Each further aspect kind is shifted by dz degrees so the lines do not overlap
				double dz = 2.0;
				z1 = (z1 + (aspectKinds.size()-1)*dz) % 360;
				z2 = (360 + z2 - (aspectKinds.size()-1)*dz) % 360;
				int i = 0;
				for (AspectKind aspectKind : aspectKinds) {
					// Dashed aspects use the extra aspect drawer with its own stroke. Color is set
					// per kind, as for plain aspects.
					this.drawHoroscopeExtraAspectLine.setColor(OrbisSettings.getAspectColor(aspectKind));
					Zodiac iZodiac1 = zodiac1.plusAngle(i*dz);
					Zodiac iZodiac2 = zodiac2.plusAngle(-i*dz);
					this.drawHoroscopeExtraAspectLine.drawHoroscopeAspectLine(gCentered, leftZodiac, rAspect, iZodiac1, rAspect, iZodiac2);
					i++;
				}
			});	
		});
	}



	
	/** Forecast planet-to-radix planet aspects.
	 * Draw lines in the aspect color between the forecast planet position outside the zodiac circle
	 * and the radix planet position inside it.
	 */
	private void drawForecastAngleAspects(Graphics2D gCentered, double r1, double r2, Zodiac leftZodiac, List<Aspect<PerspectivePlanet>> forecastAspects, Function<PerspectivePlanet, Zodiac> radixPlanetZodiac, Map<PerspectivePlanet, Zodiac> forecastPlanetMap, Map<PerspectivePlanet, Zodiac> radixRelocator, Map<PerspectivePlanet, Zodiac> forecastRelocator) {
		// Forecast ends sit on the forecast glyph radius (1.08 × r1), and radix ends sit at 0.87 ×
		// r2, near the radix glyphs rather than the 0.80 × r2 used for group aspects.
		double rTransitAspect = 1.08*r1;
		double rRadixAspect = 0.87*r2; 
		forecastAspects.forEach(aspect -> {
			PerspectivePlanet p1 = aspect.getP1();
			PerspectivePlanet p2 = aspect.getP2();
			Zodiac zodiac1 = forecastRelocator.get(p1);
			// The relocated position is preferred. The unrelocated forecast position is the
			// fallback.
			if (zodiac1 == null) {
				zodiac1 = forecastPlanetMap.get(p1);
			}
			// Throwing here stops the whole horoscope paint partway through. Every aspect must
			// name a forecast planet found in one of the two maps.
			if (zodiac1 == null) {
				throw new IllegalArgumentException("Unable to get forecast zodiac for: " + p1 + " (" + aspect + "), forecastMap:" + forecastPlanetMap);
			}
			Zodiac zodiac2 = radixRelocator.get(p2);
			if (zodiac2 == null) {
				// The lookup gives null for a planet that is not RADIX temporality, which ends in
				// the exception below.
				zodiac2 = radixPlanetZodiac.apply(p2);
			}
			if (zodiac2 == null) {
				throw new IllegalArgumentException("Unable to get radix zodiac for: " + p2 + " (" + aspect + ")");
			}
			this.drawHoroscopeAspectLine.setColor(OrbisSettings.getAspectColor(aspect.getKind()));
			this.drawHoroscopeAspectLine.drawHoroscopeAspectLine(gCentered, leftZodiac, rTransitAspect, zodiac1, rRadixAspect, zodiac2);
		});
	}

	
	
	/** Radix rays completed triangles.
	 * Display completed ray triangles at same radius in the center diagram, with aspect lines connecting the planet groups.
	 * The lines are drawn with ray color.
	 */
	private void drawRayTriangles(Graphics2D gCentered, double r2, Zodiac leftZodiac, Map<PlanetGroup, Zodiac> relocator, RayTriangleMap rayTriangles, PresentationConfig presentationConfig) {

		Color oldColor = gCentered.getColor();
		Stroke oldStroke = gCentered.getStroke();
		double rAspect = 0.80*r2;
		
		rayTriangles.forEach(rayTriangle -> {
			
			Ray ray = rayTriangle.getRay();
			
			Color rayColor = OrbisSettings.getRayColor(ray);
			this.drawHoroscopeRayAspectLine.setColor(rayColor);

			// Only triangles with all three corners are drawn. Every group the visitor reports
			// must have an entry in relocator.
			if (rayTriangle.size() == 3) {
				rayTriangle.visitCompleteAspectLines((t1, s1, t2, s2) -> {
					Zodiac z1 = relocator.get(t1).plusAngle(rayOffset(ray, s1));
					Zodiac z2 = relocator.get(t2).plusAngle(rayOffset(ray, s2));
					this.drawHoroscopeRayAspectLine.drawHoroscopeAspectLine(gCentered, leftZodiac, rAspect, z1, rAspect, z2);
				});
			}
			
			// The gradient is reset after each triangle so that it does not carry over to the next
			// ray or to the incomplete-triangle pass.
			this.drawHoroscopeRayAspectLine.setGradientColor(Color.BLACK, null);
		});
		
		// Reset to color and stroke as they were before return
		gCentered.setStroke(oldStroke);
		gCentered.setColor(oldColor);
	}
	
	
	/** Radix rays incompleted triangles.
	 * Display incomplete ray triangles at same radius in the center diagram, with aspect lines connecting the planet groups in full colour and the missing
	 * legs in a degraded colour towards the middle of the sign.
	 */
	private void drawIncompleteRayTriangles(Graphics2D gCentered, double r2, Zodiac leftZodiac, Map<PlanetGroup, Zodiac> relocator, RayTriangleMap rayTriangles, PresentationConfig presentationConfig) {

		Color oldColor = gCentered.getColor();
		Stroke oldStroke = gCentered.getStroke();
		double rAspect = 0.80*r2;
		
		rayTriangles.forEach(rayTriangle -> {
			
			Ray ray = rayTriangle.getRay();
			
			Color rayColor = OrbisSettings.getRayColor(ray);
			this.drawHoroscopeRayAspectLine.setColor(rayColor);
			
			// Only two-corner triangles are drawn here. Complete three-corner triangles belong to
			// drawRayTriangles, so a triangle never appears in both.
			if (rayTriangle.size() == 2) {
				
				rayTriangle.visitCompleteAspectLines((t1, s1, t2, s2) -> {
					Zodiac z1 = relocator.get(t1).plusAngle(rayOffset(ray, s1));
					Zodiac z2 = relocator.get(t2).plusAngle(rayOffset(ray, s2));
					this.drawHoroscopeRayAspectLine.drawHoroscopeAspectLine(gCentered, leftZodiac, rAspect, z1, rAspect, z2);
				});

				this.drawHoroscopeRayAspectLine.setGradientColor(gradientColor(rayColor), rayColor);
				// The missing legs run from the middle of the missing sign (15°) to the group.
				// They are drawn from z2 to z1 so that the faded gradient color falls at the
				// sign-middle end.
				rayTriangle.visitIncompleteAspectLines((t1, s1, t2, s2) -> {
					Zodiac z1 = relocator.get(t1).plusAngle(rayOffset(ray, s1));
					Zodiac z2 = Zodiac.of(s2, 15.0).plusAngle(rayOffset(ray, s2));
					this.drawHoroscopeRayAspectLine.drawHoroscopeAspectLine(gCentered, leftZodiac, rAspect, z2, rAspect, z1);
				});
			}
			
			this.drawHoroscopeRayAspectLine.setGradientColor(Color.BLACK, null);
		});
		
		// Reset to color and stroke as they were before return
		gCentered.setStroke(oldStroke);
		gCentered.setColor(oldColor);
	}
	
	
	/**
	 * Draw forecast ray triangles between radix and forecast planet groups.
	 * Legs to a forecast planet group are drawn towards the middle of its sign with a gradient color,
	 * and the forecast planets outside the zodiac circle are connected once per ray.
	 */
	private void drawForecastRayTriangles(Graphics2D gCentered, double r1, double r2, Zodiac leftZodiac, RayTriangleMap forecastRayTriangles, Map<PlanetGroup, Zodiac> radixRelocator, Map<PerspectivePlanet, Zodiac> forecastRelocator) {
		
		double rTransitAspect = 1.08*r1;
		double rRadixAspect = 0.80*r2;
		
		// This records which rays have already joined each forecast planet group to its outer
		// forecast planets. Several triangle legs can reach the same group, but each group and ray
		// pair is drawn only once.
		Map<PlanetGroup, Set<Ray>> rayPredPlanetMap = new HashMap<>();
		
		forecastRayTriangles.forEach(ta -> {
			
			Ray ray = ta.getRay();
			Color rayColor = OrbisSettings.getRayColor(ray);
			this.drawHoroscopeRayAspectLine.setColor(rayColor);
			
			ta.visitCompleteAspectLines(new RayTriangleLineVisitor() {

				@Override
				public void visit(PlanetGroup t1, Sign s1, PlanetGroup t2, Sign s2) {
					
					// Radix groups are placed by their relocated position. Forecast groups have no
					// inner position, so their legs end at the middle of their sign (15°) and are
					// linked outward to the forecast planets instead.
					if (t1.isRadix()) {
						if (t2.isRadix()) {
							// Both legs are radix, connect radix relocators with ray color
							drawHoroscopeRayAspectLine.setColor(rayColor);
							// Color is set again for each leg because an earlier leg of this
							// triangle may have left a gradient or a faded color on the shared
							// line drawer.
							Zodiac z1 = radixRelocator.get(t1).plusAngle(rayOffset(ray, s1));
							Zodiac z2 = radixRelocator.get(t2).plusAngle(rayOffset(ray, s2));
							drawHoroscopeRayAspectLine.drawHoroscopeAspectLine(gCentered, leftZodiac, rRadixAspect, z1, rRadixAspect, z2);
						} else {
							// First radix, second forecast
							drawHoroscopeRayAspectLine.setGradientColor(rayColor, gradientColor(rayColor));
							Zodiac z1 = radixRelocator.get(t1).plusAngle(rayOffset(ray, s1));
							Zodiac z2 = Zodiac.of(s2, 15.0).plusAngle(rayOffset(ray, s2));
							drawHoroscopeRayAspectLine.drawHoroscopeAspectLine(gCentered, leftZodiac, rRadixAspect, z1, rRadixAspect, z2);
							if (!rayPredPlanetMap.containsKey(t2)) {
								rayPredPlanetMap.put(t2, new HashSet<>());
							}
							if (!rayPredPlanetMap.get(t2).contains(ray)) {
								rayPredPlanetMap.get(t2).add(ray);
								drawHoroscopeRayAspectLine.setColor(rayColor);
								// Every planet of the forecast group gets its own line from the
								// outer forecast ring to the group's sign middle. Each of these
								// planets must have an entry in forecastRelocator.
								for (PerspectivePlanet p2 : t2) {
									z1 = forecastRelocator.get(p2);
									drawHoroscopeRayAspectLine.drawHoroscopeAspectLine(gCentered, leftZodiac, rTransitAspect, z1, rRadixAspect, z2);
								}
							}
						}
					} else {
						if (t2.isRadix()) {
							// First forecast, second radix
							drawHoroscopeRayAspectLine.setGradientColor(rayColor, gradientColor(rayColor));
							Zodiac z1 = Zodiac.of(s1, 15.0).plusAngle(rayOffset(ray, s1));
							Zodiac z2 = radixRelocator.get(t2).plusAngle(rayOffset(ray, s2));
							drawHoroscopeRayAspectLine.drawHoroscopeAspectLine(gCentered, leftZodiac, rRadixAspect, z2, rRadixAspect, z1);
							if (!rayPredPlanetMap.containsKey(t1)) {
								rayPredPlanetMap.put(t1, new HashSet<>());
							}
							if (!rayPredPlanetMap.get(t1).contains(ray)) {
								rayPredPlanetMap.get(t1).add(ray);
								drawHoroscopeRayAspectLine.setColor(rayColor);
								message("*** Forecast line: t1=%s, t2=%s", t1, t2);
								// Use the last planet of the forecast planet group
								PerspectivePlanet p1 = null;
								for (PerspectivePlanet p : t1.getPlanets()) {
									p1 = p;
								}
								// p1 stays null only for an empty group, in which case no outward
								// line is drawn.
								if (p1 != null) {
									z2 = forecastRelocator.get(p1);
									drawHoroscopeRayAspectLine.drawHoroscopeAspectLine(gCentered, leftZodiac, rRadixAspect, z1, rTransitAspect, z2);
								}
							}
						} else {
							// Both legs are forecast, connect in degraded color
							drawHoroscopeRayAspectLine.setColor(gradientColor(rayColor));
							// When both legs are forecast, only the faded color is used and no
							// outer line is added.
							Zodiac z1 = Zodiac.of(s1, 15.0).plusAngle(rayOffset(ray, s1));
							Zodiac z2 = Zodiac.of(s2, 15.0).plusAngle(rayOffset(ray, s2));
							drawHoroscopeRayAspectLine.drawHoroscopeAspectLine(gCentered, leftZodiac, rRadixAspect, z1, rRadixAspect, z2);
						}
					}
				}
			});
			// Reset gradient color
			this.drawHoroscopeRayAspectLine.setGradientColor(Color.BLACK, null);
		});
		
	}
	
	
	private double rayOffset(Ray ray, Sign sign) {
    	double o = 0.5; // ray cusp offset
		boolean always0 = false;
    	if (always0) return 0.0;
    	switch (ray) {
    	case RAY2:
    		if (sign == Sign.VIRGO) {
    			return -o;
    		} else if (sign == Sign.PISCES) {
        		return +o;
        	}
    		break;
    	case RAY3:
    		if (sign == Sign.CANCER) {
        		return +o;
        	} else if (sign == Sign.CAPRICORN) {
    			return -o;
    		}
    		break;
    	case RAY6:
    		if (sign == Sign.VIRGO) {
    			return +o;
    		} else if (sign == Sign.PISCES) {
        		return -o;
        	}
    		break;
    	case RAY7:
    		if (sign == Sign.CANCER) {
        		return -o;
        	} else if (sign == Sign.CAPRICORN) {
    			return +o;
    		}
    		break;
    	}
    	return 0.0;
    } 
    
    private Color gradientColor(Color rayColor) {
		// Same color with a low alpha
		float[] rgba = rayColor.getComponents(null);
    	// For an RGB color, getComponents returns four values and index 3 is alpha. Alpha 0.1
    	// keeps the hue but makes the line nearly transparent.
    	rgba[3] = (float)0.1;
    	return new Color(rgba[0], rgba[1], rgba[2], rgba[3]);
    }
    	
	
	
	/** {@code printNatiData(Graphics2D g2, double centerX)} prints name, time and place of the radix horoscope, and the forecast time for a forecast chart.
	 * Implements {@link HoroscopePrintPainter}.
	 * @param centerX - horizontal center of the printed text
	 */
	@Override
	public void printNatiData(Graphics2D g2, double centerX) {

		// Fonts are created lazily, so initFont must run before any font below is used.
		initFont();
		Font oldFont = g2.getFont();
		double dy = 0;
		// 0. Content and configuration for the current horoscope
		RadixData radixData = radixDataDocument.getContent();
		ForecastData forecastData = forecastDataDocument.getContent();
		
		PresentationConfig presentationConfig = presentationConfigDocument.getContent();

		ChartLayerType
		chartLayerType = presentationConfig.getChartLayerType();
		ChartType chartType = chartLayerType.chartType;

		// 1. Horoscope name line
		String nameText = radixData.getName();
        g2.setFont(predictionNameFont);
        Rectangle2D textBounds = nameFont.getStringBounds(nameText, g2.getFontRenderContext());
        // y = dy − minY puts the top of the text at dy, since minY is the negative ascent. For
        // example, minY = −14 gives a baseline at dy + 14.
        g2.drawString(nameText, (float)(centerX-textBounds.getCenterX()), (float)(dy - textBounds.getMinY()));
        // Each line advances 1.25 × its own height, so larger fonts get larger gaps.
        dy += textBounds.getHeight()*1.25;

        // 2. Horoscope date, time and place line
        String dateText = radixData.getAstroPlaceTime().getAzdt().toAstroLocalDate().printFormat();
        String timeText = radixData.getAstroPlaceTime().getAzdt().toAstroLocalTime().toString();
        // An early time gets " A" and a late time gets " B". Any other value adds no suffix.
        switch (radixData.getAstroPlaceTime().getAzdt().getEarlyLate()) {
        case early:
        	timeText += " A";
        	break;
        case late:
        	timeText += " B";
        	break;
        default:
        }
        String placeText = radixData.getAstroPlaceTime().place.name;
        String countryText = radixData.getAstroPlaceTime().place.getCountryName();
        String dateTimePlaceText = dateText + " kl. " + timeText + " i " + placeText + ", " + countryText;

        // 2. Draw horoscope date/time/place text centered
		g2.setFont(timeFont);
        textBounds = timeFont.getStringBounds(dateTimePlaceText, g2.getFontRenderContext());
        g2.drawString(dateTimePlaceText, (float)(centerX-textBounds.getCenterX()), (float)(dy - textBounds.getMinY()));
        dy += textBounds.getHeight()*1.25;

        // 3. Zone offset, zone and location line
        String zoneOffset = radixData.getAstroPlaceTime().getAzdt().getOffset().getId();
        String utcText = radixData.getAstroPlaceTime().getAzdt().timeZoneShortName();
        String zoneText = radixData.getAstroPlaceTime().getAstroZoneId().toString();
        String utcZoneLocText = zoneOffset + " " + utcText + " (" + zoneText + ") " + radixData.getAstroPlaceTime().getPlace().getLatitude() + " " + radixData.getAstroPlaceTime().getPlace().getLongitude();

        // 3. Draw zone/location text centered
		g2.setFont(utcFont);
        textBounds = utcFont.getStringBounds(utcZoneLocText, g2.getFontRenderContext());
        g2.drawString(utcZoneLocText, (float)(centerX-textBounds.getCenterX()), (float)(dy - textBounds.getMinY()));
        dy += textBounds.getHeight()*1.25;

        // 4. Forecast name and its time
        if (chartType == ChartType.FORECAST) {
            String forecastName = forecastData.getForecastName();
            String forecastTimeText = forecastData.getForecastTime().toString();
            String forecastText = forecastName + ": " + forecastTimeText;
            
            // 4. Draw forecast text centered
            g2.setFont(forecastTimeFont);
            textBounds = forecastTimeFont.getStringBounds(forecastText, g2.getFontRenderContext());
            g2.drawString(forecastText, (float)(centerX-textBounds.getCenterX()), (float)(dy - textBounds.getMinY()));
            dy += textBounds.getHeight()*1.25;
        }
        g2.setFont(oldFont);
	}
	
	
	/** {@code printCredit(Graphics2D g2, double centerX)}.
	 * Implements {@link HoroscopePrintPainter}.
	 * @param centerX - horizontal center of the printed text
	 */
	@Override
	public void printCredit(Graphics2D g2, double centerX) {
		initFont();
		Font oldFont = g2.getFont();
		double dy = 0;
		Color oldColor = g2.getColor();
		g2.setColor(creditColor);
		String creditText = "Created by Live Horoscope v. 2.0 [#424]";
        g2.setFont(creditFont);
        Rectangle2D textBounds = creditFont.getStringBounds(creditText, g2.getFontRenderContext());
        g2.drawString(creditText, (float)(centerX-textBounds.getCenterX()), (float)(dy - textBounds.getMinY()));
        dy += textBounds.getHeight()*1.25;
        g2.setFont(oldFont);
        g2.setColor(oldColor);
	}
	
	
	private Font
		nameFont,
		timeFont,
		utcFont,
		predictionNameFont,
		forecastTimeFont,
		creditFont;
	
	private Color
		creditColor;
	
	
	private void initFont() {
		// All fonts are set together, so checking nameFont alone tells whether they exist.
		if (this.nameFont == null) {
			this.nameFont = new Font(Font.SANS_SERIF, Font.BOLD, 18);
			this.timeFont = new Font(Font.SANS_SERIF, Font.PLAIN, 14);
			this.utcFont = new Font(Font.SANS_SERIF, Font.ITALIC, 12);
			this.creditFont = new Font(Font.SANS_SERIF, Font.ITALIC, 10);
			this.predictionNameFont = new Font(Font.SANS_SERIF, Font.BOLD, 16);
			this.forecastTimeFont = new Font(Font.SANS_SERIF, Font.PLAIN, 12);
		}
		if (creditColor == null) {
			creditColor = Color.GRAY;
		}
	}

}
