/*
 * Toggles the horoscope tab in the main tabbed pane, which is keyed by the horoscope panel kind.
 * An existing tab is removed; otherwise a new horoscope panel is built from the main window's four
 * documents, wrapped in a scroll pane and added.
 */
package dk.welbetia.liveHoroscope.gui.action.panel;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.panel.main.HoroscopePanel;
import dk.welbetia.liveHoroscope.gui.panel.main.MainPanelKind;
import dk.welbetia.liveHoroscope.gui.panel.main.MainTabbedPane;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JScrollPane;

public class HoroscopePanelAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	public static final String TAB_TITLE =  "Horoskop";

	private LiveHoroscope gui;

	public HoroscopePanelAction(LiveHoroscope gui) {
		super(TAB_TITLE);
		this.gui = gui;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		MainTabbedPane mainTabbedPane = gui.getMainTabbedPane();
		// The tab's presence is the only state this action keeps, so a second trigger undoes the
		// first.
		if (mainTabbedPane.tabExists(MainPanelKind.horoscope)) {
			mainTabbedPane.removeTab(MainPanelKind.horoscope);
		} else {
			HoroscopePanel horoscopePane = new HoroscopePanel(gui.getMainPresentationConfigDoc(),gui.getMainHoroscopeConfigDoc(),gui.getMainRadixDataDocument(),gui.getMainForecastDataDoc());
			JScrollPane scrollableConfiguredChartPane = new JScrollPane(horoscopePane);
			mainTabbedPane.addTab(MainPanelKind.horoscope,scrollableConfiguredChartPane);
		}
	}

	/**
	 * Debug helper that prefixes the formatted message with the runtime class name.
	 */
	protected void out(String format, Object... args) {
		System.out.println(this.getClass().getName()+": "+String.format(format, args));
	}

}
