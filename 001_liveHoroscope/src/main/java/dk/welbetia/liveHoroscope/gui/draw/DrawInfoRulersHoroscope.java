/*
 * Renders a fixed-size info wheel of planetary rulers per sign. It draws the same ring of sign
 * glyphs and border ticks as the ray wheel, then up to three inner rings of ruler planets. The
 * RulerLevel given to the constructor decides how many rings appear. drawHoroscope computes the
 * shared center and radii and calls the circle, sign and ruler passes in that order. Each pass
 * restores the Graphics2D color and transform it changes.
 */
package dk.welbetia.liveHoroscope.gui.draw;

import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.model.ruler.RulerLevel;
import dk.welbetia.liveHoroscope.astro.model.ruler.Rulers;
import dk.welbetia.liveHoroscope.astro.model.sign.Sign;
import dk.welbetia.liveHoroscope.gui.draw.symbol.DrawPlanet;
import dk.welbetia.liveHoroscope.gui.draw.symbol.DrawSign;
import dk.welbetia.liveHoroscope.gui.settings.RadixSettings;
import dk.welbetia.liveHoroscope.gui.settings.StyleSettings;
import dk.welbetia.liveHoroscope.util.Point;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Path2D;

public class DrawInfoRulersHoroscope {

  public static final Color ESOTERIC_COLOR = new Color(102, 102, 153);
  
  public static int WIDTH = 450;
  
  public static int HEIGHT = 450;

  public static final double RADIAN_PER_ANGLE = 2.0 * Math.PI / 360.0; //0.017453292519943295;

  private static final Stroke OUTER_CIRCLE_STROKE = new BasicStroke(1.25f);
  private static final Stroke INNER_CIRCLE_STROKE = new BasicStroke(0.85f);
  private static final Stroke MARKER_CIRCLE_STROKE = new BasicStroke(0.65f);
  
  private DrawSign drawSign = new DrawSign();
  private DrawPlanet drawPlanet = new DrawPlanet();
  
  private RulerLevel rulerLevel;
  
  /**
   * The level is fixed for the life of the instance, and drawRulerPlanets reads it on every draw.
   */
  public DrawInfoRulersHoroscope(RulerLevel rulerLevel) {
  	super();
    drawSign.setScale(2.0, 1.0);
    this.rulerLevel = rulerLevel;
  }
  
  public void drawHoroscope(Graphics2D g) {
  	  g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      
      // With WIDTH 450: r = 222.75, the center is (225, 225) through integer division, and rInner
      // = 178.2. The ruler rings below are fractions of rInner.
      double r = WIDTH*0.99 / 2.0;
      Point c = new Point(WIDTH / 2, WIDTH / 2);
      double rOuter = r;
      double rInner = r * 0.80;
      double acAngle = 0.0;
      
      drawHoroscopeCircle(g, c, rOuter, rInner, acAngle);
      
      drawHoroscopeSigns(g, c, rOuter, rInner, acAngle);
      
      drawRulerPlanets(g, c, rOuter, rInner, acAngle);
  }
  
  private void drawHoroscopeCircle(Graphics2D g, Point c, double rOuter, double rInner, double acAngle) {
    Color oldColor = g.getColor();
    AffineTransform oldTransform = g.getTransform();
    Stroke oldStroke = g.getStroke();

    g.setColor(StyleSettings.circleColor);
    
    // The circles are drawn before the translate, so drawCircle places them using the center
    // point. The ticks are drawn after the translate, around the origin.
    drawCircle(g, c, rOuter, OUTER_CIRCLE_STROKE);
    
    drawCircle(g, c, rInner, INNER_CIRCLE_STROKE);

    g.setStroke(MARKER_CIRCLE_STROKE);

    //origo at center of horoscope:
    g.translate(c.x, c.y);

    //rotate coordinates to MC at 0 degrees:
    g.rotate((180.0 - acAngle) * RADIAN_PER_ANGLE);

    //draw markings at every sign border:
    for (int i = 0; i < 360; i++) {
      // With the default sizes, ticks span 178.7 to 221.25, just inside the circles that
      // drawCircle truncates to radii 178 and 222.
      double rMax = rOuter - 1.5;
      double rMin = rInner + 0.5; 
      if (i % 30 == 0) {
        drawLine(g, rMin, 0.0, rMax, 0.0);
      }

      // The rotation builds up one degree per step for 360 steps, so a tick lands every 30
      // degrees. The transform restored below undoes the whole turn.
      g.rotate(RADIAN_PER_ANGLE);
    }
    
    g.setColor(oldColor);
    g.setTransform(oldTransform);
    g.setStroke(oldStroke);
  
  }
  
  private void drawHoroscopeSigns(Graphics2D g, Point c, double rOuter, double rInner, double acAngle) {
  	Color oldColor = g.getColor();
    AffineTransform oldTransform = g.getTransform();
  
    //origo at center of horoscope:
    g.translate(c.x, c.y);

	for (Sign sign : Sign.values()) {

		// The extra -15 in the rotation centers each glyph in its 30-degree sector. Ordinal 0
		// rotates by 165 degrees, and each later sign steps 30 degrees counterclockwise on screen.
		double signAngle = (acAngle + 30 * sign.ordinal()); // mathematical
															// angle

		double scale = 3.0;
		// Mid-ring radius, 200.475 with the default sizes. After the quarter turn below, the
		// glyph's top faces outward.
		double translate = (rOuter + rInner) / 2.0;

		//store current horoscope coordinates:
		AffineTransform savedTransform = g.getTransform();

		//rotate to signs position at top-down:
		g.rotate((180.0 - signAngle) * RADIAN_PER_ANGLE - 15 * RADIAN_PER_ANGLE);
		//move to signs position:
		g.translate(translate, 0.0);
		//rotate so that sign is drawn top-down:
		g.rotate(Math.PI / 2.0);
		//scale sign:
		g.scale(scale, scale);

		g.setColor(StyleSettings.getColor(sign));

		//draw sign:
		drawSign.drawSign(g, sign);

		//restore horoscope coordinates:
		g.setTransform(savedTransform);
		g.setColor(oldColor);
	}
    
	g.setTransform(oldTransform);
	g.setColor(oldColor);
  }
  
  private void drawRulerPlanets(Graphics2D g, Point c, double rOuter, double rInner, double acAngle) {
	  // Decides how each ruler glyph is turned. With false, the total turn is (180 - A) + 180 + A
	  // = 360 degrees, which cancels, so glyphs stay upright on screen wherever they sit. With
	  // true, glyphs turn like the sign glyphs, with their tops facing outward.
	  final boolean centerGravity = false;
	  
	  	Color oldColor = g.getColor();
	    AffineTransform oldTransform = g.getTransform();
	  
	    //origo at center of horoscope:
	    g.translate(c.x, c.y);

	    double scale = 2.75;
	  	
		for (Sign sign : Sign.values()) {
			// Rings add up: a level draws each ring whose level it is not below in RulerLevel's
			// compareTo order. So a level that sorts after ESOTERIC also gets the PERSONAL ring.
			if (rulerLevel.compareTo(RulerLevel.PERSONAL) >= 0) {
				// Looks up this sign's ruler in the map for the PERSONAL level.
				Planet planet = Rulers.RULERS_MAP.get(RulerLevel.PERSONAL).rulerMap.get(sign);
				// This is the mid-sign angle; for example, ordinal 2 gives 75, a rotation of 105.
				// That matches the sign glyph's 180 - 60 - 15, so each ruler lines up radially
				// under its sign.
				double zodiacAngle = (double) sign.ordinal() * 30.0 + 15.0;
				double drawPlanetAngle = acAngle + zodiacAngle;
				g.setColor(RadixSettings.directColor);

				// The outermost ruler ring, at 155.925 with the default sizes.
				double translate = rInner * 0.875;

				//store current horoscope coordinates:
				AffineTransform savedTransform = g.getTransform();

				//rotate to signs position:
				g.rotate((180.0 - drawPlanetAngle) * RADIAN_PER_ANGLE);
				//move to signs position:
				g.translate(translate, 0.0);
				//rotate so that planet is drawn upright:
				if (centerGravity)
					g.rotate(Math.PI / 2.0);
				else
					g.rotate(Math.PI + drawPlanetAngle * RADIAN_PER_ANGLE);
				//scale planet:
				g.scale(scale, scale);

				//draw planet:
				drawPlanet.drawPlanet(g, planet);

				//restore horoscope coordinates:
				g.setTransform(savedTransform);
				// Restoring the color after each glyph means each ring sets its own color, without
				// depending on the ring before it.
				g.setColor(oldColor);
			}
			// Same steps as the PERSONAL ring, but with the ESOTERIC map, ESOTERIC_COLOR and a
			// radius of 0.675 * rInner, which is 120.285.
			if (rulerLevel.compareTo(RulerLevel.ESOTERIC) >= 0) {
				Planet planet = Rulers.RULERS_MAP.get(RulerLevel.ESOTERIC).rulerMap.get(sign);
				double zodiacAngle = (double) sign.ordinal() * 30.0 + 15.0;
				double drawPlanetAngle = acAngle + zodiacAngle;
				g.setColor(ESOTERIC_COLOR);

				double translate = rInner * 0.675;

				//store current horoscope coordinates:
				AffineTransform savedTransform = g.getTransform();

				//rotate to signs position:
				g.rotate((180.0 - drawPlanetAngle) * RADIAN_PER_ANGLE);
				//move to signs position:
				g.translate(translate, 0.0);
				//rotate so that planet is drawn upright:
				if (centerGravity)
					g.rotate(Math.PI / 2.0);
				else
					g.rotate(Math.PI + drawPlanetAngle * RADIAN_PER_ANGLE);
				//scale planet:
				g.scale(scale, scale);

				//draw planet:
				drawPlanet.drawPlanet(g, planet);

				//restore horoscope coordinates:
				g.setTransform(savedTransform);
				g.setColor(oldColor);
			}
			// Innermost ring: the HIERARCHIC map, a fixed orange, and a radius of 0.475 * rInner,
			// which is 84.645.
			if (rulerLevel.compareTo(RulerLevel.HIERARCHIC) >= 0) {
				Planet planet = Rulers.RULERS_MAP.get(RulerLevel.HIERARCHIC).rulerMap.get(sign);
				double zodiacAngle = (double) sign.ordinal() * 30.0 + 15.0;
				double drawPlanetAngle = acAngle + zodiacAngle;
				g.setColor(new Color(244, 166, 0));

				double translate = rInner * 0.475;

				//store current horoscope coordinates:
				AffineTransform savedTransform = g.getTransform();

				//rotate to signs position:
				g.rotate((180.0 - drawPlanetAngle) * RADIAN_PER_ANGLE);
				//move to signs position:
				g.translate(translate, 0.0);
				//rotate so that planet is drawn upright:
				if (centerGravity)
					g.rotate(Math.PI / 2.0);
				else
					g.rotate(Math.PI + drawPlanetAngle * RADIAN_PER_ANGLE);
				//scale planet:
				g.scale(scale, scale);

				//draw planet:
				drawPlanet.drawPlanet(g, planet);

				//restore horoscope coordinates:
				g.setTransform(savedTransform);
				g.setColor(oldColor);
			}
		}
	    
		// Restores the translate to the center done at the start, so later drawing on the same
		// graphics uses the caller's coordinates.
		g.setTransform(oldTransform);
		g.setColor(oldColor);
  }

  ///////////////////////////////////////////////////////////////////////////
  //graphics
  ///////////////////////////////////////////////////////////////////////////

  private void drawCircle(Graphics2D g, Point c, double r, Stroke stroke) {
    // The radius is truncated to whole pixels, so 178.2 draws as 178. The box is centered on c in
    // the current coordinates.
    int dx = (int)r;
    int dy = (int)r;
    
    Stroke oldStroke = null;
    // With a null stroke, the circle uses the graphics' current stroke, and that stroke is left
    // unchanged.
    if (stroke != null) {
      oldStroke = g.getStroke();
      g.setStroke(stroke);
    }
    
    Ellipse2D circle = new Ellipse2D.Double(c.x-dx, c.y-dy, 2*dx, 2*dy);
    g.draw(circle);
    
    if (stroke != null) {
      g.setStroke(oldStroke);
    }
  }

  private void drawLine(Graphics2D g, double x1, double y1, double x2, double y2) {
    // The line is drawn in the current transformed coordinates, so the rotating tick loop only
    // needs points on the x axis.
    Path2D path = new GeneralPath();
    path.moveTo(x1, y1);
    path.lineTo(x2, y2);
    g.draw(path);
  }
  

  ///////////////////////////////////////////////////////////////////////////
  //out
  ///////////////////////////////////////////////////////////////////////////

  protected void out(String format, Object ... args) {
    // Prefixes each message with the runtime class name; the format and arguments follow
    // String.format rules.
    System.out.println(
      new StringBuilder()
        .append(this.getClass().getName())
        .append(": ")
        .append(String.format(format, args))
        .toString()
    );
  }
  
}
