/*
 * Shows the exception log window: one InfoExceptionLogDialog is created on the first click and
 * kept in a field, every later click reuses it, and dispose frees it if it exists.
 */
package dk.welbetia.liveHoroscope.gui.action.help;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.dialog.InfoExceptionLogDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class InfoExceptionLogAction extends AbstractAction {
	
	private static final long serialVersionUID = 1L;
	
	private InfoExceptionLogDialog infoExceptionLogDialog;
	
	public InfoExceptionLogAction(LiveHoroscope gui) {
		super("Fejloversigt");
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent ev) {
		if (infoExceptionLogDialog == null) {
			infoExceptionLogDialog = new InfoExceptionLogDialog();
		}
		// Calls the dialog's showLog rather than setVisible, so that method decides what each
		// click displays.
		infoExceptionLogDialog.showLog();
	}

	/**
	 * Lukker vinduet.
	 */
	public void dispose() {
		if (infoExceptionLogDialog != null) {
			infoExceptionLogDialog.dispose();
		}
	}
}
