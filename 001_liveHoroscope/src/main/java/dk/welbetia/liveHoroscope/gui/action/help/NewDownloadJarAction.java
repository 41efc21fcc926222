/*
 * Downloads the regular release through the shared DownloadJarDialog, targeting the installed
 * jar's own file name in the application directory. Before that, an existing local jar is copied
 * to a backup file, but only once: a backup already on disk is left as it is.
 */
package dk.welbetia.liveHoroscope.gui.action.help;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.dialog.DownloadJarDialog;
import dk.welbetia.liveHoroscope.util.ExceptionReporter;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * Denne Action downloader den seneste udgave af Live Horoscope.
 */
public class NewDownloadJarAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	public NewDownloadJarAction(LiveHoroscope gui) {
		super("Ny: Download seneste Live Horoscope program");
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		try {
			DownloadJarDialog dialog = DownloadJarDialog.getInstance();
			String jarName = "liveHoroscope.jar";
			URL jarUrl = new URL("https://downloads.example/liveHoroscope/" + jarName);
			File applicationDir = LiveHoroscope.getInstance().getApplicationDir();
			File jarFile = new File(applicationDir, "liveHoroscope.jar");

			if (jarFile.exists()) {
				// copy gammel application til en sikkerhedskopi.
				String bakName = "liveHoroscope.jar".replace(".jar", "-401.jar");
				File bakFile = new File(applicationDir, bakName);
				// Skipping an existing backup keeps the first saved copy across repeated
				// downloads.
				if (!bakFile.exists()) {
					try (
							InputStream is = new FileInputStream(jarFile);
							OutputStream os = new FileOutputStream(bakFile);
						) {
						// kopier data
						byte[] data = new byte[1024];
						int cc;
						// read returns -1 only at end of stream, so the loop copies every byte
						// read; try-with-resources closes both streams.
						while ((cc = is.read(data, 0, data.length)) >= 0) {
							os.write(data, 0, cc);
						}
					} catch (IOException e) {
						// A failed backup only warns; execution continues and the download still
						// starts.
						String msg = "Fejl ved sikkerhedskopiering af liveHoroscope.jar: "+e.getMessage();
						JOptionPane.showMessageDialog(null, msg,
								"Fejl ved sikkerhedskopiering af liveHoroscope.jar",
								JOptionPane.WARNING_MESSAGE);
					}
				}
			}
			dialog.showDownload(jarUrl, jarFile);
		} catch (IOException e) {
			// IOExceptions, including a malformed URL, are reported instead of thrown from the
			// handler.
			ExceptionReporter.report(e);
		}
	}
}
