/*
 * Shows the radix chart info patterns drawn by a DrawRadixChartInfoPatterns, which is built from
 * the same presentation script and radix chart calculator documents the panel listens to. A change
 * in either document only triggers a repaint. The panel passes no content to the drawer, which
 * holds the documents itself. The preferred size comes from the drawer's width and height. Until
 * dispose runs, each document keeps a reference to this panel through its listener; dispose
 * removes both listeners.
 */
package dk.welbetia.liveHoroscope.gui.panel;

import dk.welbetia.liveHoroscope.astro.calc.chart.RadixChartCalculator;
import dk.welbetia.liveHoroscope.gui.document.Document;
import dk.welbetia.liveHoroscope.gui.document.DocumentListener;
import dk.welbetia.liveHoroscope.gui.draw.DrawRadixChartInfoPatterns;
import dk.welbetia.liveHoroscope.script.PresentationScript;
import dk.welbetia.liveHoroscope.util.ExceptionReporter;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;

public class RadixChartsInfoPatternsPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private final Document<RadixChartCalculator> radixChartCalculatorDocument;
	private final DocumentListener<RadixChartCalculator> radixChartCalculatorListener;

	private final Document<PresentationScript> presentationScriptDocument;
	private final DocumentListener<PresentationScript> presentationScriptListener;

	private final DrawRadixChartInfoPatterns drawInfoPatterns;

	public RadixChartsInfoPatternsPanel(
			Document<PresentationScript> presentationScriptDocument,
			Document<RadixChartCalculator> radixChartCalculatorDocument
	) {
		super();
		
		this.radixChartCalculatorDocument = radixChartCalculatorDocument;
		// Any calculator change just schedules a repaint; paint reads nothing from the event, so
		// the document argument goes unused.
		radixChartCalculatorListener = new DocumentListener<>() {
			@Override
			public void documenChanged(Document<RadixChartCalculator> document) {
				repaint();
			}
		};
		radixChartCalculatorDocument.addDocumentListener(radixChartCalculatorListener);

		this.presentationScriptDocument = presentationScriptDocument;
		presentationScriptListener = new DocumentListener<>() {
			@Override
			public void documenChanged(Document<PresentationScript> document) {
				repaint();
			}
		};
		presentationScriptDocument.addDocumentListener(presentationScriptListener);

		// The drawer gets the same two documents, so what it draws follows whatever content they
		// hold when paint runs.
		drawInfoPatterns = new DrawRadixChartInfoPatterns(presentationScriptDocument,
		                                                  radixChartCalculatorDocument);
		repaint();
	}

	@Override
	public Dimension getPreferredSize() {
		// Read on every layout pass, so the size tracks the drawer's current width and height
		// fields.
		return new Dimension(drawInfoPatterns.width, drawInfoPatterns.height);
	}

	@Override
	public void paint(Graphics g) {
		// Any exception while drawing is passed to ExceptionReporter, so it does not leave the
		// Swing paint cycle.
		try {
			super.paint(g);
			Graphics2D g2d = (Graphics2D) g;
			// Set before delegating, so every shape and text the drawer paints through this
			// Graphics2D is antialiased.
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			drawInfoPatterns.drawInfoPatterns(g2d, this);
		} catch(Exception e) {
			ExceptionReporter.report(e);
		}
	}

	public void dispose() {
		if (radixChartCalculatorListener != null) {
			radixChartCalculatorDocument.removeDocumentListener(radixChartCalculatorListener);
		}
		if (presentationScriptListener != null) {
			presentationScriptDocument.removeDocumentListener(presentationScriptListener);
		}
	}
	
	@SuppressWarnings("removal")
	@Override
	public void finalize() {
		// Runs the same listener removal when the collector finalizes the panel.
		dispose();
	}

	protected void out(String format, Object... args) {
		// Debug output to standard out, prefixed with the runtime class name; format and args
		// follow String.format.
		System.out.println(getClass().getName() + ": " + String.format(format, args));
	}
}
