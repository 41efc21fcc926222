/*
 * Lets the user choose radix data files and opens one personal radix chart per readable file in
 * the shared multi-chart window. All charts share one radix script document and one presentation
 * script document, while each file gets its own radix data and calculator documents. Each
 * calculator listens both to its own data document and to the shared script document, so a script
 * change rebuilds the calculators of all charts. A file that fails to load produces a warning
 * naming it and is skipped; the window opens only if at least one chart was built.
 */
package dk.welbetia.liveHoroscope.gui.action.canvas;

import dk.welbetia.liveHoroscope.astro.calc.chart.RadixChartCalculator;
import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.component.ChartComponent;
import dk.welbetia.liveHoroscope.gui.component.RadixChartComponent;
import dk.welbetia.liveHoroscope.gui.dialog.SynastryFilesChooser;
import dk.welbetia.liveHoroscope.gui.document.Document;
import dk.welbetia.liveHoroscope.gui.window.MultiChartFrame;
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
 * Create synastri radix horoscopes
 */
public class MultiSynastryAction extends AbstractAction {

	private static final long serialVersionUID = 1L;
	/**
	 * Application window, used as the parent of warning dialogs and as the source of the
	 * multi-chart frame.
	 */
	private LiveHoroscope gui;

	/**
	 * Action constructor
	 */
	public MultiSynastryAction(LiveHoroscope gui) {
		// Danish label that Swing shows for this action.
		super("Synastri horoskoplærred");
		this.gui = gui;
	}
	
	/**
	 * Action performed
	 */
	@Override
	public void actionPerformed(ActionEvent ev) {

		// Create synastri file chooser for GUI
		SynastryFilesChooser dlg = new SynastryFilesChooser();
		// Opens the chooser where the mouse pointer is when the action fires.
		dlg.setLocation(MouseInfo.getPointerInfo().getLocation());
		
		// Show dialog and get result
		if (dlg.showDialog()) {
			
			// Get list of synastri files
			List<File> fileList = dlg.getSynastryFiles();

			// Create list of horscopes
			List<ChartComponent> horoscopeList = new ArrayList<>();
	
			// Radix script and radix presentation script
	 		Document<RadixScript> radixScriptDocument = Document.of(RadixScript.personalRadix());
	 		// Created once before the loop, so every chart shares these two script documents.
	 		Document<PresentationScript> presentationScriptDocument = Document.of(PresentationScript.personalPresentation());

			// Process synastri files
			for (int i = 0; i < fileList.size(); i++) {
				// The try covers one file at a time, so a failure in any step for that file skips
				// only that file and the loop moves on.
				try {
					// Read radix date, time and location from file
					RadixData radixData = RadixData.ofRadixDataFile(fileList.get(i));
					Document<RadixData> radixDataDocument = Document.of(radixData);

					// Calculate radix chart
					Document<RadixChartCalculator> radixChartCalculatorDocument = Document.of(new RadixChartCalculator(radixData, radixScriptDocument.getContent()));
					// The lambda captures this iteration's own documents, so each listener
					// rebuilds only the calculator of its own chart.
					radixDataDocument.addDocumentListener((d) -> radixChartCalculatorDocument.setContent(new RadixChartCalculator(radixDataDocument.getContent(), radixScriptDocument.getContent())));
					// Registered once per file; with three files the shared script document holds
					// three listeners, one per calculator.
					radixScriptDocument.addDocumentListener((d) -> radixChartCalculatorDocument.setContent(new RadixChartCalculator(radixDataDocument.getContent(), radixScriptDocument.getContent())));
					
					// Create horoscope chart
					RadixChartComponent radixChart = new RadixChartComponent(presentationScriptDocument, radixScriptDocument, radixDataDocument, radixChartCalculatorDocument);
					horoscopeList.add(radixChart);
				} catch (Exception e) {
					// Danish warning whose text is the failing file's path.
					JOptionPane.showMessageDialog(gui, "Fejl i " + fileList.get(i), "Radix Data Fejl", JOptionPane.WARNING_MESSAGE);
				}
			}
			
			// Show horoscopes 
			if (horoscopeList.size() > 0) {
				// Array sized exactly to the list, so toArray fills and returns it.
				ChartComponent[] horoscopes = new ChartComponent[horoscopeList.size()];
				MultiChartFrame frame = gui.getMultiChartFrame();
				frame.showCharts(horoscopeList.toArray(horoscopes));
			}
		}
	}
}
