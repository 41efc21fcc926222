/*
 * Swing action that lazily creates and shows a single dialog. dispose releases that dialog and
 * clears the field, so the next invocation builds a fresh dialog rather than reusing the released
 * one.
 */
package dk.welbetia.liveHoroscope.gui.action.analysis;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.dialog.StarListDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class StarListAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	private StarListDialog starListDialog;
	
	public StarListAction(LiveHoroscope gui) {
		super("Stjerne Liste");
	}
	
	@Override
	public void actionPerformed(ActionEvent ev) {
		if (starListDialog == null) {
			starListDialog = new StarListDialog();
		}
		starListDialog.showDialog();
	}

	public void dispose() {
		if (starListDialog != null) {
			starListDialog.dispose();
			starListDialog = null;
		}
	}
}
