/*
 * Paints a fixed-size white table with one row per sign. Each row holds the sign glyph in its
 * element colour, followed by the planets looked up for that sign in the personal, esoteric and
 * hierarchic ruler maps. paint draws everything at double scale and puts back the caller's colour
 * and transform when it finishes.
 */
package dk.welbetia.liveHoroscope.gui.panel;

import dk.welbetia.liveHoroscope.astro.model.Perspective;
import dk.welbetia.liveHoroscope.astro.model.ruler.RulerLevel;
import dk.welbetia.liveHoroscope.astro.model.ruler.Rulers;
import dk.welbetia.liveHoroscope.astro.model.sign.Sign;
import dk.welbetia.liveHoroscope.gui.draw.symbol.DrawPlanet;
import dk.welbetia.liveHoroscope.gui.draw.symbol.DrawSign;
import dk.welbetia.liveHoroscope.gui.settings.Settings;
import dk.welbetia.liveHoroscope.gui.settings.StyleSettings;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;

import javax.swing.JPanel;

public class InfoRulerListPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Grid step in the doubled drawing space. WIDTH and HEIGHT are 12 and 25 steps, which gives a
	 * preferred size of 180 by 375 pixels.
	 */
	private static final double dx = 15;
	private static final double dy = 15;
	public static final double WIDTH = 12*dx;
	public static final double HEIGHT = 25*dy;
	
	private final DrawSign drawSign;
	private final DrawPlanet drawPlanet;

	public InfoRulerListPanel() {
		super();
		setLayout(null);

		this.drawSign = new DrawSign();
		drawSign.setScale(2.0, 1.0);

		this.drawPlanet = new DrawPlanet();
		drawPlanet.setScale(1.0, 1.0);
	}

	@Override
	public Dimension getPreferredSize() {
		return new Dimension((int)WIDTH, (int)HEIGHT);
	}

	@Override
	public void paint(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;

		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		double y0 = 10.0;

		Color oldColor = g2d.getColor();
		AffineTransform oldTransform = g2d.getTransform();

		g2d.setColor(Color.WHITE);
		g2d.fillRect(0, 0, (int)WIDTH, (int)HEIGHT);

		Color radixColor = Settings.getDirectColor(Perspective.RADIX, null);
		Color esotericColor =  new Color(102, 102, 153);
		Color helioColor = Settings.getDirectColor(Perspective.HELIO, null);
		
		for (Sign sign : Sign.values()) {
			// The scale and the translation are applied fresh for each sign because the transform
			// is reset at the end of every pass. For sign ordinal 2 the offset is (15, 10+2*15) =
			// (15, 40), which the 2x scale turns into (30, 80) on screen.
			g2d.scale(2, 2);
			g2d.translate(dx, y0+sign.ordinal()*dy);
			g2d.setColor(StyleSettings.getElementColor(sign.element));
			drawSign.drawSign(g2d, sign);
			
			// Personal ruler
			g2d.setColor(radixColor);
			// Each ruler sits one dx step further right than the last, so the personal, esoteric
			// and hierarchic symbols land at x = 45, 60 and 75 in scaled units, which is 90, 120
			// and 150 pixels on screen.
			g2d.translate(2*dx, 0);
			drawPlanet.drawPlanet(g2d, Rulers.RULERS_MAP.get(RulerLevel.PERSONAL).rulerMap.get(sign));
			
			// Esoteric ruler
			g2d.setColor(esotericColor);
			g2d.translate(dx, 0);
			drawPlanet.drawPlanet(g2d, Rulers.RULERS_MAP.get(RulerLevel.ESOTERIC).rulerMap.get(sign));
			
			// Hierarchic ruler
			g2d.setColor(helioColor);
			g2d.translate(dx, 0);
			drawPlanet.drawPlanet(g2d, Rulers.RULERS_MAP.get(RulerLevel.HIERARCHIC).rulerMap.get(sign));

			// Resetting here stops the scale and the translations from piling up from one row to
			// the next.
			g2d.setTransform(oldTransform);
		}
	
		g2d.setColor(oldColor);
		g2d.setTransform(oldTransform);
	}
	
}
