/*
 * Draws a vertical list of planet glyphs with their zodiac positions for one chart perspective,
 * reading positions from the prediction chart calculator held in a document. The constructor fixes
 * the size, colours and the set of excluded planets for the perspective. drawZodiac filters
 * Planet.values(), puts the kept planets into two parallel lists ordered by the current
 * PlanetZodiacOrder, then draws one row per entry. The font and colour of the graphics context are
 * put back at the end.
 */
package dk.welbetia.liveHoroscope.gui.draw.info;

import dk.welbetia.liveHoroscope.astro.calc.Centricity;
import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.calc.chart.PredictionChartCalculator;
import dk.welbetia.liveHoroscope.astro.model.Perspective;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.astro.text.AngleFormatter;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.document.Document;
import dk.welbetia.liveHoroscope.gui.draw.symbol.DrawPlanet;
import dk.welbetia.liveHoroscope.gui.panel.PlanetZodiacOrder;
import dk.welbetia.liveHoroscope.gui.settings.Settings;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import javax.swing.JComponent;

public class DrawZodiacInfo  {

    /**
     * Integer scale taken from the screen settings; it multiplies the panel size and the drawing
     * itself.
     */
    private final int screenScaleFactor;

    /**
     * Base size is 150 by 800, so a scale factor of 2 gives 300 by 1600.
     */
    public final int width;
    public final int height;

    private final Document<PredictionChartCalculator> predictionChartCalculatorDocument;

    private final Perspective perspective;

    private final Font textFont;

    private final Color directColor;
    private final Color retrogradeColor;

    private final DrawPlanet drawPlanet = new DrawPlanet();

    /** Planets to ignore */
    private final EnumSet<Planet> ignorePlanets;

    /** Order of display for planets */
    private PlanetZodiacOrder planetZodiacOrder = PlanetZodiacOrder.PLANET;

    /**
     * Reads settings from the LiveHoroscope singleton, so its settings document must be loaded
     * before construction.
     */
    public DrawZodiacInfo(Document<PredictionChartCalculator> predictionChartCalculatorDocument, Perspective perspective) {
        this.predictionChartCalculatorDocument = predictionChartCalculatorDocument;

        Settings settings = LiveHoroscope.getInstance().getSettingsDocument().get();

        screenScaleFactor = settings.screenSettings.scaleFactor;
        width = 150 * screenScaleFactor;
        height = 800 * screenScaleFactor;

        this.perspective = perspective;
        this.textFont = new Font(Font.DIALOG, Font.BOLD, 14);

        // Picks the per-perspective exclusions; any other perspective starts from an empty set.
        switch(perspective) {
            case RADIX:
                ignorePlanets = EnumSet.of(Planet.EARTH);
                break;
            case HELIO:
                ignorePlanets = EnumSet.of(Planet.SUN, Planet.MOON, Planet.NORTH_NODE, Planet.SOUTH_NODE, Planet.LILITH, Planet.AC, Planet.MC, Planet.PARS_FORTUNA);
                break;
            case PROGRESSED:
                ignorePlanets = EnumSet.of(Planet.EARTH);
                break;
            case TRANSIT:
                ignorePlanets = EnumSet.of(Planet.EARTH, Planet.AC, Planet.MC, Planet.PARS_FORTUNA);
                break;
            default:
                ignorePlanets = EnumSet.noneOf(Planet.class);
        }
        // These additions apply after the switch for every perspective, including the default one.
        ignorePlanets.addAll(EnumSet.of(Planet.MEAN_NORTH_NODE, Planet.TRUE_NORTH_NODE));
        ignorePlanets.addAll(EnumSet.of(Planet.HOUSE_1, Planet.HOUSE_4, Planet.HOUSE_7, Planet.HOUSE_10));
        ignorePlanets.add(Planet.TRUE_SOUTH_NODE);
        ignorePlanets.add(Planet.MEAN_SOUTH_NODE);
        ignorePlanets.add(Planet.PARS_FUTURA);
        ignorePlanets.add(Planet.CONFIGURABLE_PARS_FORTUNA);

        // The glyph stays at unit scale here; the 1.5 zoom is applied per row while drawing.
        drawPlanet.setScale(1.0, 1.0);

        // Colours depend on both the perspective and the secondary kind from settings.
        directColor = Settings.getDirectColor(perspective, settings.secondarySettings.secondaryKind);
        retrogradeColor = Settings.getRetrogradeColor(perspective, settings.secondarySettings.secondaryKind);
    }

    public PlanetZodiacOrder getPlanetZodiacOrder() {
        return planetZodiacOrder;
    }

    public void setPlanetZodiacOrder(PlanetZodiacOrder planetZodiacOrder) {
        this.planetZodiacOrder = planetZodiacOrder;
    }

    public void drawZodiac(Graphics2D g2d, JComponent component) {
        // A factor of 1 leaves the transform untouched.
        if (screenScaleFactor > 1) {
            g2d.scale(screenScaleFactor, screenScaleFactor);
        }
        PredictionChartCalculator predictionChartCalculator = predictionChartCalculatorDocument.getContent();

        // Rows start at y 16 and step by 22, so the third drawn row sits at y 60; glyphs go at x
        // 10 and text at x 25.
        float y = 16f;
        float dy = 22f;

        float x = 10f;
        float xText = 25f;

        Color oldColor = g2d.getColor();
        Font oldFont = g2d.getFont();
        g2d.setFont(textFont);
        List<Planet> planetList = new ArrayList<>();
        List<Zodiac> zodiacList = new ArrayList<>();
        for (Planet planet: Planet.values()) {
            // Beyond the exclusion set, heliocentric perspectives drop NON_HELIOCENTRIC_OBJECTS,
            // geocentric ones drop NON_GEOCENTRIC_OBJECTS, and any other centricity keeps
            // everything.
            if (!ignorePlanets.contains(planet) && (perspective.centricity.equals(Centricity.HELIOCENTRIC) ? !Planet.NON_HELIOCENTRIC_OBJECTS.contains(planet) : (!perspective.centricity.equals(Centricity.GEOCENTRIC) || !Planet.NON_GEOCENTRIC_OBJECTS.contains(planet)))) {
                PerspectivePlanet perspectivePlanet = PerspectivePlanet.of(perspective, planet);
                Zodiac zodiac = predictionChartCalculator.getZodiac(perspectivePlanet);
                // A planet without a position is logged and left out of the list.
                if (zodiac == null) {
                    out("*** %s , %s has null zodiac", perspective, planet);
                } else {
                    int index;
                    // binarySearch needs zodiacList sorted by the same comparator, which holds
                    // because every insert uses it; PLANET appends, keeping enum order.
                    switch(planetZodiacOrder) {
                        case DEGREE:
                            index = Collections.binarySearch(zodiacList, zodiac, Zodiac.decanateComparable);
                            break;
                        case ZODIAC:
                            index = Collections.binarySearch(zodiacList, zodiac, Zodiac.positionComparable);
                            break;
                    default:
                        index = planetList.size();
                    }
                    // A miss returns minus the insertion point minus one, so -3 becomes index 2; a
                    // hit inserts before the equal entry.
                    if (index < 0) {
                        index = -(index + 1);
                    }
                    planetList.add(index, planet);
                    zodiacList.add(index, zodiac);
                }
            }
        }
        // planetList and zodiacList share indices, so entry i of each describes the same row.
        for (int i = 0; i < planetList.size(); i++) {
            Planet planet = planetList.get(i);
            if (!ignorePlanets.contains(planet)) {
                Zodiac zodiac = zodiacList.get(i);
                if (zodiac == null) {
                    out("*** %s , %s has null zodiac", perspective, planet);
                } else {
                    // The translate and 1.5 zoom apply only to the glyph; restoring the transform
                    // keeps the text in unzoomed coordinates.
                    AffineTransform oldTransform = g2d.getTransform();
                    g2d.translate(x, y);
                    g2d.scale(1.5, 1.5);
                    // A velocity of exactly zero counts as direct.
                    if (zodiac.angularVelocity >= 0.0) {
                        g2d.setColor(directColor);
                    } else {
                        g2d.setColor(retrogradeColor);
                    }
                    drawPlanet.drawPlanet(g2d, planet);
                    g2d.setColor(oldColor);
                    g2d.setTransform(oldTransform);
                    // Retrograde rows end in " R"; direct rows get two spaces so the suffix has
                    // the same length.
                    String text = AngleFormatter.ZODIAC_DD_MM_SS_SGN.format(zodiac.zodiacAngle).toUpperCase() + (zodiac.angularVelocity < 0.0 ? " R" : "  ");
                    g2d.drawString(text, xText, y + 5f);           
                    y += dy;
                }
            }
        }
        g2d.setFont(oldFont);
        g2d.setColor(oldColor);
    }

    /**
     * Prints to standard output, prefixed with the runtime class name.
     */
    protected void out(String format, Object... args) {
        System.out.println(getClass().getName() + ": " + String.format(format, args));
    }
}
