/*
 * Swing action that shows a lazily created dialog, built once from the main prediction chart
 * calculator document obtained through the LiveHoroscope singleton and reused afterwards.
 */
package dk.welbetia.liveHoroscope.gui.action.analysis;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.dialog.OneYearPredictionAspectBarsDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class OneYearPredictionAspectBarsAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	private OneYearPredictionAspectBarsDialog oneYearPredictionAspectBarsDialog;
	
	public OneYearPredictionAspectBarsAction(LiveHoroscope gui) {
		super("1 \u00e5rs Prognose Aspekter");
	}
	
	@Override
	public void actionPerformed(ActionEvent ev) {
		// The document is fetched only on first creation, so the reused dialog keeps the document
		// object returned at that moment.
		if (oneYearPredictionAspectBarsDialog == null) {
			oneYearPredictionAspectBarsDialog = new OneYearPredictionAspectBarsDialog(LiveHoroscope.getInstance().getMainPredictionChartCalculatorDocument());
		}
		oneYearPredictionAspectBarsDialog.showDialog();
	}

}
