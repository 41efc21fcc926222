package dk.welbetia.liveHoroscope.gui.action.help;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.dialog.InfoRulerListDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Denne Action sørger for at et vindue med en Hersker Tabel bliver vist for brugeren.
 */
public class InfoRulerListAction extends AbstractAction {
	
	private static final long serialVersionUID = 1L;
	
	private InfoRulerListDialog infoRulerListDialog;
	
	public InfoRulerListAction(LiveHoroscope gui) {
		super("Vis Herskeroversigt (tabel)");
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent ev) {
		// The ruler table dialog is created on the first click only. Every later click shows that
		// same window instead of constructing another.
		if (infoRulerListDialog == null) {
			infoRulerListDialog = new InfoRulerListDialog();
		}
		infoRulerListDialog.setVisible(true);
	}

	/**
	 * Lukker vinduet.
	 */
	public void dispose() {
		if (infoRulerListDialog != null) {
			infoRulerListDialog.dispose();
		}
	}
}
