/*
 * Opens a group file through the group panel's open handler, opening the group tab first when it
 * is missing.
 */
package dk.welbetia.liveHoroscope.gui.action.group;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.action.panel.GroupPanelAction;
import dk.welbetia.liveHoroscope.gui.panel.main.MainPanelKind;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Åbner en gruppe fil (.groupData) og viser gruppepanelet.
 */
public class OpenGroupDataAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private final LiveHoroscope gui;

	public OpenGroupDataAction(LiveHoroscope gui) {
		super("Åben Gruppe...");
		this.gui = gui;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		// The tab is created before the open handler runs, so the loaded group has its panel tab.
		if (!gui.getMainTabbedPane().tabExists(MainPanelKind.group)) {
			new GroupPanelAction(gui).actionPerformed(ev);
		}
		gui.getGroupDataPanel().openBtnAction(ev);
	}
}
