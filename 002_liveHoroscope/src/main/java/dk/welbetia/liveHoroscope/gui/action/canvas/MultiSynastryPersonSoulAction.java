/*
 * Opens a chart canvas for one to three people, showing each person's chart twice: once with a
 * soul layer and once with a person layer. Each file that loads from the dialog becomes a
 * HoroscopeContext shared by its two HoroscopeComponents, and these go to the frame from
 * gui.getMultiChartFrame(). All soul charts share one presentation Document and all person charts
 * another. Listeners on the two Documents copy any setting change across while each side keeps its
 * own layer.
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
import dk.welbetia.liveHoroscope.gui.dialog.SynastryFilesChooser;
import dk.welbetia.liveHoroscope.gui.document.Document;
import dk.welbetia.liveHoroscope.gui.window.MultiChartFrame;

import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public class MultiSynastryPersonSoulAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	private LiveHoroscope gui;

	public MultiSynastryPersonSoulAction(LiveHoroscope gui) {
		super("Synastri Person- og Sjæl horoskoplærred");
		this.gui = gui;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		final SynastryFilesChooser dlg = new SynastryFilesChooser();
		// The chooser is placed at the mouse pointer's current screen position.
		Point pos = MouseInfo.getPointerInfo().getLocation();
		dlg.setLocation(pos);
		// When showDialog returns false, no charts are built.
		if (dlg.showDialog()) {
			List<File> fileList = dlg.getSynastryFiles();
			// Only 1 to 3 files are accepted; any other count shows a warning and builds nothing.
			if (fileList.size() < 1 || fileList.size() > 3) {
				JOptionPane.showMessageDialog(gui,
						"Vælg 1-3 horoskoper til radix og sjæl synastri horoskop",
						"Fejl i synastri prognose", JOptionPane.WARNING_MESSAGE);
			} else {
				List<ChartComponent> horoscopeList = new ArrayList<>();
				PresentationConfig mainPresentationConfig = gui.getMainPresentationConfigDoc().getContent();
				// Each Document is shared by every chart of its kind, so a change made in one soul
				// chart reaches all soul charts.
				Document<PresentationConfig> soulPresentationConfigDoc = Document.of(mainPresentationConfig.withChartLayerType(ChartLayerType.SOUL_RADIX));
				Document<PresentationConfig>  personPresentationConfigDoc = Document.of(mainPresentationConfig.withChartLayerType(ChartLayerType.PERSON_RADIX));
				HoroscopeConfig horoscopeConfig = gui.getMainHoroscopeConfigDoc().getContent();
				// One HoroscopeConfig Document is shared by every context, while radix and
				// forecast data get a fresh Document per file.
				Document<HoroscopeConfig> horoscopeConfigDoc = Document.of(horoscopeConfig);
				List<HoroscopeContext> horoscopeContextList = new ArrayList<>(); 
				for (int i = 0; i < fileList.size(); ++i) {
					try {
						RadixData radixData = RadixData.ofRadixDataFile(fileList.get(i));
						Document<RadixData> radixDataDoc = Document.of(radixData);
						ForecastData forecastData = gui.getMainForecastDataDoc().getContent();
						Document<ForecastData> forecastDataDoc = Document.of(forecastData);
						HoroscopeContext horoscopeContext = HoroscopeContext.of(horoscopeConfigDoc, radixDataDoc, forecastDataDoc);
						horoscopeContextList.add(horoscopeContext);
						horoscopeList.add(new HoroscopeComponent(soulPresentationConfigDoc, horoscopeContext));
					} catch (Exception e) {
						JOptionPane.showMessageDialog(gui, "Fejl i " + fileList.get(i),
								"Radix Data Fejl", JOptionPane.WARNING_MESSAGE);
					}
				}
				// Person charts come after all soul charts, so files A and B are shown as soul A,
				// soul B, person A, person B.
				for (int i = 0; i < horoscopeContextList.size(); ++i) {
					HoroscopeContext horoscopeContext = horoscopeContextList.get(i);
					horoscopeList.add(new HoroscopeComponent(personPresentationConfigDoc, horoscopeContext));
				}
				final Set<Layer> validPersonLayer = EnumSet.of(Layer.PERSON, Layer.SIGNHOUSE);
				AtomicReference<Layer> personLayer = new AtomicReference<>(Layer.PERSON);
				final Set<Layer> validSoulLayer = EnumSet.of(Layer.SOUL, Layer.SPIRIT);
				AtomicReference<Layer> soulLayer = new AtomicReference<>(Layer.SOUL);
				// prevents the linked configs from re-triggering each other while being synchronized
				AtomicBoolean notifyInProgress = new AtomicBoolean();
				// A valid person layer (PERSON or SIGNHOUSE) is remembered; an invalid one is
				// replaced by the last remembered layer. The soul Document gets the same settings
				// with its own stored layer.
				personPresentationConfigDoc.addDocumentListener(doc -> {
					if (notifyInProgress.compareAndSet(false, true)) {
						PresentationConfig config = doc.getContent();
						if (validPersonLayer.contains(config.getChartLayerType().layer)) {
							personLayer.set(config.getChartLayerType().layer);
						}
						personPresentationConfigDoc.setContentIfModified(config.withChartLayer(personLayer.get()));
						soulPresentationConfigDoc.setContentIfModified(config.withChartLayer(soulLayer.get()));
					}
					notifyInProgress.set(false);
				});
				// Mirrors the person listener: choosing SPIRIT in a soul chart is stored, while a
				// layer outside SOUL and SPIRIT is reset to the stored soul layer.
				soulPresentationConfigDoc.addDocumentListener(doc -> {
					if (notifyInProgress.compareAndSet(false, true)) {
						PresentationConfig config = doc.getContent();
						if (validSoulLayer.contains(config.getChartLayerType().layer)) {
							soulLayer.set(config.getChartLayerType().layer);
						}
						personPresentationConfigDoc.setContentIfModified(config.withChartLayer(personLayer.get()));
						soulPresentationConfigDoc.setContentIfModified(config.withChartLayer(soulLayer.get()));
					}
					notifyInProgress.set(false);
				});
				// The array is sized exactly, so toArray fills it in place; if every file failed,
				// an empty array is passed.
				ChartComponent[] horoscopes = new ChartComponent[horoscopeList.size()];
				MultiChartFrame frame = gui.getMultiChartFrame();
				frame.showCharts(horoscopeList.toArray(horoscopes));
			}
		}
	}
}
