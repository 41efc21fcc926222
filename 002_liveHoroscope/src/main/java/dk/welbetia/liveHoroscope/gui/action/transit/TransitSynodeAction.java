package dk.welbetia.liveHoroscope.gui.action.transit;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.dialog.TransitSynodeDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Viser dialog til at finde transit synoder.
 */
public class TransitSynodeAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	/** Find Transit Synode Action dialog */
	private TransitSynodeDialog transitSynodeDialog;

	public TransitSynodeAction(LiveHoroscope gui) {
		super("Find Transit Synoder");
	}

	
	@Override
	public void actionPerformed(ActionEvent ev) {
		// The dialog is built on the first call and shown again afterwards, so its contents
		// persist until dispose.
		if (transitSynodeDialog == null) {
			transitSynodeDialog = new TransitSynodeDialog();
		}
		transitSynodeDialog.showDialog();
	}

	
	/**
	 * Smid ressourcer til side og lad det ryddes op af system garbage collector.
	 */
	public void dispose() {
		if (transitSynodeDialog != null) {
			transitSynodeDialog.dispose();
			// Clearing the field lets the action create a new dialog after dispose.
			transitSynodeDialog = null;
		}
	}
}
