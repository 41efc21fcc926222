package dk.welbetia.liveHoroscope.gui.draw.horoscope;

import dk.welbetia.liveHoroscope.astro.calc.Zodiac;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Path2D;

public class DrawHoroscopeCircle {

	// Stroke definitions
	// ------------------
	private Stroke outerCircleStroke = new BasicStroke(1.25f);
	private Stroke innerCircleStroke = new BasicStroke(0.85f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 10);
	private Stroke thinStroke = new BasicStroke(0.65f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 10);

	// Color definitions
	// -----------------
	private Color color = Color.BLACK;
	private Color bgColor = Color.WHITE;

	// Accessor methods
	// ----------------
	public void setColor(Color color) {
		this.color = color;
	}

	public void setBgColor(Color bgColor) {
		this.bgColor = bgColor;
	}
	
	// Stroke accessor methods
	public void setOuterCircleStroke(Stroke outerCircleStroke) {
		this.outerCircleStroke = outerCircleStroke;
	}

	public void setInnerCircleStroke(Stroke innerCircleStroke) {
		this.innerCircleStroke = innerCircleStroke;
	}

	public void setThinStroke(Stroke thinStroke) {
		this.thinStroke = thinStroke;
	}

	// Draw methods
	// ------------

	public void drawHoroscopeCircle(Graphics2D g2d, double rInner, double rOuter, Zodiac startZodiac) {
		double startAngle = startZodiac.zodiacAngle;

		Stroke oldStroke = g2d.getStroke();
		Color oldColor = g2d.getColor();

		// Fill background
		g2d.setColor(bgColor);
		// Filling first keeps the outlines on top of the background.
		fillCircle(g2d, rOuter);

		// Draw inner and outer circles
		g2d.setStroke(outerCircleStroke);
		// With a null color the outlines keep the current color, which at this point is bgColor.
		if (color != null)
			g2d.setColor(color);
		drawCircle(g2d, rOuter);
		g2d.setStroke(innerCircleStroke);
		drawCircle(g2d, rInner);

		// Draw sign dividers
		drawSignDividers(g2d, rInner, rOuter, startAngle);

		// Draw decanate markers
		drawDecanateMarkers(g2d, rInner, rOuter, startAngle);

		// Draw markers between arc degrees.
		drawCircle5DegreeMarkers(g2d, rInner, rOuter, startAngle);
		// thinStroke applies only to the 1-degree marks; decanate and 5-degree marks above use
		// innerCircleStroke.
		g2d.setStroke(thinStroke);
		drawCircleDegreeMarkers(g2d, rInner, rOuter, startAngle);

		g2d.setColor(oldColor);
		g2d.setStroke(oldStroke);
	}

	/**
	 * Uses fixed light and dark gray and the caller's stroke; the color fields play no part here.
	 */
	public void drawFilledCircle(Graphics2D g2d, double r) {
		Color oldColor = g2d.getColor();

		g2d.setColor(new Color(230, 230, 230));
		fillCircle(g2d, r);
		g2d.setColor(Color.DARK_GRAY);
		drawCircle(g2d, r);

		g2d.setColor(oldColor);
	}

	// Helper methods for encapsulation of generic draw methods
	private void fillCircle(Graphics2D g2d, double r) {
		g2d.fill(new Ellipse2D.Double(-r, -r, 2 * r, 2 * r));
	}

	private void drawCircle(Graphics2D g2d, double r) {
		g2d.draw(new Ellipse2D.Double(-r, -r, 2 * r, 2 * r));
	}

	// Helper methods for drawing parts of horoscope.
	
	private void drawSignDividers(Graphics2D g2d, double rInner, double rOuter,
			double startAngle) {
		// Twelve full-width dividers, one every 30 degrees, the first 180 degrees from startAngle.
		for (int i = 0; i < 12; i++) {
			// Rotation angle of diagonal line
			double a = (180 + startAngle + i * 30) % 360;
			// Convert to radian
			double rad = a / 180 * Math.PI;

			double cos = Math.cos(rad);
			double sin = Math.sin(rad);

			Path2D path = new GeneralPath();
			path.moveTo(cos * rInner, sin * rInner);
			path.lineTo(cos * rOuter, sin * rOuter);
			g2d.draw(path);
		}
	}
	
	private void drawDecanateMarkers(Graphics2D g2d, double rInner, double rOuter,
			double startAngle) {
		// Marks are 1/9 of the ring width at each edge, e.g. rInner 100 and rOuter 190 give dh =
		// 10. Multiples of 3 fall on the sign dividers and are skipped, leaving 24 marks.
		double dh = (rOuter - rInner) / 9;
		for (int i = 0; i < 36; i++) {
			// Skip sign dividers
			if (i % 3 != 0) {
				// Rotation angle of diagonal line
				double a = (180 + startAngle + i * 10) % 360;
				// Convert to radian
				double rad = a / 180 * Math.PI;

				double cos = Math.cos(rad);
				double sin = Math.sin(rad);

				Path2D path = new GeneralPath();

				// Draw inner decanate marker
				path.moveTo(cos * rInner, sin * rInner);
				path.lineTo(cos * (rInner + dh), sin * (rInner + dh));

				// Draw outer decanate marker
				path.moveTo(cos * rOuter, sin * rOuter);
				path.lineTo(cos * (rOuter - dh), sin * (rOuter - dh));

				g2d.draw(path);
			}
		}
	}
	
	private void drawCircle5DegreeMarkers(Graphics2D g2d, double rInner, double rOuter,
			double startAngle) {
		// Marks are 1/12 of the ring width, e.g. 7.5 for a width of 90. Even i are multiples of 10
		// degrees, already drawn, so 36 marks remain.
		double dh = (rOuter - rInner) / 12;
		for (int i = 0; i < 72; i++) {
			// Skip sign dividers and decanate markers
			if (i % 2 != 0) {
				// Rotation angle of diagonal line
				double a = (180 + startAngle + i * 5) % 360;
				// Convert to radian
				double rad = a / 180 * Math.PI;

				double cos = Math.cos(rad);
				double sin = Math.sin(rad);

				Path2D path = new GeneralPath();
				// Draw inner 5-degree marker
				path.moveTo(cos * rInner, sin * rInner);
				path.lineTo(cos * (rInner + dh), sin * (rInner + dh));

				// Draw outer 5-degree marker
				path.moveTo(cos * rOuter, sin * rOuter);
				path.lineTo(cos * (rOuter - dh), sin * (rOuter - dh));

				g2d.draw(path);
			}
		}
	}

	private void drawCircleDegreeMarkers(Graphics2D g2d, double rInner, double rOuter,
			double startAngle) {
		// Marks are 1/16 of the ring width, e.g. 5.625 for a width of 90. Multiples of 5 are
		// skipped, leaving 288 one-degree marks.
		double dh = (rOuter - rInner) / 16;
		for (int i = 0; i < 360; i++) {
			// Skip sign dividers, decanate and 5-degree markers
			if (i % 5 != 0) {
				// Rotation angle of diagonal line
				double a = (180 + startAngle + i) % 360;
				// Convert to radian
				double rad = a / 180 * Math.PI;

				double cos = Math.cos(rad);
				double sin = Math.sin(rad);

				Path2D path = new GeneralPath();
				// Draw inner degree marker
				path.moveTo(cos * rInner, sin * rInner);
				path.lineTo(cos * (rInner + dh), sin * (rInner + dh));

				// Draw outer degree marker
				path.moveTo(cos * rOuter, sin * rOuter);
				path.lineTo(cos * (rOuter - dh), sin * (rOuter - dh));

				g2d.draw(path);
			}
		}
	}

}
