/*
 * Shows five-year forecast aspect bars that a DrawFiveYearForecastAspectBars instance computes and
 * draws, and lets the user copy parts of them to the system clipboard as images. setYear hands the
 * main radix data and a year to the drawer for recalculation. paint draws the drawer's current
 * list, and dataModified notifies the drawer and repaints. A right click opens a popup whose three
 * items each copy one ForecastClipBoardMode as a 600-pixel-wide picture.
 */
package dk.welbetia.liveHoroscope.gui.panel;

import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.clipboard.ImageTransferable;
import dk.welbetia.liveHoroscope.gui.draw.DrawFiveYearForecastAspectBars;
import dk.welbetia.liveHoroscope.gui.kind.ForecastClipBoardMode;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class FiveYearForecastAspectBarsPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final DrawFiveYearForecastAspectBars drawFiveYearForecastAspectBars;
	private final JPopupMenu popupMenu;

	public FiveYearForecastAspectBarsPanel() {
		this.setBackground(Color.WHITE);
		this.drawFiveYearForecastAspectBars = new DrawFiveYearForecastAspectBars();
		this.popupMenu = composePopUpMenu();

		this.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent ev) {
				// Only right presses inside the panel's bounds open the menu, which appears at the
				// click point relative to the component that received the event.
				if( SwingUtilities.isRightMouseButton(ev) && contains(ev.getPoint()) ) {
					Component componentSource = (Component)ev.getSource();
					popupMenu.setLocation(ev.getXOnScreen(),ev.getYOnScreen());
					popupMenu.show(componentSource, ev.getX(), ev.getY());
				}
			}
		});
	}

	/**
	 * The radix data is read from the main document at call time, so the recalculation uses
	 * whatever chart is current then.
	 */
	public void setYear(int year) {
		RadixData radixData = LiveHoroscope.getInstance().getMainRadixDataDocument().getContent();
		this.drawFiveYearForecastAspectBars.recalculate(radixData, year);
	}

	public boolean isCalculating() {
		return this.drawFiveYearForecastAspectBars.isCalculating();
	}
	
	/*=== panel methods ===*/

	@Override
	public Dimension getPreferredSize() {
		// Width is fixed at 600 pixels while the height comes from the drawer, so the preferred
		// size changes as the drawer's height does.
		return new Dimension(600, this.drawFiveYearForecastAspectBars.getHeight());
	}

	@Override
	public void paint(Graphics g) {
		// super.paint fills the white background first, so the bars are drawn on a cleared area.
		super.paint(g);
		
		Graphics2D g2d = (Graphics2D)g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		this.drawFiveYearForecastAspectBars.drawAspectList(g2d);
	}

	public void dataModified() {
		this.drawFiveYearForecastAspectBars.dataModified();
		repaint();
	}


	
	private JPopupMenu composePopUpMenu() {
		JPopupMenu popup = new JPopupMenu();

		JMenuItem copyTransitItem = new JMenuItem("Kopier fem års transitter uden Jupiter");
		copyTransitItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				copyToClipBoard(ForecastClipBoardMode.TRANSIT_OTHER);
			}
		});
		popup.add(copyTransitItem);

		JMenuItem copyJupiterTransitItem = new JMenuItem("Kopier fem års transitter kun Jupiter");
		copyJupiterTransitItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				copyToClipBoard(ForecastClipBoardMode.TRANSIT_JUPITER);
			}
		});
		popup.add(copyJupiterTransitItem);

		JMenuItem copyProgressItem = new JMenuItem("Kopier fem års progressioner");
		copyProgressItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				copyToClipBoard(ForecastClipBoardMode.PROGRESSIVE);
			}
		});
		popup.add(copyProgressItem);

		return popup;
	}

	/*--- clip board methods ---*/

	private void copyToClipBoard(ForecastClipBoardMode mode) {
		// Draws once into a throwaway 10×10 image in the given mode before asking for that mode's
		// height, so the height is read after a draw pass in the same mode. Nothing drawn here is
		// kept.
		BufferedImage measureImage = new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB);
		Graphics2D measureG2d = measureImage.createGraphics();
		this.drawFiveYearForecastAspectBars.drawAspectList(measureG2d,mode);
		int width = 600;
		int height = this.drawFiveYearForecastAspectBars.getHeight(mode);

		// A new ARGB image starts fully transparent, so it is filled white before drawing to give
		// the copy the panel's background. The height must be positive or the BufferedImage
		// constructor throws.
		BufferedImage clipImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D clipG2d = clipImage.createGraphics();
		Color oldColor = clipG2d.getColor();
		clipG2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		clipG2d.setColor(Color.WHITE);
		clipG2d.fillRect(0, 0, width, height);

		clipG2d.setColor(oldColor);
		drawFiveYearForecastAspectBars.drawAspectList(clipG2d,mode);

		ImageTransferable transferable = new ImageTransferable(clipImage);
		// A null owner means no callback is made when another program later replaces the clipboard
		// content.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(transferable, null);

		clipG2d.dispose();
	}
}
