package dk.welbetia.liveHoroscope.gui.action.group;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Fjerner valget af horoskop i gruppen, så alle gruppens horoskoper vises ligeværdigt.
 */
public class GroupClearSelectionAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private final LiveHoroscope gui;

	public GroupClearSelectionAction(LiveHoroscope gui) {
		super("Fjern Valg i gruppen");
		this.gui = gui;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		// Only the selection is cleared, and the group keeps all its horoscopes.
		gui.getGroupDataPanel().clearSelectionAction(ev);
	}
}
