/*
 * Toggles the ACp timeline view. One click adds the timeline input tab and a scrollable
 * AcProgressTimeLinePanel tab in the main pane; the next click removes both. Only the presence of
 * the main tab is checked, and each opening builds a new panel from the main prediction calculator
 * and radix data documents.
 */
package dk.welbetia.liveHoroscope.gui.action.panel;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.panel.main.AcProgressTimeLinePanel;
import dk.welbetia.liveHoroscope.gui.panel.main.MainPanelKind;
import dk.welbetia.liveHoroscope.gui.panel.main.MainTabbedPane;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JScrollPane;

public class AcProgressTimeLinePanelAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	public static final String TAB_TITLE = "ACp Tidslinje";

	private LiveHoroscope gui;

	public AcProgressTimeLinePanelAction(LiveHoroscope gui) {
		super(TAB_TITLE);
		this.gui = gui;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {

		MainTabbedPane mainTabbedPane = gui.getMainTabbedPane();

		// The main tab alone decides which way the toggle goes, and the timeline input tab is
		// created before the panel is built.
		if (mainTabbedPane.tabExists(MainPanelKind.acProgressiveTimeLine)) {
			mainTabbedPane.removeTab(MainPanelKind.acProgressiveTimeLine);
			/*
			 * Remove the timeline input tab, if present.
			 */
			LiveHoroscope.getInstance().removeTimeLineInputTabIfExists();
		}
		else {
			/*
			 * Create the timeline input tab, if not already present.
			 */
			LiveHoroscope.getInstance().createTimeLineInputTabIfNotExists();
			/*
			 * Create and add new AcProgressTimeLinePanel tab.
			 */
			AcProgressTimeLinePanel acProgressTimeLinePane = new AcProgressTimeLinePanel(
					gui.getMainPredictionChartCalculatorDocument(),
					gui.getMainRadixDataDocument());

			// Wrapping the panel in a scroll pane lets it be larger than the visible tab area.
			JScrollPane scrollableTimeLinePanel = new JScrollPane(acProgressTimeLinePane);

			mainTabbedPane.addTab(MainPanelKind.acProgressiveTimeLine, scrollableTimeLinePanel);
		}
	}
	
	protected void out(String format, Object... args) {
		System.out.println(getClass().getName() + ": " + String.format(format, args));
	}
}
