/*
 * These tests check the Filer menu actions by running them against the shared main window and
 * answering their dialogs. Before each test the main radix is reset to "Start" and marked as
 * saved, so no test begins with a save question it does not expect. Files are written under a
 * filtest folder in the horoscope directory. The tests read the written radix data back to check
 * the name, kind, notes, place and instant. Actions that show dialogs are started with later, and
 * the questions, file choosers and tables are then answered from the test thread.
 */
package dk.welbetia.liveHoroscope.gui.action.file;

import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.approveFile;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.button;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.dialog;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.find;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.flush;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.gui;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.later;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.onEdt;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.perform;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.radix;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.model.Perspective;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.astro.nati.NatiKind;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;

/** The Filer menu: radix data made, saved, saved as, opened, deleted, imported from ARGUS and AstroPilot; exit asks first. */
class FileActionsTest {

	private static LiveHoroscope gui;
	private static File dir;

	/**
	 * The window and the filtest folder are shared by all tests, and mkdirs does nothing when the
	 * folder already exists.
	 */
	@BeforeAll
	static void start() throws Exception {
		gui = gui();
		dir = new File(LiveHoroscope.getHoroscopeDir(), "filtest");
		dir.mkdirs();
	}

	/**
	 * Setting "Start" and then clearing the save file makes the current content the saved state.
	 * Without this, a change left by an earlier test would show an extra save question.
	 */
	@BeforeEach
	void savedRadix() throws Exception { // the horoscope shown is unchanged: no question about saving
		onEdt(() -> {
			gui.getMainRadixDataDocument().setContent(radix("Start", "2000-01-01T12:00:00Z"));
			gui.clearSaveFile();
		});
		flush();
	}

	@Test
	void newRadixAsksAboutChangesThenShowsANewUnchangedHoroscope() throws Exception {
		// A horoscope with notes, set without saving, so NewRadixAction must first ask whether to
		// save.
		onEdt(() -> gui.getMainRadixDataDocument().setContent(radix("Ændret", "1985-03-14T06:45:30Z").withNotes("noter")));
		flush();
		assertTrue(gui.isRadixDataModified());
		later(NewRadixAction.class);
		// NO_OPTION discards the change, so the new horoscope replaces it without writing a file.
		answer(JOptionPane.NO_OPTION); // "Radix Data er ændret. Ønsker du at gemme ændringerne?"
		flush();
		RadixData radix = gui.getMainRadixDataDocument().getContent();
		assertTrue(radix.getName().startsWith("Nyt Horoskop "));
		assertNull(radix.getRadixDataFile());
		// The new horoscope is born now, so its instant must lie within 60 seconds of the clock in
		// either direction.
		assertTrue(Duration.between(radix.getAstroPlaceTime().givenAzdt.getInstant(), Instant.now()).abs().getSeconds() < 60);
		assertFalse(gui.isRadixDataModified()); // the notes of the horoscope before do not count as a change
		assertFalse(gui.getTitle().contains("*"));
	}

	@Test
	void saveWritesTheHoroscopeToItsFile() throws Exception {
		File file = new File(dir, "Gem.radixData");
		radix("Gem", "1985-03-14T06:45:30Z").toXml(file);
		// The content carries the file it belongs to, so Save writes there without asking for a
		// name.
		RadixData changed = radix("Gem Ændret", "1985-03-14T06:45:30Z").withKind(NatiKind.female).withNotes("Fra jordemoder")
				.withRadixDataFile(file);
		onEdt(() -> gui.getMainRadixDataDocument().setContent(changed));
		perform(SaveRadixDataAction.class);
		RadixData read = RadixData.ofRadixDataFile(file);
		assertEquals("Gem Ændret", read.getName());
		assertEquals(NatiKind.female, read.getKind());
		assertEquals("Fra jordemoder", read.getNotes());
		assertEquals(Instant.parse("1985-03-14T06:45:30Z"), read.getAstroPlaceTime().givenAzdt.getInstant());
		assertFalse(gui.isRadixDataModified());
	}

	@Test
	void saveAsWritesTheHoroscopeUnderTheNameChosen() throws Exception {
		File old = new File(dir, "Gammel.radixData");
		File chosen = new File(dir, "Kopi.radixData");
		// The target is deleted first, so the assertions read a file written by this run.
		chosen.delete();
		onEdt(() -> gui.getMainRadixDataDocument().setContent(radix("Anna", "1990-06-21T10:34:45Z").withRadixDataFile(old)));
		later(SaveAsRadixDataAction.class);
		// Only "Kopi" is typed, and the action must add .radixData to give the file compared
		// below.
		choose(new File(dir, "Kopi")); // the extension is added
		flush();
		assertEquals("Anna", RadixData.ofRadixDataFile(chosen).getName());
		assertEquals(chosen, gui.getMainRadixDataDocument().getContent().getRadixDataFile());
		assertFalse(gui.getTitle().contains("*"));
	}

	@Test
	void openShowsTheHoroscopeOfTheFileChosen() throws Exception {
		File file = new File(dir, "J2000.radixData");
		radix("J2000", "2000-01-01T12:00:00Z").withNotes("åbnet").toXml(file);
		later(OpenRadixDataAction.class);
		choose(file);
		flush();
		RadixData shown = gui.getMainRadixDataDocument().getContent();
		assertEquals("J2000", shown.getName());
		assertEquals(file, shown.getRadixDataFile());
		// the radix chart: J2000.0, the Sun's apparent longitude is 280.37 degrees (10 Capricorn 22)
		assertEquals("J2000", gui.getMainRadixChartCalculatorDocument().getContent().getRadixData().getName());
		assertEquals(280.37, gui.getMainRadixChartCalculatorDocument().getContent()
				.getZodiac(PerspectivePlanet.of(Perspective.RADIX, Planet.SUN)).zodiacAngle, 0.02);
		assertTrue(gui.getTitle().endsWith(" - J2000"));
	}

	@Test
	void openOfAFileThatIsNotRadixDataSaysSoAndKeepsTheHoroscope() throws Exception {
		File file = new File(dir, "Ikke radix.radixData");
		// Plain text under the radix data extension, which the open action has to refuse.
		Files.writeString(file.toPath(), "dette er ikke radix data");
		later(OpenRadixDataAction.class);
		choose(file);
		JOptionPane message = find(dialog(JOptionPane.class), JOptionPane.class);
		assertTrue(message.getMessage().toString().contains("kan ikke åbnes"));
		// Setting the value on the JOptionPane ends the message dialog as an OK press would.
		onEdt(() -> message.setValue(JOptionPane.OK_OPTION));
		flush();
		// The refused open leaves the "Start" horoscope from savedRadix shown.
		assertEquals("Start", gui.getMainRadixDataDocument().getContent().getName());
	}

	@Test
	void deleteRemovesTheFileAfterAskingAndShowsANewHoroscope() throws Exception {
		File file = new File(dir, "Slet.radixData");
		radix("Slet", "1962-11-07T14:30:00Z").toXml(file);
		// The horoscope is tied to the file and marked saved, so the delete action asks only its
		// own question.
		onEdt(() -> {
			gui.getMainRadixDataDocument().setContent(radix("Slet", "1962-11-07T14:30:00Z").withRadixDataFile(file));
			gui.clearSaveFile();
		});
		later(DeleteRadixDataAction.class);
		answer(JOptionPane.YES_OPTION); // "Du er ved at slette horoskop 'Slet.radixData' ... Ønsker du at fortsætte?"
		flush();
		assertFalse(file.exists());
		assertTrue(gui.getMainRadixDataDocument().getContent().getName().startsWith("Nyt Horoskop "));
	}

	@Test
	void importArgusWritesRadixDataOfThePersonsChosen() throws Exception {
		File argusDir = new File(dir, "argus");
		argusDir.mkdirs();
		// Two person records with a note line after the first, written in ISO-8859-1. The note
		// line becomes Anna's notes and is not a row of its own, so the table holds two persons.
		Files.write(new File(argusDir, "venner.nfi").toPath(), List.of(
				"$a19850314074530" + "0" + "0100E" + "5609N" + "01012E" + "F" + "AXXXXX" + "Anna Hansen@Aarhus",
				"Kilde: jordemoder",
				"$a19621107153000" + "0" + "0100E" + "5523N" + "01023E" + "M" + "AXXXXX" + "Peter Olsen@Odense>Odense C"),
				StandardCharsets.ISO_8859_1);
		File out = new File(LiveHoroscope.getHoroscopeDir(), "Horoskoper fra Argus/venner");
		// Files left by an earlier run would make the waitFor below succeed too early, so the
		// output folder is emptied.
		clear(out);
		later(ImportArgusDataAction.class);
		Window dialog = dialog(JTable.class);
		SwingUtilities.invokeLater(() -> button(dialog, "Vælg katalog...").doClick());
		choose(argusDir);
		// One row is selected first, so that "Fravælg alle" has a selection to clear.
		onEdt(() -> find(dialog, JTable.class).changeSelection(1, 0, false, false)); // the second row clicked
		onEdt(() -> button(dialog, "Fravælg alle").doClick());
		assertEquals(0, find(dialog, JTable.class).getSelectedRowCount());
		onEdt(() -> button(dialog, "Vælg alle").doClick());
		assertEquals(2, find(dialog, JTable.class).getSelectedRowCount());
		SwingUtilities.invokeLater(() -> button(dialog, "Importer valgte Data Post").doClick()); // a progress dialog shows
		File anna = new File(out, "Anna Hansen.radixData");
		File peter = new File(out, "Peter Olsen.radixData");
		// The import runs behind a progress dialog, so the test waits until both files exist and
		// no showing window holds a progress bar.
		waitFor(() -> anna.exists() && peter.exists() && progressDone());
		onEdt(() -> dialog.setVisible(false));
		RadixData a = RadixData.ofRadixDataFile(anna);
		assertEquals("Anna Hansen", a.getName());
		assertEquals(NatiKind.female, a.getKind());
		assertEquals("Kilde: jordemoder", a.getNotes());
		assertEquals("Aarhus", a.getAstroPlaceTime().place.name);
		// Anna's record gives 07:45:30, one hour ahead of 06:45:30 UT. Peter's 15:30:00 likewise
		// becomes 14:30 UT below, and his place is read as "Odense" only.
		assertEquals(Instant.parse("1985-03-14T06:45:30Z"), a.getAstroPlaceTime().givenAzdt.getInstant()); // 07:45:30 +01:00
		RadixData p = RadixData.ofRadixDataFile(peter);
		assertEquals("Odense", p.getAstroPlaceTime().place.name);
		assertEquals(Instant.parse("1962-11-07T14:30:00Z"), p.getAstroPlaceTime().givenAzdt.getInstant());
	}

	@Test
	void importAstroPilotWritesRadixDataOfThePersonsChosen() throws Exception {
		File csv = new File(dir, "klienter.csv");
		Files.write(csv.toPath(), List.of("NAME,DATE,CITY,LATITUDE,LONGITUDE",
				"\"Søren Kierkegaard\",\"1913-05-05 10:00:00\",\"København\",55.6761,12.5683",
				"\"Sekund Test\",\"1990-06-21 12:34:45\",\"Aalborg\",57.048,9.9187"), StandardCharsets.UTF_8);
		File out = new File(LiveHoroscope.getHoroscopeDir(), "Horoskoper fra AstroPilot/klienter");
		clear(out);
		later(ImportAstroPilotDataAction.class);
		Window dialog = dialog(JTable.class);
		SwingUtilities.invokeLater(() -> button(dialog, "Vælg fil...").doClick());
		choose(csv);
		onEdt(() -> button(dialog, "Vælg alle").doClick());
		SwingUtilities.invokeLater(() -> button(dialog, "Importer valgte Data Poster").doClick()); // a progress dialog shows
		JOptionPane message = find(dialog(JOptionPane.class, 600), JOptionPane.class);
		assertTrue(message.getMessage().toString().startsWith("2 horoskoper importeret til: "));
		onEdt(() -> message.setValue(JOptionPane.OK_OPTION));
		onEdt(() -> dialog.setVisible(false));
		RadixData s = RadixData.ofRadixDataFile(new File(out, "Søren Kierkegaard.radixData"));
		assertEquals("København", s.getAstroPlaceTime().place.name);
		assertEquals(Instant.parse("1913-05-05T09:00:00Z"), s.getAstroPlaceTime().givenAzdt.getInstant());
		RadixData t = RadixData.ofRadixDataFile(new File(out, "Sekund Test.radixData"));
		assertEquals("Aalborg", t.getAstroPlaceTime().place.name);
		assertEquals(Instant.parse("1990-06-21T10:34:45Z"), t.getAstroPlaceTime().givenAzdt.getInstant()); // 12:34:45 +02:00
	}

	@Test
	void exitAsksAboutChangesAndCancelKeepsTheWindow() throws Exception {
		// LiveHoroscope.dispose ends the JVM after the questions: only the cancel path is run here
		RadixData changed = radix("Ikke gemt", "1985-03-14T06:45:30Z");
		onEdt(() -> gui.getMainRadixDataDocument().setContent(changed));
		later(ExitAction.class);
		answer(JOptionPane.CANCEL_OPTION);
		flush();
		assertTrue(gui.isDisplayable() && gui.isVisible());
		assertTrue(gui.isRadixDataModified());
		// Cancel leaves the unsaved content in place, the very same data that was set.
		assertEquals(changed, gui.getMainRadixDataDocument().getContent());
	}

	// --- helpers ---

	/** The answer to the question the program shows. */
	private static void answer(int option) throws Exception {
		// The question is answered by setting its value, which closes it without a button lookup.
		JOptionPane question = find(dialog(JOptionPane.class), JOptionPane.class);
		onEdt(() -> question.setValue(option));
	}

	/** The file (or folder) chosen in the file dialog the program shows. */
	private static void choose(File file) throws Exception {
		approveFile(dialog(JFileChooser.class), file);
		// flush follows the choice, so callers see what the action did with the chosen file.
		flush();
	}

	private static void clear(File folder) {
		// listFiles returns null when the folder does not exist yet, and then nothing is deleted.
		// Only files directly inside the folder are removed.
		File[] files = folder.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	/**
	 * Only windows now showing count, so a hidden progress dialog that still exists does not hold
	 * up the wait.
	 */
	private static boolean progressDone() {
		for (Window window : Window.getWindows()) {
			if (window.isShowing() && find(window, javax.swing.JProgressBar.class) != null) {
				return false;
			}
		}
		return true;
	}

	private static void waitFor(java.util.function.BooleanSupplier done) throws Exception {
		// The condition is polled up to 600 times, 100 ms apart, for about 60 seconds. The final
		// assert checks it once more, so a condition that turns true on the last sleep still
		// passes.
		for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(done.getAsBoolean());
	}
}
