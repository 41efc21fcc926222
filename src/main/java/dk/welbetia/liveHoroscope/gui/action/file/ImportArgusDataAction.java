package dk.welbetia.liveHoroscope.gui.action.file;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Viser dialogen der importerer fødselsdata fra ARGUS NFI filer som Radix Data filer.
 */
public class ImportArgusDataAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private final LiveHoroscope gui;

	public ImportArgusDataAction(LiveHoroscope gui) {
		super("Importer ARGUS data...");
		this.gui = gui;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		// The dialog comes from the main window, and this action only shows it.
		gui.getArgusNfiDialog().showDialog();
	}
}
