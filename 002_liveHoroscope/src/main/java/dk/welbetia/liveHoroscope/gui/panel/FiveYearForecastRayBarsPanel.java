/*
 * Shows the forecast ray bars for one radix document in a fixed 600-pixel-wide panel, and a
 * right-click copies the same drawing to the system clipboard as an image. The constructor builds
 * one DrawFiveYearForecastRayBars from both documents. Painting, the preferred height and the
 * clipboard image all go through that drawer, and setYear only forwards to it. The popup menu is
 * built once in the constructor, so its title item keeps the radix name it had at that moment.
 */
package dk.welbetia.liveHoroscope.gui.panel;

import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.config.HoroscopeConfig;
import dk.welbetia.liveHoroscope.gui.clipboard.ImageTransferable;
import dk.welbetia.liveHoroscope.gui.document.Document;
import dk.welbetia.liveHoroscope.gui.draw.DrawFiveYearForecastRayBars;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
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

public class FiveYearForecastRayBarsPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Read by getTitle, both for the popup's title item and for callers.
	 */
	private final Document<RadixData> radixDataDocument;
	private final DrawFiveYearForecastRayBars drawFiveYearForecastRayBars;
	private final JPopupMenu popupMenu;

	public FiveYearForecastRayBarsPanel(
			Document<RadixData> radixDataDocument,
			Document<HoroscopeConfig> horoscopeConfigDocument) {
		this.radixDataDocument = radixDataDocument;
		setBackground(Color.WHITE);
		this.drawFiveYearForecastRayBars = new DrawFiveYearForecastRayBars(radixDataDocument, horoscopeConfigDocument);
		// This must come after radixDataDocument is assigned, because composePopUpMenu calls
		// getTitle, which reads that field.
		this.popupMenu = composePopUpMenu();
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent ev) {
				// Only right-button presses inside the panel's bounds open the menu; any other
				// press returns without effect.
				if (!(SwingUtilities.isRightMouseButton(ev) && contains(ev.getPoint()))) {
					return;
				}
				Component componentSource = (Component) ev.getSource();
				popupMenu.setLocation(ev.getXOnScreen(), ev.getYOnScreen());
				// show places the menu at the press point, measured in the coordinates of the
				// component that received the event.
				popupMenu.show(componentSource, ev.getX(), ev.getY());
			}
		});
	}

	public void setYear(int year) {
		drawFiveYearForecastRayBars.setYear(year);
	}

	public boolean isCalculating() {
		return drawFiveYearForecastRayBars.isCalculating();
	}

	@Override
	public Dimension getPreferredSize() {
		// The width matches the fixed image width in copyToClipBoard, so the copied picture has
		// the same size as the painted area.
		return new Dimension(600, drawFiveYearForecastRayBars.getHeight());
	}

	@Override
	public void paint(Graphics g) {
		// super.paint fills the white background set in the constructor before the bars are drawn
		// on top.
		super.paint(g);
		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		drawFiveYearForecastRayBars.drawRayList(g2d);
	}

	public String getTitle() {
		return radixDataDocument.getContent().getName();
	}

	private JPopupMenu composePopUpMenu() {
		JPopupMenu popup = new JPopupMenu();
		JMenuItem titleItem = new JMenuItem(getTitle());
		// Keeps the current font size and only switches the style to bold italic, to mark the
		// entry as a heading.
		titleItem.setFont(titleItem.getFont().deriveFont(Font.ITALIC | Font.BOLD, titleItem.getFont().getSize()));
		popup.add(titleItem);
		popup.addSeparator();
		JMenuItem copyItem = new JMenuItem("Kopier et års prognose");
		copyItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				copyToClipBoard();
			}
		});
		popup.add(copyItem);
		return popup;
	}

	private void copyToClipBoard() {
		// The same 600 as getPreferredSize, so the copy has the panel's layout width whatever the
		// panel's actual size on screen.
		int width = 600;
		int height = drawFiveYearForecastRayBars.getHeight();
		// A new ARGB image starts fully transparent, so the white fill below gives the copy the
		// same opaque background as the panel.
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = image.createGraphics();
		Color oldColor = g2d.getColor();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setColor(Color.WHITE);
		g2d.fillRect(0, 0, width, height);
		// Restores the image's initial colour, so drawRayList starts from the same colour state as
		// it would without the fill.
		g2d.setColor(oldColor);
		drawFiveYearForecastRayBars.drawRayList(g2d);
		ImageTransferable transferable = new ImageTransferable(image);
		// With a null owner, nothing is told when another program later replaces the clipboard
		// contents.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(transferable, null);
		// Releases only the graphics context; the finished image stays usable by the transferable.
		g2d.dispose();
	}		
}
