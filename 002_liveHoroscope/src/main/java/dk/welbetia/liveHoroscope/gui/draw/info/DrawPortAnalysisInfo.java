/*
 * Paints a side panel that sums up the main chart: how many planets fall in each element and
 * dynamic, which quadrants and hemispheres are stressed, and which aspect patterns link the
 * esoteric planets. drawInfo reads the current radix data and configuration from the LiveHoroscope
 * singleton each time it runs. It refills reusable sorted sets keyed by category, then paints
 * sections top to bottom while moving a running y cursor down. The category sets are built once in
 * the constructor and shared across calls, and each call clears them before filling. setChartLayer
 * picks which layer's planets and houses are analysed.
 */
package dk.welbetia.liveHoroscope.gui.draw.info;

import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.calc.Temporality;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.calc.context.RadixConfigContext;
import dk.welbetia.liveHoroscope.astro.calc.context.RadixContext;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.astro.model.aspect.Aspect;
import dk.welbetia.liveHoroscope.astro.model.aspect.AspectKind;
import dk.welbetia.liveHoroscope.astro.model.aspect.PlanetAngleAspectCollection;
import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.astro.model.house.Hemisphere;
import dk.welbetia.liveHoroscope.astro.model.house.House;
import dk.welbetia.liveHoroscope.astro.model.house.Quadrant;
import dk.welbetia.liveHoroscope.astro.model.pattern.AspectPatternAnalyzer;
import dk.welbetia.liveHoroscope.astro.model.pattern.PatternKind;
import dk.welbetia.liveHoroscope.astro.model.sign.Dynamic;
import dk.welbetia.liveHoroscope.astro.model.sign.Element;
import dk.welbetia.liveHoroscope.config.HoroscopeConfig;
import dk.welbetia.liveHoroscope.config.Layer;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.draw.DrawHemisphere;
import dk.welbetia.liveHoroscope.gui.draw.DrawQuadrant;
import dk.welbetia.liveHoroscope.gui.draw.symbol.DrawPattern;
import dk.welbetia.liveHoroscope.gui.draw.symbol.DrawPlanet;
import dk.welbetia.liveHoroscope.gui.settings.OrbisSettings;
import dk.welbetia.liveHoroscope.gui.settings.SettingsDocument;
import dk.welbetia.liveHoroscope.gui.settings.StyleSettings;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.JComponent;

public class DrawPortAnalysisInfo {

	/**
	 * Shown in a row's value column when no planet falls in that category.
	 */
	private static final String ZERO_PLANETS = "‒"; //FIGURE DASH

	/**
	 * Read once at construction, so later changes to the setting do not resize this panel; a
	 * factor of 2 gives a 300 by 1000 panel.
	 */
	private final int screenScaleFactor;
	public final int width;
	public final int height;
	/**
	 * Chooses the analysis planets, display planets and house map that drawInfo uses.
	 */
	private Layer layer = Layer.PERSON;
	private final Font textFont;

	private final DrawPattern drawPattern;
	private final DrawPlanet drawPlanet;
	private final DrawHemisphere drawHemisphere;
	private final DrawQuadrant drawQuadrant;

	/**
	 * Each map gets an empty set for every enum constant in the constructor, so get in drawInfo
	 * never returns null.
	 */
	private final Map<Element, SortedSet<PerspectivePlanet>> elementMap;
	private final Map<Dynamic, SortedSet<PerspectivePlanet>> dynamicMap;
	private final Map<Quadrant, SortedSet<PerspectivePlanet>> quadrantMap;
	private final Map<Hemisphere, SortedSet<PerspectivePlanet>> hemisphereMap;
	/**
	 * Holds planets with negative angular velocity; only the hemisphere section reads it, to tell
	 * direct planets from retrograde ones.
	 */
	private final SortedSet<PerspectivePlanet> retrogradeSet;

	private final SettingsDocument settingsDocument = LiveHoroscope.getInstance().getSettingsDocument();

	public DrawPortAnalysisInfo() {
		screenScaleFactor = settingsDocument.get().screenSettings.scaleFactor;
		
		this.width = 150 * screenScaleFactor;
		this.height = 500 * screenScaleFactor;
		textFont = new Font(Font.DIALOG, Font.BOLD, 12);

		drawHemisphere = new DrawHemisphere();
		drawHemisphere.setFillColor(new Color(250, 250, 250));
		drawQuadrant = new DrawQuadrant();
		drawQuadrant.setFillColor(new Color(250, 250, 250));

		drawPattern = new DrawPattern();
		drawPattern.setScale(2, 2);
		drawPattern.setPenWidth(1.5f);

		drawPlanet = new DrawPlanet();
		drawPlanet.setScale(1.5f, 1.5f);
		drawPlanet.setPenWidth(1.25f);

		elementMap = new TreeMap<>();
		for (Element element : Element.values()) {
			elementMap.put(element, new TreeSet<>());
		}
		dynamicMap = new TreeMap<>();
		for (Dynamic dynamic : Dynamic.values()) {
			dynamicMap.put(dynamic, new TreeSet<>());
		}
		quadrantMap = new TreeMap<>();
		for (Quadrant quadrant: Quadrant.values()) {
			quadrantMap.put(quadrant, new TreeSet<>());
		}
		hemisphereMap = new TreeMap<>();
		for (Hemisphere hemisphere: Hemisphere.values()) {
			hemisphereMap.put(hemisphere, new TreeSet<>());
		}

		retrogradeSet = new TreeSet<>();


	}

	public Layer getChartLayer() {
		return layer;
	}
	public void setChartLayer(Layer layer) {
		this.layer = layer;
	}

	public void drawInfo(Graphics2D g2d, JComponent component) {
		
		// All later coordinates are written at factor 1 and grow through this scale on the passed
		// graphics.
		if (screenScaleFactor>1) {
			g2d.scale(screenScaleFactor, screenScaleFactor);
		}
		
		RadixData radixData = LiveHoroscope.getInstance().getMainRadixDataDocument().getContent();
		RadixContext radixContext = LiveHoroscope.getInstance().getRadixContext(radixData);
		HoroscopeConfig config = LiveHoroscope.getInstance().getMainHoroscopeConfigDoc().getContent();
		RadixConfigContext radixConfigContext = radixContext.getRadixConfigContext(config);

		// Clear
		for (Element element : Element.values()) {
			// The sets are kept between calls, so they must be emptied here or planets from the
			// previous paint would be counted again.
			elementMap.get(element).clear();
		}
		for (Dynamic dynamic : Dynamic.values()) {
			dynamicMap.get(dynamic).clear();
		}
		for (Quadrant quadrant: Quadrant.values()) {
			quadrantMap.get(quadrant).clear();
		}
		for (Hemisphere hemisphere: Hemisphere.values()) {
			hemisphereMap.get(hemisphere).clear();
		}

		// Fill maps
		retrogradeSet.clear();
		Set<PerspectivePlanet> analysisPlanets = radixConfigContext.getAnalysisPlanets(layer);
		int classifiedPlanetCount = 0;
		for (PerspectivePlanet perspectivePlanet : analysisPlanets) {
			// Only entries whose planet passes isPlanet are sorted into categories, and
			// classifiedPlanetCount counts just these for the quadrant threshold below.
			if (perspectivePlanet.planet.isPlanet()) {
				classifiedPlanetCount++;
				// Find zodiacSignPosition
				Zodiac zodiac = radixConfigContext.getEphemeris().getPlanet(perspectivePlanet.toCentriciyPlanet(Temporality.RADIX));
				elementMap.get(zodiac.sign.element).add(perspectivePlanet);
				dynamicMap.get(zodiac.sign.dynamic).add(perspectivePlanet);
				if (zodiac.angularVelocity < 0) {
					retrogradeSet.add(perspectivePlanet);
				}
				House house = radixConfigContext.getHouseMap(layer).findHouseAt(zodiac);
				quadrantMap.get(house.quadrant).add(perspectivePlanet);
				// Each planet lands in two hemisphere sets, one on the AC/DC axis and one on the
				// MC/IC axis, so these sets overlap.
				hemisphereMap.get(house.hemisphereAcDc).add(perspectivePlanet);
				hemisphereMap.get(house.hemisphereMcIc).add(perspectivePlanet);
			}
		}

		// x and y form a layout cursor with a row height dy of 22; y starts at 16 because
		// drawString places text on its baseline.
		float x = 5;
		float dx;
		float y = 16;
		float dy = 22;

		// Paint
		Color oldColor = g2d.getColor();
		Font oldFont = g2d.getFont();
		g2d.setFont(textFont);

		g2d.setColor(StyleSettings.getElementColor(Element.AIR));
		// Element rows use a fixed order, each drawn in that element's colour; the labels are the
		// visible text.
		drawRow(g2d, component, y, "Luft", elementMap.get(Element.AIR));
		y += dy;
		g2d.setColor(StyleSettings.getElementColor(Element.FIR));
		drawRow(g2d, component, y, "Ild", elementMap.get(Element.FIR));
		y += dy;
		g2d.setColor(StyleSettings.getElementColor(Element.WAT));
		drawRow(g2d, component, y, "Vand",elementMap.get(Element.WAT));
		y += dy;
		g2d.setColor(StyleSettings.getElementColor(Element.EAR));
		drawRow(g2d, component, y, "Jord", elementMap.get(Element.EAR));

		// Two steps leave one empty row between the element block and the dynamic block.
		y += dy;
		y += dy;

		g2d.setColor(StyleSettings.getDynamicColor(Dynamic.CAR));
		drawRow(g2d, component, y, "Kard.", dynamicMap.get(Dynamic.CAR));
		y += dy;
		g2d.setColor(StyleSettings.getDynamicColor(Dynamic.FIX));
		drawRow(g2d, component, y, "Fast", dynamicMap.get(Dynamic.FIX));
		y += dy;
		g2d.setColor(StyleSettings.getDynamicColor(Dynamic.MUT));
		drawRow(g2d, component, y, "Bev.", dynamicMap.get(Dynamic.MUT));
		y += dy;

		// The colour is restored here, so quadrant and hemisphere glyphs draw in the caller's
		// colour.
		g2d.setColor(oldColor);

		x = 5;
		float y0 = y;

		// Paint quadrants
		int i = 0;
		int quadrantCount = 0;
		// Each drawn quadrant shifts the transform right, so it is saved here and restored after
		// the loop.
		AffineTransform af = g2d.getTransform();
		for (Quadrant quadrant : Quadrant.values()) {
			// On the first pass only, y moves down by dy + x = 27 and the origin moves to (27, y),
			// the centre of the first glyph.
			if (i++ == 0) {
				y += dy + x;
				g2d.translate(x + dy, y);
			}
			// The threshold uses integer division: with 7 classified planets, 7 / 2 = 3, so every
			// quadrant holding 3 or more is drawn, each placed 2 * dy + x = 49 to the right of the
			// last. With no classified planets the threshold is 0 and all quadrants are drawn.
			if (quadrantMap.get(quadrant).size() >= classifiedPlanetCount / 2) {
				drawQuadrant.drawQuadrant(g2d, dy, quadrant);
				int count = quadrantMap.get(quadrant).size();
				float dx0 = -2;
				float dy0 = 4;
				// These offsets put the count beside the glyph's side; for QUAD_1 and QUAD_4 a
				// count above 9 moves 6 further left to fit two digits.
				if (quadrant == Quadrant.QUAD_1 || quadrant == Quadrant.QUAD_4) {
					dx0 -= 9 + (count > 9 ? 6:0);
				} else {
					dx0 += 9;
				}
				if (quadrant == Quadrant.QUAD_1 || quadrant == Quadrant.QUAD_2) {
					dy0 += 9;
				} else {
					dy0 -= 9;
				}
				g2d.drawString(Integer.toString(count), dx0, dy0);
				g2d.translate(2 * dy + x, 0);
				quadrantCount++;
			}
		}
		g2d.setTransform(af);
		if (i > 0) {
			y += dy;
		}
		// If no quadrant was drawn, the section takes no vertical space.
		if (quadrantCount == 0 ) {
			y = y0;
		}

		// Paint hemispheres
		y0 = y;
		i = 0;
		int hemisphereCount = 0;
		af = g2d.getTransform();
		for (Hemisphere hemisphere : Hemisphere.values()) {
			if (i++ == 0) {
				y += dy + x;
				g2d.translate(x + dy, y);
			}
			dx = -2;
			float dy0 = 4;
			// These offsets put the marker on the side of the glyph that matches the hemisphere.
			switch (hemisphere) {
			case HEMI_AC:
				dx -= 10;
				break;
			case HEMI_DC:
				dx += 10;
				break;
			case HEMI_MC:
				dy0 -= 10;
				break;
			case HEMI_IC:
				dy0 += 10;
				break;
			}
			SortedSet<PerspectivePlanet> pset = hemisphereMap.get(hemisphere);
			// Cases: empty shows "÷", one planet shows its glyph, several all retrograde show "R",
			// exactly one direct shows that planet plus "R", and two or more direct draw nothing.
			if (pset.isEmpty()) {
				// Draw empty
				drawHemisphere.drawHemisphere(g2d, dy, hemisphere);
				g2d.drawString("÷", dx, dy0);
			} else {
				if (pset.size() == 1) {
					drawHemisphere.drawHemisphere(g2d, dy, hemisphere);
					PerspectivePlanet pp = getFirst(pset);
					drawPlanet.drawPlanet(g2d, pp.planet, (int)dx, (int)dy0);
				} else {
					// Count direct planets
					int direct = 0;
					Planet pd = null;
					for (PerspectivePlanet pp : pset) {
						if (!retrogradeSet.contains(pp)) {
							direct++;
							pd = pp.planet;
						}
					}
					if (direct == 0) {
						drawHemisphere.drawHemisphere(g2d, dy, hemisphere);
						g2d.drawString("R", dx, dy0);
					} else if (direct == 1) {
						drawHemisphere.drawHemisphere(g2d, dy, hemisphere);
						// For MC and IC the planet and "R" sit side by side; for AC and DC the
						// planet sits above the "R".
						if (hemisphere == Hemisphere.HEMI_MC || hemisphere == Hemisphere.HEMI_IC) {
							drawHemisphere.drawHemisphere(g2d, dy, hemisphere);
							drawPlanet.drawPlanet(g2d, pd, (int)(dx - 5), (int)(dy0 - 3));
							g2d.drawString("R", dx + 7, dy0);
						} else {
							drawHemisphere.drawHemisphere(g2d, dy, hemisphere);
							drawPlanet.drawPlanet(g2d, pd, (int)(dx + 2), (int)(dy0 - 13));
							g2d.drawString("R", dx - 3, dy0 + 9);
						}
					} else {
						// Skips the translate and the count, so the next hemisphere is drawn in
						// this slot.
						continue;
					}
				}
			}
			g2d.translate(2 * dy + x, 0);
			hemisphereCount++;
		}
		g2d.setTransform(af);
		y += dy;
		// If no hemisphere was drawn, the section's vertical space is taken back.
		if (hemisphereCount == 0) {
			y = y0;
		}
		y += 4;

		// From here y0 is a fixed vertical offset of 12, and dx is the 14-unit step between planet
		// glyphs.
		float offX = 16;
		y0 = 12;
		dx = 14;

		// Paint patterns
		Set<PerspectivePlanet> planetSet = radixConfigContext.getDisplayPlanets(layer);
		// removeIf works on this new TreeSet, so the set from getDisplayPlanets is left as it was.
		planetSet = new TreeSet<>(planetSet);
		planetSet.removeIf(perspectivePlanet -> !Planet.ESOTERIC_PLANETS.contains(perspectivePlanet.planet));
		// Keeps only the kinds found in both PRIMARY and PRIMARY_BI_TRI.
		Set<AspectKind> aspectKinds = EnumSet.copyOf(AspectKind.PRIMARY);
		aspectKinds.removeIf(aspectKind -> !AspectKind.PRIMARY_BI_TRI.contains(aspectKind));
		// The lambda below needs an effectively final reference because planetSet is reassigned
		// above.
		final Set<PerspectivePlanet> planetSetF = planetSet;
		// The source is fed each analysis planet that is also in the filtered set, along with its
		// radix position.
		PlanetAngleAspectCollection stelliumAspectSource = new PlanetAngleAspectCollection(planetSet, aspectKinds, (consumer) -> {
			analysisPlanets.forEach(perspectivePlanet -> {
				if (planetSetF.contains(perspectivePlanet)) {
					consumer.accept(perspectivePlanet, radixConfigContext.getEphemeris().getPlanet(perspectivePlanet.toCentriciyPlanet(Temporality.RADIX)));
				}
			});
		});
		Map<AspectKind, List<Aspect<Set<PerspectivePlanet>, Set<PerspectivePlanet>>>> stelliumAspectMap = new TreeMap<>();
		for (AspectKind aspectKind : stelliumAspectSource.getAspectKinds()) {
			stelliumAspectSource.visitStelliumAspects(aspectKind, (aspect) -> {
				// Groups the stellium aspects by kind, creating each list the first time its kind
				// appears.
				List<Aspect<Set<PerspectivePlanet>, Set<PerspectivePlanet>>> aspectList = stelliumAspectMap.get(aspectKind);
				if (aspectList == null) {
					aspectList = new ArrayList<>();
					stelliumAspectMap.put(aspectKind, aspectList);
				}
				aspectList.add(aspect);
			});
		}

		AspectPatternAnalyzer<Set<PerspectivePlanet>> planetAspectPatternAnalyzer = new AspectPatternAnalyzer<>(stelliumAspectMap);
		for (PatternKind patternKind : planetAspectPatternAnalyzer.patternMap.keySet()) {
			for (List<Aspect<Set<PerspectivePlanet>, Set<PerspectivePlanet>>> pattern : planetAspectPatternAnalyzer.patternMap.get(patternKind)) {
				// The first character of the pattern text decides the aspect, and with it the
				// colour and the quintile/septile check.
				AspectKind aspect = AspectKind.getByPatternTextChar(patternKind.patternText.charAt(0));
				// Quintile and septile patterns are shown only when the radix settings allow it.
				if ((aspect.equals(AspectKind.QUINTILE) || aspect.equals(AspectKind.SEPTILE)) && ! settingsDocument.get().radixSettings.showQuintileSeptile) {
					continue;
				}
				g2d.setColor(OrbisSettings.getAspectColor(aspect));
				float x0 = x + offX;
				drawPattern.drawPattern(g2d, patternKind, x + 5, y + y0 + 5);
				g2d.setColor(Color.BLACK);
				x0 += 7;
				int j = 0;
				// The TreeSet joins the planets from both sides of every aspect in the pattern,
				// sorted and without duplicates.
				Set<PerspectivePlanet> patternPlanetSet = new TreeSet<>();
				pattern.forEach((a) -> {patternPlanetSet.addAll(a.t1);patternPlanetSet.addAll(a.t2);});
				for (PerspectivePlanet planet : patternPlanetSet) {
					j++;
					// After every six glyphs the row wraps; the 7th planet gives 7 % 6 == 1 and
					// starts a new line.
					if (j > 1 && j % 6 == 1) {
						x0 = x + offX + 7;
						y += dy;
					}
					drawPlanet.drawPlanet(g2d, planet.planet, x0 + 5, y + y0 + 5);
					x0 += dx;
				}
				// Each pattern ends one row lower, so the next pattern starts on its own line.
				y += dy;
			}
		}
		g2d.setFont(oldFont);
		g2d.setColor(oldColor);

	}

	/**
	 * Draws the label at x = 5, then at x = 50 either the dash, the single planet's glyph (raised
	 * 5 to line up with the text baseline), or the planet count.
	 */
	private void drawRow(Graphics2D g2d, JComponent component, float y, String text, SortedSet<PerspectivePlanet> planetSet) {

		float x = 5;
		float x2 = 50;
		g2d.drawString(text, x, y);
		if (planetSet.isEmpty()) {
			String s = ZERO_PLANETS;
			g2d.drawString(s, x2, y);
		} else if (planetSet.size() == 1) {
			PerspectivePlanet pp = getFirst(planetSet);
			drawPlanet.drawPlanet(g2d, pp.planet, (int)(x2 + 5), (int)(y - 5));
		} else {
			String s = Integer.toString(planetSet.size());
			g2d.drawString(s, x2, y);
		}

	}

	private PerspectivePlanet getFirst(SortedSet<PerspectivePlanet> set) {
		// first() is only reached here for sets of size one; a null set gives null.
		return set != null ? set.first() : null;
	}

	/**
	 * Prints a formatted message prefixed with the runtime class name.
	 */
	protected void out(String format, Object... args) {		
	    System.out.println(getClass().getName() + ": " + String.format(format, args));
	}

}
