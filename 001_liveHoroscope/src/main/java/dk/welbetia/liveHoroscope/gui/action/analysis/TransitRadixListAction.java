/*
 * Swing action that lazily creates one dialog and shows it on each invocation. dispose releases
 * the dialog and clears the reference so that the next invocation starts a new one.
 */
package dk.welbetia.liveHoroscope.gui.action.analysis;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.dialog.TransitRadixListDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class TransitRadixListAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	private TransitRadixListDialog transitRadixListDialog;
	
	public TransitRadixListAction(LiveHoroscope gui) {
		super("Transit Radix Liste");
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		if (transitRadixListDialog == null) {
			transitRadixListDialog = new TransitRadixListDialog();
		}
		transitRadixListDialog.showDialog();
	}

	/**
	 * Safe to call repeatedly or before first use, since the null check skips the call when no
	 * dialog exists.
	 */
	public void dispose() {
		if (transitRadixListDialog != null) {
			transitRadixListDialog.dispose();
			transitRadixListDialog = null;
		}
	}

}
