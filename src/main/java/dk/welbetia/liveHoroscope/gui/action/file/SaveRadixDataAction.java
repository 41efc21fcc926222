package dk.welbetia.liveHoroscope.gui.action.file;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Gemmer horoskopet (Radix Data) i sin fil; findes der ingen fil, vælges en ny.
 */
public class SaveRadixDataAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private final LiveHoroscope gui;

	public SaveRadixDataAction(LiveHoroscope gui) {
		super("Gem horoskop");
		this.gui = gui;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		// The main window saves to the existing file, or asks for one if there is none.
		gui.saveRadixData();
	}
}
