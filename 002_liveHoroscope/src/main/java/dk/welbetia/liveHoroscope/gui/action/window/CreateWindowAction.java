/*
 * Opens a new chart window that starts from the current contents of the main window's presentation
 * config, horoscope config, radix data and forecast data documents. Each content value is wrapped
 * in a new Document, the four documents feed a HoroscopeComponent, and that component is set as
 * the chart of a SingleChartFrame. The frame is then handed to the window manager.
 */
package dk.welbetia.liveHoroscope.gui.action.window;

import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.config.ForecastData;
import dk.welbetia.liveHoroscope.config.HoroscopeConfig;
import dk.welbetia.liveHoroscope.config.PresentationConfig;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.component.HoroscopeComponent;
import dk.welbetia.liveHoroscope.gui.document.Document;
import dk.welbetia.liveHoroscope.gui.window.SingleChartFrame;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class CreateWindowAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private LiveHoroscope gui;

	public CreateWindowAction(LiveHoroscope gui) {
		super("Nyt horoskop vindue");
		this.gui = gui;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		// Each getContent result is cast, so a main document holding a different type fails here
		// with a ClassCastException before any window is built.
		PresentationConfig pc = (PresentationConfig)gui.getMainPresentationConfigDoc().getContent();
		HoroscopeConfig cc = (HoroscopeConfig)gui.getMainHoroscopeConfigDoc().getContent();
		RadixData rd = (RadixData)gui.getMainRadixDataDocument().getContent();
		ForecastData fd = (ForecastData)gui.getMainForecastDataDoc().getContent();

		// The frame receives new Document wrappers built from the current contents, not the main
		// documents themselves.
		Document<PresentationConfig> pcd = Document.of(pc);
		Document<HoroscopeConfig> ccd = Document.of(cc);
		Document<RadixData> rdd = Document.of(rd);
		Document<ForecastData> fdd = Document.of(fd);

		HoroscopeComponent component = new HoroscopeComponent(pcd, ccd, rdd, fdd);
		SingleChartFrame frame = new SingleChartFrame();
		frame.setChart(component);

		// The frame is only handed to the window manager; this action keeps no reference to it.
		gui.getWindowManager().add(frame);
	}

}
