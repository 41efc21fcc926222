/*
 * Opens a two-chart canvas in the multi-chart frame that shows the person layer and the sign-house
 * layer of the main horoscope, and keeps their presentation settings in step. actionPerformed
 * builds one shared horoscope context and two presentation documents that differ only in chart
 * layer type, then hands both chart components to the frame. A listener on each document copies
 * the changed document's settings into both documents while giving each back its own layer. A flag
 * shared by the two listeners lets only a call that finds it clear do that copying.
 */
package dk.welbetia.liveHoroscope.gui.action.canvas;

import dk.welbetia.liveHoroscope.astro.context.HoroscopeContext;
import dk.welbetia.liveHoroscope.config.ForecastData;
import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.config.ChartLayerType;
import dk.welbetia.liveHoroscope.config.HoroscopeConfig;
import dk.welbetia.liveHoroscope.config.Layer;
import dk.welbetia.liveHoroscope.config.PresentationConfig;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.component.ChartComponent;
import dk.welbetia.liveHoroscope.gui.component.HoroscopeComponent;
import dk.welbetia.liveHoroscope.gui.document.Document;
import dk.welbetia.liveHoroscope.gui.window.MultiChartFrame;

import java.awt.event.ActionEvent;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractAction;

public class MultiPersonSignhouseAction extends AbstractAction {

    private static final long serialVersionUID = 1L;
    /**
     * Main window that supplies the frame, the main horoscope context and the main presentation
     * config document, all read on each action.
     */
    private LiveHoroscope gui;

    public MultiPersonSignhouseAction(LiveHoroscope gui) {
        super("Person- og Tegnhus horoskoplærred");
        this.gui = gui;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        MultiChartFrame frame = gui.getMultiChartFrame();

        HoroscopeContext mainHc = gui.getMainHoroscopeContext();
        // New documents wrap the main context's config, radix data and forecast data; both charts
        // get this one context, so they draw the same horoscope.
        Document<HoroscopeConfig> configDoc = Document.of(mainHc.getHoroscopeConfig());
        Document<RadixData> radixDataDoc = Document.of(mainHc.getRadixData());
        Document<ForecastData> forecastDatDoc = Document.of(mainHc.getForecastData());
        HoroscopeContext horoscopeContext = HoroscopeContext.of(configDoc, radixDataDoc, forecastDatDoc);
        
        PresentationConfig mainPresentationConfig = gui.getMainPresentationConfigDoc().getContent();
        // Both documents start from the main presentation content read once here, and differ only
        // in chart layer type.
        Document<PresentationConfig> personPresentationConfigDoc =
                Document.of(mainPresentationConfig.withChartLayerType(ChartLayerType.PERSON_RADIX));
        Document<PresentationConfig> signhousePresentationConfigDoc =
                Document.of(mainPresentationConfig.withChartLayerType(ChartLayerType.SIGNHOUSE_RADIX));

        ChartComponent personChart = new HoroscopeComponent(personPresentationConfigDoc, horoscopeContext);
        ChartComponent signHouseChart = new HoroscopeComponent(signhousePresentationConfigDoc, horoscopeContext);

        frame.showCharts(personChart, signHouseChart);


        // Shared by both listeners: compareAndSet lets only a call that finds it false copy
        // settings, and every call clears it on exit, whether or not it copied.
        AtomicBoolean notifyInProgress = new AtomicBoolean();

        personPresentationConfigDoc.addDocumentListener(doc -> {
            if (notifyInProgress.compareAndSet(false, true)) {
                PresentationConfig config = doc.getContent();
                // Whichever document changed is the source, and reapplying Layer.PERSON and
                // Layer.SIGNHOUSE lets the other settings follow the edit while each chart keeps
                // its own layer.
                personPresentationConfigDoc.setContentIfModified(config.withChartLayer(Layer.PERSON));
                signhousePresentationConfigDoc.setContentIfModified(config.withChartLayer(Layer.SIGNHOUSE));
            }
            notifyInProgress.set(false);
        });

        signhousePresentationConfigDoc.addDocumentListener(doc -> {
            if (notifyInProgress.compareAndSet(false, true)) {
                PresentationConfig config = doc.getContent();
                personPresentationConfigDoc.setContentIfModified(config.withChartLayer(Layer.PERSON));
                signhousePresentationConfigDoc.setContentIfModified(config.withChartLayer(Layer.SIGNHOUSE));
            }
            notifyInProgress.set(false);
        });
    }
}
