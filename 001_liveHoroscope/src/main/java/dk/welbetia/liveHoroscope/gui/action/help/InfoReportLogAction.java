/*
 * Shows the report log window, creating one InfoReportLogDialog on first use and reusing it
 * afterwards; dispose releases it only when it has been created.
 */
package dk.welbetia.liveHoroscope.gui.action.help;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.dialog.InfoReportLogDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class InfoReportLogAction extends AbstractAction {
	
	private static final long serialVersionUID = 1L;
	
	private InfoReportLogDialog infoReportLogDialog;
	
	public InfoReportLogAction(LiveHoroscope gui) {
		super("Rapportoversigt");
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent ev) {
		if (infoReportLogDialog == null) {
			infoReportLogDialog = new InfoReportLogDialog();
		}
		// Hands display to showLog on each click instead of setting visibility directly.
		infoReportLogDialog.showLog();
	}

	/**
	 * Lukker vinduet.
	 */
	public void dispose() {
		// Null here means the action was never fired, so there is nothing to release.
		if (infoReportLogDialog != null) {
			infoReportLogDialog.dispose();
		}
	}
}
