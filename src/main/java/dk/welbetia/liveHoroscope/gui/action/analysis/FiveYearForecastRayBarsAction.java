/*
 * Swing action that opens the dialog showing five-year forecast ray bars for the main window's
 * radix and horoscope config documents. The dialog is built on the first invocation and shown
 * again on later ones.
 */
package dk.welbetia.liveHoroscope.gui.action.analysis;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.dialog.FiveYearForecastRayBarsDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class FiveYearForecastRayBarsAction extends AbstractAction {

	private static final long serialVersionUID = 1L;
	private final LiveHoroscope gui;
	/**
	 * Null until the action first fires, then kept and reused.
	 */
	private FiveYearForecastRayBarsDialog fiveYearForecastRayBarsDialog;

	/**
	 * The constructor for the five year forecast ray bars action
	 * @param gui The instance of the main LiveHoroscope window
	 */
	public FiveYearForecastRayBarsAction(LiveHoroscope gui) {
		// AbstractAction uses this name as the text of the menu item or button bound to the
		// action.
		super("5 års Prognose Stråle Triangler");
		this.gui = gui;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		// The documents are read from the main window only when the dialog is first built, and
		// later invocations reuse that dialog.
		if (fiveYearForecastRayBarsDialog == null) {
			fiveYearForecastRayBarsDialog
				= new FiveYearForecastRayBarsDialog(
					  gui.getMainRadixDataDocument()
					, gui.getMainHoroscopeConfigDoc()
					);
		}

		fiveYearForecastRayBarsDialog.showDialog();
	}
}
