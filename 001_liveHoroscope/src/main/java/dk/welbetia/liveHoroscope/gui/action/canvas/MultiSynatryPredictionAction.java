/*
 * Builds prediction charts for a synastry pair: the user must choose exactly two radix data files,
 * and each readable file becomes a personal prediction chart in the shared multi-chart window.
 * First each file is read into a radix calculator; then each calculator is combined with the main
 * prediction data and a personal prediction script into a prediction calculator and chart
 * component. Both charts share the script documents and one prediction data document. No document
 * listeners are registered, so the calculators are built once.
 */
package dk.welbetia.liveHoroscope.gui.action.canvas;

import dk.welbetia.liveHoroscope.astro.calc.chart.PredictionChartCalculator;
import dk.welbetia.liveHoroscope.astro.calc.chart.RadixChartCalculator;
import dk.welbetia.liveHoroscope.astro.model.data.PredictionData;
import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.component.ChartComponent;
import dk.welbetia.liveHoroscope.gui.component.PredictionChartComponent;
import dk.welbetia.liveHoroscope.gui.dialog.SynastryFilesChooser;
import dk.welbetia.liveHoroscope.gui.document.Document;
import dk.welbetia.liveHoroscope.gui.window.MultiChartFrame;
import dk.welbetia.liveHoroscope.script.PredictionScript;
import dk.welbetia.liveHoroscope.script.PresentationScript;
import dk.welbetia.liveHoroscope.script.RadixScript;

import java.awt.MouseInfo;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * Show synastri predictions of two radix horoscopes
 */
public class MultiSynatryPredictionAction extends AbstractAction {

	private static final long serialVersionUID = 1L;
	/**
	 * Application window, used for dialog parents, the main prediction data and the multi-chart
	 * frame.
	 */
	private LiveHoroscope gui;

	/**
	 * Action constructor
	 */
	public MultiSynatryPredictionAction(LiveHoroscope gui) {
		// Danish label that Swing shows for this action.
		super("Synastri Person- og Prognose horoskoplærred");
		this.gui = gui;
	}

	/**
	 * Action performed
	 */
	@Override
	public void actionPerformed(ActionEvent ev) {
		
		// If present radix presentation
		boolean presentRadix = false;

		// Create synastri file chooser for GUI
		SynastryFilesChooser dlg = new SynastryFilesChooser();
		// Opens the chooser at the mouse pointer's position.
		dlg.setLocation(MouseInfo.getPointerInfo().getLocation());
		
		// Show dialog and get result
		if (dlg.showDialog()) {
			
			// Get list of synastri files
			List<File> fileList = dlg.getSynastryFiles();
			
			// Ensure two horoscope files
			if (fileList.size() != 2) {
				// The count is checked before any file is read; choosing one or three files shows
				// this warning and opens nothing.
				JOptionPane.showMessageDialog(gui, "Vælg to horoskoper til synastri prognose", "Fejl i synastri prognose", JOptionPane.WARNING_MESSAGE);
				return;
			}

			// Radix chart calculator document list
			List<Document<RadixChartCalculator>> radixChartCalculatorDocumentList = new ArrayList<>();

			// Create list of chart components
			List<ChartComponent> horoscopeList = new ArrayList<>();
	
			// Radix script and radix presentation script
	 		Document<RadixScript> radixScriptDocument = Document.of(RadixScript.personalRadix());
	 		// Shared by both prediction charts; the radix script is also used to build each radix
	 		// calculator below.
	 		Document<PresentationScript> presentationScriptDocument = Document.of(PresentationScript.personalPresentation());

			// Process synastri files
			for (int i = 0; i < fileList.size(); i++) {
				// Per-file try, so one bad file does not stop the other from being read.
				try {
					// Read radix date, time and location from file
					RadixData radixData = RadixData.ofRadixDataFile(fileList.get(i));
					Document<RadixData> radixDataDocument = Document.of(radixData);

					// Calculate radix chart
					Document<RadixChartCalculator> radixChartCalculatorDocument = Document.of(new RadixChartCalculator(radixData, radixScriptDocument.getContent()));
					// Only successfully read files are added, so this list can hold two, one or
					// zero calculators, and after a failure its indexes no longer match fileList;
					// if the first file fails, entry 0 comes from the second file.
					radixChartCalculatorDocumentList.add(radixChartCalculatorDocument);
				} catch (Exception e) {
					// Danish warning naming the file that could not be read.
					JOptionPane.showMessageDialog(gui, "Fejl i " + fileList.get(i), "Radix Data Fejl", JOptionPane.WARNING_MESSAGE);
				}
			}

	 		// Get prediction data
			PredictionData predictionData = gui.getMainPredictionDataDocument().getContent();
			// Prediction data is read once from the main document and this one document is given
			// to every chart.
			Document<PredictionData> predictionTimeDataDocument = Document.of(predictionData);
			
			// create prediction chart calculators
			Document<PredictionScript> predictionScriptDocument = Document.of(PredictionScript.personalPrediction());
			
			// Show horoscopes of the successfully read files
			for (int i = 0; i < radixChartCalculatorDocumentList.size(); i++) {
				// Create prediction chart calculator
				RadixChartCalculator rcc = radixChartCalculatorDocumentList.get(i).getContent();
				PredictionData pd = predictionData;
				PredictionScript ps = predictionScriptDocument.getContent();
				// Each prediction calculator combines one person's radix calculator with the
				// shared prediction data and script.
				Document<PredictionChartCalculator> predictionChartCalculatorDocument = Document.of(new PredictionChartCalculator(rcc, pd, ps));
				// Radix data is taken back from the calculator, giving each chart its own data
				// document.
				Document<RadixData> radixDataDocument = Document.of(radixChartCalculatorDocumentList.get(i).getContent().getRadixData());
				// Create prediction chart
	 			PredictionChartComponent predictionChart = new PredictionChartComponent(presentationScriptDocument, radixScriptDocument, predictionScriptDocument, radixDataDocument, predictionTimeDataDocument, predictionChartCalculatorDocument);

 				// Charts are added in the order of the calculator list, which follows the file
 				// order.
 				horoscopeList.add(predictionChart);
			}
			// Runs even when no file could be read; the window then receives an empty array.
			ChartComponent[] horoscopes = new ChartComponent[horoscopeList.size()];
			MultiChartFrame frame = gui.getMultiChartFrame();
			frame.showCharts(horoscopeList.toArray(horoscopes));
		}
	}
}
