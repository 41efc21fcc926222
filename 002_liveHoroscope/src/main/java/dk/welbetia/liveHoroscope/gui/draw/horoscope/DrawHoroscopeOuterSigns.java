/*
 * Draws each sign's symbol in its own colour, centred in its sector of a ring between two radii,
 * with the sectors turned by the starting zodiac angle. Each sign's transform and colour are reset
 * before the next sign is drawn, and the caller's transform and colour are restored at the end.
 */
package dk.welbetia.liveHoroscope.gui.draw.horoscope;

import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.model.sign.Sign;
import dk.welbetia.liveHoroscope.gui.draw.symbol.DrawSign;
import dk.welbetia.liveHoroscope.gui.settings.ColorSettings;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

public class DrawHoroscopeOuterSigns {

	public static final double RADIAN_PER_ANGLE = Math.PI / 180;

	/**
	 * Created once in the constructor and reused for every sign drawn.
	 */
	private DrawSign drawSign;

	public DrawHoroscopeOuterSigns() {
		drawSign = new DrawSign();
		drawSign.setScale(2.0, 1.0);
	}

	public void drawHoroscopeSigns(Graphics2D g, double rOuter, double rInner, Zodiac startZodiac) {
		final double startAngle = startZodiac.zodiacAngle;
		final Color oldColor = g.getColor();
		final AffineTransform oldTransform = g.getTransform();

		double dr = rOuter - rInner;
		double scale = dr / 10.0 * 0.75;
		double translate = 0.5 * (rOuter + rInner);

		for (Sign sign : Sign.values()) {
			double signAngle = - startAngle + 30 * sign.ordinal();

			AffineTransform _oldTransform = g.getTransform();
			
			// step back half a sign (15 degrees) to centre the symbol in its sector
			g.rotate((180.0 - signAngle) * RADIAN_PER_ANGLE - Math.PI / 12);
			
			g.translate(translate, 0.0);
			
			g.rotate(Math.PI / 2 + 0);
			
			// Symbols are scaled to the ring's width: ten units fill 75% of it.
			g.scale(scale, scale);
			
			g.setColor(ColorSettings.getSignColor(sign));
			drawSign.drawSign(g, sign);
			
			g.setTransform(_oldTransform);
			g.setColor(oldColor);
		}
		
		g.setTransform(oldTransform);
		g.setColor(oldColor);
	}

}
