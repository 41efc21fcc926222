/*
 * Draws a list of the aspect patterns found among the planet groups of the current radix chart,
 * one row per pattern. Each row shows the pattern symbol, in the colour of the aspect kind,
 * followed by the planet glyphs of every group in the pattern. If the radix data is not ready, it
 * logs a message and draws nothing. After drawing, width and height hold the extent that was
 * actually used, so callers can size the surrounding area.
 */
package dk.welbetia.liveHoroscope.gui.draw;

import dk.welbetia.liveHoroscope.astro.calc.chart.RadixChartCalculator;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.astro.model.PlanetGroup;
import dk.welbetia.liveHoroscope.astro.model.aspect.AspectKind;
import dk.welbetia.liveHoroscope.astro.model.aspect.angle.AngularAspect;
import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.astro.model.pattern.AngularAspectPattern;
import dk.welbetia.liveHoroscope.astro.model.pattern.AngularAspectPatternAnalyzer;
import dk.welbetia.liveHoroscope.gui.document.Document;
import dk.welbetia.liveHoroscope.gui.draw.symbol.DrawPattern;
import dk.welbetia.liveHoroscope.gui.draw.symbol.DrawPlanet;
import dk.welbetia.liveHoroscope.gui.images.PatternSymbolsTiledImage;
import dk.welbetia.liveHoroscope.gui.settings.OrbisSettings;
import dk.welbetia.liveHoroscope.script.PresentationScript;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.time.LocalTime;
import java.util.List;

import javax.swing.JComponent;

/**
 * The width and height fields start at 250 by 400 and are replaced by the measured extent after
 * each call to drawInfoPatterns.
 */
public class DrawRadixChartInfoPatterns {

	/** The bounding box width of the drawing. */
	public int width;

	/** The bounding box height of the drawing. */
	public int height;
	
	
	private final Font textFont;
	
	private final DrawPattern drawPattern;
	private final DrawPlanet drawPlanet;

	private final Document<RadixChartCalculator> radixChartCalculatorDocument;

	/**
	 * Construct a DrawRadixChartInfoPatterns instance.
	 */
	public DrawRadixChartInfoPatterns(
			Document<PresentationScript> presentationScriptDocument,
			Document<RadixChartCalculator> radixChartCalculatorDocument) {

		this.radixChartCalculatorDocument = radixChartCalculatorDocument;
		
		this.width = 250;
		this.height = 400;

		double scale = 1.50;
		textFont = new Font(Font.DIALOG, Font.BOLD, 12);

		new PatternSymbolsTiledImage(scale);
		drawPattern = new DrawPattern();
		drawPattern.setScale(2.00, 2.00);
		drawPattern.setPenWidth(1.5);

		drawPlanet = new DrawPlanet();
		drawPlanet.setScale(1.5, 1.5);
		drawPlanet.setPenWidth(1.25);
	}

	/**
	 * Draw the aspect patterns.
	 *
	 * @param g2d - the 2D graphics context to draw on.
	 */
	public void drawInfoPatterns(Graphics2D g2d, JComponent component) {
		// The calculator is fetched again on every draw, so changes to the document's content show
		// up on the next repaint.
		RadixChartCalculator radixChartCalculator = radixChartCalculatorDocument.getContent();

		RadixData radixData = radixChartCalculator.getRadixData();
		if (radixData == null) {
			out("%s: Radix not ready.", LocalTime.now());
			return;
		}

		List<AngularAspect<PlanetGroup, PlanetGroup>> groupAspectList = radixChartCalculator.getGroupAngularAspects();
		AngularAspectPatternAnalyzer<PlanetGroup> patternAnalyzer = AngularAspectPatternAnalyzer.of(groupAspectList);

		float y = 2.0f;

		Color oldColor = g2d.getColor();
		Font oldFont = g2d.getFont();

		g2d.setFont(textFont);
		
		float offX = 16.0f;
		float offY = 12.0f;
		float dx = 14.0f;
		float xText = 5.0f;
		
		float maxX = 0.0f;
		float maxY = 0.0f;
		
		for (AngularAspectPattern<PlanetGroup> ptn : patternAnalyzer) {

			// The first character of the pattern's text picks the aspect kind, and that kind sets
			// the symbol colour.
			AspectKind aspect = AspectKind.getByPatternTextChar(ptn.kind.patternText.charAt(0));

			g2d.setColor(OrbisSettings.getAspectColor(aspect));
			float x = xText + offX;
			drawPattern.drawPattern(g2d, ptn.kind, xText + 5.0f, y + offY + 5.0f);

			g2d.setColor(Color.BLACK);
			x += 7.0f;

			// Each planet advances x by 14 pixels, and each group adds a 7-pixel gap; two
			// single-planet groups end at x = 21 + 7 + 14 + 7 + 14 + 7 = 70.
			for (PlanetGroup g : ptn.objList) {
				for (PerspectivePlanet pp : g.getPlanets()) {
					drawPlanet.drawPlanet(g2d, pp.planet, x + 5.0f, y + offY + 5.0f);
					x += dx;
				}
				x += 0.5 * dx;
			}
			maxX = Math.max(maxX, x);
			y += 20.0f;
		}
		// With no patterns, the height is 2 and the width is 0; each pattern row adds 20 pixels.
		maxY = Math.max(maxY, y);

		this.width = (int) maxX;
		this.height = (int) maxY;
		
		g2d.setFont(oldFont);
		g2d.setColor(oldColor);
	}



	/**
	 * Prints the formatted message to standard output, prefixed with the class name.
	 */
	protected void out(String format, Object... args) {
		System.out.println(getClass().getName() + ": " + String.format(format, args));
	}
}
