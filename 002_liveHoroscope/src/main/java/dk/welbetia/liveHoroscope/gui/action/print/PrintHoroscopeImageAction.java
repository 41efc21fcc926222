/*
 * Builds a printable drawing of the main horoscope and sends it to a printer the user picks. On
 * each action it reads the GUI's presentation, horoscope, radix and forecast documents. It bundles
 * the last three into a HoroscopeContext and draws them with DrawHoroscope, styled by the
 * presentation config. HoroscopePrintable wraps the drawing and prints it with the GUI's page
 * format.
 */
package dk.welbetia.liveHoroscope.gui.action.print;

import dk.welbetia.liveHoroscope.astro.context.HoroscopeContext;
import dk.welbetia.liveHoroscope.config.ForecastData;
import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.config.HoroscopeConfig;
import dk.welbetia.liveHoroscope.config.PresentationConfig;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.document.Document;
import dk.welbetia.liveHoroscope.gui.draw.main.DrawHoroscope;
import dk.welbetia.liveHoroscope.gui.print.HoroscopePrintable;

import java.awt.event.ActionEvent;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.AbstractAction;

/**
 * Action til udskrivning af horoscope
 */
public class PrintHoroscopeImageAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	/** GUI */
	private LiveHoroscope gui;
	

	/**
	 * Konstruktoren opretter action
	 * 
	 * @param gui
	 */
	public PrintHoroscopeImageAction(LiveHoroscope gui) {
		super("Udskriv Horoskoptegning...");
		this.gui = gui;
	}

	
	@Override
	public void actionPerformed(ActionEvent ev) {

		// A new printer job is fetched on every click, so nothing from an earlier print carries
		// over.
		PrinterJob pj = PrinterJob.getPrinterJob();

		Document<PresentationConfig> presentationConfigDocument = gui.getMainPresentationConfigDoc();
		Document<HoroscopeConfig> horoscopeConfigDocument = gui.getMainHoroscopeConfigDoc();
		Document<RadixData> radixDataDocument = gui.getMainRadixDataDocument();
		Document<ForecastData> forecastDataDocument = gui.getMainForecastDataDoc();
		
		HoroscopeContext horoscopeContext =
				HoroscopeContext.of(horoscopeConfigDocument, radixDataDocument, forecastDataDocument);
		
		DrawHoroscope drawHoroscope = new DrawHoroscope(presentationConfigDocument, horoscopeContext);
		HoroscopePrintable rp = new HoroscopePrintable(drawHoroscope);
		
		PageFormat pf = gui.getPageFormat();
		// The printable and page format must be set before the dialog opens, because print() uses
		// them.
		pj.setPrintable(rp, pf);
		
		// printDialog returns false when the user cancels, and then nothing is printed.
		if (pj.printDialog()) {
			try {
				pj.print();
			} catch (PrinterException e) {
				// A printing failure is only written to standard output; the user gets no message.
				System.out.println(e);
			}
		}
	}
}
