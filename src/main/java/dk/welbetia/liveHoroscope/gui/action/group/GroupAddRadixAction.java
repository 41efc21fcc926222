/*
 * Adds horoscopes to the group by first opening the group tab when it is missing. It then passes
 * the same event to the group data panel's add handler.
 */
package dk.welbetia.liveHoroscope.gui.action.group;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.action.panel.GroupPanelAction;
import dk.welbetia.liveHoroscope.gui.panel.main.MainPanelKind;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Tilføjer horoskoper (Radix Data filer eller hele kataloger) til gruppen.
 */
public class GroupAddRadixAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private final LiveHoroscope gui;

	public GroupAddRadixAction(LiveHoroscope gui) {
		super("Tilføj horoskoper til gruppen...");
		this.gui = gui;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		// The tab is opened before the add, so the group panel tab exists when horoscopes are
		// added to it.
		if (!gui.getMainTabbedPane().tabExists(MainPanelKind.group)) {
			new GroupPanelAction(gui).actionPerformed(ev);
		}
		gui.getGroupDataPanel().addBtnAction(ev);
	}
}
