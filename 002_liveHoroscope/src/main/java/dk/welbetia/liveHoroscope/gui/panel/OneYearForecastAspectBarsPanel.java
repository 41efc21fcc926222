/*
 * Shows one-year forecast aspect bars that a DrawOneYearForecastAspectBars instance computes and
 * draws. setYear passes the main radix data and a year to the drawer for recalculation. paint
 * draws the drawer's current list on a white background, and dataModified notifies the drawer and
 * repaints. A right click inside the panel opens a one-item popup that copies the whole list to
 * the system clipboard as an image.
 */
package dk.welbetia.liveHoroscope.gui.panel;

import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.clipboard.ImageTransferable;
import dk.welbetia.liveHoroscope.gui.draw.DrawOneYearForecastAspectBars;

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

public class OneYearForecastAspectBarsPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final DrawOneYearForecastAspectBars drawOneYearForecastAspectBars;
	private final JPopupMenu popupMenu;

	public OneYearForecastAspectBarsPanel() {
		this.setBackground(Color.WHITE);
		this.drawOneYearForecastAspectBars = new DrawOneYearForecastAspectBars();
		this.popupMenu = composePopUpMenu();

		this.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent ev) {
				// Only right presses inside the panel's bounds open the menu, placed at the click
				// point relative to the component that received the event.
				if( SwingUtilities.isRightMouseButton(ev) && contains(ev.getPoint()) ) {
					Component componentSource = (Component)ev.getSource();
					popupMenu.setLocation(ev.getXOnScreen(),ev.getYOnScreen());
					popupMenu.show(componentSource, ev.getX(), ev.getY());
				}
			}
		});
	}

	/**
	 * The radix data is taken from the main document when this is called rather than stored by the
	 * panel.
	 */
	public void setYear(int year) {
		RadixData radixData = LiveHoroscope.getInstance().getMainRadixDataDocument().getContent();
		this.drawOneYearForecastAspectBars.recalculate(radixData, year);
	}

	public boolean isCalculating() {
		return this.drawOneYearForecastAspectBars.isCalculating();
	}
	
	@Override
	public Dimension getPreferredSize() {
		// The width is fixed at 600 pixels; the height comes from the drawer, so it changes as the
		// drawer's height does.
		return new Dimension(600, this.drawOneYearForecastAspectBars.getHeight());
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);
		
		Graphics2D g2d = (Graphics2D)g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		this.drawOneYearForecastAspectBars.drawAspectList(g2d);
	}

	/**
	 * repaint only schedules a paint, and that paint draws with whatever the drawer holds after
	 * dataModified has run.
	 */
	public void dataModified() {
		this.drawOneYearForecastAspectBars.dataModified();
		repaint();
	}
	
	private JPopupMenu composePopUpMenu() {
		JPopupMenu popup = new JPopupMenu();

		JMenuItem copyItem = new JMenuItem("Kopier 1 års prognose aspekter");
		copyItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				copyToClipBoard();
			}
		});
		popup.add(copyItem);

		return popup;
	}

	/*--- clip board methods ---*/

	private void copyToClipBoard() {
		// There is no mode and no measuring pass here; the height is whatever the drawer reports
		// now. A zero height would make the BufferedImage constructor throw.
		int width = 600;
		int height = this.drawOneYearForecastAspectBars.getHeight();

		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = image.createGraphics();
		Color oldColor = g2d.getColor();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		// A new ARGB image is transparent, so it is filled white to match the panel's background
		// before the list is drawn on it.
		g2d.setColor(Color.WHITE);
		g2d.fillRect(0, 0, width, height);

		g2d.setColor(oldColor);
		this.drawOneYearForecastAspectBars.drawAspectList(g2d);

		ImageTransferable transferable = new ImageTransferable(image);
		// A null owner means no notice is given when the clipboard content is later replaced.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(transferable, null);

		g2d.dispose();
	}
	
}
