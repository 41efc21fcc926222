/*
 * Shows the stationary positions dialog, creating it on the first action event and reusing that
 * instance on later ones. Calling dispose releases the dialog and resets the field, so a later
 * event creates a fresh dialog.
 */
package dk.welbetia.liveHoroscope.gui.action.transit;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.dialog.StationaryPositionsDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class StationaryPositionsAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Null before the first action event and after each dispose.
	 */
	private StationaryPositionsDialog stationaryPositionsDialog;

	public StationaryPositionsAction(LiveHoroscope gui) {
		super("Find Stationære Positioner");
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		if (stationaryPositionsDialog == null) {
			stationaryPositionsDialog = new StationaryPositionsDialog();
		}
		stationaryPositionsDialog.showDialog();
	}

	/**
	 * Does nothing when the dialog was never created or is already released.
	 */
	public void dispose() {
		if (stationaryPositionsDialog != null) {
			stationaryPositionsDialog.dispose();
			stationaryPositionsDialog = null;
		}
	}
}
