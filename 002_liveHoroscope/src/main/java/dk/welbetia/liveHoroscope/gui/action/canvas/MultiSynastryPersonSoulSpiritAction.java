/*
 * Opens a chart canvas for one or two people, showing each person's chart three times, drawn with
 * a person, a soul and a spirit layer. Each file that loads from the dialog becomes one
 * HoroscopeContext shared by its three HoroscopeComponents, which go to the frame from
 * gui.getMultiChartFrame(). There is one presentation Document per layer, and each is shared by
 * all charts of that layer. Listeners on the three Documents copy any setting change to all of
 * them while fixing each Document's layer.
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

public class MultiSynastryPersonSoulSpiritAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	private LiveHoroscope gui;

	public MultiSynastryPersonSoulSpiritAction(LiveHoroscope gui) {
		super("Synastri Person-, Sjæl- og Ånd- horoskoplærred");
		this.gui = gui;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		final SynastryFilesChooser dlg = new SynastryFilesChooser();
		Point pos = MouseInfo.getPointerInfo().getLocation();
		dlg.setLocation(pos);
		if (dlg.showDialog()) {
			List<File> fileList = dlg.getSynastryFiles();
			// Only one or two files are accepted; other counts show a warning and nothing is
			// built.
			if (fileList.size() < 1 || fileList.size() > 2) {
				JOptionPane.showMessageDialog(gui,
						"Vælg 1-2 horoskoper til radix-, sjæl- og ånd synastri horoskop",
						"Fejl i synastri prognose", JOptionPane.WARNING_MESSAGE);
			} else {
				List<ChartComponent> horoscopeList = new ArrayList<>();
				PresentationConfig mainPresentationConfig = gui.getMainPresentationConfigDoc().getContent();
				// All three Documents start from the main presentation config and differ only in
				// chart layer type.
				Document<PresentationConfig> personPresentationConfigDoc = Document.of(mainPresentationConfig.withChartLayerType(ChartLayerType.PERSON_RADIX));
				Document<PresentationConfig> soulPresentationConfigDoc = Document.of(mainPresentationConfig.withChartLayerType(ChartLayerType.SOUL_RADIX));
				Document<PresentationConfig> spiritPresentationConfigDoc = Document.of(mainPresentationConfig.withChartLayerType(ChartLayerType.SPIRIT_RADIX));
				HoroscopeConfig horoscopeConfig = gui.getMainHoroscopeConfigDoc().getContent();
				// This single HoroscopeConfig Document is shared by every context built below.
				Document<HoroscopeConfig> horoscopeConfigDoc = Document.of(horoscopeConfig);
				List<HoroscopeContext> horoscopeContextList = new ArrayList<>(); 
				for (int i = 0; i < fileList.size(); ++i) {
					try {
						RadixData radixData = RadixData.ofRadixDataFile(fileList.get(i));
						Document<RadixData> radixDataDoc = Document.of(radixData);
						// Each file gets its own forecast Document holding the current content of
						// gui's main forecast Document, so the contexts do not share it.
						ForecastData forecastData = gui.getMainForecastDataDoc().getContent();
						Document<ForecastData> forecastDataDoc = Document.of(forecastData);
						HoroscopeContext horoscopeContext = HoroscopeContext.of(horoscopeConfigDoc, radixDataDoc, forecastDataDoc);
						horoscopeContextList.add(horoscopeContext);
						// A person's three charts are added together, so files A and B give person
						// A, soul A, spirit A, person B, soul B, spirit B.
						horoscopeList.add(new HoroscopeComponent(personPresentationConfigDoc, horoscopeContext));
						horoscopeList.add(new HoroscopeComponent(soulPresentationConfigDoc, horoscopeContext));
						horoscopeList.add(new HoroscopeComponent(spiritPresentationConfigDoc, horoscopeContext));
					} catch (Exception e) {
						JOptionPane.showMessageDialog(gui, "Fejl i " + fileList.get(i),
								"Radix Synastri Data Fejl", JOptionPane.WARNING_MESSAGE);
					}
				}
				// Only the person charts can switch layer, between PERSON and SIGNHOUSE; the soul
				// and spirit Documents are written with fixed layers.
				final Set<Layer> validPersonLayer = EnumSet.of(Layer.PERSON, Layer.SIGNHOUSE);
				AtomicReference<Layer> personLayer = new AtomicReference<>(Layer.PERSON);
				// prevents the linked configs from re-triggering each other while being synchronized
				AtomicBoolean notifyInProgress = new AtomicBoolean();
				// A valid person layer is remembered and an invalid one is replaced by the last
				// remembered layer. The soul and spirit Documents get the same settings with SOUL
				// and SPIRIT.
				personPresentationConfigDoc.addDocumentListener(doc -> {
					if (notifyInProgress.compareAndSet(false, true)) {
						PresentationConfig config = doc.getContent();
						if (validPersonLayer.contains(config.getChartLayerType().layer)) {
							personLayer.set(config.getChartLayerType().layer);
						}
						personPresentationConfigDoc.setContentIfModified(config.withChartLayer(personLayer.get()));
						soulPresentationConfigDoc.setContentIfModified(config.withChartLayer(Layer.SOUL));
						spiritPresentationConfigDoc.setContentIfModified(config.withChartLayer(Layer.SPIRIT));
					}
					notifyInProgress.set(false);
				});
				// Any layer chosen in a soul chart is written back as SOUL; only its other
				// settings spread, and the person Document keeps its remembered layer.
				soulPresentationConfigDoc.addDocumentListener(doc -> {
					if (notifyInProgress.compareAndSet(false, true)) {
						PresentationConfig config = doc.getContent();
						personPresentationConfigDoc.setContentIfModified(config.withChartLayer(personLayer.get()));
						soulPresentationConfigDoc.setContentIfModified(config.withChartLayer(Layer.SOUL));
						spiritPresentationConfigDoc.setContentIfModified(config.withChartLayer(Layer.SPIRIT));
					}
					notifyInProgress.set(false);
				});
				// Works like the soul listener: a spirit chart's layer is set back to SPIRIT,
				// while its other settings reach all three Documents.
				spiritPresentationConfigDoc.addDocumentListener(doc -> {
					if (notifyInProgress.compareAndSet(false, true)) {
						PresentationConfig config = doc.getContent();
						personPresentationConfigDoc.setContentIfModified(config.withChartLayer(personLayer.get()));
						soulPresentationConfigDoc.setContentIfModified(config.withChartLayer(Layer.SOUL));
						spiritPresentationConfigDoc.setContentIfModified(config.withChartLayer(Layer.SPIRIT));
					}
					notifyInProgress.set(false);
				});
				// The array is sized to the collected charts; if every file failed, an empty array
				// is passed.
				ChartComponent[] horoscopes = new ChartComponent[horoscopeList.size()];
				MultiChartFrame frame = gui.getMultiChartFrame();
				frame.showCharts(horoscopeList.toArray(horoscopes));
			}
		}
	}
}
