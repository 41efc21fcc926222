/*
 * Paints a side panel that classifies the planets of a radix chart. It groups them by element, by
 * Dynamic, by quadrant and by hemisphere, then lists aspect patterns found among the esoteric
 * planets. Each call to drawClassification takes the current chart from the document, clears and
 * refills the reusable grouping maps, and paints sections top to bottom while moving a single y
 * cursor. drawRow and getFirst help it paint rows. If no chart is ready yet, it logs through out
 * and returns without painting.
 */
package dk.welbetia.liveHoroscope.gui.draw.info;

import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.calc.chart.RadixChartCalculator;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.astro.model.aspect.Aspect;
import dk.welbetia.liveHoroscope.astro.model.aspect.AspectKind;
import dk.welbetia.liveHoroscope.astro.model.aspect.PlanetAngleAspectCollection;
import dk.welbetia.liveHoroscope.astro.model.house.Hemisphere;
import dk.welbetia.liveHoroscope.astro.model.house.House;
import dk.welbetia.liveHoroscope.astro.model.house.Quadrant;
import dk.welbetia.liveHoroscope.astro.model.pattern.AspectPatternAnalyzer;
import dk.welbetia.liveHoroscope.astro.model.pattern.PatternKind;
import dk.welbetia.liveHoroscope.astro.model.sign.Dynamic;
import dk.welbetia.liveHoroscope.astro.model.sign.Element;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.document.Document;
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
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.JComponent;

/**
 * Holds the grouping collections as instance state that each draw call clears and refills, so
 * their contents only reflect the most recent call.
 */
public class DrawClassificationInfo {
    //----------------------------------------------------------------------------------------------
    // Properties
    //----------------------------------------------------------------------------------------------

    private static final String ZERO_PLANETS = "\u2012"; //Figure dash

    /**
     * Captured once from the settings at construction, so a later change to the scale factor does
     * not affect an existing instance.
     */
    private final int screenScaleFactor;

    /**
     * Panel size after scaling: the base size of 150 by 500 is multiplied by the scale factor, so
     * a factor of 2 gives 300 by 1000.
     */
    public final int width;
    public final int height;

    private final Font textFont;
    /**
     * Symbol painters with fixed scale and pen width set in the constructor; drawPattern is drawn
     * larger than drawPlanet.
     */
    private final DrawPattern drawPattern;
    private final DrawPlanet drawPlanet;
    private final DrawHemisphere drawHemisphere;
    private final DrawQuadrant drawQuadrant;

    /**
     * Every enum constant is put as a key in the constructor, so get() on these maps never returns
     * null during drawing. The TreeSets keep planets in their natural order, which decides which
     * planet getFirst returns and the order in which symbols are drawn.
     */
    private final Map<Element, SortedSet<PerspectivePlanet>> elementMap;
    private final Map<Dynamic, SortedSet<PerspectivePlanet>> dynamicMap;
    private final Map<Quadrant, SortedSet<PerspectivePlanet>> quadrantMap;
    private final Map<Hemisphere, SortedSet<PerspectivePlanet>> hemisphereMap;
    /**
     * Planets whose angular velocity was negative in the last draw; used to split hemisphere
     * members into direct and retrograde.
     */
    private final SortedSet<PerspectivePlanet> retrogradeSet;


    /**
     * Read again on every draw; its content is null until the chart has been calculated.
     */
    private final Document<RadixChartCalculator> radixChartCalculatorDocument;
    private final SettingsDocument settingsDocument;

    //----------------------------------------------------------------------------------------------
    // Construction
    //----------------------------------------------------------------------------------------------

    public DrawClassificationInfo(final Document<RadixChartCalculator> radixChartCalculatorDocument) {
        this.radixChartCalculatorDocument = radixChartCalculatorDocument;
        // The settings document is taken from the application singleton. showHouse and
        // showQuintileSeptile are read from it on each draw, so changes to them take effect on the
        // next paint.
        this.settingsDocument = LiveHoroscope.getInstance().getSettingsDocument();
        this.screenScaleFactor = settingsDocument.get().screenSettings.scaleFactor;

        this.width = 150 * screenScaleFactor;
        this.height = 500 * screenScaleFactor;

        this.textFont = new Font("Dialog", Font.BOLD, 12);
        drawHemisphere = new DrawHemisphere();
        drawHemisphere.setFillColor(new Color(250, 250, 250));
        drawQuadrant = new DrawQuadrant();
        drawQuadrant.setFillColor(new Color(250, 250, 250));
        drawPattern =  new DrawPattern();
        drawPattern.setScale(2.0, 2.0);
        drawPattern.setPenWidth(1.5d);
        drawPlanet =  new DrawPlanet();
        drawPlanet.setScale(1.5, 1.5);
        drawPlanet.setPenWidth(1.25d);

        // Pre-fills one empty set per enum constant so the draw loop can add members without
        // checking for missing keys.
        this.elementMap = new TreeMap<>();
        for(Element element : Element.values()) {
            elementMap.put(element, new TreeSet<>());
        }

        this.dynamicMap = new TreeMap<>();
        for(Dynamic dynamic : Dynamic.values()) {
            dynamicMap.put(dynamic, new TreeSet<>());
        }

        this.quadrantMap = new TreeMap<>();
        for(Quadrant quadrant : Quadrant.values()) {
            quadrantMap.put(quadrant, new TreeSet<>());
        }

        this.hemisphereMap = new TreeMap<>();
        for(Hemisphere hemisphere : Hemisphere.values()) {
            hemisphereMap.put(hemisphere, new TreeSet<>());
        }

        this.retrogradeSet = new TreeSet<>();
    }

    //----------------------------------------------------------------------------------------------
    // Public methods
    //----------------------------------------------------------------------------------------------

    public void drawClassification(final Graphics2D g2d, final JComponent component) {

        // Scaling is applied only for factors above 1. All coordinates below are therefore in the
        // unscaled 150 by 500 layout.
        if(screenScaleFactor > 1) {
            g2d.scale(screenScaleFactor, screenScaleFactor);
        }

        final RadixChartCalculator radixChartCalculator = radixChartCalculatorDocument.getContent();
        if(radixChartCalculator == null) {
            // Logs the current time and leaves the graphics font and colour untouched.
            out("%s: Radix not ready.", LocalTime.now());
            return;
        }
        // Gates both the quadrant and hemisphere sections; the element, Dynamic and pattern
        // sections are always drawn.
        final boolean drawHouses = settingsDocument.get().radixSettings.showHouse;

        // The sets are reused, so they must be emptied before refilling, or planets from an
        // earlier chart would be counted twice.
        for (Element element : Element.values()) {
            elementMap.get(element).clear();
        }
        for (Dynamic dynamic : Dynamic.values()) {
            dynamicMap.get(dynamic).clear();;
        }
        for (Quadrant quadrant : Quadrant.values()) {
            quadrantMap.get(quadrant).clear();
        }
        for (Hemisphere hemisphere : Hemisphere.values()) {
            hemisphereMap.get(hemisphere).clear();
        }
        retrogradeSet.clear();
        int planetCount = 0;

        // Only entries whose planet reports isPlanet() are classified and counted; other analysis
        // points are skipped and do not raise planetCount.
        for (PerspectivePlanet perspectivePlanet : radixChartCalculator.getRadixScript().getAnalysisPlanets()) {
            if(perspectivePlanet.planet.isPlanet()) {
                planetCount++;
                final Zodiac zodiac = radixChartCalculator.getPlanetMap().get(perspectivePlanet);
                elementMap.get(zodiac.sign.element).add(perspectivePlanet);
                dynamicMap.get(zodiac.sign.dynamic).add(perspectivePlanet);
                // A negative angular velocity marks the planet as retrograde; a velocity of
                // exactly zero is treated as direct.
                if(zodiac.angularVelocity < 0.0) {
                    retrogradeSet.add(perspectivePlanet);
                }

                // The house supplies the quadrant and two hemispheres, one from the AC/DC pair and
                // one from the MC/IC pair. Each planet therefore lands in two hemisphere sets, and
                // those sets together hold twice planetCount entries.
                final House house = radixChartCalculator.houseAt(zodiac);
                quadrantMap.get(house.quadrant).add(perspectivePlanet);
                hemisphereMap.get(house.hemisphereAcDc).add(perspectivePlanet);
                hemisphereMap.get(house.hemisphereMcIc).add(perspectivePlanet);
            }
        }

        // y is the text baseline of the first row and dy is the row pitch. The element rows fall
        // at 16, 38, 60 and 82, the Dynamic rows at 126, 148 and 170, and the cursor then stands
        // at 192.
        float y = 16;

        final float dy = 22;

        final Color oldColor = g2d.getColor();
        final Font oldFont = g2d.getFont();
        g2d.setFont(textFont);

        g2d.setColor(StyleSettings.getElementColor(Element.AIR));
        drawRow(g2d, component, y, "Luft", elementMap.get(Element.AIR));
        y += dy;
        g2d.setColor(StyleSettings.getElementColor(Element.FIR));
        drawRow(g2d, component, y, "Ild", elementMap.get(Element.FIR));
        y += dy;
        g2d.setColor(StyleSettings.getElementColor(Element.WAT));
        drawRow(g2d, component, y, "Vand", elementMap.get(Element.WAT));
        y += dy;
        g2d.setColor(StyleSettings.getElementColor(Element.EAR));
        drawRow(g2d, component, y, "Jord", elementMap.get(Element.EAR));

        y += dy; // Add space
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
        // Restores the colour saved before the rows, so the quadrant and hemisphere glyphs are not
        // tinted with the last Dynamic colour.
        g2d.setColor(oldColor);

        // Serves as the left margin and also as the extra gap added between symbol slots.
        float xText = 5;
        // Draw quadrants (as horisontal line).
        {
            // Remembers the cursor so the whole section's vertical space can be taken back if
            // nothing is drawn.
            final float yQuad = y;
            int drawCount = 0;
            if(drawHouses)
            {
                int xCount = 0;
                // Each drawn quadrant shifts the origin right, so the transform is saved here and
                // restored after the loop to undo the accumulated translations.
                final AffineTransform oldTransform = g2d.getTransform();
                for (Quadrant quadrant : Quadrant.values()) {
                    if (xCount++ == 0) { // Start new line
                        // Only the first constant starts the line, so all quadrants share one row,
                        // centred dy + xText (27) below the cursor, with the origin at x 27. Each
                        // drawn glyph then moves the origin 49 to the right.
                        y += dy + xText;
                        g2d.translate(xText + dy, y);
                    }
                    // planetCount / 2 uses integer division: with 7 planets the threshold is 3,
                    // and with 10 it is 5. With no planets the threshold is 0, so every quadrant
                    // qualifies.
                    if (quadrantMap.get(quadrant).size() >= planetCount / 2) { // Only quadrants holding at least half the planets.
    
                        drawQuadrant.drawQuadrant(g2d, dy, quadrant);
    
                        int count = quadrantMap.get(quadrant).size();
                        float xCountText = -2;
                        float yCountText = 4;
                        // The count label sits beside the glyph. For QUAD_1 and QUAD_4 it sits
                        // left, at x -11, or -17 when the count has two digits so it stays clear
                        // of the glyph. For the other quadrants it sits right, at x 7. Its y is 13
                        // for QUAD_1 and QUAD_2 and -5 for the others.
                        if(!(quadrant == Quadrant.QUAD_1 || quadrant == Quadrant.QUAD_4)) {
                            xCountText += 9;
                        } else {
                            xCountText -= 9 + (count > 9 ? 6 : 0);
                        }
                        if(!(quadrant == Quadrant.QUAD_1 || quadrant == Quadrant.QUAD_2)) {
                            yCountText -= 9;
                        } else {
                            yCountText += 9;
                        }
                        g2d.drawString(Integer.toString(count), xCountText, yCountText);
    
                        g2d.translate(2 * dy + xText, 0);
                        drawCount++;
                    }
                }
                g2d.setTransform(oldTransform);
                if(xCount > 0) {
                    y += dy; // Add space
                }
            }
            if(drawCount == 0) {
                y = yQuad; // No quadrants to draw. Remove space.
            }
        }
        // Draw hemispheres (as horisontal line).
        {
            // Works like the quadrant section, but each hemisphere decides on its own whether it
            // has something to show.
            final float yHemisphere = y;
            int drawCount = 0;
            if(drawHouses)
            {
                int xCount = 0;
                final AffineTransform oldTransform = g2d.getTransform();
                for(Hemisphere hemisphere : Hemisphere.values()) {
                    if(xCount++ == 0) { // Start new line
                        y += dy + xText;
                        g2d.translate(xText + dy, y);
                    }
                    float xCountText = -2;
                    float yCountText = 4;
                    // Puts the label outside the side of the glyph that the hemisphere names: x
                    // -12 for AC, x 8 for DC, y -6 for MC, and y 14 for IC.
                    switch (hemisphere) {
                    case HEMI_AC:
                        xCountText -= 10;
                        break;
                    case HEMI_DC:
                        xCountText += 10;
                        break;
                    case HEMI_MC:
                        yCountText -= 10;
                        break;
                    case HEMI_IC:
                        yCountText += 10;
                        break;
                    default:
                        break;
                    }
    
                    boolean draw = false;
                    final SortedSet<PerspectivePlanet> planetSet = hemisphereMap.get(hemisphere);
                    // An empty hemisphere is shown with a division sign in place of a count.
                    if (planetSet.isEmpty()) { // Divide
                        drawHemisphere.drawHemisphere(g2d, dy, hemisphere);
                        g2d.drawString("\u00f7", xCountText, yCountText);
                        draw = true;
                    } else if(planetSet.size() != 1) { // De-convolute multiple planets in same hemisphere. Multiple direct is not drawn.
                        // Counts the planets that are not retrograde. direcPlanet is only used
                        // when exactly one is direct, so it is then that single planet.
                        int direct = 0;
                        Planet direcPlanet = null;
                        for (PerspectivePlanet perspectivePlanet : planetSet) {
                            if(!retrogradeSet.contains(perspectivePlanet)) {
                                direct++;
                                direcPlanet = perspectivePlanet.planet;
                            }
                        }
                        // When no member is direct, only the letter R marks the hemisphere and no
                        // planet symbols are drawn.
                        if(direct == 0) { // All retrograde
                            drawHemisphere.drawHemisphere(g2d, dy, hemisphere);
                            g2d.drawString("R", xCountText, yCountText);
                            draw = true;
                        } else if(direct == 1) { // One direct, rest retrograde
                            drawHemisphere.drawHemisphere(g2d, dy, hemisphere);
                            if(hemisphere == Hemisphere.HEMI_MC || hemisphere == Hemisphere.HEMI_IC) {
                                // Draw any planet as retrograde at end (right hand side).
                                drawHemisphere.drawHemisphere(g2d, dy, hemisphere);
                                drawPlanet.drawPlanet(g2d, direcPlanet, (int)(xCountText - 5), (int)(yCountText - 3));
                                g2d.drawString("R", xCountText + 7, yCountText);
                            } else {
                                drawHemisphere.drawHemisphere(g2d, dy, hemisphere);
                                drawPlanet.drawPlanet(g2d, direcPlanet, (int)(xCountText + 2), (int)(yCountText - 13));
                                g2d.drawString("R", xCountText - 3, yCountText + 9);
                            }
                            draw = true;
                        }
                    } else {
                        // Exactly one member: its symbol is drawn at the label position instead of
                        // a count.
                        drawHemisphere.drawHemisphere(g2d, dy, hemisphere);
                        final PerspectivePlanet planet = getFirst(planetSet);
                        drawPlanet.drawPlanet(g2d, planet.planet, (int)xCountText, (int)yCountText);
                        draw = true;
                    }
                    // The origin moves on only when something was drawn, so skipped hemispheres,
                    // such as those with two or more direct planets, leave no gap in the row.
                    if(draw) {
                        g2d.translate(2 * dy + xText, 0);
                        drawCount++;
                    }
                }
                g2d.setTransform(oldTransform);
                // Unlike the quadrant section, this space is added whenever houses are shown; the
                // check below takes it back if nothing was drawn.
                y += dy; // Add space
            }
            if(drawCount == 0) {
                y = yHemisphere; // No hemispheres to draw. Remove space.
            }
        }

        // Small extra gap before the pattern list.
        y += 4;

        // Aspect pattern
        float xOff = 16;
        // Offsets for the pattern list: the pattern glyph is drawn at x 10, and planet symbols
        // start at x 33 and step 14 to the right.
        float yOff = 12;
        float xDelta = 14;

        // Builds a new sorted set from the display planets, so removing non-esoteric planets here
        // does not change the script's own collection.
        final SortedSet<PerspectivePlanet> esoterics = new TreeSet<>(radixChartCalculator.getRadixScript().getDisplayPlanets());
        esoterics.removeIf(p -> !Planet.ESOTERIC_PLANETS.contains(p.planet));

        // EnumSet.copyOf produces a separate set, so trimming it to the kinds also found in
        // PRIMARY_BI_TRI leaves AspectKind.PRIMARY unchanged.
        final Set<AspectKind> aspectKinds = EnumSet.copyOf(AspectKind.PRIMARY);
        aspectKinds.removeIf(a -> !AspectKind.PRIMARY_BI_TRI.contains(a));

        // The producer feeds each analysis planet that is also in the esoteric set, together with
        // its zodiac position from the chart's planet map.
        final PlanetAngleAspectCollection aspectCollection =
                new PlanetAngleAspectCollection(esoterics, aspectKinds,
                        (producer) -> radixChartCalculator.getRadixScript().getAnalysisPlanets().forEach((p) -> {
                    if(esoterics.contains(p)) {
                        producer.accept(p, radixChartCalculator.getPlanetMap().get(p));
                    }
                }));

        // Groups stellium aspects by aspect kind in key order. A kind's list is created the first
        // time one of its aspects is visited, so kinds with no aspects get no entry.
        final Map<AspectKind, List<Aspect<Set<PerspectivePlanet>, Set<PerspectivePlanet>>>> map = new TreeMap<>();
        for (AspectKind aspectKind : aspectCollection.getAspectKinds()) {
            aspectCollection.visitStelliumAspects(aspectKind, aspect -> {

                List<Aspect<Set<PerspectivePlanet>, Set<PerspectivePlanet>>> list  =
                        map.get(aspectKind);
                if(list == null) {
                    list = new ArrayList<>();
                    map.put(aspectKind, list);
                }
                list.add(aspect);
            });
        }

        final AspectPatternAnalyzer<Set<PerspectivePlanet>> planetAspectPatternAnalyzer =
                new AspectPatternAnalyzer<>(map);

        // Each pattern occurrence, one list of aspects, gets its own block of rows, one or more,
        // below the previous one.
        for (PatternKind patternKind : planetAspectPatternAnalyzer.patternMap.keySet()) {
            for (final List<Aspect<Set<PerspectivePlanet>, Set<PerspectivePlanet>>> list : planetAspectPatternAnalyzer.patternMap.get(patternKind)) {

                // The first character of the pattern text selects the aspect kind that gives the
                // colour. Quintile and septile patterns are skipped entirely unless the radix
                // setting allows them.
                final AspectKind aspect = AspectKind.getByPatternTextChar(patternKind.patternText.charAt(0));
                if(aspect.equals(AspectKind.QUINTILE) || aspect.equals(AspectKind.SEPTILE)) {
                    if (!settingsDocument.get().radixSettings.showQuintileSeptile) {
                        continue;
                    }
                }

                g2d.setColor(OrbisSettings.getAspectColor(aspect));
                float x = xText + xOff;
                drawPattern.drawPattern(g2d, patternKind, xText + 5, y + yOff + 5);

                // Only the pattern glyph is coloured; the planet symbols that follow are drawn in
                // black.
                g2d.setColor(Color.BLACK);

                x += 7;

                int idx = 0;
                // Collects the planets on both sides of every aspect in the pattern. The TreeSet
                // drops duplicates and sorts them, so each planet is drawn once.
                Set<PerspectivePlanet> planetSet = new TreeSet<>();
                list.forEach(r -> {
                    planetSet.addAll(r.t1);
                    planetSet.addAll(r.t2);
                });
                for (PerspectivePlanet perspectivePlanet : planetSet) {
                    idx++;
                    // Wraps after every six symbols: the 7th and 13th planets start a new line one
                    // dy lower, back at the first symbol column.
                    if(idx > 1 && idx % 6 == 1) {
                        x = xText + xOff + 7;
                        y += dy;
                    }
                    drawPlanet.drawPlanet(g2d, perspectivePlanet.planet, x + 5, y + yOff + 5);
                    x += xDelta;
                }

                // Moves the cursor below this pattern's last line of symbols before the next
                // pattern.
                y += dy;
            }
        }

        // Restores the font and colour the caller had set; the scale applied at the start stays on
        // the graphics context.
        g2d.setFont(oldFont);
        g2d.setColor(oldColor);
    }

    /**
     * Paints a label at x 5 and, at x 50 on the same baseline, an indicator chosen by set size: a
     * figure dash for none, the planet's symbol for exactly one, or the count for two or more.
     */
    private void drawRow(final Graphics2D g2d, final JComponent component, final float y, final String text, final SortedSet<PerspectivePlanet> planetSet) {
        final float xText = 5;
        final float xCount = 50;
        g2d.drawString(text, xText, y);
        if(planetSet.isEmpty()) {
            g2d.drawString(ZERO_PLANETS, xCount, y);
        } else if(planetSet.size() == 1) {
            final PerspectivePlanet planet = getFirst(planetSet);
            // The symbol is offset by 5 right and 5 up so it sits level with the text baseline.
            drawPlanet.drawPlanet(g2d, planet.planet, (int)(xCount + 5), (int)(y - 5));
        } else {
            g2d.drawString(Integer.toString(planetSet.size()), xCount, y);
        }
    }

    /**
     * Returns null only for a null set. An empty SortedSet throws from first(), so the callers
     * only pass sets they have already checked to hold exactly one element.
     */
    private PerspectivePlanet getFirst(final SortedSet<PerspectivePlanet> planetSet) {
        return planetSet != null ?
                planetSet.first() :
                null;
    }

    /**
     * Writes to standard output, prefixing the message with the fully qualified class name so log
     * lines can be traced to this painter.
     */
    protected void out(final String format, Object... args)
    {
        System.out.println(this.getClass().getName() + ": " + String.format(format, args));
    }
}
