/*
 * Displays a horoscope drawn by a DrawInfoHouseRaysHoroscope on a white panel whose preferred size
 * is the drawer's WIDTH and HEIGHT constants. paint turns on antialiasing and hands the drawing to
 * the drawer.
 */
package dk.welbetia.liveHoroscope.gui.panel;

import dk.welbetia.liveHoroscope.gui.draw.DrawInfoHouseRaysHoroscope;
import dk.welbetia.liveHoroscope.util.ExceptionReporter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;

public class InfoHouseRaysHoroscopePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private DrawInfoHouseRaysHoroscope drawInfoHouseRaysHoroscope = new DrawInfoHouseRaysHoroscope();
	
	public InfoHouseRaysHoroscopePanel() {
		setBackground(Color.WHITE);

		/* --- perform drawing ---*/
		repaint();
	} //Constructor

	public Dimension getPreferredSize() {
		return new Dimension(DrawInfoHouseRaysHoroscope.WIDTH, DrawInfoHouseRaysHoroscope.HEIGHT);
	}
	
	@Override
	public void paint(Graphics g) {
		// Any exception thrown while painting is passed to ExceptionReporter instead of
		// propagating out of the Swing paint call.
		try {
			super.paint(g);
			Graphics2D g2d = (Graphics2D)g;
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			
			this.drawInfoHouseRaysHoroscope.drawHoroscope(g2d);
			
		} catch (Exception e) {
			ExceptionReporter.report(e);
		}
	}

	/*--- dispose ---*/
	
	public void dispose() {
	}
	
	@Override
	public void finalize() {
		dispose();
	}

	/*--- misc methods ---*/
	
	protected void out(String format, Object... args) {
		// Prints a String.format message to standard output, prefixed with the class name.
		System.out.println(getClass().getName()+": "+String.format(format,args));
	}
} //Class: InfoHouseRaysHoroscopePanel
