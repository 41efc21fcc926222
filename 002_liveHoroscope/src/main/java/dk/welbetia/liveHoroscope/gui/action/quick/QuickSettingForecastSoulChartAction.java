/*
 * Switches the main chart to the soul forecast layer. It derives a config with
 * ChartLayerType.SOUL_FORECAST from the current presentation config and writes it back to the
 * GUI's document.
 */
package dk.welbetia.liveHoroscope.gui.action.quick;

import dk.welbetia.liveHoroscope.config.ChartLayerType;
import dk.welbetia.liveHoroscope.config.PresentationConfig;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.document.Document;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Viser prognose horoskoptegning for sjæl
 */
public class QuickSettingForecastSoulChartAction extends AbstractAction {

	private static final long serialVersionUID = 1L;


	/** GUI */
	private LiveHoroscope gui;


	public QuickSettingForecastSoulChartAction(LiveHoroscope gui) {
		// The escape is the Danish letter æ, written this way so the label does not depend on the
		// source file encoding.
		super("Prognose horoskop (sj\u00e6l)");
		this.gui = gui;
	}


	@Override
	public void actionPerformed(ActionEvent ev) {
		Document<PresentationConfig> configDoc = gui.getMainPresentationConfigDoc();
		// The document's content is read again on every click, so the change builds on the current
		// config.
		configDoc.setContent(configDoc.getContent().withChartLayerType(ChartLayerType.SOUL_FORECAST));
	}
}
