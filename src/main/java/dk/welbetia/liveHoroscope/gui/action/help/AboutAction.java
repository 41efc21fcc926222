package dk.welbetia.liveHoroscope.gui.action.help;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.dialog.AboutDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Denne Action sørger for at vinduet "Om Live Horoscope" bliver vist for brugeren.
 */
public class AboutAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private AboutDialog aboutDialog;

	public AboutAction(LiveHoroscope gui) {
		super("Om Live Horoscope");
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		// The dialog is created on first use and reused on later calls.
		if (aboutDialog == null) {
			aboutDialog = new AboutDialog();
		}
		aboutDialog.setVisible(true);
	}

	/**
	 * Lukker vinduet.
	 */
	public void dispose() {
		if (aboutDialog != null) {
			aboutDialog.dispose();
		}
	}
}
