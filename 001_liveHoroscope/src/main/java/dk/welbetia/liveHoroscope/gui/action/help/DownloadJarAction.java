/*
 * Menu action that starts the regular release download by calling a static InstallLiveHoroscopeJar
 * method; it keeps no state, so each click makes a fresh call.
 */
package dk.welbetia.liveHoroscope.gui.action.help;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.install.InstallLiveHoroscopeJar;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Denne Action downloader den seneste udgave af Live Horoscope.
 */
public class DownloadJarAction extends AbstractAction {
	
	private static final long serialVersionUID = 1L;
	
	public DownloadJarAction(LiveHoroscope gui) {
		// Passed to AbstractAction as the menu label.
		super("Download seneste Live Horoscope program");
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent ev) {
		InstallLiveHoroscopeJar.downloadLiveHoroscopeJar();
	}
}
