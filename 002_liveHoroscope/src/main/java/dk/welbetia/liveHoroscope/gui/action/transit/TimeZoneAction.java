package dk.welbetia.liveHoroscope.gui.action.transit;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.dialog.TimeZoneDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Dialog til at beregne tidszone til givet position.
 */
public class TimeZoneAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	/** Beregn Tidszone Action dialog */
	private TimeZoneDialog timeZoneDialog;

	public TimeZoneAction(LiveHoroscope gui) {
		super("Beregn Tidszone");
	}

	
	@Override
	public void actionPerformed(ActionEvent ev) {
		// The dialog is created on first use and reused on later calls until dispose.
		if (timeZoneDialog == null) {
			timeZoneDialog = new TimeZoneDialog();
		}
		timeZoneDialog.showDialog();
	}

	
	/**
	 * Smid ressourcer til side og lad det ryddes op af system garbage collector.
	 */
	public void dispose() {
		if (timeZoneDialog != null) {
			timeZoneDialog.dispose();
			// A later action builds a new dialog because the field is cleared here.
			timeZoneDialog = null;
		}
	}
}
