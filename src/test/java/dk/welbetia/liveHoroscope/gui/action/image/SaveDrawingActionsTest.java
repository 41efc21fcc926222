/*
 * Drives each drawing-save menu action end to end. persons() puts a radix, a prediction and a
 * synastry radix into the shared main window once. Each test then calls save(), which starts the
 * action, fills in the file chooser that appears, waits for the action to end and checks that the
 * target file is not empty. Raster files are read back with ImageIO and checked for size and ink
 * by assertDrawing, while SVG files are read as text and searched for the person names. The group
 * test first loads two members through the group add action, so that the group drawing has
 * coloured members to look for.
 */
package dk.welbetia.liveHoroscope.gui.action.image;

import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.await;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.dialog;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.find;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.gui;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.later;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.onEdt;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.pixels;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.radix;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import dk.welbetia.liveHoroscope.astro.model.data.PredictionData;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.action.group.GroupAddRadixAction;
import dk.welbetia.liveHoroscope.gui.draw.DrawGroupHoroscope;
import dk.welbetia.liveHoroscope.gui.util.GroupDataModel;

/**
 * The Tegning menu: each drawing saved through its menu item's file dialog as PNG, SVG or JPEG (Batik 1.7), with a
 * radix (Anna Jensen), a prediction and a synastry person (Bo Hansen) entered, and the file read back.
 */
class SaveDrawingActionsTest {

	/**
	 * The main window is shared by every test, and the documents set in persons() stay in it, so
	 * each test draws from that common content.
	 */
	private static LiveHoroscope gui;
	private static File dir;

	@BeforeAll
	static void persons() throws Exception {
		gui = gui();
		// All saved files go into this subfolder of the horoscope directory; mkdirs creates it
		// when missing and does nothing when it already exists.
		dir = new File(gui.getHoroscopeDir(), "tegningtest");
		dir.mkdirs();
		// The document content is set on the event dispatch thread, since Swing state should only
		// be changed there.
		onEdt(() -> {
			gui.getMainRadixDataDocument().setContent(radix("Anna Jensen", "1985-05-10T20:30:00Z"));
			gui.getMainPredictionDataDocument().setContent(PredictionData.of("Prognose", LocalDateTime.of(2030, 12, 15, 12, 0)));
			gui.getMainSynastryRadixDataDocument().setContent(radix("Bo Hansen", "1982-08-10T20:30:00Z"));
		});
	}

	@Test
	void radixChartIsSavedAsPngWithTheExtensionAdded() throws Exception {
		// The name is typed without an extension while the PNG filter is chosen, so a file named
		// anna-radix.png is expected; the action must append the filter's extension.
		File file = save(SaveRadixChartAction.class, LiveHoroscope.PNG_FILE_FILTER, "anna-radix", "anna-radix.png");
		assertDrawing(ImageIO.read(file), 1000, 1500);
	}

	@Test
	void predictionChartIsSavedAsJpeg() throws Exception {
		// With the accept-all filter (null), only the extension in the typed name decides the
		// format, here JPEG.
		File file = save(SavePredictionChartAction.class, null, "anna-prognose.jpg", "anna-prognose.jpg");
		assertDrawing(ImageIO.read(file), 1000, 1500);
	}

	@Test
	void mcTimeLineIsSavedAsPng() throws Exception {
		File file = save(SaveMcTimeLineChartAction.class, LiveHoroscope.PNG_FILE_FILTER, "anna-mc.png", "anna-mc.png");
		assertDrawing(ImageIO.read(file), 1000, 1500);
	}

	@Test
	void acTimeLineIsSavedAsSvg() throws Exception {
		// The SVG filter is chosen with a name that has no extension, so .svg must be added; the
		// file is checked as text because ImageIO does not read SVG.
		File file = save(SaveAcTimeLineChartAction.class, LiveHoroscope.SVG_FILE_FILTER, "anna-ac", "anna-ac.svg");
		String svg = Files.readString(file.toPath());
		// The failure message shows at most the first 300 characters of the file, so a wrong
		// header can be seen without printing the whole document.
		assertTrue(svg.contains("<svg") && svg.contains("width=\"1000\""), svg.substring(0, Math.min(300, svg.length())));
		assertTrue(svg.contains(">Anna Jensen<"));
		assertTrue(svg.contains(">1990<")); // the year marks of the time line
	}

	@Test
	void synastryChartIsSavedAsSvgWithBothPersons() throws Exception {
		File file = save(SaveSynastryChartAction.class, LiveHoroscope.SVG_FILE_FILTER, "anna-bo.svg", "anna-bo.svg");
		String svg = Files.readString(file.toPath());
		assertTrue(svg.contains(">Anna Jensen<"));
		assertTrue(svg.contains(">Bo Hansen<"));
	}

	@Test
	void classificationChartIsSavedAsPng() throws Exception {
		File file = save(SaveClassificationChartAction.class, LiveHoroscope.PNG_FILE_FILTER, "anna-klass.png", "anna-klass.png");
		assertDrawing(ImageIO.read(file), 1000, 1500);
	}

	@Test
	void groupDrawingIsSavedAsPngWithTheMembersInTheirColours() throws Exception {
		// The two members are written as radix XML files first, so the chooser of the add action
		// has real files to select.
		File anna = new File(dir, "Anna.radixData");
		File carl = new File(dir, "Carl.radixData");
		radix("Anna", "1958-04-11T06:30:00Z").toXml(anna);
		radix("Carl", "1990-12-01T18:05:00Z").toXml(carl);
		// Empties the group so that anything left from earlier cannot change the size counted
		// below.
		onEdt(() -> gui.getGroupDataPanel().remAllBtnAction(null));
		// later() starts the add action without waiting for it, because the action stays inside
		// its file chooser until the chooser is answered; dialog() then waits for that chooser to
		// show.
		later(GroupAddRadixAction.class);
		Window chooser = dialog(JFileChooser.class);
		onEdt(() -> {
			JFileChooser fileChooser = find(chooser, JFileChooser.class);
			fileChooser.setCurrentDirectory(dir);
			fileChooser.setSelectedFiles(new File[] { anna, carl });
			fileChooser.approveSelection();
		});
		// An empty task on the event thread returns only after every event queued ahead of it has
		// run, including the group add that follows the approval.
		onEdt(() -> { });
		GroupDataModel group = gui.getGroupDataPanel().getModel();
		assertEquals(2, group.getGroupSize());

		File file = save(SaveGroupDrawingAction.class, LiveHoroscope.PNG_FILE_FILTER, "gruppe.png", "gruppe.png");
		BufferedImage image = ImageIO.read(file);
		assertDrawing(image, 1000, 1500);
		// Only the top band is searched, (25 + HEIGHT) * 2 pixels high, which the trailing note
		// places above the names, so pixels in the names do not count towards a member's colour.
		BufferedImage chart = image.getSubimage(0, 0, image.getWidth(), (25 + DrawGroupHoroscope.HEIGHT) * 2); // above the names
		for (int i = 0; i < 2; i++) {
			// More than 20 pixels of each member's colour must appear; the check fails if a member
			// is drawn in another colour or not drawn at all.
			assertTrue(pixels(chart, group.get(i).color) > 20, "member " + i + " drawn in its colour");
		}
		// Empties the group again so later tests start without these members.
		onEdt(() -> gui.getGroupDataPanel().remAllBtnAction(null));
	}

	// --- helpers ---

	/** The menu item's action: in its file dialog the given file type (null: all files) and name chosen; the file written. */
	private static File save(Class<? extends Action> actionClass, FileFilter filter, String name, String written) throws Exception {
		// Any existing file with the expected name is deleted first, so the length check cannot
		// pass on a file left over from an earlier run.
		File file = new File(dir, written);
		file.delete();
		// The latch from later() is awaited below, before the file is checked, so the check runs
		// only once the action has ended.
		CountDownLatch done = later(actionClass);
		Window dialog = dialog(JFileChooser.class);
		onEdt(() -> {
			JFileChooser chooser = find(dialog, JFileChooser.class);
			// A null filter selects the accept-all filter, so only the typed extension decides the
			// format.
			chooser.setFileFilter(filter != null ? filter : chooser.getAcceptAllFileFilter());
			chooser.setSelectedFile(new File(dir, name));
			chooser.approveSelection();
		});
		await(done);
		// File.length() returns 0 for a file that does not exist, so this single check covers both
		// a missing file and an empty one.
		assertTrue(file.length() > 0, file + " written");
		return file;
	}

	/** A drawing of the given size, not blank. */
	private static void assertDrawing(BufferedImage image, int width, int height) {
		assertEquals(width, image.getWidth());
		assertEquals(height, image.getHeight());
		// Every pixel that is not exactly white counts as drawn.
		int drawn = image.getWidth() * image.getHeight() - pixels(image, Color.WHITE);
		// More than 1% of the image must be drawn; for 1000 x 1500 that means more than 15000
		// pixels, so a blank or nearly blank image fails.
		assertTrue(drawn > image.getWidth() * image.getHeight() / 100, "drawn pixels: " + drawn);
	}
}
