package dk.welbetia.liveHoroscope.gui.action.transit;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.dialog.FindPlanetaryNodeDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Dialog til at finde datoen for et transit planet har nået makismal deklination baneknude til bestem position.
 */
public class FindPlanetaryNodeAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	/** Find node Action dialog */
	private FindPlanetaryNodeDialog findPlanetaryNodeDialog;

	public FindPlanetaryNodeAction(LiveHoroscope gui) {
		super("Find Planet Knude");
	}

	
	@Override
	public void actionPerformed(ActionEvent ev) {
		// The dialog is created on first use and then reused, so its contents remain between
		// openings until dispose.
		if (findPlanetaryNodeDialog == null) {
			findPlanetaryNodeDialog = new FindPlanetaryNodeDialog();
		}
		findPlanetaryNodeDialog.showDialog();
	}

	
	/**
	 * Smid ressourcer til side og lad det ryddes op af system garbage collector.
	 */
	public void dispose() {
		if (findPlanetaryNodeDialog != null) {
			findPlanetaryNodeDialog.dispose();
			// Clearing the field makes the next action create a new dialog instead of reusing the
			// disposed one.
			findPlanetaryNodeDialog = null;
		}
	}
}
