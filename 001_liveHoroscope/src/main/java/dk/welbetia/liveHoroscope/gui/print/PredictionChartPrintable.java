package dk.welbetia.liveHoroscope.gui.print;

import dk.welbetia.liveHoroscope.astro.calc.chart.PredictionChartCalculator;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.document.Document;
import dk.welbetia.liveHoroscope.gui.draw.main.DrawPredictionChart;
import dk.welbetia.liveHoroscope.script.PresentationScript;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import javax.swing.JOptionPane;

/**
 * Prints a prediction chart on a single page, drawn from either the main documents or a pair of
 * documents passed in. For page 0, print moves to the imageable area and confirms landscape or
 * short pages with the user. It then centres the chart horizontally and places the radix and
 * prediction data and the credits below it. Other page indexes return NO_SUCH_PAGE.
 */
public class PredictionChartPrintable implements Printable {

	private LiveHoroscope gui;
	private DrawPredictionChart drawPredictionChart;

	/**
	 * Uses the main presentation-script and prediction-chart documents held by the main window.
	 */
	public PredictionChartPrintable(LiveHoroscope gui) {
		this.gui = gui;
		this.drawPredictionChart = new DrawPredictionChart(gui.getMainPresentationScriptDocument(), gui.getMainPredictionChartCalculatorDocument());
	}

	/**
	 * Draws from the two documents given instead of the main ones; the window is still used as the
	 * parent of the confirm dialogs.
	 */
	public PredictionChartPrintable(LiveHoroscope gui, 
		Document<PresentationScript>predictionChartPresentationScriptDocument, 
		Document<PredictionChartCalculator> predictionChartCalculatorDocument) {
		
		this.gui = gui;
		this.drawPredictionChart = new DrawPredictionChart(predictionChartPresentationScriptDocument, predictionChartCalculatorDocument);
	}

	
	/**
	 * Udskriv én side af aktuelle prognosedokument
	 */
	@Override
    public int print(Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException {
        if (pageIndex == 0) {
			Graphics2D g2 = (Graphics2D) g;
			g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
			double pageWidth = pageFormat.getImageableWidth();
			double pageHeight = pageFormat.getImageableHeight();
			AffineTransform oldTransform = g2.getTransform();
			
			// Bekræft at printer ikke er i landskabsformat: 
			if (pageFormat.getOrientation() == PageFormat.LANDSCAPE 
					&& JOptionPane.showConfirmDialog(gui, "Printer skriver i landskabsformat.\r\n"
					+ "Udskriv alligevel?", "Udskriv Prognosetegning", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
				
				// Cancel or a closed dialog both abort; the PrinterException leaves print before
				// anything is drawn.
				throw new PrinterException("Udskrift afbrudt");
			}
			
			// Bekræft printer ikke er i A4 format
			if ((pageWidth < 450 || pageHeight < 650)
					&& JOptionPane.showConfirmDialog(gui, "Printer skriver ikke i A4 format.\r\n"
							+ "Udskriv alligevel?", "Udskriv Prognosetegning", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {

				throw new PrinterException("Udskrift afbrudt");
			}

			// Centrér tegningen:
			double adjustX = (pageWidth - DrawPredictionChart.WIDTH) / 2.0;
			// Example: imageable width 500 and chart width 400 give adjustX 50, a 50-point margin
			// on each side.
			g2.translate(adjustX, 0);
			
			// Tegn radix:
			drawPredictionChart.drawHoroscope(g2);

			// Steps down by the chart height so the data block begins below the chart; 200 more
			// points follow before the credits.
			g2.translate(0, drawPredictionChart.HEIGHT);
			
			// Udskriv nati-data:
			drawPredictionChart.printRadixAndPredictionData(g2, pageWidth / 2);

			g2.translate(0, 200);
			
			// Udskriv credits:
			drawPredictionChart.printCredit(g2, pageWidth / 2);

			// Restores the transform saved after the imageable-area shift, removing the centring
			// and vertical steps.
			g2.setTransform(oldTransform);

			return PAGE_EXISTS;
		}
		return NO_SUCH_PAGE;
	}

	/**
	 * Writes the formatted message to standard output, prefixed with the runtime class name.
	 */
	protected void out(String format, Object... args) {
		System.out.println(getClass().getName() + ": " + String.format(format, args));
	}
}
