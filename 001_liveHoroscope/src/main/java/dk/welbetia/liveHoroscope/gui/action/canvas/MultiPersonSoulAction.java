/*
 * Opens a personal chart and a soul chart together in the shared multi-chart window, both computed
 * from the radix data currently held by the main radix data document. The action wraps that data
 * in a new document shared by both charts, and gives each chart its own presentation script, radix
 * script and calculator document. After the window is shown, listeners keep the calculators
 * current: a radix data change rebuilds both calculators, and a script change rebuilds only the
 * calculator built from that script.
 */
package dk.welbetia.liveHoroscope.gui.action.canvas;

import dk.welbetia.liveHoroscope.astro.calc.chart.RadixChartCalculator;
import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.component.ChartComponent;
import dk.welbetia.liveHoroscope.gui.component.RadixChartComponent;
import dk.welbetia.liveHoroscope.gui.document.Document;
import dk.welbetia.liveHoroscope.gui.window.MultiChartFrame;
import dk.welbetia.liveHoroscope.script.PresentationScript;
import dk.welbetia.liveHoroscope.script.RadixScript;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Show chart window for a horoscope
 */
public class MultiPersonSoulAction extends AbstractAction {

	private static final long serialVersionUID = 1L;
	/**
	 * Application window; each run of the action reads the multi-chart frame and the main radix
	 * data from it.
	 */
	private LiveHoroscope gui;

	/**
	 * Action constructor
	 */
	public MultiPersonSoulAction(LiveHoroscope gui) {
		// Danish label that Swing shows for this action, for example as menu text.
		super("Person- og Sjæl horoskoplærred");
		this.gui = gui;
	}
	
	/**
	 * Action performed
	 */
	@Override
	public void actionPerformed(ActionEvent ev) {
	
		// Get horoscope GUI
		MultiChartFrame frame = gui.getMultiChartFrame();
		
 		// Get radix data
		RadixData radixData = gui.getMainRadixDataDocument().getContent();
		// New document around the current radix data; the data listener below is registered on
		// this document, not on the main one.
		Document<RadixData> radixDataDocument = Document.of(radixData);
 		
 		// Radix horoscope components
		// Personal horoscope components
 		Document<PresentationScript> presentationScriptDocument1 = Document.of(PresentationScript.personalPresentation());
 		Document<RadixScript> radixScriptDocument1 = Document.of(RadixScript.personalRadix());
 		// First calculator, pairing the radix data with the personal script; index 1 marks the
 		// personal chart and index 2 the soul chart throughout.
 		Document<RadixChartCalculator> radixChartCalculatorDocument1 = Document.of(RadixChartCalculator.of(radixData, radixScriptDocument1.getContent()));

		// Soul horoscope components
 		Document<PresentationScript> presentationScriptDocument2 = Document.of(PresentationScript.soulPresentation());
 		Document<RadixScript> radixScriptDocument2 = Document.of(RadixScript.soulRadix());
 		Document<RadixChartCalculator> radixChartCalculatorDocument2 = Document.of(RadixChartCalculator.of(radixData, radixScriptDocument2.getContent()));

		// Create horoscopes
 		ChartComponent horoscope1 = new RadixChartComponent(presentationScriptDocument1, radixScriptDocument1, radixDataDocument, radixChartCalculatorDocument1);
 		// Both components receive the same radix data document, so one data change reaches both
 		// charts.
 		ChartComponent horoscope2 = new RadixChartComponent(presentationScriptDocument2, radixScriptDocument2, radixDataDocument, radixChartCalculatorDocument2);
 		
 		// Open horoscopes in a multi horoscope window
 		ChartComponent[] horoscopes = {horoscope1, horoscope2};
 		// Charts appear in array order, personal first and soul second.
 		frame.showCharts(horoscopes);
 		
 		// RADIX DATA CHANGED LISTENER
 		radixDataDocument.addDocumentListener((d) -> {
 			// Rebuilds from the documents' current contents, not from the captured radixData, so
 			// the new calculator reflects the latest edit.
 			radixChartCalculatorDocument1.setContent(RadixChartCalculator.of(radixDataDocument.getContent(), radixScriptDocument1.getContent()));
 			radixChartCalculatorDocument2.setContent(RadixChartCalculator.of(radixDataDocument.getContent(), radixScriptDocument2.getContent()));
 		});

 		// PERSONAL RADIX SCRIPT CHANGED LISTENER
 		radixScriptDocument1.addDocumentListener((d) -> {
 			// Only the personal calculator depends on this script, so the soul chart is left
 			// alone.
 			radixChartCalculatorDocument1.setContent(RadixChartCalculator.of(radixDataDocument.getContent(), radixScriptDocument1.getContent()));
 		});

 		// SOUL RADIX SCRIPT CHANGED LISTENER
 		radixScriptDocument2.addDocumentListener((d) -> {
 			// Mirror of the personal listener for the soul script and calculator.
 			radixChartCalculatorDocument2.setContent(RadixChartCalculator.of(radixDataDocument.getContent(), radixScriptDocument2.getContent()));
 		});
 		
	}
}
