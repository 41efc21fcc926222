/*
 * Opens a change log window on demand: the first click builds an InfoChangeLogDialog, later clicks
 * show that same instance again, and dispose releases it only if it was ever built.
 */
package dk.welbetia.liveHoroscope.gui.action.help;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.dialog.InfoChangeLogDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class InfoChangeLogAction extends AbstractAction {

	private static final long serialVersionUID = 1L;
	
	private InfoChangeLogDialog infoChangeLogDialog;
	
	public InfoChangeLogAction(LiveHoroscope gui) {
		super("Ændringsoversigt");
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent ev) {
		if (infoChangeLogDialog == null) {
			infoChangeLogDialog = new InfoChangeLogDialog();
		}
		infoChangeLogDialog.setVisible(true);
	}

	/**
	 * Lukker vinduet.
	 */
	public void dispose() {
		// Guards the case where the action was never fired and the field is still null.
		if (infoChangeLogDialog != null) {
			infoChangeLogDialog.dispose();
		}
	}
}
