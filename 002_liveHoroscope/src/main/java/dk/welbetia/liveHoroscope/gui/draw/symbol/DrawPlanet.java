/*
 * Renders astrological glyphs for planets, minor bodies, lunar nodes, lots and the AC and MC
 * angles as vector outlines on a Java2D Graphics2D. Each glyph method draws around the origin in a
 * nominal 10 by 10 box whose half-width x0 and half-height y0 come from the scale fields dx and
 * dy; negative y points up the screen in Java2D's default orientation. The public drawPlanet
 * overloads form a chain: the wheel variant moves, scales and optionally rotates the context onto
 * a circle, the x/y variant only translates, and both end in the planet switch, which applies the
 * optional colour and calls one glyph method. Each glyph method saves the current stroke, installs
 * one of four strokes built for the current pen width, paints its shapes and puts the old stroke
 * back, and the overloads restore colour and transform the same way. Pen width, scale and colour
 * are instance fields read on every draw, so they must be set before drawing.
 */
package dk.welbetia.liveHoroscope.gui.draw.symbol;

import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.gui.kind.Gravity;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;

/**
 * Holds only drawing settings; each call receives the Graphics2D to paint on, so one instance can
 * serve several contexts in turn, all with the same pen width, scale and colour.
 */
public class DrawPlanet {

    private static final float PEN_WIDTH = 1f;
    /**
     * Width-1 strokes shared by all instances; setPenWidth reinstates these exact objects when
     * given 1.0 instead of building new ones. This one has butt caps and bevelled joins and is
     * used by glyphs such as the Sun, the Moon and the nodes.
     */
    private static final Stroke SQUARE_STROKE = new BasicStroke(PEN_WIDTH, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL);
    /**
     * Mitered joins keep corners pointed, as at the tip of the Mars arrow and the corners of the
     * Vulcan triangle and the Pallas diamond.
     */
    private static final Stroke MITER_STROKE = new BasicStroke(PEN_WIDTH, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
    /**
     * Round caps and round joins; the AC and MC glyphs select it.
     */
    private static final Stroke ROUND_STROKE = new BasicStroke(PEN_WIDTH, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
    /**
     * Square caps with round joins; drawNessus is the only method that selects it.
     */
    private static final Stroke SQUARE_ROUND_STROKE = new BasicStroke(PEN_WIDTH, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_ROUND);

    /**
     * Current line width in user units. The four stroke fields are kept in step with it by
     * setPenWidth, and drawSun also multiplies its filled centre dot by it.
     */
    private double penWidth = 1.0;
    /**
     * Strokes the glyph methods actually install; they start as the shared width-1 constants and
     * change only through setPenWidth.
     */
    private Stroke squareStroke = SQUARE_STROKE;
    private Stroke miterStroke = MITER_STROKE;
    private Stroke roundStroke = ROUND_STROKE;
    private Stroke squareRoundStroke = SQUARE_ROUND_STROKE;
    /**
     * Scale factors for glyph geometry: each glyph method sets w = 10*dx and h = 10*dy, so at 1.0
     * a glyph fits a box about 10 units across. They move coordinates only and do not thicken
     * lines.
     */
    private double dx = 1.0;
    private double dy = 1.0;
    /**
     * Optional override colour; null means glyphs are painted in whatever colour the Graphics2D
     * already holds.
     */
    private Color color = null;


    public double getPenWidth() {
        return penWidth;
    }

    /**
     * Rebuilds all four strokes for the new width. Exactly 1.0 reuses the shared constants; any
     * other value, 0 included, gets fresh BasicStroke objects with the width narrowed to float. A
     * negative width makes the BasicStroke constructor throw IllegalArgumentException before any
     * field is assigned, so the object keeps its previous width and strokes.
     */
    public void setPenWidth(double penWidth) {
        if (penWidth == 1.0) {
            this.squareStroke = SQUARE_STROKE;
            this.miterStroke = MITER_STROKE;
            this.roundStroke = ROUND_STROKE;
            this.squareRoundStroke = SQUARE_ROUND_STROKE;
        } else {
            this.squareStroke = new BasicStroke((float)penWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL);
            this.miterStroke = new BasicStroke((float)penWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
            this.roundStroke = new BasicStroke((float)penWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
            this.squareRoundStroke = new BasicStroke((float)penWidth, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_ROUND);
        }
        this.penWidth = penWidth;
    }

    /**
     * Sets the scale every glyph method reads on its next call. Nothing is checked: 0 collapses a
     * glyph onto the origin, and unequal values stretch most glyphs, although drawSun sizes itself
     * from dx alone and drawOrcus sizes its circles from dy alone.
     */
    public void setScale(double dx, double dy) {
        this.dx = dx;
        this.dy = dy;
    }

    public double getScaleX() {
        return this.dx;
    }

    public double getScaleY() {
        return this.dy;
    }

    /**
     * The colour is applied only inside drawPlanet(g, planet); calling a glyph method such as
     * drawSun directly paints in the context's own colour. Pass null to stop overriding.
     */
    public void setColor(Color color) {
        this.color = color;
    }

    public Color getColor() {
        return this.color;
    }

    /**
     * Places one glyph on a circle of radius rPlanet around the current origin, which the caller
     * must already have moved to the wheel centre. The glyph is magnified by scale, which thickens
     * its lines as well, and with CENTER gravity it is turned so its top faces away from the
     * centre; other gravity values leave it upright.
     */
    public void drawPlanet(Graphics2D gCentered, Planet planet, double rPlanet, Zodiac startZodiac, Zodiac planetZodiac, double scale, Gravity gravity) {
        // Compute drawing transformation
        AffineTransform oldTransform = gCentered.getTransform();
        // finalZodiac is planetZodiac shifted by minus startZodiac's angle and by 180 through
        // plusAngle; only its zodiacAngle, in degrees, is read below.
        Zodiac finalZodiac = planetZodiac.plusAngle(-startZodiac.zodiacAngle).plusAngle(180.0);
        double radians = Math.PI * finalZodiac.zodiacAngle / 180.0;
        double x = rPlanet * Math.cos(radians);
        // y is negated because Java2D's y axis points down, so growing angles run counterclockwise
        // on screen. Example: a final angle of 180 gives cos = -1 and sin close to 0, placing the
        // glyph at (-rPlanet, 0); an angle of 90 places it at (0, -rPlanet), straight above the
        // centre.
        double y = -rPlanet * Math.sin(radians);

        // Transform graphic context
        gCentered.translate(x, y);
        // Transform calls concatenate, so the glyph is in effect rotated first, then scaled, then
        // moved to (x, y). translate must come before scale so the offset stays in the caller's
        // unscaled units; since the scale is uniform, scale and rotate could be swapped without
        // effect.
        gCentered.scale(scale, scale);
        // gravity must be non-null, because a switch on a null enum reference throws
        // NullPointerException.
        switch(gravity) {
            case CENTER:
                // Rotate symbol along the circle
                double angle = -finalZodiac.zodiacAngle + 90.0;
                // With angle = 90 - a, the rotation maps the glyph's local up direction (0, -1) to
                // (cos a, -sin a), the same direction as its position, so the top points outward.
                // For a = 180 the rotation is -90 degrees and the top points left.
                gCentered.rotate(Math.PI * angle / 180.0);
                break;
            default:
                break;
        }

        // Perform drawing
        drawPlanet(gCentered, planet);

        // Undo transform
        gCentered.setTransform(oldTransform);
    }



    /**
     * Centres a glyph at (x, y) in the context's current units. Unlike the wheel overload it adds
     * no scaling or rotation, so the size comes only from setScale and whatever transform the
     * caller set; the transform is put back afterwards.
     */
    public void drawPlanet(Graphics2D g, Planet planet, double x, double y) {
        // Compute drawing transformation
        AffineTransform transform = g.getTransform();
        g.translate(x, y);
        drawPlanet(g, planet);
        g.setTransform(transform);
    }



    /**
     * Maps planet to its glyph method, with the override colour in force during the call. planet
     * must be non-null, since a switch on a null enum throws NullPointerException. Values without
     * a case fall to default and draw nothing, with no error.
     */
    public void drawPlanet(Graphics2D g, Planet planet) {

        // Set special colour if desired
        Color oldColor = g.getColor();
        // The context's colour changes only when an override is set; it was read beforehand so it
        // can be put back below.
        if (color != null) {
            g.setColor(color);
        }

        // Start drawing
        switch(planet) {

            // Planets
            case SUN:
                drawSun(g);
                break;

            case MOON:
                drawMoon(g);
                break;

            case MERCURY:
                drawMercury(g);
                break;

            case VENUS:
                drawVenus(g);
                break;

            case MARS:
                drawMars(g);
                break;

            case CERES:
                drawCeres(g);
                break;

            case JUPITER:
                drawJupiter(g);
                break;

            case SATURN:
                drawSaturn(g);
                break;

            case URANUS:
                drawUranus(g);
                break;

            case NEPTUNE:
                drawNeptune(g);
                break;

            case PLUTO:
                drawPluto(g);
                break;

            case ERIS:
                drawEris(g);
                break;

            case MAKEMAKE:
                drawMakemake(g);
                break;

            case HAUMEA:
                drawHaumea(g);
                break;

            case DEEDEE:
                drawDeeDee(g);
                break;

            case HYGIEA:
                drawHygiea(g);
                break;

            case SEDNA:
                drawSedna(g);
                break;

            case GONGGONG:
                drawGonggong(g);
                break;

            case QUAOAR:
                drawQuaoar(g);
                break;

            case ORCUS:
                drawOrcus(g);
                break;

            case VARUNA:
                drawVaruna(g);
                break;

            case TRUE_NORTH_NODE:
                drawTrueNorthNode(g);
                break;

            case TRUE_SOUTH_NODE:
                drawTrueSouthNode(g);
                break;

            case MEAN_NORTH_NODE:
            // The mean and plain north node share one glyph; the true node has its own, which adds
            // a stem and a bar.
            case NORTH_NODE:
                drawNorthNode(g);
                break;

            case MEAN_SOUTH_NODE:
            case SOUTH_NODE:
                drawSouthNode(g);
                break;

            case PARS_FORTUNA:
            // Both lot variants share the circle-and-cross glyph.
            case CONFIGURABLE_PARS_FORTUNA:
                drawParsFortuna(g);
                break;

            case PARS_FUTURA:
                drawParsFutura(g);
                break;

            case VULCAN:
                drawVulcan(g);
                break;

            case EARTH:
                drawEarth(g);
                break;

            case CHIRON:
                drawChiron(g);
                break;

            case NESSUS:
                drawNessus(g);
                break;

            case PALLAS:
                drawPallas(g);
                break;

            case JUNO:
                drawJuno(g);
                break;

            case VESTA:
                drawVesta(g);
                break;

            case LILITH:
                drawLilith(g);
                break;

            case PRIAPUS:
                drawPriapus(g);
                break;

            case PSYCHE:
                drawPsyche(g);
                break;

            case EROS:
                drawEros(g);
                break;

            // Houses
            case AC:
                drawAc(g);
                break;

            case MC:
                drawMc(g);
                break;

            // Nothing drawn for the rest
            default:
                break;
        }

        // Reset colour if changed
        if (color != null) {
            // Restored under the same condition as it was set, so with a null override the
            // context's colour is never touched.
            g.setColor(oldColor);
        }
    }




    /**
     * Outlined ring of radius 0.85*x0 around a filled dot of radius 0.15*x0 times the pen width.
     * Both sizes come from dx only, so the Sun stays circular under unequal scales. At dx = 1 and
     * pen width 2 the ring radius is 4.25 and the dot radius 1.5.
     */
    public void drawSun(Graphics2D g) {
        double w = 10.0 * dx;
        double x0 = w / 2.0;
        double rMax = x0 * 0.85;
        double rMin = x0 * 0.15;

        // Set stroke for drawing
        Stroke oldStroke = g.getStroke();
        g.setStroke(squareStroke);

        // Draw ring
        Ellipse2D.Double path = new Ellipse2D.Double(-rMax, -rMax, 2.0 * rMax, 2.0 * rMax);
        g.draw(path);

        // Draw inner circle
        path = new Ellipse2D.Double(penWidth * -rMin, penWidth * -rMin, penWidth * 2.0 * rMin, penWidth * 2.0 * rMin);
        // fill paints the interior and ignores the stroke, so the dot grows with pen width only
        // through the penWidth factor in its bounds.
        g.fill(path);

        // Restore stroke
        g.setStroke(oldStroke);
    }

    /**
     * Crescent: a circular arc with a 120-degree opening on the left, closed by two quadratic
     * curves that bulge right as far as x = 0.4*x0.
     */
    public void drawMoon(Graphics2D g) {
        double w = 10.0 * dx;
        double h = 10.0 * dy;
        double x0 = w / 2.0;
        double y0 = h / 2.0;
        double gapAngle = 120.0;

        double rMax = x0 * 0.85;
        double ax = -rMax * Math.cos( Math.PI / 180.0 * gapAngle / 2.0);
        // (ax, ay) and its mirror (bx, by) are where the arc meets the opening, 60 degrees either
        // side of the leftward direction. At dx = 1, rMax = 4.25, so ax = -2.125, ay is about
        // -3.68 and by about +3.68.
        double ay = -rMax * Math.sin( Math.PI / 180.0 * gapAngle / 2.0);
        double bx = ax;
        double by = -ay;
        double cx = x0 * 0.4;
        double cy = y0 * 0.0;

        // Set stroke for drawing
        Stroke oldStroke = g.getStroke();
        g.setStroke(squareStroke);

        GeneralPath path = new GeneralPath();
        // Arc2D measures angles counterclockwise on screen from 3 o'clock. Starting at 240 and
        // sweeping 240 degrees passes bottom, right and top and stops at 120, which is (ax, ay);
        // the quadratic curves continue from there without a moveTo.
        Arc2D.Double path1 = new Arc2D.Double(-rMax, -rMax, 2.0*rMax, 2.0*rMax, 180.0+gapAngle/2.0, 360-gapAngle, Arc2D.OPEN);
        path.append(path1, /* connect */ false);
        // The controls sit at x = cx, level with the arc ends, so the inner edge reaches (cx, 0)
        // and comes back to (bx, by). That is also the arc's start, so closePath adds no visible
        // segment.
        path.quadTo(cx, ay, cx, cy);
        path.quadTo(cx, by, bx, by);
        path.closePath();

        // Draw path
        g.draw(path);

        // Restore stroke
        g.setStroke(oldStroke);
    }

    /**
     * Circle with horns above and a cross below, all in one path so a single draw call strokes
     * every part.
     */
    public void drawMercury(Graphics2D g) {
        double w = 10.0 * dx;
        double h = 10.0 * dy;
        double x0 = w / 2.0;
        double y0 = h / 2.0;
        double cx = -x0 * 0.75;
        double cy = -y0 * 0.85;
        // These local dx and dy shadow the scale fields for the rest of the method; the scale has
        // already gone into w and h, so from here on dx and dy are point coordinates.
        double dx = x0 * 0.75;
        double dy = -y0 * 0.85;
        double ex = x0 * 0.0;
        double ey = -y0 * 0.0;
        double fx = x0 * 0.0;
        double fy = y0 * 0.85;
        double gx = -x0 * 0.4;
        double gy = y0 * 0.4;
        double hx = x0 * 0.4;
        double hy = y0 * 0.4;

        // Set stroke for drawing
        Stroke oldStroke = g.getStroke();
        g.setStroke(squareStroke);

        GeneralPath path = new GeneralPath();

        // Circle
        Ellipse2D.Double ellipsePath = new Ellipse2D.Double(-x0*0.60, -y0*0.70, x0*0.60*2.0, y0*0.70/2.0*2.0);
        path.append(ellipsePath, /* connect */ false);

        // Horns
        path.moveTo(cx, cy);
        // The horns run from (-0.75*x0, -0.85*y0) to (0.75*x0, -0.85*y0) and sag toward a control
        // at 0.65 of that height, (0, -2.7625) at scale 1, forming a cup that opens upward.
        path.quadTo(0.0, dy*0.65, dx, dy);

        // Cross
        path.moveTo(ex, ey);
        // The stem goes from the origin down to 0.85*y0, and the crossbar spans -0.4*x0 to 0.4*x0
        // at 0.4*y0.
        path.lineTo(fx, fy);

        // Crossbar
        path.moveTo(gx, gy);
        path.lineTo(hx, hy);

        // Draw path
        g.draw(path);

        // Restore stroke
        g.setStroke(oldStroke);
    }

    /**
     * Circle above a cross. The height expression reduces to 0.8*y0, so the circle spans y from
     * -0.8*y0 to 0, and the stem starts at 0.015*y0, a hair below the circle's bottom.
     */
    public void drawVenus(Graphics2D g) {
        double w = 10.0 * dx;
        double h = 10.0 * dy;
        double x0 = w / 2.0;
        double y0 = h / 2.0;
        double ex = x0 * 0.0;
        double ey = y0 * 0.015;
        double fx = x0 * 0.0;
        double fy = y0 * 0.85;
        double gx = -x0 * 0.4;
        double gy = y0 * 0.4;
        double hx = x0 * 0.4;
        double hy = y0 * 0.4;

        // Set stroke for drawing
        Stroke oldStroke = g.getStroke();
        g.setStroke(squareStroke);

        GeneralPath path = new GeneralPath();

        // Circle
        Ellipse2D.Double ellipsePath = new Ellipse2D.Double(-x0*0.60, -y0*0.80, x0*0.60*2.0, y0*0.80/2.0*2.0);
        path.append(ellipsePath, /* connect */ false);

        // Cross
        path.moveTo(ex, ey);
        path.lineTo(fx, fy);

        // Crossbar
        path.moveTo(gx, gy);
        path.lineTo(hx, hy);

        // Draw path
        g.draw(path);

        // Restore stroke
        g.setStroke(oldStroke);
    }

    /**
     * Circle in the lower half, from y = 0 to 0.9*y0, with a shaft and a two-segment arrowhead
     * pointing up and right; dx and dy below are local points that shadow the scale fields.
     */
    public void drawMars(Graphics2D g) {
        double w = 10.0 * dx;
        double h = 10.0 * dy;
        double x0 = w / 2.0;
        double y0 = h / 2.0;
        double cx = x0 * 0.12;
        double cy = y0 * 0.05;
        double dx = x0 * 0.65;
        double dy = -y0 * 0.75;
        double ex = x0 * 0.15;
        double ey = -y0 * 0.55;
        double fx = x0 * 0.65;
        double fy = -y0 * 0.25;

        // Set stroke for drawing
        Stroke oldStroke = g.getStroke();
        g.setStroke(miterStroke);

        GeneralPath path = new GeneralPath();

        // Circle
        Ellipse2D.Double ellipsePath = new Ellipse2D.Double(-x0*0.60, 0.0*y0*0.45, x0*0.60*2.0, y0*0.45*2.0);
        path.append(ellipsePath, /* connect */ false);

        // Shaft
        path.moveTo(cx, cy);
        // The shaft starts at (0.12*x0, 0.05*y0), just inside the top of the circle, and ends at
        // the tip (0.65*x0, -0.75*y0).
        path.lineTo(dx, dy);

        // Arrow
        path.moveTo(ex, ey);
        // Both head segments meet at the tip within one subpath, so the miter join keeps the point
        // sharp. At scale 1 the head runs (0.75, -2.75) to (3.25, -3.75) to (3.25, -1.25).
        path.lineTo(dx, dy);
        path.lineTo(fx, fy);

        // Draw path
        g.draw(path);

        // Restore stroke
        g.setStroke(oldStroke);
    }

    /**
     * A curved stroke from the upper left sweeps down to the lower left and then right along y =
     * 0.15*y0, crossed by a vertical on x = 0 from -0.45*y0 to 0.85*y0.
     */
    public void drawJupiter(Graphics2D g) {
        double w = 10.0 * dx;
        double h = 10.0 * dy;
        double x0 = w / 2.0;
        double y0 = h / 2.0;
        double ax = -x0*0.50;
        double ay = -y0*0.85;
        double bx = -x0*0.60;
        double by = y0*0.15;
        double cx = x0*0.65;
        double cy = y0*0.15;
        double dx = x0*0.0;
        double dy = -y0*0.45;
        double ex = x0*0.0;
        double ey = y0*0.85;

        // Set stroke for drawing
        Stroke oldStroke = g.getStroke();
        g.setStroke(miterStroke);

        GeneralPath path = new GeneralPath();

        // J
        path.moveTo(ax, ay);
        // At scale 1 the stroke runs from (-2.5, -4.25) via control (-1.5, -2.125) to (-3, 0.75),
        // then via the origin to (3.25, 0.75). The tangents differ at (bx, by), so the miter
        // stroke shows a corner there.
        path.quadTo(ax*0.6, ay/2, bx, by);
        path.quadTo(-x0*0.0, -y0*0.0, cx, cy);

        // Cross
        path.moveTo(dx, dy);
        path.lineTo(ex, ey);

        // Draw path
        g.draw(path);

        // Restore stroke
        g.setStroke(oldStroke);
    }

    /**
     * A small cross at the upper left whose vertical turns into a hooked arc ending low on the
     * left.
     */
    public void drawSaturn(Graphics2D g) {
        double w = 10.0 * dx;
        double h = 10.0 * dy;
        double x0 = w / 2.0;
        double y0 = h / 2.0;
        double ax = -x0*0.75;
        double ay = -y0*0.50;
        double bx = x0*0.15;
        double by = -y0*0.50;
        double cx = -x0*0.35;
        double cy = -y0*0.85;
        double dx = -x0*0.35;
        double dy = y0*0.00;
        double rx = x0*0.60;
        double ry = y0*0.50;
        double ex = x0*0.0;
        double ey = y0*0.85 - ry*2.0;

        // Set stroke for drawing
        Stroke oldStroke = g.getStroke();
        g.setStroke(miterStroke);

        GeneralPath path = new GeneralPath();

        // T
        path.moveTo(ax, ay);
        path.lineTo(bx, by);
        path.moveTo(cx, cy);
        // The bar spans -0.75*x0 to 0.15*x0 at -0.5*y0; the vertical on x = -0.35*x0 runs from
        // -0.85*y0 down to 0, where the curve below takes over.
        path.lineTo(dx, dy);

        // s
        path.quadTo(dx*0.6+ex*0.4, ey, ex, ey);
        // The ellipse's top edge is -0.3*ry = -0.15*y0 and ey = 0.85*y0 - 2*0.5*y0 = -0.15*y0, so
        // the arc's start at 90 degrees, its top centre, is exactly the current point and
        // connecting adds no visible segment. The extent of -225 sweeps clockwise on screen
        // through right and bottom to the lower left, about (-2.12, 3.52) at scale 1.
        Arc2D.Double arcPath = new Arc2D.Double(-rx, -0.3*ry, rx*2.0, ry*2.0, /* start */ 90.0, /* extent */ -225.0, Arc2D.OPEN);
        path.append(arcPath, /* connect */ true);

        // Draw path
        g.draw(path);

        // Restore stroke
        g.setStroke(oldStroke);
    }

    /**
     * Two upright bars joined by a horizontal bar, a centre stem and a small circle hanging from
     * the stem.
     */
    public void drawUranus(Graphics2D g) {
        double w = 10.0 * dx;
        double h = 10.0 * dy;
        double x0 = w / 2.0;
        double y0 = h / 2.0;

        double ax = -x0*0.65;
        double ay = -y0*0.30;
        double bx = x0*0.65;
        double by = -y0*0.30;
        double cx = -x0*0.65;
        double cy = -y0*0.85;
        double dx = -x0*0.65;
        double dy = y0*0.25;
        double ex = x0*0.65;
        double ey = -y0*0.85;
        double fx = x0*0.65;
        double fy = y0*0.25;
        double gx = x0*0.0;
        double gy = -y0*0.60;
        double hx = x0*0.0;
        double hy = y0*0.25;
        double jx = -x0*0.30;
        double jy = y0*0.55;
        double rx = x0*0.30;
        double ry = y0*0.30;

        // Set stroke for drawing
        Stroke oldStroke = g.getStroke();
        g.setStroke(miterStroke);

        GeneralPath path = new GeneralPath();

        // Horizontal bar and right vertical bar
        path.moveTo(ax, ay);
        // The horizontal bar lies at -0.3*y0 between x = -0.65*x0 and 0.65*x0; both uprights run
        // from -0.85*y0 to 0.25*y0.
        path.lineTo(bx, by);
        path.moveTo(ex, ey);
        path.lineTo(fx, fy);

        // cross
        path.moveTo(gx, gy);
        // The centre stem stops at 0.25*y0, where the circle below begins.
        path.lineTo(hx, hy);

        // circle
        Ellipse2D.Double ellipsePath = new Ellipse2D.Double(jx, jy-ry, rx*2.0, ry*2.0);
        path.append(ellipsePath, /* connect */ false);

        // Left vertical bar
        path.moveTo(cx, cy);
        // Drawn last, but order inside the path does not change the result.
        path.lineTo(dx, dy);

        // Draw path
        g.draw(path);

        // Restore stroke
        g.setStroke(oldStroke);
    }

    /**
     * Trident: a U with outward-bowing arms, a stem through its bottom and a crossbar; dx and dy
     * below are local points.
     */
    public void drawNeptune(Graphics2D g) {
        double w = 10.0 * dx;
        double h = 10.0 * dy;
        double x0 = w / 2.0;
        double y0 = h / 2.0;

        double ax = -x0*0.65;
        double ay = -y0*0.85;
        double bx = -x0*0.00;
        double by = y0*0.00;
        double cx = x0*0.65;
        double cy = -y0*0.85;
        double dx = -x0*0.00;
        double dy = -y0*0.60;
        double ex = x0*0.00;
        double ey = y0*0.85;
        double fx = -x0*0.40;
        double fy = y0*0.40;
        double gx = x0*0.40;
        double gy = y0*0.40;

        // Set stroke for drawing
        Stroke oldStroke = g.getStroke();
        g.setStroke(miterStroke);

        GeneralPath path = new GeneralPath();

        // U
        path.moveTo(ax, ay);
        // Each control lies at the bottom's height and slightly outside its arm, at ax*1.2 -
        // bx*0.2 = -3.9 at scale 1 since bx = 0, so the arm swings out before curving into the
        // bottom point (0, 0).
        path.quadTo(ax*1.20-bx*0.20, by, bx, by);
        path.quadTo(cx*1.20-bx*0.20, by, cx, cy);

        // cross
        path.moveTo(dx, dy);
        // The stem runs from -0.6*y0 through the U's bottom to 0.85*y0; the crossbar sits at
        // 0.4*y0.
        path.lineTo(ex, ey);

        // crossbar
        path.moveTo(fx, fy);
        path.lineTo(gx, gy);

        // Draw path
        g.draw(path);

        // Restore stroke
        g.setStroke(oldStroke);
    }

    /**
     * Full circle with an inner curve that leaves a point near the top, swells right to (0.45*x0,
     * 0) and returns to the mirrored point near the bottom.
     */
    public void drawPluto(Graphics2D g) {
        double w = 10.0 * dx;
        double h = 10.0 * dy;
        double x0 = w / 2.0;
        double y0 = h / 2.0;
        double gapAngle = 160.0;

        double rMax = x0 * 0.85;
        double ax = -rMax * Math.cos( Math.PI / 180.0 * gapAngle / 2.0);
        // The 160-degree gap puts the curve's ends 80 degrees either side of the leftward
        // direction; at scale 1, rMax = 4.25 gives ax of about -0.74 and ay of about -4.19.
        double ay = -rMax * Math.sin( Math.PI / 180.0 * gapAngle / 2.0);
        double bx = ax;
        double by = -ay;
        double cx = x0 * 0.45;
        double cy = y0 * 0.00;

        // Set stroke for drawing
        Stroke oldStroke = g.getStroke();
        g.setStroke(squareStroke);

        GeneralPath path = new GeneralPath();

        // Circle
        Ellipse2D.Double path1 = new Ellipse2D.Double(-rMax, -rMax, 2.0*rMax, 2.0*rMax);
        path.append(path1, /* connect */ false);

        // p
        path.moveTo(ax, ay);
        // The controls sit at x = cx, a quarter of the way from each end toward mid-height, which
        // keeps the bulge round.
        path.quadTo(cx, 0.75*ay+0.25*cy, cx, cy);
        path.quadTo(cx, 0.75*by+0.25*cy, bx, by);

        // Draw path
        g.draw(path);

        // Restore stroke
        g.setStroke(oldStroke);
    }

    /**
     * A hook on top flowing into a cross: arc, curve into the centre line and stem form one
     * subpath, and the crossbar is separate.
     */
    public void drawCeres(Graphics2D g) {
        double w = 10.0 * dx;
        double h = 10.0 * dy;
        double x0 = w / 2.0;
        double y0 = h / 2.0;

        double bx = x0*0.7;
        double by = -y0*0.45;
        double cx = x0*0.0;
        double cy = -y0*0.05;
        double fx = x0*0.0;
        double fy = y0*0.85;
        double gx = -x0*0.4;
        double gy = y0*0.4;
        double hx = x0*0.4;
        double hy = y0*0.4;

        // Set stroke for drawing
        Stroke oldStroke = g.getStroke();
        g.setStroke(miterStroke);

        GeneralPath path = new GeneralPath();

        // C
        Arc2D.Double path1 = new Arc2D.Double(bx-x0*0.6*2.0, by-y0*0.40, x0*0.6*2.0, y0*0.40*2.0, 180.0, -180.0, Arc2D.OPEN);
        path.append(path1, /* connect */ false);
        // Curves from (bx, by) down into (0, -0.05*y0); the following lineTo then carries the same
        // subpath down to the stem's foot at 0.85*y0 without a moveTo.
        path.quadTo(bx, cy, cx, cy);

        // cross
        path.lineTo(fx, fy);

        // crossbar
        path.moveTo(gx, gy);
        path.lineTo(hx, hy);

        // Draw path
        g.draw(path);

        // Restore stroke
        g.setStroke(oldStroke);
    }

    /**
     * Same circle as drawVenus, but the stem starts at the circle's top, -0.8*y0, so it runs
     * straight through the circle down to 0.85*y0; dx and dy are local points.
     */
    public void drawEris(Graphics2D g) {
        double w = 10.0 * dx;
        double h = 10.0 * dy;
        double x0 = w / 2.0;
        double y0 = h / 2.0;

        double dx = x0*0.0;
        double dy = -y0*0.80;
        double fx = x0*0.0;
        double fy = y0*0.85;
        double gx = -x0*0.4;
        double gy = y0*0.4;
        double hx = x0*0.4;
        double hy = y0*0.4;

        // Set stroke for drawing
        Stroke oldStroke = g.getStroke();
        g.setStroke(squareStroke);

        GeneralPath path = new GeneralPath();

        // Circle on cross
        Ellipse2D.Double ellipsePath = new Ellipse2D.Double(-x0*0.60, -y0*0.80, x0*0.60*2.0, y0*0.80/2.0*2.0);
        path.append(ellipsePath, /* connect */ false);

        // cross
        path.moveTo(dx, dy);
        path.lineTo(fx, fy);

        // crossbar
        path.moveTo(gx, gy);
        path.lineTo(hx, hy);

        // Draw path
        g.draw(path);

        // Restore stroke
        g.setStroke(oldStroke);
    }

    /**
     * A full-height vertical on x = 0 with two mirrored curves, each running from a diagonal
     * corner at 0.65 of the half-sizes in to nearly touch the vertical at mid-height and back out.
     */
    public void drawOldEris(Graphics2D g) {
        double w = 10.0 * dx;
        double h = 10.0 * dy;
        double x0 = w / 2.0;
        double y0 = h / 2.0;

        double ax = -x0 * 0.0;
        double ay = -y0 * 0.85;
        double bx = -x0 * 0.0;
        double by = y0 * 0.85;

        double cx = -x0 * 0.65;
        double cy = -y0 * 0.65;
        double dx = -x0 * 0.005;
        double dy = -y0 * 0.00;
        double ex = -x0 * 0.65;
        double ey = y0 * 0.65;

        double fx = x0 * 0.65;
        double fy = -y0 * 0.65;
        double gx = x0 * 0.005;
        double gy = y0 * 0.00;
        double hx = x0 * 0.65;
        double hy = y0 * 0.65;

        // Set stroke for drawing
        Stroke oldStroke = g.getStroke();
        g.setStroke(squareStroke);

        GeneralPath path = new GeneralPath();

        // vertical line
        path.moveTo(ax, ay);
        path.lineTo(bx, by);

        // Left loop
        path.moveTo(cx, cy);
        // The controls take the inner point's x at a quarter of the way from the corner's height,
        // so each curve meets (dx, dy) or (gx, gy) moving vertically; at scale 1 the inner points
        // are (-0.025, 0) and (0.025, 0).
        path.quadTo(dx, cy*0.75+dy*0.25, dx, dy);
        path.quadTo(dx, ey*0.75+dy*0.25, ex, ey);

        // Right loop
        path.moveTo(fx, fy);
        path.quadTo(gx, fy*0.75+gy*0.25, gx, gy);
        path.quadTo(gx, hy*0.75+gy*0.25, hx, hy);

        // Draw path
        g.draw(path);

        // Restore stroke
        g.setStroke(oldStroke);
    }

    /**
     * Venus upside down: the circle spans y 0 to 0.8*y0 and the cross rises from -0.015*y0 to
     * -0.85*y0 with its bar at -0.4*y0.
     */
    public void drawEarth(Graphics2D g) {
        double w = 10.0 * dx;
        double h = 10.0 * dy;
        double x0 = w / 2.0;
        double y0 = h / 2.0;
        double ex = x0 * 0.00;
        double ey = -y0 * 0.015;
        double fx = x0 * 0.00;
        double fy = -y0 * 0.85;
        double gx = -x0 * 0.40;
        double gy = -y0 * 0.40;
        double hx = x0 * 0.40;
        double hy = -y0 * 0.40;

        // Set stroke for drawing
        Stroke oldStroke = g.getStroke();
        g.setStroke(squareStroke);

        GeneralPath path = new GeneralPath();

        // Circle
        Ellipse2D.Double ellipsePath = new Ellipse2D.Double(-x0*0.60, 0.0*y0*0.40, x0*0.60*2.0, y0*0.40*2.0);
        path.append(ellipsePath, /* connect */ false);

        // Cross
        path.moveTo(ex, ey);
        path.lineTo(fx, fy);

        // Crossbar
        path.moveTo(gx, gy);
        path.lineTo(hx, hy);

        // Draw path
        g.draw(path);

        // Restore stroke
        g.setStroke(oldStroke);
    }

    /**
     * Ellipse with radii 0.85*x0 and 0.85*y0 centred on the origin, crossed by a horizontal and a
     * vertical diameter.
     */
    public void drawParsFortuna(Graphics2D g) {
        double w = 10.0 * dx;
        double h = 10.0 * dy;
        double x0 = w / 2.0;
        double y0 = h / 2.0;
        double ax = -x0 * 0.85;
        double ay = -y0 * 0.00;
        double bx = -x0 * 0.00;
        double by = -y0 * 0.85;

        // Set stroke for drawing
        Stroke oldStroke = g.getStroke();
        g.setStroke(squareStroke);

        GeneralPath path = new GeneralPath();

        // Circle
        Ellipse2D.Double path1 = new Ellipse2D.Double(-ax-2.0*0.85*x0, ay-0.85*y0, 2.0*0.85*x0, 2.0*0.85*y0);
        path.append(path1, /* connect */ false);

        // Cross
        path.moveTo(ax, ay);
        path.lineTo(-ax, ay);
        path.moveTo(bx, by);
        path.lineTo(bx, -by);

        // Draw path
        g.draw(path);

        // Restore stroke
        g.setStroke(oldStroke);
    }

    public void drawParsFutura(Graphics2D g) {
        double w = 10.0 * dx;
        double h = 10.0 * dy;
        double x0 = w / 2.0;
        double y0 = h / 2.0;
        double ax = -x0 * 0.85;
        double ay = -y0 * 0.00;
        // 0.70710678118 is the square root of 2 over 2, so (cx, cy) lies on the ellipse for any dx
        // and dy, since each coordinate's share of its radius squared is one half. At scale 1, cx
        // = cy, about -3.005.
        double cx = -x0 * 0.85 * 0.70710678118;
        double cy = -y0 * 0.85 * 0.70710678118;

        // Set stroke for drawing
        Stroke oldStroke = g.getStroke();
        g.setStroke(squareStroke);

        GeneralPath path = new GeneralPath();

        // Circle
        Ellipse2D.Double path1 = new Ellipse2D.Double(-ax-2.0*0.85*x0, ay-0.85*y0, 2.0*0.85*x0, 2.0*0.85*y0);
        path.append(path1, /* connect */ false);

        // Diagonal cross
        path.moveTo(cx, cy);
        // Each diagonal joins a point to its negation through the origin; the second one flips the
        // sign of y only.
        path.lineTo(-cx, -cy);
        path.moveTo(cx, -cy);
        path.lineTo(-cx, cy);

        // Draw path
        g.draw(path);

        // Restore stroke
        g.setStroke(oldStroke);
    }

    /**
     * Horseshoe arch opening downward, with a small circle hanging below each foot.
     */
    public void drawNorthNode(Graphics2D g) {
        double w = 10.0 * dx;
        double h = 10.0 * dy;
        double x0 = w / 2.0;
        double y0 = h / 2.0;
        double r = 0.20;
        double ax = -x0 * 0.45;
        // r = 0.2 makes each circle 0.4*y0 tall, and ay is placed so a circle whose top is at ay
        // reaches down to 0.85*y0; at scale 1, ay = 4.25 - 2 = 2.25.
        double ay = +y0 * 0.85 - 2.0 * y0 * r;
        double cx = -ax;
        double cy = ay;
        double ex = -x0 * 0.65;
        double ey = -y0 * 0.20;
        double fx = x0 * 0.00;
        double fy = -y0 * 0.85;
        double gx = -ex;
        double gy = ey;

        // Set stroke for drawing
        Stroke oldStroke = g.getStroke();
        g.setStroke(squareStroke);

        GeneralPath path = new GeneralPath();

        // Circles
        Ellipse2D.Double path1 = new Ellipse2D.Double(ax-x0*r, ay, 2.0*x0*r, 2.0*y0*r);
        path.append(path1, /* connect */ false);
        Ellipse2D.Double path2 = new Ellipse2D.Double(cx-x0*r, cy, 2.0*x0*r, 2.0*y0*r);
        path.append(path2, /* connect */ false);

        // Mouth
        path.moveTo(ax, ay);
        // The arch runs foot, left shoulder, apex, right shoulder, foot; the controls share a
        // coordinate with their neighbours, so it is vertical at the shoulders and level at the
        // apex. At scale 1 the points are (-2.25, 2.25), (-3.25, -1), (0, -4.25), (3.25, -1) and
        // (2.25, 2.25).
        path.quadTo(ex, 0.5*ay+0.5*ey, ex, ey);
        path.quadTo(ex, fy, fx, fy);
        path.quadTo(gx, fy, gx, gy);
        path.quadTo(gx, 0.5*cy+0.5*gy, cx, cy);

        // Draw path
        g.draw(path);

        // Restore stroke
        g.setStroke(oldStroke);
    }

    /**
     * The north-node arch and circles plus a vertical on x = 0 from -0.5*y0 down toward the feet
     * and a bar at -0.5*y0 spanning -0.4*x0 to 0.4*x0.
     */
    public void drawTrueNorthNode(Graphics2D g) {
        double w = 10.0 * dx;
        double h = 10.0 * dy;
        double x0 = w / 2.0;
        double y0 = h / 2.0;
        double r = 0.20;
        double ax = -x0 * 0.45;
        double ay = +y0 * 0.85 - 2.0 * y0 * r;
        double cx = -ax;
        double cy = ay;
        double ex = -x0 * 0.65;
        double ey = -y0 * 0.20;
        double fx = x0 * 0.00;
        double fy = -y0 * 0.85;
        double gx = -ex;
        double gy = ey;

        double hx = x0 * 0.00;
        double hy = -y0 * 0.50;
        double ix = hx;
        // iy is 0.9 of the feet's height, 2.025 at scale 1, so the vertical stops just above the
        // feet at 2.25.
        double iy = ay*0.90;
        double jx = x0 * -0.40;
        double jy = hy;

        // Set stroke for drawing
        Stroke oldStroke = g.getStroke();
        g.setStroke(squareStroke);

        GeneralPath path = new GeneralPath();

        // Circles
        Ellipse2D.Double path1 = new Ellipse2D.Double(ax-x0*r, ay, 2.0*x0*r, 2.0*y0*r);
        path.append(path1, /* connect */ false);
        Ellipse2D.Double path2 = new Ellipse2D.Double(cx-x0*r, cy, 2.0*x0*r, 2.0*y0*r);
        path.append(path2, /* connect */ false);

        // Mouth
        path.moveTo(ax, ay);
        path.quadTo(ex, 0.5*ay+0.5*ey, ex, ey);
        path.quadTo(ex, fy, fx, fy);
        path.quadTo(gx, fy, gx, gy);
        path.quadTo(gx, 0.5*cy+0.5*gy, cx, cy);

        // Vertical line
        path.moveTo(hx, hy);
        path.lineTo(ix, iy);

        // Bar
        path.moveTo(jx, jy);
        path.lineTo(-jx, jy);

        // Draw path
        g.draw(path);

        // Restore stroke
        g.setStroke(oldStroke);
    }

    /**
     * The north-node figure flipped vertically: the arch opens upward, its apex at 0.85*y0, and
     * the circles sit above the feet.
     */
    public void drawSouthNode(Graphics2D g) {
        double w = 10.0 * dx;
        double h = 10.0 * dy;
        double x0 = w / 2.0;
        double y0 = h / 2.0;
        double r = 0.20;
        double ax = -x0 * 0.45;
        double ay = -(y0 * 0.85 - 2.0 * y0 * r);
        double cx = -ax;
        double cy = ay;
        double ex = -x0 * 0.65;
        double ey = y0 * 0.20;
        double fx = x0 * 0.00;
        double fy = y0 * 0.85;
        double gx = -ex;
        double gy = ey;

        // Set stroke for drawing
        Stroke oldStroke = g.getStroke();
        g.setStroke(squareStroke);

        GeneralPath path = new GeneralPath();

        // Circles
        Ellipse2D.Double path1 = new Ellipse2D.Double(ax-x0*r, ay-2.0*y0*r, 2.0*x0*r, 2.0*y0*r);
        path.append(path1, /* connect */ false);
        Ellipse2D.Double path2 = new Ellipse2D.Double(cx-x0*r, cy-2.0*y0*r, 2.0*x0*r, 2.0*y0*r);
        path.append(path2, /* connect */ false);

        // Mouth
        path.moveTo(ax, ay);
        path.quadTo(ex, 0.5*ay+0.5*ey, ex, ey);
        path.quadTo(ex, fy, fx, fy);
        path.quadTo(gx, fy, gx, gy);
        path.quadTo(gx, 0.5*cy+0.5*gy, cx, cy);

        // Draw path
        g.draw(path);

        // Restore stroke
        g.setStroke(oldStroke);
    }

    /**
     * The south-node figure plus a vertical on x = 0 from -0.1*y0 to 0.7*y0 and a bar across its
     * top at -0.1*y0, from -2 to 2 at scale 1.
     */
    public void drawTrueSouthNode(Graphics2D g) {
        double w = 10.0 * dx;
        double h = 10.0 * dy;
        double x0 = w / 2.0;
        double y0 = h / 2.0;
        double r = 0.20;
        double ax = -x0 * 0.45;
        double ay = -(y0 * 0.85 - 2.0 * y0 * r);
        double cx = -ax;
        double cy = ay;
        double ex = -x0 * 0.65;
        double ey = y0 * 0.20;
        double fx = x0 * 0.00;
        double fy = y0 * 0.85;
        double gx = -ex;
        double gy = ey;

        double hx = x0 * 0.00;
        double hy = -y0 * 0.10;
        double ix = hx;
        double iy = y0 * 0.70;
        double jx = x0 * -0.40;
        double jy = hy;

        // Set stroke for drawing
        Stroke oldStroke = g.getStroke();
        g.setStroke(squareStroke);

        GeneralPath path = new GeneralPath();

        // Circles
        Ellipse2D.Double path1 = new Ellipse2D.Double(ax-x0*r, ay-2.0*y0*r, 2.0*x0*r, 2.0*y0*r);
        path.append(path1, /* connect */ false);
        Ellipse2D.Double path2 = new Ellipse2D.Double(cx-x0*r, cy-2.0*y0*r, 2.0*x0*r, 2.0*y0*r);
        path.append(path2, /* connect */ false);

        // Mouth
        path.moveTo(ax, ay);
        path.quadTo(ex, 0.5*ay+0.5*ey, ex, ey);
        path.quadTo(ex, fy, fx, fy);
        path.quadTo(gx, fy, gx, gy);
        path.quadTo(gx, 0.5*cy+0.5*gy, cx, cy);

        // Vertical line
        path.moveTo(hx, hy);
        path.lineTo(ix, iy);

        // Bar
        path.moveTo(jx, jy);
        path.lineTo(-jx, jy);

        // Draw path
        g.draw(path);

        // Restore stroke
        g.setStroke(oldStroke);
    }

    /**
     * Triangle on a stem with a crossbar. The base runs from (-0.55*x0, 0) to (0.55*x0, 0) under
     * the apex (0, -0.75*y0); closePath draws the base so the miter stroke joins all three
     * corners.
     */
    public void drawVulcan(Graphics2D g) {
        double w = 10.0 * dx;
        double h = 10.0 * dy;
        double x0 = w / 2.0;
        double y0 = h / 2.0;

        double ax = -x0 * 0.55;
        double ay = -y0 * 0.00;
        double bx = -x0 * 0.00;
        double by = -y0 * 0.75;

        double ex = x0 * 0.00;
        double ey = -y0 * 0.015;
        double fx = x0 * 0.00;
        double fy = y0 * 0.85;
        double gx = -x0 * 0.40;
        double gy = y0 * 0.40;
        double hx = x0 * 0.40;
        double hy = y0 * 0.40;

        // Set stroke for drawing
        Stroke oldStroke = g.getStroke();
        g.setStroke(miterStroke);

        GeneralPath path = new GeneralPath();

        // Triangle on stem
        path.moveTo(ax, ay);
        path.lineTo(bx, by);
        path.lineTo(-ax, ay);
        path.closePath();

        // Stem
        path.moveTo(ex, ey);
        path.lineTo(fx, fy);

        // Crossbar
        path.moveTo(gx, gy);
        path.lineTo(hx, hy);

        // Draw path
        g.draw(path);

        // Restore stroke
        g.setStroke(oldStroke);
    }

    /**
     * M on a stem. Its feet are at -0.05*y0, its peaks at -0.8*y0 and its middle valley on x = 0
     * at the feet's height; the stem hangs from that valley (ey = ay) to 0.85*y0.
     */
    public void drawMakemake(Graphics2D g) {
        double w = 10.0 * dx;
        double h = 10.0 * dy;
        double x0 = w / 2.0;
        double y0 = h / 2.0;
        double ax = -x0 * 0.70;
        double ay = -y0 * 0.05;
        double bx = -x0 * 0.35;
        double by = -y0 * 0.80;
        double cx = +x0 * 0.00;
        double cy = ay;

        double ex = x0 * 0.00;
        double ey = ay;
        double fx = x0 * 0.00;
        double fy = y0 * 0.85;
        double gx = -x0 * 0.40;
        double gy = y0 * 0.40;
        double hx = x0 * 0.40;
        double hy = y0 * 0.40;

        // Set stroke for drawing
        Stroke oldStroke = g.getStroke();
        g.setStroke(miterStroke);

        GeneralPath path = new GeneralPath();

        // Lines of M
        path.moveTo(ax, ay);
        path.lineTo(bx, by);
        path.lineTo(cx, cy);
        // The right half reuses the left points with x negated, so the M is symmetric.
        path.lineTo(-bx, by);
        path.lineTo(-ax, ay);

        // Stem
        path.moveTo(ex, ey);
        path.lineTo(fx, fy);

        // Crossbar
        path.moveTo(gx, gy);
        path.lineTo(hx, hy);

        // Draw path
        g.draw(path);

        // Restore stroke
        g.setStroke(oldStroke);
    }

    /**
     * A shallow cup cut from the bottom of a large ellipse, standing on a cross.
     */
    public void drawHaumea(Graphics2D g) {
        double w = 10.0 * dx;
        double h = 10.0 * dy;
        double x0 = w / 2.0;
        double y0 = h / 2.0;

        double ax = -x0 * 0.85;
        // ay, at -1.15*y0, lies outside the 10-unit box; it only fixes the ellipse's centre height
        // and is never drawn.
        double ay = -y0 * 1.15;
        double bx = 0.0;
        double by = -y0 * 0.10;

        // Arc size and half extent
        double ew = -2.0*ax;
        // eh = 2*(by - ay) makes the vertical radius equal to the distance from ay to by, so the
        // ellipse's bottom point is exactly (0, by); ew = -2*ax centres it on x = 0. At scale 1,
        // ew = 8.5 and eh = 10.5.
        double eh = 2.0*(by-ay);
        double ea = 60.0;

        double fx = x0 * 0.00;
        double fy = y0 * 0.85;
        double gx = -x0 * 0.40;
        double gy = y0 * 0.40;
        double hx = x0 * 0.40;
        double hy = y0 * 0.40;

        // Set stroke for drawing
        Stroke oldStroke = g.getStroke();
        g.setStroke(squareStroke);

        GeneralPath path = new GeneralPath();

        // Arc
        Arc2D.Double path11 = new Arc2D.Double(ax, by-eh, ew, eh, 270-ea, 2.0*ea, Arc2D.OPEN);
        path.append(path11, /* connect */ false);

        // Cross
        path.moveTo(bx, by);
        path.lineTo(fx, fy);

        // Crossbar
        path.moveTo(gx, gy);
        path.lineTo(hx, hy);

        // Draw path
        g.draw(path);

        // Restore stroke
        g.setStroke(oldStroke);
    }

    /**
     * A K whose upright stands on x = 0.12*x0 from -0.75*y0 to -0.05*y0, with both arms leaving it
     * at -0.4*y0, above an ellipse; dx and dy are local points.
     */
    public void drawChiron(Graphics2D g) {
        double w = 10.0 * dx;
        double h = 10.0 * dy;
        double x0 = w / 2.0;
        double y0 = h / 2.0;
        double bx = x0 * 0.45;
        double by = y0 * 0.35;
        double cx = x0 * 0.12;
        double cy = -y0 * 0.05;
        double dx = x0 * 0.12;
        double dy = -y0 * 0.75;
        double ex = x0 * 0.12;
        double ey = -y0 * 0.40;
        double fx = x0 * 0.55;
        double fy = -y0 * 0.70;
        double gx = x0 * 0.55;
        double gy = -y0 * 0.10;

        // Set stroke for drawing
        Stroke oldStroke = g.getStroke();
        g.setStroke(squareStroke);

        GeneralPath path = new GeneralPath();

        // Circle below the K
        Ellipse2D.Double path1 = new Ellipse2D.Double(bx-x0*0.60*2.0, by-y0*0.45, x0*0.60*2.0, y0*0.45*2.0);
        path.append(path1, /* connect */ false);

        // Left bar of K
        path.moveTo(cx, cy);
        path.lineTo(dx, dy);

        // Right bar of K
        path.moveTo(ex, ey);
        path.lineTo(fx, fy);
        path.moveTo(ex, ey);
        // Each arm starts with its own moveTo from (ex, ey), to (0.55*x0, -0.7*y0) and to
        // (0.55*x0, -0.1*y0).
        path.lineTo(gx, gy);

        // Draw path
        g.draw(path);

        // Restore stroke
        g.setStroke(oldStroke);
    }

    public void drawNessus(Graphics2D g) {
        double w = 10.0 * dx;
        double h = 10.0 * dy;
        double x0 = w / 2.0;
        double y0 = h / 2.0;

        double ax = -x0 * 0.35;
        double ay = y0 * 0.30;
        double bx = -ax;
        double by = y0 * 0.80;

        double cx = 0.00;
        double cy = ay;
        double dx = 0.00;
        double dy = -y0 * 0.75;

        double ex = x0 * 0.45;
        double ey = -y0 * 0.40;
        double fx = ex;
        double fy = -y0 * 0.80;

        // Set stroke for drawing
        Stroke oldStroke = g.getStroke();
        // With one subpath for the three line segments, this stroke's round joins round off both
        // bends and its square caps extend the free ends.
        g.setStroke(squareRoundStroke);

        GeneralPath path = new GeneralPath();

        // N circle
        Ellipse2D.Double path1 = new Ellipse2D.Double(ax, ay, bx-ax, by-ay);
        path.append(path1, /* connect */ false);

        // Vertical line of N
        path.moveTo(cx, cy);
        path.lineTo(dx, dy);

        // Sloping line of N
        path.lineTo(ex, ey);
        // From (0, -0.75*y0) the line slopes to (0.45*x0, -0.4*y0) and rises again to (0.45*x0,
        // -0.8*y0).
        path.lineTo(fx, fy);

        // Draw path
        g.draw(path);

        // Restore stroke
        g.setStroke(oldStroke);
    }

    /**
     * Closed diamond whose bottom vertex sits on the origin, over a stem with a crossbar. At scale
     * 1 the vertices are (-2.75, -2), (0, -4), (2.75, -2) and (0, 0), and the stem runs from
     * -0.075 to 4.25.
     */
    public void drawPallas(Graphics2D g) {
        double w = 10.0 * dx;
        double h = 10.0 * dy;
        double x0 = w / 2.0;
        double y0 = h / 2.0;

        double ax = -x0 * 0.55;
        double ay = -y0 * 0.40;
        double bx = -x0 * 0.00;
        double by = -y0 * 0.80;
        double cx = -ax;
        double cy = ay;
        double dx = -x0 * 0.00;
        double dy = -y0 * 0.00;

        double ex = x0 * 0.00;
        double ey = -y0 * 0.015;
        double fx = x0 * 0.00;
        double fy = y0 * 0.85;
        double gx = -x0 * 0.40;
        double gy = y0 * 0.40;
        double hx = x0 * 0.40;
        double hy = y0 * 0.40;

        // Set stroke for drawing
        Stroke oldStroke = g.getStroke();
        g.setStroke(miterStroke);

        GeneralPath path = new GeneralPath();

        // Diamond on stem
        path.moveTo(ax, ay);
        path.lineTo(bx, by);
        path.lineTo(cx, cy);
        path.lineTo(dx, dy);
        path.closePath();

        // Stem
        path.moveTo(ex, ey);
        path.lineTo(fx, fy);

        // Crossbar
        path.moveTo(gx, gy);
        path.lineTo(hx, hy);

        // Draw path
        g.draw(path);

        // Restore stroke
        g.setStroke(oldStroke);
    }

    /**
     * Four-line asterisk above a stem with a crossbar; dx here equals bx and, like dy, shadows the
     * scale field.
     */
    public void drawJuno(Graphics2D g) {
        double w = 10.0 * dx;
        double h = 10.0 * dy;
        double x0 = w / 2.0;
        double y0 = h / 2.0;

        double ax = -x0 * 0.00;
        double ay = -y0 * 0.75;
        double bx = -x0 * 0.40;
        double by = -y0 * 0.60;
        double cx = -x0 * 0.55;
        double cy = -y0 * 0.30;
        double dx = bx;
        double dy = -y0 * 0.00;

        double ex = x0 * 0.00;
        double ey = -y0 * 0.015;
        double fx = x0 * 0.00;
        double fy = y0 * 0.85;
        double gx = -x0 * 0.40;
        double gy = y0 * 0.40;
        double hx = x0 * 0.40;
        double hy = y0 * 0.40;

        // Set stroke for drawing
        Stroke oldStroke = g.getStroke();
        g.setStroke(squareStroke);

        GeneralPath path = new GeneralPath();

        // Star
        path.moveTo(ax, ay);
        // The vertical runs from (0, -0.75*y0) down to the stem's top, meeting it end to end. The
        // diagonals join (bx, by) to (-dx, dy) and (dx, dy) to (-bx, by): at scale 1, (-2, -3) to
        // (2, 0) and (-2, 0) to (2, -3), crossing at (0, -1.5) on the horizontal line.
        path.lineTo(ex, ey);
        path.moveTo(bx, by);
        path.lineTo(-dx, dy);
        path.moveTo(cx, cy);
        path.lineTo(-cx, cy);
        path.moveTo(dx, dy);
        path.lineTo(-bx, by);

        // Stem
        path.moveTo(ex, ey);
        path.lineTo(fx, fy);

        // Crossbar
        path.moveTo(gx, gy);
        path.lineTo(hx, hy);

        // Draw path
        g.draw(path);

        // Restore stroke
        g.setStroke(oldStroke);
    }

    /**
     * A zigzag flame over a V, both inside a bowl-shaped base; dx and dy below are local points.
     */
    public void drawVesta(Graphics2D g) {
        double w = 10.0 * dx;
        double h = 10.0 * dy;
        double x0 = w / 2.0;
        double y0 = h / 2.0;

        double ax = -x0 * 0.60;
        double ay = +y0 * 0.15;
        double bx = -x0 * 0.30;
        double by = ay;
        double cx = x0 * 0.00;
        double cy = y0 * 0.75;

        double dx = -x0 * 0.35;
        double dy = -y0 * 0.30;
        double ex = x0 * 0.00;
        double ey = ay;
        double fx = -x0 * 0.00;
        double fy = -y0 * 0.80;
        double gx = x0 * 0.10;
        double gy = -y0 * 0.65;
        double hx = -x0 * 0.10;
        double hy = -y0 * 0.40;
        double ix = -x0 * 0.00;
        double iy = -y0 * 0.25;

        // Set stroke for drawing
        Stroke oldStroke = g.getStroke();
        g.setStroke(miterStroke);

        GeneralPath path = new GeneralPath();

        // Base
        path.moveTo(ax, ay);
        // The base runs from (-0.6*x0, 0.15*y0) to (-0.3*x0, 0.15*y0), down to (0, 0.75*y0), then
        // mirrored back up and out to 0.6*x0.
        path.lineTo(bx, by);
        path.lineTo(cx, cy);
        path.lineTo(-bx, by);
        path.lineTo(-ax, ay);

        // V
        path.moveTo(dx, dy);
        // The V's point (0, ay) is level with the base's rim; at scale 1 its arms rise to (±1.75,
        // -1.5).
        path.lineTo(ex, ey);
        path.lineTo(-dx, dy);

        // Flame
        path.moveTo(fx, fy);
        // The flame zigzags from (0, -0.8*y0) through (0.1*x0, -0.65*y0) and (-0.1*x0, -0.4*y0)
        // down to (0, -0.25*y0).
        path.lineTo(gx, gy);
        path.lineTo(hx, hy);
        path.lineTo(ix, iy);

        // Draw path
        g.draw(path);

        // Restore stroke
        g.setStroke(oldStroke);
    }

    /**
     * A slightly bent staff from upper right to lower left, with an S-shaped snake winding across
     * it.
     */
    public void drawHygiea(Graphics2D g) {
        double w = 10.0 * dx;
        double h = 10.0 * dy;
        double x0 = w / 2.0;
        double y0 = h / 2.0;

        double ax = x0 * 0.25;
        double ay = -y0 * 0.85;
        double bx = -x0 * 0.25;
        double by = y0 * 0.85;
        double cx = -x0 * 0.20;
        double cy = -y0 * 0.85;
        double dx = x0 * 0.30;
        double dy = -y0 * 0.20;
        double ex = -x0 * 0.40;
        double ey = y0 * 0.20;
        double fx = x0 * 0.10;
        double fy = y0 * 0.40;
        double gx = -x0 * 0.40;
        double gy = y0 * 0.85;

        // Set stroke for drawing
        Stroke oldStroke = g.getStroke();
        g.setStroke(miterStroke);

        GeneralPath path = new GeneralPath();

        // Staff
        path.moveTo(ax, ay);
        // The control takes 45 percent of ax plus 55 percent of bx and the midpoint in y, just
        // left of the chord's centre, giving a slight bow; at scale 1 it is (-0.125, 0).
        path.quadTo(0.45*ax+0.55*bx, 0.50*ay+0.50*by, bx, by);

        // Snake
        path.moveTo(cx, cy);
        // Each cubic keeps its first control at the start's x and its second at the end's x, both
        // at mid-height, so the snake leaves and enters every knot vertically and the four pieces
        // join without kinks. At scale 1 the knots are (-1, -4.25), (1.5, -1), (-2, 1), (0.5, 2)
        // and (-2, 4.25).
        path.curveTo(cx, 0.50*cy+0.50*dy, dx, 0.50*cy+0.50*dy, dx, dy);
        path.curveTo(dx, 0.50*dy+0.50*ey, ex, 0.50*dy+0.50*ey, ex, ey);
        path.curveTo(ex, 0.50*ey+0.50*fy, fx, 0.50*ey+0.50*fy, fx, fy);
        path.curveTo(fx, 0.50*fy+0.50*gy, gx, 0.50*fy+0.50*gy, gx, gy);

        // Draw path
        g.draw(path);

        // Restore stroke
        g.setStroke(oldStroke);
    }

    /**
     * Two overlapping D shapes, each a vertical stem closed by a bowl on its right; dx and dy
     * below are local points.
     */
    public void drawDeeDee(Graphics2D g) {
        double w = 10.0 * dx;
        double h = 10.0 * dy;
        double x0 = w / 2.0;
        double y0 = h / 2.0;

        double ax = -x0 * 0.80;
        double ay = -y0 * 0.85;
        double bx = ax;
        double by = -ay;
        // Each bowl's rightmost point is one x0 right of its stem, and the second D is shifted
        // right by 0.5*x0. At scale 1 the stems stand at x = -4 and -1.5 and the bowls reach x = 1
        // and 3.5.
        double cx = ax + 1.0 * x0;
        double cy = 0.0;
        double dx = ax + 0.50 * x0;
        double dy = -y0 * 0.85;
        double ex = dx;
        double ey = -dy;
        double fx = dx + 1.0 * x0;
        double fy = 0.0;

        // Set stroke for drawing
        Stroke oldStroke = g.getStroke();
        g.setStroke(miterStroke);

        GeneralPath path = new GeneralPath();

        // Left stem
        path.moveTo(ax, ay);
        // The bowl continues from the stem's foot with no moveTo: out to (cx, 0) and back to the
        // stem's top, where closePath finds the path already at its start.
        path.lineTo(bx, by);

        // Lower half of bowl
        path.quadTo(cx, by, cx, cy);

        // Upper half of bowl
        path.quadTo(cx, ay, ax, ay);

        // end
        path.closePath();

        // Right stem
        path.moveTo(dx, dy);
        path.lineTo(ex, ey);

        // Lower half of bowl
        path.quadTo(fx, ey, fx, fy);

        // Upper half of bowl
        path.quadTo(fx, dy, dx, dy);

        // end
        path.closePath();

        // Draw path
        g.draw(path);

        // Restore stroke
        g.setStroke(oldStroke);
    }

    /**
     * Filled crescent above a stem with a crossbar; dx and dy below are local points.
     */
    public void drawLilith(Graphics2D g) {
        double w = 10.0 * dx;
        double h = 10.0 * dy;
        double x0 = w / 2.0;
        double y0 = h / 2.0;

        double ax = -x0 * 0.25;
        double ay = -y0 * 0.70;
        double bx = x0 * 0.00;
        double by = -y0 * 0.80;

        double ex = ax;
        double ey = y0 * 0.10;
        double cx = x0 * 0.45;
        // cy is midway between the crescent's top end ay and bottom end ey, and dy = 2*cy - by
        // mirrors the top point about that height; at scale 1, cy = -1.5 and dy = 1.
        double cy = 0.50*(ay+ey);
        double dx = bx;
        double dy = 2.0 * cy - by;

        double fx = x0 * 0.20;
        double fy = cy;
        double gx = x0 * 0.00;
        // gy = dy - 0.1*x0, 0.5 at scale 1, so the stem runs from (0, 0.5) to (0, 4.25) and the
        // crossbar spans -1.5 to 1.5 at y = 2.5.
        double gy = dy - x0 * 0.10;
        double hx = gx;
        double hy = y0 * 0.85;
        double ix = -x0 * 0.30;
        double iy = y0 * 0.50;
        double jx = -ix;
        double jy = iy;

        // Set stroke for drawing
        Stroke oldStroke = g.getStroke();
        g.setStroke(miterStroke);

        GeneralPath path = new GeneralPath();

        // The moon
        path.moveTo(ax, ay);
        // The outer edge passes a, b at the top, c at the right, d at the bottom and e; its
        // controls at c's x make it vertical at c. The inner edge from e bulges only to fx =
        // 0.2*x0, so the two edges enclose a crescent thickest on the right. At scale 1: a (-1.25,
        // -3.5), b (0, -4), c (2.25, -1.5), e (-1.25, 0.5).
        path.quadTo(0.75*ax+0.25*bx, by, bx, by);
        path.quadTo(1.00*cx+0.00*bx, by, cx, cy);
        path.quadTo(1.00*cx+0.00*dx, dy, dx, dy);
        path.quadTo(0.75*ex+0.25*dx, dy, ex, ey);
        path.quadTo(fx, ey, fx, fy);
        path.quadTo(fx, ay, ax, ay);
        path.closePath();
        // fill paints the enclosed crescent and ignores the stroke; stem and bar use a second path
        // so they are stroked, not filled.
        g.fill(path);

        // Stem and crossbar
        GeneralPath path2 = new GeneralPath();
        path2.moveTo(gx, gy);
        path2.lineTo(hx, hy);
        path2.moveTo(ix, iy);
        path2.lineTo(jx, jy);

        // Draw path
        g.draw(path2);

        // Restore stroke
        g.setStroke(oldStroke);
    }

    /**
     * The same crescent construction as drawLilith, smaller and lower, beneath an arrow pointing
     * up and right.
     */
    public void drawPriapus(Graphics2D g) {
        double w = 10.0 * dx;
        double h = 10.0 * dy;
        double x0 = w / 2.0;
        double y0 = h / 2.0;

        double ax = -x0 * 0.50;
        double ay = -y0 * 0.10;
        double bx = -x0 * 0.20;
        double by = -y0 * 0.20;

        double ex = ax;
        double ey = y0 * 0.70;
        double cx = x0 * 0.20;
        // At scale 1 the crescent points are a (-2.5, -0.5), b (-1, -1), c (1, 1.5), d (-1, 4), e
        // (-2.5, 3.5) and f (-0.25, 1.5); cy is midway between ay and ey and dy mirrors by about
        // it.
        double cy = 0.50*(ay+ey);
        double dx = bx;
        double dy = 2.0 * cy - by;

        double fx = -x0 * 0.05;
        double fy = cy;
        double gx = x0 * -0.12;
        double gy = y0 * -0.15;
        double hx = x0 * 0.20;
        double hy = -y0 * 0.60;
        double ix = x0 * -0.15;
        double iy = -y0 * 0.45;

        double jx = x0 * 0.15;
        double jy = -y0 * 0.25;

        // Set stroke for drawing
        Stroke oldStroke = g.getStroke();
        g.setStroke(miterStroke);

        GeneralPath path = new GeneralPath();

        // The moon
        path.moveTo(ax, ay);
        path.quadTo(0.75*ax+0.25*bx, by, bx, by);
        path.quadTo(1.00*cx+0.00*bx, by, cx, cy);
        path.quadTo(1.00*cx+0.00*dx, dy, dx, dy);
        path.quadTo(0.75*ex+0.25*dx, dy, ex, ey);
        path.quadTo(fx, ey, fx, fy);
        path.quadTo(fx, ay, ax, ay);
        path.closePath();
        g.fill(path);

        // Stem and arrow head
        GeneralPath path2 = new GeneralPath();
        // At scale 1 the shaft runs from (-0.6, -0.75) to the tip (1, -3); the head is one subpath
        // through the tip from (-0.75, -2.25) to (0.75, -1.25), so its corner gets a miter join.
        path2.moveTo(gx, gy);
        path2.lineTo(hx, hy);
        path2.moveTo(ix, iy);
        path2.lineTo(hx, hy);
        path2.lineTo(jx, jy);

        // Draw path
        g.draw(path2);

        // Restore stroke
        g.setStroke(oldStroke);
    }

    /**
     * Two horizontal bars crossed by two verticals, the right one running on into a loop around
     * the lower half.
     */
    public void drawGonggong(Graphics2D g) {
        double w = 10.0 * dx;
        double h = 10.0 * dy;
        double x0 = w / 2.0;
        double y0 = h / 2.0;

        double axl = -x0 * 0.80;
        double axr = x0 * 0.80;
        double ay = -y0 * 0.40;
        double bxl = axl;
        double bxr = axr;
        double by = y0 * 0.00;
        double cx = -x0 * 0.30;
        double cyt = -y0 * 0.80;
        double cyb = -y0 * 0.00;
        double dx = -cx;
        double dyt = cyt;
        double dyb = y0 * 0.50;

        // Curve points
        double ex = x0 * 0.60;
        double ey = y0 * 0.80;
        double fx = x0 * 0.80;
        double fy = y0 * 0.50;
        double gx = ex;
        double gy = y0 * 0.30;

        double hx = x0 * 0.00;
        double hy = y0 * 0.50;
        double ix = -y0 * 0.50;
        double iy = ey;
        double jx = axl;
        double jy = fy;
        double kx = -x0 * 0.55;
        double ky = gy;

        // Set stroke for drawing
        Stroke oldStroke = g.getStroke();
        g.setStroke(miterStroke);

        GeneralPath path = new GeneralPath();

        // Upper horizontal line
        path.moveTo(axl, ay);
        // At scale 1 the bars lie at y = -2 and y = 0 from x = -4 to 4, the left vertical on x =
        // -1.5 spans -4 to 0, and the right one on x = 1.5 spans -4 to 2.5.
        path.lineTo(axr, ay);

        // Lower horizontal line
        path.moveTo(bxl, by);
        path.lineTo(bxr, by);

        // Left vertical line
        path.moveTo(cx, cyt);
        path.lineTo(cx, cyb);

        // Right vertical line
        path.moveTo(dx, dyt);
        // The right vertical ends at (dx, 0.5*y0) and the curve carries on from there without a
        // moveTo. At scale 1 it passes (3, 4), (4, 2.5), (3, 1.5), (0, 2.5), (-2.5, 4) and (-4,
        // 2.5), ending at (-2.75, 1.5).
        path.lineTo(dx, dyb);

        // The final curve
        path.quadTo(dx, ey, ex, ey); // top
        path.quadTo(fx, ey, fx, fy); // right
        path.quadTo(fx, gy, gx, gy); // lower right
        path.quadTo((gx+hx)/2, gy, hx, hy); // bottom
        path.quadTo((hx+ix)/2, iy, ix, iy); // lower left
        path.quadTo(jx, iy, jx, jy); // left
        path.quadTo(jx, ky, kx, ky); // upper left

        // Draw path
        g.draw(path);

        // Restore stroke
        g.setStroke(oldStroke);
    }

    /**
     * A small circle at the upper left, a bar running right from it, and a stem whose foot sweeps
     * into a curve to the lower right.
     */
    public void drawSedna(Graphics2D g) {
        double w = 10.0 * dx;
        double h = 10.0 * dy;
        double x0 = w / 2.0;
        double y0 = h / 2.0;

        double ad = y0 * 0.40;
        double axl = -x0 * 0.80;
        double ayt = -y0 * 0.80;
        // ad = 0.4*y0 is the circle's diameter; bxl is its horizontal centre and by its bottom, so
        // the bar starts at the circle's lowest point. At scale 1 the circle fills (-4, -4) to
        // (-2, -2) and the bar runs from (-3, -2) to (1.5, -2).
        double bxl = axl + ad * 0.5;
        double bxr = x0 * 0.30;
        double by = ayt + ad;
        double cx = x0 * 0.00;
        double cyt = -y0 * 0.85;
        double cyb = -y0 * 0.00;
        double dxr = x0 * 0.80;
        double dyb = y0 * 0.80;

        // Set stroke for drawing
        Stroke oldStroke = g.getStroke();
        g.setStroke(miterStroke);

        GeneralPath path = new GeneralPath();

        // Circle
        path.append(new Ellipse2D.Double(axl, ayt, ad, ad), /* connect */ false);

        // Horizontal bar
        path.moveTo(bxl, by);
        path.lineTo(bxr, by);

        // Vertical stem
        path.moveTo(cx, cyt);
        // The stem on x = 0 spans -0.85*y0 to 0; the curve then continues from its foot with
        // control (0.8*x0, 0) to (0.8*x0, 0.8*y0), leaving level and arriving vertically.
        path.lineTo(cx, cyb);

        // Final curve
        path.quadTo(dxr, cyb, dxr, dyb);

        // Draw path
        g.draw(path);

        // Restore stroke
        g.setStroke(oldStroke);
    }

    /**
     * A large circle around a small concentric circle, with a short horizontal line and a slanted
     * stem.
     */
    public void drawOrcus(Graphics2D g) {
        double w = 10.0 * dx;
        double h = 10.0 * dy;
        double x0 = w / 2.0;
        double y0 = h / 2.0;

        // Every size derives from y0 through ar, so both circles stay round whatever dx is; at
        // scale 1 the radii are 4.25 and 1.7.
        double ar = y0 * 0.85;
        double ad = ar * 2.0;
        double axl = -ar;
        double ayt = -ar;

        double br = ar * 0.40;
        double bd = br * 2.0;
        double bxl = -br;
        double byt = -br;

        double cxl = x0 * 0.00;
        double cxr = ar * 0.90;
        // The line starts at the small circle's bottom (0, br) and runs right to 0.9*ar, inside
        // the large circle: (0, 1.7) to (3.825, 1.7) at scale 1.
        double cy = br;

        double dxl = -br * 0.75;
        double dxr = ar * 0.35;
        // The stem runs from (-0.75*br, 0.75*br) to (0.35*ar, 0.85*ar), (-1.275, 1.275) to
        // (1.4875, 3.6125) at scale 1.
        double dyt = br * 0.75;
        double dyb = ar * 0.85;

        // Set stroke for drawing
        Stroke oldStroke = g.getStroke();
        g.setStroke(miterStroke);

        GeneralPath path = new GeneralPath();

        // Large circle
        path.append(new Ellipse2D.Double(axl, ayt, ad, ad), /* connect */ false);

        // Small circle
        path.append(new Ellipse2D.Double(bxl, byt, bd, bd), /* connect */ false);

        // In between horizontal line
        path.moveTo(cxl, cy);
        path.lineTo(cxr, cy);

        // Stem
        path.moveTo(dxl, dyt);
        path.lineTo(dxr, dyb);

        // Draw path
        g.draw(path);

        // Restore stroke
        g.setStroke(oldStroke);
    }

    /**
     * A diamond with corners at 0.9 of the half-sizes, plus a spur from the centre to its
     * lower-right edge, out to the square corner (xr, yb) and back.
     */
    public void drawQuaoar(Graphics2D g) {
        double w = 10.0 * dx;
        double h = 10.0 * dy;
        double x0 = w / 2.0;
        double y0 = h / 2.0;

        double xl = -x0 * 0.90;
        double xr = -xl;
        double yt = -y0 * 0.90;
        double yb = -yt;
        double dx = xr * 0.20;
        double dy = dx;
        // dx and dy are local offsets, both 0.2*xr or 0.9 at scale 1. a and b lie on the
        // lower-right edge either side of its midpoint: at scale 1, a = (3.15, 1.35) and b =
        // (1.35, 3.15), each with x + y = 4.5 as that edge requires.
        double ax = xr * 0.50 + dx;
        double ay = yb * 0.50 - dy;
        double bx = xr * 0.50 - dx;
        double by = yb * 0.50 + dy;

        // Set stroke for drawing
        Stroke oldStroke = g.getStroke();
        g.setStroke(miterStroke);

        GeneralPath path = new GeneralPath();

        // Diamond body
        path.moveTo(ax,ay);
        path.lineTo(xr, 0.0);
        path.lineTo(0.0, yt);
        path.lineTo(xl, 0);
        path.lineTo(0.0, yb);
        path.lineTo(bx, by);

        // Line from the centre and lower right corner
        path.moveTo(0f, 0f);
        path.lineTo(ax, ay);
        path.lineTo(xr, yb);
        path.lineTo(bx, by);

        path.closePath();

        // Draw path
        g.draw(path);

        // Restore stroke
        g.setStroke(oldStroke);
    }

    /**
     * A top bar over a curve that drops from its right part, winds into a small loop and sweeps
     * down right into a hook ending in a circle; dx and dy below are local points.
     */
    public void drawVaruna(Graphics2D g) {
        double w = 10.0 * dx;
        double h = 10.0 * dy;
        double x0 = w / 2.0;
        double y0 = h / 2.0;

        double xl = -x0 * 0.80;
        double xr = -xl;
        double yt = -y0 * 0.90;

        double ax = x0 * 0.40;
        double ay = yt;
        double bx = -x0 * 0.20;
        double by = -y0 * 0.20;

        double cx = -x0 * 0.50;
        double cy = y0 * 0.10;
        double dx = -x0 * 0.70;
        double dy = -y0 * 0.20;

        double ex = cx;
        double ey = -y0 * 0.50;
        double fx = ax;
        double fy = y0 * 0.50;

        double r = x0 * 0.20;

        // Set stroke for drawing
        Stroke oldStroke = g.getStroke();
        g.setStroke(miterStroke);

        GeneralPath path = new GeneralPath();

        // Horizontal line
        path.moveTo(xl, yt);
        path.lineTo(xr, yt);

        // V-shape
        path.moveTo(ax, ay);
        // At scale 1 the curve runs from (2, -4.5) to b at (-1, -1), on to (-2.5, 0.5), round
        // through (-3.5, -1) and (-2.5, -2.5) back to b, then down to (2, 2.5). In the loop each
        // control shares a coordinate with its ends, so its pieces meet at level or vertical
        // tangents.
        path.quadTo(ax-x0*0.10, ay+y0*0.40, bx, by);
        path.quadTo(bx, cy, cx, cy);

        // C-shape
        path.quadTo(dx, cy, dx, dy);
        path.quadTo(dx, ey, ex, ey);
        path.quadTo(bx, ey, bx, by);

        // j-shape
        path.quadTo(fx-x0*0.10, fy-y0*0.40, fx, fy);
        // Bounds (fx - r, fy) put the circle's top point at the hook's end (fx, fy); with r =
        // 0.2*x0 it spans (1, 2.5) to (3, 4.5) at scale 1 and stays a separate subpath.
        path.append(new Ellipse2D.Double(fx-r, fy, 2.0*r, 2.0*r), /* connect */ false);

        // Draw path
        g.draw(path);

        // Restore stroke
        g.setStroke(oldStroke);
    }

    /**
     * The U and stem of drawNeptune, with the bar moved to the stem's foot at 0.85*y0; dx and dy
     * below are local points.
     */
    public void drawPsyche(Graphics2D g) {
        double w = 10.0 * dx;
        double h = 10.0 * dy;
        double x0 = w / 2.0;
        double y0 = h / 2.0;

        double ax = -x0 * 0.65;
        double ay = -y0 * 0.85;
        double bx = -x0 * 0.00;
        double by = y0 * 0.00;
        double cx = x0 * 0.65;
        double cy = -y0 * 0.85;
        double dx = -x0 * 0.00;
        double dy = -y0 * 0.60;
        double ex = x0 * 0.00;
        double ey = y0 * 0.85;

        double fx = -x0 * 0.40;
        double fy = y0 * 0.85;
        double gx = x0 * 0.40;
        double gy = y0 * 0.85;

        // Set stroke for drawing
        Stroke oldStroke = g.getStroke();
        g.setStroke(miterStroke);

        GeneralPath path = new GeneralPath();

        // U
        path.moveTo(ax, ay);
        path.quadTo(ax*1.20-bx*0.20, by, bx, by);
        path.quadTo(cx*1.20-bx*0.20, by, cx, cy);

        // Cross
        path.moveTo(dx, dy);
        path.lineTo(ex, ey);

        // Bottom bar
        path.moveTo(fx, fy);
        path.lineTo(gx, gy);

        // Draw path
        g.draw(path);

        // Restore stroke
        g.setStroke(oldStroke);
    }

    /**
     * Heart-like outline: a stem from (0, -0.3*y0) to (0, 0.85*y0) and two mirrored lobes that
     * leave its top and meet again at its foot; dx and dy below are local points.
     */
    public void drawEros(Graphics2D g) {
        double w = 10.0 * dx;
        double h = 10.0 * dy;
        double x0 = w / 2.0;
        double y0 = h / 2.0;

        double ax = -x0 * 0.00;
        double ay = -y0 * 0.30;
        double bx = -x0 * 0.40;
        double by = -y0 * 0.85;
        double cx = -x0 * 0.85;
        double cy = -y0 * 0.40;
        double dx = -x0 * 0.40;
        double dy = y0 * 0.30;
        double ex = -x0 * 0.00;
        double ey = y0 * 0.85;

        // Set stroke for drawing
        Stroke oldStroke = g.getStroke();
        g.setStroke(miterStroke);

        GeneralPath path = new GeneralPath();

        // Left part
        path.moveTo(ax, ay);
        path.lineTo(ex, ey);
        path.moveTo(ax, ay);
        // At scale 1 the left lobe's knots are (0, -1.5), (-2, -4.25), (-4.25, -2), (-2, 1.5) and
        // (0, 4.25); frac with 0.5 sets the last two controls at mid-height, (-4.25, -0.25) and
        // (0, 2.875).
        path.quadTo(ax, by, bx, by);
        path.quadTo(cx, by, cx, cy);
        path.quadTo(cx, frac(cy, dy, 0.5), dx, dy);
        path.quadTo(ex, frac(dy, ey, 0.5), ex, ey);

        // Right part
        path.moveTo(ax, ay);
        // The right lobe negates every x of the left one; -ax and -ex are zero, so both lobes
        // share the stem's ends.
        path.quadTo(-ax, by, -bx, by);
        path.quadTo(-cx, by, -cx, cy);
        path.quadTo(-cx, frac(cy, dy, 0.5), -dx, dy);
        path.quadTo(-ex, frac(dy, ey, 0.5), -ex, ey);

        // Draw path
        g.draw(path);

        // Restore stroke
        g.setStroke(oldStroke);
    }

    /**
     * An A shape: two curves from (-0.6*x0, 0) up to (0, -0.8*y0) and down to (0.6*x0, 0), a
     * straight base back to the start, and a vertical from the apex to 0.8*y0.
     */
    public void oldDrawAc(Graphics2D g) {
        double w = 10.0 * dx;
        double h = 10.0 * dy;
        double x0 = w / 2.0;
        double y0 = h / 2.0;
        double ax = x0 * 0.00;
        double ay = -y0 * 0.80;
        double bx = -x0 * 0.60;
        double by = y0 * 0.00;
        double cx = -x0 * 0.00;
        double cy = y0 * 0.80;

        // Set stroke for drawing
        Stroke oldStroke = g.getStroke();
        g.setStroke(roundStroke);

        GeneralPath path = new GeneralPath();
        path.moveTo(bx, by);
        // Each control sits halfway between foot and apex in x at the feet's height, so the sides
        // leave the feet level and steepen toward the apex.
        path.quadTo(0.5*ax+0.5*bx, by, ax, ay);
        path.quadTo(0.5*ax+0.5*-bx, by, -bx, by);
        path.lineTo(bx, by);
        path.moveTo(ax, ay);
        path.lineTo(cx, cy);

        // Draw path
        g.draw(path);

        // Restore stroke
        g.setStroke(oldStroke);
    }

    /**
     * An arrowhead pointing left: from (-0.8*x0, 0) two curves bend to the ends of a vertical on x
     * = 0 spanning -0.6*y0 to 0.6*y0, and a shaft runs along y = 0 to (0.8*x0, 0).
     */
    public void drawAc(Graphics2D g) {
        double w = 10.0 * dx;
        double h = 10.0 * dy;
        double x0 = w / 2.0;
        double y0 = h / 2.0;
        double ax = -x0 * 0.80;
        double ay = y0 * 0.00;
        double bx = x0 * 0.00;
        double by = y0 * 0.60;
        double cx = x0 * 0.80;
        double cy = y0 * 0.00;

        // Set stroke for drawing
        Stroke oldStroke = g.getStroke();
        g.setStroke(roundStroke);

        GeneralPath path = new GeneralPath();
        path.moveTo(ax, ay);
        // Because ay is 0, -(0.5*ay + 0.5*by) is -0.3*y0, mirroring the lower curve's control at
        // +0.3*y0. At scale 1 the controls are (0, -1.5) and (0, 1.5) and the curves end at (0,
        // -3) and (0, 3).
        path.quadTo(bx, -(0.5*ay+0.5*by), bx, -by);
        path.moveTo(bx, -by);
        path.lineTo(bx, by);
        path.moveTo(ax, ay);
        path.quadTo(bx, 0.5*ay+0.5*by, bx, by);
        path.moveTo(ax, ay);
        path.lineTo(cx, cy);

        // Draw path
        g.draw(path);

        // Restore stroke
        g.setStroke(oldStroke);
    }

    /**
     * The apex curves and vertical of oldDrawAc without its base: at scale 1 an open arch from
     * (-3, 0) over (0, -4) to (3, 0), and a stem from (0, -4) to (0, 4).
     */
    public void drawMc(Graphics2D g) {
        double w = 10.0 * dx;
        double h = 10.0 * dy;
        double x0 = w / 2.0;
        double y0 = h / 2.0;
        double ax = x0 * 0.00;
        double ay = -y0 * 0.80;
        double bx = -x0 * 0.60;
        double by = y0 * 0.00;
        double cx = -x0 * 0.00;
        double cy = y0 * 0.80;

        // Set stroke for drawing
        Stroke oldStroke = g.getStroke();
        g.setStroke(roundStroke);

        GeneralPath path = new GeneralPath();
        path.moveTo(bx, by);
        // The controls lie halfway between foot and apex in x at the feet's height, so the arch
        // leaves each foot level.
        path.quadTo(0.5*ax+0.5*bx, by, ax, ay);
        path.quadTo(0.5*ax+0.5*-bx, by, -bx, by);
        path.moveTo(ax, ay);
        path.lineTo(cx, cy);

        // Draw path
        g.draw(path);

        // Restore stroke
        g.setStroke(oldStroke);
    }

    /**
     * Linear interpolation: returns begin at frac 0, end at frac 1 and points beyond them outside
     * that range; frac(-2, 1.5, 0.5) gives -0.25. The parameter shares the method's name.
     */
    private double frac(double begin, double end, double frac) {
        return begin + frac * (end-begin);
    }
}
