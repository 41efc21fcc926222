/*
 * Passes the action event straight to the group panel's save handler. Unlike opening or adding, it
 * does not open the group tab first.
 */
package dk.welbetia.liveHoroscope.gui.action.group;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Gemmer gruppens horoskoper og farver i en gruppe fil (.groupData).
 */
public class SaveAsGroupDataAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private final LiveHoroscope gui;

	public SaveAsGroupDataAction(LiveHoroscope gui) {
		super("Gem Gruppe som...");
		this.gui = gui;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		gui.getGroupDataPanel().saveBtnAction(ev);
	}
}
