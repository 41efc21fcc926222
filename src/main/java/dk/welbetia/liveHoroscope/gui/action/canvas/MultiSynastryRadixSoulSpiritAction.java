/*
 * For one or two chosen horoscope files, shows a canvas with three charts per file, in the order
 * radix (person), soul and spirit. The files are chosen in a dialog at the mouse pointer, and a
 * count outside 1 to 2 only gives a warning. The three charts of each file share that file's radix
 * data document. All charts share one horoscope config and one forecast data document taken from
 * the main window. There is one presentation document per layer, shared across the files.
 * Listeners on the three presentation documents copy any change to all of them: the radix layer
 * stays PERSON or SIGNHOUSE, while soul and spirit are fixed.
 */
package dk.welbetia.liveHoroscope.gui.action.canvas;

import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.config.ChartLayerType;
import dk.welbetia.liveHoroscope.config.ForecastData;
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

/**
 * Synastri horoskoplærred: for hvert af 1-2 valgte horoskoper vises radix- (person),
 * sjæl- og åndshoroskopet side om side.
 */
public class MultiSynastryRadixSoulSpiritAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	/**
	 * The main window, used as message dialog parent and as the source of the main documents and
	 * the frame.
	 */
	private LiveHoroscope gui;

	public MultiSynastryRadixSoulSpiritAction(LiveHoroscope gui) {
		super("Synastri Radix-, Sjæl- og Ånd horoskoplærred");
		this.gui = gui;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		final SynastryFilesChooser dlg = new SynastryFilesChooser();
		// The chooser is created on each run and placed at the current mouse position.
		Point pos = MouseInfo.getPointerInfo().getLocation();
		dlg.setLocation(pos);
		if (dlg.showDialog()) {
			List<File> fileList = dlg.getSynastryFiles();
			// Three charts per file means at most six charts; zero or more than two files only
			// shows a warning.
			if (fileList.size() < 1 || fileList.size() > 2) {
				JOptionPane.showMessageDialog(gui,
						"Vælg 1-2 horoskoper til radix-, sjæl- og ånd synastri horoskop",
						"Fejl i synastri horoskop", JOptionPane.WARNING_MESSAGE);
			} else {
				// A single list in file order: radix, soul and spirit for the first file, then the
				// same for the second.
				List<ChartComponent> horoscopeList = new ArrayList<>();
				PresentationConfig mainPresentationConfig = gui.getMainPresentationConfigDoc().getContent();
				Document<PresentationConfig> radixPresentationConfigDoc = Document.of(mainPresentationConfig.withChartLayerType(ChartLayerType.PERSON_RADIX));
				Document<PresentationConfig> soulPresentationConfigDoc = Document.of(mainPresentationConfig.withChartLayerType(ChartLayerType.SOUL_RADIX));
				Document<PresentationConfig> spiritPresentationConfigDoc = Document.of(mainPresentationConfig.withChartLayerType(ChartLayerType.SPIRIT_RADIX));
				Document<HoroscopeConfig> horoscopeConfigDoc = Document.of(gui.getMainHoroscopeConfigDoc().getContent());
				Document<ForecastData> forecastDataDoc = Document.of(gui.getMainForecastDataDoc().getContent());
				// A file that fails to load gets a warning and is skipped, and the other file is
				// still shown.
				for (int i = 0; i < fileList.size(); ++i) {
					try {
						RadixData radixData = RadixData.ofRadixDataFile(fileList.get(i));
						Document<RadixData> radixDataDoc = Document.of(radixData);
						horoscopeList.add(new HoroscopeComponent(radixPresentationConfigDoc, horoscopeConfigDoc, radixDataDoc, forecastDataDoc));
						horoscopeList.add(new HoroscopeComponent(soulPresentationConfigDoc, horoscopeConfigDoc, radixDataDoc, forecastDataDoc));
						horoscopeList.add(new HoroscopeComponent(spiritPresentationConfigDoc, horoscopeConfigDoc, radixDataDoc, forecastDataDoc));
					} catch (Exception e) {
						JOptionPane.showMessageDialog(gui, "Fejl i " + fileList.get(i),
								"Radix Synastri Data Fejl", JOptionPane.WARNING_MESSAGE);
					}
				}
				// Each loaded file adds three charts at once, so an empty list means no file
				// loaded and no frame is shown.
				if (horoscopeList.isEmpty()) {
					return;
				}

				// the radix charts show person or signhouse layer, the soul and spirit charts keep their layer;
				// notifyInProgress prevents the linked configs from re-triggering each other while being synchronized
				final Set<Layer> validRadixLayer = EnumSet.of(Layer.PERSON, Layer.SIGNHOUSE);
				AtomicReference<Layer> radixLayer = new AtomicReference<>(Layer.PERSON);
				AtomicBoolean notifyInProgress = new AtomicBoolean();
				// A change in a radix chart updates the remembered radix layer if the new layer is
				// PERSON or SIGNHOUSE, then writes the config into all three documents with their
				// layers. For example, if SOUL is picked in a radix chart, it is not accepted, so
				// the radix charts return to the last accepted layer, initially PERSON.
				radixPresentationConfigDoc.addDocumentListener(doc -> {
					if (notifyInProgress.compareAndSet(false, true)) {
						PresentationConfig config = doc.getContent();
						if (validRadixLayer.contains(config.getChartLayerType().layer)) {
							radixLayer.set(config.getChartLayerType().layer);
						}
						radixPresentationConfigDoc.setContentIfModified(config.withChartLayer(radixLayer.get()));
						soulPresentationConfigDoc.setContentIfModified(config.withChartLayer(Layer.SOUL));
						spiritPresentationConfigDoc.setContentIfModified(config.withChartLayer(Layer.SPIRIT));
					}
					notifyInProgress.set(false);
				});
				// A soul chart change spreads its other settings to all three documents but never
				// changes the radix layer choice. Any layer picked here is replaced by SOUL.
				soulPresentationConfigDoc.addDocumentListener(doc -> {
					if (notifyInProgress.compareAndSet(false, true)) {
						PresentationConfig config = doc.getContent();
						radixPresentationConfigDoc.setContentIfModified(config.withChartLayer(radixLayer.get()));
						soulPresentationConfigDoc.setContentIfModified(config.withChartLayer(Layer.SOUL));
						spiritPresentationConfigDoc.setContentIfModified(config.withChartLayer(Layer.SPIRIT));
					}
					notifyInProgress.set(false);
				});
				// Same as the soul listener: settings spread to all three documents, and any layer
				// picked here is replaced by SPIRIT.
				spiritPresentationConfigDoc.addDocumentListener(doc -> {
					if (notifyInProgress.compareAndSet(false, true)) {
						PresentationConfig config = doc.getContent();
						radixPresentationConfigDoc.setContentIfModified(config.withChartLayer(radixLayer.get()));
						soulPresentationConfigDoc.setContentIfModified(config.withChartLayer(Layer.SOUL));
						spiritPresentationConfigDoc.setContentIfModified(config.withChartLayer(Layer.SPIRIT));
					}
					notifyInProgress.set(false);
				});
				// The array is sized to the list, so toArray fills it and returns it.
				ChartComponent[] horoscopes = new ChartComponent[horoscopeList.size()];
				MultiChartFrame frame = gui.getMultiChartFrame();
				frame.showCharts(horoscopeList.toArray(horoscopes));
			}
		}
	}
}
