package dk.welbetia.liveHoroscope.gui.action.transit;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.dialog.PlanetPositionGraphDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Plotter dagligt forløb af planet position over en periode.
 */
public class PlanetPositionGraphAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	/** Planet Position Graf Action dialog */
	private PlanetPositionGraphDialog planetPositionGraphDialog;

	public PlanetPositionGraphAction(LiveHoroscope gui) {
		super("Vis Planet Position Graf");
	}

	
	@Override
	public void actionPerformed(ActionEvent ev) {
		// The dialog is created once on first use, and later calls show the same instance until
		// dispose.
		if (planetPositionGraphDialog == null) {
			planetPositionGraphDialog = new PlanetPositionGraphDialog();
		}
		planetPositionGraphDialog.showDialog();
	}

	
	/**
	 * Smid ressourcer til side og lad det ryddes op af system garbage collector.
	 */
	public void dispose() {
		if (planetPositionGraphDialog != null) {
			planetPositionGraphDialog.dispose();
			// With the field cleared, the action still works after dispose and builds a new
			// dialog.
			planetPositionGraphDialog = null;
		}
	}
}
