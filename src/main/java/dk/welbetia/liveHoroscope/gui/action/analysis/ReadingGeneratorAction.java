/*
 * Opens the reading generator dialog centred on the screen. The dialog is created on first use and
 * the same instance is reused on later invocations. After dispose releases it, the next invocation
 * builds a new one.
 */
package dk.welbetia.liveHoroscope.gui.action.analysis;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.dialog.ReadingGeneratorDialog;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ReadingGeneratorAction extends AbstractAction {

	private static final long serialVersionUID = 1L;
	/**
	 * Null until the first actionPerformed, and again after dispose.
	 */
	private ReadingGeneratorDialog readingGeneratorDialog;

	/**
	 * The constructor for the action to open the reading generator dialog
	 * @param gui The instance of the main LiveHoroscope window
	 */
	public ReadingGeneratorAction(LiveHoroscope gui) {
		// The gui argument is not stored; only the action name is set.
		super("Tydning");
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		if (readingGeneratorDialog == null) {
			readingGeneratorDialog = new ReadingGeneratorDialog();
		}

		// Centres by the dialog's current size. For example, a 1920x1080 screen and a 600x400
		// dialog give x = (1920-600)/2 = 660 and y = (1080-400)/2 = 340.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = readingGeneratorDialog.getSize();
		int x = (screenSize.width - dialogSize.width) / 2;
		int y = (screenSize.height - dialogSize.height) / 2;
		readingGeneratorDialog.setLocation(x, y);

		readingGeneratorDialog.showDialog();
	}

	public void dispose() {
		if (readingGeneratorDialog != null) {
			readingGeneratorDialog.dispose();
			// Clearing the field makes the next actionPerformed create a new dialog rather than
			// reuse the disposed one.
			readingGeneratorDialog = null;
		}
	}
}
