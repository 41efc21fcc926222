/*
 * Draws a fixed wheel of two concentric circles with a tick every 30 degrees, the twelve sign
 * glyphs between the circles, and, for each ray, a closed polygon joining its signs, labelled with
 * the ray number and two planet symbols. drawHoroscope derives the centre and radii from WIDTH and
 * passes them to three helpers in turn. Each helper saves and restores the Graphics2D state it
 * changes, so no helper's translate, rotate or colour carries over to the next. All angles are in
 * degrees. With acAngle 0, zero degrees sits at the left of the wheel and larger angles run
 * counterclockwise on screen.
 */
package dk.welbetia.liveHoroscope.gui.draw;

import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.model.ray.Ray;
import dk.welbetia.liveHoroscope.astro.model.sign.Sign;
import dk.welbetia.liveHoroscope.gui.draw.horoscope.DrawHoroscopeAspectLine;
import dk.welbetia.liveHoroscope.gui.draw.symbol.DrawPlanet;
import dk.welbetia.liveHoroscope.gui.draw.symbol.DrawSign;
import dk.welbetia.liveHoroscope.gui.kind.Gravity;
import dk.welbetia.liveHoroscope.gui.settings.HeliocentricSettings;
import dk.welbetia.liveHoroscope.gui.settings.OrbisSettings;
import dk.welbetia.liveHoroscope.gui.settings.StyleSettings;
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

public class DrawInfoRaysHoroscope {

    public static final Color ESOTERIC_COLOR = new Color(0x66, 0x66, 0x99);

    public static int WIDTH = 450; // Canvas width in pixel
    public static int HEIGHT = 450; // Canvas height in pixel

    /**
     * Converts degrees to radians. Every angle in this class is given in degrees and multiplied by
     * this factor before it reaches Graphics2D.
     */
    public static final double RADIAN_PER_ANGLE = Math.PI/180.0;
    private static final Stroke OUTER_CIRCLE_STROKE = new BasicStroke(1.25f);
    private static final Stroke INNER_CIRCLE_STROKE = new BasicStroke(0.85f);
    private static final Stroke MARKER_CIRCLE_STROKE = new BasicStroke(0.65f);

    private DrawSign drawSign = new DrawSign();
    private DrawHoroscopeAspectLine drawHoroscopeRayAspectLine = new DrawHoroscopeAspectLine();
    private DrawText drawText = new DrawText();
    private DrawPlanet drawPlanet = new DrawPlanet();

    private Font textFont = new Font(Font.SANS_SERIF,
            Font.BOLD,
            16);

    public DrawInfoRaysHoroscope() {
        drawSign.setScale(2.0, 1.0);
        drawHoroscopeRayAspectLine.setStroke(OrbisSettings.getPlanetStroke());
        drawText.setFont(textFont);
    }

    public void drawHoroscope(Graphics2D g) {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

        // Radius 0.99*450/2 = 222.75 leaves a small margin inside the canvas, and the inner radius
        // becomes 0.8*222.75 = 178.2.
        double r = 0.99*WIDTH/2.0;
        // Both coordinates use WIDTH, so the wheel assumes a square canvas. The integer division
        // gives 450/2 = 225.
        Point c = new Point(WIDTH/2, WIDTH/2); // center of horoscope
        double rOuter = r;
        double rInner = 0.80*rOuter;
        // An ascendant angle of 0 fixes the wheel so that 0 degrees (Aries start) lies on the
        // left.
        double acAngle = 0.0;

        // Order matters: circles first, then glyphs, then the ray polygons and labels, which are
        // painted on top of the earlier layers.
        drawHoroscopeCircle(g, c, rOuter, rInner, acAngle);
        drawHoroscopeSigns(g, c, rOuter, rInner, acAngle);
        drawRayTriangles(g, c, rOuter, rInner, acAngle);
    }

    private void drawHoroscopeCircle(Graphics2D g,
            Point c,
            double rOuter,
            double rInner,
            double acAngle)
    {
        // Save graphics context
        Color oldColor = g.getColor();
        // The transform must be saved here because the marker loop translates and then rotates
        // cumulatively.
        AffineTransform oldTransform = g.getTransform();
        Stroke oldStroke = g.getStroke();

        g.setColor(StyleSettings.circleColor);

        // Outer circle
        drawCircle(g, c, rOuter, OUTER_CIRCLE_STROKE);

        // Inner circle
        drawCircle(g, c, rInner, INNER_CIRCLE_STROKE);

        // Circle marker
        final boolean drawMarker = true;
        if (drawMarker) {
            g.setStroke(MARKER_CIRCLE_STROKE);
            g.translate(c.x, c.y);
            // After this rotation the +x axis points at acAngle's position. Using 180-acAngle puts
            // 0 degrees on the left side and makes larger angles turn counterclockwise.
            g.rotate((180.0-acAngle)*RADIAN_PER_ANGLE);
            // Each pass rotates by one more degree, but a tick is drawn only when i is a multiple
            // of 30, giving 12 ticks at the sign boundaries. The full 360-degree turn is discarded
            // when the transform is restored.
            for (int i = 0; i < 360; i++) {
                // Ticks run from 0.5 px outside the inner circle to 1.5 px inside the outer
                // circle, so they stop short of both circle strokes.
                double rMax = rOuter-1.5;
                double rMin = rInner+0.5;
                if (i % 30 == 0) {
                    drawLine(g, rMin, 0, rMax, 0);
                }
                g.rotate(1.0*RADIAN_PER_ANGLE);
            }
        }

        // Restore graphics context
        g.setColor(oldColor);
        g.setTransform(oldTransform);
        g.setStroke(oldStroke);
    }

    private void drawHoroscopeSigns(Graphics2D g,
            Point c,
            double rOuter,
            double rInner,
            double acAngle)
    {
        final double signScale = 3.0;

        // Save graphics context
        Color oldColor = g.getColor();
        AffineTransform oldTransform = g.getTransform();

        // Translate to center of horoscope
        g.translate(c.x, c.y);

        for (final Sign sign : Sign.values()) {
            // A sign's boundary lies at 30 degrees per ordinal from the ascendant. For example,
            // ordinal 3 gives 90 degrees.
            double signAngle = acAngle+30*sign.ordinal();
            // Glyphs sit midway between the circles: (222.75+178.2)/2 = 200.475 px.
            double r = (rOuter+rInner)/2.0;

            { // Draw sign
                AffineTransform signOldTransform = g.getTransform();
                // The extra -15 degrees equals rotating to signAngle+15, which places the glyph at
                // the middle of its 30-degree segment instead of on the boundary.
                g.rotate((180.0-signAngle)*RADIAN_PER_ANGLE -15*RADIAN_PER_ANGLE);
                g.translate(r,0);
                // The quarter turn after the radial translation aligns the glyph's local x axis
                // with the circle's tangent.
                g.rotate(90*RADIAN_PER_ANGLE);

                // Scaling comes after the translation, so only the glyph grows and its distance
                // from the centre stays r.
                g.scale(signScale,signScale);
                g.setColor(StyleSettings.getColor(sign));
                drawSign.drawSign(g, sign);

                // The per-sign transform is restored so that every glyph starts again from the
                // centre translation.
                g.setTransform(signOldTransform);
                g.setColor(oldColor);
            }
        }

        // Restore graphics context
        g.setTransform(oldTransform);
        g.setColor(oldColor);
    }

    private void drawRayTriangles(Graphics2D g,
            Point c,
            double rOuter,
            double rInner,
            double acAngle)
    {
        // Save graphics context
        Color oldColor = g.getColor();
        Font oldFont = g.getFont();
        AffineTransform oldTransform = g.getTransform();

        // Translate to center of horoscope
        g.translate(c.x, c.y);

        // Setup
        g.setFont(textFont);
        final double symbolScale = 1.75;
        // The polygons use radius 0.8*178.2 = 142.56, while labels and planets sit further out at
        // 0.875*178.2 = 155.925.
        final double rAspect = 0.80*rInner;
        final double rText = 0.875*rInner;
        final double rPlanet = 0.875*rInner;

        // Aries 0 is passed as the reference angle to every helper draw call, so positions are
        // measured from the start of the zodiac.
        Zodiac startZodiac = Zodiac.of(0.0); // Aries start

        // Draw aspect triangles
        for (final Ray ray : Ray.values()) {
            Color rayColor = OrbisSettings.getRayColor(ray);

            // Draw aspect triangle
            drawHoroscopeRayAspectLine.setColor(rayColor);
            // Consecutive signs in signList are joined, and the modulo wraps the last sign back to
            // the first, which closes the polygon. Three signs give three edges.
            for (int j = 0; j < ray.signList.size(); j++) {
                Sign s1 = ray.signList.get(j);
                Sign s2 = ray.signList.get((j+1) % ray.signList.size());
                // Each vertex sits at mid-sign (15 degrees) plus rayOffset. For example, Virgo for
                // RAY2 lands at 14.5 degrees.
                Zodiac z1 = Zodiac.of(s1, 15.0 + rayOffset(ray,s1));
                Zodiac z2 = Zodiac.of(s2, 15.0 + rayOffset(ray,s2));
                drawHoroscopeRayAspectLine.drawHoroscopeAspectLine(g,
                        startZodiac, rAspect,
                        z1, rAspect,
                        z2);
            }

            // Draw ray number
            Sign signForTitle = null;
            // The ray's number and planets are placed in this fixed sign for each ray rather than
            // at the polygon's vertices.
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
            Zodiac z1 = Zodiac.of(signForTitle, 15.0);
            drawText.setColor(rayColor);
            // The number is centred at 15 degrees of the title sign, in the same colour as that
            // ray's polygon.
            drawText.drawText(g, Integer.toString(ray.no), rText, startZodiac, z1);

            // Draw non-sacred planet, sacred planet
            drawPlanet.setColor(ESOTERIC_COLOR);
            // The non-sacred planet goes 7.5 degrees before the number and the sacred planet 7.5
            // degrees after it, both on the same radius.
            drawPlanet.drawPlanet(g,
                    ray.nonSacredPlanet,
                    rPlanet,
                    startZodiac,
                    z1.plusAngle(-7.5),
                    symbolScale,
                    Gravity.VERTICAL);
            drawPlanet.setColor(HeliocentricSettings.directColor);
            drawPlanet.drawPlanet(g,
                    ray.sacredPlanet,
                    rPlanet,
                    startZodiac,
                    z1.plusAngle(7.5),
                    symbolScale,
                    Gravity.VERTICAL);
        }

        // Restore graphics context
        g.setFont(oldFont);
        g.setTransform(oldTransform);
        g.setColor(oldColor);
    }

    /**
     * Returns plus or minus half a degree for a few ray and sign pairs, and 0 otherwise. RAY2 and
     * RAY6 get opposite offsets on Virgo and Pisces, and RAY3 and RAY7 on Cancer and Capricorn.
     * When both rays of a pair meet on one of these signs, their vertices land 1 degree apart, for
     * example Virgo at 14.5 for RAY2 and 15.5 for RAY6.
     */
    private double rayOffset(Ray ray, Sign sign) {
        final double o = 0.5; // degree offset
        final boolean always0 = false;
        if (always0) {
            return 0.0;
        }
        switch (ray) {
        case RAY1:
            break;
        case RAY2:
            if (sign == Sign.VIRGO) {
                return -o;
            } else if (sign == Sign.PISCES) {
                return +o;
            }
            break;
        case RAY3:
            if (sign == Sign.CANCER) {
                return +o;
            } else if (sign == Sign.CAPRICORN) {
                return -o;
            }
            break;
        case RAY4:
            break;
        case RAY5:
            break;
        case RAY6:
            if (sign == Sign.VIRGO) {
                return +o;
            } else if (sign == Sign.PISCES) {
                return -o;
            }
            break;
        case RAY7:
            if (sign == Sign.CANCER) {
                return -o;
            } else if (sign == Sign.CAPRICORN) {
                return +o;
            }
            break;
        }
        return 0.0;
    }

    /**
     * The radius is truncated to whole pixels, so 222.75 draws as 222. A null stroke leaves the
     * current stroke in place.
     */
    private void drawCircle(Graphics2D g, Point c, double r, Stroke stroke) {
        int dx = (int)(r);
        int dy = (int)(r);
        Stroke oldStroke = null;
        if (stroke != null) {
            oldStroke = g.getStroke();
            g.setStroke(stroke);
        }
        Ellipse2D.Double circle = new Ellipse2D.Double(c.x-dx, c.y-dy, 2*dx, 2*dy);
        g.draw(circle);
        if (stroke != null) {
            g.setStroke(oldStroke);
        }
    }

    /**
     * Draws a straight segment in the current transform. The tick marks pass radial coordinates
     * here, which the rotated transform places on the wheel.
     */
    private void drawLine(Graphics2D g, double x1, double y1, double x2, double y2) {
        Path2D path = new GeneralPath();
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
        g.draw(path);
    }

    /**
     * Prints a formatted message to standard output, prefixed with the runtime class name.
     */
    protected void out(String format, Object...args) {
        System.out.println(getClass().getName()+": "+(String.format(format, args)));
    }
}
