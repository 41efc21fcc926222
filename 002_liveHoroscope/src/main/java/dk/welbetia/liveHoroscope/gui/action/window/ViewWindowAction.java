/*
 * Shows the window selection dialog, creating it on the first action event and reusing the same
 * instance on every later one.
 */
package dk.welbetia.liveHoroscope.gui.action.window;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.dialog.ViewWindowDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ViewWindowAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Created lazily and kept for the action's lifetime, since nothing here releases it.
	 */
	private ViewWindowDialog viewWindowDialog;

	public ViewWindowAction(LiveHoroscope gui) {
		super("Vælg horoskop vindue...");
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		if (viewWindowDialog == null) {
			viewWindowDialog = new ViewWindowDialog();
		}
		viewWindowDialog.showDialog();
	}
}
