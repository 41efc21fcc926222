/*
 * Toggles the classification view in the main tabbed pane. If its tab is present, the tab is
 * removed; otherwise a new ClassificationPanel is built on the main prediction calculator
 * document, wrapped in a scroll pane and added. Unlike the timeline actions, this action uses no
 * input tab.
 */
package dk.welbetia.liveHoroscope.gui.action.panel;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.panel.main.ClassificationPanel;
import dk.welbetia.liveHoroscope.gui.panel.main.MainPanelKind;
import dk.welbetia.liveHoroscope.gui.panel.main.MainTabbedPane;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JScrollPane;

public class ClassificationPanelAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	public static final String TAB_TITLE = "Klassifikation";

	private LiveHoroscope gui;

	public ClassificationPanelAction(LiveHoroscope gui) {
		super(TAB_TITLE);
		this.gui = gui;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {

		MainTabbedPane mainTabbedPane = gui.getMainTabbedPane();

		// Removing the tab discards the panel, so the next click builds a new one instead of
		// reusing the old one.
		if (mainTabbedPane.tabExists(MainPanelKind.classification)) {
			mainTabbedPane.removeTab(MainPanelKind.classification);
		}
		else {
			/*
			 * Create and add new ClassificationPanel tab.
			 */
			ClassificationPanel classificationPane = new ClassificationPanel(
					gui.getMainPredictionChartCalculatorDocument());

			JScrollPane scrollableClassificationPane = new JScrollPane(classificationPane);

			mainTabbedPane.addTab(MainPanelKind.classification, scrollableClassificationPane);
		}
	}
	
	protected void out(String format, Object... args) {
		System.out.println(getClass().getName() + ": " + String.format(format, args));
	}
}
