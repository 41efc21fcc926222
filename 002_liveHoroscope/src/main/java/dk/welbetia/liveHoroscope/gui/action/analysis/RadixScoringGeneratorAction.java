/*
 * Shows the radix scoring generator dialog, creating it lazily on the first action and keeping it
 * for later ones. Every action centres it on the screen first, and dispose() frees it and clears
 * the field so a later action starts over.
 */
package dk.welbetia.liveHoroscope.gui.action.analysis;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.dialog.RadixScoringGeneratorDialog;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class RadixScoringGeneratorAction extends AbstractAction {

	private static final long serialVersionUID = 1L;
	/**
	 * Stays null until the first action and becomes null again after dispose().
	 */
	private RadixScoringGeneratorDialog radixScoringGeneratorDialog;

	/**
	 * The constructor for the action to open the radix scoring generator dialog
	 * @param gui The instance of the main LiveHoroscope window
	 */
	public RadixScoringGeneratorAction(LiveHoroscope gui) {
		super("Radix Scoring");
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		if (radixScoringGeneratorDialog == null) {
			radixScoringGeneratorDialog = new RadixScoringGeneratorDialog();
		}
		
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dialogSize = radixScoringGeneratorDialog.getSize();
        // Half the leftover space on each axis, e.g. screen 1280 wide minus dialog 600 gives x =
        // 340.
        int x = (screenSize.width - dialogSize.width) / 2;
        int y = (screenSize.height - dialogSize.height) / 2;
        radixScoringGeneratorDialog.setLocation(x, y);
		
		radixScoringGeneratorDialog.showDialog();
	}
	
	public void dispose() {
		// The null check lets dispose() run before any action or twice in a row.
		if (radixScoringGeneratorDialog != null) {
			radixScoringGeneratorDialog.dispose();
			radixScoringGeneratorDialog = null;
		}
	}
}
