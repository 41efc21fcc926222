/*
 * Renders a horoscope page, 450 by 450 units, from four documents holding presentation settings,
 * chart configuration, radix data and forecast data. drawHoroscope reads every document's content
 * again on each call and combines them through ConfiguredChartData. It then paints in a fixed
 * back-to-front order: zodiac ring, signs, constellations, houses, conjunction cartouches, aspect
 * lines or ray triangles, radix planets and finally the forecast ring. The helper drawers and line
 * drawers are fields shared by all calls, and their colours and gradients are changed before each
 * use, so every draw call depends on the setter calls just before it. printNatiData and
 * printCredit write centred heading and credit text using fonts created on first use.
 */
package dk.welbetia.liveHoroscope.gui.draw.main;

import dk.welbetia.liveHoroscope.astro.calc.Ayanamsa;
import dk.welbetia.liveHoroscope.astro.calc.HouseSystem;
import dk.welbetia.liveHoroscope.astro.calc.JulianDay;
import dk.welbetia.liveHoroscope.astro.calc.Temporality;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.calc.positions.Aspect;
import dk.welbetia.liveHoroscope.astro.calc.positions.ConfiguredChartData;
import dk.welbetia.liveHoroscope.astro.calc.positions.PlanetGroupList;
import dk.welbetia.liveHoroscope.astro.calc.positions.RayTriangle;
import dk.welbetia.liveHoroscope.astro.calc.positions.RayTriangleLineVisitor;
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

/**
 * Serves both as the print painter (page size, chart, heading, credit) and as a message printer
 * whose messages are switched on by messageEnabled.
 */
public class DrawConfiguredChart
	implements MessageLinePrinter, HoroscopePrintPainter {

	// Common expected page size
	public final static int WIDTH = 450;
	/**
	 * drawHoroscope hard-codes the chart centre at (225, 225), half of these sizes, so changing
	 * WIDTH or HEIGHT alone leaves the chart no longer centred on the page.
	 */
	public final static int HEIGHT = 450;
	
	/**
	 * The four documents are read only through getContent at draw or print time, so changed
	 * content shows on the next repaint without rebuilding this object.
	 */
	private final Document<PresentationConfig> presentationConfigDocument;
	private final Document<HoroscopeConfig> chartConfigDocument;
	private final Document<RadixData> radixDataDocument;
	private final Document<ForecastData> forecastDataDocument;
	/**
	 * Drawer instances are created once and reused; drawConjunctionCartouche has its colours
	 * switched between conjunction and no-aspect colours within a single drawHoroscope call.
	 */
	private final DrawHoroscopeCircle drawHoroscopeCircle;
	private final DrawHoroscopeSigns drawHoroscopeSigns;
	private final DrawHoroscopeConstellations drawHoroscopeConstellations;
	private final DrawHoroscopeHouses drawHoroscopeHouses;
	private final DrawConjunctionCartouche drawConjunctionCartouche;
	private final DrawPlanet drawPlanet;
	
	/**
	 * drawPlanets splits the formatted text on line breaks, so the direct pattern gives two
	 * stacked lines and the retrograde pattern gives three, the last being the quoted R.
	 */
	private final AngleFormatter radixZodiacDirectFormatter = new AngleFormatter("zz\r\nmm");
	private final AngleFormatter radixZodiacRetroFormatter = new AngleFormatter("zz\r\nmm\r\n'R'");
	private final DrawText drawRadixText;
	/**
	 * Draws the short tick from a planet's displayed, relocated position to its true position; its
	 * colour and stroke are set once in the constructor.
	 */
	private final DrawHoroscopeAspectLine drawHoroscopeRelocationLine = new DrawHoroscopeAspectLine();
	/**
	 * Separate line drawers keep separate strokes for solid aspects, dashed (extra) aspects and
	 * ray triangle lines; only their colours or gradients change per line.
	 */
	private DrawHoroscopeAspectLine drawHoroscopeAspectLine = new DrawHoroscopeAspectLine();
	private DrawHoroscopeAspectLine drawHoroscopeExtraAspectLine = new DrawHoroscopeAspectLine();
	private DrawHoroscopeAspectLine drawHoroscopeRayAspectLine = new DrawHoroscopeAspectLine();

	/**
	 * Forecast degree text stays on one line, with the R marker between degrees and minutes for
	 * retrograde positions.
	 */
	private AngleFormatter predictionZodiacDirectFormatter = new AngleFormatter("zz mm");
	private AngleFormatter predictionZodiacRetroFormatter = new AngleFormatter("zz'R'mm");
	private DrawText drawForecastText;

	/**
	 * These fonts and the credit colour stay null until initFont runs at the start of each print
	 * method.
	 */
	private Color creditColor;
	private Font nameFont;
	private Font timeFont;
	private Font utcFont;
	private Font predictionNameFont;
	private Font forecastTimeFont;
	private Font creditFont;

	/**
	 * Constructor
	 */
	public DrawConfiguredChart(Document<PresentationConfig> presentationScriptDocument,
			Document<HoroscopeConfig> chartConfigDocument,
			Document<RadixData> radixDataDocument, Document<ForecastData> forecastDataDocument) {
		this.presentationConfigDocument = presentationScriptDocument;
		this.chartConfigDocument = chartConfigDocument;
		this.radixDataDocument = radixDataDocument;
		this.forecastDataDocument = forecastDataDocument;
		this.drawHoroscopeCircle = new DrawHoroscopeCircle();
		this.drawHoroscopeSigns = new DrawHoroscopeSigns();
		this.drawHoroscopeConstellations = new DrawHoroscopeConstellations();
		this.drawHoroscopeHouses = new DrawHoroscopeHouses();
		this.drawConjunctionCartouche = new DrawConjunctionCartouche();
		this.drawPlanet = new DrawPlanet();
		// Radix degree text uses the radix font and colour, and forecast text uses the secondary
		// ones. Each aspect line drawer gets its stroke here, while its colours are set at draw
		// time.
		this.drawRadixText = new DrawText(RadixSettings.radixTextFont,
				RadixSettings.radixTextColor);
		// Only the relocation line gets a fixed colour here, because no draw method recolours it.
		this.drawHoroscopeRelocationLine.setColor(OrbisSettings.getRelocationColor());
		this.drawHoroscopeRelocationLine.setStroke(OrbisSettings.getRelocationStroke());
		this.drawHoroscopeAspectLine.setStroke(OrbisSettings.getAspectStroke());
		this.drawHoroscopeExtraAspectLine.setStroke(OrbisSettings.getExtraStroke());
		this.drawHoroscopeRayAspectLine.setStroke(OrbisSettings.getPlanetStroke());
		this.drawForecastText = new DrawText(
				SecondarySettings.positionTextFont,SecondarySettings.positionTextColor);
	}
	
	@Override
	public int getPageWidth() {
		return WIDTH;
	}

	@Override
	public int getPageHeight() {
		return HEIGHT;
	}


	/**
	 * Paints onto a copy of g translated to the chart centre, so the caller's g keeps its
	 * transform and rendering hints. Layers are painted in order and later ones cover earlier
	 * ones: planets lie over aspect lines, and the forecast ring comes last.
	 */
	@Override
	public void drawHoroscope(Graphics2D g) {
		/*
		 * centered transformation and graphics port
		 */
		{
			/*
			 * get the document content 
			 */
			RadixData radixData = radixDataDocument.getContent();
			ForecastData forecastData = forecastDataDocument.getContent();
			HoroscopeConfig horoscopeConfig = chartConfigDocument.getContent();
			PresentationConfig presentationConfig = presentationConfigDocument.getContent();
			// Every position, relocation, aspect set and ray triangle list used below comes from
			// this merged chart data, queried for the chosen layer.
			ConfiguredChartData chartData = ConfiguredChartData.of(radixData,forecastData,horoscopeConfig);
	    	// The layer selects which data set is drawn. The chart type chooses between a single
	    	// radix ring and a radix ring with a forecast ring outside it.
	    	final ChartLayerType chartLayerType = presentationConfig.getChartLayerType();
	    	final Layer layer = chartLayerType.layer;
	    	final ChartType chartType = chartLayerType.chartType;
	    	final ZonedDateTime radixTime = chartData.getRadixTime();
	        /*
	         * display parameters
	         */
	        Point c = new Point(225.0, 225.0);
	        // For WIDTH 450 this is 99 × 2.25 = 222.75, equal to the default rOuter below.
	        double r = 99 * (WIDTH / 200.0);
	        double rOuter;
	        double rInner;
	        // A forecast chart shrinks the wheel to leave room outside it: rOuter 189.3375 is 0.85
	        // of 222.75. In both cases rInner is 0.8 of rOuter, e.g. 0.8 × 189.3375 = 151.47.
	        // Forecast text at 1.14 rOuter, about 215.8, still fits inside the 225 half-width.
	        switch(chartType) {
	        case FORECAST:
	        	rOuter = 189.3375;
	        	rInner = 151.47;
	        	break;
	        default:
	        	rOuter = 222.75;
	        	rInner = 178.20000000000002;
	        	break;
	        }

	        // Works on a copy so the translation and antialiasing stay local; after translate
	        // every drawer measures its radii from the origin at the chart centre.
	        Graphics2D gCentered = (Graphics2D) g.create();
	        gCentered.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	        gCentered.translate(c.x, c.y);

	        Ayanamsa ayanamsa = horoscopeConfig.getAyanamsa();
	        // Tropical charts get one ring colour and every other ayanamsa the sidereal colour.
	        Color zodiacColor = ayanamsa.equals(Ayanamsa.TROPICAL) ? 
	        		RadixSettings.tropicalZodiacColor : RadixSettings.siderealZodiacColor;

	        // Chooses the zodiac point shown at the left. An explicit left zodiac wins, else the
	        // first house cusp of the layer when houses are shown, else 0°. Every drawer below
	        // receives it so the whole wheel is rotated the same way.
	        Zodiac startZodiac;
	        if (presentationConfig.getLeftZodiac() != null) {
	        	startZodiac = presentationConfig.getLeftZodiac();
	        } else if (presentationConfig.getShowHouses()) {
	        	startZodiac = chartData.getRadixHouseMap(layer).get(House.HOUSE_1);
	        } else {
	        	startZodiac = Zodiac.of(0.0);
	        }
	        
	        /*
	         * background
	         */
	        {
		        drawHoroscopeCircle.setColor(zodiacColor);
		        drawHoroscopeCircle.setBgColor(Color.WHITE);
		        drawHoroscopeCircle.drawHoroscopeCircle(gCentered, rInner, rOuter, startZodiac);
	        }
	        
	        /*
	         * Zodiac signs
	         */
	        drawHoroscopeSigns.drawHoroscopeSigns(gCentered, rOuter, rInner, startZodiac);
	        // Constellations are drawn only for the SPIRIT layer and need the Julian day of the
	        // radix moment plus the ayanamsa.
	        if (layer.equals(Layer.SPIRIT)) {
		        drawHoroscopeConstellations.drawHoroscopeConstellations(gCentered, rOuter, rInner,
		        		startZodiac, JulianDay.of(radixTime.toInstant()), ayanamsa);
	        }
	        /*
	         * Houses
	         */
	        if (presentationConfig.getShowHouses()) {
	        	final HouseSystem houseSystem = chartData.getHouseSystem(chartLayerType.layer);
	        	// Only the PERSON layer draws ordinary houses; every other layer passes true for
	        	// esoteric houses.
	        	final boolean esotericHouses = !chartLayerType.layer.equals(Layer.PERSON);
	        	final RulerLevel houseWatermarkRulerLevel;
	        	// The watermark ruler level follows the layer: SPIRIT uses hierarchic, SOUL uses
	        	// esoteric, and all other layers use personal.
	        	switch(chartLayerType.layer) {
				case SPIRIT:
					houseWatermarkRulerLevel = RulerLevel.HIERARCHIC;
					break;
				case SOUL:
					houseWatermarkRulerLevel = RulerLevel.ESOTERIC;
					break;
				case SIGNHOUSE:
				case PERSON:
				default:
					houseWatermarkRulerLevel = RulerLevel.PERSONAL;
					break;
	        	}
	        	drawHoroscopeHouses.drawHoroscopeHouses(gCentered, rOuter, rInner, startZodiac,
	        			chartData.getRadixHouseMap(chartLayerType.layer), houseSystem,
	        			esotericHouses, houseWatermarkRulerLevel, Gravity.VERTICAL);
	        }
	        /*
	         * preparation
	         */
	        if (chartLayerType.layer == Layer.SPIRIT) {
		        drawConjunctionCartouche.setDrawColor(HeliocentricSettings.conjunctionBorderColor);
		        drawConjunctionCartouche.setFillColor(HeliocentricSettings.conjunctionInteriorColor);
	        } else {
		        drawConjunctionCartouche.setDrawColor(RadixSettings.conjunctionBorderColor);
		        drawConjunctionCartouche.setFillColor(RadixSettings.conjunctionInteriorColor);
	        }
	        // Planets closer than 7.5° are spread apart for display. The relocator maps each
	        // planet to its spread position, while the display map requested later keeps the true
	        // position.
	        final double displayOrbis = 7.5;
	        Map<PerspectivePlanet,Zodiac> radixRelocator = 
	        		chartData.getRelocatedRadixDisplayPlanetPositionMap(chartLayerType.layer, displayOrbis);
	        // Each group of two or more planets gets one cartouche. The cartouches are drawn
	        // before the planets so the glyphs lie on top.
	        PlanetGroupList planetGroups = chartData.getPlanetGroupList(chartLayerType.layer);
	        /*
	         * conjunctions
	         */
	        drawConjunctionGroups(gCentered, rInner, startZodiac, radixRelocator, planetGroups);
	        /*
	         * planets and aspect lines
	         */
	        Map<PlanetGroup,Zodiac> radixPlanetGroupRelocator = 
	        		chartData.getRelocatedRadixPlanetGroupPositionMap(chartLayerType.layer, displayOrbis);
	        // PERSON and SIGNHOUSE draw aspect lines and mark planets without aspects, but only in
	        // RADIX charts. SOUL and SPIRIT draw ray triangles for either chart type. Any other
	        // layer value draws nothing here.
	        switch(chartLayerType.layer) {
	        case PERSON:
	        case SIGNHOUSE:
	        	if (chartType == ChartType.RADIX) {
	        		if (presentationConfig.getShowAspects()) {
	        			Set<Aspect<PlanetGroup>> aspects = chartData.getRadixPlanetGroupAspects(chartLayerType.layer); 
	        			drawRadixPlanetGroupAspects(gCentered,rInner,startZodiac,radixPlanetGroupRelocator,aspects);
	        		}
	        		if (presentationConfig.getShowDashedAspects()) {
	        			Set<Aspect<PlanetGroup>> dashedAspects = chartData.getRadixPlanetGroupDashedAspects(chartLayerType.layer); 
	        			drawRadixPlanetGroupDashedAspects(gCentered,rInner,startZodiac,radixPlanetGroupRelocator,dashedAspects);
	        		}
	        		// The no-aspect cartouches are drawn after the aspect lines, in their own
	        		// colours, using the per-planet relocator rather than the group relocator.
	        		Set<PerspectivePlanet> noAspectPlanets = chartData.getNoAspectPlanets(layer);
	        		drawNoAspectPlanets(gCentered,rInner,startZodiac,radixRelocator,noAspectPlanets);
	        	}
	    		break;
	        case SOUL:
	        case SPIRIT:
	    		List<RayTriangle> rayTriangles = chartData.getRayTriangles(layer);
	    		drawRayTriangles(gCentered,rInner,startZodiac,radixPlanetGroupRelocator,rayTriangles, presentationConfig);
	    		// Incomplete triangles come from a second pass over the same triangle list that
	    		// draws only the two-member triangles.
	    		if (presentationConfig.getShowIncompleteRayTriangles()) {
	    			drawIncompleteRayTriangles(gCentered,rInner,startZodiac,radixPlanetGroupRelocator,rayTriangles, presentationConfig);
	    		}
	    		break;
			}
	        Map<PerspectivePlanet,Zodiac> radixDisplayPlanetMap = 
	        		chartData.getRadixDisplayPlanetPositionMap(chartLayerType.layer);
	        // Planets are drawn after all lines, so glyphs and degree text cover the line ends.
	        drawPlanets(gCentered,rInner,startZodiac,radixDisplayPlanetMap,radixRelocator);
	        /*
	         * Forecast planets and aspect lines (only for after radix coordinates)
	         */
	        ZonedDateTime radixZdt = radixData.getAstroPlaceTime().getAzdt().toUtcZonedDateTime();
	        ZonedDateTime forecastZdt = forecastData.getForecastTime().atZone(radixZdt.getZone());
	        boolean forecastAfterRadix = forecastZdt.compareTo(radixZdt) >= 0;
	        if ((chartType == ChartType.FORECAST) && forecastAfterRadix) {
	        	// Forecast planets are spread with a 7° orbis, slightly tighter than the 7.5° used
	        	// for the radix ring.
	        	final double displayForecastOrbis = 7.0;
	        	Map<PerspectivePlanet, Zodiac> forecastRelocator = 
	        		chartData.getRelocatedForecastDisplayPlanetPositionMap(
	        				chartLayerType.layer, displayForecastOrbis);
	        	Map<PerspectivePlanet, Zodiac> forecastDisplayPlanetMap = 
	        			chartData.getForecastDisplayPlanetPositionMap(chartLayerType.layer);
	        	drawForecastPlanets(gCentered,rOuter,startZodiac,forecastDisplayPlanetMap,forecastRelocator);
	        	// SOUL and SPIRIT link forecast and radix through ray triangles; every other layer
	        	// draws forecast-to-radix aspect lines.
	        	switch(layer) {
	        	case SOUL:
	        	case SPIRIT:
		        	List<RayTriangle> forecastRayTriangles = chartData.getForecastRayTriangles(layer);
	        		drawForecastRayTriangles(gCentered,rOuter,rInner,startZodiac,forecastRayTriangles,
	        				radixPlanetGroupRelocator,forecastRelocator);
	        		break;
	        	default:
			        List<Aspect<PerspectivePlanet>> forecastAspects = 
			        		chartData.getForecastPlanetAspects(layer);
			        // Gives the radix position of an aspect's second planet when the radix
			        // relocator has no entry for it. It yields null for a non-radix planet, and
			        // drawForecastAngleAspects then throws.
			        Function<PerspectivePlanet,Zodiac> radixPlanetZodiac = pp -> (pp.getTemporality() == Temporality.RADIX) ? 
			        		chartData.getRadixPlanetPosition(pp.getCentricity(), pp.planet) : null;
			        drawForecastAngleAspects(gCentered,rOuter,rInner,startZodiac,forecastAspects, 
			        		radixPlanetZodiac,forecastDisplayPlanetMap, radixRelocator,forecastRelocator);
	        	}
	        }
		}

	}


	/**
	 * drawing methods
	 */
	private void drawConjunctionGroups(Graphics2D gCentered, double rInner, Zodiac startZodiac,			
			Map<PerspectivePlanet, Zodiac> relocator, PlanetGroupList planetGroups) {
		// Draws one cartouche per planet group, spanning from the group's earliest to its latest
		// relocated position between 0.80 and 0.95 of rInner. The caller's Graphics colour is
		// restored afterwards.
		Color oldColor = gCentered.getColor();
		planetGroups.forEach(planetGroup -> {
			// Single planets get no group cartouche; drawNoAspectPlanets may give them their own.
			if (planetGroup.size() < 2) return;
			double marginAngle = 0;
			Zodiac zodiacFirst = null;
			Zodiac zodiacLast = null;
			for(PerspectivePlanet pp : planetGroup.getPlanets()) {
				Zodiac z = relocator.get(pp);
				// The first non-null position seeds both ends, because a null only assigns null to
				// zodiacFirst again; later nulls are skipped. Each later position widens the span,
				// e.g. positions 10°, 14° and 12°, ordered that way by compareByAngleTo, give the
				// span 10° to 14°.
				if (zodiacFirst == null) {
					zodiacFirst = z;
					zodiacLast = z;
				} else if (z != null) {
					if (z.compareByAngleTo(zodiacFirst) < 0) zodiacFirst = z;
					else if (z.compareByAngleTo(zodiacLast) > 0) zodiacLast = z;
				}
			}
			// A group whose members all lack relocated positions is skipped.
			if (zodiacFirst != null && zodiacLast != null) {
		        final double rTop = 0.95 * rInner;
		        final double rBot = 0.80 * rInner;
		    	drawConjunctionCartouche.drawConjunctionCartouche(gCentered, 
		    			startZodiac, rTop, rBot, zodiacFirst.plusAngle(-marginAngle), zodiacLast.plusAngle(marginAngle));
			}
		});
		gCentered.setColor(oldColor);
	}

	private void drawNoAspectPlanets(Graphics2D gCentered, double rInner, Zodiac startZodiac,			
			Map<PerspectivePlanet, Zodiac> relocator, Set<PerspectivePlanet> noAspectPlanets) {
		// Draws a cartouche of zero width in the no-aspect colours at each listed planet's
		// relocated position, so every listed planet needs an entry in relocator. The cartouche
		// colours stay changed on return; only the Graphics colour is restored.
		Color oldColor = gCentered.getColor();
        drawConjunctionCartouche.setDrawColor(RadixSettings.noAspectBorderColor);
        drawConjunctionCartouche.setFillColor(RadixSettings.noAspectInteriorColor);
        noAspectPlanets.forEach(planet -> {
			double marginAngle = 0.0;
			Zodiac zodiacPlanet = relocator.get(planet);
	        final double rTop = 0.95 * rInner;
	        final double rBot = 0.80 * rInner;
	    	drawConjunctionCartouche.drawConjunctionCartouche(gCentered, 
	    			startZodiac, rTop, rBot, zodiacPlanet.plusAngle(-marginAngle), zodiacPlanet.plusAngle(marginAngle));
		});
		gCentered.setColor(oldColor);
	}

	private void drawPlanets(Graphics2D gCentered, double rInner, Zodiac startZodiac,
			Map<PerspectivePlanet, Zodiac> displayPlanetMap,
			Map<PerspectivePlanet, Zodiac> relocator) {
		// For each displayed planet, draws its glyph at 0.875 rInner at the relocated position,
		// its degree text stacked at 0.76, 0.72 and 0.68 rInner, and a tick to the true position.
		// Every key of displayPlanetMap needs an entry in relocator.
		Color oldColor = gCentered.getColor();
        /*
         * display paramenters
         */
        final Gravity gravity = Gravity.VERTICAL;
        /*
         * draw planets
         */
    	for (PerspectivePlanet perspectivePlanet : displayPlanetMap.keySet()) {
            final Zodiac zodiac = displayPlanetMap.get(perspectivePlanet);
    		final Zodiac relocatedZodiac = relocator.get(perspectivePlanet);
    		// The colour is chosen from the true position, not the relocated one.
    		final Color planetColor = Settings.getColor(perspectivePlanet, zodiac);
    		drawPlanet.setColor(planetColor);
            final double rPlanet = rInner * 0.875;
            final double scale = 1.75;
            drawPlanet.drawPlanet(gCentered, perspectivePlanet.getPlanet(), rPlanet, startZodiac, relocatedZodiac, scale, gravity);
    		drawPlanet.setColor(null);
            /*
             * write zodiac angle
             */
            String zodiacText;
            if (!zodiac.isRetrograde()) {
            	zodiacText = radixZodiacDirectFormatter.format(zodiac.zodiacAngle);
            } else {
            	zodiacText = radixZodiacRetroFormatter.format(zodiac.zodiacAngle);
            }
            // Splits on runs of CR/LF, so a direct position gives two parts and a retrograde one
            // three, matching the three radii in rText.
            String[] texts = zodiacText.split("[\r\n]+");
            double[] rText = new double[] { rInner * 0.76, rInner * 0.72, rInner * 0.68 };
            Zodiac textZodiac = Zodiac.of(relocatedZodiac.zodiacAngle);
            for(int i = 0; i < texts.length; i++) {
            	// gravity is VERTICAL here, so the order depends only on the sign of the angle
            	// from startZodiac. A negative signed angle puts the first part at the outer
            	// radius. Otherwise the parts are reversed, e.g. with two parts the minutes go at
            	// 0.76 rInner and the degrees at 0.72.
            	boolean topToBottom = (gravity == Gravity.CENTER) || (startZodiac.angleTo(relocatedZodiac).signedAngle < 0);
            	int j = topToBottom ? i : (texts.length - i - 1);
            	drawRadixText.drawText(gCentered, texts[j], rText[i], startZodiac, textZodiac, gravity);
            }
            /*
             * draw a small line pointing towards the actual direction
             */
            {
    			// The tick runs from 0.950 rInner at the displayed position to 0.995 rInner at the
    			// true position, showing how far spreading moved the glyph.
    			double drawRadius = rInner * 0.950;
    			double actualRadius = rInner * 0.995;
    			drawHoroscopeRelocationLine.drawHoroscopeAspectLine(gCentered, startZodiac, drawRadius, relocatedZodiac, actualRadius, zodiac);
            }
	    }
		gCentered.setColor(oldColor);
	}

	private void drawForecastPlanets(Graphics2D gCentered, double rOuter, Zodiac startZodiac,
			Map<PerspectivePlanet, Zodiac> displayPlanets,
			Map<PerspectivePlanet, Zodiac> relocator) {
		// Uses the same scheme as drawPlanets, mirrored outside the ring. Each glyph goes at 1.08
		// rOuter with single-line degree text at 1.14 rOuter, and the tick runs from 1.035 rOuter
		// at the displayed position in to 1.005 rOuter at the true one. The Graphics colour is set
		// to the planet colour for the text and restored after each planet.
		Color oldColor = gCentered.getColor();
		displayPlanets.forEach((perspectivePlanet, zodiac) -> {
    		final Zodiac relocatedZodiac = relocator.get(perspectivePlanet);
    		final Color planetColor = Settings.getColor(perspectivePlanet, zodiac);
            final Gravity gravity = Gravity.VERTICAL;
            /*
             * draw planet
             */
            drawPlanet.setColor(planetColor);
            final double rPlanet = rOuter * 1.08;
            final double scale = 1.75;
            drawPlanet.drawPlanet(gCentered, perspectivePlanet.getPlanet(), rPlanet, startZodiac, relocatedZodiac, scale, gravity);
    		drawPlanet.setColor(null);
            /*
             * write zodiac angle
             */
        	final double translate = rOuter * 1.14;
        	gCentered.setColor(planetColor);
            {
                String zodiacText;
                if (zodiac.isRetrograde()) {
                	zodiacText = predictionZodiacRetroFormatter.format(zodiac.zodiacAngle);
                } else {
                	zodiacText = predictionZodiacDirectFormatter.format(zodiac.zodiacAngle);
                }
    			drawForecastText.drawText(gCentered, zodiacText, translate, 
    					startZodiac, relocatedZodiac, gravity);
            }
        	gCentered.setColor(oldColor);
            /*
             * draw a small line pointing towards the actual direction
             */
            {
    			double drawRadius = rOuter * 1.035;
    			double actualRadius = rOuter * 1.005;
    			drawHoroscopeRelocationLine.drawHoroscopeAspectLine(gCentered, startZodiac, drawRadius, relocatedZodiac, actualRadius, zodiac);
            }
		});
		gCentered.setColor(oldColor);
	}

	private void drawRadixPlanetGroupAspects(Graphics2D gCentered, double rInner, Zodiac startZodiac,			
			Map<PlanetGroup, Zodiac> relocator, Set<Aspect<PlanetGroup>> aspects) {
		// Aspect lines end at 0.80 rInner, the inner edge of the conjunction cartouches.
		final double rAspect = 0.80 * rInner;
		// Collects all aspect kinds per ordered group pair, so two groups linked by several
		// aspects get a fan of lines instead of overlapping ones. Pairs listed as (A,B) and as
		// (B,A) form two separate entries.
		Map<PlanetGroup, Map<PlanetGroup,Set<AspectKind>>> multiAspects = new HashMap<>();
		aspects.forEach(aspect -> {
			// Conjunctions are skipped because the group cartouches already show them.
			if (aspect.getKind().equals(AspectKind.CONJUNCTION)) return;
			PlanetGroup pg1 = aspect.getP1();
			PlanetGroup pg2 = aspect.getP2();
			Map<PlanetGroup,Set<AspectKind>> m = multiAspects.get(pg1);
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
		multiAspects.forEach((p1,m) -> {
			m.forEach((p2,a) -> {
				Zodiac zodiac1 = relocator.get(p1);
				Zodiac zodiac2 = relocator.get(p2);
				EnumSet<AspectKind> aspectKinds = EnumSet.copyOf(a);
				double z1 = zodiac1.zodiacAngle;
				double z2 = zodiac2.zodiacAngle;
				final double dz = 2.0;
				z1 = (z1 + (aspectKinds.size() - 1) * dz) % 360;
				z2 = (360 + z2 - (aspectKinds.size() - 1) * dz) % 360;
				int i = 0;
				// EnumSet iterates in enum declaration order, so each kind keeps a stable slot.
				// Kind number i is shifted by +i·2° at the first group and −i·2° at the second.
				// For example, two kinds between groups at 100° and 220° give one line from 100°
				// to 220° and one from 102° to 218°.
				for(AspectKind aspectKind : aspectKinds) {
					// Each kind gets its own colour from OrbisSettings, while the stroke stays the
					// aspect stroke set in the constructor.
					drawHoroscopeAspectLine.setColor(OrbisSettings.getAspectColor(aspectKind));
					Zodiac iZodiac1 = zodiac1.plusAngle(i * dz);
					Zodiac iZodiac2 = zodiac2.plusAngle(-i * dz);
		    		drawHoroscopeAspectLine.drawHoroscopeAspectLine(
		    				gCentered, startZodiac, rAspect, iZodiac1, rAspect, iZodiac2);
		    		i++;
				}
			});
		});
	}

	private void drawRadixPlanetGroupDashedAspects(Graphics2D gCentered, double rInner, Zodiac startZodiac,			
			Map<PlanetGroup, Zodiac> relocator, Set<Aspect<PlanetGroup>> dashedAspects) {
		// Uses the same fan-out as drawRadixPlanetGroupAspects, applied to the dashed aspect set
		// and drawn with the extra-aspect line drawer and its stroke.
		final double rAspect = 0.80 * rInner;
		Map<PlanetGroup, Map<PlanetGroup,Set<AspectKind>>> multiAspects = new HashMap<>();
		dashedAspects.forEach(aspect -> {
			AspectKind kind = aspect.getKind();
			// Conjunctions are left to the group cartouches here as well.
			if (kind.equals(AspectKind.CONJUNCTION)) return;
			PlanetGroup p1 = aspect.getP1();
			PlanetGroup p2 = aspect.getP2();
			Map<PlanetGroup,Set<AspectKind>> m = multiAspects.get(p1);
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
		multiAspects.forEach((p1,m) -> {
			m.forEach((p2,a) -> {
				Zodiac zodiac1 = relocator.get(p1);
				Zodiac zodiac2 = relocator.get(p2);
				EnumSet<AspectKind> aspectKinds = EnumSet.copyOf(a);
				double z1 = zodiac1.zodiacAngle;
				double z2 = zodiac2.zodiacAngle;
				final double dz = 2.0;
				z1 = (z1 + (aspectKinds.size() - 1) * dz) % 360;
				z2 = (360 + z2 - (aspectKinds.size() - 1) * dz) % 360;
				int i = 0;
				for(AspectKind aspectKind : aspectKinds) {
					this.drawHoroscopeExtraAspectLine.setColor(OrbisSettings.getAspectColor(aspectKind));
					Zodiac iZodiac1 = zodiac1.plusAngle(i * dz);
					Zodiac iZodiac2 = zodiac2.plusAngle(-i * dz);
					this.drawHoroscopeExtraAspectLine.drawHoroscopeAspectLine(
		    				gCentered, startZodiac, rAspect, iZodiac1, rAspect, iZodiac2);
		    		i++;
				}
			});
		});
	}

	private void drawForecastAngleAspects(Graphics2D gCentered, double rOuter, double rInner, Zodiac startZodiac,			
			List<Aspect<PerspectivePlanet>> forecastAngleAspects,
			Function<PerspectivePlanet, Zodiac> chartPlanetZodiac,
			Map<PerspectivePlanet, Zodiac> forecastPlanetMap,
    		Map<PerspectivePlanet, Zodiac> radixRelocator,
    		Map<PerspectivePlanet, Zodiac> forecastRelocator) {
        // Each line runs from the forecast planet at 1.08 rOuter, the forecast glyph radius, to
        // the radix planet at 0.87 rInner, just inside the radix glyphs at 0.875.
        final double rTransitAspect = 1.08 * rOuter;
        final double rRadixAspect = 0.87 * rInner;
        
        forecastAngleAspects.forEach(aspect -> {
        	PerspectivePlanet p1 = aspect.getP1();
        	PerspectivePlanet p2 = aspect.getP2();
        	// The relocated forecast position is preferred, with the true position as fallback. If
        	// neither exists, IllegalArgumentException is thrown with the aspect and forecast map
        	// in its message, which ends drawHoroscope at that point.
        	Zodiac zodiac1 = forecastRelocator.get(p1);
        	if (zodiac1 == null) zodiac1 = forecastPlanetMap.get(p1);
        	if (zodiac1 == null) {
        		throw new IllegalArgumentException("Unable to get forecast zodiac for: " + p1 + " (" +aspect + "), forecastMap:" + forecastPlanetMap);
        	}
        	// The radix end is looked up the same way, first through the radix relocator and then
        	// through the radix position function.
        	Zodiac zodiac2 = radixRelocator.get(p2);
        	if (zodiac2 == null) {
        		zodiac2 = chartPlanetZodiac.apply(p2);
        	}
        	if (zodiac2 == null) {
        		throw new IllegalArgumentException("Unable to get radix zodiac for: " + p2 + " (" + aspect + ")");
        	}
        	/*
        	 * draw the aspect line
        	 */
        	drawHoroscopeAspectLine.setColor(OrbisSettings.getAspectColor(aspect.getKind()));
    		drawHoroscopeAspectLine.drawHoroscopeAspectLine(
    				gCentered, startZodiac, rTransitAspect, zodiac1, rRadixAspect, zodiac2);
        });
	}


	private void drawRayTriangles(Graphics2D gCentered, double rInner, Zodiac startZodiac, 
			Map<PlanetGroup, Zodiac> relocator, List<RayTriangle> rayTriangles, PresentationConfig presentationConfig) {
		// Draws only complete three-member triangles, each edge in its ray's colour at 0.80
		// rInner. The Graphics stroke and colour are saved and restored around the whole pass.
		final Color oldColor = gCentered.getColor();
		final Stroke oldStroke = gCentered.getStroke();

		final double rAspect = 0.80 * rInner;
		rayTriangles.forEach(rayTriangle -> {
			Ray ray = rayTriangle.getRay();
			Color rayColor = OrbisSettings.getRayColor(ray);
			this.drawHoroscopeRayAspectLine.setColor(rayColor);
			if (rayTriangle.size() == 3) {
				rayTriangle.visitCompleteAspectLines((t1,s1,t2,s2) -> {
					// Each end is shifted by rayOffset so edges of different rays meeting at one
					// group stay apart. The relocator must hold every group a triangle visits.
					Zodiac z1 = relocator.get(t1).plusAngle(rayOffset(ray,s1));
					Zodiac z2 = relocator.get(t2).plusAngle(rayOffset(ray,s2));
					this.drawHoroscopeRayAspectLine.drawHoroscopeAspectLine(
			    			gCentered, startZodiac, rAspect, z1, rAspect, z2);
				});
			}
			// Puts the shared ray line drawer into the same gradient state after every triangle,
			// because drawIncompleteRayTriangles and drawForecastRayTriangles switch it to
			// gradients.
			this.drawHoroscopeRayAspectLine.setGradientColor(Color.BLACK,null);
		});
		
		gCentered.setStroke(oldStroke);
		gCentered.setColor(oldColor);
	}

	private void drawIncompleteRayTriangles(Graphics2D gCentered, double rInner, Zodiac startZodiac, 
			Map<PlanetGroup, Zodiac> relocator, List<RayTriangle> rayTriangles, PresentationConfig presentationConfig) {
		// Handles only two-member triangles. The edge between the two present groups is drawn
		// solid, and each edge to a missing corner is drawn as a gradient toward the point
		// Zodiac.of(sign, 15.0) of that corner's sign.
		final Color oldColor = gCentered.getColor();
		final Stroke oldStroke = gCentered.getStroke();

		final double rAspect = 0.80 * rInner;
		rayTriangles.forEach(rayTriangle -> {
			Ray ray = rayTriangle.getRay();
			Color rayColor = OrbisSettings.getRayColor(ray);
			this.drawHoroscopeRayAspectLine.setColor(rayColor);
			/*
			 * Incomplete triangle (only two)
			 */
			if (rayTriangle.size() == 2) {
				rayTriangle.visitCompleteAspectLines((t1,s1,t2,s2) -> {
					Zodiac z1 = relocator.get(t1).plusAngle(rayOffset(ray,s1));
					Zodiac z2 = relocator.get(t2).plusAngle(rayOffset(ray,s2));
					this.drawHoroscopeRayAspectLine.drawHoroscopeAspectLine(
			    			gCentered, startZodiac, rAspect, z1, rAspect, z2);
				});
				// The gradient runs from a faded copy of the ray colour (alpha 0.10) to the full
				// colour.
				this.drawHoroscopeRayAspectLine.setGradientColor(gradientColor(rayColor),rayColor);
				rayTriangle.visitIncompleteAspectLines((t1,s1,t2,s2) -> {
					Zodiac z1 = relocator.get(t1).plusAngle(rayOffset(ray,s1));
					Zodiac z2 = Zodiac.of(s2,15.0).plusAngle(rayOffset(ray,s2));
					// The argument order is swapped here: the sign point comes first, paired with
					// the faded colour given first to setGradientColor.
					this.drawHoroscopeRayAspectLine.drawHoroscopeAspectLine(
			    			gCentered, startZodiac, rAspect, z2, rAspect, z1);
				});
			}
			this.drawHoroscopeRayAspectLine.setGradientColor(Color.BLACK,null);
		});
		
		gCentered.setStroke(oldStroke);
		gCentered.setColor(oldColor);
	}

	private void drawForecastRayTriangles(Graphics2D gCentered, double rOuter, double rInner, Zodiac startZodiac, 
			List<RayTriangle> forecastRayTriangles, 
			Map<PlanetGroup, Zodiac> radixRelocator,
			Map<PerspectivePlanet, Zodiac> forecastRelocator) {
        // Radix-side lines use 0.80 rInner, and forecast planets are reached at 1.08 rOuter, their
        // glyph radius.
        final double rTransitAspect = 1.08 * rOuter;
        final double rRadixAspect = 0.80 * rInner;
        /*
         * map prediction planets to ray 
         * - the ray predictions will be drawn from the radix positions (these may be relocated)
         *   but only when the ray asspect lines involve predicted positions.
         */
        Map<PlanetGroup,Set<Ray>> rayPredPlanetMap = new HashMap<>();
        
		// Each edge is handled by which of its ends are radix. Two radix ends give a plain edge.
		// One radix end gives a gradient edge from the radix group to the forecast group's sign
		// point, plus spokes from forecast planets to that point. Two forecast ends give a faded
		// edge between the sign points.
		forecastRayTriangles.forEach(rayTriangle -> {
			final Ray ray = rayTriangle.getRay();
			final Color rayColor = OrbisSettings.getRayColor(ray);
			this.drawHoroscopeRayAspectLine.setColor(rayColor);
			rayTriangle.visitCompleteAspectLines(new RayTriangleLineVisitor() {
				@Override
				public void visit(PlanetGroup t1, Sign s1, PlanetGroup t2, Sign s2) {
					if (t1.isRadix()) {
						if (t2.isRadix()) {
							/*
							 * both radix -> radix
							 */
							drawHoroscopeRayAspectLine.setColor(rayColor);
							Zodiac z1 = radixRelocator.get(t1).plusAngle(rayOffset(ray,s1));
							Zodiac z2 = radixRelocator.get(t2).plusAngle(rayOffset(ray,s2));
							drawHoroscopeRayAspectLine.drawHoroscopeAspectLine(
					    			gCentered, startZodiac, rRadixAspect, z1, rRadixAspect, z2);
						} else {
							/*
							 * first arc start at radix
							 */
							drawHoroscopeRayAspectLine.setGradientColor(rayColor,gradientColor(rayColor));
							Zodiac z1 = radixRelocator.get(t1).plusAngle(rayOffset(ray,s1));
							Zodiac z2 = Zodiac.of(s2,15.0).plusAngle(rayOffset(ray,s2));
							drawHoroscopeRayAspectLine.drawHoroscopeAspectLine(
		    			gCentered, startZodiac, rRadixAspect, z1, rRadixAspect, z2);
							/*
							 * second arc prediction
							 */
							if (rayPredPlanetMap.containsKey(t2) == false) {
								rayPredPlanetMap.put(t2, new HashSet<Ray>());
							}
							if (rayPredPlanetMap.get(t2).contains(ray) == false) {
								rayPredPlanetMap.get(t2).add(ray);
								drawHoroscopeRayAspectLine.setColor(rayColor);
								// Every planet in the forecast group gets a spoke from its
								// relocated forecast position at 1.08 rOuter to the sign point.
								for(PerspectivePlanet p2 : t2) {
									z1 = forecastRelocator.get(p2);
									drawHoroscopeRayAspectLine.drawHoroscopeAspectLine(
							    			gCentered, startZodiac, rTransitAspect, z1, rRadixAspect, z2);
								}
							}
						}
					} else if (t2.isRadix()) {
						/*
						 * first arc prediction
						 */
						drawHoroscopeRayAspectLine.setGradientColor(rayColor,gradientColor(rayColor));
						// In this mirror case the forecast group comes first, and the gradient
						// edge is again drawn from the radix group to the sign point.
						Zodiac z1 = Zodiac.of(s1,15.0).plusAngle(rayOffset(ray,s1));
						Zodiac z2 = radixRelocator.get(t2).plusAngle(rayOffset(ray,s2));
						drawHoroscopeRayAspectLine.drawHoroscopeAspectLine(
	    			gCentered, startZodiac, rRadixAspect, z2, rRadixAspect, z1);
						/*
						 * second arc start at radix
						 */
						if (rayPredPlanetMap.containsKey(t1) == false) {
							rayPredPlanetMap.put(t1, new HashSet<Ray>());
						}
						if (rayPredPlanetMap.get(t1).contains(ray) == false) {
							rayPredPlanetMap.get(t1).add(ray);
							drawHoroscopeRayAspectLine.setColor(rayColor);
							// Logs the forecast-first pair through MessageLinePrinter each time
							// new spokes are drawn.
							message("*** Forecast line: t1=%s, t2=%s",t1,t2);
							PerspectivePlanet p1 = null;
							// The loop leaves p1 as the group's last planet, so only that planet
							// gets a spoke here, from the sign point at 0.80 rInner out to its
							// forecast position. An empty group draws no spoke.
							for(PerspectivePlanet p : t1.getPlanets()) p1 = p;
							if (p1 != null) {
								z2 = forecastRelocator.get(p1);
								drawHoroscopeRayAspectLine.drawHoroscopeAspectLine(
										gCentered, startZodiac, rRadixAspect, z1, rTransitAspect, z2);
							}
						}
					} else {
						/*
						 * both prediction
						 */
						drawHoroscopeRayAspectLine.setColor(gradientColor(rayColor));
						Zodiac z1 = Zodiac.of(s1,15.0).plusAngle(rayOffset(ray,s1));
						Zodiac z2 = Zodiac.of(s2,15.0).plusAngle(rayOffset(ray,s2));
						drawHoroscopeRayAspectLine.drawHoroscopeAspectLine(
			    	    	gCentered, startZodiac, rRadixAspect, z1, rRadixAspect, z2);
					}
				}
			});
			this.drawHoroscopeRayAspectLine.setGradientColor(Color.BLACK,null);
		});
	}
	
	private double rayOffset(Ray ray,Sign sign) {
		// Rays paired on the same signs get opposite 0.5° shifts. RAY2 and RAY6 share Virgo and
		// Pisces, with RAY2 shifted −0.5° at Virgo and RAY6 +0.5°. RAY3 and RAY7 are shifted the
		// same way at Cancer and Capricorn. Every other ray or sign gets 0.
		final double o = 0.5;
		final boolean always0 = false;
		if (always0) return 0;
		switch(ray) {
		case RAY2: if (sign == Sign.VIRGO) return -o; else if (sign == Sign.PISCES) return o; break;
		case RAY3: if (sign == Sign.CANCER) return o; else if (sign == Sign.CAPRICORN) return -o; break;
		case RAY6: if (sign == Sign.VIRGO) return o; else if (sign == Sign.PISCES) return -o; break;
		case RAY7: if (sign == Sign.CANCER) return -o; else if (sign == Sign.CAPRICORN) return o; break;
		default: break;
		}
		return 0;
	}

	private Color gradientColor(Color rayColor) {
		// Keeps the colour components and sets alpha to 0.10, e.g. opaque red becomes red at 10%
		// opacity.
		float[] rgba = rayColor.getComponents(null);
		rgba[3] = 0.10f;
		return new Color(rgba[0], rgba[1], rgba[2], rgba[3]);
	}

	/**
	 * Print chart heading with name and birth data
	 */
	@Override
	public void printNatiData(Graphics2D g2, double centerX) {
		// Fonts are created on first use, so initFont must run before any font field is read.
		initFont();
		Font oldFont = g2.getFont();
		// dy is the top of the next line. Each line is centred by subtracting its bounds' centre
		// from centerX and put at dy by subtracting the negative minY; dy then advances by 1.25
		// times the line height.
		double dy = 0;

	    RadixData radixData = radixDataDocument.getContent();
	    ForecastData forecastData = forecastDataDocument.getContent();
	    PresentationConfig presentationConfig = presentationConfigDocument.getContent();
	    final ChartLayerType chartLayerType = presentationConfig.getChartLayerType();
	    ChartType chartType = chartLayerType.chartType;

	    String nameText = radixData.getName();
		// The name is set in the 16-point bold predictionNameFont.
		g2.setFont(predictionNameFont);
		Rectangle2D textBounds = predictionNameFont.getStringBounds(nameText, g2.getFontRenderContext());
		g2.drawString(nameText, (float)(centerX - textBounds.getCenterX()), (float)(dy - textBounds.getMinY()) );
		dy += textBounds.getHeight() * 1.25;

	    String dateText = radixData.getAstroPlaceTime().getAzdt().toAstroLocalDate().printFormat();
	    String timeText = radixData.getAstroPlaceTime().getAzdt().toAstroLocalTime().toString();
	    // An early time gets " A" appended and a late time " B"; any other value adds nothing.
	    switch(radixData.getAstroPlaceTime().getAzdt().getEarlyLate()) {
	    case early: timeText += " A"; break;
	    case late: timeText += " B"; break;
	    }
	    String placeText = radixData.getAstroPlaceTime().place.name;
	    String countryText = radixData.getAstroPlaceTime().place.getCountryName();
		// Builds the text as date, " kl. ", time, " i ", place, a comma and the country.
		String dateTimePlaceText = dateText + " kl. " + timeText + " i " + placeText + ", " + countryText;
		g2.setFont(timeFont);
		textBounds = timeFont.getStringBounds(dateTimePlaceText, g2.getFontRenderContext());
		g2.drawString(dateTimePlaceText, (float)(centerX - textBounds.getCenterX()), (float)(dy - textBounds.getMinY()) );
		dy += textBounds.getHeight() * 1.25;

	    String zoneOffset = radixData.getAstroPlaceTime().getAzdt().getOffset().getId();
	    String utcText = radixData.getAstroPlaceTime().getAzdt().timeZoneShortName();
	    String zoneText = radixData.getAstroPlaceTime().getAstroZoneId().toString();
		// Joins the offset id, the short zone name, the zone id in parentheses, then latitude and
		// longitude.
		String utcZoneLocText = zoneOffset + " " + utcText + " (" + zoneText + ") " 
		            + radixData.getAstroPlaceTime().getPlace().getLatitude() + " " + radixData.getAstroPlaceTime().getPlace().getLongitude();
		g2.setFont(utcFont);
		textBounds = utcFont.getStringBounds(utcZoneLocText, g2.getFontRenderContext());
		g2.drawString(utcZoneLocText, (float)(centerX - textBounds.getCenterX()), (float)(dy - textBounds.getMinY()) );
		dy += textBounds.getHeight() * 1.25;

		// The forecast name and time line appears only for forecast charts.
		if (chartType == ChartType.FORECAST) {
	        String forecastName = forecastData.getForecastName();
			String forecastTimeText = forecastData.getForecastTime().toString();
			String forecastText = forecastName + ": " + forecastTimeText;
			g2.setFont(forecastTimeFont);
			textBounds = forecastTimeFont.getStringBounds(forecastText, g2.getFontRenderContext());
			g2.drawString(forecastText, (float)(centerX - textBounds.getCenterX()), (float)(dy - textBounds.getMinY()) );
			dy += textBounds.getHeight() * 1.25;
		}
		g2.setFont(oldFont);
	}

	/**
	 * Credits text
	 */
	@Override
	public void printCredit(Graphics2D g2, double centerX) {
		// Writes grey italic 10-point text centred on centerX with its top at y = 0, then restores
		// the caller's font and colour.
		initFont();
		Font oldFont = g2.getFont();
		double dy = 0;

	    Color oldColor = g2.getColor();
	    g2.setColor(creditColor);
		String creditText = "Created by Live Horoscope v. 2.0 [#424]";
		g2.setFont(creditFont);
		Rectangle2D textBounds = creditFont.getStringBounds(creditText, g2.getFontRenderContext());
		g2.drawString(creditText, (float)(centerX - textBounds.getCenterX()), (float)(dy - textBounds.getMinY()) );
		dy += textBounds.getHeight() * 1.25;
		g2.setFont(oldFont);
	    g2.setColor(oldColor);
	}
	
	private void initFont() {
		// Only nameFont guards the font set, since all six fonts are assigned together;
		// creditColor has its own check.
		if (nameFont == null) {
			nameFont = new Font("SansSerif",Font.BOLD,18);
			timeFont = new Font("SansSerif",Font.PLAIN,14);
			utcFont = new Font("SansSerif",Font.ITALIC,12);
			creditFont = new Font("SansSerif",Font.ITALIC,10);
			predictionNameFont = new Font("SansSerif",Font.BOLD,16);
			forecastTimeFont = new Font("SansSerif",Font.PLAIN,12);
		}
		if (creditColor == null) {
			creditColor = Color.GRAY;
		}
	}

	@Override
	public boolean messageEnabled() {
		// Returns true, so MessageLinePrinter calls such as the one in drawForecastRayTriangles
		// see messages as enabled.
		return true;
	}

}
