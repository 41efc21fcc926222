/*
 * Opens the multi-chart window with a radix chart and a prediction chart for the current main
 * person, each driven by Documents that belong only to this invocation. The radix and prediction
 * data are read once from the main documents and wrapped in new Documents, together with fresh
 * personal presentation, radix and prediction scripts; calculators are built from these and handed
 * to the two chart components. Listeners then form a chain: radix data or radix script changes
 * rebuild the radix calculator, and changes to that calculator, the prediction data or the
 * prediction script rebuild the prediction calculator.
 */
package dk.welbetia.liveHoroscope.gui.action.canvas;

import dk.welbetia.liveHoroscope.astro.calc.chart.PredictionChartCalculator;
import dk.welbetia.liveHoroscope.astro.calc.chart.RadixChartCalculator;
import dk.welbetia.liveHoroscope.astro.model.data.PredictionData;
import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.component.ChartComponent;
import dk.welbetia.liveHoroscope.gui.component.PredictionChartComponent;
import dk.welbetia.liveHoroscope.gui.component.RadixChartComponent;
import dk.welbetia.liveHoroscope.gui.document.Document;
import dk.welbetia.liveHoroscope.gui.window.MultiChartFrame;
import dk.welbetia.liveHoroscope.script.PredictionScript;
import dk.welbetia.liveHoroscope.script.PresentationScript;
import dk.welbetia.liveHoroscope.script.RadixScript;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class MultiPersonPredictionAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	/**
	 * Main window, used to reach the multi-chart frame and the main data documents.
	 */
	private LiveHoroscope gui;
	
	public MultiPersonPredictionAction(LiveHoroscope gui) {
		super("Person- og Prognose horoskopl\u00e6rred");
		this.gui = gui;
	}
	
	@Override
	public void actionPerformed(ActionEvent ev) {
		MultiChartFrame frame = gui.getMultiChartFrame();
		// Only the current content is taken, and no listener is placed on the main documents, so
		// later edits there are not followed by these charts.
		RadixData radixData = gui.getMainRadixDataDocument().getContent();
		PredictionData predictionData = gui.getMainPredictionDataDocument().getContent();

		Document<RadixData> radixDataDocument = Document.of(radixData);
		// The presentation and radix script Documents are given to both chart components, so both
		// charts share the same script Documents.
		Document<PresentationScript> presentationScriptDocument = Document.of(PresentationScript.personalPresentation());
		
		Document<RadixScript> radixScriptDocument = Document.of(RadixScript.personalRadix());
		Document<RadixChartCalculator> radixChartCalculatorDocument = Document.of(RadixChartCalculator.of(radixData, radixScriptDocument.getContent()));
		
		Document<PredictionData> predictionDataDocument = Document.of(predictionData);
		Document<PredictionScript> predictionScriptDocument = Document.of(PredictionScript.personalPrediction());
		Document<PredictionChartCalculator> predictionChartCalculatorDocument = Document.of(new PredictionChartCalculator(radixChartCalculatorDocument.getContent(), predictionData, predictionScriptDocument.getContent()));
		
		ChartComponent radixChart = new RadixChartComponent(
				presentationScriptDocument,
				radixScriptDocument,
				radixDataDocument,
				radixChartCalculatorDocument);
		
		ChartComponent predictionChart = new PredictionChartComponent(
				presentationScriptDocument,
				radixScriptDocument,
				predictionScriptDocument,
				radixDataDocument,
				predictionDataDocument,
				predictionChartCalculatorDocument);
		
		// Both calculators are built before the charts are shown, and listeners are registered
		// afterwards, so only changes made after this point trigger rebuilds.
		frame.showCharts(radixChart, predictionChart);
		
		radixDataDocument.addDocumentListener(doc -> radixChartCalculatorDocument.setContent(RadixChartCalculator.of(radixDataDocument.getContent(), radixScriptDocument.getContent())));
		radixScriptDocument.addDocumentListener(doc -> radixChartCalculatorDocument.setContent(RadixChartCalculator.of(radixDataDocument.getContent(), radixScriptDocument.getContent())));
		// Each rebuild reads every input's content at the moment the listener fires. A radix data
		// or radix script change reaches the prediction calculator only through this listener on
		// the radix calculator document.
		radixChartCalculatorDocument.addDocumentListener(doc -> predictionChartCalculatorDocument.setContent(PredictionChartCalculator.of(radixChartCalculatorDocument.getContent(), predictionDataDocument.getContent(), predictionScriptDocument.getContent())));
		predictionDataDocument.addDocumentListener(doc -> predictionChartCalculatorDocument.setContent(PredictionChartCalculator.of(radixChartCalculatorDocument.getContent(), predictionDataDocument.getContent(), predictionScriptDocument.getContent())));
		predictionScriptDocument.addDocumentListener(doc -> predictionChartCalculatorDocument.setContent(PredictionChartCalculator.of(radixChartCalculatorDocument.getContent(), predictionDataDocument.getContent(), predictionScriptDocument.getContent())));
	}
	
}
