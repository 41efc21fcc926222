/*
 * Opens the multi-chart window with two radix charts of the same person, one using the personal
 * scripts and one using the sign-house scripts. Both charts share a single Document wrapping the
 * radix data read once from the main document, while each chart has its own presentation script,
 * radix script and calculator Documents. Listeners added after the charts are shown rebuild each
 * calculator from the shared data and that chart's own radix script.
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

public class MultiPersonSignAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	/**
	 * Main window, used for the multi-chart frame and the main radix data document.
	 */
	private LiveHoroscope gui;

	public MultiPersonSignAction(LiveHoroscope gui) {
		super("Person- og Tegn horoskopl\u00e6rred");
		this.gui = gui;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		MultiChartFrame frame = gui.getMultiChartFrame();
		// The content is read once, and the main document gets no listener, so later edits there
		// don't reach these charts.
		RadixData radixData = gui.getMainRadixDataDocument().getContent();

		// One data Document serves both charts, so a change to it is seen by both.
		Document<RadixData> radixDataDocument = Document.of(radixData);
		
		Document<PresentationScript> personalPresentationScriptDocument = Document.of(PresentationScript.personalPresentation());
		Document<RadixScript> personalRadixScriptDocument = Document.of(RadixScript.personalRadix());
		// Both initial calculators are built from the same radixData value that the shared
		// Document wraps.
		Document<RadixChartCalculator> personalChartCalculatorDocument = Document.of(RadixChartCalculator.of(radixData, personalRadixScriptDocument.getContent()));
		
		Document<PresentationScript> signHousePresentationScriptDocument = Document.of(PresentationScript.signHousePresentation());
		Document<RadixScript> signHouseRadixScriptDocument = Document.of(RadixScript.signHouseRadix());
		Document<RadixChartCalculator> signHouseChartCalculatorDocument = Document.of(RadixChartCalculator.of(radixData, signHouseRadixScriptDocument.getContent()));
		
		ChartComponent personChart = new RadixChartComponent(
				personalPresentationScriptDocument, 
				personalRadixScriptDocument, 
				radixDataDocument, 
				personalChartCalculatorDocument);

		ChartComponent signHouseChart = new RadixChartComponent(
				signHousePresentationScriptDocument, 
				signHouseRadixScriptDocument, 
				radixDataDocument, 
				signHouseChartCalculatorDocument);

		// The charts start out with the calculators built above, because listeners are attached
		// only after this call.
		frame.showCharts(personChart, signHouseChart);

		// A data change rebuilds both calculators, personal first and then sign-house, each with
		// its own radix script.
		radixDataDocument.addDocumentListener(doc -> {
				personalChartCalculatorDocument.setContent(RadixChartCalculator.of(radixDataDocument.getContent(), personalRadixScriptDocument.getContent()));
				signHouseChartCalculatorDocument.setContent(RadixChartCalculator.of(radixDataDocument.getContent(), signHouseRadixScriptDocument.getContent()));
			});
		// A script change rebuilds only its own chart's calculator and leaves the other chart
		// unchanged.
		personalRadixScriptDocument.addDocumentListener(doc -> personalChartCalculatorDocument.setContent(RadixChartCalculator.of(radixDataDocument.getContent(), personalRadixScriptDocument.getContent())));
		signHouseRadixScriptDocument.addDocumentListener(doc -> signHouseChartCalculatorDocument.setContent(RadixChartCalculator.of(radixDataDocument.getContent(), signHouseRadixScriptDocument.getContent())));
	}
}
