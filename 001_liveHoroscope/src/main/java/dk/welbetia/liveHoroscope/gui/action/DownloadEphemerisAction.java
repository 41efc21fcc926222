/*
 * Swing action that opens a download dialog. The dialog is created on first use, placed 100 pixels
 * right of and 100 pixels below the main window's current position, and then reused on every later
 * invocation; dispose releases it if it was ever created.
 */
package dk.welbetia.liveHoroscope.gui.action;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.dialog.DownloadEphemerisDialog;

import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class DownloadEphemerisAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	private DownloadEphemerisDialog downloadEphemerisDialog;
	private LiveHoroscope gui;
	
	public DownloadEphemerisAction(LiveHoroscope gui) {
		super("Download Efemeride Filer");
		this.gui = gui;
    }
	
	@Override
	public void actionPerformed(ActionEvent ev) {
		// The position is read only when the dialog is created, so later moves of the main window
		// don't reposition the reused dialog.
		if (downloadEphemerisDialog == null) {
			downloadEphemerisDialog = new DownloadEphemerisDialog();
			Point location = gui.getLocation();
			downloadEphemerisDialog.setLocation(location.x + 100, location.y + 100);
		}
		downloadEphemerisDialog.showDialog();
	}

	public void dispose() {
		if (downloadEphemerisDialog != null) {
			downloadEphemerisDialog.dispose();
		}
	}

}
