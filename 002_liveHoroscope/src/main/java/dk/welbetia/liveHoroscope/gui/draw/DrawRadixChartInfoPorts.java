/*
 * Sorts the radix chart's planets into groups and draws them as a narrow info panel of rows and
 * small diagrams. The constructor builds one reusable empty planet set for each element, dynamic,
 * quadrant and hemisphere. Each drawInfoPort call clears those sets, picks a centricity from the
 * analysis planets and refills the sets from the calculator's planet map. It then paints, top to
 * bottom, element rows, dynamic rows and, when houses are shown, quadrant and hemisphere diagrams.
 * The sets are instance state, so they hold the results of the latest call between draws.
 */
package dk.welbetia.liveHoroscope.gui.draw;

import dk.welbetia.liveHoroscope.astro.calc.Centricity;
import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.calc.Temporality;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.calc.chart.RadixChartCalculator;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.astro.model.house.Hemisphere;
import dk.welbetia.liveHoroscope.astro.model.house.House;
import dk.welbetia.liveHoroscope.astro.model.house.Quadrant;
import dk.welbetia.liveHoroscope.astro.model.sign.Dynamic;
import dk.welbetia.liveHoroscope.astro.model.sign.Element;
import dk.welbetia.liveHoroscope.gui.document.Document;
import dk.welbetia.liveHoroscope.gui.draw.symbol.DrawPattern;
import dk.welbetia.liveHoroscope.gui.draw.symbol.DrawPlanet;
import dk.welbetia.liveHoroscope.gui.images.PatternSymbolsTiledImage;
import dk.welbetia.liveHoroscope.gui.images.PlanetSymbolsTiledImage;
import dk.welbetia.liveHoroscope.gui.settings.StyleSettings;
import dk.welbetia.liveHoroscope.script.PresentationScript;
import dk.welbetia.liveHoroscope.script.RadixScript;
import dk.welbetia.liveHoroscope.util.ExceptionReporter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.time.LocalTime;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.JComponent;

public class DrawRadixChartInfoPorts {

    /**
     * Supplies the calculator whose content is read again on every draw, so each call sees its
     * current planets and houses.
     */
    private final Document<RadixChartCalculator> radixChartCalculatorDocument;

    /**
     * Read on every draw only for the show-houses flag, which decides whether quadrant and
     * hemisphere data is collected and drawn.
     */
    private final Document<PresentationScript> presentationScriptDocument;

    /**
     * Set once in the constructor to a fixed 150 by 300.
     */
    public final int width;
    public final int height;

    private final Font textFont;

    /**
     * Drawn in a row's count column when the row's set holds no planets.
     */
    private static final String ZERO_PLANETS = "\u2012";

    private final PlanetSymbolsTiledImage planetSymbolsTiledImage;

    private final DrawPattern drawPattern;
    private final DrawPlanet drawPlanet;
    private final DrawHemisphere drawHemisphere;
    private final DrawQuadrant drawQuadrant;

    /**
     * Recomputed at the start of every drawInfoPort, before the port planets are chosen, so it
     * reflects only the latest call.
     */
    private Centricity portCentricity;

    /**
     * Each map gets one set per constant of its key enum in the constructor, and draws only clear
     * those sets. Because of this, get() on any constant never returns null.
     */
    private final Map<Element, EnumSet<Planet>> elementMap;
    private final Map<Dynamic, EnumSet<Planet>> dynamicMap;
    private final Map<Quadrant, EnumSet<Planet>> quadrantMap;
    private final Map<Hemisphere, EnumSet<Planet>> hemisphereMap;
    /**
     * Planets whose zodiac angular velocity was negative in the latest draw, used to tell
     * retrograde from direct planets in the hemisphere diagrams.
     */
    private final EnumSet<Planet> retrogradeSet;

    public DrawRadixChartInfoPorts(final Document<PresentationScript> presentationScriptDocument, final Document<RadixChartCalculator> radixChartCalculatorDocument) {
        this.radixChartCalculatorDocument = radixChartCalculatorDocument;
        this.presentationScriptDocument = presentationScriptDocument;

        // Scale of the planet symbol tiles, matching the 1.5 scale given to drawPlanet below.
        final double tiledImageScale = 1.5d;

        this.width = 150;
        this.height = 300;
        this.textFont = new Font("Dialog", Font.BOLD, 12);

        this.planetSymbolsTiledImage = new PlanetSymbolsTiledImage(tiledImageScale);
        new PatternSymbolsTiledImage(tiledImageScale);

        this.drawHemisphere = new DrawHemisphere();
        this.drawHemisphere.setFillColor(new Color(250, 250, 250));
        this.drawQuadrant = new DrawQuadrant();
        this.drawQuadrant.setFillColor(new Color(250, 250, 250));
        this.drawPattern = new DrawPattern();
        this.drawPattern.setScale(2d, 2d);
        this.drawPattern.setPenWidth(1.5d);
        this.drawPlanet = new DrawPlanet();
        this.drawPlanet.setScale(1.5d, 1.5d);
        this.drawPlanet.setPenWidth(1.25d);

        // TreeMap keeps the keys in enum declaration order, and every key is filled before use.
        this.elementMap = new TreeMap<>();
        for (Element element : Element.values()) {
            elementMap.put(element, EnumSet.noneOf(Planet.class));
        }

        this.dynamicMap = new TreeMap<>();
        for (Dynamic dynamic : Dynamic.values()) {
            dynamicMap.put(dynamic, EnumSet.noneOf(Planet.class));
        }

        this.quadrantMap = new TreeMap<>();
        for (Quadrant quadrant : Quadrant.values()) {
            quadrantMap.put(quadrant, EnumSet.noneOf(Planet.class));
        }

        this.hemisphereMap = new TreeMap<>();
        for (Hemisphere hemisphere : Hemisphere.values()) {
            hemisphereMap.put(hemisphere, EnumSet.noneOf(Planet.class));
        }

        this.retrogradeSet = EnumSet.noneOf(Planet.class);
    }

    public void drawInfoPort(final Graphics2D g2d, final JComponent component) {
        // Calculator content, script and planet map are fetched fresh on each call; radixData is
        // the readiness test below.
        final RadixChartCalculator radixChartCalculator = radixChartCalculatorDocument.getContent();
        final RadixData radixData = radixChartCalculator.getRadixData();
        final RadixScript radixScript = radixChartCalculator.getRadixScript();
        final SortedMap<PerspectivePlanet, Zodiac> planetMap = radixChartCalculator.getPlanetMap();

        // When the radix is not computed yet, a timestamped line is printed and nothing is drawn.
        // The sets keep their previous contents.
        if (radixData == null) {
            out("%s: Radix not ready.", LocalTime.now());
            return;
        }
        final boolean showHouses = presentationScriptDocument.getContent().getShowHouses();

        /* --------------------------------------------
         * Reset lists.
         */

        for (Element element : Element.values()) {
            this.elementMap.get(element).clear();
        }
        for (Dynamic dynamic : Dynamic.values()) {
            this.dynamicMap.get(dynamic).clear();
        }
        for (Quadrant quadrant : Quadrant.values()) {
            this.quadrantMap.get(quadrant).clear();
        }
        for (Hemisphere hemisphere : Hemisphere.values()) {
            this.hemisphereMap.get(hemisphere).clear();
        }
        this.retrogradeSet.clear();

        // The centricity must be chosen before detectPortPlanets, which keeps only analysis
        // planets of that centricity.
        this.portCentricity = detectPortCentricity(radixScript.getAnalysisPlanets());

        /* --------------------------------------------
         * Phase #1:
         *
         * Iterate through planets and update lists.
         */

        final Set<PerspectivePlanet> portPlanets = detectPortPlanets(this.portCentricity, radixScript.getAnalysisPlanets());
        // Counts only planets actually found in the planet map; it is the base for the quadrant
        // threshold below.
        int classifiedPlanetCount = 0;
        for (PerspectivePlanet pp : portPlanets) {
            if (planetMap.containsKey(pp)) {
                classifiedPlanetCount++;
                final Zodiac zodiac = planetMap.get(pp);

                // Sets hold the bare Planet, so two perspectives of the same planet in one group
                // count once.
                this.elementMap.get(zodiac.sign.element).add(pp.planet);
                this.dynamicMap.get(zodiac.sign.dynamic).add(pp.planet);

                if (zodiac.angularVelocity < 0d) {
                    this.retrogradeSet.add(pp.planet);
                }

                if (showHouses) {
                    // House data is gathered only when houses are shown; otherwise the quadrant
                    // and hemisphere sets stay empty from the reset. Each planet lands in one
                    // AC/DC hemisphere and one MC/IC hemisphere, so every planet appears in two
                    // hemisphere sets.
                    final House house = radixChartCalculator.houseAt(zodiac);
                    this.quadrantMap.get(house.quadrant).add(pp.planet);
                    this.hemisphereMap.get(house.hemisphereAcDc).add(pp.planet);
                    this.hemisphereMap.get(house.hemisphereMcIc).add(pp.planet);
                }
            } else {
                // A port planet missing from the map is reported and skipped; it adds nothing to
                // the count or any set, and drawing goes on.
                ExceptionReporter.report(new IllegalArgumentException(new StringBuilder()
                    .append("Planet ").append(pp)
                    .append(" not found in radixScriptCalculator.planetMap."
                    ).toString()));
            }
        }

        /* --------------------------------------------
         * Phase #2:
         *
         * Draw dignity element port.
         */

        float y = 16f;
        // y is the text baseline, starting at 16, and each row moves down by dy = 22.
        final float dy = 22f;

        // Caller's color and font are saved here and restored at the end so the panel leaves the
        // Graphics2D as it found it.
        final Color oldColor = g2d.getColor();
        final Font oldFont = g2d.getFont();
        g2d.setFont(this.textFont);

        /* --------------------------------------------
         * Draw elements.
         */

        g2d.setColor(StyleSettings.getElementColor(Element.AIR));
        // Element rows are drawn in this fixed order, each in its element color with the label
        // passed as given.
        drawRow(g2d, component, y, "Luft", this.elementMap.get(Element.AIR));
        y += dy;

        g2d.setColor(StyleSettings.getElementColor(Element.FIR));
        drawRow(g2d, component, y, "Ild", this.elementMap.get(Element.FIR));
        y += dy;

        g2d.setColor(StyleSettings.getElementColor(Element.WAT));
        drawRow(g2d, component, y, "Vand", this.elementMap.get(Element.WAT));
        y += dy;

        g2d.setColor(StyleSettings.getElementColor(Element.EAR));
        drawRow(g2d, component, y, "Jord", this.elementMap.get(Element.EAR));
        y += dy;

        /* --------------------------------------------
         * Draw dynamics.
         */

        y += dy;

        // The y step just above leaves one empty row between the element and dynamic blocks.
        g2d.setColor(StyleSettings.getDynamicColor(Dynamic.CAR));
        drawRow(g2d, component, y, "Kard.", this.dynamicMap.get(Dynamic.CAR));
        y += dy;

        g2d.setColor(StyleSettings.getDynamicColor(Dynamic.FIX));
        drawRow(g2d, component, y, "Fast", this.dynamicMap.get(Dynamic.FIX));
        y += dy;

        g2d.setColor(StyleSettings.getDynamicColor(Dynamic.MUT));
        drawRow(g2d, component, y, "Bev.", this.dynamicMap.get(Dynamic.MUT));
        y += dy;

        // Color is reset to the caller's so the quadrant and hemisphere diagrams use it.
        g2d.setColor(oldColor);

        /* --------------------------------------------
         * Quadrants.
         */

        final float xText = 5f;
        final float quadY0 = y;
        int q;
        // This loop body runs at most once and ends in break. q counts drawn quadrants and decides
        // below whether y keeps its advance.
        for (q = 0; q == 0;) {
            if (showHouses) {
                int i = 0;
                AffineTransform af = g2d.getTransform();
                for (Quadrant quadrant : Quadrant.values()) {
                    // Only on the first quadrant, the origin moves down one row plus margin and
                    // right to the first diagram's centre.
                    if (i++ == 0) {
                        y += dy + xText;
                        g2d.translate(xText + dy, y);
                    }
                    // Integer division sets the threshold: with 7 classified planets, 7 / 2 = 3,
                    // so only quadrants holding at least 3 planets are drawn. With 0 planets every
                    // quadrant passes, since 0 >= 0.
                    if (this.quadrantMap.get(quadrant).size() >= classifiedPlanetCount / 2) {
                        this.drawQuadrant.drawQuadrant(g2d, dy, quadrant);

                        int playetCount = this.quadrantMap.get(quadrant).size();
                        float xx = -2f;
                        float yy = 4f;
                        // The count is placed on the quadrant's side. QUAD_1 and QUAD_4 shift it
                        // left, a further 6 when the count has two digits, and QUAD_1 and QUAD_2
                        // move it down. For example, 10 planets in QUAD_1 gives xx = -2 - 9 - 6 =
                        // -17 and yy = 13.
                        if (quadrant == Quadrant.QUAD_1 || quadrant == Quadrant.QUAD_4) {
                            xx -= 9f + (playetCount > 9 ? 6f : 0f);
                        } else {
                            xx += 9f;
                        }
                        if (quadrant == Quadrant.QUAD_1 || quadrant == Quadrant.QUAD_2) {
                            yy += 9f;
                        } else {
                            yy -= 9f;
                        }
                        g2d.drawString(Integer.toString(playetCount), xx, yy);
                        // Only drawn quadrants advance the origin by one slot, so skipped
                        // quadrants leave no gap.
                        g2d.translate(2f * dy + xText, 0d);
                        q++;
                    }
                }
                // Restores the transform saved before the first translate, undoing the row offset
                // and the slot shifts.
                g2d.setTransform(af);
                if (i > 0) {
                    y += dy;
                }
            }
            break;
        }
        // If no quadrant was drawn, y returns to its value before this section, so the hemisphere
        // row takes its place.
        y = q > 0 ? y : quadY0;

        /* --------------------------------------------
         * Houses.
         */

        float xx, yy;
        final float hemisphereY0 = y;
        int h;
        // Same single-pass pattern as the quadrants; h counts hemispheres actually drawn.
        for (h = 0; h == 0;) {
            if (showHouses) {
                int i = 0;
                final AffineTransform af = g2d.getTransform();
                for (Hemisphere hemisphere : Hemisphere.values()) {
                    if (i++ == 0) {
                        y += dy + xText;
                        g2d.translate(xText + dy, y);
                    }

                    boolean drawn = false;
                    // Offsets from the diagram centre put the marker on the hemisphere's side:
                    // left for AC, right for DC, up for MC and down for IC.
                    xx = -2f;
                    yy = 4f;
                    switch (hemisphere) {
                    case HEMI_AC:
                        xx -= 10f;
                        break;
                    case HEMI_DC:
                        xx += 10f;
                        break;
                    case HEMI_MC:
                        yy -= 10f;
                        break;
                    case HEMI_IC:
                        yy += 10f;
                        break;
                    default:
                        break;
                    }
                    final EnumSet<Planet> planetSet = this.hemisphereMap.get(hemisphere);
                    // An empty hemisphere gets a sign string, a single planet gets its symbol
                    // image, and more planets are judged by how many are direct.
                    if (planetSet.isEmpty()) {
                        this.drawHemisphere.drawHemisphere(g2d, dy, hemisphere);
                        g2d.drawString("\u00F7", xx, yy);
                        drawn = true;
                    } else if (planetSet.size() == 1) {
                        final Planet planet = getFirst(planetSet);
                        final Image image = this.planetSymbolsTiledImage.getPlanetImage(planet);
                        this.drawHemisphere.drawHemisphere(g2d, dy, hemisphere);
                        g2d.drawImage(image, (int)(xx - 6f), (int)(yy - 12f), component);
                        drawn = true;
                    } else {
                        // Counts planets not in retrogradeSet and keeps the last one met in enum
                        // order. When the count is 1, that kept planet is the only direct one.
                        int directCount = 0;
                        Planet directPlanet = null;
                        for (Planet planet : planetSet) {
                            if (!this.retrogradeSet.contains(planet)) {
                                directCount++;
                                directPlanet = planet;
                            }
                        }
                        // With several planets all retrograde, only "R" is drawn.
                        if (directCount == 0) {
                            this.drawHemisphere.drawHemisphere(g2d, dy, hemisphere);
                            g2d.drawString("R", xx, yy);
                            drawn = true;
                        } else if (directCount == 1) {
                            // With exactly one direct planet, its image is drawn with an "R". For
                            // MC and IC the image and "R" sit side by side, and for AC and DC they
                            // are stacked. With two or more direct planets nothing is drawn, drawn
                            // stays false and the slot is not used.
                            this.drawHemisphere.drawHemisphere(g2d, dy, hemisphere);
                            if (hemisphere == Hemisphere.HEMI_MC || hemisphere == Hemisphere.HEMI_IC) {
                                final Image image = this.planetSymbolsTiledImage.getPlanetImage(directPlanet);
                                this.drawHemisphere.drawHemisphere(g2d, dy, hemisphere);
                                g2d.drawImage(image, (int)(xx - 6f - 7f), (int)(yy - 12f), component);
                                g2d.drawString("R", xx + 7f, yy);
                                drawn = true;
                            } else {
                                final Image image = this.planetSymbolsTiledImage.getPlanetImage(directPlanet);
                                this.drawHemisphere.drawHemisphere(g2d, dy, hemisphere);
                                g2d.drawImage(image, (int)(xx - 6f), (int)(yy - 12f - 8f), component);
                                g2d.drawString("R", xx, yy + 9f);
                                drawn = true;
                            }
                        }
                    }
                    // Only drawn hemispheres take a slot and count toward h.
                    if (drawn) {
                        g2d.translate(2f * dy + xText, 0d);
                        h++;
                    }
                }
                g2d.setTransform(af);
                y += dy;
            }
            break;
        }
        // When no hemisphere was drawn, y falls back to where this section began.
        y = h > 0 ? y : hemisphereY0;

        /* --------------------------------------------
         * Restore colors.
         */

        g2d.setFont(oldFont);
        g2d.setColor(oldColor);
    }

    /**
     * Counts radix-temporality entries whose planet passes isPlanet, splitting them into
     * geocentric and all others. A tie, including an empty list, picks GEOCENTRIC; for example, 3
     * geocentric against 3 others gives GEOCENTRIC.
     */
    private Centricity detectPortCentricity(final List<PerspectivePlanet> analysisPlanets) {
        int geoCount = 0;
        int helioCount = 0;
        for (PerspectivePlanet pp : analysisPlanets) {
            if (pp.perspective.temporality == Temporality.RADIX) {
                if (pp.planet.isPlanet()) {
                    if (pp.perspective.centricity == Centricity.GEOCENTRIC) {
                        geoCount++;
                    } else {
                        helioCount++;
                    }
                }
            }
        }
        return geoCount >= helioCount ? Centricity.GEOCENTRIC : Centricity.HELIOCENTRIC;
    }

    /**
     * Applies the same radix and isPlanet filter as detectPortCentricity and also requires the
     * chosen centricity. The set collapses repeated entries.
     */
    private Set<PerspectivePlanet> detectPortPlanets(final Centricity portCentricity, final List<PerspectivePlanet> analysisPlanets) {
        final Set<PerspectivePlanet> result = new HashSet<>();
        for (PerspectivePlanet pp : analysisPlanets) {
            if (pp.perspective.temporality == Temporality.RADIX) {
                if (pp.planet.isPlanet()) {
                    if (pp.perspective.centricity == portCentricity) {
                        result.add(pp);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Writes the label at x = 5 and fills the column at x = 50 with a placeholder, a single
     * planet's image or the set's size. The image is lifted 14 pixels so it sits on the text
     * baseline.
     */
    private void drawRow(final Graphics2D g2d, final JComponent component, float y, final String string, final EnumSet<Planet> enumSet) {
        final float xText = 5f;
        final float xCount = 50f;
        g2d.drawString(string, xText, y);
        if (enumSet.isEmpty()) {
            g2d.drawString(ZERO_PLANETS, xCount, y);
        } else if (enumSet.size() == 1) {
            final Planet planet = getFirst(enumSet);
            final Image image = this.planetSymbolsTiledImage.getPlanetImage(planet);
            g2d.drawImage(image, (int)(xCount - 6f), (int)(y - 14f), component);
        } else {
            g2d.drawString(Integer.toString(enumSet.size()), xCount, y);
        }
    }

    /**
     * Returns the first planet in enum order, or null for an empty set; callers here pass only
     * one-element sets.
     */
    private Planet getFirst(final EnumSet<Planet> planets) {
        for (Planet planet : planets) {
            return planet;
        }
        return null;
    }

    /**
     * Writes one line to standard output, prefixed with the runtime class name.
     */
    protected void out(final String format, final Object... args) {
        System.out.println(new StringBuilder().append(this.getClass().getName()).append(": ").append(String.format(format, args)).toString());
    }
}
