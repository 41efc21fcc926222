package dk.welbetia.liveHoroscope.gui.action.analysis;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.dialog.TenYearForecastRayBarsDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class TenYearForecastRayBarsAction extends AbstractAction {

	private static final long serialVersionUID = 1L;
	private TenYearForecastRayBarsDialog tenYearForecastRayBarsDialog;
	
	/**
	 * The constructor for the ten year forecast ray bars action
	 * @param gui The instance of the main LiveHoroscope window
	 */
	public TenYearForecastRayBarsAction(LiveHoroscope gui) {
		super("10 års Prognose Stråle Triangler");
	}
	
	@Override
	public void actionPerformed(ActionEvent ev) {
		// The radix document and config are fetched only when the dialog is first built. Later
		// calls reuse that dialog without fetching them again.
		if (tenYearForecastRayBarsDialog == null) {
			tenYearForecastRayBarsDialog 
				= new TenYearForecastRayBarsDialog(
					  LiveHoroscope.getInstance().getMainRadixDataDocument()
					, LiveHoroscope.getInstance().getMainHoroscopeConfigDoc()
					);
		}
		
		tenYearForecastRayBarsDialog.showDialog();
	}
}
