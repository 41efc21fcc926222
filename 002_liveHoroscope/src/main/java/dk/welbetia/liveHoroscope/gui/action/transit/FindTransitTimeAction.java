/*
 * Shows the find-transit-time dialog, creating it on the first action event and reusing that
 * instance afterwards. Calling dispose releases the dialog and clears the field, so the next event
 * builds a fresh one.
 */
package dk.welbetia.liveHoroscope.gui.action.transit;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.dialog.FindTransitTimeDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class FindTransitTimeAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until the first action event and again after dispose.
	 */
	private FindTransitTimeDialog findTransitTimeDialog;

	public FindTransitTimeAction(LiveHoroscope gui) {
		super("Find Transit Tidspunkt");
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		if (findTransitTimeDialog == null) {
			findTransitTimeDialog = new FindTransitTimeDialog();
		}
		findTransitTimeDialog.showDialog();
	}

	/**
	 * Safe to call repeatedly, since the null check skips an already released dialog.
	 */
	public void dispose() {
		if (findTransitTimeDialog != null) {
			findTransitTimeDialog.dispose();
			findTransitTimeDialog = null;
		}
	}

}
