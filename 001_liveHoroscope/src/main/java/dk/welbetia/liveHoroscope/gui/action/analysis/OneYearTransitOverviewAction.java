/*
 * Swing action that creates its dialog on the first invocation and shows that same instance every
 * time afterwards; this class never disposes of or recreates it.
 */
package dk.welbetia.liveHoroscope.gui.action.analysis;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.dialog.OneYearTransitOverviewDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class OneYearTransitOverviewAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	private OneYearTransitOverviewDialog oneYearTransitOverviewDialog;
	
	public OneYearTransitOverviewAction(LiveHoroscope gui) {
		super("1 \u00e5rs Transit Oversigt");
	}
	
	@Override
	public void actionPerformed(ActionEvent ev) {
		if (oneYearTransitOverviewDialog == null) {
			oneYearTransitOverviewDialog = new OneYearTransitOverviewDialog();
		}
		oneYearTransitOverviewDialog.showDialog();
	}


}
