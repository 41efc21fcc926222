/*
 * Wraps a HoroscopeComponent in a border-layout panel so that the component fills the whole panel
 * area. The constructor rejects a null for any of the four documents before building the
 * component, then passes all four to it unchanged. The panel keeps no other state, and
 * messageEnabled reports that it never writes to the message line.
 */
package dk.welbetia.liveHoroscope.gui.panel.main;

import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.config.ForecastData;
import dk.welbetia.liveHoroscope.config.HoroscopeConfig;
import dk.welbetia.liveHoroscope.config.PresentationConfig;
import dk.welbetia.liveHoroscope.gui.component.HoroscopeComponent;
import dk.welbetia.liveHoroscope.gui.document.Document;
import dk.welbetia.liveHoroscope.gui.util.MessageLinePrinter;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JPanel;

/**
 * Panel showing a horoscope chart.
 * 
 * This consists of a <code>HoroscopeComponent</code>.
 */
public class HoroscopePanel extends JPanel implements MessageLinePrinter {

	// $COVERAGE-OFF$
	private static final long serialVersionUID = 1L;

	/**
	 * Holds the only child component, created once in the constructor and placed in the centre
	 * region.
	 */
	private final HoroscopeComponent horoscopeComponent;

	// -------------------------------------------------------------------------
	// -------------------------------------------------------------------------
	// Constructor
	// -------------------------------------------------------------------------
	// -------------------------------------------------------------------------

	public HoroscopePanel(
			Document<PresentationConfig> presentationConfigDocument,
			Document<HoroscopeConfig> chartConfigDocument,
			Document<RadixData> radixDataDocument,
			Document<ForecastData> forecastDataDocument) {

		// BorderLayout is set through the super constructor so that the add call below can use the
		// CENTER constraint.
		super(new BorderLayout());

		// Each document is checked in turn, so the exception names the first null argument in
		// parameter order; no component is built if any check fails.
		if (presentationConfigDocument == null) {
			throw new IllegalArgumentException("Missing Presentation Config Document");
		}

		if (chartConfigDocument == null) {
			throw new IllegalArgumentException("Missing Chart Config Document");
		}

		if (radixDataDocument == null) {
			throw new IllegalArgumentException("Missing Radix Data Document");
		}

		if (forecastDataDocument == null) {
			throw new IllegalArgumentException("Missing Forecast Data Document");
		}

		// The component receives the same four documents, in the same order, that this panel
		// received.
		this.horoscopeComponent = new HoroscopeComponent(
				presentationConfigDocument, 
				chartConfigDocument, 
				radixDataDocument,
				forecastDataDocument);
		// Background is a slightly lighter light grey; it shows only where the centred component
		// does not paint.
		this.setBackground(Color.LIGHT_GRAY.brighter());
		this.add(horoscopeComponent, BorderLayout.CENTER);
	}

	// -------------------------------------------------------------------------
	// -------------------------------------------------------------------------
	// Message Line
	// -------------------------------------------------------------------------
	// -------------------------------------------------------------------------

	@Override
	public boolean messageEnabled() {
		// $COVERAGE-OFF$
		return false;
		// $COVERAGE-ON$ 
	}

	// $COVERAGE-ON$
}
