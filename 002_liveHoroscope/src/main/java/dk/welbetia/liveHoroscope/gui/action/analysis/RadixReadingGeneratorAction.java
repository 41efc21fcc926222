/*
 * Opens the radix reading generator dialog, building it on the first action and reusing it
 * afterwards. Each action recentres the dialog on the screen before showing it, and dispose()
 * releases it so the next action builds a fresh one.
 */
package dk.welbetia.liveHoroscope.gui.action.analysis;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.dialog.RadixReadingGeneratorDialog;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class RadixReadingGeneratorAction extends AbstractAction {

	private static final long serialVersionUID = 1L;
	/**
	 * Null until the first action and again after dispose().
	 */
	private RadixReadingGeneratorDialog radixReadingGeneratorDialog;

	/**
	 * The constructor for the action to open the radix reading generator dialog
	 * @param gui The instance of the main LiveHoroscope window
	 */
	public RadixReadingGeneratorAction(LiveHoroscope gui) {
		super("Radix Tydning");
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		if (radixReadingGeneratorDialog == null) {
			radixReadingGeneratorDialog = new RadixReadingGeneratorDialog();
		}
		
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dialogSize = radixReadingGeneratorDialog.getSize();
        // A 1920x1080 screen and an 800x600 dialog give x = 560, y = 240; a dialog larger than the
        // screen gets a negative coordinate.
        int x = (screenSize.width - dialogSize.width) / 2;
        int y = (screenSize.height - dialogSize.height) / 2;
        radixReadingGeneratorDialog.setLocation(x, y);
		
		radixReadingGeneratorDialog.showDialog();
	}
	
	public void dispose() {
		// Does nothing when the dialog was never created.
		if (radixReadingGeneratorDialog != null) {
			radixReadingGeneratorDialog.dispose();
			radixReadingGeneratorDialog = null;
		}
	}
	
}
