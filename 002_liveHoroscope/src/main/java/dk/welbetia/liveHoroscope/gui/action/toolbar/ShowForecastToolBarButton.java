/*
 * Toolbar button that shows the forecast chart. Its inline action takes the current presentation
 * config from the GUI's document. It derives a copy with ChartType.FORECAST and sets that copy
 * back as the document's content.
 */
package dk.welbetia.liveHoroscope.gui.action.toolbar;

import dk.welbetia.liveHoroscope.config.ChartType;
import dk.welbetia.liveHoroscope.config.PresentationConfig;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.document.Document;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;

/**
 * Knap for visning af prognose horoskop
 */
public class ShowForecastToolBarButton extends JButton {

	private static final long serialVersionUID = 1L;

	public ShowForecastToolBarButton(LiveHoroscope gui) {
		// The inline action captures the gui constructor parameter, so every click reads the
		// document as it stands at that moment.
		Action action = new AbstractAction("prognose") {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent ev) {
				Document<PresentationConfig> configDoc = gui.getMainPresentationConfigDoc();
				configDoc.setContent(configDoc.getContent().withChartType(ChartType.FORECAST));
			}
		};
		
		// setAction takes the button's text from the action's name, and setText then sets the same
		// text, "prognose", once more.
		setAction(action);
		setText("prognose");
		setToolTipText("Vis prognose horoskoptegning");
	}

}
