package dk.welbetia.liveHoroscope.gui.action.transit;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.dialog.PlanetVelocityGraphDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Plotter dagligt forløb af planet hastighed over en periode.
 */
public class PlanetVelocityGraphAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	/** Planet Hastighed Graf Action dialog */
	private PlanetVelocityGraphDialog planetVelocityGraphDialog;

	public PlanetVelocityGraphAction(LiveHoroscope gui) {
		super("Vis Planet Hastighed Graf");
	}

	
	@Override
	public void actionPerformed(ActionEvent ev) {
		// The first call creates the dialog, and later calls reuse it, so its state survives
		// between openings.
		if (planetVelocityGraphDialog == null) {
			planetVelocityGraphDialog = new PlanetVelocityGraphDialog();
		}
		planetVelocityGraphDialog.showDialog();
	}

	
	/**
	 * Smid ressourcer til side og lad det ryddes op af system garbage collector.
	 */
	public void dispose() {
		if (planetVelocityGraphDialog != null) {
			planetVelocityGraphDialog.dispose();
			// Clearing the field means a later action creates a new dialog rather than the
			// disposed one.
			planetVelocityGraphDialog = null;
		}
	}
}
