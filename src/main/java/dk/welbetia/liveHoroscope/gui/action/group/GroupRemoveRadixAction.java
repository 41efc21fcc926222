/*
 * Removes the selected horoscope from the group through the group panel's remove handler. When
 * nothing is selected, it only shows a message.
 */
package dk.welbetia.liveHoroscope.gui.action.group;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.panel.input.GroupDataPanel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * Fjerner det valgte horoskop fra gruppen.
 */
public class GroupRemoveRadixAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private final LiveHoroscope gui;

	public GroupRemoveRadixAction(LiveHoroscope gui) {
		super("Fjern valgte horoskop fra gruppen");
		this.gui = gui;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		GroupDataPanel groupDataPanel = gui.getGroupDataPanel();
		// With no selected horoscope, the user is told to choose one first and the group is left
		// unchanged; remBtnAction is reached only with a selection.
		if (groupDataPanel.getModel().getSelectedRadix() == null) {
			JOptionPane.showMessageDialog(gui,
					"Vælg først det horoskop i gruppen, der skal fjernes.",
					"Fjern horoskop fra gruppen",
					JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		groupDataPanel.remBtnAction(ev);
	}
}
