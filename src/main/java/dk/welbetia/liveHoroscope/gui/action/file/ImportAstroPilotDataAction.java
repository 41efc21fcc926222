package dk.welbetia.liveHoroscope.gui.action.file;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Viser dialogen der importerer fødselsdata fra AstroPilot CSV filer som Radix Data filer.
 */
public class ImportAstroPilotDataAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private final LiveHoroscope gui;

	public ImportAstroPilotDataAction(LiveHoroscope gui) {
		super("Importer AstroPilot data...");
		this.gui = gui;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		// The AstroPilot import dialog is shown with setVisible, not with showDialog like the
		// ARGUS import.
		gui.getAstroPilotCsvDialog().setVisible(true);
	}
}
