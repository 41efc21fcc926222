/*
 * Opens a six-chart canvas: the person, soul and spirit layers and their three house layers, all
 * over one shared horoscope context. Each chart has its own presentation document made from the
 * main presentation config with a different chart layer type. A listener on each document keeps
 * two settings equal across all six: the chart type and whether incomplete ray triangles are
 * shown. Each sync writes only to documents whose value differs, and it changes nothing else in
 * their config.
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
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.AbstractAction;

public class MultiPersonSoulSpiritRayAndHouseAction extends AbstractAction {

    private static final long serialVersionUID = 1L;
    private LiveHoroscope gui;

    public MultiPersonSoulSpiritRayAndHouseAction(LiveHoroscope gui) {
        super("Person-, Sjæl- og Ånd- Tegn- og Hus horoskoplærred");
        this.gui = gui;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        MultiChartFrame frame = gui.getMultiChartFrame();

        HoroscopeContext mainHc = gui.getMainHoroscopeContext();
        Document<HoroscopeConfig> configDoc = Document.of(mainHc.getHoroscopeConfig());
        Document<RadixData> radixDataDoc = Document.of(mainHc.getRadixData());
        Document<ForecastData> forecastDatDoc = Document.of(mainHc.getForecastData());
        // All six charts share this context, built from new documents over the main context's
        // config, radix data and forecast data.
        HoroscopeContext horoscopeContext = HoroscopeContext.of(configDoc, radixDataDoc, forecastDatDoc);

        PresentationConfig mainPresentationConfig = gui.getMainPresentationConfigDoc().getContent();
        // Every document starts from the same main presentation content, read once, and differs
        // only in chart layer type.
        Document<PresentationConfig> personPresentationConfigDoc =
                Document.of(mainPresentationConfig.withChartLayerType(ChartLayerType.PERSON_RADIX));
        Document<PresentationConfig> soulPresentationConfigDoc =
                Document.of(mainPresentationConfig.withChartLayerType(ChartLayerType.SOUL_RADIX));
        Document<PresentationConfig> spiritPresentationConfigDoc =
                Document.of(mainPresentationConfig.withChartLayerType(ChartLayerType.SPIRIT_RADIX));
        Document<PresentationConfig> personHousePresentationConfigDoc =
                Document.of(mainPresentationConfig.withChartLayerType(ChartLayerType.PERSONHOUSE_RADIX));
        Document<PresentationConfig> soulHousePresentationConfigDoc =
                Document.of(mainPresentationConfig.withChartLayerType(ChartLayerType.SOULHOUSE_RADIX));
        Document<PresentationConfig> spiritHousePresentationConfigDoc =
                Document.of(mainPresentationConfig.withChartLayerType(ChartLayerType.SPIRITHOUSE_RADIX));

        ChartComponent personChart = new HoroscopeComponent(personPresentationConfigDoc, horoscopeContext);
        ChartComponent soulChart = new HoroscopeComponent(soulPresentationConfigDoc, horoscopeContext);
        ChartComponent spiritChart = new HoroscopeComponent(spiritPresentationConfigDoc, horoscopeContext);
        ChartComponent personHouseChart = new HoroscopeComponent(personHousePresentationConfigDoc, horoscopeContext);
        ChartComponent soulHouseChart = new HoroscopeComponent(soulHousePresentationConfigDoc, horoscopeContext);
        ChartComponent spiritHouseChart = new HoroscopeComponent(spiritHousePresentationConfigDoc, horoscopeContext);

        frame.showCharts(personChart, soulChart, spiritChart,
                personHouseChart, soulHouseChart, spiritHouseChart);


        // The list fixes which documents are synced; a chart left out of it would keep its own
        // chart type and ray-triangle setting.
        List<Document<PresentationConfig>> configList = new ArrayList<>();
        configList.add(personPresentationConfigDoc);
        configList.add(soulPresentationConfigDoc);
        configList.add(spiritPresentationConfigDoc);
        configList.add(personHousePresentationConfigDoc);
        configList.add(soulHousePresentationConfigDoc);
        configList.add(spiritHousePresentationConfigDoc);

        // Replaces only the chart-type part of each differing document's layer type, so each chart
        // keeps its layer. Documents already at ct are skipped, so a repeat call with the same ct
        // makes no setContent call.
        Consumer<ChartType> setChartTypeForAll = ct -> {
            configList.forEach(pcd -> {
                PresentationConfig pc = pcd.getContent();
                if (!pc.getChartLayerType().chartType.equals(ct)) {
                    pcd.setContent(pc.withChartLayerType(pc.getChartLayerType().withChartType(ct)));
                }
            });
        };

        // Copies the ray-triangle flag to every document whose flag differs, leaving all other
        // settings as they are.
        Consumer<Boolean> setIncompleteRayTrianglesForAll = enableIrt -> {
            // irt is a primitive, so the comparison below compares values rather than Boolean
            // references.
            boolean irt = enableIrt;
            configList.forEach(pcd -> {
                PresentationConfig pc = pcd.getContent();
                if (pc.getShowIncompleteRayTriangles() != irt) {
                    pcd.setContent(pc.withShowIncompleteRayTriangles(irt));
                }
            });
        };

        configList.forEach(pcd -> {
            pcd.addDocumentListener(doc -> {
                // Both settings come from the document that fired. Example: turning on incomplete
                // ray triangles in the soul chart gives it true; the first call finds every chart
                // type equal and changes nothing, then the second sets true in the five other
                // documents. A listener triggered by those writes finds every document already
                // matching both values.
                setChartTypeForAll.accept(doc.getContent().getChartLayerType().chartType);
                setIncompleteRayTrianglesForAll.accept(doc.getContent().getShowIncompleteRayTriangles());
            });
        });
    }
}
