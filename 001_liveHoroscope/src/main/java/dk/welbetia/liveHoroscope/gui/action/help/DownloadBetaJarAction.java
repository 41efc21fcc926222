/*
 * Menu action that, when fired, hands the whole beta download to a static InstallLiveHoroscopeJar
 * method and keeps no state of its own.
 */
package dk.welbetia.liveHoroscope.gui.action.help;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.install.InstallLiveHoroscopeJar;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class DownloadBetaJarAction extends AbstractAction {
	
	private static final long serialVersionUID = 1L;
	
	public DownloadBetaJarAction(LiveHoroscope gui) {
		// The Danish text becomes the action's NAME, shown as the menu label.
		super("Download beta udgave (beregnet til test)");
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent ev) {
		InstallLiveHoroscopeJar.downloadLiveHoroscopeBetaJar();
	}
}
