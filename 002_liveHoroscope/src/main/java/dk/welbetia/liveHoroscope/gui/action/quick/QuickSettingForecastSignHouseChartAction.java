/*
 * Switches the main chart to the sign-house forecast layer. It derives a config with
 * ChartLayerType.SIGN_HOUSE_FORECAST from the current presentation config and stores it back in
 * the GUI's document.
 */
package dk.welbetia.liveHoroscope.gui.action.quick;

import dk.welbetia.liveHoroscope.config.ChartLayerType;
import dk.welbetia.liveHoroscope.config.PresentationConfig;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.document.Document;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Viser horoskoptegning med tegnhuse og prognose data
 */
public class QuickSettingForecastSignHouseChartAction extends AbstractAction {

	private static final long serialVersionUID = 1L;


	/** GUI */
	private LiveHoroscope gui;

	
	public QuickSettingForecastSignHouseChartAction(LiveHoroscope gui) {
		// The name given to AbstractAction is the text shown on menu items or buttons that use
		// this action.
		super("Prognose horoskop (Tegnhuse)");
		this.gui = gui;
	}


	@Override
	public void actionPerformed(ActionEvent ev) {
		Document<PresentationConfig> configDoc = gui.getMainPresentationConfigDoc();
		// The result of withChartLayerType is passed to setContent, because the switch only
		// reaches the document that way.
		configDoc.setContent(configDoc.getContent().withChartLayerType(ChartLayerType.SIGN_HOUSE_FORECAST));
	}
}
