/*
 * Prepares a download of the application jar into the application directory, handing the download
 * itself to the shared download dialog. If a jar already exists there, it is first copied to a
 * backup file, but only while that backup name does not yet exist, so the first backup is kept
 * across later downloads.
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
			URL jarUrl = new URL("https://horoscope-downloads.example/liveHoroscope/" + jarName);
			File applicationDir = LiveHoroscope.getInstance().getApplicationDir();
			File jarFile = new File(applicationDir, jarName);
			if (jarFile.exists()) {
				// The backup name is derived by replacing ".jar" in the jar name with a suffixed
				// form, so the backup stays in the same directory.
				String bakName = jarName.replace(".jar", "-424.jar");
				File bakFile = new File(applicationDir, bakName);
				if (!bakFile.exists()) {
					try (InputStream is = new FileInputStream(jarFile);
						 OutputStream os = new FileOutputStream(bakFile);) {
						byte[] data = new byte[1024];
						int count;
						// read returns -1 at end of stream, so the loop copies in 1024-byte chunks
						// until then, writing only the count actually read.
						while ((count = is.read(data, 0, data.length)) >= 0) {
							os.write(data, 0, count);
						}
					} catch (IOException ex) {
						String message = "Fejl ved sikkerhedskopiering af " + jarName + ": " + ex.getMessage();
						JOptionPane.showMessageDialog(null, message, "Fejl ved sikkerhedskopiering af " + jarName, JOptionPane.WARNING_MESSAGE);
					}
				}
			}
			dialog.showDownload(jarUrl, jarFile);
		} catch (IOException ex) {
			ExceptionReporter.report(ex);
		}
	}
}
