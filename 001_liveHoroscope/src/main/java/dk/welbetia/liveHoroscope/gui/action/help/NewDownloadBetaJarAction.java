/*
 * Starts a beta download through the shared DownloadJarDialog by building the remote URL and the
 * local target file from the same beta jar name and passing both to showDownload.
 */
package dk.welbetia.liveHoroscope.gui.action.help;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.dialog.DownloadJarDialog;
import dk.welbetia.liveHoroscope.util.ExceptionReporter;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.swing.AbstractAction;

/**
 * Denne Action downloader den seneste beta udgave af Live Horoscope,
 * beregnet til test.
 */
public class NewDownloadBetaJarAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	public NewDownloadBetaJarAction(LiveHoroscope gui) {
		super("Ny: Download beta udgave (beregnet til test)");
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		try {
			DownloadJarDialog dialog = DownloadJarDialog.getInstance();
			// The replace turns liveHoroscope.jar into liveHoroscope-beta.jar, so the beta target
			// differs from the regular jar's file name.
			String betaJarName = "liveHoroscope.jar".replace(".jar", "-beta.jar");
			URL betaJarUrl = new URL("https://downloads.example/liveHoroscope/" + betaJarName);
			File applicationDir = LiveHoroscope.getInstance().getApplicationDir();
			File betaJarFile = new File(applicationDir, betaJarName);
			dialog.showDownload(betaJarUrl, betaJarFile);
		} catch (IOException e) {
			// Any IOException from the block, including MalformedURLException from the URL
			// constructor, goes to ExceptionReporter rather than escaping the event handler.
			ExceptionReporter.report(e);
		}
	}
}
