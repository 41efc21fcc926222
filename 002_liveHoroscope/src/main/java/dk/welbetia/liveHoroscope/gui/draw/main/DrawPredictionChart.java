/*
 * Draws a prediction horoscope as two rings, the radix chart inside and the prediction planets on
 * an outer ring, and prints the header text for a page. Each drawHoroscope call reads the current
 * presentation script and prediction calculator from the two documents. It then draws, in order,
 * the zodiac circle, the signs, optional constellations, the houses, the aspect or ray lines
 * chosen by the radix aspect system, and last the planets of both charts, so symbols sit on top of
 * lines. Two relocators give every planet the display position that symbols, lines and text use,
 * and a relocation line joins it to the computed position. The drawer fields keep colors between
 * calls, so each step sets the colors it needs before it draws.
 */
package dk.welbetia.liveHoroscope.gui.draw.main;

import dk.welbetia.liveHoroscope.astro.calc.AspectSystem;
import dk.welbetia.liveHoroscope.astro.calc.Ayanamsa;
import dk.welbetia.liveHoroscope.astro.calc.Centricity;
import dk.welbetia.liveHoroscope.astro.calc.HouseSystem;
import dk.welbetia.liveHoroscope.astro.calc.Motion;
import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.calc.Temporality;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.calc.chart.PredictionChartCalculator;
import dk.welbetia.liveHoroscope.astro.calc.chart.RadixChartCalculator;
import dk.welbetia.liveHoroscope.astro.model.Perspective;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.astro.model.PlanetGroup;
import dk.welbetia.liveHoroscope.astro.model.aspect.AspectKind;
import dk.welbetia.liveHoroscope.astro.model.aspect.angle.AngularAspect;
import dk.welbetia.liveHoroscope.astro.model.aspect.ray.RayTriangleAspect;
import dk.welbetia.liveHoroscope.astro.model.aspect.rule.AngularAspectOrbisRule;
import dk.welbetia.liveHoroscope.astro.model.data.PredictionData;
import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.astro.model.house.House;
import dk.welbetia.liveHoroscope.astro.model.ray.Ray;
import dk.welbetia.liveHoroscope.astro.model.ray.RayTriangleAspectLineVisitor;
import dk.welbetia.liveHoroscope.astro.model.ruler.RulerLevel;
import dk.welbetia.liveHoroscope.astro.model.sign.Sign;
import dk.welbetia.liveHoroscope.astro.text.AngleFormatter;
import dk.welbetia.liveHoroscope.gui.document.Document;
import dk.welbetia.liveHoroscope.gui.draw.DrawText;
import dk.welbetia.liveHoroscope.gui.draw.horoscope.DrawHoroscopeAspectLine;
import dk.welbetia.liveHoroscope.gui.draw.horoscope.DrawHoroscopeCircle;
import dk.welbetia.liveHoroscope.gui.draw.horoscope.DrawHoroscopeConstellations;
import dk.welbetia.liveHoroscope.gui.draw.horoscope.DrawHoroscopeHouses;
import dk.welbetia.liveHoroscope.gui.draw.horoscope.DrawHoroscopeSigns;
import dk.welbetia.liveHoroscope.gui.draw.symbol.DrawConjunctionCartouche;
import dk.welbetia.liveHoroscope.gui.draw.symbol.DrawPlanet;
import dk.welbetia.liveHoroscope.gui.draw.symbol.DrawSign;
import dk.welbetia.liveHoroscope.gui.kind.Gravity;
import dk.welbetia.liveHoroscope.gui.print.HoroscopePrintPainter;
import dk.welbetia.liveHoroscope.gui.settings.HeliocentricSettings;
import dk.welbetia.liveHoroscope.gui.settings.OrbisSettings;
import dk.welbetia.liveHoroscope.gui.settings.RadixSettings;
import dk.welbetia.liveHoroscope.gui.settings.SecondarySettings;
import dk.welbetia.liveHoroscope.gui.settings.Settings;
import dk.welbetia.liveHoroscope.gui.util.MessageLinePrinter;
import dk.welbetia.liveHoroscope.gui.util.PerspectivePlanetRelocator;
import dk.welbetia.liveHoroscope.script.PredictionScript;
import dk.welbetia.liveHoroscope.script.PresentationScript;
import dk.welbetia.liveHoroscope.script.RadixScript;
import dk.welbetia.liveHoroscope.util.Point;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

/**
 * Acts both as the painter for the chart area and as the source of the centered text lines printed
 * above and below it.
 */
public class DrawPredictionChart implements MessageLinePrinter, HoroscopePrintPainter {

	/*
	 * Constants 
	 */
	public static int WIDTH = 450;
	/**
	 * Only returned as the page height; the chart geometry takes both center coordinates and the
	 * radius from WIDTH.
	 */
	public static int HEIGHT = 450;
	
	/**
	 * Factor from degrees to radians, for example 90 * RADIAN_PER_ANGLE = π/2.
	 */
	public static final double RADIAN_PER_ANGLE = Math.PI / 180;
	
	/*
	 * State
	 */
	
	// Constants determine the things to be drawn
	private boolean drawHouses = true;

	// Inner drawers
	private DrawHoroscopeCircle drawHoroscopeCircle = new DrawHoroscopeCircle();
	private DrawHoroscopeSigns drawHoroscopeSigns = new DrawHoroscopeSigns();
	private DrawHoroscopeConstellations drawHoroscopeConstellations = new DrawHoroscopeConstellations();
	private DrawHoroscopeHouses drawHoroscopeHouses = new DrawHoroscopeHouses();
	
	/**
	 * Three separate line drawers, because each keeps its own stroke from the constructor:
	 * relocation lines, ray lines and angular aspect lines.
	 */
	private DrawHoroscopeAspectLine drawHoroscopeRelocationLine = new DrawHoroscopeAspectLine(); 
	private DrawHoroscopeAspectLine drawHoroscopeRayAspectLine = new DrawHoroscopeAspectLine();
	private DrawHoroscopeAspectLine drawHoroscopeAspectLine = new DrawHoroscopeAspectLine();
	
	/**
	 * Its scale of 2.0 by 1.0 is set once in the constructor.
	 */
	private DrawSign drawSign = new DrawSign();
	private DrawPlanet drawPlanet = new DrawPlanet();
	/**
	 * Both text drawers are built in the constructor from the font and color settings read at that
	 * moment.
	 */
	private DrawText drawPredictionText;
	private DrawText drawRadixText;
	
	/**
	 * Shared cartouche drawer whose colors drawHoroscope sets from the helio or radix settings;
	 * drawNoAspectPlanets overwrites them, and they stay that way until the next drawHoroscope
	 * call.
	 */
	private DrawConjunctionCartouche drawConjunctionGroup = new DrawConjunctionCartouche();
		
	// Document texts
	private AngleFormatter predictionZodiacDirectFormatter = new AngleFormatter("zz mm");
	private AngleFormatter predictionZodiacRetroFormatter = new AngleFormatter("zz'R'mm");

	/**
	 * Radix patterns hold CR/LF breaks; drawPlanets splits the result into two or three rows,
	 * where the third row is the motion marker.
	 */
	private AngleFormatter radixZodiacDirectFormatter = new AngleFormatter("zz\r\nmm");
	private AngleFormatter radixZodiacRetroFormatter = new AngleFormatter("zz\r\nmm\r\n'R'");
	private AngleFormatter radixZodiacGoingDirectFormatter = new AngleFormatter("zz\r\nmm\r\n'↪'");
	private AngleFormatter radixZodiacGoingRetroFormatter = new AngleFormatter("zz\r\nmm\r\n'↩'");
	
	// Fonts and colors
	private Color creditColor;
	/**
	 * All fonts stay null until initFont runs at the start of a print method.
	 */
	private Font nameFont;
	private Font timeFont;
	private Font utcFont;
	private Font predictionNameFont;
	private Font predictionTimeFont;
	private Font creditFont;
	
	/**
	 * Both documents are read again on every paint or print, so new content shows up on the next
	 * call without rebuilding this object.
	 */
	private final Document<PresentationScript> presentationScriptDocument;
	private final Document<PredictionChartCalculator> predictionChartCalculatorDocument;

	/**
	 * Settings values for text fonts, colors and line strokes are read once, here; drawHoroscope
	 * reads the remaining settings on each call.
	 */
	public DrawPredictionChart(
					Document<PresentationScript> presentationScriptDocument,
					Document<PredictionChartCalculator> predictionChartCalculatorDocument) {
		this.presentationScriptDocument = presentationScriptDocument;
		this.predictionChartCalculatorDocument = predictionChartCalculatorDocument;
		
		// Set scale on drawSign
		drawSign.setScale(2.0, 1.0);
		
		// Init text drawer
		drawPredictionText = new DrawText(SecondarySettings.positionTextFont, SecondarySettings.positionTextColor);
		// Radix text uses the radix font and color, and prediction text uses the secondary
		// settings.
		drawRadixText = new DrawText(RadixSettings.radixTextFont, RadixSettings.radixTextColor);
		
		// Configure aspect line drawer
		drawHoroscopeRelocationLine.setColor(OrbisSettings.getRelocationColor());
		// Only the relocation drawer gets a fixed color; the ray and aspect drawers are recolored
		// per line while drawing.
		drawHoroscopeRelocationLine.setStroke(OrbisSettings.getRelocationStroke());
		drawHoroscopeRayAspectLine.setStroke(OrbisSettings.getPlanetStroke());
		drawHoroscopeAspectLine.setStroke(OrbisSettings.getAspectStroke());
	}
	
	@Override
	public void drawHoroscope(Graphics2D g) {
		// Script and calculator are fetched once per paint and passed on to every helper, so the
		// whole chart is drawn from one snapshot of the documents.
		PresentationScript presentationScript = presentationScriptDocument.getContent();
		PredictionChartCalculator predictionChartCalculator = predictionChartCalculatorDocument.getContent();
		PredictionScript predictionScript = predictionChartCalculator.getPredictionScript();
		
		
		RadixChartCalculator radixChartCalculator = predictionChartCalculator.getRadixChartCalculator();
		RadixData radixData = radixChartCalculator.getRadixData();
		RadixScript radixScript = radixChartCalculator.getRadixScript();

		// Set on g before gCentered is created from it, so the copy also draws with antialiasing.
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		/*
		 * Radius, Center, Transform
		 */
		double r = 0.98 * WIDTH / 2.;
		// Integer division puts the center at (225, 225) for a width of 450. With r = 0.98 * 450 /
		// 2 = 220.5, the sign ring runs from rInner = 220.5 * 0.68 ≈ 149.9 to rOuter = 220.5 *
		// 0.87 ≈ 191.8.
		Point c = new Point(WIDTH/2, WIDTH/2);
		
		// Restored at the end of the method; the drawing itself goes to the translated copy
		// gCentered.
		AffineTransform oldTransform = g.getTransform();
		
		double rOuter = r * 0.87;
		double rInner = r * 0.85 * 0.8;
		

		Ayanamsa ayanamsa = radixScript.getAyanamsa();
		HouseSystem houseSystem = radixScript.getHouseSystem();
		AspectSystem aspectSystem = radixScript.getAspectSystem();
		boolean showHouses = presentationScript.getShowHouses();
		boolean esotericHouses = presentationScript.getEsotericHouses();
		boolean showHouseWatermark = presentationScript.getShowHouseWatermark();
		// Null when the watermark is off; the houses drawer receives it either way.
		RulerLevel houseWatermarkRulerLevel = showHouseWatermark ? presentationScript.getHouseWatermarkRulerLevel() : null;
		boolean showConstellations = presentationScript.getShowConstellations();
		Gravity gravity = presentationScript.getGravity();
		
		// Counts only display entries whose planet reports isPlanet(), split by centricity, to
		// decide which cartouche colors to use.
		long geoCount = radixScript.getDisplayPlanets().stream()
			.filter(pp -> pp.planet.isPlanet())
			.filter(pp -> pp.perspective.centricity == Centricity.GEOCENTRIC)
			.count();
		long helioCount = radixScript.getDisplayPlanets().stream()
			.filter(pp -> pp.planet.isPlanet())
			.filter(pp -> pp.perspective.centricity == Centricity.HELIOCENTRIC)
			.count();
		// A strict majority is needed, so a tie such as 3 helio and 3 geo keeps the geocentric
		// colors.
		boolean helioCentric = helioCount > geoCount;
		
		/*
		 * Draw signs in horoscope
		 */
		Zodiac startZodiac;
		// With houses shown, the circle is rotated so the first house cusp is the start angle;
		// without them it starts at 0 degrees. Every later drawer receives the same startZodiac,
		// so all layers stay aligned.
		if (showHouses) {
			// Rotate zodiac to coincide with start of 1. house
			startZodiac = radixChartCalculator.getHouseMap().get(House.HOUSE_1);
		} else {
			// Start zodiac at 0 degrees
			startZodiac = Zodiac.of(0.0);
		}
		
		// The ring color tells a tropical zodiac from any sidereal ayanamsa.
		Color zodiacColor = radixScript.getAyanamsa().equals(Ayanamsa.TROPICAL) 
				? RadixSettings.tropicalZodiacColor
				: RadixSettings.siderealZodiacColor;

		// Draw horoscope center, circle, sign symbols and circle segments 
		Graphics2D gCentered = (Graphics2D) g.create();
		// Moving the origin to the chart center lets every drawer place items by radius and zodiac
		// angle alone.
		gCentered.translate(c.x, c.y);
				
		drawHoroscopeCircle.setColor(zodiacColor);
		// The circle is drawn before the sign symbols so the symbols paint over its segments.
		drawHoroscopeCircle.drawHoroscopeCircle(gCentered, rInner, rOuter, startZodiac);
		drawHoroscopeSigns.drawHoroscopeSigns(gCentered, rOuter, rInner, startZodiac);
		
		// Constellation boundaries depend on the radix Julian day and the ayanamsa, unlike the
		// fixed 30-degree signs.
		if (showConstellations) {
			drawHoroscopeConstellations.drawHoroscopeConstellations(gCentered, rOuter, rInner, startZodiac,
					radixData.getAstroPlaceTime().getJulianDay(), ayanamsa);
		}

		

		
		/*
		 * Draw houses in horoscope
		 */
		if (drawHouses) {
			// Draw house to horoscope circle
			drawHoroscopeHouses.drawHoroscopeHouses(gCentered, rOuter, rInner, startZodiac,
					radixChartCalculator.getHouseMap(),
					houseSystem,
					esotericHouses,
					houseWatermarkRulerLevel,
					gravity);
		}

		/*
		 * Relocate radix planets for display
		 */

		double displayOrbis = 7.5;
		List<PerspectivePlanet> displayPlanets = radixScript.getDisplayPlanets();
		List<PerspectivePlanet> analysisPlanets = radixScript.getAnalysisPlanets();

		// The radix relocator is built from the display planets and their computed positions with
		// a display orbis of 7.5. Later steps draw radix symbols, lines and cartouches at its
		// relocated zodiac, not at the computed one.
		PerspectivePlanetRelocator radixRelocator = PerspectivePlanetRelocator.of(
				radixScript.getDisplayPlanets(), radixChartCalculator.getPlanetMap(), displayOrbis);

		/*
		 * Relocate prediction planets for display
		 */
		displayOrbis = 7.;
		displayPlanets = predictionScript.getDisplayPlanets();
		analysisPlanets = predictionScript.getAnalysisPlanets();

		// The prediction relocator is built the same way, from the prediction positions with an
		// orbis of 7.
		PerspectivePlanetRelocator predictionRelocator = PerspectivePlanetRelocator.of(predictionScript.getDisplayPlanets(),
							predictionChartCalculator.getPlanetMap(), displayOrbis);
		
		
		// Cartouche colors follow the helio/geo majority found above; drawNoAspectPlanets may
		// replace them later in the same call.
		if (helioCentric) {
			drawConjunctionGroup.setDrawColor(HeliocentricSettings.conjunctionBorderColor);			
			drawConjunctionGroup.setFillColor(HeliocentricSettings.conjunctionInteriorColor);
		} else {
			drawConjunctionGroup.setDrawColor(RadixSettings.conjunctionBorderColor);			
			drawConjunctionGroup.setFillColor(RadixSettings.conjunctionInteriorColor);
		}
		
		
		/*
		 * Aspect lines
		 */
		switch (aspectSystem) {
			case ANGULAR : {
				// Find aspectKinds to be displayed
				Set<AspectKind> aspectKinds = EnumSet.copyOf(AspectKind.PRIMARY);
				aspectKinds.retainAll(AspectKind.TRADITIONAL);

				// Get analysis aspect kinds
				Set<AspectKind> analysisAspectKinds = EnumSet.copyOf(aspectKinds);
				analysisAspectKinds.retainAll(AspectKind.PRIMARY);

				// Stellium cartouches go first so aspect lines and planets paint over them.
				drawConjunctionGroups(gCentered, rInner, startZodiac, radixRelocator, radixChartCalculator.getStelliums());
				drawNoAspectPlanets(gCentered, rInner, startZodiac, radixRelocator,
						radixChartCalculator.getNoAspectPlanets());
				
				Set<AspectKind> predictionAspectKinds = EnumSet.copyOf(analysisAspectKinds);
				predictionAspectKinds.retainAll(AspectKind.TRADITIONAL);
				
				List<PerspectivePlanet> predictionPlanets = predictionScript.getDisplayPlanets();
				// A copy is made so adding the radix axis planets leaves the script's own list
				// unchanged; the axis points can then take part in prediction aspects.
				List<PerspectivePlanet> radixPlanets = new ArrayList<>(radixScript.getDisplayPlanets());
				radixPlanets.addAll(PerspectivePlanet.setOf(Perspective.RADIX,
						Planet.AXIS_PLANETS));
				List<AngularAspectOrbisRule> orbisRules = predictionScript.getAngularAspectOrbisRules();
				List<AngularAspect<PerspectivePlanet,PerspectivePlanet>> predictionAspects = new ArrayList<>();
				// Every rule is tried on every prediction–radix pair, for example 10 prediction
				// planets × 12 radix entries × 5 rules = 600 calls. Each aspect the callback
				// receives is collected; the value passed alongside it is ignored.
				for (PerspectivePlanet predictionPlanet : predictionPlanets) {
					for (PerspectivePlanet radixPlanet : radixPlanets) {
						for (AngularAspectOrbisRule rule : orbisRules) {
							// The prediction map and planet come before the radix ones.
							// drawPredictionAngleAspects relies on this order, reading t1 as the
							// prediction planet and t2 as the radix planet.
							rule.visitPredictionAspect(predictionChartCalculator.getPlanetMap(), radixChartCalculator.getPlanetMap(),
									predictionPlanet, radixPlanet, (aspect, value) -> predictionAspects.add(aspect));
						}
					}
				}
				drawPredictionAngleAspects(gCentered, rOuter, rInner, startZodiac, predictionAspects,
						radixChartCalculator.getPlanetMap(), predictionChartCalculator.getPlanetMap(),
						radixRelocator, predictionRelocator);
				break;
			}
			// Radix ray triangles come first, then the prediction ray lines, and in this branch
			// the stellium cartouches are drawn last, over the lines. No no-aspect cartouches are
			// drawn here.
			case RAY : {
				drawRayTriangles(gCentered, rInner, startZodiac, radixRelocator,
						radixChartCalculator.getRayTriangleMap(), presentationScript);
				drawPredictionRayAspects(gCentered, rOuter, rInner, startZodiac, 
						predictionChartCalculator.getRayTriangleList(), radixRelocator, predictionRelocator);
				drawConjunctionGroups(gCentered, rInner, startZodiac, radixRelocator, radixChartCalculator.getStelliums());
				break;
			}
			// Same steps as the ANGULAR branch, except aspects come from
			// visitSignPredictionAspect, so they are found by sign rather than by angle.
			case SIGN : {
				// Find aspectKinds to be displayed
				Set<AspectKind> aspectKinds = EnumSet.copyOf(AspectKind.PRIMARY);
				aspectKinds.retainAll(AspectKind.TRADITIONAL);

				// Get analysis aspect kinds
				Set<AspectKind> analysisAspectKinds = EnumSet.copyOf(aspectKinds);
				analysisAspectKinds.retainAll(AspectKind.PRIMARY);

				drawConjunctionGroups(gCentered, rInner, startZodiac, radixRelocator, radixChartCalculator.getStelliums());
				drawNoAspectPlanets(gCentered, rInner, startZodiac, radixRelocator,
						radixChartCalculator.getNoAspectPlanets());
				
				Set<AspectKind> predictionAspectKinds = EnumSet.copyOf(analysisAspectKinds);
				predictionAspectKinds.retainAll(AspectKind.TRADITIONAL);
				
				List<PerspectivePlanet> predictionPlanets = predictionScript.getDisplayPlanets();
				List<PerspectivePlanet> radixPlanets = new ArrayList<>(radixScript.getDisplayPlanets());
				radixPlanets.addAll(PerspectivePlanet.setOf(Perspective.RADIX,
						Planet.AXIS_PLANETS));
				List<AngularAspectOrbisRule> orbisRules = predictionScript.getAngularAspectOrbisRules();
				List<AngularAspect<PerspectivePlanet,PerspectivePlanet>> predictionAspects = new ArrayList<>();
				for (PerspectivePlanet predictionPlanet : predictionPlanets) {
					for (PerspectivePlanet radixPlanet : radixPlanets) {
						for (AngularAspectOrbisRule rule : orbisRules) {
							// Same argument order as the angular case: prediction map and planet
							// first, radix second.
							rule.visitSignPredictionAspect(predictionChartCalculator.getPlanetMap(), radixChartCalculator.getPlanetMap(),
									predictionPlanet, radixPlanet, (aspect, value) -> predictionAspects.add(aspect));
						}
					}
				}
				drawPredictionAngleAspects(gCentered, rOuter, rInner, startZodiac, predictionAspects,
						radixChartCalculator.getPlanetMap(), predictionChartCalculator.getPlanetMap(),
						radixRelocator, predictionRelocator);
				break;
			}
		}
		
		
		// Planets of both rings are drawn last so their symbols and position texts cover the lines
		// beneath them.
		drawPlanets(gCentered, rInner, startZodiac, radixScript.getDisplayPlanets(), radixChartCalculator.getPlanetMap(),
				radixRelocator, presentationScript);
		drawPredictionPlanets(gCentered, rOuter, startZodiac, presentationScript, predictionScript.getDisplayPlanets(),
				predictionChartCalculator.getPlanetMap(), predictionRelocator);
		

		// Undoes any transform left on g; gCentered is a separate copy, so its translation never
		// reaches g.
		g.setTransform(oldTransform);
	}
	
	/**
	 * For each radix planet it draws the symbol at 0.875 · rInner (about 131 when rInner ≈ 149.9),
	 * the position text in up to three rows, and a relocation line back to the computed position.
	 * The symbol and text use the relocated zodiac; color and text use the computed one.
	 */
	private void drawPlanets(Graphics2D gCentered, double rInner, Zodiac startZodiac,
			Collection<PerspectivePlanet> displayPlanets, Map<PerspectivePlanet, Zodiac> planetMap,
			PerspectivePlanetRelocator relocator, PresentationScript settings) {
		Color oldColor = gCentered.getColor();
		Gravity gravity = settings.getGravity();
		
		for (PerspectivePlanet perspectivePlanet : displayPlanets) {
			Zodiac zodiac = planetMap.get(perspectivePlanet);
			Zodiac relocatedZodiac = relocator.getRelocatedZodiac(perspectivePlanet);
			// Color comes from the perspective planet and its computed zodiac, not from the
			// relocated one.
			Color planetColor = Settings.getColor(perspectivePlanet, zodiac);
			drawPlanet.setColor(planetColor);
			double rPlanet = rInner * 0.875;
			double scale = 1.75;
			drawPlanet.drawPlanet(gCentered, perspectivePlanet.getPlanet(), rPlanet,
					startZodiac, relocatedZodiac, scale, gravity);
			// Cleared after each symbol so the drawer's color does not carry over to another
			// caller of drawPlanet.
			drawPlanet.setColor(null);
			String zodiacText;
			// A null motion counts as direct; the final else covers stationary going retrograde
			// and any other motion value.
			if (zodiac.motion == null || zodiac.motion == Motion.direct) {
				zodiacText = radixZodiacDirectFormatter.format(zodiac.zodiacAngle);
			} else if (zodiac.motion == Motion.retrograde) {
				zodiacText = radixZodiacRetroFormatter.format(zodiac.zodiacAngle);
			} else if (zodiac.motion == Motion.stationaryGoingDirect) {
				zodiacText = radixZodiacGoingDirectFormatter.format(zodiac.zodiacAngle);
			} else {
				zodiacText = radixZodiacGoingRetroFormatter.format(zodiac.zodiacAngle);
			}
			
			// Splits on runs of CR/LF. rText has three radii, and the radix formatters yield two
			// or three rows, so every row has a radius.
			String[] texts = zodiacText.split("[\r\n]+");
			double[] rText = new double[] {rInner * 0.76, rInner * 0.72, rInner * 0.68}; 
			
			// Rebuilt from the angle alone, so the text position carries no motion state.
			Zodiac textZodiac = Zodiac.of(relocatedZodiac.zodiacAngle);
			for (int i = 0 ; i < texts.length ; i++) {
				// With CENTER gravity, or when the planet lies on the negative side of the start
				// angle, rows keep the formatter order from the outer radius inward. Otherwise
				// they are reversed: with three rows, i = 0 draws row j = 2 at 0.76 · rInner.
				boolean topToBottom = gravity == Gravity.CENTER 
										|| startZodiac.angleTo(relocatedZodiac).signedAngle < 0;
				int j = topToBottom ? i : texts.length - i - 1;
				drawRadixText.drawText(gCentered, texts[j], rText[i],
						startZodiac, textZodiac, gravity);
			}
			
			// The line runs from the relocated position at 0.95 · rInner out to the computed
			// position at 0.995 · rInner, next to the inner circle, so a moved symbol still points
			// at its true degree.
			double drawRadius = rInner * 0.95;
			double actualRadius = rInner * 0.995;
			drawHoroscopeRelocationLine.drawHoroscopeAspectLine(gCentered, startZodiac, drawRadius,
					relocatedZodiac, actualRadius, zodiac);
		}
		// Restores the color the caller had on gCentered.
		gCentered.setColor(oldColor);
	}
	
	/**
	 * Draws ray lines between prediction and radix points. Radix ends sit at 0.80 · rInner and
	 * prediction planets at 1.08 · rOuter, the prediction symbol ring. A line without a planet
	 * ends at the sign's 15-degree midpoint. rayPredPlanetMap records which rays have already
	 * drawn their solid line from a given prediction group, so each group gets at most one such
	 * line per ray across all triangles.
	 */
	private void drawPredictionRayAspects(Graphics2D gCentered,
			double rOuter, double rInner, Zodiac startZodiac,
			List<RayTriangleAspect<PlanetGroup>> rayTriangleList,
			PerspectivePlanetRelocator radixRelocator, PerspectivePlanetRelocator predictionRelocator) {
		double rTransitAspect = rOuter * 1.08;
		double rRadixAspect = rInner * 0.80;
		Map<Collection<PerspectivePlanet>, Set<Ray>> rayPredPlanetMap =  new HashMap<>();
		// Each triangle sets the ray color first, because the gradient branches below change the
		// drawer's colors.
		rayTriangleList.forEach(ta -> {
			Ray ray = ta.getRay();
			Color rayColor = OrbisSettings.getRayColor(ray);
			drawHoroscopeRayAspectLine.setColor(rayColor);
			RayTriangleAspect.visitCompleteAspectLines(ta,
					new RayTriangleAspectLineVisitor<Collection<PerspectivePlanet>>() {
				@Override
				public void visit(Collection<PerspectivePlanet> t1, Sign s1,
						Collection<PerspectivePlanet> t2, Sign s2) {
					// Four cases, by whether each endpoint holds a radix planet: radix–radix,
					// radix–prediction, prediction–radix and prediction–prediction.
					if (isRadix(t1)) {
						if (isRadix(t2)) {
							drawHoroscopeRayAspectLine.setColor(rayColor);
							
							// Both ends are relocated radix positions, each shifted by rayOffset
							// so rays sharing a sign do not overlap.
							Zodiac z1 = radixRelocator.getRelocatedZodiac(t1).plusAngle(rayOffset(ray, s1));
							Zodiac z2 = radixRelocator.getRelocatedZodiac(t2).plusAngle(rayOffset(ray, s2));
							drawHoroscopeRayAspectLine.drawHoroscopeAspectLine(
									gCentered, startZodiac, rRadixAspect, z1, rRadixAspect, z2);
							
						} else {
							
							// Draw sign-to-planet in gradient color
							drawHoroscopeRayAspectLine.setGradientColor(rayColor, gradientColor(rayColor));
							
							Zodiac z1 = radixRelocator.getRelocatedZodiac(t1).plusAngle(rayOffset(ray, s1));
							// The prediction end is drawn at the midpoint of sign s2, 15 degrees
							// into the 30-degree sign, rather than at the planet.
							Zodiac z2 = Zodiac.of(s2, 15.).plusAngle(rayOffset(ray, s2));

							drawHoroscopeRayAspectLine.drawHoroscopeAspectLine(
									gCentered, startZodiac, rRadixAspect, z1, rRadixAspect, z2);
							
							// The first time this prediction group meets this ray, a solid line
							// joins the prediction planet on the outer ring to the same sign
							// midpoint. Later triangles with the same group and ray skip this
							// line.
							if (!rayPredPlanetMap.containsKey(t2)) {
								rayPredPlanetMap.put(t2, new HashSet<>());
							}
							if (!rayPredPlanetMap.get(t2).contains(ray)) {
								rayPredPlanetMap.get(t2).add(ray);
								drawHoroscopeRayAspectLine.setColor(rayColor);
								z1 = predictionRelocator.getRelocatedZodiac(t2);
								drawHoroscopeRayAspectLine.drawHoroscopeAspectLine(
										gCentered, startZodiac, rTransitAspect, z1, rRadixAspect, z2);
							}

						}
						
					} else {
						// Mirror of the branch above, with the prediction group on the t1 side.
						if (isRadix(t2)) {
							
							// Draw planet-to-sign in gradient color

							drawHoroscopeRayAspectLine.setGradientColor(rayColor, gradientColor(rayColor));

							Zodiac z1 = Zodiac.of(s1, 15.).plusAngle(rayOffset(ray, s1));
							Zodiac z2 = radixRelocator.getRelocatedZodiac(t2).plusAngle(rayOffset(ray, s2));
							// Endpoints are passed as radix planet first, sign point second, the
							// same order as the mirror branch, so the gradient colors fall on the
							// same kind of endpoint.
							drawHoroscopeRayAspectLine.drawHoroscopeAspectLine(
									gCentered, startZodiac, rRadixAspect, z2, rRadixAspect, z1);
							
							if (!rayPredPlanetMap.containsKey(t1)) {
								rayPredPlanetMap.put(t1, new HashSet<>());
							}
							if (!rayPredPlanetMap.get(t1).contains(ray)) {
								rayPredPlanetMap.get(t1).add(ray);
								drawHoroscopeRayAspectLine.setColor(rayColor);
								// The solid line runs from the sign midpoint z1 out to the
								// prediction planet on the outer ring.
								z2 = predictionRelocator.getRelocatedZodiac(t1);
								drawHoroscopeRayAspectLine.drawHoroscopeAspectLine(
										gCentered, startZodiac, rRadixAspect, z1, rTransitAspect, z2);
							}
							
						} else {
							// With no radix planet at either end, the line joins the two sign
							// midpoints in the faded ray color.
							drawHoroscopeRayAspectLine.setColor(gradientColor(rayColor));
							Zodiac z1 = Zodiac.of(s1, 15.).plusAngle(rayOffset(ray, s1));
							Zodiac z2 = Zodiac.of(s2, 15.).plusAngle(rayOffset(ray, s2));
							drawHoroscopeRayAspectLine.drawHoroscopeAspectLine(
									gCentered, startZodiac, rRadixAspect, z1, rRadixAspect, z2);
						}
					}
				}});
			
			// Clears the gradient set in the branches above before the next triangle recolors the
			// drawer.
			drawHoroscopeRayAspectLine.setGradientColor(Color.BLACK, null);
		});
	}
	
	/**
	 * True if at least one planet in the group has RADIX temporality; an empty group gives false.
	 */
	protected boolean isRadix(Collection<PerspectivePlanet> t1) {
		for (PerspectivePlanet p : t1) {
			if (p.perspective.temporality == Temporality.RADIX) return true;
		}
		return false;
	}

	/**
	 * Draws one line per prediction aspect, from the prediction planet at 1.08 · rOuter (about
	 * 207) to the radix planet at 0.87 · rInner (about 130), colored by aspect kind. Each end uses
	 * the relocated zodiac and falls back to the computed map when the relocator returns null. If
	 * neither source has a position, an IllegalArgumentException names the planet and lists the
	 * map.
	 */
	private void drawPredictionAngleAspects(Graphics2D gCentered, double rOuter, double rInner,
				Zodiac startZodiac,
				List<AngularAspect<PerspectivePlanet,PerspectivePlanet>> predictionAspects,
				SortedMap<PerspectivePlanet, Zodiac> radixPlanetMap,
				SortedMap<PerspectivePlanet, Zodiac> predictionPlanetMap,
				PerspectivePlanetRelocator radixRelocator,
				PerspectivePlanetRelocator predictionRelocator) {
		double rTransitAspect = rOuter * 1.08;
		double rRadixAspect = rInner * 0.87;
		predictionAspects.forEach(aspect -> {
			PerspectivePlanet p1 = aspect.t1;
			PerspectivePlanet p2 = aspect.t2;
			// t1 is looked up only among prediction positions and t2 only among radix ones,
			// matching the argument order used to collect the aspects.
			Zodiac zodiac1 = predictionRelocator.getRelocatedZodiac(p1);
			if (zodiac1 == null)
				zodiac1 = predictionPlanetMap.get(p1);
			if (zodiac1 == null)
				throw new IllegalArgumentException("Unable to get prediction zodiac for: " + p1
						+ " (" + aspect + "), predictionMap:" + predictionPlanetMap);
			Zodiac zodiac2 = radixRelocator.getRelocatedZodiac(p2);
			if (zodiac2 == null)
				zodiac2 = radixPlanetMap.get(p2);
			if (zodiac2 == null)
				throw new IllegalArgumentException("Unable to get radix zodiac for: " + p2
						+ " (" + aspect + "), radixMap:" + radixPlanetMap);
			drawHoroscopeAspectLine.setColor(OrbisSettings.getAspectColor(aspect.aspectKind));
			drawHoroscopeAspectLine.drawHoroscopeAspectLine(gCentered, startZodiac, rTransitAspect, zodiac1, rRadixAspect, zodiac2);
		});
	}

	/**
	 * For each prediction planet it draws the symbol at 1.08 · rOuter, a single text line at 1.14
	 * · rOuter, and a relocation line from 1.035 · rOuter down to the computed position at 1.005 ·
	 * rOuter, just outside the sign ring.
	 */
	private void drawPredictionPlanets(Graphics2D gCentered, double rOuter, Zodiac startZodiac,
			PresentationScript presentationScript, List<PerspectivePlanet> displayPlanets,
			SortedMap<PerspectivePlanet, Zodiac> planetMap, PerspectivePlanetRelocator relocator) {
		Color oldColor = gCentered.getColor();
				
		displayPlanets.forEach(perspectivePlanet -> {
			Zodiac zodiac1 = planetMap.get(perspectivePlanet);
			Zodiac relocatedZodiac = relocator.getRelocatedZodiac(perspectivePlanet);
			Color planetColor = Settings.getColor(perspectivePlanet, zodiac1);
			drawPlanet.setColor(planetColor);
			double rPlanet = rOuter * 1.08;
			double scale = 1.75;
			Gravity gravity = presentationScript.getGravity();
			drawPlanet.drawPlanet(gCentered, perspectivePlanet.getPlanet(), rPlanet,
					startZodiac, relocatedZodiac, scale, gravity);
			drawPlanet.setColor(null);
			
			double translate = rOuter * 1.14;
			// The text is drawn in the planet's color, and the caller's color is restored before
			// the relocation line.
			gCentered.setColor(planetColor);
			String zodiacText;
			// Only retrograde gets its own pattern; every other motion, stationary included, uses
			// the direct format.
			if (zodiac1.isRetrograde()) {
				zodiacText = predictionZodiacRetroFormatter.format(zodiac1.zodiacAngle);
			} else {
				zodiacText = predictionZodiacDirectFormatter.format(zodiac1.zodiacAngle);
			}
			Gravity gravity1 = presentationScript.getGravity();
			drawPredictionText.drawText(gCentered, zodiacText, translate,
					startZodiac, relocatedZodiac, gravity1);
			gCentered.setColor(oldColor);
			
			double drawRadius = rOuter * 1.035;
			double actualRadius = rOuter * 1.005;
			drawHoroscopeRelocationLine.drawHoroscopeAspectLine(gCentered, startZodiac, drawRadius,
					relocatedZodiac, actualRadius, zodiac1);
		});

		gCentered.setColor(oldColor);
	}
	
	/**
	 * Marks each planet without aspects with a cartouche whose start and end are the same
	 * relocated zodiac, since the margin is 0. It replaces the shared cartouche colors, so any
	 * later cartouche in the same paint also uses the no-aspect colors.
	 */
	private void drawNoAspectPlanets (Graphics2D gCentered, double rInner, Zodiac startZodiac,
			PerspectivePlanetRelocator relocator, List<PerspectivePlanet> noAspectPlanets) {
		Color oldColor = gCentered.getColor();
		drawConjunctionGroup.setDrawColor(RadixSettings.helioNoAspectBorderColor);
		drawConjunctionGroup.setFillColor(RadixSettings.helioNoAspectInteriorColor);
		noAspectPlanets.forEach(planet -> {
			double marginAngle = 0.;
			Zodiac zodiacPlanet = relocator.getRelocatedZodiac(planet);
			double rTop = 0.95 * rInner;
			double rBot = 0.80 * rInner;
			drawConjunctionGroup.drawConjunctionCartouche(gCentered, startZodiac, rTop, rBot,
					zodiacPlanet.plusAngle(-marginAngle), zodiacPlanet.plusAngle(marginAngle));
		});
		
		gCentered.setColor(oldColor);
	}

	/**
	 * Draws one cartouche per planet group, spanning the lowest and highest relocated angle among
	 * its members between 0.80 and 0.95 · rInner. Example: members at 10°, 4° and 12° give first =
	 * 4° and last = 12°.
	 */
	private void drawConjunctionGroups (Graphics2D gCentered, double rInner, Zodiac startZodiac,
			PerspectivePlanetRelocator relocator, List<PlanetGroup> planetGroups) {
		Color oldColor = gCentered.getColor();
		planetGroups.forEach(planetGroup -> {
			double marginAngle = 0.;
			
			// Find first and last zodiac of the group
			Zodiac zodiacFirst = null;
			Zodiac zodiacLast = null;
			for (PerspectivePlanet perspectivePlanet : planetGroup.getPlanets()) {
				Zodiac zodiac1 = relocator.getRelocatedZodiac(perspectivePlanet);
				// Leading members without a relocated zodiac leave zodiacFirst null, so the first
				// non-null member seeds both ends.
				if (zodiacFirst == null) {
					zodiacFirst = zodiac1;
					zodiacLast = zodiac1;
					continue;
				}
				// Later members without a relocated zodiac are skipped.
				if (zodiac1 == null) continue;
				if (zodiac1.compareByAngleTo(zodiacFirst) < 0) {
					zodiacFirst = zodiac1;
				} else if (zodiac1.compareByAngleTo(zodiacLast) > 0) {
					zodiacLast = zodiac1;
				}
			}
			// An empty group, or one with no relocated positions, draws nothing.
			if (zodiacFirst == null || zodiacLast == null) return;
			double rTop = 0.95 * rInner;
			double rBot = 0.80 * rInner;
			drawConjunctionGroup.drawConjunctionCartouche(gCentered, startZodiac, rTop, rBot,
					zodiacFirst.plusAngle(-marginAngle), zodiacLast.plusAngle(marginAngle));
		});
		gCentered.setColor(oldColor);
	}

	/**
	 * Draws radix ray triangles at 0.80 · rInner in each ray's color. A triangle of order 3 draws
	 * only its complete lines. A triangle of order 2 is drawn only when two-sign triangles are
	 * switched on, and then adds gradient lines from a planet to the midpoint of its missing sign.
	 * Any other order draws nothing.
	 */
	private void drawRayTriangles (Graphics2D gCentered, double rInner, Zodiac startZodiac,
			PerspectivePlanetRelocator relocator,
			SortedMap<Ray, RayTriangleAspect<PlanetGroup>> rayTriangleMap,
			PresentationScript settingsScript) {
		Color oldColor = gCentered.getColor();
		Stroke oldStroke = gCentered.getStroke();
		boolean showIncomplete = settingsScript.getShowTwoSignRayTriangles();
		double rAspect = 0.80 * rInner;
		rayTriangleMap.forEach((ray, triangle) -> {
			Color rayColor = OrbisSettings.getRayColor(ray);
			drawHoroscopeRayAspectLine.setColor(rayColor);
			if (RayTriangleAspect.order(triangle) == 3) {
				
				RayTriangleAspect.visitCompleteAspectLines(triangle,
						(t1, s1, t2, s2) -> {
							
							Zodiac z1 = relocator.getRelocatedZodiac(t1).plusAngle(rayOffset(ray, s1));
							Zodiac z2 = relocator.getRelocatedZodiac(t2).plusAngle(rayOffset(ray, s2));
							drawHoroscopeRayAspectLine.drawHoroscopeAspectLine(
									gCentered, startZodiac, rAspect, z1, rAspect, z2);
						})
					;
			} else if (RayTriangleAspect.order(triangle) == 2
					&& showIncomplete
					) {
				RayTriangleAspect.visitCompleteAspectLines(triangle, 
						(t1, s1, t2, s2) -> {
							Zodiac z1 = relocator.getRelocatedZodiac(t1).plusAngle(rayOffset(ray, s1));
							Zodiac z2 = relocator.getRelocatedZodiac(t2).plusAngle(rayOffset(ray, s2));
							drawHoroscopeRayAspectLine.drawHoroscopeAspectLine(
									gCentered, startZodiac, rAspect, z1, rAspect, z2);
						});

				// The faded color is given first here and the sign point is passed first below, so
				// the faded end is the sign midpoint.
				drawHoroscopeRayAspectLine.setGradientColor(gradientColor(rayColor), rayColor);
				RayTriangleAspect.visitIncompleteAspectLines(triangle,
						(t1, s1, t2, s2) -> {
							
							Zodiac z1 = relocator.getRelocatedZodiac(t1).plusAngle(rayOffset(ray, s1));
							Zodiac z2 = Zodiac.of(s2, 15.).plusAngle(rayOffset(ray, s2));
							drawHoroscopeRayAspectLine.drawHoroscopeAspectLine(
									gCentered, startZodiac, rAspect, z2, rAspect, z1);
						})
					;
			}
			// Clears the gradient before the next ray recolors the drawer.
			drawHoroscopeRayAspectLine.setGradientColor(Color.BLACK, null);
		});
		gCentered.setStroke(oldStroke);
		gCentered.setColor(oldColor);
	}

	/**
	 * Shifts a ray line endpoint by o = 0.5, in the units plusAngle uses, so two rays that meet at
	 * the same sign stay apart. RAY2 and RAY6 use opposite shifts at Virgo and Pisces, and RAY3
	 * and RAY7 at Cancer and Capricorn. For example, RAY2 at Virgo gets -0.5 and RAY6 gets +0.5,
	 * which puts the two ends 1 apart. Every other ray and sign gets 0.
	 */
	private double rayOffset(Ray ray, Sign sign) {
		double o = 0.5;
		boolean always0 = false;
		if (always0) return 0.;
		switch (ray) {
		case RAY2 :
			if (sign == Sign.VIRGO) return -o;
			else if (sign == Sign.PISCES) return o;
			break;
		case RAY3 :
			if (sign == Sign.CANCER) return o;
			else if (sign == Sign.CAPRICORN) return -o;
			break;
		case RAY6 :
			if (sign == Sign.VIRGO) return o;
			else if (sign == Sign.PISCES) return -o;
			break;
		case RAY7 :
			if (sign == Sign.CANCER) return -o;
			else if (sign == Sign.CAPRICORN) return o;
			break;
		default:
			break;
		}
		return 0.;
	}

	private Color gradientColor(Color rayColor) {
		// getComponents(null) returns a new array with three color components followed by alpha.
		float[] rgba = rayColor.getComponents(null);
		// Keeps the hue and sets alpha to 0.1; opaque red (1, 0, 0, 1) becomes (1, 0, 0, 0.1).
		rgba[3] = 0.1f;
		return new Color(rgba[0], rgba[1], rgba[2], rgba[3]);
	}

	@Override
	public int getPageWidth() {
		// Reports the same size the chart geometry is built from.
		return WIDTH;
	}

	@Override
	public int getPageHeight() {
		return HEIGHT;
	}

	@Override
	public void printNatiData(Graphics2D g2, double centerX) {
		// The printed header holds both the radix data and the prediction time.
		printRadixAndPredictionData(g2, centerX);
	}

	/**
	 * Prints four centered lines: name, date/time/place, zone and coordinates, and prediction
	 * time. Each baseline is dy minus the text's minY, so the top of the text sits at dy. dy then
	 * grows by 1.25 × the text height, and x = centerX minus the bounds' center x centers each
	 * line.
	 */
	public void printRadixAndPredictionData(Graphics2D g2, double centerX) {
		// Fonts are created lazily here, because drawing the chart does not use them.
		initFont();
		Font oldFont = g2.getFont();
		
		double dy = 0;
		
		PredictionChartCalculator calculator = predictionChartCalculatorDocument.getContent();
		PredictionData predictionData = calculator.getPredictionData();
		RadixData radixData = calculator.getRadixChartCalculator().getRadixData();
		
		/*
		 * Draw name
		 */
		String nameText = radixData.getName();
		// The name is set in predictionNameFont (bold 16), not nameFont.
		g2.setFont(predictionNameFont);
		Rectangle2D textBounds = predictionNameFont.getStringBounds(nameText, g2.getFontRenderContext());
		g2.drawString(nameText, (float)(centerX - textBounds.getCenterX()),
				(float)(dy - textBounds.getMinY()));
		dy += textBounds.getHeight() * 1.25;

		/*
		 * Draw date, time and place
		 */
		// Compose date, time and place string
		String dateText = radixData.getAstroPlaceTime().getAzdt().toAstroLocalDate().printFormat();
		String timeText = radixData.getAstroPlaceTime().getAzdt().toAstroLocalTime().toString();
		// Early and late values of the zoned time get an " A" or " B" suffix; any other value
		// leaves the time unchanged.
		switch (radixData.getAstroPlaceTime().getAzdt().getEarlyLate()) {
			case early : {
				timeText += " A";
				break;
			}
			case late : {
				timeText += " B";
				break;
			}
			default : {
			}
		}
		String placeText = radixData.getAstroPlaceTime().place.name;
		String countryText = radixData.getAstroPlaceTime().place.getCountryName();
		// Date, time, place and country name are joined with the fixed connector words in this
		// literal.
		String dateTimePlaceText = dateText + " kl. " + timeText + " i " + placeText + ", " + countryText;

		// Draw date, time, place string
		g2.setFont(timeFont);
		textBounds = timeFont.getStringBounds(dateTimePlaceText, g2.getFontRenderContext());
		g2.drawString(dateTimePlaceText, (float)(centerX - textBounds.getCenterX()),
				(float)(dy - textBounds.getMinY()));
		dy += textBounds.getHeight() * 1.25;

		/*
		 * Draw UTC date time and zone string 
		 */
		// compose UTC date time and zone string
				String zoneOffset = radixData.getAstroPlaceTime().getAzdt().getOffset().getId();
				String utcText = radixData.getAstroPlaceTime().getAzdt().timeZoneShortName();
				String zoneText = radixData.getAstroPlaceTime().getAstroZoneId().toString();
				String utcZoneLocText = zoneOffset + " " + utcText 
							+ " (" + zoneText + ") "
							+ radixData.getAstroPlaceTime().getPlace().getLatitude()
							+ " " + radixData.getAstroPlaceTime().getPlace().getLongitude();

		// Draw UTC date time and zone string
		g2.setFont(utcFont);
		textBounds = utcFont.getStringBounds(utcZoneLocText, g2.getFontRenderContext());
		g2.drawString(utcZoneLocText, (float)(centerX - textBounds.getCenterX()),
				(float)(dy - textBounds.getMinY()));
		dy += textBounds.getHeight() * 1.25;
		
		/*
		 * Draw prediction time
		 */
		String predictionTimeText = predictionData.getPredictionTime().toString();
		g2.setFont(predictionTimeFont);
		textBounds = predictionTimeFont.getStringBounds(predictionTimeText, g2.getFontRenderContext());
		g2.drawString(predictionTimeText, (float)(centerX - textBounds.getCenterX()),
				(float)(dy - textBounds.getMinY()));
		dy += textBounds.getHeight() * 1.25;


		
		// Only the font is restored, because this method never changes the color.
		g2.setFont(oldFont);
	}


	@Override
	public void printCredit(Graphics2D g2, double centerX) {
		// Same layout rule as the header: one centered line whose top sits at dy = 0.
		initFont();
		Font oldFont = g2.getFont();
		
		double dy = 0;
		
		Color oldColor = g2.getColor();
		// The credit is drawn in gray, and both the font and the color are restored afterwards.
		g2.setColor(creditColor);
		/*
		 * Draw credit
		 */
		String creditText = "Created by Live Horoscope v. 2.0 [#424]";
		g2.setFont(creditFont);
		Rectangle2D textBounds = creditFont.getStringBounds(creditText, g2.getFontRenderContext());
		g2.drawString(creditText, (float)(centerX - textBounds.getCenterX()),
				(float)(dy - textBounds.getMinY()));
		dy += textBounds.getHeight() * 1.25;
		
		g2.setFont(oldFont);
		g2.setColor(oldColor);
	}

	private void initFont() {
		// The nameFont null check covers all six fonts, which are always created together; the
		// credit color has its own check.
		if (nameFont == null) {
			nameFont = new Font("SansSerif", Font.BOLD, 18);
			timeFont = new Font("SansSerif", Font.PLAIN, 14);
			utcFont = new Font("SansSerif", Font.ITALIC, 12);
			creditFont = new Font("SansSerif", Font.ITALIC, 10);
			predictionNameFont = new Font("SansSerif", Font.BOLD, 16);
			predictionTimeFont = new Font("SansSerif", Font.PLAIN, 12);
		}
		if (creditColor == null) {
			creditColor = Color.GRAY;
		}
	}
	
	/*
	 *******************************************************************
	 * MessageLinePrinter 
	 *******************************************************************
	 */

	/*
	 * Output message line
	 */
	protected void out(String format, Object... args) {
		// The arguments must match the format's specifiers, or String.format throws an
		// IllegalFormatException. The message is printed with the class name as a prefix.
		String message = String.format(format, args);
		System.out.println(getClass().getName() + ": " + message);
	}
	@Override
	public boolean messageEnabled() {
		// Always false, so callers that consult this flag treat messages from this drawer as
		// switched off.
		return false;
	}
}
