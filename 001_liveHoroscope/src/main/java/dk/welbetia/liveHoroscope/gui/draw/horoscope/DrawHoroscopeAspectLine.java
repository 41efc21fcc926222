package dk.welbetia.liveHoroscope.gui.draw.horoscope;

import dk.welbetia.liveHoroscope.astro.calc.Zodiac;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.Path2D;

public class DrawHoroscopeAspectLine {

	private Stroke stroke = new BasicStroke(1.25f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
	private Color color = Color.BLACK;
	private Color gradientColor = null;

	/**
	 * Set basic color. If color gradient has been set,
	 * this will remove the color gradient.
	 */
	public void setColor(Color color) {
		this.color = color;
		this.gradientColor = color;
	}
	
	/**
	 * Set color gradient from the basic color to the gradient color.
	 */
	public void setGradientColor(Color color, Color gradientColor) {
		this.color = color;
		this.gradientColor = gradientColor;
	}
	
	/**
	 * Set stroke used for line. If stroke is set to null,
	 * the current graphics context stroke is used.
	 */
	public void setStroke(Stroke stroke) {
		this.stroke = stroke;
	}

	public void drawHoroscopeAspectLine(Graphics2D gCentered, Zodiac startZodiac,
			double r1, Zodiac z1, double r2, Zodiac z2) {
		Stroke oldStroke = gCentered.getStroke();
		Color oldColor = gCentered.getColor();

		if (stroke != null) gCentered.setStroke(stroke);
		if (color != null) gCentered.setColor(color);

		// Entering centered graphics system
		// ---------------------------------

		// Compute cartesian coordinates relative to centered graphics system
		double aRad = startZodiac.angleTo(z1).plus(180).toRadian();
		// Adding 180 puts startZodiac on the left: an angle of 0 from it gives x = -r1, y = 0. y
		// is negated because screen y grows downward, so zodiac angles run counter-clockwise.
		double x1 = Math.cos(aRad) * r1;
		double y1 = -Math.sin(aRad) * r1;

		aRad = startZodiac.angleTo(z2).plus(180).toRadian();
		double x2 = Math.cos(aRad) * r2;
		double y2 = -Math.sin(aRad) * r2;

		// setColor sets both ends to the same color, so the gradient is then uniform. setPaint
		// replaces the color set above.
		if (gradientColor != null && color != null) {
			// Compute gradient color paint
			GradientPaint paint = new GradientPaint((float) x1, (float) y1, color, (float) x2, (float) y2,
					gradientColor);
			gCentered.setPaint(paint);
		}

		// Draw aspect line
			Path2D path = new GeneralPath();
			path.moveTo(x1, y1);
			path.lineTo(x2, y2);
			gCentered.draw(path);

		gCentered.setColor(oldColor);
		gCentered.setStroke(oldStroke);
	}
}
