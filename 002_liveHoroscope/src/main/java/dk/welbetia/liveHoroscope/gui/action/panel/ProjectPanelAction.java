package dk.welbetia.liveHoroscope.gui.action.panel;

import dk.welbetia.liveHoroscope.astro.model.project.ProjectConfig;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.panel.input.InputPanelKind;
import dk.welbetia.liveHoroscope.gui.panel.input.InputTabbedPane;
import dk.welbetia.liveHoroscope.gui.panel.input.ProjectDataPanel;
import dk.welbetia.liveHoroscope.gui.panel.main.MainPanelKind;
import dk.welbetia.liveHoroscope.gui.panel.main.MainTabbedPane;
import dk.welbetia.liveHoroscope.gui.panel.main.ProjectHoroscopePanel;
import dk.welbetia.liveHoroscope.gui.util.MessageLinePrinter;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

/**
 * Viser/skjuler projekt tab.
 */
public class ProjectPanelAction extends AbstractAction implements MessageLinePrinter {

	private static final long serialVersionUID = 1L;

	public static final String TAB_TITLE = "Projekt";

	/** Live Horoscope GUI */
	private LiveHoroscope gui;
	
	
	/**
	 * Konstruktoren opretter action til visning af projekt tab.
	 * 
	 * @param gui
	 */
	public ProjectPanelAction(LiveHoroscope gui) {
		super(TAB_TITLE);

		this.gui = gui;
	}

	
	@Override
	public void actionPerformed(ActionEvent e) {

		InputTabbedPane inputTabbedPane = gui.getInputTabbedPane();
		MainTabbedPane mainTabbedPane = gui.getMainTabbedPane();
		
		// Whether the main tab exists decides the toggle. Both tabs are added and removed
		// together, so the input tab is expected to be present whenever the main tab is.
		if (mainTabbedPane.tabExists(MainPanelKind.project)) {
            //Remove tab from main panel
			mainTabbedPane.removeTab(MainPanelKind.project);
            //Remove tab from input panel
			inputTabbedPane.removeTab(InputPanelKind.project);
		} else {
			//Setup GUI panel
			ProjectDataPanel projectDataPanel = gui.getProjectDataPanel();
			// Each showing builds a new horoscope panel with a fresh ProjectConfig, so chart
			// settings from an earlier showing are not kept. The data panel comes from the GUI,
			// and its model is passed to the horoscope.
			projectDataPanel.setBorder(BorderFactory.createEtchedBorder());
				
			//Add GUI panel to input panel
			inputTabbedPane.addTab(InputPanelKind.project, projectDataPanel);

			//Setup horoscope
			ProjectHoroscopePanel projectHoroscopePane =
					new ProjectHoroscopePanel(projectDataPanel.getModel(), new ProjectConfig());
			
			//Insert horoscope in a scrollable panel
			JScrollPane scrollableHoroscopePanel = new JScrollPane(projectHoroscopePane);

			//Insert scrollable horoscope in main panel
			mainTabbedPane.addTab(MainPanelKind.project, scrollableHoroscopePanel);
		}
	}
	

	@Override
	public boolean messageEnabled() {
		return true;
	}

}
