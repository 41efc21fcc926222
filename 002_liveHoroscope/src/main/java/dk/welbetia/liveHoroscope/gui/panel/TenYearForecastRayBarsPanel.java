package dk.welbetia.liveHoroscope.gui.panel;

import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.config.HoroscopeConfig;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.clipboard.ImageTransferable;
import dk.welbetia.liveHoroscope.gui.document.Document;
import dk.welbetia.liveHoroscope.gui.draw.DrawTenYearForecastRayBars;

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

public class TenYearForecastRayBarsPanel extends JPanel {

	/* Default serial version UID */
	private static final long serialVersionUID = 1L;

	/* RadixData document */
	private final Document<RadixData> radixDataDocument;

	/* Draw planet ray bar component */
	private final DrawTenYearForecastRayBars drawTenYearForecastRayBars;

	/* Pop-up menu */
	private final JPopupMenu popupMenu;

	/**
	 * The popup is built here, so its title item shows the document name as it is at construction
	 * time; later renames do not change it.
	 */
	public TenYearForecastRayBarsPanel(Document<RadixData> radixDataDocument, Document<HoroscopeConfig> horoscopeConfigDocument) {

		this.radixDataDocument = radixDataDocument;

		setBackground(Color.WHITE);

		this.drawTenYearForecastRayBars = new DrawTenYearForecastRayBars();
		this.popupMenu = composePopUpMenu();

		// Register right mouse click listener
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent ev) {
				// Only right presses inside the panel's bounds open the menu, shown at the press
				// point.
				if (SwingUtilities.isRightMouseButton(ev) && contains(ev.getPoint())) {
					Component componentSource = (Component) ev.getSource();
					popupMenu.setLocation(ev.getXOnScreen(), ev.getYOnScreen());
					popupMenu.show(componentSource, ev.getX(), ev.getY());
				}
			}
		});
	}

	/**
	 * Set year. This will recalculate the ray list for the main radix data.
	 * Use {@link #isCalculating()} to check for completion of calculation.
	 */
	public void setYear(int year) {
		// Recalculation uses the application's main radix document, not the radixDataDocument
		// passed to this panel.
		RadixData radixData = LiveHoroscope.getInstance().getMainRadixDataDocument().getContent();
		drawTenYearForecastRayBars.recalculate(radixData, year);
	}

	/**
	 * Check if ray list is being calculated. May be true when
	 * {@link #setYear(int)} has been called but
	 * calculation has not completed yet.
	 */
	public boolean isCalculating() {
		return drawTenYearForecastRayBars.isCalculating();
	}

	@Override
	public Dimension getPreferredSize() {
		// Width 600 matches the clipboard image width; the height follows the drawing.
		return new Dimension(600, drawTenYearForecastRayBars.getHeight());
	}

	@Override
	public void paint(Graphics g) {
		// super.paint draws the background and children first, and the ray bars are then painted
		// over them.
		super.paint(g);
		Graphics2D g2d = (Graphics2D)g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		drawTenYearForecastRayBars.drawRayList(g2d);
	}

	/**
	 * Get title.
	 */
	public String getTitle() {
		return this.radixDataDocument.getContent().getName();
	}

	/**
	 * Notify the ray bar drawing that the data model has changed,
	 * and repaint panel.
	 */
	public void dataModified() {
		// The drawing is told first so that the following repaint uses the changed data.
		drawTenYearForecastRayBars.dataModified();
		repaint();
	}

	private JPopupMenu composePopUpMenu() {

		// Define pop-up menu with title and action 'Copy...' action
		JPopupMenu popup = new JPopupMenu();

		JMenuItem titleItem = new JMenuItem(getTitle());
		titleItem.setFont(titleItem.getFont().deriveFont(Font.BOLD | Font.ITALIC, titleItem.getFont().getSize()));
		popup.add(titleItem);

		popup.addSeparator();

		JMenuItem item = new JMenuItem("Kopier et års prognose");
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				copyToClipBoard();
			}
		});
		popup.add(item);

		return popup;
	}

	/**
	 * Renders the drawing at 600 pixels wide, the same width as getPreferredSize, and at the
	 * drawing's current height, then puts the image on the system clipboard.
	 */
	private void copyToClipBoard() {
		// Copy ray bar drawing to a `BufferedImage`.
		int width = 600;
		int height = drawTenYearForecastRayBars.getHeight();
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = image.createGraphics();

		// Set background color and fill in rectangle (as ARGB is empty)
		Color oldColor = g2d.getColor();
		// Antialiasing is set as in paint so the copied image matches what is on screen.
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// A new TYPE_INT_ARGB image starts fully transparent; filling it white matches the panel
		// background set in the constructor.
		g2d.setColor(Color.WHITE);
		g2d.fillRect(0, 0, width, height);
		g2d.setColor(oldColor);

		// Draw graphical ray bar elements to `Graphics2D`
		drawTenYearForecastRayBars.drawRayList(g2d);

		// Convert `BufferedImage` to "ITransferable"
		ImageTransferable transferable = new ImageTransferable(image);

		// Copy "ITransferable" to system clipboard
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(transferable, null);

		// The graphics context is released only after drawing; the image keeps the drawn pixels
		// for the clipboard.
		g2d.dispose();
	}
}
