/*
 * Displays the synastry scoring generator dialog, built on the first action and reused after that.
 * Before each display it is centred on the screen, and dispose() releases it and resets the field
 * so the next action constructs it again.
 */
package dk.welbetia.liveHoroscope.gui.action.analysis;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.dialog.SynastryScoringGeneratorDialog;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class SynastryScoringGeneratorAction extends AbstractAction {

	private static final long serialVersionUID = 1L;
	/**
	 * Null until first needed and again once dispose() has run; otherwise the single shared
	 * dialog.
	 */
	private SynastryScoringGeneratorDialog synastryScoringGeneratorDialog;

	/**
	 * The constructor for the action to open the synastry scoring generator dialog
	 * @param gui The instance of the main LiveHoroscope window
	 */
	public SynastryScoringGeneratorAction(LiveHoroscope gui) {
		super("Synastri Scoring");
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		if (synastryScoringGeneratorDialog == null) {
			synastryScoringGeneratorDialog = new SynastryScoringGeneratorDialog();
		}
		
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dialogSize = synastryScoringGeneratorDialog.getSize();
        // Centres from the size the dialog has right now: a 1080-high screen and a 500-high dialog
        // give y = 290.
        int x = (screenSize.width - dialogSize.width) / 2;
        int y = (screenSize.height - dialogSize.height) / 2;
        synastryScoringGeneratorDialog.setLocation(x, y);
		
		synastryScoringGeneratorDialog.showDialog();
	}
	
	public void dispose() {
		// Safe to call when nothing was opened, since the null check then skips everything.
		if (synastryScoringGeneratorDialog != null) {
			synastryScoringGeneratorDialog.dispose();
			synastryScoringGeneratorDialog = null;
		}
	}
	
}
