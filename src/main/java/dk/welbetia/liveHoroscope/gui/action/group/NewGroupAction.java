/*
 * Starts an empty group by calling the group panel's remove-all handler, then opens the group tab
 * if it is not already there.
 */
package dk.welbetia.liveHoroscope.gui.action.group;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.action.panel.GroupPanelAction;
import dk.welbetia.liveHoroscope.gui.panel.main.MainPanelKind;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Starter en ny, tom gruppe og viser gruppepanelet.
 */
public class NewGroupAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private final LiveHoroscope gui;

	public NewGroupAction(LiveHoroscope gui) {
		super("Ny Gruppe");
		this.gui = gui;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		// Clearing happens before the tab check, so the group is emptied even when its tab already
		// exists.
		gui.getGroupDataPanel().remAllBtnAction(ev);
		if (!gui.getMainTabbedPane().tabExists(MainPanelKind.group)) {
			new GroupPanelAction(gui).actionPerformed(ev);
		}
	}
}
