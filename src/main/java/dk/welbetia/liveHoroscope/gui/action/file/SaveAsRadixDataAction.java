/*
 * Leaves saving under a new file name wholly to the main window's saveAsRadixData; the action
 * keeps only a reference to that window.
 */
package dk.welbetia.liveHoroscope.gui.action.file;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Gemmer horoskopet (Radix Data) i en ny fil.
 */
public class SaveAsRadixDataAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private final LiveHoroscope gui;

	public SaveAsRadixDataAction(LiveHoroscope gui) {
		super("Gem horoskop som...");
		this.gui = gui;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		gui.saveAsRadixData();
	}
}
