/*
 * Swing action that builds a single update dialog on its first invocation and shows that same
 * instance every time it fires, so whatever state the dialog holds carries over between openings.
 */
package dk.welbetia.liveHoroscope.gui.action;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.dialog.UpdateGeonamesDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class UpdateGeonamesAction extends AbstractAction {
	private static final long serialVersionUID = 1L;
	
	private UpdateGeonamesDialog updateGeonamesDialog;
	
	public UpdateGeonamesAction(LiveHoroscope gui) {
		super("Opdater Geografiske Filer...");
	}
	
	@Override
	public void actionPerformed(ActionEvent ev) {
		if (updateGeonamesDialog == null) {
			updateGeonamesDialog = new UpdateGeonamesDialog();
		}
		updateGeonamesDialog.showDialog();
	}

}
