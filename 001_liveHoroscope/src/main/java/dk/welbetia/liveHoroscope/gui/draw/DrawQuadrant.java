package dk.welbetia.liveHoroscope.gui.draw;

import dk.welbetia.liveHoroscope.astro.model.house.Quadrant;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;

/**
 * Draws at the origin. Callers place it by translating the graphics context first.
 */
public class DrawQuadrant {
	
	private Color outlineColor = Color.black;
	private Color fillColor = Color.gray;

	/**
	 * Draw a quadrant.
	 *  
	 * @param g - the graphics context.
	 * @param r - radius of quadrant
	 * @param quadrant - the quadrant in question.
	 */
	public void drawQuadrant(Graphics2D g, double r, Quadrant quadrant) {
		Color oldColor = g.getColor();
		AffineTransform oldTransform = g.getTransform();
		
		g.setColor(fillColor);
		Arc2D arc = null;
		// Arc2D angles run counter-clockwise from 3 o'clock with 90° pointing up, so QUAD_1 to
		// QUAD_4 fill lower-left, lower-right, upper-right and upper-left in turn.
		switch (quadrant) {
		case QUAD_1:
			arc = new Arc2D.Double(-r, -r, 2*r, 2*r, 180, 90, Arc2D.PIE);
			break;
		case QUAD_2:
			arc = new Arc2D.Double(-r, -r, 2*r, 2*r, 270, 90, Arc2D.PIE);
			break;
		case QUAD_3:
			arc = new Arc2D.Double(-r, -r, 2*r, 2*r, 0, 90, Arc2D.PIE);
			break;
		case QUAD_4:
			arc = new Arc2D.Double(-r, -r, 2*r, 2*r, 90, 90, Arc2D.PIE);
			break;
		default:
			break;
		}
		g.fill(arc);

		g.setColor(outlineColor);

		Ellipse2D ellipse = new Ellipse2D.Double(-r, -r, 2*r, 2*r);
		g.draw(ellipse);
		
		GeneralPath path = new GeneralPath();
		path.moveTo(-r, 0);
		path.lineTo(r, 0);
		path.moveTo(0, -r);
		path.lineTo(0, r);
		g.draw(path);

		g.setTransform(oldTransform);
		g.setColor(oldColor);
	}
	/**
	 * @return the outlineColor
	 */
	public Color getOutlineColor() {
		return outlineColor;
	}
	
	/**
	 * @param outlineColor the outlineColor to set
	 */
	public void setOutlineColor(Color outlineColor) {
		this.outlineColor = outlineColor;
	}
	
	/**
	 * @return the fillColor
	 */
	public Color getFillColor() {
		return fillColor;
	}
	
	/**
	 * @param fillColor the fillColor to set
	 */
	public void setFillColor(Color fillColor) {
		this.fillColor = fillColor;
	}
}
