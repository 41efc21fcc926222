/*
 * These tests drive the help menu actions of the shared LiveHoroscope and check what their dialogs
 * show, what the download actions write to the application folder and what the geonames update
 * leaves for the place search. Each test waits for its dialog through window, which polls the
 * showing dialogs with await for up to 20 seconds; it reads the dialog and then hides it, so a
 * later test cannot match it. Overview dialogs are checked by painting their scrolled panel into
 * an image and counting pixels near a colour, the logs by their text area. Background work is
 * awaited by watching named threads and the files they write.
 */
package dk.welbetia.liveHoroscope.gui.action.help;

import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.button;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.find;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.findAll;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.gui;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.later;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.ok;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.onEdt;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.perform;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import dk.welbetia.liveHoroscope.astro.calc.Centricity;
import dk.welbetia.liveHoroscope.astro.calc.Temporality;
import dk.welbetia.liveHoroscope.astro.model.Perspective;
import dk.welbetia.liveHoroscope.astro.model.ray.Ray;
import dk.welbetia.liveHoroscope.astro.model.sign.Element;
import dk.welbetia.liveHoroscope.geonames.CountryCode;
import dk.welbetia.liveHoroscope.geonames.finder.Geoname;
import dk.welbetia.liveHoroscope.geonames.finder.GeonameFinderManager;
import dk.welbetia.liveHoroscope.gui.ChangeLog;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.dialog.AboutDialog;
import dk.welbetia.liveHoroscope.gui.dialog.DownloadJarDialog;
import dk.welbetia.liveHoroscope.gui.dialog.InfoChangeLogDialog;
import dk.welbetia.liveHoroscope.gui.dialog.InfoColorListDialog;
import dk.welbetia.liveHoroscope.gui.dialog.InfoExceptionLogDialog;
import dk.welbetia.liveHoroscope.gui.dialog.InfoRayListDialog;
import dk.welbetia.liveHoroscope.gui.dialog.InfoRaysHoroscopeDialog;
import dk.welbetia.liveHoroscope.gui.dialog.InfoReportLogDialog;
import dk.welbetia.liveHoroscope.gui.dialog.InfoRulerListDialog;
import dk.welbetia.liveHoroscope.gui.dialog.InfoRulersHoroscopeDialog;
import dk.welbetia.liveHoroscope.gui.dialog.InfoSymbolListDialog;
import dk.welbetia.liveHoroscope.gui.dialog.UpdateGeonamesDialog;
import dk.welbetia.liveHoroscope.gui.settings.OrbisSettings;
import dk.welbetia.liveHoroscope.gui.settings.Settings;
import dk.welbetia.liveHoroscope.gui.settings.StyleSettings;
import dk.welbetia.liveHoroscope.install.InstallGeonamesData;
import dk.welbetia.liveHoroscope.util.ExceptionReporter;
import dk.welbetia.liveHoroscope.util.LogReporter;

/**
 * The Hjælp menu: the about box and its licences, the overviews, the logs, the source text, the program downloads
 * (from the stand-in download server) and the update of a country's geonames file.
 */
class HelpActionsTest {

	/** The colour the overviews draw the esoteric rulers in. */
	private static final Color ESOTERIC = new Color(102, 102, 153);
	/**
	 * Written as the jar before each download, so the backup can be compared byte for byte with
	 * it.
	 */
	private static final byte[] OLD_JAR = "the program before the download".getBytes();

	private static LiveHoroscope gui;

	@BeforeAll
	static void start() throws Exception {
		gui = gui();
	}

	@Test
	void aboutShowsTheVersionAndALicenceText() throws Exception {
		later(AboutAction.class);
		// The about box is waited for, not taken at once, because later returns before the dialog
		// is shown.
		Window about = window(AboutDialog.class::isInstance);
		JTextPane text = find(about, JTextPane.class);
		// The text is read from the pane's document, not its HTML.
		assertTrue(text.getDocument().getText(0, text.getDocument().getLength()).contains("Version: v. 2.0 [#424]"));
		// a click on the link of Batik's licence
		URL link = new URL("file:LICENSE-APACHE-SOFTWARE-FOUNDATION.txt");
		// Fired through invokeLater, which returns at once, so the test thread is free to wait for
		// the licence window the click opens.
		SwingUtilities.invokeLater(() -> text.fireHyperlinkUpdate(new HyperlinkEvent(text, HyperlinkEvent.EventType.ACTIVATED, link)));
		// The licence window's title is "Licens " followed by the file name.
		Window licence = window(w -> "Licens LICENSE-APACHE-SOFTWARE-FOUNDATION.txt".equals(((Dialog) w).getTitle()));
		String licenceText = find(licence, JTextArea.class).getText();
		assertTrue(licenceText.contains("Apache License\n                           Version 2.0, January 2004"));
		assertTrue(licenceText.contains("END OF TERMS AND CONDITIONS"));
		// Both are hidden, licence first, so no later window search matches them.
		onEdt(() -> licence.setVisible(false));
		onEdt(() -> about.setVisible(false));
	}

	@Test
	void symbolListShowsTheSignsInTheirElementColours() throws Exception {
		perform(InfoSymbolListAction.class);
		BufferedImage image = shownPanel(InfoSymbolListDialog.class);
		for (Element element : Element.values()) {
			// The element name is the failure message, so a failing element is named.
			assertTrue(pixels(image, StyleSettings.getElementColor(element)) > 20, element.name());
		}
	}

	@Test
	void colorListShowsAPlanetInEveryPerspectiveColour() throws Exception {
		perform(InfoColorListAction.class);
		BufferedImage image = shownPanel(InfoColorListDialog.class);
		for (Centricity centricity : Centricity.values()) {
			for (Temporality temporality : Temporality.values()) {
				// Every pairing of centricity and temporality is one perspective, and each must
				// have its direct colour drawn.
				Color color = Settings.getDirectColor(Perspective.of(centricity, temporality));
				assertTrue(pixels(image, color) > 20, centricity + " " + temporality);
			}
		}
	}

	@Test
	void rulerListShowsTheSignsAndTheirEsotericRulers() throws Exception {
		perform(InfoRulerListAction.class);
		BufferedImage image = shownPanel(InfoRulerListDialog.class);
		// Only the first element's colour is checked, together with the esoteric colour.
		assertTrue(pixels(image, StyleSettings.getElementColor(Element.values()[0])) > 20);
		assertTrue(pixels(image, ESOTERIC) > 20);
	}

	@Test
	void rulersHoroscopeDrawsTheEsotericRulersInTheWheel() throws Exception {
		perform(InfoRulersHoroscopeAction.class);
		assertTrue(pixels(shownPanel(InfoRulersHoroscopeDialog.class), ESOTERIC) > 20);
	}

	@Test
	void rayListShowsTheRaysWithTheirPlanets() throws Exception {
		perform(InfoRayListAction.class);
		assertTrue(pixels(shownPanel(InfoRayListDialog.class), ESOTERIC) > 20);
	}

	@Test
	void raysHoroscopeDrawsTheTriangleOfEveryRay() throws Exception {
		perform(InfoRaysHoroscopeAction.class);
		BufferedImage image = shownPanel(InfoRaysHoroscopeDialog.class);
		for (Ray ray : Ray.values()) {
			assertTrue(pixels(image, OrbisSettings.getRayColor(ray)) > 20, ray.name());
		}
	}

	@Test
	void changeLogListsTheChangesNewestFirst() throws Exception {
		perform(InfoChangeLogAction.class);
		// Lines end in CRLF; the first line must be the greatest entry by ChangeEntry's ordering,
		// and there must be exactly one line per entry.
		String[] lines = shownText(InfoChangeLogDialog.class).split("\r\n");
		List<ChangeLog.ChangeEntry> entries = new ArrayList<>();
		ChangeLog.getChangeLog().forEach(entries::add);
		assertEquals(Collections.max(entries).toString(), lines[0]);
		assertEquals(entries.size(), lines.length);
	}

	@Test
	void reportLogShowsWhatWasReported() throws Exception {
		// The %,d grouping separator depends on the locale, so the expected text below is
		// formatted the same way rather than written out.
		LogReporter.report("hjælp-test: %,d bynavne indlæst", 1234);
		perform(InfoReportLogAction.class);
		assertTrue(shownText(InfoReportLogDialog.class).contains(": hjælp-test: " + String.format("%,d", 1234) + " bynavne indlæst"));
	}

	@Test
	void exceptionLogShowsTheReportedException() throws Exception {
		ExceptionReporter.report(new IOException("hjælp-test: filen mangler"));
		perform(InfoExceptionLogAction.class);
		// The log shows the exception's toString after ": ".
		assertTrue(shownText(InfoExceptionLogDialog.class).contains(": java.io.IOException: hjælp-test: filen mangler"));
	}

	@Test
	void javaShowsTheSourceTree() throws Exception {
		later(JavaAction.class);
		Window dialog = window(w -> "Java kildetekst".equals(((Dialog) w).getTitle()));
		// the tree lists the .java entries of the program's jar; the tests run from target/classes (no jar)
		assertEquals("src", find(dialog, JTree.class).getModel().getRoot().toString());
		// Only checks that the dialog holds a text area.
		assertTrue(find(dialog, JTextArea.class) != null);
		onEdt(() -> dialog.setVisible(false));
	}

	@Test
	void downloadJarSavesTheProgramAndKeepsABackup() throws Exception {
		File jar = new File(gui.getApplicationDir(), "liveHoroscope.jar");
		// Deleted, so the backup compared below must come from this download.
		File backup = new File(gui.getApplicationDir(), "liveHoroscope-backup-424.jar");
		Files.write(jar.toPath(), OLD_JAR);
		backup.delete();
		later(DownloadJarAction.class);
		// The download is done once this message appears; ok closes it.
		ok(pane("Seneste offline version af Live Horoscope er downloadet"));
		// The expected bytes are read from the server itself, not fixed in the test.
		assertArrayEquals(served("http://download.example/liveHoroscope/liveHoroscope.jar"), Files.readAllBytes(jar.toPath()));
		assertArrayEquals(OLD_JAR, Files.readAllBytes(backup.toPath()));
	}

	@Test
	void newDownloadJarSavesTheProgramAndKeepsABackup() throws Exception {
		File jar = new File(gui.getApplicationDir(), "liveHoroscope.jar");
		File backup = new File(gui.getApplicationDir(), "liveHoroscope-424.jar");
		Files.write(jar.toPath(), OLD_JAR);
		backup.delete();
		later(NewDownloadJarAction.class);
		// download waits until the file holds exactly what the server holds.
		download(jar, served("https://horoscope-downloads.example/liveHoroscope/liveHoroscope.jar"));
		assertArrayEquals(OLD_JAR, Files.readAllBytes(backup.toPath()));
	}

	@Test
	void newDownloadRefusesAFileThatIsNoJar() throws Exception {
		later(NewDownloadBetaJarAction.class);
		Window dialog = window(DownloadJarDialog.class::isInstance);
		// Clicked through invokeLater, so the test can reach the file chooser the click opens.
		SwingUtilities.invokeLater(() -> button(dialog, "Gem som...").doClick());
		// The chooser is any other showing dialog that holds a JFileChooser, not the download
		// dialog itself.
		Window chooser = window(w -> w != dialog && find(w, JFileChooser.class) != null);
		onEdt(() -> {
			find(chooser, JFileChooser.class).setSelectedFile(new File(gui.getApplicationDir(), "beta.txt"));
			find(chooser, JFileChooser.class).approveSelection();
		});
		JOptionPane pane = pane("skal være af type");
		assertEquals("JAR program fil: beta.txt skal være af type: '.jar'", pane.getMessage());
		ok(pane);
		// After the refusal, the dialog still shows its default target path.
		String target = new File(gui.getApplicationDir(), "liveHoroscope-beta.jar").getAbsolutePath();
		assertTrue(findAll(dialog, JLabel.class).stream().anyMatch(label -> target.equals(label.getText())));
		onEdt(() -> dialog.setVisible(false));
	}

	@Test
	void updateGeonamesDownloadsTheChosenCountryAgainForThePlaceSearch() throws Exception {
		CountryCode sweden = CountryCode.of("SE");
		GeonameFinderManager manager = GeonameFinderManager.getInstance();
		File zip = new File(InstallGeonamesData.geonamesHomeDir, "SE.zip");
		File finderFile = new File(InstallGeonamesData.geonamesHomeDir, "SE-finder-utf8-unix.txt");
		// The finder file is only made when missing, so an earlier run's file is reused.
		if (!finderFile.exists()) {
			manager.requestFinderFileCreation(sweden); // what choosing Sweden in the place input does
		}
		// Waits for the file and for the thread named "create-finder-file" to finish, so the file
		// is no longer being written.
		await(() -> finderFile.exists() && !alive("create-finder-file"));
		long before = 1_600_000_000_000L;
		// The zip's time is set to a fixed earlier moment; a later time afterwards shows that the
		// update downloaded it again.
		zip.setLastModified(before);

		later(UpdateGeonamesAction.class);
		Window dialog = window(UpdateGeonamesDialog.class::isInstance);
		onEdt(() -> {
			find(dialog, JComboBox.class).setSelectedItem("Sweden (SE)");
			button(dialog, "Opdater Bynavne Fil").doClick();
		});
		// The zip must be newer and the finder file rebuilt, with no creating thread still
		// running.
		await(() -> zip.lastModified() > before && finderFile.exists() && !alive("create-finder-file"));
		onEdt(() -> dialog.setVisible(false));

		// The search must find exactly one place of that name, at the coordinates below.
		List<Geoname> found = manager.getGeonameFinder(sweden).get().find("Göteborg", (below, above) -> { });
		assertEquals(1, found.size());
		assertEquals(57.70716f, found.get(0).latitude);
		assertEquals(11.96679f, found.get(0).longitude);
	}

	// --- helpers ---

	/** In the download dialog: a click on Download; the file downloaded; the dialog closed. */
	private static void download(File file, byte[] expected) throws Exception {
		Window dialog = window(DownloadJarDialog.class::isInstance);
		onEdt(() -> button(dialog, "Download").doClick());
		// read gives an empty array when the file cannot be read, so a missing or partial file
		// keeps the loop waiting instead of failing it.
		await(() -> !alive("downloadJar") && file.exists() && Arrays.equals(expected, read(file)));
		onEdt(() -> dialog.setVisible(false));
	}

	/** What the download server holds at the address. */
	private static byte[] served(String url) throws IOException {
		// The stream is closed by try-with-resources, even when reading fails.
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	private static byte[] read(File file) {
		try {
			return Files.readAllBytes(file.toPath());
		} catch (IOException e) {
			return new byte[0];
		}
	}

	/** The shown dialog's panel (in its scroll pane), drawn; the dialog closed. */
	private static BufferedImage shownPanel(Class<? extends Window> dialogClass) throws Exception {
		Window dialog = window(dialogClass::isInstance);
		BufferedImage[] image = new BufferedImage[1];
		onEdt(() -> {
			JComponent panel = (JComponent) find(dialog, JScrollPane.class).getViewport().getView();
			// The image takes the panel's preferred size, and setSize makes the panel paint at
			// that size even if it was never laid out.
			image[0] = new BufferedImage(panel.getPreferredSize().width, panel.getPreferredSize().height, BufferedImage.TYPE_INT_RGB);
			panel.setSize(panel.getPreferredSize());
			panel.paint(image[0].createGraphics());
			// Hidden inside the same event-thread block, after painting.
			dialog.setVisible(false);
		});
		return image[0];
	}

	/** The shown dialog's text; the dialog closed. */
	private static String shownText(Class<? extends Window> dialogClass) throws Exception {
		Window dialog = window(dialogClass::isInstance);
		String text = find(dialog, JTextArea.class).getText();
		onEdt(() -> dialog.setVisible(false));
		return text;
	}

	/** How many pixels have the colour (drawn on white: a colour that is not quite opaque comes out a little lighter). */
	private static int pixels(BufferedImage image, Color color) {
		double alpha = color.getAlpha() / 255.0;
		// Each channel is blended with white by alpha; for example red 0 with alpha 128 gives
		// round(0 + 255 × 127/255), that is 127.
		int[] onWhite = { (int) Math.round(color.getRed() * alpha + 255 * (1 - alpha)),
				(int) Math.round(color.getGreen() * alpha + 255 * (1 - alpha)), (int) Math.round(color.getBlue() * alpha + 255 * (1 - alpha)) };
		int count = 0;
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				// new Color(int) ignores the alpha bits of the pixel.
				Color pixel = new Color(image.getRGB(x, y));
				// A difference of 1 per channel is allowed for rounding in the blend.
				if (Math.abs(pixel.getRed() - onWhite[0]) <= 1 && Math.abs(pixel.getGreen() - onWhite[1]) <= 1
						&& Math.abs(pixel.getBlue() - onWhite[2]) <= 1) {
					count++;
				}
			}
		}
		return count;
	}

	/** The shown message whose text holds the given part. */
	private static JOptionPane pane(String part) throws Exception {
		Window dialog = window(w -> {
			JOptionPane pane = find(w, JOptionPane.class);
			// String.valueOf turns a null message into the text "null" instead of throwing.
			return pane != null && String.valueOf(pane.getMessage()).contains(part);
		});
		return find(dialog, JOptionPane.class);
	}

	/** The shown dialog that the test holds for, waited for. */
	private static Window window(Predicate<Window> test) throws Exception {
		Window[] found = new Window[1];
		await(() -> {
			for (Window window : Window.getWindows()) {
				// The main window, non-dialogs and hidden windows are skipped; the first match in
				// Window.getWindows order wins.
				if (window != gui && window instanceof Dialog && window.isShowing() && test.test(window)) {
					found[0] = window;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	private static void await(BooleanSupplier condition) throws Exception {
		// 200 tries with 100 ms sleeps make the 20 seconds; the condition is tested before each
		// sleep, so a condition that already holds returns at once.
		for (int i = 0; i < 200; i++) {
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("waited 20 s in vain");
	}

	private static boolean alive(String threadName) {
		// The threads come from a snapshot of all live threads, matched by exact name.
		return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> threadName.equals(t.getName()) && t.isAlive());
	}
}
