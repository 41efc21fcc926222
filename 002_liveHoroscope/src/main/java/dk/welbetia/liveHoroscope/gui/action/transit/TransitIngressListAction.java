/*
 * Shows the transit ingress list dialog, creating it on the first action event and reusing that
 * instance on later ones. Calling dispose releases the dialog and resets the field, so a later
 * event creates a fresh dialog.
 */
package dk.welbetia.liveHoroscope.gui.action.transit;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.dialog.TransitIngressListDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class TransitIngressListAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Null before the first action event and after each dispose.
	 */
	private TransitIngressListDialog transitIngressListDialog;

	public TransitIngressListAction(LiveHoroscope gui) {
		super("Transit Ingress Liste");
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		if (transitIngressListDialog == null) {
			transitIngressListDialog = new TransitIngressListDialog();
		}
		transitIngressListDialog.showDialog();
	}

	/**
	 * Does nothing when the dialog was never created or is already released.
	 */
	public void dispose() {
		if (transitIngressListDialog != null) {
			transitIngressListDialog.dispose();
			transitIngressListDialog = null;
		}
	}
}
