/*
 * Brings up the synastry reading generator dialog, created once on first use and shown again on
 * later actions. Each action moves it to the screen centre before display, and dispose() throws it
 * away so the following action builds a new dialog.
 */
package dk.welbetia.liveHoroscope.gui.action.analysis;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.dialog.SynastryReadingGeneratorDialog;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class SynastryReadingGeneratorAction extends AbstractAction {

	private static final long serialVersionUID = 1L;
	/**
	 * Null before the first action and after dispose(); otherwise the one dialog reused across
	 * actions.
	 */
	private SynastryReadingGeneratorDialog synastryReadingGeneratorDialog;

	/**
	 * The constructor for the action to open the synastry reading generator dialog
	 * @param gui The instance of the main LiveHoroscope window
	 */
	public SynastryReadingGeneratorAction(LiveHoroscope gui) {
		super("Synastri Tydning");
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		if (synastryReadingGeneratorDialog == null) {
			synastryReadingGeneratorDialog = new SynastryReadingGeneratorDialog();
		}
		
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dialogSize = synastryReadingGeneratorDialog.getSize();
        // Integer division rounds down, so a 1366-wide screen and a 700-wide dialog give x = 333.
        int x = (screenSize.width - dialogSize.width) / 2;
        int y = (screenSize.height - dialogSize.height) / 2;
        synastryReadingGeneratorDialog.setLocation(x, y);
		
		synastryReadingGeneratorDialog.showDialog();
	}
	
	public void dispose() {
		// Skipped when the dialog does not exist, so repeated calls are harmless.
		if (synastryReadingGeneratorDialog != null) {
			synastryReadingGeneratorDialog.dispose();
			synastryReadingGeneratorDialog = null;
		}
	}
	
}
