/*
 * Shows a fixed-size classification drawing tied to a prediction-chart document. The drawing is
 * enlarged to fill the panel while keeping its proportions, and centred along the axis with room
 * to spare. Document changes only trigger a repaint; the drawing itself is rendered by
 * DrawClassificationOverview inside paint. A popup opened by right-click or a left double-press
 * copies the drawing to the clipboard. The copy is either normal size, or double size with radix
 * and prediction data and a credit line below.
 */
package dk.welbetia.liveHoroscope.gui.panel.main;

import dk.welbetia.liveHoroscope.astro.calc.chart.PredictionChartCalculator;
import dk.welbetia.liveHoroscope.gui.clipboard.ImageTransferable;
import dk.welbetia.liveHoroscope.gui.document.Document;
import dk.welbetia.liveHoroscope.gui.document.DocumentListener;
import dk.welbetia.liveHoroscope.gui.draw.main.DrawClassificationOverview;
import dk.welbetia.liveHoroscope.util.ExceptionReporter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class ClassificationPanel extends JPanel {


	private static final long serialVersionUID = 1L;
	private final Document<PredictionChartCalculator> predictionChartCalculatorDocument;
	private DocumentListener<PredictionChartCalculator> predictionChartCalculatorListener;
	private MouseListener mouseListener;
	private JPopupMenu popup;

	private DrawClassificationOverview drawClassificationOverview;
	private int preferredWidth = DrawClassificationOverview.WIDTH;
	private int preferredHeight = DrawClassificationOverview.HEIGHT;
	/**
	 * Recomputed on every paint.
	 */
	private double scale;
	private double adjustX;
	private double adjustY;


	public ClassificationPanel(
			Document<PredictionChartCalculator> predictionChartCalculatorDocument) {
		this.predictionChartCalculatorDocument = predictionChartCalculatorDocument;

		// The listener ignores the document it receives and only triggers a repaint.
		predictionChartCalculatorListener = doc -> redraw();
		mouseListener = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				requestFocusInWindow();
				boolean leftClick = (e.getModifiersEx() & MouseEvent.BUTTON1_DOWN_MASK) != 0;
				boolean rightClick = (e.getModifiersEx() & MouseEvent.BUTTON3_DOWN_MASK) != 0;

				// A press with the left button held and a click count above 1, that is the second
				// press of a double-click, also opens the popup.
				if (rightClick || (leftClick && e.getClickCount() > 1)) {
					int x = e.getX();
					int y = e.getY();
					popup.show(ClassificationPanel.this, x, y);
				}
			}
		};

		predictionChartCalculatorDocument.addDocumentListener(predictionChartCalculatorListener);
		addMouseListener(mouseListener);
		drawClassificationOverview = new DrawClassificationOverview(predictionChartCalculatorDocument);
		setBackground(Color.WHITE);
		initPopupMenu();
		redraw();
	}


	/**
	 * Only repaints; paint asks the drawer to draw from the current document content.
	 */
	private void redraw() {
		repaint();
	}

	@Override
	public Dimension getPreferredSize() {
		return new Dimension(preferredWidth, preferredHeight);
	}


	@Override
	public void paint(Graphics g) {
		try {
			super.paint(g);
			Insets insets = getInsets();
			g.translate(insets.left, insets.top);

			Graphics2D g2d = (Graphics2D) g;

			Dimension actualSize = this.getSize();
			actualSize.width = actualSize.width - (insets.left + insets.right);
			actualSize.height = actualSize.height - (insets.top + insets.bottom);

			Dimension preferredSize = this.getPreferredSize();
			preferredSize.width = preferredSize.width - (insets.left + insets.right);
			preferredSize.height = preferredSize.height - (insets.top + insets.bottom);

			AffineTransform oldTransform = g2d.getTransform();

			double scaleX = 1;
			double scaleY = 1;

			// Only enlarges: a panel 1200 wide and 500 high against a preferred 600 by 400 gives
			// scaleX 2 and scaleY 1.25. The scale is 1.25, and adjustX = (1200 - 600 * 1.25) / 2 =
			// 225.
			if (actualSize.width > preferredSize.width) scaleX =  (double)actualSize.width / (double)preferredSize.width;
			if (actualSize.height > preferredSize.height) scaleY =  (double)actualSize.height / (double)preferredSize.height;
			scale = Math.min(scaleX, scaleY);
			adjustX = 0;
			adjustY = 0;
			if (scaleY > scaleX) {
				adjustY = (actualSize.height - preferredSize.height * scale) / 2;
				g2d.translate(0, adjustY);
			}
			else if (scaleX > scaleY) {
				adjustX = (actualSize.width - preferredSize.width * scale) / 2;
				g2d.translate(adjustX, 0);
			}
			g2d.scale(scale, scale);

			drawClassificationOverview.drawClassificationPane(g2d);

			// Restores the original transform for any painting that follows.
			g2d.setTransform(oldTransform);

		}
		catch (Exception e) {
			ExceptionReporter.report(e);
		}

	}

	/**
	 * Detaches from the document and removes the popup listener.
	 */
	public void dispose() {
		predictionChartCalculatorDocument.removeDocumentListener(predictionChartCalculatorListener);
		removeMouseListener(mouseListener);
	}

	private void initPopupMenu() {
		popup = new JPopupMenu();

		// Kopier klassifikationstegning
		JMenuItem copyItem = new JMenuItem("Kopier klassifikationtegning");
		copyItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				copyToClipBoard(1);
			}
		});
		popup.add(copyItem);

		// Kopier stor klassifikationstegning med navne og data
		JMenuItem copyLargeItem = new JMenuItem("Kopier klassifikationtegning med navn og data");
		copyLargeItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				copyToClipBoard(2);
			}
		});
		popup.add(copyLargeItem);
	}

	private void copyToClipBoard(int factor) {
		int width = preferredWidth;
		int height = preferredHeight;
		// Double size adds 200 drawing units below the drawing for the printed data and credit.
		if (factor != 1) height += 200;

		BufferedImage image = new BufferedImage(factor * width, factor * height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = image.createGraphics();

		// With factor 2 every drawing unit becomes two pixels, filling the doubled image.
		if (factor != 1) g2d.scale(factor, factor);

		Color oldColor = g2d.getColor();
		g2d.setColor(Color.WHITE);
		g2d.fillRect(0, 0, width, height);
		g2d.setColor(oldColor);

		// Draws with the colour left by the white fill, which is restored to the graphics' initial
		// colour.
		drawClassificationOverview.drawClassificationPane(g2d);
		if (factor != 1) {
			g2d.setColor(Color.BLACK);
			// The data text begins just below the drawing and the credit 150 units further down,
			// both given half the drawing width.
			g2d.translate(0, preferredHeight);
			drawClassificationOverview.printRadixAndPredictionData(g2d, width / 2);
			g2d.translate(0, 150);
			drawClassificationOverview.printCredit(g2d, width / 2);
		}

		ImageTransferable transferable = new ImageTransferable(image);
		// Hands the image to the system clipboard with no owner to notify when the content is
		// replaced.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(transferable, null);
		g2d.dispose();
	}

	@SuppressWarnings("unused")
	protected void out(String format, Object... args) {
		System.out.println(this.getClass().getName() + ": " + String.format(format, args));
	}

}
