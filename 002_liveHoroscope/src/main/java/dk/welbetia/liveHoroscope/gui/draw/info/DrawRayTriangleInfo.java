/*
 * Draws a fixed-size panel with two tables, soul and spirit, each holding one row per Ray whose
 * three cells are that ray's first three signs. drawRayTriangleInfo fetches the main radix data,
 * its context and the main horoscope config from the LiveHoroscope singleton, keeps each layer's
 * radix-perspective ray-triangle planets, and places them into two reused sign maps by ephemeris
 * position. It then calls drawSoulRow and drawSpiritRow, which read those maps. Each cell shows a
 * faint sign with either one planet glyph or a planet count over it, and progress is logged
 * through MessageLinePrinter.
 */
package dk.welbetia.liveHoroscope.gui.draw.info;

import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.calc.context.RadixConfigContext;
import dk.welbetia.liveHoroscope.astro.calc.context.RadixContext;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.astro.model.ray.Ray;
import dk.welbetia.liveHoroscope.astro.model.sign.Sign;
import dk.welbetia.liveHoroscope.config.HoroscopeConfig;
import dk.welbetia.liveHoroscope.config.Layer;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.draw.symbol.DrawPlanet;
import dk.welbetia.liveHoroscope.gui.draw.symbol.DrawSign;
import dk.welbetia.liveHoroscope.gui.settings.HeliocentricSettings;
import dk.welbetia.liveHoroscope.gui.settings.RadixSettings;
import dk.welbetia.liveHoroscope.gui.settings.StyleSettings;
import dk.welbetia.liveHoroscope.gui.util.MessageLinePrinter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.swing.JComponent;

public class DrawRayTriangleInfo implements MessageLinePrinter {
    private final int screenScaleFactor;
    public final int width;
    public final int height;
    private final Font textFont;
    private final Font titleFont;
    private DrawPlanet drawPlanet = new DrawPlanet();
    private DrawSign drawSign = new DrawSign();

    /**
     * Sign to soul-layer entries; TreeSet keeps them in PerspectivePlanet's natural ordering,
     * which drawSoulRow relies on through first(). The constructor gives every Sign a set, so
     * lookups never return null.
     */
    private final Map<Sign, TreeSet<PerspectivePlanet>> soulSignMap;
    private final Map<Sign, TreeSet<PerspectivePlanet>> spiritSignMap;

    public DrawRayTriangleInfo() {
        message("DrawRayTriangleInfo.<init>(): called");
        LiveHoroscope liveHoroscope = LiveHoroscope.getInstance();
        // Scale factor is read once; width and height are 150 by 450 layout units times it, e.g.
        // 300 by 900 at factor 2.
        this.screenScaleFactor = liveHoroscope.getSettingsDocument().get().screenSettings.scaleFactor;
        this.width = 150 * screenScaleFactor;
        this.height = 450 * screenScaleFactor;
        this.textFont = new Font(Font.DIALOG, Font.BOLD, 12);
        this.titleFont = new Font(Font.DIALOG, Font.BOLD, 14);
        this.soulSignMap = new TreeMap<>();
        this.spiritSignMap = new TreeMap<>();
        for (Sign sign : Sign.values()) {
            this.soulSignMap.put(sign, new TreeSet<>());
            this.spiritSignMap.put(sign, new TreeSet<>());
        }
        drawPlanet.setScale(1.0, 1.0);
        drawSign.setScale(2.0, 1.0);
    }

    public void drawRayTriangleInfo(Graphics2D g2d, JComponent component) {
        // Everything below uses unscaled units; factor 2 doubles positions and font sizes alike.
        if (screenScaleFactor > 1) {
            g2d.scale(screenScaleFactor, screenScaleFactor);
        }

        // Inputs are fetched fresh on each call: the config context comes from the radix context
        // of the main radix data combined with the main horoscope config.
        RadixData radixData = LiveHoroscope.getInstance().getMainRadixDataDocument().getContent();
        RadixContext radixContext = LiveHoroscope.getInstance().getRadixContext(radixData);
        HoroscopeConfig config = LiveHoroscope.getInstance().getMainHoroscopeConfigDoc().getContent();
        RadixConfigContext radixConfigContext = radixContext.getRadixConfigContext(config);

        // Clears the reused sets so the previous repaint's entries do not remain and inflate the
        // counts.
        for (Sign sign : Sign.values()) {
            soulSignMap.get(sign).clear();
            spiritSignMap.get(sign).clear();
        }

        // Only radix-perspective entries of the soul layer are kept; collecting into a set drops
        // duplicates before placement.
        Set<PerspectivePlanet> soulRayTrianglePlanets = radixConfigContext.getRayTrianglePlanets(Layer.SOUL).stream()
            .filter(PerspectivePlanet::isRadix)
            .collect(Collectors.toSet());
        message("soulRayTriangles: %s", soulRayTrianglePlanets);
        for (PerspectivePlanet pp : soulRayTrianglePlanets) {
            // The sign comes from the ephemeris by the entry's centricity and planet, so each
            // entry lands in exactly one sign.
            Zodiac zodiac = radixConfigContext.getEphemeris().getPlanet(pp.getCentricity(), pp.planet);
            soulSignMap.get(zodiac.sign).add(pp);
        }

        // The spirit layer is filtered and placed the same way, into spiritSignMap.
        Set<PerspectivePlanet> spiritRayTrianglePlanets = radixConfigContext.getRayTrianglePlanets(Layer.SPIRIT).stream()
                .filter(PerspectivePlanet::isRadix)
                .collect(Collectors.toSet());
        message("spiritRayTriangles: %s", spiritRayTrianglePlanets);
        for (PerspectivePlanet pp : spiritRayTrianglePlanets) {
            Zodiac zodiac = radixConfigContext.getEphemeris().getPlanet(pp.getCentricity(), pp.planet);
            spiritSignMap.get(zodiac.sign).add(pp);
        }

        // Title baseline at 16, then a 27.5 step to the first row at 43.5 and 22 per row after
        // that.
        float y = 16f;
        float dy = 22.0f;
        Color oldColor = g2d.getColor();
        Font oldFont = g2d.getFont();

        g2d.setFont(titleFont);
        g2d.drawString("Sjæl", 5f, y);
        y += dy*1.25;
        g2d.setFont(textFont);
        for (Ray ray : Ray.values()) {
            drawSoulRow(g2d, component, y, ray);
            y += dy;
        }

        // y has already advanced 22 past the last soul row, so this adds a further 27.5 before the
        // spirit title.
        y += dy*1.25;
        g2d.setFont(titleFont);
        g2d.drawString("Ånd", 5f, y);
        y += dy*1.25;
        g2d.setFont(textFont);
        for (Ray ray : Ray.values()) {
            drawSpiritRow(g2d, component, y, ray);
            y += dy;
        }

        g2d.setFont(oldFont);
        g2d.setColor(oldColor);
    }

    /**
     * One soul row: the label is the ordinal plus one, then three cells at x 40, 80 and 120 for
     * the ray's first three signs, each a faint sign with nothing, one glyph in the caller's
     * colour, or the count of entries in that sign.
     */
    private void drawSoulRow(Graphics2D g2d, JComponent component, float y, Ray ray) {
        float xText = 5f;
        float xCount = 40f;
        String rayLabel = String.format("%d.", ray.ordinal()+1);
        g2d.drawString(rayLabel, xText, y);

        Color oldColor = g2d.getColor();
        Color c;
        for (int i=0; i<3; i++) {
            Sign sign = ray.signList.get(i);

            // Draw sign with 72/255 alpha
            double dx = xCount + 4.0;
            double dy = y - 4.0;
            AffineTransform oldTransform = g2d.getTransform();
            g2d.translate(dx, dy);
            g2d.scale(1.2, 1.2);
            c = StyleSettings.getColor(sign);
            g2d.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), 56+16));
            drawSign.drawSign(g2d, sign);
            g2d.setTransform(oldTransform);

            // Draw planet(s) in full color
            g2d.setColor(oldColor);
            TreeSet<PerspectivePlanet> planetSet = soulSignMap.get(sign);
            if (planetSet.isEmpty()) {
                g2d.drawString("", xCount, y);
            }
            else if (planetSet.size() == 1) {
                // With exactly one entry first() is that entry; only its planet is drawn, so its
                // perspective does not show.
                PerspectivePlanet planet = planetSet.first();
                dx = xCount + 4.0;
                dy = y - 4.0;
                oldTransform = g2d.getTransform();
                g2d.translate(dx, dy);
                g2d.scale(1.2, 1.2);
                drawPlanet.drawPlanet(g2d, planet.planet);
                g2d.setTransform(oldTransform);
            }
            else {
                g2d.drawString(Integer.toString(planetSet.size()), xCount, y);
            }

            xCount += 40f;
        }
    }

    /**
     * Spirit row: like the soul row, but planets use the heliocentric colour, axis points and the
     * Sun switch to the radix colour, and the caller's colour is restored at the end; the ray
     * label is drawn before the switch and keeps the caller's colour.
     */
    private void drawSpiritRow(Graphics2D g2d, JComponent component, float y, Ray ray) {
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
            TreeSet<PerspectivePlanet> planetSet = spiritSignMap.get(sign);
            if (planetSet.isEmpty()) {
                g2d.drawString("", xCount, y);
            }
            else if (planetSet.size() == 1) {
                PerspectivePlanet pp = planetSet.first();
                dx = xCount + 4.0;
                dy = y - 4.0;
                oldTransform = g2d.getTransform();
                g2d.translate(dx, dy);
                g2d.scale(1.2, 1.2);
                if (pp.planet.isAxis() || pp.planet == Planet.SUN) {
                    g2d.setColor(RadixSettings.directColor);
                }
                drawPlanet.drawPlanet(g2d, pp.planet);
                g2d.setTransform(oldTransform);
            }
            else {
                // Two or more entries show only their count, e.g. "2", at the cell's left edge on
                // the row baseline.
                g2d.drawString(Integer.toString(planetSet.size()), xCount, y);
            }

            xCount += 40f;
        }
        g2d.setColor(oldColor);
    }

    /**
     * Always returns true, so this class reports its messages as enabled to MessageLinePrinter.
     */
    @Override
    public boolean messageEnabled() {
        return true;
    }

}
