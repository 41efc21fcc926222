package dk.welbetia.liveHoroscope.gui.action.help;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.dialog.InfoRayListDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Denne Action sørger for at et vindue med en Stråle Tabel bliver vist for brugeren.
 */
public class InfoRayListAction extends AbstractAction {
	
	private static final long serialVersionUID = 1L;
	
	private InfoRayListDialog infoRayListDialog;
	
	public InfoRayListAction(LiveHoroscope gui) {
		super("Vis Stråleoversigt (tabel)");
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent ev) {
		// The ray table dialog is created lazily on the first click. After that, the same window
		// is shown on every click.
		if (infoRayListDialog == null) {
			infoRayListDialog = new InfoRayListDialog();
		}
		infoRayListDialog.setVisible(true);
	}

	/**
	 * Lukker vinduet.
	 */
	public void dispose() {
		if (infoRayListDialog != null) {
			infoRayListDialog.dispose();
		}
	}
}
