/*
 * Paints a fixed reference wheel on a Graphics2D: outer and inner rings with a tick every 30
 * degrees, a number from 1 upward in the ring for each sign, and, for each ray, a closed polygon
 * joining points near the middles of its signs. Each ray also gets its number and two planets
 * placed at one chosen sign. drawHoroscope derives the center and radii from WIDTH and passes them
 * to three drawing steps, each of which saves and restores the graphics state it changes. The
 * ascendant angle is fixed at 0, so the layout never depends on chart data.
 */
package dk.welbetia.liveHoroscope.gui.draw;

import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.model.ray.Ray;
import dk.welbetia.liveHoroscope.astro.model.sign.Sign;
import dk.welbetia.liveHoroscope.config.Layer;
import dk.welbetia.liveHoroscope.gui.draw.horoscope.DrawHoroscopeAspectLine;
import dk.welbetia.liveHoroscope.gui.draw.symbol.DrawPlanet;
import dk.welbetia.liveHoroscope.gui.draw.symbol.DrawSign;
import dk.welbetia.liveHoroscope.gui.kind.Gravity;
import dk.welbetia.liveHoroscope.gui.settings.ColorSettings;
import dk.welbetia.liveHoroscope.gui.settings.OrbisSettings;
import dk.welbetia.liveHoroscope.util.Point;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Path2D;

public class DrawInfoHouseRaysHoroscope {
    public static final Color ESOTERIC_COLOR = new Color(0x66, 0x66, 0x99);
    /**
     * WIDTH sets both center coordinates and the radius, so the drawing is square.
     */
    public static int WIDTH = 450;
    public static int HEIGHT = 450;

    public static final double RADIAN_PER_ANGLE = Math.PI / 180;

    private static final Stroke OUTER_CIRCLE_STROKE = new BasicStroke(1.25f);
    private static final Stroke INNER_CIRCLE_STROKE = new BasicStroke(0.85f);
    private static final Stroke MARKER_CIRCLE_STROKE = new BasicStroke(0.65f);

    private DrawSign drawSign = new DrawSign();
    private DrawHoroscopeAspectLine drawHoroscopeRayAspectLine = new DrawHoroscopeAspectLine();
    private DrawText drawText = new DrawText();
    private DrawPlanet drawPlanet = new DrawPlanet();

    private Font textFont = new Font(Font.SANS_SERIF, Font.BOLD, 16);

    /**
     * Ray lines use the planet stroke from OrbisSettings, and ray numbers use the bold 16 pt font.
     */
    public DrawInfoHouseRaysHoroscope() {
        drawSign.setScale(2.0, 1.0);
        drawHoroscopeRayAspectLine.setStroke(OrbisSettings.getPlanetStroke());
        drawText.setFont(textFont);
    }

    public void drawHoroscope(Graphics2D g) {
        // anti-aliasing on
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // center, radius
        final double r = 0.99 * WIDTH / 2.0;
        // With WIDTH 450: r = 0.99 * 225 = 222.75, center (225, 225), inner radius 178.2; the 1%
        // margin keeps the outer stroke within the width.
        final Point c = new Point(WIDTH/2, WIDTH/2);

        final double rOuter = r;
        final double rInner = r * 0.80;
        // With acAngle 0 the rotations below start the first sector at 180 degrees, on the left
        // side.
        final double acAngle = 0.0;

        drawHoroscopeCircle(g, c, rOuter, rInner, acAngle);
        drawHoroscopeSigns(g, c, rOuter, rInner, acAngle);
        drawRayTriangles(g, c, rOuter, rInner, acAngle);
    }


    private void drawHoroscopeCircle(Graphics2D g, Point c, double rOuter, double rInner, double acAngle) {
        // save context
        Color oldColor = g.getColor();
        AffineTransform oldTransform = g.getTransform();
        Stroke oldStroke = g.getStroke();

        // set correct color
        g.setColor(ColorSettings.getCircleColor());

        // outer circle
        drawCircle(g, c, rOuter, OUTER_CIRCLE_STROKE);

        // inner circle
        drawCircle(g, c, rInner, INNER_CIRCLE_STROKE);

        // degree marks
        {
            // setup according to AC angle
            g.setStroke(MARKER_CIRCLE_STROKE);
            g.translate(c.x, c.y);
            // Rotating by 180 - acAngle puts angle 0 on the negative x axis. Each loop step then
            // turns one more degree, so a segment drawn along the x axis becomes a radial tick.
            g.rotate((180 - acAngle) * RADIAN_PER_ANGLE);

            // draw markers
            for (int i = 0; i < 360; i++) {
                // Only every 30th step draws a tick, running from 178.7 to 221.25 with the default
                // radii; the 10, 5 and 1 degree branches draw nothing.
                final double rMax = rOuter - 1.5;  // 1.5 from line to circle
                final double rMin = rInner + 0.5;
                if (i % 30 == 0) {
                    // 30-degree
                    drawLine(g, rMin, 0, rMax, 0);
                } else if (i % 10 == 0) {
                    // 10-degree
                } else if (i % 5 == 0) {
                    // 5-degree
                } else {
                    // 1-degrees
                }
                g.rotate(RADIAN_PER_ANGLE);
            }
        }

        // restore context
        g.setColor(oldColor);
        g.setTransform(oldTransform);
        g.setStroke(oldStroke);
    }


    private void drawHoroscopeSigns(Graphics2D g, Point c, double rOuter, double rInner, double acAngle) {
        final Color oldColor = g.getColor();
        final AffineTransform oldTransform = g.getTransform();

        g.translate(c.x, c.y);
        for (Sign sign : Sign.values()) {
            // Sector k starts 30 * k degrees from the AC angle.
            double signAngle = acAngle + 30 * sign.ordinal();

            // scale and translate
            final double scale = 3.0;
            final double translate = (rOuter + rInner) / 2;
            // need to adjust symbol center
            // -> rotate to center of symbol
            // -> translate by translate
            // -> rotate 90 deg
            // -> draw string, provide offset

            AffineTransform _oldTransform = g.getTransform();
            {
                // Subtracting PI/12 (15 degrees) moves to the middle of the sector. The text sits
                // at the mean of the two radii, about 200.5, and is turned 90 degrees so it runs
                // along the ring, then scaled threefold.
                g.rotate((180 - signAngle) * RADIAN_PER_ANGLE - Math.PI / 12);
                g.translate(translate, 0);
                g.rotate(Math.PI / 2);
                g.scale(scale, scale);

                // draw house number
                g.setColor(ColorSettings.getSignColor(sign));
                int houseNo = sign.ordinal()+1;
                final String text = Integer.toString(houseNo);
                // Offsets are in scaled units: a one-digit number moves 3 units left (9 px) and a
                // two-digit one 6 units (18 px), roughly centring it, while the y offset of 6
                // units lowers the baseline.
                final int factor = houseNo < 10 ? -1 : -2;
                g.drawString(text, (float)(scale * factor), (float)(scale * 2.0));
            }
            // Restoring per sign undoes this sign's rotation and scale before the next one; the
            // outer restore then removes the translation to the center.
            g.setTransform(_oldTransform);
            g.setColor(oldColor);
        }

        // restore context
        g.setTransform(oldTransform);
        g.setColor(oldColor);
    }


    private void drawRayTriangles(Graphics2D g, Point c, double rOuter, double rInner, double acAngle) {
        final Color oldColor = g.getColor();
        final Font oldFont = g.getFont();
        final AffineTransform oldTransform = g.getTransform();

        g.translate(c.x, c.y);
        g.setFont(textFont);

        final double scale = 1.75;
        // With rInner 178.2, the ray lines run at radius 142.56 and the labels and planets at
        // 155.925, just outside the polygons.
        final double rAspect = 0.80 * rInner;
        final double rText = 0.875 * rInner;
        final double rPlanet = 0.875 * rInner;
        final Zodiac startZodiac = Zodiac.of(0.0);

        for (Ray ray : Ray.values()) {
            final Color rayColor = OrbisSettings.getRayColor(ray);
            drawHoroscopeRayAspectLine.setColor(rayColor);
            // i + 1 wraps with the modulo, so the last sign links back to the first and closes the
            // polygon.
            for (int i = 0; i < ray.signList.size(); i++) {
                Sign s1 = ray.signList.get(i);
                Sign s2 = ray.signList.get((i + 1) % ray.signList.size());
                // Each vertex sits 15 degrees into its sign, the sign's middle, plus the small
                // offset from rayOffset.
                Zodiac z1 = Zodiac.of(s1, 15 + rayOffset(ray, s1));
                Zodiac z2 = Zodiac.of(s2, 15 + rayOffset(ray, s2));
                drawHoroscopeRayAspectLine.drawHoroscopeAspectLine(g, startZodiac, rAspect, z1, rAspect, z2);
            }

            // sign where the ray number and its planets are placed
            Sign signForTitle = null;
            switch (ray) {
                case RAY1:
                    signForTitle = Sign.LEO;
                    break;
                case RAY2:
                    signForTitle = Sign.GEMINI;
                    break;
                case RAY3:
                    signForTitle = Sign.LIBRA;
                    break;
                case RAY4:
                    signForTitle = Sign.SCORPIO;
                    break;
                case RAY5:
                    signForTitle = Sign.AQUARIUS;
                    break;
                case RAY6:
                    signForTitle = Sign.SAGITTARIUS;
                    break;
                case RAY7:
                    signForTitle = Sign.ARIES;
                    break;
            }
            final Zodiac z1 = Zodiac.of(signForTitle, 15.0);
            drawText.setColor(rayColor);
            drawText.drawText(g, Integer.toString(ray.no), rText, startZodiac, z1);

            drawPlanet.setColor(ColorSettings.getLayerColor(Layer.SOUL));
            // The planets flank the label: the non-sacred one 7.5 degrees before it in the SOUL
            // layer colour, the sacred one 7.5 degrees after it in the SPIRIT colour.
            drawPlanet.drawPlanet(g, ray.nonSacredPlanet, rPlanet, startZodiac, z1.plusAngle(-7.5), scale, Gravity.VERTICAL);

            drawPlanet.setColor(ColorSettings.getLayerColor(Layer.SPIRIT));
            drawPlanet.drawPlanet(g, ray.sacredPlanet, rPlanet, startZodiac, z1.plusAngle(7.5), scale, Gravity.VERTICAL);
        }

        // reset context
        g.setFont(oldFont);
        g.setTransform(oldTransform);
        g.setColor(oldColor);
    }

    private double rayOffset(Ray ray, Sign sign) {
        // Rays 2 and 6 get opposite half-degree nudges at Virgo and Pisces, and rays 3 and 7 at
        // Cancer and Capricorn, so their lines at those signs sit apart. For example, Virgo is at
        // 14.5 degrees for ray 2 and 15.5 for ray 6.
        final double o = 0.5;

        // Constant false; setting it true places every vertex at the exact middle of its sign.
        final boolean always0 = false;
        if (always0) return 0.0;

        switch (ray) {
            case RAY2:
                if (sign == Sign.VIRGO) return -o;
                if (sign == Sign.PISCES) return o;
                break;

            case RAY3:
                if (sign == Sign.CANCER) return o;
                if (sign == Sign.CAPRICORN) return -o;
                break;

            case RAY6:
                if (sign == Sign.VIRGO) return o;
                if (sign == Sign.PISCES) return -o;
                break;

            case RAY7:
                if (sign == Sign.CANCER) return -o;
                if (sign == Sign.CAPRICORN) return o;
                break;
        }
        return 0.0d;
    }


    private void drawCircle(Graphics2D g, Point c, double r, Stroke stroke) {
        // The radius is truncated to an int, so 222.75 draws as a circle of radius 222 in a box
        // 444 pixels wide.
        final int dx = (int)r;
        final int dy = (int)r;

        Stroke oldStroke = null;
        // The stroke is swapped and restored only when one is given; with null the current stroke
        // is used.
        if (stroke != null) {
            oldStroke = g.getStroke();
            g.setStroke(stroke);
        }

        Ellipse2D.Double circle = new Ellipse2D.Double(c.x - dx, c.y - dy, 2 * dx, 2 * dy);
        g.draw(circle);

        if (stroke != null) {
            g.setStroke(oldStroke);
        }
    }

    private void drawLine(Graphics2D g, double x1, double y1, double x2, double y2) {
        // Coordinates are in the caller's transformed space, which is what turns the x-axis
        // segment from drawHoroscopeCircle into a tick at the current rotation.
        Path2D path = new GeneralPath();
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
        g.draw(path);

    }



    // Helpers
    protected void out(String format, Object...args) {
        // Prints to standard output, prefixed with the runtime class name and a colon.
        System.out.println(String.format("%s: %s", this.getClass().getName(), String.format(format, args)));
    }

}
