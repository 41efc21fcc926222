package dk.welbetia.liveHoroscope.gui.draw.horoscope;

import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.model.sign.Sign;
import dk.welbetia.liveHoroscope.gui.draw.symbol.DrawSign;
import dk.welbetia.liveHoroscope.gui.settings.StyleSettings;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

public class DrawHoroscopeSigns {

	public static final double RADIAN_PER_ANGLE = Math.PI / 180;
	
	private DrawSign drawSign = new DrawSign();

	public DrawHoroscopeSigns() {
		drawSign.setScale(2,  1);
	}
	
	/**
	 * Draws each sign symbol centered in its 30-degree slot of the ring between rInner and rOuter,
	 * in the sign's color.
	 */
	public void drawHoroscopeSigns(Graphics2D g, double rOuter, double rInner, Zodiac startZodiac) {
		
		double startAngle = startZodiac.zodiacAngle;
		
		Color oldColor = g.getColor();
		AffineTransform oldTransform = g.getTransform();

		double dr = rOuter - rInner;
		// Symbol scale is 0.075 of the ring width, e.g. a width of 40 gives scale 3; translate is
		// the ring's middle radius.
		double scale = dr / 10 * 0.75;
		double translate = (rOuter + rInner) / 2;
		// Ordinal times 30 is where the sign starts, e.g. ordinal 2 starts at 60 degrees; the
		// extra 15 below moves the symbol to mid-sign.
		for (Sign sign : Sign.values()) {
			// This takes the flipping of the horoscope
			// into consideration, and shows the 1. house on the left and 10. in 
			// the middle of the horoscope
			double signAngle = -startAngle + 30*sign.ordinal();
			
			AffineTransform _oldTransform = g.getTransform();
			// Rotate image taking startAngle into consideration. Also
			// flip the horoscope upside down and mirror image, by
			// subtracting the angle. The extra 15 degrees centers the symbol in the sign.
			g.rotate((180-signAngle)*RADIAN_PER_ANGLE - 15*RADIAN_PER_ANGLE);
			// Move out to the middle of the sign ring.
			g.translate(translate, 0);
			// Rotate drawing area +90 degrees, so the symbol
			// stands upright relative to the ring.
			g.rotate(Math.PI / 2);
			g.scale(scale, scale);

			g.setColor(StyleSettings.getColor(sign));
			drawSign.drawSign(g, sign);
			
			g.setTransform(_oldTransform);
			g.setColor(oldColor);
		}
		
		// Restore old graphics context
		g.setTransform(oldTransform);
		g.setColor(oldColor);
	}
}
