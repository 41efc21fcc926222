package dk.welbetia.liveHoroscope.gui.action.analysis;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.dialog.OneYearForecastRayBarsDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class OneYearForecastRayBarsAction extends AbstractAction {

	private static final long serialVersionUID = 1L;
	private final LiveHoroscope gui;
	/**
	 * Created on first use and then kept, so later actions reuse the dialog built from the
	 * documents fetched at that first use.
	 */
	private OneYearForecastRayBarsDialog oneYearForecastRayBarsDialog;

	/**
	 * The constructor for the one year forecast ray bars action
	 * @param gui The instance of the main LiveHoroscope window
	 */
	public OneYearForecastRayBarsAction(LiveHoroscope gui) {
		super("1 års Prognose Stråle Triangler");
		this.gui = gui;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		// The dialog is built only once, on the first action.
		if (oneYearForecastRayBarsDialog == null) {
			oneYearForecastRayBarsDialog
				= new OneYearForecastRayBarsDialog(
					  gui.getMainRadixDataDocument()
					, gui.getMainHoroscopeConfigDoc()
					);
		}

		oneYearForecastRayBarsDialog.showDialog();
	}
}
