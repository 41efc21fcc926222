package dk.welbetia.liveHoroscope.gui.action.analysis;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.dialog.RadixAspectOverviewDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class RadixAspectOverviewAction extends AbstractAction {

	private static final long serialVersionUID = 1L;
	private RadixAspectOverviewDialog radixAspectOverviewDialog;

	/**
	 * The constructor for the action to open the radix aspect overview dialog
	 * @param gui The instance of the main LiveHoroscope window
	 */
	public RadixAspectOverviewAction(LiveHoroscope gui) {
		super("Radix Aspekt Oversigt");
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		// The dialog is created lazily and reused until dispose clears it.
		if (radixAspectOverviewDialog == null) {
			radixAspectOverviewDialog = new RadixAspectOverviewDialog();
		}
		
		radixAspectOverviewDialog.showDialog();		
	}
	
	/**
	 * Releases the dialog and clears the field, so the next action builds a fresh one. A second
	 * call does nothing.
	 */
	public void dispose() {
		if (radixAspectOverviewDialog != null) {
			radixAspectOverviewDialog.dispose();
			radixAspectOverviewDialog = null;
		}
	}
}
