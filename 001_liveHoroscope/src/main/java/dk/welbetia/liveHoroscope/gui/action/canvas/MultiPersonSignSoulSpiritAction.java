/*
 * Opens the multi-chart window with four radix charts of one person: personal, sign-house, soul
 * and spirit. Each chart has its own presentation script, radix script and calculator Documents,
 * and all four share one Document wrapping the radix data read once from the main document. The
 * charts are passed to the frame in the order soul, spirit, personal, sign-house. Listeners added
 * afterwards keep each calculator rebuilt from the shared data and that chart's radix script.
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

public class MultiPersonSignSoulSpiritAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	/**
	 * Main window, used here for the multi-chart frame and the main radix data document.
	 */
	private LiveHoroscope gui;

	public MultiPersonSignSoulSpiritAction(LiveHoroscope gui) {
		super("Person-, Tegn-, Sjæl- og Ånd horoskopl\u00e6rred");
		this.gui = gui;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		MultiChartFrame frame = gui.getMultiChartFrame();
		// Only the current content is taken, and no listener is placed on the main document, so
		// later edits there are not followed by these charts.
		RadixData radixData = gui.getMainRadixDataDocument().getContent();

		Document<RadixData> radixDataDocument = Document.of(radixData);
		
		Document<PresentationScript> personalPresentationScriptDocument = Document.of(PresentationScript.personalPresentation());
		Document<RadixScript> personalRadixScriptDocument = Document.of(RadixScript.personalRadix());
		// Initial calculators are made with the constructor, while the listeners below rebuild
		// them with RadixChartCalculator.of; both take the shared data and the chart's own radix
		// script.
		Document<RadixChartCalculator> personalChartCalculatorDocument = Document.of(new RadixChartCalculator(radixData, personalRadixScriptDocument.getContent()));
		
		Document<PresentationScript> signHousePresentationScriptDocument = Document.of(PresentationScript.signHousePresentation());
		Document<RadixScript> signHouseRadixScriptDocument = Document.of(RadixScript.signHouseRadix());
		Document<RadixChartCalculator> signHouseChartCalculatorDocument = Document.of(new RadixChartCalculator(radixData, signHouseRadixScriptDocument.getContent()));

		Document<PresentationScript> soulPresentationScriptDocument = Document.of(PresentationScript.soulPresentation());
		Document<RadixScript> soulRadixScriptDocument = Document.of(RadixScript.soulRadix());
		Document<RadixChartCalculator> soulChartCalculatorDocument = Document.of(new RadixChartCalculator(radixData, soulRadixScriptDocument.getContent()));

		Document<PresentationScript> spiritPresentationScriptDocument = Document.of(PresentationScript.spiritPresentation());
		Document<RadixScript> spiritRadixScriptDocument = Document.of(RadixScript.spiritRadix());
		Document<RadixChartCalculator> spiritChartCalculatorDocument = Document.of(new RadixChartCalculator(radixData, spiritRadixScriptDocument.getContent()));
		
		// Each component receives the shared data Document plus three Documents of its own kind:
		// presentation script, radix script and calculator.
		ChartComponent personChart = new RadixChartComponent(
				personalPresentationScriptDocument, 
				personalRadixScriptDocument, 
				radixDataDocument, 
				personalChartCalculatorDocument);

		ChartComponent signChart = new RadixChartComponent(
				signHousePresentationScriptDocument, 
				signHouseRadixScriptDocument, 
				radixDataDocument, 
				signHouseChartCalculatorDocument);

		ChartComponent soulChart = new RadixChartComponent(
				soulPresentationScriptDocument, 
				soulRadixScriptDocument, 
				radixDataDocument, 
				soulChartCalculatorDocument);
		
		ChartComponent spiritChart = new RadixChartComponent(
				spiritPresentationScriptDocument, 
				spiritRadixScriptDocument, 
				radixDataDocument, 
				spiritChartCalculatorDocument);
		
		// The argument order differs from the creation order, with soul and spirit first and then
		// personal and sign-house.
		frame.showCharts(soulChart, spiritChart, personChart, signChart);

		// A data change rebuilds all four calculators in turn, each from the data's current
		// content and its own radix script.
		radixDataDocument.addDocumentListener(doc -> {
				personalChartCalculatorDocument.setContent(RadixChartCalculator.of(radixDataDocument.getContent(), personalRadixScriptDocument.getContent()));
				signHouseChartCalculatorDocument.setContent(RadixChartCalculator.of(radixDataDocument.getContent(), signHouseRadixScriptDocument.getContent()));
				soulChartCalculatorDocument.setContent(RadixChartCalculator.of(radixDataDocument.getContent(), soulRadixScriptDocument.getContent()));
				spiritChartCalculatorDocument.setContent(RadixChartCalculator.of(radixDataDocument.getContent(), spiritRadixScriptDocument.getContent()));
			});
		// Each script listener rebuilds only the calculator of its own chart and leaves the other
		// three untouched.
		personalRadixScriptDocument.addDocumentListener(doc -> personalChartCalculatorDocument.setContent(RadixChartCalculator.of(radixDataDocument.getContent(), personalRadixScriptDocument.getContent())));
		signHouseRadixScriptDocument.addDocumentListener(doc -> signHouseChartCalculatorDocument.setContent(RadixChartCalculator.of(radixDataDocument.getContent(), signHouseRadixScriptDocument.getContent())));
		soulRadixScriptDocument.addDocumentListener(doc -> soulChartCalculatorDocument.setContent(RadixChartCalculator.of(radixDataDocument.getContent(), soulRadixScriptDocument.getContent())));
		spiritRadixScriptDocument.addDocumentListener(doc -> spiritChartCalculatorDocument.setContent(RadixChartCalculator.of(radixDataDocument.getContent(), spiritRadixScriptDocument.getContent())));
	}
}
