/*
 * Shows the planet positions dialog, creating it on the first action event and reusing it
 * afterwards. Calling dispose releases the dialog and clears the field, so the next event builds a
 * new one.
 */
package dk.welbetia.liveHoroscope.gui.action.transit;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.dialog.PlanetPositionsDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class PlanetPositionsAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until the first action event and again after dispose.
	 */
	private PlanetPositionsDialog planetPositionsDialog;

	public PlanetPositionsAction(LiveHoroscope gui) {
		super("Vis Planet Positioner");
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		if (planetPositionsDialog == null) {
			planetPositionsDialog = new PlanetPositionsDialog();
		}
		planetPositionsDialog.showDialog();
	}

	/**
	 * The null check makes repeated calls, or a call before any showing, do nothing.
	 */
	public void dispose() {
		if (planetPositionsDialog != null) {
			planetPositionsDialog.dispose();
			planetPositionsDialog = null;
		}
	}
}
