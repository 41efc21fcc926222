/*
 * Displays the ray overview as a horoscope: the InfoRaysHoroscopeDialog is built on the first
 * click, kept in a field and made visible again on each later click, and dispose frees it if it
 * was created.
 */
package dk.welbetia.liveHoroscope.gui.action.help;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.dialog.InfoRaysHoroscopeDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class InfoRaysHoroscopeAction extends AbstractAction {
	
	private static final long serialVersionUID = 1L;
	
	private InfoRaysHoroscopeDialog infoRaysHoroscopeDialog;

	public InfoRaysHoroscopeAction(LiveHoroscope gui) {
		super("Vis Stråleoversigt (horoskop)");
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent ev) {
		// Null means never opened; after the first click the same dialog, with whatever state it
		// holds, is reused.
		if (infoRaysHoroscopeDialog == null) {
			infoRaysHoroscopeDialog = new InfoRaysHoroscopeDialog();
		}
		infoRaysHoroscopeDialog.setVisible(true);
	}

	/**
	 * Lukker vinduet.
	 */
	public void dispose() {
		if (infoRaysHoroscopeDialog != null) {
			infoRaysHoroscopeDialog.dispose();
		}
	}
}
