/*
 * Paints a fixed 210×225 table with one row per Ray. Each row shows the ray number, then the house
 * number of each sign in the ray's sign list coloured by that sign's element, then the ray's
 * non-sacred and sacred planets drawn by a DrawPlanet. The panel has no layout manager and draws
 * everything itself in paint.
 */
package dk.welbetia.liveHoroscope.gui.panel;

import dk.welbetia.liveHoroscope.astro.model.Perspective;
import dk.welbetia.liveHoroscope.astro.model.ray.Ray;
import dk.welbetia.liveHoroscope.astro.model.sign.Sign;
import dk.welbetia.liveHoroscope.gui.draw.symbol.DrawPlanet;
import dk.welbetia.liveHoroscope.gui.settings.ColorSettings;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;

import javax.swing.JPanel;

public class InfoHouseRayListPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private static final double dx = 5.0;
	private static final double dy = 15.0;

	public static final double WIDTH = 210.0;
	public static final double HEIGHT = 225.0;
	
	private final DrawPlanet drawPlanet;
	
	public InfoHouseRayListPanel() {
		setLayout(null);	//no layout
		
		this.drawPlanet = new DrawPlanet();
		this.drawPlanet.setScale(1.0, 1.0);
	}

	@Override
	public Dimension getPreferredSize() {
		return new Dimension((int)WIDTH, (int)HEIGHT);
	}
	
	@Override
	public void paint(Graphics g) {
		Graphics2D g2d = (Graphics2D)g;
	    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	    final double y0 = 10.0;
		
		Color oldColor = g2d.getColor();
		AffineTransform oldTransform = g2d.getTransform();
		
		// paint does not call super.paint, so this fill is what clears the previous picture.
		g2d.setColor(Color.WHITE);
		g2d.fillRect(0, 0, (int)WIDTH, (int)HEIGHT);
		
		Color radixColor = ColorSettings.getDirectColor(Perspective.RADIX);
		Color esotericColor = new Color( 0x66, 0x66, 0x99); 
		Color helioColor = ColorSettings.getDirectColor(Perspective.HELIO);
		
        // Each row builds its transform from scratch and resets it at the end, because scale and
        // translate compound. The 2.0 scale doubles every later unit, so the row start (dx,
        // y0+ordinal*dy) for ordinal 2 is (5, 40), which lands at pixel (10, 80).
        for (Ray ray : Ray.values()) {
			//scale
			g2d.scale(2.0, 2.0);

			//translate to start (left-top) pos
			g2d.translate(dx, y0+ray.ordinal()*dy);

			g2d.setColor(radixColor);
			g2d.drawString(String.format("%d.", ray.no), 0f, 4.5f);
			// Each sign first moves 20 units (40 pixels) right; these translations add up along
			// the row.
			for (Sign sign:ray.signList) {
				g2d.translate(20.0, 0.0);
				g2d.setColor(ColorSettings.getElementColor(sign.element));

				int houseNo = sign.ordinal()+1;
				String text = Integer.toString(houseNo);
				float tdx = -5f;
				// Single-digit numbers start 7.5 units further right than two-digit ones, so house
				// 3 is drawn at x 2.5 and house 11 at x -5.
				if (houseNo<10) {
					tdx+=7.5f;
				}
				g2d.drawString(text, tdx, 4.5f);
			}
			
			// The two planets follow the last sign, 20 units and then 10 more to the right, in the
			// esoteric and helio colours.
			g2d.setColor(esotericColor);
			g2d.translate(20.0, 0.0);
			this.drawPlanet.drawPlanet(g2d, ray.nonSacredPlanet);
			g2d.setColor(helioColor);
			g2d.translate(10.0, 0.0);
			this.drawPlanet.drawPlanet(g2d, ray.sacredPlanet);
			
			//Set old transformation
			g2d.setTransform(oldTransform);
		}
		
		g2d.setColor(oldColor);
		g2d.setTransform(oldTransform);
	}
	
} //Class: InfoHouseRayListPanel
