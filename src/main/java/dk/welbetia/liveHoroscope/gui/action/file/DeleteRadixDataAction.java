/*
 * Checks that the current horoscope has a Radix Data file before the main window's deleteRadixData
 * is called. Without a file, only an information message is shown.
 */
package dk.welbetia.liveHoroscope.gui.action.file;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * Sletter horoskopets Radix Data fil permanent, efter bekræftelse, og opretter et nyt horoskop.
 */
public class DeleteRadixDataAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private final LiveHoroscope gui;

	public DeleteRadixDataAction(LiveHoroscope gui) {
		super("Slet horoskop...");
		this.gui = gui;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		// A null file means the horoscope was never saved, so there is nothing on disk to delete.
		if (gui.getMainRadixDataDocument().getContent().getRadixDataFile() == null) {
			JOptionPane.showMessageDialog(gui,
					"Horoskopet er ikke gemt i en Radix Data fil og kan derfor ikke slettes.",
					"Sletning af Radix Data",
					JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		gui.deleteRadixData();
	}
}
