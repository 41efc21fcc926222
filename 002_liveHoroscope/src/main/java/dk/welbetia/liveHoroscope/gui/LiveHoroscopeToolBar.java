package dk.welbetia.liveHoroscope.gui;

import dk.welbetia.liveHoroscope.gui.action.toolbar.ShowForecastToolBarButton;
import dk.welbetia.liveHoroscope.gui.action.toolbar.ShowRadixToolBarButton;

import javax.swing.JToolBar;

public class LiveHoroscopeToolBar extends JToolBar {

	private static final long serialVersionUID = 1L;

	/**
	 * The constructor of the LiveHoroscope main window toolbar object
	 * @param gui The instance of the main application object used for configuring the toolbar
	 */
	public LiveHoroscopeToolBar(LiveHoroscope gui) {
		
		// Keeps the toolbar fixed in the window, so it cannot be dragged out.
		this.setFloatable(false);
		
		// The order of the add calls sets the left-to-right order of the buttons.
		this.add(new ShowRadixToolBarButton(gui));
		this.add(new ShowForecastToolBarButton(gui));
	}
}
