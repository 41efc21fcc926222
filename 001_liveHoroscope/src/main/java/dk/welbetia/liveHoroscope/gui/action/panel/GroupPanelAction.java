/*
 * Toggles group mode across two panes: the GUI's GroupDataPanel goes in as an input tab, and a
 * scrollable GroupHoroscopePanel goes in the main pane. The horoscope panel is built on the data
 * panel's model, so both views share that model. The main pane's tab decides which way the toggle
 * goes, and removing it also removes the input tab.
 */
package dk.welbetia.liveHoroscope.gui.action.panel;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.panel.input.GroupDataPanel;
import dk.welbetia.liveHoroscope.gui.panel.input.InputPanelKind;
import dk.welbetia.liveHoroscope.gui.panel.input.InputTabbedPane;
import dk.welbetia.liveHoroscope.gui.panel.main.GroupHoroscopePanel;
import dk.welbetia.liveHoroscope.gui.panel.main.MainPanelKind;
import dk.welbetia.liveHoroscope.gui.panel.main.MainTabbedPane;
import dk.welbetia.liveHoroscope.gui.util.MessageLinePrinter;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

public class GroupPanelAction extends AbstractAction implements MessageLinePrinter {

	private static final long serialVersionUID = 1L;

	public static final String TAB_TITLE = "Gruppe";

	private LiveHoroscope gui;

	public GroupPanelAction(LiveHoroscope gui) {
		super(TAB_TITLE);
		this.gui = gui;
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		/*
		 * Toggle the group input tab and the main window GroupHoroscopePanel.
		 */
		InputTabbedPane inputTabbedPane = gui.getInputTabbedPane();
		MainTabbedPane mainTabbedPane = gui.getMainTabbedPane();

		if (mainTabbedPane.tabExists(MainPanelKind.group)) {
			mainTabbedPane.removeTab(MainPanelKind.group);
			inputTabbedPane.removeTab(InputPanelKind.group);
		}
		else {
			// The data panel comes from the GUI, so the same instance and its model are added on
			// each opening, while the horoscope panel is new each time.
			GroupDataPanel groupDataPanel = gui.getGroupDataPanel();
			// The border is set again on each opening, because the same data panel instance is
			// reused.
			groupDataPanel.setBorder(BorderFactory.createEtchedBorder());
			inputTabbedPane.addTab(InputPanelKind.group, groupDataPanel);

			GroupHoroscopePanel groupHoroscopePane = new GroupHoroscopePanel(groupDataPanel.getModel());

			JScrollPane scrollableHoroscopePanel = new JScrollPane(groupHoroscopePane);
			mainTabbedPane.addTab(MainPanelKind.group, scrollableHoroscopePanel);
		}
	}

	@Override
	public boolean messageEnabled() {
		return true;
	}
}
