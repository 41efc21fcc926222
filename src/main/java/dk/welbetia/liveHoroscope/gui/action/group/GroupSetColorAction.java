/*
 * Lets the user set the color of the selected group horoscope with a color picker. The picker
 * opens only when a horoscope is selected.
 */
package dk.welbetia.liveHoroscope.gui.action.group;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.dialog.ColorPickerDialog;
import dk.welbetia.liveHoroscope.gui.panel.input.GroupDataPanel;

import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * Lader brugeren vælge farven for det valgte horoskop i gruppen.
 */
public class GroupSetColorAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private final LiveHoroscope gui;

	public GroupSetColorAction(LiveHoroscope gui) {
		super("Vælg farve for horoskop i gruppen...");
		this.gui = gui;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		GroupDataPanel groupDataPanel = gui.getGroupDataPanel();
		// Without a selection, a message is shown and the method returns before any picker opens.
		if (groupDataPanel.getModel().getSelectedRadix() == null) {
			JOptionPane.showMessageDialog(gui,
					"Vælg først det horoskop i gruppen, der skal have en ny farve.",
					"Farve for horoskop i gruppen",
					JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		// A new picker dialog is built on each invocation.
		Color color = new ColorPickerDialog().showColorPicker();
		// A null result leaves the horoscope's color as it was.
		if (color != null) {
			groupDataPanel.setSelectedNatiColor(color);
		}
	}
}
