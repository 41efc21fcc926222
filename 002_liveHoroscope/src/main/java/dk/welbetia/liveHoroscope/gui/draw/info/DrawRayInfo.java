/*
 * Draws a fixed-size info panel with two tables, one geocentric and one heliocentric, each holding
 * one row per Ray whose three cells are that ray's first three signs. drawRayInfo first rebuilds
 * two sign-to-planet maps from the current RadixChartCalculator, adding the ray planets plus
 * several fixed points, and only then calls drawGeoRow and drawHelioRow, which read those maps.
 * Each cell shows its sign faintly and, over it, either one planet glyph or the number of planets
 * in that sign. The maps are fields that are reused and refilled on every call.
 */
package dk.welbetia.liveHoroscope.gui.draw.info;

import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.calc.chart.RadixChartCalculator;
import dk.welbetia.liveHoroscope.astro.model.Perspective;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.astro.model.house.Axis;
import dk.welbetia.liveHoroscope.astro.model.ray.Ray;
import dk.welbetia.liveHoroscope.astro.model.sign.Sign;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.document.Document;
import dk.welbetia.liveHoroscope.gui.draw.symbol.DrawPlanet;
import dk.welbetia.liveHoroscope.gui.draw.symbol.DrawSign;
import dk.welbetia.liveHoroscope.gui.settings.HeliocentricSettings;
import dk.welbetia.liveHoroscope.gui.settings.RadixSettings;
import dk.welbetia.liveHoroscope.gui.settings.SettingsDocument;
import dk.welbetia.liveHoroscope.gui.settings.StyleSettings;
import dk.welbetia.liveHoroscope.script.RadixScript;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.EnumSet;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JComponent;

public class DrawRayInfo {
    /**
     * Read once from the screen settings at construction, so later changes to the setting do not
     * reach an existing instance.
     */
    private final int screenScaleFactor;
    /**
     * Panel size in device pixels: 150 by 450 layout units times the scale factor, e.g. factor 2
     * gives 300 by 900.
     */
    public final int width;
    public final int height;
    /**
     * Sizes are in layout units; drawRayInfo scales the whole context, so at factor 2 the 12-point
     * text renders twice as large.
     */
    private final Font textFont;
    private final Font titleFont;
    private DrawPlanet drawPlanet = new DrawPlanet();
    private DrawSign drawSign = new DrawSign();

    /**
     * Sign to planets placed in it, geocentric view. The constructor gives every Sign its own set,
     * so get(sign) never returns null; EnumSet ignores a planet added twice, so a count is of
     * distinct planets.
     */
    private final Map<Sign, EnumSet<Planet>> geoSignMap;
    /**
     * Sign to planets for the heliocentric view; besides ray planets it receives MC, the Sun at
     * its geocentric sign, heliocentric Vulcan and heliocentric Earth.
     */
    private final Map<Sign, EnumSet<Planet>> helioSignMap;

    private final SettingsDocument settingsDocument;
    private final Document<RadixChartCalculator> radixChartCalculatorDocument;

    public DrawRayInfo(Document<RadixChartCalculator> radixChartCalculatorDocument) {
        this.radixChartCalculatorDocument = radixChartCalculatorDocument;
        // Settings come from the LiveHoroscope singleton, which must therefore exist before this
        // constructor runs.
        settingsDocument = LiveHoroscope.getInstance().getSettingsDocument();
        this.screenScaleFactor = this.settingsDocument.get().screenSettings.scaleFactor;
        this.width = 150 * screenScaleFactor;
        this.height = 450 * screenScaleFactor;
        this.textFont = new Font(Font.DIALOG, Font.BOLD, 12);
        this.titleFont = new Font(Font.DIALOG, Font.BOLD, 14);
        this.geoSignMap = new TreeMap<>();
        this.helioSignMap = new TreeMap<>();
        for (Sign sign : Sign.values()) {
            this.geoSignMap.put(sign, EnumSet.noneOf(Planet.class));
            this.helioSignMap.put(sign, EnumSet.noneOf(Planet.class));
        }
        drawPlanet.setScale(1.0, 1.0);
        drawSign.setScale(2.0, 1.0);
    }

    public void drawRayInfo(Graphics2D g2d, JComponent component) {
        // Everything drawn after this, fonts included, uses unscaled layout coordinates; at factor
        // 2 the x of 5 lands at 10 pixels. A factor of 1 or less leaves the context unchanged.
        if (screenScaleFactor > 1) {
            g2d.scale(screenScaleFactor, screenScaleFactor);
        }

        RadixChartCalculator radixChartCalculator = radixChartCalculatorDocument.getContent();
        RadixScript radixScript = radixChartCalculator.getRadixScript();

        // Empties the reused sets first; without this, planets from the previous repaint would
        // remain and inflate the counts.
        for (Sign sign : Sign.values()) {
            geoSignMap.get(sign).clear();
            helioSignMap.get(sign).clear();
        }

        for (PerspectivePlanet perspectivePlanet : radixScript.getRayPlanets()) {
            Planet planet = perspectivePlanet.planet;
            // Only entries whose isPlanet() holds are placed; the rest of the ray planet list is
            // skipped.
            if (!planet.isPlanet()) continue;
            // Earth gets no geocentric sign and, below, the Sun and Moon get no heliocentric one;
            // every other planet lands in both maps by its RADIX and HELIO positions.
            if (planet != Planet.EARTH) {
                PerspectivePlanet geoPlanet = PerspectivePlanet.of(Perspective.RADIX, planet);
                Zodiac geoZodiac = radixChartCalculator.getZodiac(geoPlanet);
                geoSignMap.get(geoZodiac.sign).add(planet);
            }
            if (planet != Planet.SUN && planet != Planet.MOON) {
                PerspectivePlanet helioPlanet = PerspectivePlanet.of(Perspective.HELIO, planet);
                Zodiac helioZodiac = radixChartCalculator.getZodiac(helioPlanet);
                if (helioZodiac == null) out("helioPlanet=%s", helioPlanet);
                helioSignMap.get(helioZodiac.sign).add(planet);
            }
        }
        // Fixed points are added regardless of the ray planet list: AC at the sign of the AC/DC
        // axis in the geocentric map, MC at the sign of the MC/IC axis in the heliocentric map.
        Zodiac zodiac = radixChartCalculator.getAxisMap().get(Axis.ACDC);
        geoSignMap.get(zodiac.sign).add(Planet.AC);
        Zodiac helioZodiac = radixChartCalculator.getAxisMap().get(Axis.MCIC);
        helioSignMap.get(helioZodiac.sign).add(Planet.MC);

        // The Sun goes into the heliocentric map at its RADIX sign, and drawHelioRow later draws
        // it in the radix colour.
        Zodiac geoZodiac = radixChartCalculator.getZodiac(PerspectivePlanet.of(Perspective.RADIX, Planet.SUN));
        helioSignMap.get(geoZodiac.sign).add(Planet.SUN);

        // Vulcan is placed in both maps, each by its own perspective, whether or not it appears
        // among the ray planets.
        PerspectivePlanet geoVulcan = PerspectivePlanet.of(Perspective.RADIX, Planet.VULCAN);
        Zodiac vulcanZodiac = radixChartCalculator.getZodiac(geoVulcan);
        geoSignMap.get(vulcanZodiac.sign).add(Planet.VULCAN);

        PerspectivePlanet helioVulcan = PerspectivePlanet.of(Perspective.HELIO, Planet.VULCAN);
        Zodiac helioVulcanZodiac = radixChartCalculator.getZodiac(helioVulcan);
        helioSignMap.get(helioVulcanZodiac.sign).add(Planet.VULCAN);

        // Pars Fortuna is placed only geocentrically, and Earth below only heliocentrically.
        PerspectivePlanet geoParsFortuna = PerspectivePlanet.of(Perspective.RADIX, Planet.PARS_FORTUNA);
        Zodiac parsFortunaZodiac = radixChartCalculator.getZodiac(geoParsFortuna);
        geoSignMap.get(parsFortunaZodiac.sign).add(Planet.PARS_FORTUNA);

        PerspectivePlanet helioEarth = PerspectivePlanet.of(Perspective.HELIO, Planet.EARTH);
        Zodiac helioEarthZodiac = radixChartCalculator.getZodiac(helioEarth);
        helioSignMap.get(helioEarthZodiac.sign).add(Planet.EARTH);

        // Layout in unscaled units: title baseline at 16, then a 27.5 step (22 times 1.25) to the
        // first row and 22 per row, so rows sit at 43.5, 65.5 and so on.
        float y = 16f;
        float dy = 22.0f;
        // Only colour and font are saved and restored; the scale applied above stays on g2d.
        Color oldColor = g2d.getColor();
        Font oldFont = g2d.getFont();
        g2d.setFont(titleFont);
        g2d.drawString("Geocentrisk", 5f, y);
        y += dy*1.25;
        g2d.setFont(textFont);
        for (Ray ray : Ray.values()) {
            drawGeoRow(g2d, component, y, ray);
            y += dy;
        }
        // After the last geocentric row y has already moved on by 22, so this adds a further 27.5
        // before the heliocentric title.
        y += dy*1.25;
        g2d.setFont(titleFont);
        g2d.drawString("Heliocentrisk", 5f, y);
        y += dy*1.25;
        g2d.setFont(textFont);
        for (Ray ray : Ray.values()) {
            drawHelioRow(g2d, component, y, ray);
            y += dy;
        }

        g2d.setFont(oldFont);
        g2d.setColor(oldColor);
    }

    /**
     * One geocentric row: the label is the ray's ordinal plus one (the first ray shows "1."), then
     * three cells 40 units apart at x 40, 80 and 120 for the ray's first three signs, so signList
     * needs at least three entries. The component argument is not read.
     */
    private void drawGeoRow(Graphics2D g2d, JComponent component, float y, Ray ray) {
        float xText = 5f;
        float xCount = 40f;
        String rayLabel = String.format("%d.", ray.ordinal()+1);
        g2d.drawString(rayLabel, xText, y);

        // The caller's colour, set again before each planet so the translucent sign colour does
        // not carry over to the glyph.
        Color oldColor = g2d.getColor();
        Color c;
        for (int i=0; i<3; i++) {
            Sign sign = ray.signList.get(i);

            // Draw sign with 72/255 alpha
            double dx = xCount + 4.0;
            double dy = y - 4.0;
            AffineTransform oldTransform = g2d.getTransform();
            // Sign and planet glyphs share the origin (x+4, y-4) and a 1.2 scale, so the planet
            // sits over its faint sign; restoring the transform keeps the next cell's translate
            // from stacking on this one.
            g2d.translate(dx, dy);
            g2d.scale(1.2, 1.2);
            c = StyleSettings.getColor(sign);
            g2d.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), 56+16));
            drawSign.drawSign(g2d, sign);
            g2d.setTransform(oldTransform);

            // Draw planet(s) in full color
            g2d.setColor(oldColor);
            EnumSet<Planet> enumSet = geoSignMap.get(sign);
            // An empty set draws an empty string, leaving only the sign visible; one planet shows
            // its glyph; two or more show only the count, e.g. "3", at the cell's left edge on the
            // row baseline.
            if (enumSet.isEmpty()) {
                g2d.drawString("", xCount, y);
            }
            else if (enumSet.size() == 1) {
                Planet planet = getFirst(enumSet);
                dx = xCount + 4.0;
                dy = y - 4.0;
                oldTransform = g2d.getTransform();
                g2d.translate(dx, dy);
                g2d.scale(1.2, 1.2);
                drawPlanet.drawPlanet(g2d, planet);
                g2d.setTransform(oldTransform);
            }
            else {
                g2d.drawString(Integer.toString(enumSet.size()), xCount, y);
            }

            xCount += 40f;
        }
    }

    /**
     * Like drawGeoRow but reads helioSignMap and draws planets in the heliocentric colour; the ray
     * label keeps the caller's colour because it is drawn before the switch, and the caller's
     * colour is restored at the end.
     */
    private void drawHelioRow(Graphics2D g2d, JComponent component, float y, Ray ray) {
        float xText = 5f;
        float xCount = 40f;
        final Color oldColor = g2d.getColor();
        Color c;
        String rayLabel = String.format("%d.", ray.ordinal()+1);
        g2d.drawString(rayLabel, xText, y);
        final Color helioColor = HeliocentricSettings.directColor;
        g2d.setColor(helioColor);
        for (int i=0; i<3; i++) {
            Sign sign = ray.signList.get(i);

            // Draw sign with 48/255 alpha (more pale than planet, even when drawn with same color)
            double dx = xCount + 4.0;
            double dy = y - 4.0;
            AffineTransform oldTransform = g2d.getTransform();
            g2d.translate(dx, dy);
            g2d.scale(1.2, 1.2);
            c = StyleSettings.getColor(sign);
            g2d.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), 24+24));
            drawSign.drawSign(g2d, sign);
            g2d.setTransform(oldTransform);

            // Draw planet(s) in full color
            g2d.setColor(helioColor);
            EnumSet<Planet> enumSet = helioSignMap.get(sign);
            if (enumSet.isEmpty()) {
                g2d.drawString("", xCount, y);
            }
            else if (enumSet.size() == 1) {
                Planet planet = getFirst(enumSet);
                dx = xCount + 4.0;
                dy = y - 4.0;
                oldTransform = g2d.getTransform();
                g2d.translate(dx, dy);
                g2d.scale(1.2, 1.2);
                // Axis points such as MC, and the Sun placed at its RADIX sign, are drawn in the
                // radix colour instead; this applies only when the cell holds a single planet.
                if (planet.isAxis() || planet == Planet.SUN) {
                    g2d.setColor(RadixSettings.directColor);
                }
                drawPlanet.drawPlanet(g2d, planet);
                g2d.setTransform(oldTransform);
            }
            else {
                g2d.drawString(Integer.toString(enumSet.size()), xCount, y);
            }

            xCount += 40f;
        }
        g2d.setColor(oldColor);
    }

    /**
     * Returns the first planet in EnumSet order, which follows Planet's declaration order, or null
     * for an empty set; callers use it only when the size is 1.
     */
    private Planet getFirst(EnumSet<Planet> enumSet) {
        for (Planet planet : enumSet) {
            return planet;
        }
        return null;
    }

    /**
     * Writes to standard output prefixed with the runtime class name, so a subclass would print
     * its own name.
     */
    protected void out(String format, Object... args) {
        System.out.println(getClass().getName() + ": " + String.format(format, args));
    }

}
