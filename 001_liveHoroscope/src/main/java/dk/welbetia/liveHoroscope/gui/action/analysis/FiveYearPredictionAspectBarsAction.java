/*
 * Swing action that shows a lazily created dialog, built once from the main prediction chart
 * calculator document fetched through the LiveHoroscope singleton and reused on every later
 * invocation.
 */
package dk.welbetia.liveHoroscope.gui.action.analysis;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.dialog.FiveYearPredictionAspectBarsDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class FiveYearPredictionAspectBarsAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	private FiveYearPredictionAspectBarsDialog fiveYearPredictionAspectBarsDialog;
	
	public FiveYearPredictionAspectBarsAction(LiveHoroscope gui) {
		super("5 \u00e5rs Prognose Aspekter");
	}
	
	@Override
	public void actionPerformed(ActionEvent ev) {
		// The document is fetched only here, so the reused dialog stays bound to whichever
		// document object the singleton returned at first use.
		if (fiveYearPredictionAspectBarsDialog == null) {
			fiveYearPredictionAspectBarsDialog = new FiveYearPredictionAspectBarsDialog(LiveHoroscope.getInstance().getMainPredictionChartCalculatorDocument());
		}
		fiveYearPredictionAspectBarsDialog.showDialog();
	}

}
