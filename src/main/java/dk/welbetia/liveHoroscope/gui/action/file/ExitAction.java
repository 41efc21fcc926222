/*
 * Disposes the main LiveHoroscope window; what happens on closing is left to that window's
 * dispose.
 */
package dk.welbetia.liveHoroscope.gui.action.file;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Afslutter Live Horoscope; spørger først om ændringer skal gemmes.
 */
public class ExitAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private final LiveHoroscope gui;

	public ExitAction(LiveHoroscope gui) {
		super("Afslut");
		this.gui = gui;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		gui.dispose();
	}
}
