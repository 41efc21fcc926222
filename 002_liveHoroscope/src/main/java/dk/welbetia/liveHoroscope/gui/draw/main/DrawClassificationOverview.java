/*
 * Draws a chart summary panel and its header and credit texts. drawClassificationPane is the main
 * entry. It empties reusable planet sets keyed by element, dynamic, quadrant and hemisphere, and
 * refills them from the radix script's analysis planets. It then draws a left column stacked
 * top-down, where each section's start depends on how much the section above drew, followed by a
 * right-hand table of zodiac positions per perspective. Every drawing method restores the
 * transform, font or color it changes. printRadixAndPredictionData and printCredit are separate
 * entry points that create their fonts lazily through initFont.
 */
package dk.welbetia.liveHoroscope.gui.draw.main;

import dk.welbetia.liveHoroscope.astro.calc.GeoLocation;
import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.calc.SecondaryKind;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.calc.chart.PredictionChartCalculator;
import dk.welbetia.liveHoroscope.astro.calc.chart.RadixChartCalculator;
import dk.welbetia.liveHoroscope.astro.model.Perspective;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.astro.model.PlanetGroup;
import dk.welbetia.liveHoroscope.astro.model.aspect.AspectKind;
import dk.welbetia.liveHoroscope.astro.model.aspect.angle.AngularAspect;
import dk.welbetia.liveHoroscope.astro.model.data.PredictionData;
import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.astro.model.house.Hemisphere;
import dk.welbetia.liveHoroscope.astro.model.house.House;
import dk.welbetia.liveHoroscope.astro.model.house.Quadrant;
import dk.welbetia.liveHoroscope.astro.model.pattern.AngularAspectPatternAnalyzer;
import dk.welbetia.liveHoroscope.astro.model.pattern.PatternKind;
import dk.welbetia.liveHoroscope.astro.model.sign.Dynamic;
import dk.welbetia.liveHoroscope.astro.model.sign.Element;
import dk.welbetia.liveHoroscope.astro.text.AngleFormatter;
import dk.welbetia.liveHoroscope.astro.time.AstroZonedDateTime;
import dk.welbetia.liveHoroscope.geonames.Place;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.document.Document;
import dk.welbetia.liveHoroscope.gui.draw.DrawHemisphere;
import dk.welbetia.liveHoroscope.gui.draw.DrawQuadrant;
import dk.welbetia.liveHoroscope.gui.draw.symbol.DrawPattern;
import dk.welbetia.liveHoroscope.gui.draw.symbol.DrawPlanet;
import dk.welbetia.liveHoroscope.gui.draw.symbol.DrawSign;
import dk.welbetia.liveHoroscope.gui.panel.PeriodUnit;
import dk.welbetia.liveHoroscope.gui.settings.OrbisSettings;
import dk.welbetia.liveHoroscope.gui.settings.Settings;
import dk.welbetia.liveHoroscope.gui.settings.StyleSettings;
import dk.welbetia.liveHoroscope.script.PredictionScript;
import dk.welbetia.liveHoroscope.script.RadixScript;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.time.LocalDate;
import java.time.Period;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

public class DrawClassificationOverview {
    /**
     * Glyph drawn wherever a group holds no planets; zeroBounds is measured from the same
     * character so it can be centered.
     */
    private static final String ZERO_PLANETS = "\u2205";
    public static int WIDTH = 450;
    public static int HEIGHT = 550;

    /**
     * Counts and labels use this font, and retroBounds and zeroBounds are measured with it, so
     * changing it also changes how glyphs are centered.
     */
    private Font textFont = new Font(Font.SANS_SERIF, Font.BOLD, 8);
    /**
     * Radius of the quadrant and hemisphere symbols. It also sets spacing: each hemisphere slot is
     * 2 * r + 5 wide, and the rows below quadrants and hemispheres move down by r * 2 plus a gap.
     */
    private float r = 20;

    private final DrawPlanet drawPlanet;
    private final DrawSign drawSign;
    private final DrawHemisphere drawHemisphere;
    private final DrawQuadrant drawQuadrant;
    private final DrawPattern drawPattern;

    /**
     * These stay null until initFont runs, which happens at the start of both print methods.
     */
    private Color creditColor;
    private Font nameFont;
    private Font timeFont;
    private Font utcFont;
    private Font predictionNameFont;
    private Font predictionTimeFont;
    private Font creditFont;

    /**
     * Every enum constant gets a set in the constructor, so get() never returns null here; the
     * sets are reused and emptied at the start of each drawClassificationPane call.
     */
    private final Map<Element, EnumSet<Planet>> elementMap;
    private final Map<Dynamic, EnumSet<Planet>> dynamicMap;
    private final Map<Quadrant, EnumSet<Planet>> quadrantMap;
    private final Map<Hemisphere, EnumSet<Planet>> hemisphereMap;
    /**
     * Planets whose zodiac had negative angular velocity in the last classification;
     * drawHemispheres uses it to separate direct planets from retrograde ones.
     */
    private final EnumSet<Planet> retrogradeSet;
    /**
     * Measured once and used to center a glyph on a point by subtracting the bounds' center from
     * that point.
     */
    private final Rectangle2D retroBounds;
    private final Rectangle2D zeroBounds;
    private final Document<PredictionChartCalculator> predictionChartCalculatorDocument;

    public DrawClassificationOverview(final Document<PredictionChartCalculator> predictionChartCalculatorDocument) {
	super();
	this.predictionChartCalculatorDocument = predictionChartCalculatorDocument;

	drawPlanet = new DrawPlanet();

	drawSign = new DrawSign();
	final double factor = 0.90;
	// Signs are drawn at 1.8 times horizontal and 0.9 times vertical scale.
	drawSign.setScale((factor * 2), (factor * 1));

	drawHemisphere = new DrawHemisphere();
	drawHemisphere.setFillColor(Color.LIGHT_GRAY);
	drawQuadrant = new DrawQuadrant();
	drawQuadrant.setFillColor(Color.LIGHT_GRAY);
	drawPattern = new DrawPattern();

	// TreeMap keeps enum keys in declaration order; each constant is preset with an empty EnumSet.
	elementMap = new TreeMap<>();
	for (final Element element : Element.values()) {
	    elementMap.put(element, EnumSet.noneOf(Planet.class));
	}
	dynamicMap = new TreeMap<>();
	for (final Dynamic dynamic : Dynamic.values()) {
	    dynamicMap.put(dynamic, EnumSet.noneOf(Planet.class));
	}
	quadrantMap = new TreeMap<>();
	for (final Quadrant quadrant : Quadrant.values()) {
	    quadrantMap.put(quadrant, EnumSet.noneOf(Planet.class));
	}
	hemisphereMap = new TreeMap<>();
	for (final Hemisphere hemisphere : Hemisphere.values()) {
	    hemisphereMap.put(hemisphere, EnumSet.noneOf(Planet.class));
	}

	retrogradeSet = EnumSet.noneOf(Planet.class);

	// Bounds are measured with an identity transform, antialiasing and fractional metrics, because
	// no Graphics2D exists yet at construction time.
	final FontRenderContext fontRenderContext = new FontRenderContext(null, true, true);
	retroBounds = textFont.getStringBounds(new char[] {'R'}, 0, 1, fontRenderContext);
	zeroBounds = textFont.getStringBounds(new char[] {'\u2205'}, 0, 1, fontRenderContext);
    }

    /**
     * Reads the document's current content on every call, so each repaint reflects the latest
     * calculation. The sets are rebuilt before any drawing because every section reads them. The
     * left column's y positions chain together: quadrants start at 130, hemispheres move down only
     * if a quadrant was drawn, and patterns move down only if a hemisphere was drawn. The graphics
     * state is restored at the end.
     */
    public void drawClassificationPane(final Graphics2D g2d) {
	g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

	final PredictionChartCalculator predictionChartCalculator = predictionChartCalculatorDocument.getContent();
	final RadixChartCalculator radixChartCalculator = predictionChartCalculator.getRadixChartCalculator();
	final RadixScript radixScript = radixChartCalculator.getRadixScript();

	final Font oldFont = g2d.getFont();
	final Color oldColor = g2d.getColor();
	final AffineTransform oldTransform = g2d.getTransform();

	// The sets persist across calls, so without clearing they would accumulate planets from
	// earlier repaints.
	for (final Element element : Element.values()) {
	    elementMap.get(element).clear();
	}
	for (final Dynamic dynamic : Dynamic.values()) {
	    dynamicMap.get(dynamic).clear();
	}
	for (final Quadrant quadrant : Quadrant.values()) {
	    quadrantMap.get(quadrant).clear();
	}
	for (final Hemisphere hemisphere : Hemisphere.values()) {
	    hemisphereMap.get(hemisphere).clear();
	}
	retrogradeSet.clear();

	int classificationPlanetCount = 0;
	// Only entries with isPlanet() are counted. That count becomes the base for the quadrant
	// threshold in drawQuadrants.
	for (final PerspectivePlanet perspectivePlanet : radixScript.getAnalysisPlanets()) {
	    final Planet planet = perspectivePlanet.planet;
	    if (planet.isPlanet()) {
		classificationPlanetCount++;

		// The sign comes from the prediction calculator for the planet's own perspective, while
		// the house comes from the radix chart's houses.
		final Zodiac zodiac = predictionChartCalculator.getZodiac(perspectivePlanet);
		elementMap.get(zodiac.sign.element).add(planet);
		dynamicMap.get(zodiac.sign.dynamic).add(planet);
		// A velocity of exactly zero counts as direct.
		if (zodiac.angularVelocity < 0.0d) {
		    retrogradeSet.add(planet);
		}

		final House house = radixChartCalculator.houseAt(zodiac);
		quadrantMap.get(house.quadrant).add(planet);
		// Each planet is added to two hemisphere sets, one from the AC/DC pair and one from the
		// MC/IC pair, so the hemisphere sets together hold twice the planet count.
		hemisphereMap.get(house.hemisphereAcDc).add(planet);
		hemisphereMap.get(house.hemisphereMcIc).add(planet);
	    }
	}

	// Left column drawing position:
	float planetClassification_x = 5;
	float planetClassification_y = 10;

	// Draw planet classification.
	g2d.setColor(Color.BLACK);
	drawClassification(g2d, planetClassification_x, planetClassification_y);

	// Left column drawing position below the classification:
	float planetQuadrant_y = 130;
	float planetQuadrant_x = 5;

	// Draw planet quadrants.
	final int quadCount = drawQuadrants(g2d, classificationPlanetCount, planetQuadrant_y, planetQuadrant_x);

	// Left column drawing position below the quadrants:
	float planetHemisphere_y = planetQuadrant_y;
	float planetHemisphere_x = 5;
	// With r = 20 the hemisphere row moves from y 130 to 175 when at least one quadrant is shown.
	if (quadCount > 0) {
	    planetHemisphere_y = planetHemisphere_y + r * 2 + 5;
	}

	// Draw planet hemispheres.
	final int hemisphereDrawCount = drawHemispheres(g2d, planetHemisphere_x, planetHemisphere_y);

	// Left column drawing position below the hemispheres:
	float planetPattern_x = planetHemisphere_x;
	float planetPattern_y = planetHemisphere_y;
	// Moves down a further 2 * r + 15, for example from 175 to 230.
	if (hemisphereDrawCount > 0) {
	    planetPattern_y = planetPattern_y + r * 2 + 15;
	}

	// Compute planet aspect patterns.
	final List<AngularAspect<PlanetGroup, PlanetGroup>> groupAngularAspects = radixChartCalculator
		.getGroupAngularAspects();
	// A new analyzer is built from the radix group aspects on every repaint.
	final AngularAspectPatternAnalyzer<PlanetGroup> patternAnalyzer = new AngularAspectPatternAnalyzer<>(
		groupAngularAspects);

	// Draw patterns.
	drawPatterns(g2d, planetPattern_x, planetPattern_y, patternAnalyzer);

	g2d.setColor(oldColor);

	// Rightmost column drawing position:
	float planetZodiac_x = 110;
	float planetZodiac_y = 10;

	// Draw zodiac signs for planets.
	drawPlanetZodiacs(g2d, planetZodiac_x, planetZodiac_y);

	g2d.setTransform(oldTransform);
	g2d.setColor(oldColor);
	g2d.setFont(oldFont);
    }

    /**
     * Draws one row per pattern, 14 px apart, starting 5 px below the given y. Each row has a
     * pattern symbol colored by its aspect, followed by that pattern's planets. The counters are
     * AtomicInteger because the lambda can only capture effectively final locals. extraLine counts
     * wrapped lines across all patterns, so a wrap also pushes every later pattern down.
     */
    private int drawPatterns(final Graphics2D g2d, final float planetPattern_x, final float planetPattern_y,
	    final AngularAspectPatternAnalyzer<PlanetGroup> patternAnalyzer) {
	final float y0 = planetPattern_y + 5;
	final float dy = 14;
	final Color oldColor = g2d.getColor();
	final AffineTransform oldTransform = g2d.getTransform();
	final AtomicInteger extraLine = new AtomicInteger(0);
	final AtomicInteger patternIndex = new AtomicInteger(0);
	patternAnalyzer.forEach(pattern -> {
	    final PatternKind kind = pattern.kind;

	    // The first character of the pattern text selects the aspect kind, and therefore the
	    // symbol color.
	    final AspectKind aspect = AspectKind.getByPatternTextChar(kind.patternText.charAt(0));
	    g2d.translate(5, y0 + (patternIndex.get() + extraLine.get()) * dy);
	    g2d.setColor(OrbisSettings.getAspectColor(aspect));
	    drawPattern.drawPattern(g2d, kind);
	    g2d.setColor(oldColor);

	    // Planets follow the symbol after a 3 px gap, 10 px apart, with an extra 5 px between
	    // planet groups.
	    g2d.translate(3, 0);
	    int planetCount = 0;
	    for (final PlanetGroup planetGroup : pattern.objList) {
		for (final PerspectivePlanet perspectivePlanet : planetGroup.getPlanets()) {
		    planetCount++;
		    // Every 8th planet starts a new line at x 18 instead of stepping right. With 9
		    // planets, planets 1 to 7 share the first line and planets 8 and 9 go on the next.
		    if (planetCount % 8 == 0) {
			g2d.setTransform(oldTransform);
			extraLine.incrementAndGet();
			g2d.translate(18, y0 + (patternIndex.get() + extraLine.get()) * dy);
		    } else {
			g2d.translate(10, 0);
		    }
		    drawPlanet.drawPlanet(g2d, perspectivePlanet.planet);
		}
		g2d.translate(5, 0);
	    }
	    // The next pattern's row is positioned from the saved transform, not relative to where
	    // this row ended.
	    g2d.setTransform(oldTransform);
	    patternIndex.incrementAndGet();
	});
	g2d.setTransform(oldTransform);

	// Returns the number of patterns, not the number of lines including wraps.
	return patternAnalyzer.size();
    }

    /**
     * Starts at the center of the first symbol and visits hemispheres in enum order. The mark sits
     * r / 2 from the center, toward the hemisphere's side: AC left, DC right, MC up, IC down. An
     * empty set draws the zero glyph, and one planet draws that planet. With more planets, only
     * direct ones count: none gives the zero glyph, exactly one gives the zero glyph plus that
     * planet, and two or more draw nothing and take no slot. Returns the number of symbols drawn.
     */
    private int drawHemispheres(final Graphics2D g2d, final float x, final float y) {
	int hemisphereCount = 0;
	final AffineTransform oldTransform = g2d.getTransform();
	final Font oldFont = g2d.getFont();
	g2d.translate(x + r, y + r);
	g2d.setFont(textFont);
	for (final Hemisphere hemisphere : Hemisphere.values()) {
	    int sgn_x = 0;
	    int sgn_y = 0;
	    switch (hemisphere) {
	    case HEMI_AC:
		sgn_x = -1;
		break;
	    case HEMI_DC:
		sgn_x = 1;
		break;
	    case HEMI_MC:
		sgn_y = -1;
		break;
	    case HEMI_IC:
		sgn_y = 1;
		break;
	    }
	    final EnumSet<Planet> enumSet = hemisphereMap.get(hemisphere);
	    final boolean drawn;
	    if (enumSet.isEmpty()) {
		drawHemisphere.drawHemisphere(g2d, r, hemisphere);
		// Centers the glyph's bounds on the offset point; for HEMI_AC with r = 20 that point is
		// (-10, 0).
		final float dx = (float) (sgn_x * r / 2 - zeroBounds.getCenterX());
		final float dy = (float) (sgn_y * r / 2 - zeroBounds.getCenterY());
		g2d.drawString(ZERO_PLANETS, dx, dy);
		drawn = true;
	    } else if (enumSet.size() == 1) {
		final Planet planet = getFirst(enumSet);
		drawHemisphere.drawHemisphere(g2d, r, hemisphere);
		g2d.translate(sgn_x * r / 2, sgn_y * r / 2);
		drawPlanet.drawPlanet(g2d, planet);
		drawn = true;
	    } else {
		int directCount = 0;
		Planet directPlanet = null;
		for (final Planet planet : enumSet) {
		    if (!retrogradeSet.contains(planet)) {
			directCount++;
			directPlanet = planet;
		    }
		}
		// These offsets are computed from retroBounds, but the text drawn with them is the zero
		// glyph.
		final float dx = (float) (sgn_x * r / 2 - retroBounds.getCenterX());
		final float dy = (float) (sgn_y * r / 2 - retroBounds.getCenterY());
		if (directCount == 0) {
		    drawHemisphere.drawHemisphere(g2d, r, hemisphere);
		    g2d.drawString(ZERO_PLANETS, dx, dy);
		    drawn = true;
		} else if (directCount == 1) {
		    drawHemisphere.drawHemisphere(g2d, r, hemisphere);
		    // f pulls both marks toward the center so they fit together. For AC and DC the zero
		    // glyph goes r / 2 lower and the planet r / 2 higher; for MC and IC the glyph goes r /
		    // 2 right and the planet r / 2 left.
		    final float f = 0.8f;
		    if (hemisphere != Hemisphere.HEMI_MC && hemisphere != Hemisphere.HEMI_IC) {
			g2d.drawString(ZERO_PLANETS, f * dx, f * (dy + r / 2));
			g2d.translate(f * (sgn_x * r / 2), f * (sgn_y * r / 2 - r / 2));
			drawPlanet.drawPlanet(g2d, directPlanet);
			drawn = true;
		    } else {
			drawHemisphere.drawHemisphere(g2d, r, hemisphere);
			g2d.drawString(ZERO_PLANETS, f * (dx + r / 2), f * dy);
			g2d.translate(f * (sgn_x * r / 2 - r / 2), f * (sgn_y * r / 2));
			drawPlanet.drawPlanet(g2d, directPlanet);
			drawn = true;
		    }
		} else {
		    drawn = false;
		}
	    }
	    // Only drawn symbols take a slot; undrawn hemispheres leave no gap.
	    if (drawn) {
		hemisphereCount++;
		g2d.setTransform(oldTransform);
		// Places the next slot from the saved transform. With r = 20, slots are centered at x 25,
		// 70 and 115.
		g2d.translate(r + 5 + hemisphereCount * (2 * r + 5), y + r);
	    }
	}
	g2d.setTransform(oldTransform);
	g2d.setFont(oldFont);
	return hemisphereCount;
    }

    /**
     * A quadrant is drawn only if its planet count reaches half the classified count, using
     * integer division: 10 planets give a threshold of 5, and 7 planets give 3. With zero
     * classified planets the threshold is 0, so every quadrant is drawn. Returns how many were
     * drawn.
     */
    private int drawQuadrants(final Graphics2D g2d, final int classifiedPlanetCount, float planetQuadrant_y,
	    float planetQuadrant_x) {
	final float x = planetQuadrant_x;
	final float y = planetQuadrant_y;
	int quadCount = 0;
	final AffineTransform oldTransform = g2d.getTransform();
	final Font oldFont = g2d.getFont();
	g2d.setFont(textFont);
	g2d.translate(x + r, y + r);
	for (final Quadrant quadrant : Quadrant.values()) {
	    if (quadrantMap.get(quadrant).size() >= classifiedPlanetCount / 2) {
		drawQuadrant.drawQuadrant(g2d, r, quadrant);
		final int planetCount = quadrantMap.get(quadrant).size();
		float dx = -2;
		float dy = 4;
		// The count text starts at (-2, 4) from the center. QUAD_1 and QUAD_4 shift it 9 left,
		// plus 6 more for counts above 9, which are two digits wide; the others shift it 9 right.
		// For 12 planets in QUAD_1 the text lands at (-17, 13).
		if (quadrant == Quadrant.QUAD_1 || quadrant == Quadrant.QUAD_4) {
		    dx -= 9 + (planetCount > 9 ? 6 : 0);
		} else {
		    dx = dx + 9;
		}
		if (quadrant == Quadrant.QUAD_1 || quadrant == Quadrant.QUAD_2) {
		    dy = dy + 9;
		} else {
		    dy = dy - 9;
		}
		g2d.drawString(Integer.toString(planetCount), dx, dy);
		// The next quadrant steps 2 * r + x to the right, 45 px with the current arguments.
		g2d.translate(2 * r + x, 0);
		quadCount++;
	    }
	}
	g2d.setTransform(oldTransform);
	g2d.setFont(oldFont);
	return quadCount;
    }

    /**
     * Draws rows 15 px apart: four element rows, one blank row, then three dynamic rows, each in
     * its style color. Starting at y 10 the rows fall at 10, 25, 40, 55, then 85, 100 and 115,
     * which keeps them above the quadrants at 130.
     */
    private void drawClassification(final Graphics2D g2d, final float planetClassification_x,
	    final float planetClassification_y) {
	float y = planetClassification_y;
	final float x = planetClassification_x;
	final float dy = 15;
	final Color oldColor = g2d.getColor();
	final Font oldFont = g2d.getFont();
	g2d.setFont(textFont);
	g2d.setColor(StyleSettings.getElementColor(Element.AIR));
	drawClassificationRow(g2d, x, y, "Luft", elementMap.get(Element.AIR));
	y += dy;
	g2d.setColor(StyleSettings.getElementColor(Element.FIR));
	drawClassificationRow(g2d, x, y, "Ild", elementMap.get(Element.FIR));
	y += dy;
	g2d.setColor(StyleSettings.getElementColor(Element.WAT));
	drawClassificationRow(g2d, x, y, "Vand", elementMap.get(Element.WAT));
	y += dy;
	g2d.setColor(StyleSettings.getElementColor(Element.EAR));
	drawClassificationRow(g2d, x, y, "Jord", elementMap.get(Element.EAR));
	y += dy;
	y += dy;
	g2d.setColor(StyleSettings.getDynamicColor(Dynamic.CAR));
	drawClassificationRow(g2d, x, y, "Kard.", dynamicMap.get(Dynamic.CAR));
	y += dy;
	g2d.setColor(StyleSettings.getDynamicColor(Dynamic.FIX));
	drawClassificationRow(g2d, x, y, "Fast", dynamicMap.get(Dynamic.FIX));
	y += dy;
	g2d.setColor(StyleSettings.getDynamicColor(Dynamic.MUT));
	drawClassificationRow(g2d, x, y, "Bev.", dynamicMap.get(Dynamic.MUT));
	g2d.setColor(oldColor);
	g2d.setFont(oldFont);
    }

    /**
     * Draws the label at x. The value always goes at the fixed x of 50, regardless of x: the zero
     * glyph for no planets, the planet's symbol for one, or the count for more. Text baselines sit
     * 3 px below y, while the symbol is drawn at y itself.
     */
    private void drawClassificationRow(final Graphics2D g2d, final float x, final float y, final String string,
	    final EnumSet<Planet> enumSet) {
	final float xCount = 50;
	final float yOffText = 3;
	final AffineTransform oldTransform = g2d.getTransform();
	final Color oldColor = g2d.getColor();
	g2d.drawString(string, x, y + yOffText);
	if (enumSet.isEmpty()) {
	    g2d.drawString(ZERO_PLANETS, xCount, y + yOffText);
	} else if (enumSet.size() == 1) {
	    final Planet planet = getFirst(enumSet);
	    g2d.translate(xCount, y);
	    g2d.scale(1.0d, 1.0d);
	    drawPlanet.drawPlanet(g2d, planet);
	    // Resets color and transform so the next row draws in its own color at untranslated
	    // coordinates.
	    g2d.setColor(oldColor);
	    g2d.setTransform(oldTransform);
	} else {
	    g2d.drawString(Integer.toString(enumSet.size()), xCount, y + yOffText);
	}
    }

    /**
     * EnumSet iterates in ordinal order, so this returns the lowest-ordinal planet, or null when
     * the set is empty. Callers use it only when the set's size is 1.
     */
    private Planet getFirst(final EnumSet<Planet> enumSet) {
	for (final Iterator<Planet> iterator = enumSet.iterator(); iterator.hasNext();) {
	    final Planet planet = iterator.next();
	    return planet;
	}
	return null;
    }

    /**
     * Draws a grid, then one 15 px row per planet not in ignorePlanets, in Planet enum order. Each
     * row has the planet symbol followed by radix, helio, progressed and transit cells at x0 + 15,
     * + 90, + 165 and + 240. The radix and helio cells use the radix calculator, and the
     * progressed and transit cells use the prediction calculator. The secondary kind chooses the
     * colors.
     */
    private void drawPlanetZodiacs(final Graphics2D g2d, final float x0, final float y0) {
	float y = y0;
	final float dy = 15;
	final float yOffText = 3;
	final PredictionChartCalculator predictionChartCalculator = predictionChartCalculatorDocument.getContent();
	final RadixChartCalculator radixChartCalculator = predictionChartCalculator.getRadixChartCalculator();
	// The cast requires the main prediction script document to hold a PredictionScript; any other
	// content throws ClassCastException.
	final SecondaryKind secondaryKind = ((PredictionScript) LiveHoroscope.getInstance()
		.getMainPredictionScriptDocument().getContent()).getSecondaryKind();

	final Font oldFont = g2d.getFont();
	final Color oldColor = g2d.getColor();
	final AffineTransform oldTransform = g2d.getTransform();

	g2d.setFont(textFont);
	g2d.setColor(Color.LIGHT_GRAY);
	{
	    // With x0 = 110 the vertical lines fall at x 100, 120, 270 and 420, separating the symbol
	    // column from the others. The horizontal lines are at y 3, 212 and 545.
	    final int y1 = 3;
	    final int y2 = 212;
	    final int y3 = 545;
	    final int x1 = (int) (x0 - 10);
	    final int x2 = x1 + 20;
	    final int x3 = x1 + 170;
	    final int x4 = x1 + 320;

	    g2d.drawLine(x1, y1, x4, y1);
	    g2d.drawLine(x1, y2, x4, y2);
	    g2d.drawLine(x1, y3, x4, y3);
	    g2d.drawLine(x1, y1, x1, y3);
	    g2d.drawLine(x2, y1, x2, y3);
	    g2d.drawLine(x3, y1, x3, y3);
	    g2d.drawLine(x4, y1, x4, y3);
	}
	g2d.setColor(oldColor);

	// Planets in this set get no row and do not advance y.
	final EnumSet<Planet> ignorePlanets = EnumSet.noneOf(Planet.class);
	ignorePlanets.addAll(EnumSet.of(Planet.MEAN_NORTH_NODE, Planet.TRUE_NORTH_NODE));
	ignorePlanets.addAll(EnumSet.of(Planet.HOUSE_1, Planet.HOUSE_4, Planet.HOUSE_7, Planet.HOUSE_10));
	// points the Planet enum gained after this drawing was written (the prediction calculator has no progressed/transit zodiac for them)
	ignorePlanets.addAll(EnumSet.of(Planet.MEAN_SOUTH_NODE, Planet.TRUE_SOUTH_NODE, Planet.PARS_FUTURA, Planet.CONFIGURABLE_PARS_FORTUNA));

	// Skips individual cells per column. Each of the four column perspectives needs an entry,
	// because get() on a missing key returns null.
	final Map<Perspective, Set<Planet>> perspectiveIgnorePlanets = new TreeMap<>();
	perspectiveIgnorePlanets.put(Perspective.RADIX, Planet.NON_GEOCENTRIC_OBJECTS);
	perspectiveIgnorePlanets.put(Perspective.HELIO, Planet.NON_HELIOCENTRIC_OBJECTS);
	perspectiveIgnorePlanets.put(Perspective.PROGRESSED, EnumSet.of(Planet.EARTH));
	perspectiveIgnorePlanets.put(Perspective.TRANSIT,
		EnumSet.of(Planet.EARTH, Planet.AC, Planet.MC, Planet.PARS_FORTUNA));

	for (final Planet planet : Planet.values()) {
	    if (!ignorePlanets.contains(planet)) {
		float x = x0;
		g2d.translate(x, y);
		g2d.scale(1.0d, 1.0d);
		g2d.setColor(Settings.getDirectColor(Perspective.RADIX, secondaryKind));
		drawPlanet.drawPlanet(g2d, planet);
		g2d.setColor(oldColor);
		g2d.setTransform(oldTransform);
		x += 15;
		{
		    final Perspective perspective = Perspective.RADIX;
		    if (!perspectiveIgnorePlanets.get(perspective).contains(planet)) {
			final Zodiac zodiac = radixChartCalculator.getZodiac(PerspectivePlanet.of(perspective, planet));
			// A missing zodiac or an angle of exactly 0 leaves the cell empty.
			if (zodiac != null && zodiac.zodiacAngle != 0) {
			    drawZodiacRow(g2d, perspective, zodiac, x, y, yOffText, secondaryKind);
			}
		    }
		}

		x += 75;
		{
		    final Perspective perspective = Perspective.HELIO;
		    if (!perspectiveIgnorePlanets.get(perspective).contains(planet)) {
			final Zodiac zodiac = radixChartCalculator.getZodiac(PerspectivePlanet.of(perspective, planet));
			if (zodiac != null && zodiac.zodiacAngle != 0) {
			    drawZodiacRow(g2d, perspective, zodiac, x, y, yOffText, secondaryKind);
			}
		    }
		}

		x += 75;
		{
		    final Perspective perspective = Perspective.PROGRESSED;
		    if (!perspectiveIgnorePlanets.get(perspective).contains(planet)) {
			final Zodiac zodiac = predictionChartCalculator
				.getZodiac(PerspectivePlanet.of(perspective, planet));
			if (zodiac != null && zodiac.zodiacAngle != 0) {
			    drawZodiacRow(g2d, perspective, zodiac, x, y, yOffText, secondaryKind);
			}
		    }
		}

		x += 75;
		{
		    final Perspective perspective = Perspective.TRANSIT;
		    if (!perspectiveIgnorePlanets.get(perspective).contains(planet)
			    && planet != Planet.PARS_FORTUNA) {
			final Zodiac zodiac = predictionChartCalculator
				.getZodiac(PerspectivePlanet.of(perspective, planet));
			if (zodiac != null && zodiac.zodiacAngle != 0) {
			    drawZodiacRow(g2d, perspective, zodiac, x, y, yOffText, secondaryKind);
			}
		    }
		}
		y = y + dy;
	    }
	}
	g2d.setFont(oldFont);
	g2d.setColor(oldColor);
	g2d.setTransform(oldTransform);
    }

    /**
     * A velocity of zero or more uses the perspective's direct color; a negative one uses its
     * retrograde color and adds an R to the text. The sign symbol is drawn 60 px right of where
     * the text starts. The translation is then reversed so the caller's transform is back for the
     * next cell.
     */
    private void drawZodiacRow(final Graphics2D g2d, final Perspective perspective, final Zodiac zodiac,
	    final float x, final float y, final float yOffText, final SecondaryKind secondaryKind) {
	float xOffSign = 60;
	if (zodiac.angularVelocity >= 0) {
	    g2d.setColor(Settings.getDirectColor(perspective, secondaryKind));
	} else {
	    g2d.setColor(Settings.getRetrogradeColor(perspective, secondaryKind));
	}
	String text = AngleFormatter.ZODIAC_DD_MM_SS.format(zodiac.zodiacAngle);
	if (zodiac.angularVelocity < 0) {
	    text = text + "R";
	}
	g2d.drawString(text, x, y + yOffText);
	g2d.translate(x + xOffSign, y);
	drawSign.drawSign(g2d, zodiac.sign);
	g2d.translate(-(x + xOffSign), -y);
    }

    /**
     * Period.between counts only completed years, so one day before the twentieth anniversary the
     * age reads 19.
     */
    public String formatDateAge(final LocalDate startDate, final LocalDate date, final PeriodUnit dateUnit) {
	final Period age = Period.between(startDate, date);
	return String.format("%s %d år", dateUnit.format(date), age.getYears(), age.getMonths());
    }

    /**
     * Draws five centered lines from dy = 0 downward: name, local date, time and place, offset and
     * coordinates, prediction name, and prediction time. Each line is centered on centerX by
     * subtracting its bounds' center x, and its top is placed at dy by subtracting minY. After
     * each line dy grows by 1.25 times the line height, or twice the height after the coordinates
     * line to separate the prediction block.
     */
    public void printRadixAndPredictionData(final Graphics2D g2, final double centerX) {
	// Must run first, because the fonts stay null until it is called.
	initFont();
	final Font oldFont = g2.getFont();
	double dy = 0;
	final PredictionChartCalculator predictionChartCalculator = predictionChartCalculatorDocument.getContent();
	final PredictionData predictionData = predictionChartCalculator.getPredictionData();
	final RadixData radixData = predictionChartCalculator.getRadixChartCalculator().getRadixData();
	final AstroZonedDateTime radixAzdt = radixData.getAstroPlaceTime().getAzdt();
	final Place place = radixData.getAstroPlaceTime().getPlace();
	final GeoLocation geoLocation = radixData.getAstroPlaceTime().getGeoLocation();
	final String nameText = radixData.getName();
	g2.setFont(nameFont);
	Rectangle2D textBounds = nameFont.getStringBounds(nameText, g2.getFontRenderContext());
	g2.drawString(nameText, (float) (centerX - textBounds.getCenterX()), (float) (dy - textBounds.getMinY()));
	dy += 1.25 * textBounds.getHeight();
	final String timeText = radixAzdt.toAstroLocalDate() + " kl. " + radixAzdt.toAstroLocalTime() + " i "
		+ place.name + ", " + place.getCountryName();
	g2.setFont(timeFont);
	textBounds = timeFont.getStringBounds(timeText, g2.getFontRenderContext());
	g2.drawString(timeText, (float) (centerX - textBounds.getCenterX()), (float) (dy - textBounds.getMinY()));
	dy += 1.25 * textBounds.getHeight();
	final String utcText = radixAzdt.toUtcZonedDateTime().getOffset() + " ("
		+ radixAzdt.toUtcZonedDateTime().getOffset() + ") " + geoLocation.latitude + ", "
		+ geoLocation.longitude;
	g2.setFont(utcFont);
	textBounds = utcFont.getStringBounds(utcText, g2.getFontRenderContext());
	g2.drawString(utcText, (float) (centerX - textBounds.getCenterX()), (float) (dy - textBounds.getMinY()));
	dy += 2 * textBounds.getHeight();
	final String predictionNameText = predictionData.getPredictionName();
	g2.setFont(predictionNameFont);
	textBounds = predictionNameFont.getStringBounds(predictionNameText, g2.getFontRenderContext());
	g2.drawString(predictionNameText, (float) (centerX - textBounds.getCenterX()),
		(float) (dy - textBounds.getMinY()));
	dy += 1.25 * textBounds.getHeight();
	final String predictionTimeText = predictionData.getPredictionTime().toString();
	g2.setFont(predictionTimeFont);
	textBounds = predictionTimeFont.getStringBounds(predictionTimeText, g2.getFontRenderContext());
	g2.drawString(predictionTimeText, (float) (centerX - textBounds.getCenterX()),
		(float) (dy - textBounds.getMinY()));
	dy += 1.25 * textBounds.getHeight();

	g2.setFont(oldFont);
    }

    /**
     * Uses the same centering and top alignment as printRadixAndPredictionData, draws in
     * creditColor, and restores the caller's font and color afterward.
     */
    public void printCredit(final Graphics2D g2, final double centerX) {
	initFont();
	final Font oldFont = g2.getFont();
	double dy = 0;
	final Color oldColor = g2.getColor();
	g2.setColor(creditColor);
	final String logoText = "Created by Live Horoscope v. 2.0 [#424]";
	g2.setFont(creditFont);
	final Rectangle2D textBounds = creditFont.getStringBounds(logoText, g2.getFontRenderContext());
	g2.drawString(logoText, (float) (centerX - textBounds.getCenterX()), (float) (dy - textBounds.getMinY()));
	dy += 1.25 * textBounds.getHeight();

	g2.setFont(oldFont);
	g2.setColor(oldColor);
    }

    /**
     * Creates the fonts once. nameFont serves as the marker for all six because they are assigned
     * together.
     */
    private void initFont() {
	if (nameFont == null) {
	    nameFont = new Font(Font.SANS_SERIF, Font.BOLD, 16);
	    timeFont = new Font(Font.SANS_SERIF, Font.PLAIN, 12);
	    utcFont = new Font(Font.SANS_SERIF, Font.ITALIC, 10);

	    creditFont = new Font(Font.SANS_SERIF, Font.ITALIC, 8);

	    predictionNameFont = new Font(Font.SANS_SERIF, Font.BOLD, 16);
	    predictionTimeFont = new Font(Font.SANS_SERIF, Font.PLAIN, 12);
	}

	if (creditColor == null) {
	    creditColor = Color.GRAY;
	}
    }

    /**
     * Prints a formatted line to standard output, prefixed with the runtime class name.
     */
    protected void out(final String format, final Object... args) {
	System.out.println(getClass().getName() + ": " + String.format(format, args));
    }
}
