/*
 * Renders a fixed-size info wheel that shows the rays. The outer ring holds the twelve sign glyphs
 * with tick marks at each sign border. Inside it, each ray gets a closed outline joining its
 * signs, its number and two planet glyphs. drawHoroscope computes the center, both ring radii and
 * the start angle, then runs three private passes in order: circle, signs, rays. Each pass saves
 * and restores the Graphics2D state it changes. All passes share the helper drawers that the
 * constructor configures once.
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

  public static final Color ESOTERIC_COLOR = new Color(102, 102, 153);
  
  /**
   * Used for both center coordinates and for the radius, so the chart is drawn as a square of this
   * size.
   */
  public static int WIDTH = 450;
  
  public static int HEIGHT = 450;

  public static final double RADIAN_PER_ANGLE = 2.0 * Math.PI / 360.0; //0.017453292519943295;

  private static final Stroke OUTER_CIRCLE_STROKE = new BasicStroke(1.25f);
  private static final Stroke INNER_CIRCLE_STROKE = new BasicStroke(0.85f);
  private static final Stroke MARKER_CIRCLE_STROKE = new BasicStroke(0.65f);
  
  private DrawSign drawSign = new DrawSign();
  private DrawHoroscopeAspectLine drawHoroscopeRayAspectLine = new DrawHoroscopeAspectLine();
  private DrawText drawText = new DrawText();
  private DrawPlanet drawPlanet = new DrawPlanet();

  private Font textFont = new Font(Font.SANS_SERIF, Font.BOLD, 16);
  
  /**
   * Configures the shared drawers once. The aspect line stroke comes from OrbisSettings, and the
   * text drawer gets the same bold 16-point font that drawRayTriangles also sets on the graphics.
   */
  public DrawInfoRaysHoroscope() {
  	super();
    drawSign.setScale(2.0, 1.0);
    drawHoroscopeRayAspectLine.setStroke(OrbisSettings.getPlanetStroke());
    drawText.setFont(textFont);
  }
  
  public void drawHoroscope(Graphics2D g) {
  	  g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      
      // With WIDTH 450: r = 222.75, the center is (225, 225) through integer division, and rInner
      // = 178.2. The 0.99 factor leaves a 2.25-pixel margin around the outer circle.
      double r = WIDTH*0.99 / 2.0;
      Point c = new Point(WIDTH / 2, WIDTH / 2);
      double rOuter = r;
      double rInner = r * 0.80;
      // A start angle of 0 puts the first sign border on the left horizontal. All three passes
      // measure from this angle.
      double acAngle = 0.0;
      
      drawHoroscopeCircle(g, c, rOuter, rInner, acAngle);
      
      drawHoroscopeSigns(g, c, rOuter, rInner, acAngle);
      
      drawRayTriangles(g, c, rOuter, rInner, acAngle);
  }
  
  private void drawHoroscopeCircle(Graphics2D g, Point c, double rOuter, double rInner, double acAngle) {
    Color oldColor = g.getColor();
    AffineTransform oldTransform = g.getTransform();
    Stroke oldStroke = g.getStroke();

    g.setColor(StyleSettings.circleColor);
    
    // The circles are drawn before the translate, so drawCircle places them using the center
    // point. The ticks below are drawn after the translate, relative to the origin.
    drawCircle(g, c, rOuter, OUTER_CIRCLE_STROKE);
    
    drawCircle(g, c, rInner, INNER_CIRCLE_STROKE);

    g.setStroke(MARKER_CIRCLE_STROKE);

    //origo at center of horoscope:
    g.translate(c.x, c.y);

    //rotate coordinates to MC at 0 degrees:
    g.rotate((180.0 - acAngle) * RADIAN_PER_ANGLE);

    //draw markings at every sign border:
    for (int i = 0; i < 360; i++) {
      // Ticks stop short of both circles. With the default sizes they run from 178.7 to 221.25,
      // while drawCircle truncates the radii to 178 and 222.
      double rMax = rOuter - 1.5;
      double rMin = rInner + 0.5; 
      if (i % 30 == 0) {
        drawLine(g, rMin, 0.0, rMax, 0.0);
      }

      // The rotation builds up one degree per step over 360 steps, so a tick lands every 30
      // degrees, twelve in all. The transform restored below undoes the whole turn.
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

		// Each sign lies 30 degrees further on, and the extra -15 in the rotation centers the
		// glyph in its sector. For ordinal 0 the rotation is 165 degrees, halfway between the
		// ticks at 180 and 150. Each later sign steps 30 degrees counterclockwise on screen.
		double signAngle = (acAngle + 30 * sign.ordinal()); // mathematical
															// angle

		double scale = 3.0;
		// Mid-ring radius, 200.475 with the default sizes. After the quarter turn below, the
		// glyph's top faces away from the center.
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
  
  private void drawRayTriangles(Graphics2D g, Point c, double rOuter, double rInner, double acAngle) {
	  	Color oldColor = g.getColor();
	  	Font oldFont = g.getFont();
	    AffineTransform oldTransform = g.getTransform();
	  
	    //origo at center of horoscope:
	    g.translate(c.x, c.y);

	    g.setFont(textFont);

	    double scale = 1.75;
	  	// All ray elements share startZodiac and lie inside the inner circle. Lines sit at 142.56
	  	// and numbers and planets at 155.925 with the default sizes.
	  	double rAspect = 0.80 * rInner;
	  	double rText = 0.875 * rInner;
	  	double rPlanet = 0.875 * rInner;
	  	Zodiac startZodiac = Zodiac.of(0.0);
	  	
		for (Ray ray : Ray.values()) {

			Color rayColor = OrbisSettings.getRayColor(ray);
			drawHoroscopeRayAspectLine.setColor(rayColor);
			
			//lines between scripture signs of ray:
			for (int i = 0; i < ray.sign.size(); i++) {
				Sign s1 = ray.sign.get(i);
				// The modulo wraps the last sign back to the first, so the lines close into a
				// polygon. Three signs give the edges 0-1, 1-2 and 2-0.
				Sign s2 = ray.sign.get((i+1) % ray.sign.size());
				// Endpoints sit at 15 within each sign, the middle of its 30-degree sector,
				// shifted by rayOffset.
				Zodiac z1 = Zodiac.of(s1, 15.0 + rayOffset(ray, s1));
				Zodiac z2 = Zodiac.of(s2, 15.0 + rayOffset(ray, s2));
				drawHoroscopeRayAspectLine.drawHoroscopeAspectLine(g, startZodiac, rAspect, z1, rAspect, z2);
			}//for sign

			//sign where the ray number is placed:
			Sign signForTitle = null;
			// The title sign only decides where the number and the two planets go. Each ray has a
			// fixed choice here.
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
			drawText.drawText(g, Integer.toString(ray.no), rText, startZodiac, z1);

			//planets of ray:
			drawPlanet.setColor(ESOTERIC_COLOR);
			// The two planets flank the number at the same radius, one at -7.5 and one at +7.5
			// from the title position. Their colors are set here for each ray.
			drawPlanet.drawPlanet(g, ray.nonSacredPlanet, rPlanet, startZodiac, z1.plusAngle(-7.5), scale, Gravity.VERTICAL);
			drawPlanet.setColor(HeliocentricSettings.directColor);
			drawPlanet.drawPlanet(g, ray.sacredPlanet, rPlanet, startZodiac, z1.plusAngle(7.5), scale, Gravity.VERTICAL);			
			
		}//for ray
		
	    g.setFont(oldFont);
	    g.setTransform(oldTransform);
		g.setColor(oldColor);
  }

  /**
   * Returns plus or minus 0.5 for specific ray and sign pairs, and 0 otherwise. The pairs mirror
   * each other: RAY2 and RAY6 get opposite offsets at Virgo and Pisces, and RAY3 and RAY7 at
   * Cancer and Capricorn. Where two such rays both use one of these signs, their line endpoints
   * end up 1.0 apart instead of meeting. Setting always0 to true turns every offset off.
   */
  private double rayOffset(Ray ray, Sign sign) {
	  double o = 0.5;
	  boolean always0 = false;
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
	  return 0.0;
  }
  
  ///////////////////////////////////////////////////////////////////////////
  //graphics
  ///////////////////////////////////////////////////////////////////////////

  private void drawCircle(Graphics2D g, Point c, double r, Stroke stroke) {
    // The radius is truncated to whole pixels, so 222.75 draws as 222. The box is centered on c in
    // the graphics' current coordinates.
    int dx = (int)r;
    int dy = (int)r;
    
    Stroke oldStroke = null;
    // With a null stroke, the circle uses whatever stroke the graphics already has, and that
    // stroke is left alone.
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
    // The line is drawn in the current transformed coordinates, so the rotating tick loop can
    // always pass a line along the x axis.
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
