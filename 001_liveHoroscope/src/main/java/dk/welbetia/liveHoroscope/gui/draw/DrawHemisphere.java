/*
 * Draws one half of a circle around the current origin. It fills the chosen half as a pie wedge,
 * then outlines the whole circle and the diameter that bounds that half. The fill and outline
 * colors belong to the instance and can be changed between calls. The Graphics2D color and
 * transform are restored before returning.
 */
package dk.welbetia.liveHoroscope.gui.draw;

import dk.welbetia.liveHoroscope.astro.model.house.Hemisphere;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;

public class DrawHemisphere {

  private Color outlineColor = Color.black;
  private Color fillColor = Color.gray;
  
  public DrawHemisphere() {
  	super();
  }
  
  public void drawHemisphere(Graphics2D g, double r, Hemisphere hemisphere) {
  	Color oldColor = g.getColor();
    AffineTransform oldTransform = g.getTransform();
    
    ////////////////////////////////////////////////////////////
    //work coordinates:
    // - center on center of circle
    ////////////////////////////////////////////////////////////
    
    ////////////////////////////////////////////////////////////
    //fill hemisphere:
    g.setColor(fillColor);
    
    // Arc2D angles run counterclockwise on screen from 3 o'clock, so each 180-degree wedge picks
    // one half. HEMI_AC starts at 90 (top) and sweeps through the left half, HEMI_DC covers the
    // right half, HEMI_MC the upper half from 0, and HEMI_IC the lower half from 180.
    Arc2D arc = null;
    switch (hemisphere) {
			case HEMI_AC:
				arc = new Arc2D.Double(-r, -r, r*2.0, r*2.0, 90.0, 180.0, Arc2D.PIE);
				break;
			case HEMI_DC:
				arc = new Arc2D.Double(-r, -r, r*2.0, r*2.0, 270.0, 180.0, Arc2D.PIE);
				break;
			case HEMI_MC:
				arc = new Arc2D.Double(-r, -r, r*2.0, r*2.0, 0.0, 180.0, Arc2D.PIE);
				break;
			case HEMI_IC:
				arc = new Arc2D.Double(-r, -r, r*2.0, r*2.0, 180.0, 180.0, Arc2D.PIE);
				break;				
			default:
				break;
    }
    
    g.fill(arc);
    
    ////////////////////////////////////////////////////////////
    //stroke hemisphere:
    g.setColor(outlineColor);

    // Every shape is built around (0,0), so the caller must first translate the graphics so the
    // circle's center sits at the origin. For example, r = 50 gives a framing box from -50 to 50
    // on both axes.
    Ellipse2D ellipse = new Ellipse2D.Double(-r, -r, r*2.0, r*2.0);
    g.draw(ellipse);

    // The dividing line is the diameter the filled half sits on. It is horizontal for the upper
    // and lower halves and vertical for the left and right halves.
    GeneralPath path = new GeneralPath();
    if (hemisphere == Hemisphere.HEMI_MC || hemisphere == Hemisphere.HEMI_IC) {
    	//horizontal line:
    	path.moveTo(-r,   0.0);
    	path.lineTo( r,   0.0);
    }
    else {
    	//vertical line:
    	path.moveTo( 0.0, -r);
    	path.lineTo( 0.0,  r);
    }
    g.draw(path);
    
    g.setTransform(oldTransform);
    g.setColor(oldColor);
  }

	public Color getOutlineColor() {
		return outlineColor;
	}

	public void setOutlineColor(Color outlineColor) {
		this.outlineColor = outlineColor;
	}

	public Color getFillColor() {
		return fillColor;
	}

	public void setFillColor(Color fillColor) {
		this.fillColor = fillColor;
	}

}
