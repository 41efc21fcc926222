package dk.welbetia.liveHoroscope.gui.action.help;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.dialog.InfoColorListDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Denne Action sørger for at et vindue med en Farve Tabel bliver vist for brugeren.
 */
public class InfoColorListAction extends AbstractAction {
	
	private static final long serialVersionUID = 1L;
	
	private InfoColorListDialog colorListDialog;
	
	public InfoColorListAction(LiveHoroscope gui) {
		super("Vis Farveoversigt");
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent ev) {
		// The color table dialog is created on the first click only. Every later click shows that
		// same instance instead of building a new window.
		if (colorListDialog == null) {
			colorListDialog = new InfoColorListDialog();
		}
		colorListDialog.setVisible(true);
	}

	/**
	 * Lukker vinduet.
	 */
	public void dispose() {
		if (colorListDialog != null) {
			colorListDialog.dispose();
		}
	}
}
