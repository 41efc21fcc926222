/*
 * Draws the constellation layer of the horoscope wheel. Each Sign is drawn in its style color by
 * one shared DrawConstellation, and then three single stars are drawn. The transform and color are
 * restored after each step, so the caller's graphics state comes back unchanged. Any exception
 * while drawing is passed to ExceptionReporter instead of being thrown to the caller. starAt and
 * starZodiac forward lookups to that same DrawConstellation instance.
 */
package dk.welbetia.liveHoroscope.gui.draw.horoscope;

import dk.welbetia.liveHoroscope.astro.calc.Ayanamsa;
import dk.welbetia.liveHoroscope.astro.calc.JulianDay;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.model.sign.Sign;
import dk.welbetia.liveHoroscope.astro.model.star.Star;
import dk.welbetia.liveHoroscope.gui.draw.symbol.DrawConstellation;
import dk.welbetia.liveHoroscope.gui.draw.symbol.DrawSign;
import dk.welbetia.liveHoroscope.gui.settings.StyleSettings;
import dk.welbetia.liveHoroscope.util.ExceptionReporter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

public class DrawHoroscopeConstellations {

    public static final double RADIAN_PER_ANGLE = Math.PI / 180;

	// Tools for drawing signs and constellations.
    private DrawSign drawSign = new DrawSign();
    private DrawConstellation drawConstellation;
    
	public DrawHoroscopeConstellations() {
		drawSign.setScale(2,  1);

		drawConstellation = new DrawConstellation();
	}
	
	public void drawHoroscopeConstellations(Graphics2D g, double rOuter, double rInner, 
			Zodiac startZodiac, JulianDay jd, Ayanamsa ayanamsa) {
		try {
			Color oldColor = g.getColor();
			AffineTransform oldTransform = g.getTransform();
	
			for (Sign sign : Sign.values()) {
				// Saved on each pass because drawing a constellation may change the transform, so
				// every sign starts from the same coordinate system.
				AffineTransform _oldTransform = g.getTransform();
				
				g.setColor(StyleSettings.getColor(sign));
				drawConstellation.drawConstellation(g, rOuter, rInner, startZodiac, sign, jd, ayanamsa);
				
				g.setTransform(_oldTransform);
				g.setColor(oldColor);
			}

			AffineTransform _oldTransform = g.getTransform();
			
			Star alcyone = Star.get("etTau"); // "Alcyone"
			drawConstellation.drawStar(g, rOuter, rInner, startZodiac, alcyone, jd, ayanamsa);

			Star sirius = Star.get("Sirius");
			drawConstellation.drawStar(g, rOuter, rInner, startZodiac, sirius, jd, ayanamsa);
			
			Star greatBear = Star.get("alUMa");
			drawConstellation.drawStar(g, rOuter, rInner, startZodiac, greatBear, jd, ayanamsa);
			
			
			g.setTransform(_oldTransform);
			g.setColor(oldColor);
						
			// Restores the transform captured before the loop, which is the state the caller
			// handed in.
			g.setTransform(oldTransform);
			g.setColor(oldColor);
		}
		catch (Exception e) {				
			ExceptionReporter.report(e);			
		}
	}
	
	/**
	 * Forwards to the DrawConstellation instance that does the drawing, with radius r and zodiac
	 * position z.
	 */
	public Star starAt(double r, Zodiac z) {
		return drawConstellation.starAt(r, z);
	}
	
	public Zodiac starZodiac(Star star) {
		return drawConstellation.starZodiac(star);
	}
}
