/*
 * Writes a house number into each sign's sector of a ring between two radii, with the sectors
 * turned by the starting zodiac angle. Each sign gets its own rotate, translate, rotate and scale
 * transform, which is restored afterwards so none of them builds up across signs. The layer sets
 * the watermark colour and shifts the numbering.
 */
package dk.welbetia.liveHoroscope.gui.draw.horoscope;

import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.model.sign.Sign;
import dk.welbetia.liveHoroscope.config.Layer;
import dk.welbetia.liveHoroscope.gui.settings.ColorSettings;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

public class DrawHoroscopeOuterHouseRays {

	public static final double RADIAN_PER_ANGLE = Math.PI / 180;

	public void drawHoroscopeHouseRays(Graphics2D g, double rOuter, double rInner, Zodiac startZodiac, Layer layer) {
		final double startAngle = startZodiac.zodiacAngle;
		final Color oldColor = g.getColor();
		final AffineTransform oldTransform = g.getTransform();

		double dr = rOuter - rInner;
		// Ten drawing units span 75% of the ring's width; radii 200 and 180 give scale 1.5, with
		// the numbers placed at radius 190.
		double scale = dr / 10.0 * 0.75;
		double translate = 0.5 * (rOuter + rInner);
		
		Sign startSign = startZodiac.sign;
    	// Numbers the starting sign as house 1: start ordinal 3 gives offset 9, so sign 3 gets 1 +
    	// (3 + 9) % 12 = 1. The soul and spirit layers add 1 or 2, making that sign house 2 or 3.
    	int offset = 12 - startSign.ordinal();
		final Color color;
		switch (layer) {
		case SOULHOUSE:
			offset += 1;
			color = ColorSettings.getHouseWatermarkColor(Layer.SOUL);
			break;
		case SPIRITHOUSE:
			offset += 2;
			color = ColorSettings.getHouseWatermarkColor(Layer.SPIRIT);
			break;
		default:
			offset += 0;
			color = ColorSettings.getHouseWatermarkColor(Layer.PERSON);
			break;
		}
		
		for (Sign sign : Sign.values()) {
			double signAngle = - startAngle + 30 * sign.ordinal();

			AffineTransform _oldTransform = g.getTransform();
			
			// step back half a sign (15 degrees) to centre the text in its sector
			g.rotate((180.0 - signAngle) * RADIAN_PER_ANGLE - Math.PI / 12);
			
			g.translate(translate, 0.0);
			
			g.rotate(Math.PI / 2 + 0);
			
			g.scale(scale, scale);
			
			g.setColor(color);
			int houseNo = 1 + (sign.ordinal() + offset) % 12;
			String text = Integer.toString(houseNo);
			// Two-digit numbers are shifted further left so either width sits centred on the
			// sector's midpoint.
			float dx = houseNo < 10 ? -3.5f : -7.0f;
			g.drawString(text, dx, 4f);
			
			g.setTransform(_oldTransform);
			g.setColor(oldColor);
		}
		
		g.setTransform(oldTransform);
		g.setColor(oldColor);
	}

}
