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
import dk.welbetia.liveHoroscope.gui.dialog.SynastryFilesChooser;
import dk.welbetia.liveHoroscope.gui.document.Document;
import dk.welbetia.liveHoroscope.gui.window.MultiChartFrame;

import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * Opens the multi-chart frame with a radix chart and a forecast chart for each of two or three
 * chosen radix files.
 */
public class MultiSynatryRadixForecastAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	private LiveHoroscope gui;

	public MultiSynatryRadixForecastAction(LiveHoroscope gui) {
		super("Synastri Radix- og Prognose horoskoplærred");
		this.gui = gui;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		final SynastryFilesChooser dlg = new SynastryFilesChooser();
		Point pos = MouseInfo.getPointerInfo().getLocation();
		dlg.setLocation(pos);
		if (dlg.showDialog()) {
			List<File> fileList = dlg.getSynastryFiles();
			// A synastry forecast needs at least two charts, so outside 2-3 files nothing is
			// built.
			if (fileList.size() < 2 || fileList.size() > 3) {
				JOptionPane.showMessageDialog(gui,
						"Vælg 2-3 horoskoper til synastri prognose",
						"Fejl i synastri prognose", JOptionPane.WARNING_MESSAGE);
			} else {
				// All radix charts share one presentation document and all forecast charts share
				// another.
				List<ChartComponent> horoscopeList = new ArrayList<>();
				PresentationConfig mainPresentationConfig = gui.getMainPresentationConfigDoc().getContent();
				Document<PresentationConfig> radixPresentationConfigDoc = Document.of(mainPresentationConfig.withChartLayerType(ChartLayerType.PERSON_RADIX));
				Document<PresentationConfig>  forecastPresentationConfigDoc = Document.of(mainPresentationConfig.withChartLayerType(ChartLayerType.PERSON_FORECAST));
				HoroscopeConfig horoscopeConfig = gui.getMainHoroscopeConfigDoc().getContent();
				Document<HoroscopeConfig> horoscopeConfigDoc = Document.of(horoscopeConfig);
				List<HoroscopeContext> horoscopeContextList = new ArrayList<>(); 
				for (int i = 0; i < fileList.size(); ++i) {
					try {
						RadixData radixData = RadixData.ofRadixDataFile(fileList.get(i));
						Document<RadixData> radixDataDoc = Document.of(radixData);
						// Each context gets its own forecast document, started from the main
						// forecast content. All contexts share one horoscope config document.
						ForecastData forecastData = gui.getMainForecastDataDoc().getContent();
						Document<ForecastData> forecastDataDoc = Document.of(forecastData);
						HoroscopeContext horoscopeContext = HoroscopeContext.of(horoscopeConfigDoc, radixDataDoc, forecastDataDoc);
						horoscopeContextList.add(horoscopeContext);
						horoscopeList.add(new HoroscopeComponent(radixPresentationConfigDoc, horoscopeContext));
					} catch (Exception e) {
						JOptionPane.showMessageDialog(gui, "Fejl i " + fileList.get(i),
								"Radix Data Fejl", JOptionPane.WARNING_MESSAGE);
					}
				}
				// Forecast charts follow all radix charts, in the same file order.
				for (int i = 0; i < horoscopeContextList.size(); ++i) {
					HoroscopeContext horoscopeContext = horoscopeContextList.get(i);
					horoscopeList.add(new HoroscopeComponent(forecastPresentationConfigDoc, horoscopeContext));
				}
				// prevents the linked configs from re-triggering each other while being synchronized
				AtomicBoolean notifyInProgress = new AtomicBoolean();
				radixPresentationConfigDoc.addDocumentListener(doc -> {
					if (notifyInProgress.compareAndSet(false, true)) {
						PresentationConfig config = doc.getContent();
						// Each side has only its chart type pinned, so other settings changed on
						// one side are copied to the other.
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
				ChartComponent[] horoscopes = new ChartComponent[horoscopeList.size()];
				MultiChartFrame frame = gui.getMultiChartFrame();
				frame.showCharts(horoscopeList.toArray(horoscopes));
			}
		}
	}
}
