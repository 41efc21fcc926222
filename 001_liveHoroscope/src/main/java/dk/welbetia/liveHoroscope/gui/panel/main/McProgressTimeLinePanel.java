/*
 * Draws the MC progressive time line for a prediction chart, scaled to the panel, and lets the
 * user add or edit time-line events by clicking on it. Changes to the prediction calculator
 * document or to the settings both go through redraw, which recalculates the time line before
 * repainting. Each paint saves the scale and centring offsets it used. The click and hover
 * handlers use them to map panel pixels back into drawing units, then ask the renderer which event
 * was hit. Edited events are written back to the radix data document as a new list. A right-press
 * opens a popup menu whose items copy the time line to the clipboard, at normal or double size.
 */
package dk.welbetia.liveHoroscope.gui.panel.main;

import dk.welbetia.liveHoroscope.astro.calc.chart.PredictionChartCalculator;
import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.clipboard.ImageTransferable;
import dk.welbetia.liveHoroscope.gui.component.TimeLineDateTextField;
import dk.welbetia.liveHoroscope.gui.dialog.TimeLineEventDialog;
import dk.welbetia.liveHoroscope.gui.document.DocListener;
import dk.welbetia.liveHoroscope.gui.document.Document;
import dk.welbetia.liveHoroscope.gui.document.DocumentListener;
import dk.welbetia.liveHoroscope.gui.draw.main.DrawMcProgressTimeLine;
import dk.welbetia.liveHoroscope.gui.settings.SettingsDocument;
import dk.welbetia.liveHoroscope.gui.util.TimeLineEvent;
import dk.welbetia.liveHoroscope.util.ExceptionReporter;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class McProgressTimeLinePanel  extends JPanel {

	private static final long serialVersionUID = 1L;
	/**
	 * The same document the renderer is built from, kept here so that its listener can be removed
	 * in dispose.
	 */
	private final Document<PredictionChartCalculator> predictionChartCalculatorDocument;

	private MouseListener mouseListener;
	private JPopupMenu popup;
	private final SettingsDocument settings;

	private DocumentListener<PredictionChartCalculator> predictionChartCalculatorListener;
	private DocListener<SettingsDocument> settingsListener;

	private DrawMcProgressTimeLine drawMcTimeLine;

	private int preferredWidth = DrawMcProgressTimeLine.WIDTH;
	private int preferredHeight = DrawMcProgressTimeLine.HEIGHT;

	/**
	 * Written by each paint and read by the mouse handlers to undo the paint transform. These
	 * values stay valid only until the panel's size changes and it is painted again.
	 */
	private double scale;
	private double adjustX;
	private double adjustY;

	/**
	 * The event index under the pointer at the last mouse move, or -1 for none. The cursor is
	 * changed only when this value changes.
	 */
	private int eventIndex;
	private JTextField nameTxt;
	private TimeLineDateTextField dateTxt;

	public McProgressTimeLinePanel(Document<PredictionChartCalculator> predictionChartCalculatorDocument, Document<RadixData> radixDataDocument) {
		this.predictionChartCalculatorDocument = predictionChartCalculatorDocument;
		this.settings = LiveHoroscope.getInstance().getSettingsDocument();
		// Both listeners ignore their argument and recalculate everything.
		predictionChartCalculatorListener = (chart) -> redraw();
		settingsListener = (chart) -> redraw();
		this.mouseListener = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				requestFocusInWindow();
				boolean rightClick = (e.getModifiersEx() & MouseEvent.BUTTON3_DOWN_MASK) != 0;
				if (rightClick) {
					int x = e.getX();
					int y = e.getY();
					popup.show(McProgressTimeLinePanel.this, x, y);
				}
			}
		};
		predictionChartCalculatorDocument.addDocumentListener(predictionChartCalculatorListener);
		settings.addDocumentListener(settingsListener);
		addMouseListener(mouseListener);
		this.drawMcTimeLine = new DrawMcProgressTimeLine(predictionChartCalculatorDocument);
		initPopupMenu();
		setBackground(Color.WHITE);
		redraw();
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (SwingUtilities.isRightMouseButton(e))
					return;
				Point point = e.getPoint();
				// This undoes the centring shift and the scale from the last paint. For example,
				// with scale 1.5 and adjustX 125, a click at x = 275 maps to (275 - 125) / 1.5 =
				// 100 in drawing units.
				int x = (int)((point.x-adjustX) / scale);
				int y = (int)((point.y-adjustY) / scale);
				Point drawPoint = new Point(x, y);
				int eventIndex = drawMcTimeLine.eventIndexOf(drawPoint);
				setToolTipText(null);
				if (eventIndex >= 0) {
					TimeLineEventDialog dlg = new TimeLineEventDialog();
					// The renderer's index is used directly in the radix data's event list, so
					// both must list events in the same order.
					TimeLineEvent oldEvent = radixDataDocument.getContent().getTimeLineEvents().get(eventIndex);
					dlg.setEvent(oldEvent);
					SwingUtilities.convertPointToScreen(point, McProgressTimeLinePanel.this);
					dlg.setLocation(point);
					if (dlg.showDialog()) {
						// The list is copied before it is changed, and the content is replaced
						// through withTimeLineEvents. The edited event is removed from its
						// position and appended, so it moves to the end of the list.
						List<TimeLineEvent> list = new ArrayList<>(radixDataDocument.getContent().getTimeLineEvents());
						list.remove(eventIndex);
						list.add(dlg.getEvent());
						radixDataDocument.setContent(radixDataDocument.getContent().withTimeLineEvents(list));
					}
					dlg.dispose();
					// A redraw follows even when the dialog is cancelled.
					redraw();
				} else {
					// A click on empty space opens the same dialog with no event preset, and an
					// event that is confirmed is appended.
					TimeLineEventDialog dlg = new TimeLineEventDialog();
					SwingUtilities.convertPointToScreen(point, McProgressTimeLinePanel.this);
					dlg.setLocation(point);
					if (dlg.showDialog()) {
						List<TimeLineEvent> list = new ArrayList<>(radixDataDocument.getContent().getTimeLineEvents());
						list.add(dlg.getEvent());
						radixDataDocument.setContent(radixDataDocument.getContent().withTimeLineEvents(list));
					}
					dlg.dispose();
					redraw();
				}
			}
		});
		addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				Point point = e.getPoint();
				int x = (int)((point.x-adjustX) / scale);
				int y = (int)((point.y-adjustY) / scale);
				Point drawPoint = new Point(x, y);
				int hitIndex = drawMcTimeLine.eventIndexOf(drawPoint);
				if (hitIndex != eventIndex) {
					eventIndex = hitIndex;
					if (eventIndex < 0)
						setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					else
						setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				}
			}
		});
		nameTxt = new JTextField("");
		nameTxt.setToolTipText("Kort navn (højst 20 tegn) for begivenhed");
		dateTxt = new TimeLineDateTextField("");
		dateTxt.setToolTipText("Dag (å-m-d), Måned (å-m), År (å), Halvår (å-h), Kvartal (å-q)");
	}

	private void redraw() {
		drawMcTimeLine.calculateMcProgressTimeLine();
		repaint();
	}

	@Override
	public Dimension getPreferredSize() {
		// Insets are not added here, although paint subtracts them from this size.
		return new Dimension(preferredWidth, preferredHeight);
	}

	@Override
	public void paint(Graphics g) {
		try {
			super.paint(g);
			Insets insets = getInsets();
			g.translate(insets.left, insets.top);
			Graphics2D g2d = (Graphics2D)g;
			Dimension actualSize = getSize();
			actualSize.width -= insets.left + insets.right;
			actualSize.height -= insets.top + insets.bottom;
			Dimension preferredSize = getPreferredSize();
			preferredSize.width -= insets.left + insets.right;
			preferredSize.height -= insets.top + insets.bottom;
			AffineTransform oldTransform = g2d.getTransform();
			double scaleX = 1.0;
			double scaleY = 1.0;
			if (actualSize.width > preferredSize.width) {
				scaleX = (double)actualSize.width / preferredSize.width;
			}
			if (actualSize.height > preferredSize.height) {
				scaleY = (double)actualSize.height / preferredSize.height;
			}
			// Unlike the group chart, this always scales, and it uses 1 when the panel is no
			// larger than the preferred size. That way the mouse handlers always have a current
			// scale and offset.
			scale = Math.min(scaleX, scaleY);
			adjustX = 0.0;
			adjustY = 0.0;
			if (scaleY > scaleX) {
				adjustY = (actualSize.height - preferredSize.height * scale) / 2.0;
				g2d.translate(0.0, adjustY);
			} else if (scaleX > scaleY) {
				adjustX = (actualSize.width - preferredSize.width * scale) / 2.0;
				g2d.translate(adjustX, 0.0);
			}
			g2d.scale(scale, scale);
			drawMcTimeLine.drawTimeLine(g2d);
			// The transform from before the scale and centring shift is restored after drawing.
			g2d.setTransform(oldTransform);
		} catch (Exception e) {
			ExceptionReporter.report(e);
		}
	}


	public void dispose() {
		predictionChartCalculatorDocument.removeDocumentListener(predictionChartCalculatorListener);
		settings.removeDocumentListener(settingsListener);
		// Only the popup mouse listener is removed here. The document and settings listeners are
		// detached so those documents no longer call redraw on this panel.
		removeMouseListener(mouseListener);
	}

	@Override
	public void finalize() {
		dispose();
	}

	private void initPopupMenu() {
		popup = new JPopupMenu();
		JMenuItem copyItem = new JMenuItem("Kopier tidslinje");
		copyItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				copyToClipBoard(1);
			}
		});
		popup.add(copyItem);
		JMenuItem copyLargeItem = new JMenuItem("Kopier tidslinje med navn og data");
		copyLargeItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				copyToClipBoard(2);
			}
		});
		popup.add(copyLargeItem);
	}

	/**
	 * A factor of 1 copies only the time line. Any other factor adds 200 units of height for name
	 * and data text, and scales the image by the factor. The white fill uses unscaled units, so
	 * the transform makes it cover the whole image.
	 */
	private void copyToClipBoard(int factor) {
		int width = preferredWidth;
		int height = preferredHeight;
		if (factor != 1)
			height += 200;
		BufferedImage image = new BufferedImage(factor*width, factor*height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = image.createGraphics();
		if (factor != 1)
			g2d.scale(factor, factor);

		Color oldColor = g2d.getColor();
		g2d.setColor(Color.WHITE);
		g2d.fillRect(0, 0, width, height);
		g2d.setColor(oldColor);

		g2d.setColor(Color.BLACK); // planets are drawn in the current colour, and an image starts out white
		drawMcTimeLine.drawTimeLine(g2d);
		if (factor != 1) {
			g2d.setColor(Color.BLACK);
			g2d.translate(0, preferredHeight);
			drawMcTimeLine.printRadixData(g2d, width/2);
			g2d.translate(0, 150);
			drawMcTimeLine.printCredit(g2d, width/2);
		}
		ImageTransferable transferable = new ImageTransferable(image);
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(transferable, null);
		g2d.dispose();
	}

	protected void out(String format, Object... args) {
		System.out.println(getClass().getName() + ": " + String.format(format, args));
	}

}
