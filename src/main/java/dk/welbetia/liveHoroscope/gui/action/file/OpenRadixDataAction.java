package dk.welbetia.liveHoroscope.gui.action.file;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Åbner en Radix Data fil og viser horoskopet; spørger først om ændringer skal gemmes.
 */
public class OpenRadixDataAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private final LiveHoroscope gui;

	public OpenRadixDataAction(LiveHoroscope gui) {
		super("Åben horoskop...");
		this.gui = gui;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		// Choosing and opening the file are both done by the main window.
		gui.openRadixData();
	}
}
