package dk.welbetia.liveHoroscope.gui.draw.symbol;

import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.model.sign.Sign;
import dk.welbetia.liveHoroscope.gui.kind.Gravity;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Path2D;

/**
 * A <i>DrawSign</i> draws a picture of an astrological zodiac {@link Sign}.
 * The glyphs are drawn centred in the local origo with coordinates in the range of {-5,-5} (top left) to
 * {+5,+5} (bottom right) multiplied by the scaling factors, so a sign only has to be given scaling factors
 * to fit a given size.
 * 
 */
public class DrawSign {

    private final static float PEN_WIDTH = 1f;
    /**
     * This one stroke is shared by every instance whose pen width is 1.
     */
    private final static Stroke ROUND_STROKE = new BasicStroke(PEN_WIDTH, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
    
    private double penWidth = 1.0;
    private Stroke roundStroke = ROUND_STROKE;

	// Scaling factors:
	private double dx = 1.0;
	private double dy = 1.0;


	public double getPenWidth() {
        return penWidth;
    }
    
    public void setPenWidth(double penWidth) {
        // The comparison is exact, so only a width of exactly 1 reuses the shared stroke. Any
        // other value, including 0, gets its own stroke at the value cast to float. A negative
        // width makes the BasicStroke constructor throw before penWidth is updated.
        if (penWidth == 1) { 
            this.roundStroke = ROUND_STROKE; // Reuse static stroke object
        } else { // Create new custom stroke object
            this.roundStroke = new BasicStroke((float)penWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
        }
        // penWidth is only recorded for the getter; drawing uses roundStroke.
        this.penWidth = penWidth;
    }    			

	/**
	 * Set scaling factors, otherwise sign is drawn in 10x10 pixels.
	 */
	public void setScale(double dx, double dy) {
		// These factors multiply the 10 by 10 box, so setScale(2, 3) gives a 20 by 30 glyph. A
		// zero factor flattens the glyph to a line or a point.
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
	 * Draw a glyph picturing a zodiac sign centred at the point (x, y).
	 * 
	 * @param g The graphic context.
	 * @param sign The sign (Aries, Taurus, ...)
	 * @param x The x-coordinate of the centre of the glyph.
	 * @param y The y-coordinate of the centre of the glyph.
	 */
	public void drawSign(Graphics2D g, Sign sign, double x, double y) {
		// Store transformation matrix and translate origo to (x, y)
		AffineTransform at = g.getTransform();
		g.translate(x, y);

		// Coordinates are relative to (x, y) after the translate. The transform is restored
		// afterwards so later drawing is not shifted.
		drawSign(g, sign);

		// Restore transformation matrix
		g.setTransform(at);
	}

	/**
     * Draw a glyph picturing a zodiac sign centred in the local origo (0, 0). The glyph is
     * stretched in the x- and/or y-direction by applying scaling factors.
     * 
	 * @param g The graphic context.
	 * @param sign The sign (Aries, Taurus, ...)
     */
	public void drawSign(Graphics2D g, Sign sign) {
		// Switching on a null sign throws NullPointerException, and a constant not listed here
		// draws nothing.
		switch (sign) {
		case ARIES: drawAries(g); break;
		case TAURUS: drawTaurus(g); break;
		case GEMINI: drawGemini(g); break;
		case CANCER: drawCancer(g); break;
		case LEO: drawLeo(g); break;
		case VIRGO: drawVirgo(g); break;
		case LIBRA: drawLibra(g); break;
		case SCORPIO: drawScorpio(g); break;
		case SAGITTARIUS: drawSagittarius(g); break;
		case CAPRICORN: drawCapricorn(g); break;
		case AQUARIUS: drawAquarius(g); break;
		case PISCES: drawPisces(g); break;
		default: break;
    	}
	}

    
	/**
     * Draw a glyph picturing a zodiac sign placed at a zodiac angle on a circle of the given radius.
     * 
	 * @param horoscopeGraphics The graphic context.
	 * @param sign The sign (Aries, Taurus, ...)
	 * @param zodiac A <i>Zodiac</i> object telling the angle (in degrees) at which the glyph is placed.
	 * @param radius The radius (distance from centre) of the placement.
	 * @param gravity The glyph is rotated to be radial only if gravity is <i>CENTER</i>.
	 * @param misc Dimensionless scale factor for the size of the symbol; 0 means no scaling.
     */
	public void drawSign(Graphics2D horoscopeGraphics, Sign sign, Zodiac zodiac, double radius, Gravity gravity, double misc) {
		// Store transformation matrix
		AffineTransform at = horoscopeGraphics.getTransform();

		// Calculate label position relative to origo (0, 0); 57.29577951308232 is degrees per radian
		double angle = zodiac.zodiacAngle/57.29577951308232;
		// Example: a zodiacAngle of 180 gives an angle of PI, so x = -radius and y is about 0, and
		// the glyph sits left of the centre.
		double x = radius * Math.cos(angle);
		double y = radius * Math.sin(angle);
		// Screen y grows downward, so y is negated to make larger zodiac angles run
		// counter-clockwise. For example, 90 degrees gives (0, -radius), directly above the
		// centre.
		horoscopeGraphics.translate(x, -y);
		// Rotating by PI/2 minus the angle turns the glyph's top away from the centre. At 90
		// degrees nothing turns, at 0 degrees the top points to +x, and at 180 degrees to -x.
		// Other gravities leave the glyph upright.
		if (gravity == Gravity.CENTER) {
			// Rotate label to be radial
			horoscopeGraphics.rotate(Math.PI/2.0-angle);
		}
		
		// Scale glyph uniformly in x- and y-direction
		double scale = 1.0;
		// Without this test, a misc of 0 would scale by zero and nothing would be drawn. A
		// negative misc scales both axes by a negative factor, which turns the glyph 180 degrees.
		if (misc != 0.0) scale = misc;
		// This transform also scales the pen, so misc 2 draws lines twice the pen width. The
		// setScale factors move only coordinates and leave the pen width unchanged.
		horoscopeGraphics.scale(scale, scale);
		
		// The glyph is drawn at the local origin of the translated, rotated and scaled system.
		// Restoring the saved transform below undoes all three at once.
		drawSign(horoscopeGraphics, sign);

		// Restore transformation matrix
		horoscopeGraphics.setTransform(at);
	}

    /**
     * Draw symbol for Aries.
     */
    public void drawAries(Graphics2D g) {
        Path2D path = new GeneralPath();

		// Normalized x and y extends for symbol
		double w = 10*dx;
		double h = 10*dy;
		// These are half extents: with the default scale of 1, x0 = y0 = 5, and factors up to 0.85
		// keep the points within 4.25 of the origin inside the 5-unit half box.
		double x0 = w/2.0;
        double y0 = h/2.0;

        // Left half
        double ax = -x0*0.85;
        double ay = 0.0;
        double bx = -x0*0.9;
        double by = -y0*0.3;
        double cx = -x0*0.5;
        double cy = -y0*0.85;
        // The locals dx and dy shadow the scaling fields from here on. w and h above read the
        // fields only because they are declared first, and every draw method relies on that order.
        double dx = -x0*0.05;
        double dy = -y0*0.1;
        double ex = 0.0;
        double ey = y0*0.85;
        
        path.moveTo(ax, ay);
        // The control point shares b's x, so the curve arrives at b travelling vertically.
        path.quadTo(bx, (ay+by)*0.5, bx, by);
        path.quadTo(bx, cy, cx, cy);
        path.quadTo(0.3*cx+0.7*dx, cy, dx, dy);
        path.quadTo(ex, dy*0.75+ey*0.25, ex, ey);
        
        // Right half - mirrored
        path.moveTo(-ax, ay);
        path.quadTo(-bx, (ay+by)*0.5, -bx, by);
        path.quadTo(-bx, cy, -cx, cy);
        path.quadTo(-(0.3*cx+0.7*dx), cy, -dx, dy);
        path.quadTo(-ex, dy*0.75+ey*0.25, -ex, ey);
        
        // The caller's stroke is saved and put back so the round caps and joins do not carry over
        // into later drawing.
        Stroke st = g.getStroke();
        g.setStroke(roundStroke);
        g.draw(path);
        g.setStroke(st);
    }
	
	/**
	 * Draw symbol for Taurus.
	 */
	public void drawTaurus(Graphics2D horoscopeGraphics) {
        Path2D path = new GeneralPath();

        // Normalized x and y extends for symbol
		double w = 10*dx;
		double h = 10*dy;
		double x0 = w/2.0;
        double y0 = h/2.0;
        
        double ax = -x0*0.85;
        double ay = -y0*0.85;
        double bx = -x0*0.7;
        double by = -y0*0.65;
        double cx = -x0*0.0;
        double cy = -y0*0.55;
        double dx = -x0*0.7;
        double dy = -y0*0.65;
        double ex = -x0*0.4;
        double ey = y0*0.3;
        double fx = 0;
        double fy = 0.85*y0;
        
        // Horns at the top
        path.moveTo(ax, ay);
        path.quadTo(0.75*ax+0.25*bx, 0.25*ay+0.75*by, bx, by);
        path.quadTo(0.5*bx+0.5*cx, cy, cx, cy);
        path.quadTo(-(0.5*bx+0.5*cx), cy, -bx, by);
        path.quadTo(-ax, 0.25*ay+by*0.75, -ax, ay);
        
        // Left half of the circle
        path.moveTo(dx, dy);
        path.quadTo(dx*0.8+ex*0.2, ey, ex, ey);
        path.quadTo(fx, ey, fx, fy);
        // A new subpath begins at the bottom point, so the two halves meet with round caps instead
        // of a join.
        path.moveTo(fx, fy);
        
        // Right half of the circle, mirroring the left half
        path.quadTo(-fx, ey, -ex, ey);
        path.quadTo(-(dx*0.8+ex*0.2), ey, -dx, dy);
        
        Stroke st = horoscopeGraphics.getStroke();
        horoscopeGraphics.setStroke(roundStroke);
        horoscopeGraphics.draw(path);
        horoscopeGraphics.setStroke(st);
    }

    /**
     * Draw symbol for Gemini.
     */
    public void drawGemini(Graphics2D g) {
        Path2D path = new GeneralPath();

		// Normalized x-y extends for symbol
		double w = 10*dx;
		double h = 10*dy;
		double x0 = w/2.0;
        double y0 = h/2.0;
        
        double ax = -x0*0.85;
        double ay = -y0*0.85;
        double bx = -x0*0.7;
        double by = -y0*0.65;
        double cx = -x0*0.0;
        double cy = -y0*0.55;
        double dx = -x0*0.45;
        // The pillars start 0.07*y0 below point b and end at -dy, the mirrored position. With y0 =
        // 5 they run from -2.9 to 2.9, while the arcs end at -3.25 and 3.25.
        double dy = by+y0*0.07;

        // Upper arc
        path.moveTo(ax, ay);
        path.quadTo(ax*0.75+bx*0.25, ay*0.25+by*0.75, bx, by);
        path.quadTo(bx*0.5+cx*0.5, cy, cx, cy);
        path.quadTo(-(bx*0.5+cx*0.5), cy, -bx, by);
        path.quadTo(-(ax*0.75+bx*0.25), ay*0.25+by*0.75, -ax, ay);

        // Left vertical line
        path.moveTo(dx, dy);
        // The control point sits 0.05*x0 toward the centre, so both pillars bow slightly inward.
        path.quadTo(dx+x0*0.05, 0, dx, -dy);

        // Right vertical line
        path.moveTo(-dx, dy);
        path.quadTo(-(dx+x0*0.05), 0, -dx, -dy);

        // Lower arc
        path.moveTo(ax, -ay);
        path.quadTo(ax*0.75+bx*0.25, -(ay*0.25+by*0.75), bx, -by);
        path.quadTo(bx*0.5+cx*0.5, -cy, cx, -cy);
        path.quadTo(-(bx*0.5+cx*0.5), -cy, -bx, -by);
        path.quadTo(-(ax*0.75+bx*0.25), -(ay*0.25+by*0.75), -ax, -ay);
        
        Stroke st = g.getStroke();
        g.setStroke(roundStroke);
        g.draw(path);
        g.setStroke(st);
    }

	/**
	 * Draw symbol for Cancer.
	 */
	public void drawCancer(Graphics2D g) {
		Path2D path = new GeneralPath();
		
		// Normalized x-y extends for symbol
		double w = 10*dx;
		double h = 10*dy;
		double x0 = w/2.0;
        double y0 = h/2.0;
        
        double ax = -x0*0.7;
        double ay = -y0*0.2;
        double bx = -x0*0.6;
        double by = -y0*0.3;
        double cx = -x0*0.4;
        double cy = -y0*0.0;
        double dx = -x0*0.6;
        double dy = y0*0.3;
        double ex = -x0*0.85;
        double ey = -y0*0.2;
        double fx = x0*0.0;
        double fy = -y0*0.85;
        double gx = x0*0.85;
        double gy = -y0*0.5;

        path.moveTo(ax, ay);
        
        path.quadTo(ax*0.5+bx*0.5, by, bx, by);
        path.quadTo(cx, by, cx, cy);
        path.quadTo(cx, dy, dx, dy);
        path.quadTo(ex, dy, ex, ey);
        path.quadTo(ex, fy, fx, fy);
        path.quadTo(0.3*fx+0.7*gx, fy, gx, gy);
        
        // Mirror drawing to lower half of image
        
        path.moveTo(-ax, -ay);
        path.quadTo(-(ax*0.5+bx*0.5), -by, -bx, -by);
        path.quadTo(-cx, -by, -cx, -cy);
        path.quadTo(-cx, -dy, -dx, -dy);
        path.quadTo(-ex, -dy, -ex, -ey);
        path.quadTo(-ex, -fy, -fx, -fy);
        path.quadTo(-(0.1*fx+0.9*gx), -fy, -gx, -gy);
        
        Stroke st = g.getStroke();
        g.setStroke(roundStroke);
        g.draw(path);
        g.setStroke(st);
    }

	/**
	 * Draw symbol for Leo.
	 */
	public void drawLeo(Graphics2D g) {
		Path2D path = new GeneralPath();
		
 		// Normalized x-y extends for symbol
		double w = 10*dx;
		double h = 10*dy;
		double x0 = w/2.0;
        double y0 = h/2.0;
        
        double ax = -x0*0.65;
        double ay = +y0*0.5;
        double bx = -x0*0.6;
        double by = +y0*0.4;
        double cx = -x0*0.7;
        double cy = +y0*0.15;
        double dx = -x0*0.85;
        double dy = +y0*0.5;
        double ex = -x0*0.7;
        double ey = +y0*0.85;
        double fx = -x0*0.35;
        double fy = +y0*0.0;
        double gx = +x0*0.1;
        double gy = -y0*0.85;
        double hx = +x0*0.45;
        double hy = -y0*0.0;
        double ix = +x0*0.75;
        double iy = +y0*0.7;
        double jx = +x0*0.85;
        double jy = +y0*0.55;

        // The whole glyph is one continuous subpath from a to j, so every segment meets the next
        // with a round join.
        path.moveTo(ax, ay);
        path.quadTo(bx, ay*0.5+by*0.5, bx, by);
        path.quadTo(bx, cy, cx, cy);
        path.quadTo(dx, cy, dx, dy);
        path.quadTo(dx, dy*0.2+ey*0.8, ex, ey);
        path.quadTo(0.9*fx+0.1*ex, ey, fx, fy);
        path.quadTo(0.9*fx+0.1*gx, gy, gx, gy);
        path.quadTo(0.8*hx+0.2*gx, gy, hx, hy);
        path.quadTo(0.8*hx+0.2*ix, iy, ix, iy);
        path.quadTo(0.5*ix+0.5*jx, iy, jx, jy);

        Stroke st = g.getStroke();
        g.setStroke(roundStroke);
        g.draw(path);
        g.setStroke(st);
    }

	/**
	 * Draw symbol for Virgo.
	 */
	public void drawVirgo(Graphics2D g) {
		Path2D path = new GeneralPath();
		
		// Normalized x-y extends for symbol
		double w = 10*dx;
		double h = 10*dy;
		double x0 = w/2.0;
        double y0 = h/2.0;
        
        double ax = -x0*0.85;
        double ay = -y0*0.85;
        double bx = -x0*0.6;
        double by = +y0*0.6;
        double cx = -x0*0.68;
        double cy = -y0*0.62;
        double dx = -x0*0.3;
        double dy = -y0*0.85;
        double ex = -x0*0.0;
        double ey = +y0*0.6;
        double fx = -x0*0.08;
        double fy = -y0*0.62;
        double gx = +x0*0.3;
        double gy = -y0*0.85;
        double hx = +x0*0.6;
        double hy = -y0*0.1;
        double ix = +x0*0.8;
        double iy = +y0*0.85;
        double jx = +x0*0.54;
        double jy = -y0*0.63;
        double kx = +x0*0.73;
        double ky = -y0*0.85;
        double lx = +x0*0.85;
        double ly = -y0*0.40;
        double mx = +x0*0.55;
        double my = +y0*0.85;

		path.moveTo(ax, ay);
        path.quadTo(bx, ay, bx, by);
        path.moveTo(cx, cy);
        path.quadTo(0.8*cx+0.2*dx, dy, dx, dy);
        path.quadTo(ex, dy, ex, ey);
        path.moveTo(fx, fy);
        path.quadTo(0.8*fx+0.2*gx, gy, gx, gy);
        path.quadTo(hx, gy, hx, hy);
        path.quadTo(hx, 0.6*iy+0.4*hy, ix, iy);
        path.moveTo(jx, jy);
        path.quadTo(0.8*jx+0.2*kx, ky, kx, ky);
        path.quadTo(lx, ky, lx, ly);
        path.quadTo(lx, 0.5*my+0.5*ly, mx, my);

        Stroke st = g.getStroke();
        g.setStroke(roundStroke);
        g.draw(path);
        g.setStroke(st);
    }

	/**
	 * Draw symbol for Libra.
	 */
	public void drawLibra(Graphics2D g) {
		Path2D path = new GeneralPath();
		
		// Normalized x-y extends for symbol
		double w = 10*dx;
		double h = 10*dy;
		double x0 = w/2.0;
        double y0 = h/2.0;
        
        double ax = -x0*0.8;
        double ay = +y0*0.85;
        double bx = -x0*0.65;
        double by = +y0*0.65;
        double cx = -x0*0.0;
        double cy = +y0*0.55;
        double dx = -x0*0.85;
        double dy = +y0*0.20;
        double ex = -x0*0.4;
        double ey = -y0*0.0;
        double fx = -x0*0.0;
        double fy = -y0*0.85;

		// Lower arc, left half
		path.moveTo(ax, ay);
		path.quadTo(0.75*ax+0.25*bx, 0.25*ay+0.75*by, bx, by);
		path.quadTo(0.5*bx+0.5*cx, cy, cx, cy);

		// Lower arc, right half
        path.quadTo(-(0.5*bx+0.5*cx), cy, -bx, by);
        path.quadTo(-(0.75*ax+0.25*bx), 0.25*ay+0.75*by, -ax, ay);

        // Upper loop
		path.moveTo(dx, dy);
		path.quadTo(0.8*dx+0.2*ex, ey, ex, ey);
		path.quadTo(ex, fy, fx, fy);
        path.quadTo(-ex, fy, -ex, ey);
        path.quadTo(-(0.8*dx+0.2*ex), ey, -dx, dy);

        Stroke st = g.getStroke();
        g.setStroke(roundStroke);
        g.draw(path);
        g.setStroke(st);
    }

    /**
     * Draw symbol for Scorpio.
     */
    public void drawScorpio(Graphics2D g) {
        Path2D path = new GeneralPath();

		// normalized x-y extends for symbol
		double w = 10*dx;
		double h = 10*dy;
		double x0 = w/2.0;
        double y0 = h/2.0;
        
        double ax = -x0*0.85;
        double ay = -y0*0.85;
        double bx = -x0*0.6;
        double by = +y0*0.6;
        double cx = -x0*0.68;
        double cy = -y0*0.62;
        double dx = -x0*0.3;
        double dy = -y0*0.85;
        double ex = -x0*0.0;
        double ey = +y0*0.6;
        double fx = -x0*0.08;
        double fy = -y0*0.62;
        double gx = +x0*0.2;
        double gy = -y0*0.85;
        double hx = +x0*0.5;
        double hy = -y0*0.0;
        double ix = +x0*0.6;
        double iy = +y0*0.85;
        double jx = +x0*0.85;
        double jy = -y0*0.1;
        double kx = +x0*0.75;
        double ky = -y0*0.65;
        double lx = +x0*0.55;
        double ly = -y0*0.85;
        double llx = +x0*0.75;
        double lly = -y0*0.70;
        double mx = +x0*0.80;
        double my = -y0*0.85;
        double nx = +x0*0.70;
        double ny = -y0*0.45;

		path.moveTo(ax, ay);
        path.quadTo(bx, ay, bx, by);
        path.moveTo(cx, cy);
        path.quadTo(0.8*cx+0.2*dx, dy, dx, dy);
        path.quadTo(ex, dy, ex, ey);
        path.moveTo(fx, fy);
        path.quadTo(0.8*fx+0.2*gx, gy, gx, gy);
        path.quadTo(hx, gy, hx, hy);
        path.quadTo(hx, iy, ix, iy);
        path.quadTo(jx, iy, jx, jy);
        path.quadTo(jx, 0.8*ky+0.2*jy, kx, ky);

        // Tail
        path.moveTo(lx, ly);
        // Both tail strokes start at (lx, ly) and share the control point (llx, lly), fanning out
        // toward m and n.
        path.quadTo(llx, lly, mx, my);
        path.moveTo(lx, ly);
        path.quadTo(llx, lly, nx, ny);

        Stroke st = g.getStroke();
        g.setStroke(roundStroke);
        g.draw(path);
        g.setStroke(st);
    }

    /**
     * Draw symbol for Sagittarius.
     */
    public void drawSagittarius(Graphics2D g) {
        Path2D path = new GeneralPath();

		// Normalized x-y extends for symbol
		double w = 10*dx;
		double h = 10*dy;
		double x0 = w/2.0;
        double y0 = h/2.0;
        
        double ax = -x0*0.85;
        double ay = +y0*0.85;
        double aax = -x0*0.65;
        double aay = +y0*0.70;
        double bx = +x0*0.66;
        double by = -y0*0.66;
        double bbx = +x0*0.2;
        double bby = -y0*0.3;
        double cx = +x0*0.85;
        double cy = -y0*0.85;
        double ccx = +x0*0.70;
        double ccy = -y0*0.70;
        double dx = +x0*0.50;
        double dy = -y0*0.85;
        double ex = +x0*0.60;
        double ey = -y0*0.20;
        double fx = -x0*0.30;
        double fy = +y0*0.0;
        double ffx = -x0*0.20;
        double ffy = +y0*0.2;
        double gx = -x0*0.2;
        double gy = +y0*0.5;

		// Diagonal line
		path.moveTo(ax, ay);

		// Curve before arrow
		path.quadTo(aax, aay, ffx, ffy);
        path.quadTo(bbx, bby, bx, by);

        // Arrow
        path.moveTo(cx, cy);
        // Both arrow strokes start at the tip (cx, cy) and share the control point (ccx, ccy).
        path.quadTo(ccx, ccy, dx, dy);
        path.moveTo(cx, cy);
        path.quadTo(ccx, ccy, ex, ey);

        // Transverse line
        path.moveTo(fx, fy);
        // The transverse line uses (ffx, ffy), a point on the diagonal curve, as its control
        // point.
        path.quadTo(ffx, ffy, gx, gy);

        Stroke st = g.getStroke();
        g.setStroke(roundStroke);
        g.draw(path);
        g.setStroke(st);
    }

    /**
     * Draw symbol for Capricorn.
     */
    public void drawCapricorn(Graphics2D g) {
        Path2D path = new GeneralPath();

		// Normalized x-y extends for symbol
		double w = 10*dx;
		double h = 10*dy;
		double x0 = w/2.0;
        double y0 = h/2.0;
        
        double ax = -x0*0.65;
        double ay = -y0*0.85;
        double bx = +x0*0.2;
        double by = -y0*0.75;
        double cx = +x0*0.85;
        double cy = -y0*0.85;
        double dx = +x0*0.65;
        double dy = -y0*0.77;
        double ex = -x0*0.2;
        double ey = +y0*0.4;
        double fx = +x0*0.2;
        double fy = +y0*0.85;
        double gx = +x0*0.5;
        double gy = +y0*0.4;
        double hx = +x0*0.1;
        double hy = +y0*0.0;
        double jx = -x0*0.8;
        double jy = +y0*0.85;

        path.moveTo(ax, ay);
        path.quadTo(0.9*ax+0.1*bx, by, bx, by);
        path.quadTo(0.9*cx+0.1*bx, by, cx, cy);
        path.moveTo(dx, dy);
        path.quadTo(ex, 0.6*dy+0.4*ey, ex, ey);
        path.quadTo(ex, fy, fx, fy);
        path.quadTo(gx, fy, gx, gy);
        path.quadTo(gx, 0.9*hy+0.1*gy, hx, hy);
        path.quadTo(0.15*hx+0.85*jx, 0.95*hy+0.05*jy, jx, jy);

        Stroke st = g.getStroke();
        g.setStroke(roundStroke);
        g.draw(path);
        g.setStroke(st);
    }

    /**
     * Draw symbol for Aquarius.
     */
    public void drawAquarius(Graphics2D g) {
        Path2D path = new GeneralPath();

		// Normalized x-y extends for symbol
		double w = 10*dx;
		double h = 10*dy;
		double x0 = w/2.0;
        double y0 = h/2.0;
        
        double ax = -x0*0.85;
        double ay = -y0*0.1;
        double bx = -x0*0.57;
        double by = -y0*0.85;
        double cx = -x0*0.29;
        double cy = -y0*0.1;
        double dx = -x0*0.0;
        double dy = -y0*0.85;
        double ex = +x0*0.29;
        double ey = -y0*0.1;
        double fx = +x0*0.57;
        double fy = -y0*0.85;
        double gx = +x0*0.85;
        double gy = -y0*0.1;
        
        // These are midpoints between neighbouring peaks and troughs. Each quadTo between a vertex
        // and a midpoint puts its control point at the vertex's y, so the wave is flat at every
        // peak and trough.
        double abx = (ax+bx)/2;
        double aby = (ay+by)/2;
        double bcx = (bx+cx)/2;
        double bcy = (by+cy)/2;
        double cdx = (cx+dx)/2;
        double cdy = (cy+dy)/2;
        double dex = (dx+ex)/2;
        double dey = (dy+ey)/2;
        double efx = (ex+fx)/2;
        double efy = (ey+fy)/2;
        double fgx = (fx+gx)/2;
        double fgy = (fy+gy)/2;

        // First wave
		path.moveTo(ax, ay);
		path.quadTo(0.5*ax+0.5*abx, ay, abx, aby);
        path.quadTo(0.5*bx+0.5*abx, by, bx, by);
        path.quadTo(0.5*bx+0.5*bcx, by, bcx, bcy);
        path.quadTo(0.5*cx+0.5*bcx, cy, cx, cy);
        path.quadTo(0.5*cx+0.5*cdx, cy, cdx, cdy);
        path.quadTo(0.5*dx+0.5*cdx, dy, dx, dy);
        path.quadTo(0.5*dx+0.5*dex, dy, dex, dey);
        path.quadTo(0.5*ex+0.5*dex, ey, ex, ey);
        path.quadTo(0.5*ex+0.5*efx, ey, efx, efy);
        path.quadTo(0.5*fx+0.5*efx, fy, fx, fy);
        path.quadTo(0.5*fx+0.5*fgx, fy, fgx, fgy);
        path.quadTo(0.5*gx+0.5*fgx, gy, gx, gy);
        
        // Second wave
        path.moveTo(ax, ay+y0);
        path.quadTo(0.5*ax+0.5*abx, ay+y0, abx, aby+y0);
        path.quadTo(0.5*bx+0.5*abx, by+y0, bx, by+y0);
        path.quadTo(0.5*bx+0.5*bcx, by+y0, bcx, bcy+y0);
        path.quadTo(0.5*cx+0.5*bcx, cy+y0, cx, cy+y0);
        path.quadTo(0.5*cx+0.5*cdx, cy+y0, cdx, cdy+y0);
        path.quadTo(0.5*dx+0.5*cdx, dy+y0, dx, dy+y0);
        path.quadTo(0.5*dx+0.5*dex, dy+y0, dex, dey+y0);
        path.quadTo(0.5*ex+0.5*dex, ey+y0, ex, ey+y0);
        path.quadTo(0.5*ex+0.5*efx, ey+y0, efx, efy+y0);
        path.quadTo(0.5*fx+0.5*efx, fy+y0, fx, fy+y0);
        path.quadTo(0.5*fx+0.5*fgx, fy+y0, fgx, fgy+y0);
        path.quadTo(0.5*gx+0.5*fgx, gy+y0, gx, gy+y0);
        
        Stroke st = g.getStroke();
        g.setStroke(roundStroke);
        g.draw(path);
        g.setStroke(st);
    }

    /**
     * Draw symbol for Pisces.
     */
    public void drawPisces(Graphics2D g) {
        Path2D path = new GeneralPath();

		// Normalized x-y extends for symbol
		double w = 10*dx;
		double h = 10*dy;
		double x0 = w/2.0;
        double y0 = h/2.0;
        
        double ax = -x0*0.85;
        double ay = -y0*0.8;
        double bx = -x0*0.1;
        double by = +y0*0.0;
        double cx = -x0*0.85;
        double cy = +y0*0.8;
        double dx = +x0*0.85;
        double dy = -y0*0.8;
        double ex = +x0*0.10;
        double ey = +y0*0.00;
        double fx = +x0*0.85;
        double fy = +y0*0.80;
        double gx = -x0*0.35;
        double gy = +y0*0.00;
        double hx = +x0*0.35;
        double hy = +y0*0.00;

        path.moveTo(ax, ay);
        // The control point lies at x = bx and 20% beyond a's y, away from b. With y0 = 5 and ay =
        // -4, the control y is -4.8, so the arc leaves a heading inward and reaches b vertically.
        path.quadTo(bx, 1.2*ay-0.2*by, bx, by);
        path.moveTo(cx, cy);
        // Both left arcs end at b, forming one bracket; the right pair does the same at e.
        path.quadTo(bx, 1.2*cy-0.2*by, bx, by);
        path.moveTo(dx, dy);
        path.quadTo(ex, 1.2*dy-0.2*ey, ex, ey);
        path.moveTo(fx, fy);
        path.quadTo(ex, 1.2*fy-0.2*ey, ex, ey);
        path.moveTo(gx, gy);
        // With x0 = 5 the crossbar runs from -1.75 to 1.75, passing through both bracket points at
        // -0.5 and 0.5.
        path.lineTo(hx, hy);

        Stroke st = g.getStroke();
        g.setStroke(roundStroke);
        g.draw(path);
        g.setStroke(st);
    }

}
