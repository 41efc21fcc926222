/*
 * Swing action that creates its dialog on the first invocation and shows that same instance on
 * every later one; this class never disposes of or recreates the dialog.
 */
package dk.welbetia.liveHoroscope.gui.action.analysis;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.dialog.FiveYearTransitOverviewDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class FiveYearTransitOverviewAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	private FiveYearTransitOverviewDialog fiveYearTransitOverviewDialog;
	
	public FiveYearTransitOverviewAction(LiveHoroscope gui) {
		super("5 \u00e5rs Transit Oversigt");
	}
	
	@Override
	public void actionPerformed(ActionEvent ev) {
		if (fiveYearTransitOverviewDialog == null) {
			fiveYearTransitOverviewDialog = new FiveYearTransitOverviewDialog();
		}
		fiveYearTransitOverviewDialog.showDialog();
	}


}
