package dk.welbetia.liveHoroscope.gui.action.analysis;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.dialog.TransitPlanetAspectListDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class TransitPlanetAspectListAction extends AbstractAction {

	private static final long serialVersionUID = 1L;
	private TransitPlanetAspectListDialog transitPlanetAspectListDialog;

	/**
	 * The constructor for the action to open the transit planet aspect list dialog
	 * @param gui The instance of the main LiveHoroscope window
	 */
	public TransitPlanetAspectListAction(LiveHoroscope gui) {
		super("Transit Planet Aspekt Liste");
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		// The dialog is created on the first call and reused until dispose clears it.
		if (transitPlanetAspectListDialog == null) {
			transitPlanetAspectListDialog = new TransitPlanetAspectListDialog();
		}
		
		transitPlanetAspectListDialog.showDialog();		
	}
	
	/**
	 * Releases the dialog and clears the field, so the next action creates a fresh one. A second
	 * call does nothing.
	 */
	public void dispose() {
		if (transitPlanetAspectListDialog != null) {
			transitPlanetAspectListDialog.dispose();
			transitPlanetAspectListDialog = null;
		}
	}
}
