package dk.welbetia.liveHoroscope.gui.panel.info;

import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.config.HoroscopeConfig;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.component.RayTriangleInfoComponent;
import dk.welbetia.liveHoroscope.gui.document.DocListener;
import dk.welbetia.liveHoroscope.gui.document.DocumentListener;
import dk.welbetia.liveHoroscope.gui.settings.SettingsDocument;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Info panel showing the soul and spirit ray triangles of the main radix horoscope:
 * for each ray its three signs and the ray triangle planets placed in them.
 * The panel is redrawn when the radix data, the horoscope configuration or the settings change.
 */
public class RayTriangleInfoPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final RayTriangleInfoComponent rayTriangleInfoComponent;

	/**
	 * Each change to the radix data, the horoscope configuration or the settings only repaints the
	 * component. The instances are kept in fields and registered in the constructor.
	 */
	private final DocumentListener<RadixData> radixDataListener = doc -> redraw();
	private final DocumentListener<HoroscopeConfig> horoscopeConfigListener = doc -> redraw();
	private final DocListener<SettingsDocument> settingsListener = doc -> redraw();

	public RayTriangleInfoPanel() {
		super(new BorderLayout());
		LiveHoroscope liveHoroscope = LiveHoroscope.getInstance();

		rayTriangleInfoComponent = new RayTriangleInfoComponent();
		add(rayTriangleInfoComponent, BorderLayout.CENTER);

		liveHoroscope.getMainRadixDataDocument().addDocumentListener(radixDataListener);
		liveHoroscope.getMainHoroscopeConfigDoc().addDocumentListener(horoscopeConfigListener);
		liveHoroscope.getSettingsDocument().addDocumentListener(settingsListener);
	}

	/**
	 * Swing may merge several quick repaint requests into one paint.
	 */
	private void redraw() {
		rayTriangleInfoComponent.repaint();
	}

}
