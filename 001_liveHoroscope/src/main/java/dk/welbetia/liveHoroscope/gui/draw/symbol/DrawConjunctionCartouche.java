/*
 * Draws a conjunction cartouche: a band-shaped outline following the zodiac ring from one planet's
 * angle to another's, with rounded ends, first stroked in the border color and then filled. Both
 * public methods do the same work: one takes Zodiac objects and reads their zodiacAngle, the other
 * takes raw degrees. Each saves the caller's stroke, color and transform, rotates the graphics so
 * the chart's AC sits at the right place, builds the outline as one path of four arcs, paints it,
 * and then restores what it saved.
 */
package dk.welbetia.liveHoroscope.gui.draw.symbol;

import dk.welbetia.liveHoroscope.astro.calc.Angle;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Path2D;

public class DrawConjunctionCartouche
{
	/**
	 * Multiplier that turns degrees into radians for Math.cos, Math.sin and Graphics2D.rotate.
	 */
	public static final double RADIAN_PER_ANGLE = Math.PI/180.0;
	
	private static final Stroke BORDER_STROKE = new BasicStroke(2.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
	
	/**
	 * Neither color has a default, so callers set both before drawing.
	 */
	private Color drawColor;
	private Color fillColor;
	
	/**
	 * Get border color.
	 */
	public Color getDrawColor()
	{
		return drawColor;
	}
	
	/**
	 * Set border color.
	 */
	public void setDrawColor(Color drawColor)
	{
		this.drawColor = drawColor;
	}

	/**
	 * Get fill color.
	 */
	public Color getFillColor()
	{
		return fillColor;
	}
	
	/**
	 * Set fill color.
	 */
	public void setFillColor(Color fillColor)
	{
		this.fillColor = fillColor;
	}
	
	/**
	 * Method to draw conjunction cartouche in a zodiac with AC at startZodiac.
	 * @param gCentered Graphics with origo on center and x axis to the right
	 * @param startZodiac Zodiac position for AC
	 * @param rTop Radius to top of cartouche
	 * @param rBot Radius to bottom of cartouche
	 * @param zodiacFirstPlanet Zodiac position for first planet in cartouche
	 * @param zodiacLastPlanet Zodiac position for last planet in cartouche
	 */
	public void drawConjunctionCartouche(Graphics2D gCentered, Zodiac startZodiac, double rTop, double rBot, Zodiac zodiacFirstPlanet, Zodiac zodiacLastPlanet)
	{
		double startAngle = 360.0 - startZodiac.zodiacAngle;
		double zFirst = zodiacFirstPlanet.zodiacAngle;
		double zLast = zodiacLastPlanet.zodiacAngle;
		
		Stroke oldStroke = gCentered.getStroke();
		Color oldColor = gCentered.getColor();
		AffineTransform oldTransform = gCentered.getTransform();
		
		// Net rotation is (AC - 180) degrees. For example, an AC of 90 gives startAngle 270, and
		// the graphics turns by -90 degrees.
		gCentered.rotate((180.0 - startAngle) * RADIAN_PER_ANGLE);

		// Used as the arc extent in degrees. The inner arc uses its negation, so the outline runs
		// back along the ring toward the first planet.
		double angleSpan = Angle.signedAngle(zFirst, zLast);
		// The end caps sit on the middle radius, and their radius is half the band's width. For
		// example, rTop 100 and rBot 80 give rCen 90 and r 10, so each cap joins the outer and
		// inner arcs exactly.
		double rCen = (rTop + rBot) / 2.0;
		double r = (rTop - rBot) / 2.0;
		
		double cxFirst = rCen * Math.cos(zFirst * RADIAN_PER_ANGLE);
		// y is negated because Arc2D angles run counterclockwise on screen, while Java2D y points
		// down.
		double cyFirst = -rCen * Math.sin(zFirst * RADIAN_PER_ANGLE);
		double cxLast = rCen * Math.cos(zLast * RADIAN_PER_ANGLE);
		double cyLast = -rCen * Math.sin(zLast * RADIAN_PER_ANGLE);
		
		// The first cap starts 180 degrees back and the last cap starts at zLast, so both bulge
		// outward past the ends of the band.
		double zFirstStart = zFirst - 180;
		double zLastStart = zLast;

		Path2D path = new GeneralPath();
		
		Arc2D arc = new Arc2D.Double(-rTop, -rTop, 2 * rTop, 2 * rTop, zFirst, angleSpan, Arc2D.OPEN);
		path.append(arc, false);
		
		Arc2D arcLast = new Arc2D.Double(cxLast-r, cyLast-r, 2 * r, 2 * r, zLastStart, 180, Arc2D.OPEN);
		// Passing true connects each arc to the end of the path so far, which makes one continuous
		// outline.
		path.append(arcLast, true);
		
		Arc2D arcBot = new Arc2D.Double(-rBot, -rBot, 2 * rBot, 2 * rBot, zLast, -angleSpan, Arc2D.OPEN);
		path.append(arcBot, true);
		
		Arc2D arcFirst = new Arc2D.Double(cxFirst-r, cyFirst-r, 2 * r, 2 * r, zFirstStart, 180, Arc2D.OPEN);
		path.append(arcFirst, true);
		
		path.closePath();
		
		gCentered.setStroke(BORDER_STROKE);
		gCentered.setColor(drawColor);
		gCentered.draw(path);

		// The fill comes after the stroke, so it covers the inner half of the border line.
		gCentered.setColor(fillColor);
		gCentered.fill(path);

		gCentered.setColor(oldColor);
		gCentered.setStroke(oldStroke);
		// The transform is restored last, which undoes the rotation for later drawing on the same
		// graphics.
		gCentered.setTransform(oldTransform);
	}
	
	/**
	 * Same outline as the method above, but the AC and planet positions are given in degrees.
	 */
	public void drawConjunctionCartouche(Graphics2D g, double acAngle, double rTop, double rBot, double zFirst, double zLast)
	{
		Stroke oldStroke = g.getStroke();
		Color oldColor = g.getColor();
		AffineTransform oldTransform = g.getTransform();
		
		double startAngle = 360.0 - acAngle;
		g.rotate((180.0 - startAngle) * RADIAN_PER_ANGLE);
		
		double angleSpan = Angle.signedAngle(zFirst, zLast);
		double rCen = (rTop + rBot) / 2.0;
		double r = (rTop - rBot) / 2.0;
		
		double cxFirst = rCen * Math.cos(zFirst * RADIAN_PER_ANGLE);
		double cyFirst = -rCen * Math.sin(zFirst * RADIAN_PER_ANGLE);
		double cxLast = rCen * Math.cos(zLast * RADIAN_PER_ANGLE);
		double cyLast = -rCen * Math.sin(zLast * RADIAN_PER_ANGLE);
		
		double zFirstStart = zFirst - 180;
		double zLastStart = zLast;
		
		Path2D path = new GeneralPath();
		
		Arc2D arc = new Arc2D.Double(-rTop, -rTop, 2 * rTop, 2 * rTop, zFirst, angleSpan, Arc2D.OPEN);
		path.append(arc, false);
		
		Arc2D arcLast = new Arc2D.Double(cxLast-r, cyLast-r, 2 * r, 2 * r, zLastStart, 180, Arc2D.OPEN);
		path.append(arcLast, true);
		
		Arc2D arcBot = new Arc2D.Double(-rBot, -rBot, 2 * rBot, 2 * rBot, zLast, -angleSpan, Arc2D.OPEN);
		path.append(arcBot, true);
		
		Arc2D arcFirst = new Arc2D.Double(cxFirst-r, cyFirst-r, 2 * r, 2 * r, zFirstStart, 180, Arc2D.OPEN);
		path.append(arcFirst, true);
		
		path.closePath();
		
		g.setStroke(BORDER_STROKE);
		g.setColor(drawColor);
		g.draw(path);

		g.setColor(fillColor);
		g.fill(path);
		
		g.setColor(oldColor);
		g.setStroke(oldStroke);
		g.setTransform(oldTransform);
	}
}
