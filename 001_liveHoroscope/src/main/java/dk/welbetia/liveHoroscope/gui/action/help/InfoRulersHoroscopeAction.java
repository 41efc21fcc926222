package dk.welbetia.liveHoroscope.gui.action.help;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.dialog.InfoRulersHoroscopeDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Denne Action sørger for at et vindue med en herskeroversigt
 * for horoskopet bliver vist for brugeren.
 */
public class InfoRulersHoroscopeAction extends AbstractAction {
	
	private static final long serialVersionUID = 1L;
	
	private InfoRulersHoroscopeDialog infoRulersHoroscopeDialog;
	
	public InfoRulersHoroscopeAction(LiveHoroscope gui) {
		super("Vis Herskeroversigt (horoskop)");
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent ev) {
		// The horoscope ruler overview is built lazily and reused. Repeated clicks bring up the
		// same instance rather than a fresh window.
		if (infoRulersHoroscopeDialog == null) {
			infoRulersHoroscopeDialog = new InfoRulersHoroscopeDialog();
		}
		infoRulersHoroscopeDialog.setVisible(true);
	}

	/**
	 * Lukker vinduet.
	 */
	public void dispose() {
		if (infoRulersHoroscopeDialog != null) {
			infoRulersHoroscopeDialog.dispose();
		}
	}
}
