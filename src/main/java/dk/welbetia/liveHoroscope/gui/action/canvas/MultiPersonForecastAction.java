/*
 * Shows the current horoscope's radix chart beside its forecast chart in the multi-chart frame.
 * The contents of the main window's horoscope config, radix data and forecast data are wrapped in
 * new documents. Two presentation documents are derived from the main presentation config, one
 * with the person radix layer type and one with the person forecast layer type. After the charts
 * are shown, listeners on both presentation documents keep the two configs alike, except that one
 * keeps chart type RADIX and the other FORECAST.
 */
package dk.welbetia.liveHoroscope.gui.action.canvas;

import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.config.ChartLayerType;
import dk.welbetia.liveHoroscope.config.ChartType;
import dk.welbetia.liveHoroscope.config.ForecastData;
import dk.welbetia.liveHoroscope.config.HoroscopeConfig;
import dk.welbetia.liveHoroscope.config.PresentationConfig;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.component.ChartComponent;
import dk.welbetia.liveHoroscope.gui.component.HoroscopeComponent;
import dk.welbetia.liveHoroscope.gui.document.Document;
import dk.welbetia.liveHoroscope.gui.window.MultiChartFrame;

import java.awt.event.ActionEvent;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractAction;

/**
 * Viser personens radix horoskop og prognose horoskop side om side i horoskoplærredet.
 */
public class MultiPersonForecastAction extends AbstractAction {

	private static final long serialVersionUID = 1L;
	/**
	 * The main window, asked each time the action runs for the frame and for the main documents.
	 */
	private LiveHoroscope gui;

	public MultiPersonForecastAction(LiveHoroscope gui) {
		super("Person- og Prognose horoskopl\u00e6rred");
		this.gui = gui;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		MultiChartFrame frame = gui.getMultiChartFrame();

		// the canvas works on its own copies of the main horoscope documents
		Document<HoroscopeConfig> horoscopeConfigDoc = Document.of(gui.getMainHoroscopeConfigDoc().getContent());
		Document<RadixData> radixDataDoc = Document.of(gui.getMainRadixDataDocument().getContent());
		Document<ForecastData> forecastDataDoc = Document.of(gui.getMainForecastDataDoc().getContent());

		PresentationConfig mainPresentationConfig = gui.getMainPresentationConfigDoc().getContent();
		// Both presentation documents start from the same main config and differ only in chart
		// layer type.
		Document<PresentationConfig> radixPresentationConfigDoc =
				Document.of(mainPresentationConfig.withChartLayerType(ChartLayerType.PERSON_RADIX));
		Document<PresentationConfig> forecastPresentationConfigDoc =
				Document.of(mainPresentationConfig.withChartLayerType(ChartLayerType.PERSON_FORECAST));

		// The two charts share the horoscope config, radix data and forecast data documents; only
		// their presentation documents differ.
		ChartComponent radixChart = new HoroscopeComponent(radixPresentationConfigDoc, horoscopeConfigDoc, radixDataDoc, forecastDataDoc);
		ChartComponent forecastChart = new HoroscopeComponent(forecastPresentationConfigDoc, horoscopeConfigDoc, radixDataDoc, forecastDataDoc);

		frame.showCharts(radixChart, forecastChart);

		// keep the presentation of the two charts alike: the radix chart stays radix, the forecast chart stays forecast;
		// notifyInProgress prevents the linked configs from re-triggering each other while being synchronized
		AtomicBoolean notifyInProgress = new AtomicBoolean();

		// A change in the radix chart's config is written into both documents: the radix document
		// gets it with chart type RADIX, and the forecast document gets it with FORECAST.
		// Notifications raised by these writes find the flag already set and skip the update.
		radixPresentationConfigDoc.addDocumentListener(doc -> {
			if (notifyInProgress.compareAndSet(false, true)) {
				PresentationConfig config = doc.getContent();
				radixPresentationConfigDoc.setContentIfModified(config.withChartType(ChartType.RADIX));
				forecastPresentationConfigDoc.setContentIfModified(config.withChartType(ChartType.FORECAST));
			}
			// Cleared whether or not this call did the update, including on nested notifications.
			notifyInProgress.set(false);
		});

		// Mirror of the radix listener, so a change made through either chart ends with the same
		// pair of configs.
		forecastPresentationConfigDoc.addDocumentListener(doc -> {
			if (notifyInProgress.compareAndSet(false, true)) {
				PresentationConfig config = doc.getContent();
				radixPresentationConfigDoc.setContentIfModified(config.withChartType(ChartType.RADIX));
				forecastPresentationConfigDoc.setContentIfModified(config.withChartType(ChartType.FORECAST));
			}
			notifyInProgress.set(false);
		});
	}
}
