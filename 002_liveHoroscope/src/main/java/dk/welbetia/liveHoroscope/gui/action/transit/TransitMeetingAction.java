/*
 * Shows the transit meeting dialog, creating it on the first action event and reusing it
 * afterwards. Calling dispose releases the dialog and clears the field, so the next event builds a
 * new one.
 */
package dk.welbetia.liveHoroscope.gui.action.transit;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.dialog.TransitMeetingDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class TransitMeetingAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until the first action event and again after dispose.
	 */
	private TransitMeetingDialog transitMeetingDialog;

	public TransitMeetingAction(LiveHoroscope gui) {
		super("Find Transit Møder");
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		if (transitMeetingDialog == null) {
			transitMeetingDialog = new TransitMeetingDialog();
		}
		transitMeetingDialog.showDialog();
	}

	/**
	 * The null check makes a second call, or a call before any showing, a no-op.
	 */
	public void dispose() {
		if (transitMeetingDialog != null) {
			transitMeetingDialog.dispose();
			transitMeetingDialog = null;
		}
	}
}
