/*
 * Runs each Udskriv menu action against the system's default print service and inspects the
 * printed page. print() starts the action, presses Print in its dialog, and then polls the user's
 * PDF folder for a new file whose length has stopped changing. It renders the first page of that
 * file to an image with Ghostscript, and assertChart checks the page size and that the page is not
 * blank. The group test first loads two members through the group add action, and the page setup
 * test changes the shared page format and then puts the default page back.
 */
package dk.welbetia.liveHoroscope.gui.action.print;

import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.await;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.button;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.dialog;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.find;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.findButton;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.gui;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.later;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.onEdt;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.pixels;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.radix;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.shownWindow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;
import javax.print.PrintServiceLookup;
import javax.swing.Action;
import javax.swing.JFileChooser;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import dk.welbetia.liveHoroscope.astro.model.data.PredictionData;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.action.group.GroupAddRadixAction;
import dk.welbetia.liveHoroscope.gui.draw.DrawGroupHoroscope;
import dk.welbetia.liveHoroscope.gui.util.GroupDataModel;

/**
 * The Udskriv menu, printing to the stand-in printer that stubs/printer/up.sh sets up (CUPS with cups-pdf as the
 * default printer): each job's print dialog answered with Print, and the PDF that cups-pdf writes (into ~/PDF of
 * the user) rendered with Ghostscript (which cups-pdf uses) and looked at.
 */
class PrintActionsTest {

	private static LiveHoroscope gui;

	@BeforeAll
	static void persons() throws Exception {
		gui = gui();
		// Every print test needs a default printer; without one, the class fails here with a clear
		// message instead of waiting for a PDF that never comes.
		assertTrue(PrintServiceLookup.lookupDefaultPrintService() != null, "a default printer (stubs/printer/up.sh)");
		onEdt(() -> {
			gui.getMainRadixDataDocument().setContent(radix("Anna Jensen", "1985-05-10T20:30:00Z"));
			gui.getMainPredictionDataDocument().setContent(PredictionData.of("Prognose", LocalDateTime.of(2030, 12, 15, 12, 0)));
			gui.getMainSynastryRadixDataDocument().setContent(radix("Bo Hansen", "1982-08-10T20:30:00Z"));
		});
	}

	@Test
	void pageSetupKeepsTheChosenOrientation() throws Exception {
		// The page format must start in portrait, so the switch to landscape can be seen.
		assertEquals(PageFormat.PORTRAIT, gui.getPageFormat().getOrientation());
		CountDownLatch done = later(PageSetupAction.class);
		// The page setup dialog is found by its Landscape button, since no window type is used to
		// find it.
		Window dialog = dialogWithButton("Landscape");
		onEdt(() -> {
			button(dialog, "Landscape").doClick();
			button(dialog, "OK").doClick();
		});
		await(done);
		try {
			assertEquals(PageFormat.LANDSCAPE, gui.getPageFormat().getOrientation());
		} finally {
			// The printer job's default page is put back even when the assertion fails, so later
			// tests print with the default format.
			gui.setPageFormat(PrinterJob.getPrinterJob().defaultPage());
		}
	}

	@Test
	void radixChartIsPrinted() throws Exception {
		assertChart(print(PrintRadixChartAction.class));
	}

	@Test
	void predictionChartIsPrinted() throws Exception {
		assertChart(print(PrintPredictionChartAction.class));
	}

	@Test
	void mcTimeLineIsPrinted() throws Exception {
		assertChart(print(PrintMcTimeLineChartAction.class));
	}

	@Test
	void acTimeLineIsPrinted() throws Exception {
		assertChart(print(PrintAcTimeLineChartAction.class));
	}

	@Test
	void synastryChartIsPrinted() throws Exception {
		assertChart(print(PrintSynastryChartAction.class));
	}

	@Test
	void classificationChartIsPrinted() throws Exception {
		assertChart(print(PrintClassificationChartAction.class));
	}

	@Test
	void groupChartIsPrintedWithTheMembersInTheirColours() throws Exception {
		File dir = new File(gui.getHoroscopeDir(), "udskrifttest");
		dir.mkdirs();
		File anna = new File(dir, "Anna.radixData");
		File carl = new File(dir, "Carl.radixData");
		radix("Anna", "1958-04-11T06:30:00Z").toXml(anna);
		radix("Carl", "1990-12-01T18:05:00Z").toXml(carl);
		onEdt(() -> gui.getGroupDataPanel().remAllBtnAction(null));
		later(GroupAddRadixAction.class);
		Window chooser = dialog(JFileChooser.class);
		onEdt(() -> {
			JFileChooser fileChooser = find(chooser, JFileChooser.class);
			fileChooser.setCurrentDirectory(dir);
			fileChooser.setSelectedFiles(new File[] { anna, carl });
			fileChooser.approveSelection();
		});
		onEdt(() -> { });
		GroupDataModel group = gui.getGroupDataPanel().getModel();
		assertEquals(2, group.getGroupSize());

		BufferedImage page = print(PrintGroupChartAction.class);
		assertChart(page);
		// At 50 dpi, a length in points becomes length * 50 / 72 pixels; for example 72 points,
		// one inch, gives 50 pixels. The band (72 + HEIGHT) points high lies above the names.
		BufferedImage chart = page.getSubimage(0, 0, page.getWidth(), (72 + DrawGroupHoroscope.HEIGHT) * 50 / 72); // above the names
		for (int i = 0; i < 2; i++) {
			// Each member's colour must appear in more than 20 pixels of the printed band.
			assertTrue(pixels(chart, group.get(i).color) > 20, "member " + i + " printed in its colour");
		}
		// Empties the group again so later tests start without these members.
		onEdt(() -> gui.getGroupDataPanel().remAllBtnAction(null));
	}

	// --- helpers ---

	/** The menu item's action, its print dialog answered with Print: the page of the PDF that the printer writes. */
	private static BufferedImage print(Class<? extends Action> actionClass) throws Exception {
		File pdfDir = pdfDir();
		List<File> before = pdfs(pdfDir);
		CountDownLatch done = later(actionClass);
		Window dialog = dialogWithButton("Print");
		onEdt(() -> button(dialog, "Print").doClick());
		await(done);
		// The polling runs for at most 600 rounds; each round sleeps 100 ms, plus another 500 ms
		// when a new PDF is found, so the wait lasts at least 60 seconds before giving up.
		for (int i = 0; i < 600; i++) {
			List<File> now = pdfs(pdfDir);
			// PDFs that were there before the job are removed from the list, leaving only files
			// this job wrote.
			now.removeAll(before);
			if (!now.isEmpty()) {
				File pdf = now.get(0);
				long length = pdf.length();
				Thread.sleep(500);
				// A length that is not zero and has not changed over half a second means the PDF
				// is treated as fully written.
				if (length > 0 && length == pdf.length()) {
					return render(pdf);
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no PDF written into " + pdfDir);
	}

	/** cups-pdf writes into ~/PDF of the user who prints (Out in /etc/cups/cups-pdf.conf). */
	private static File pdfDir() throws Exception {
		String user = System.getProperty("user.name");
		// The home folder comes from the sixth colon-separated field of the /etc/passwd line whose
		// first field is the current user name.
		for (String line : Files.readAllLines(Path.of("/etc/passwd"))) {
			String[] fields = line.split(":");
			if (fields[0].equals(user)) {
				return new File(fields[5], "PDF");
			}
		}
		throw new AssertionError("no home of " + user);
	}

	private static List<File> pdfs(File dir) {
		File[] files = dir.listFiles((d, name) -> name.endsWith(".pdf"));
		// listFiles returns null when the folder does not exist yet, which counts as no PDFs; the
		// array is copied into an ArrayList so that removeAll can change the list.
		return files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
	}

	/** The first page of the PDF, rendered by Ghostscript at 50 dpi. */
	private static BufferedImage render(File pdf) throws Exception {
		File png = File.createTempFile("page", ".png");
		// -dSAFER limits file access, png16m writes a 24-bit colour PNG, -r50 sets 50 dpi, and
		// first page 1 to last page 1 renders only the first page; inheritIO sends Ghostscript's
		// output to the test console.
		Process gs = new ProcessBuilder("gs", "-q", "-dNOPAUSE", "-dBATCH", "-dSAFER", "-sDEVICE=png16m", "-r50",
				"-dFirstPage=1", "-dLastPage=1", "-sOutputFile=" + png, pdf.toString()).inheritIO().start();
		// An exit code other than 0 means Ghostscript failed, and the test stops here.
		assertEquals(0, gs.waitFor());
		BufferedImage page = ImageIO.read(png);
		png.delete();
		return page;
	}

	/** An A4 page (50 dpi) with a chart on it. */
	private static void assertChart(BufferedImage page) {
		// An A4 page, 210 x 297 mm, is about 413.4 x 584.6 pixels at 50 dpi, so 413 x 585 is
		// expected, with a delta of 1 to allow for rounding.
		assertEquals(413, page.getWidth(), 1);
		assertEquals(585, page.getHeight(), 1);
		int drawn = page.getWidth() * page.getHeight() - pixels(page, Color.WHITE);
		// More than 1% of the page must be drawn, that is more than 2416 of 241605 pixels.
		assertTrue(drawn > page.getWidth() * page.getHeight() / 100, "drawn pixels: " + drawn);
	}

	/** The shown dialog with a button of the given text. */
	private static Window dialogWithButton(String buttonText) throws Exception {
		LiveHoroscope gui = gui();
		// Any shown window other than the main window that contains a button with the given text.
		return shownWindow(window -> window != gui && findButton(window, buttonText) != null, 100, "no dialog with " + buttonText);
	}
}
