package dk.welbetia.liveHoroscope.gui.action.file;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Opretter et nyt horoskop (Radix Data) med det aktuelle tidspunkt; spørger først om ændringer skal gemmes.
 */
public class NewRadixAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private final LiveHoroscope gui;

	public NewRadixAction(LiveHoroscope gui) {
		super("Nyt horoskop");
		this.gui = gui;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		// All the work, including any question about unsaved changes, is done by the main window.
		gui.newRadixData();
	}
}
