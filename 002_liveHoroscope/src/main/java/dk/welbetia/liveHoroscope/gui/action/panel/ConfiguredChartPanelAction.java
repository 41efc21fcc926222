/*
 * Toggles the configured-chart tab in the main tabbed pane. Each action event checks whether that
 * tab exists and then either removes it or builds a new panel from the main window's presentation
 * config, horoscope config, radix data and forecast data documents. The new panel is wrapped in a
 * scroll pane and added, so repeated triggers alternate between showing and hiding the tab.
 */
package dk.welbetia.liveHoroscope.gui.action.panel;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.panel.main.ConfiguredChartPanel;
import dk.welbetia.liveHoroscope.gui.panel.main.MainPanelKind;
import dk.welbetia.liveHoroscope.gui.panel.main.MainTabbedPane;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JScrollPane;

public class ConfiguredChartPanelAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	public static final String TAB_TITLE =  "KonfigHoroskop";

	private LiveHoroscope gui;

	public ConfiguredChartPanelAction(LiveHoroscope gui) {
		super(TAB_TITLE);
		this.gui = gui;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		MainTabbedPane mainTabbedPane = gui.getMainTabbedPane();
		if (mainTabbedPane.tabExists(MainPanelKind.configured)) {
			mainTabbedPane.removeTab(MainPanelKind.configured);
		} else {
			// A new panel is built on every open, so a closed and reopened tab never reuses the
			// previous panel instance.
			ConfiguredChartPanel configuredChartPane = new ConfiguredChartPanel(gui.getMainPresentationConfigDoc(),gui.getMainHoroscopeConfigDoc(),gui.getMainRadixDataDocument(),gui.getMainForecastDataDoc());
			JScrollPane scrollableConfiguredChartPane = new JScrollPane(configuredChartPane);
			mainTabbedPane.addTab(MainPanelKind.configured,scrollableConfiguredChartPane);
		}
	}

	/**
	 * Debug helper that prefixes the formatted message with the runtime class name.
	 */
	protected void out(String format, Object... args) {
		System.out.println(this.getClass().getName()+": "+String.format(format, args));
	}

}
