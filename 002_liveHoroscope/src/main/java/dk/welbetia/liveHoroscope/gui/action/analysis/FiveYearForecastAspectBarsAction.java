package dk.welbetia.liveHoroscope.gui.action.analysis;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.dialog.FiveYearForecastAspectBarsDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class FiveYearForecastAspectBarsAction extends AbstractAction {

	private static final long serialVersionUID = 1L;
	private FiveYearForecastAspectBarsDialog fiveYearForecastAspectBarsDialog;
	
	/**
	 * The constructor for the action to open the five year forecast aspect bars dialog
	 * @param gui The instance of the main LiveHoroscope window
	 */
	public FiveYearForecastAspectBarsAction(LiveHoroscope gui) {
		super("5 års Prognose Aspekter");
	}
	
	@Override
	public void actionPerformed(ActionEvent ev) {
		// The dialog is created on the first call and reused afterwards, so its state persists
		// between openings.
		if (fiveYearForecastAspectBarsDialog == null) {
			fiveYearForecastAspectBarsDialog = new FiveYearForecastAspectBarsDialog();
		}
		
		fiveYearForecastAspectBarsDialog.showDialog();
	}
}
