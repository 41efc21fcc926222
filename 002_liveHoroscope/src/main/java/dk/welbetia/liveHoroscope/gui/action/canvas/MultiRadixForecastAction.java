/*
 * Opens a two-chart canvas with the person radix and person forecast charts of the main horoscope,
 * and keeps their presentation settings the same apart from chart type. It builds one shared
 * horoscope context and two presentation documents from the main presentation config, then gives
 * the frame one chart per document. A listener on each document copies the changed settings into
 * both documents, forcing RADIX on one and FORECAST on the other. A flag shared by the listeners
 * means only a call that finds it clear does that copying.
 */
package dk.welbetia.liveHoroscope.gui.action.canvas;

import dk.welbetia.liveHoroscope.astro.context.HoroscopeContext;
import dk.welbetia.liveHoroscope.config.ForecastData;
import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.config.ChartLayerType;
import dk.welbetia.liveHoroscope.config.ChartType;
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

public class MultiRadixForecastAction extends AbstractAction {

    private static final long serialVersionUID = 1L;
    private LiveHoroscope gui;

    public MultiRadixForecastAction(LiveHoroscope gui) {
        super("Radix- og Prognose horoskoplærred");
        this.gui = gui;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        MultiChartFrame frame = gui.getMultiChartFrame();

        HoroscopeContext mainHc = gui.getMainHoroscopeContext();
        Document<HoroscopeConfig> configDoc = Document.of(mainHc.getHoroscopeConfig());
        Document<RadixData> radixDataDoc = Document.of(mainHc.getRadixData());
        Document<ForecastData> forecastDatDoc = Document.of(mainHc.getForecastData());
        // Both charts read this one context, built from new documents over the main context's
        // horoscope config, radix data and forecast data.
        HoroscopeContext horoscopeContext = HoroscopeContext.of(configDoc, radixDataDoc, forecastDatDoc);
        
        PresentationConfig mainPresentationConfig = gui.getMainPresentationConfigDoc().getContent();
        // Both documents start from the main presentation content read once here, one with the
        // PERSON_RADIX layer type and one with PERSON_FORECAST.
        Document<PresentationConfig> radixPresentationConfigDoc =
                Document.of(mainPresentationConfig.withChartLayerType(ChartLayerType.PERSON_RADIX));
        Document<PresentationConfig> forecastPresentationConfigDoc =
                Document.of(mainPresentationConfig.withChartLayerType(ChartLayerType.PERSON_FORECAST));

        ChartComponent radixChart = new HoroscopeComponent(radixPresentationConfigDoc, horoscopeContext);
        ChartComponent forecastChart = new HoroscopeComponent(forecastPresentationConfigDoc, horoscopeContext);
        
        frame.showCharts(radixChart, forecastChart);
        
        // Shared by the two listeners: compareAndSet lets only a call that finds it false do the
        // copy, and every call clears it at the end, whether or not it copied.
        AtomicBoolean notifyInProgress = new AtomicBoolean();
        
        radixPresentationConfigDoc.addDocumentListener(doc -> {
            if (notifyInProgress.compareAndSet(false, true)) {
                PresentationConfig config = doc.getContent();
                // The changed document supplies every setting; only the chart type is forced.
                // Example: a setting changed in the forecast chart is written into the radix
                // document with its chart type set back to RADIX.
                radixPresentationConfigDoc.setContentIfModified(config.withChartType(ChartType.RADIX));
                forecastPresentationConfigDoc.setContentIfModified(config.withChartType(ChartType.FORECAST));
            }
            notifyInProgress.set(false);
        });
        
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
