package dk.welbetia.liveHoroscope.gui.action.help;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.dialog.UpdateEphemerisDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Denne Action sørger for at de efemeride filer der
 * indgår i installationen opdateres til den seneste.
 */
public class UpdateEphemerisAction extends AbstractAction {
	
	private static final long serialVersionUID = 1L;
	
	private UpdateEphemerisDialog updateEphemerisDialog;
	
	public UpdateEphemerisAction(LiveHoroscope gui) {
		super("Opdater Efemeride Filer...");
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent ev) {
		// The ephemeris dialog is created once and reused. showDialog is called on every click.
		if (updateEphemerisDialog == null) {
			updateEphemerisDialog = new UpdateEphemerisDialog();
		}
		// Unlike the info actions, this one has no dispose method, so the dialog lives as long as
		// the action.
		updateEphemerisDialog.showDialog();
	}
}
