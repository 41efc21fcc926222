package dk.welbetia.liveHoroscope.gui.action.transit;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.dialog.PlanetDeclinationGraphDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Plotter dagligt forløb af planet deklination over en periode.
 */
public class PlanetDeclinationGraphAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	/** Planet Deklination Graf Action dialog */
	private PlanetDeclinationGraphDialog planetDeclinationGraphDialog;

	public PlanetDeclinationGraphAction(LiveHoroscope gui) {
		super("Vis Planet Deklination Graf");
	}

	
	@Override
	public void actionPerformed(ActionEvent ev) {
		// The dialog is made lazily on the first call and shown again on later calls, so it keeps
		// its state until dispose.
		if (planetDeclinationGraphDialog == null) {
			planetDeclinationGraphDialog = new PlanetDeclinationGraphDialog();
		}
		planetDeclinationGraphDialog.showDialog();
	}

	/**
	 * Smid ressourcer til side og lad det ryddes op af system garbage collector.
	 */
	public void dispose() {
		if (planetDeclinationGraphDialog != null) {
			planetDeclinationGraphDialog.dispose();
			// Setting the field to null lets a later action build a fresh dialog after dispose.
			planetDeclinationGraphDialog = null;
		}
	}
}
