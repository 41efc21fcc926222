/*
 * Builds a panel with a layer combo box above a custom-painted component, and one
 * DrawPortAnalysisInfo instance does all the drawing and reports the component's size. Choosing a
 * layer passes it to the drawer and repaints. The three listeners repaint on any change of the
 * main radix data, the horoscope configuration or the settings. The combo box starts at the
 * drawer's current layer, so the drawer and the combo box agree from construction on.
 */
package dk.welbetia.liveHoroscope.gui.panel.info;

import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.config.HoroscopeConfig;
import dk.welbetia.liveHoroscope.config.Layer;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.document.DocListener;
import dk.welbetia.liveHoroscope.gui.document.DocumentListener;
import dk.welbetia.liveHoroscope.gui.draw.info.DrawPortAnalysisInfo;
import dk.welbetia.liveHoroscope.gui.settings.SettingsDocument;
import dk.welbetia.liveHoroscope.util.ExceptionReporter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Info panel showing the port analysis of the main radix horoscope for a chosen layer
 * (person or sign house): planets per element and dynamic, the dominant quadrants and
 * hemispheres and the aspect patterns.
 * The panel is redrawn when the radix data, the horoscope configuration or the settings change.
 */
public class LayeredPortAnalysisInfoPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/** Layers for which the horoscope configuration holds analysis planets. */
	private static final Layer[] ANALYSIS_LAYERS = { Layer.PERSON, Layer.SIGNHOUSE };

	private final JComboBox<Layer> layerCmb = new JComboBox<>(ANALYSIS_LAYERS);
	private final DrawPortAnalysisInfo drawPortAnalysisInfo;
	private final JComponent infoComponent;

	/**
	 * Each listener ignores the changed document and only asks the info component to repaint.
	 */
	private final DocumentListener<RadixData> radixDataListener = doc -> redraw();
	private final DocumentListener<HoroscopeConfig> horoscopeConfigListener = doc -> redraw();
	private final DocListener<SettingsDocument> settingsListener = doc -> redraw();

	public LayeredPortAnalysisInfoPanel() {
		super(new BorderLayout());
		LiveHoroscope liveHoroscope = LiveHoroscope.getInstance();

		drawPortAnalysisInfo = new DrawPortAnalysisInfo();
		infoComponent = new JComponent() {
			private static final long serialVersionUID = 1L;

			@Override
			public Dimension getPreferredSize() {
				// The size is read from the drawer's width and height fields at each layout
				// request, so it follows whatever size the drawer currently reports.
				return new Dimension(drawPortAnalysisInfo.width, drawPortAnalysisInfo.height);
			}

			@Override
			public void paint(Graphics g) {
				// Drawing uses a copy made with create(), so the anti-aliasing hint set here stays
				// on the copy and does not reach the caller's Graphics; the finally block disposes
				// the copy even when drawing throws.
				Graphics2D g2d = (Graphics2D) g.create();
				try {
					super.paint(g2d);
					g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
					drawPortAnalysisInfo.drawInfo(g2d, this);
				} catch (Exception e) {
					ExceptionReporter.report(e);
				} finally {
					g2d.dispose();
				}
			}
		};

		// The initial selection is set before the action listener is added, so it does not call
		// setChartLayer or redraw.
		layerCmb.setSelectedItem(drawPortAnalysisInfo.getChartLayer());
		layerCmb.setToolTipText("Vælg horoskopets lag for analysen");
		layerCmb.addActionListener(ev -> {
			Layer layer = (Layer) layerCmb.getSelectedItem();
			// getSelectedItem may return null when nothing is selected, and then the drawer keeps
			// its current layer.
			if (layer != null) {
				drawPortAnalysisInfo.setChartLayer(layer);
				redraw();
			}
		});

		add(layerCmb, BorderLayout.NORTH);
		add(infoComponent, BorderLayout.CENTER);

		// Registration comes last, after infoComponent is assigned, so a notification cannot reach
		// redraw before the component exists.
		liveHoroscope.getMainRadixDataDocument().addDocumentListener(radixDataListener);
		liveHoroscope.getMainHoroscopeConfigDoc().addDocumentListener(horoscopeConfigListener);
		liveHoroscope.getSettingsDocument().addDocumentListener(settingsListener);
	}

	private void redraw() {
		infoComponent.repaint();
	}

}
