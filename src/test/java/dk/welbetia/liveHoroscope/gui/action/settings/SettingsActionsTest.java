/*
 * GUI tests that drive the settings menu actions of the shared LiveHoroscope window. Each test
 * starts an action through later, finds the dialog by its title and its controls by type or
 * position, closes the dialog, and then checks the documents, the status line or the settings
 * file. putBack runs after each test: it resets the two input flags and the three script documents
 * and removes the settings file, so no test depends on what another test left behind.
 */
package dk.welbetia.liveHoroscope.gui.action.settings;

import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.button;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.dialog;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.find;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.findAll;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.flush;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.gui;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.later;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.ok;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.onEdt;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.shownWindow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Window;
import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import dk.welbetia.liveHoroscope.astro.calc.Ayanamsa;
import dk.welbetia.liveHoroscope.astro.calc.HouseSystem;
import dk.welbetia.liveHoroscope.astro.calc.SecondaryKind;
import dk.welbetia.liveHoroscope.astro.calc.chart.RadixChartCalculator;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.settings.SettingsDocument;
import dk.welbetia.liveHoroscope.script.PredictionScript;
import dk.welbetia.liveHoroscope.script.PresentationScript;
import dk.welbetia.liveHoroscope.script.RadixScript;
import dk.welbetia.liveHoroscope.xml.XmlSettings;

/** The Indstillinger menu: the settings and script dialogs change the charts and the status line; the settings file. */
class SettingsActionsTest {

	private static LiveHoroscope gui;
	/**
	 * The settings document of the shared window; the tests change it and putBack resets it.
	 */
	private static SettingsDocument settings;

	@BeforeAll
	static void start() throws Exception {
		gui = gui();
		settings = gui.getSettingsDocument();
	}

	@AfterEach
	void putBack() throws Exception {
		onEdt(() -> {
			// Both flags go back to false, because the tests below set them to true.
			settings.setBoolProperty("input.showTextField", false);
			settings.setBoolProperty("input.restoreSCript", false);
			gui.getMainPresentationScriptDocument().setContent(PresentationScript.personalPresentation());
			gui.getMainRadixScriptDocument().setContent(RadixScript.personalRadix());
			gui.getMainPredictionScriptDocument().setContent(PredictionScript.personalPrediction());
		});
		// A recursive delete is needed because one test puts a folder with a child where the
		// settings file belongs, and a non-empty folder cannot be deleted in one step.
		deleteAll(XmlSettings.getSettingsFile());
	}

	@Test
	void generalSettingsDialogChangesTheTextualInputSetting() throws Exception {
		later(EditSettingsApplicationAction.class);
		Window dialog = dialogTitled("Generelle indstillinger");
		// The check box is found by position, so this depends on its being the first check box in
		// the dialog.
		JCheckBox textualInput = findAll(dialog, JCheckBox.class).get(0); // Inddata med tekst
		// The box shows false because putBack set the property to false after the previous test.
		assertFalse(textualInput.isSelected()); // opens with the current value
		onEdt(() -> {
			textualInput.doClick();
			button(dialog, "OK").doClick();
		});
		// Lets the OK handling finish before the dialog and the documents are checked.
		flush();
		assertFalse(dialog.isShowing());
		// The change must reach both the settings document and the application settings document.
		assertTrue(settings.get().inputSettings.showTextField); // what the date and time dialogs read
		assertTrue(gui.getMainApplicationSettingsDocument().getContent().isTextualInput());
	}

	@Test
	void presentationDialogChangesThePresentationOfTheCharts() throws Exception {
		later(EditSettingsPresentationScriptAction.class);
		Window dialog = dialogTitled("Indstil præsentation");
		JCheckBox showHouses = findAll(dialog, JCheckBox.class).get(0); // Vis Huse
		assertTrue(showHouses.isSelected());
		onEdt(() -> showHouses.doClick());
		// The dialog has no OK press here: hiding it as a closing window does is enough for the
		// change to be applied.
		close(dialog);
		assertFalse(gui.getMainPresentationScriptDocument().getContent().getShowHouses());
	}

	@Test
	void radixDialogChangesTheRadixChartAndTheStatusLine() throws Exception {
		RadixChartCalculator before = gui.getMainRadixChartCalculatorDocument().getContent();
		later(EditSettingsRadixScriptAction.class);
		Window dialog = dialogTitled("Indstil radix");
		// Each combo box is found by the type of its first item, so the order of the boxes in the
		// dialog does not matter.
		JComboBox<?> houseSystem = combo(dialog, HouseSystem.class);
		JComboBox<?> ayanamsa = combo(dialog, Ayanamsa.class);
		assertEquals(HouseSystem.PLACIDUS, houseSystem.getSelectedItem()); // opens with the current values
		onEdt(() -> {
			houseSystem.setSelectedItem(HouseSystem.KOCH);
			ayanamsa.setSelectedItem(Ayanamsa.LAHIRI);
		});
		close(dialog);
		RadixChartCalculator after = gui.getMainRadixChartCalculatorDocument().getContent();
		// A new calculator object shows the radix chart was computed again from the changed
		// script.
		assertNotSame(before, after); // the radix chart computed anew
		assertEquals(HouseSystem.KOCH, after.getRadixScript().getHouseSystem());
		assertEquals(Ayanamsa.LAHIRI, after.getRadixScript().getAyanamsa());
		// The status line must start with the new house system and zodiac, in that order.
		assertTrue(statusLine().startsWith("Hussystem: Koch, Zodiac: Lahiri,"), statusLine());
	}

	@Test
	void predictionDialogChangesTheProgressionAndTheStatusLine() throws Exception {
		later(EditSettingsPredictionScriptAction.class);
		Window dialog = dialogTitled("Indstil prognose");
		JComboBox<?> secondaryKind = combo(dialog, SecondaryKind.class);
		assertEquals(SecondaryKind.NAIBOD, secondaryKind.getSelectedItem());
		onEdt(() -> secondaryKind.setSelectedItem(SecondaryKind.SOLAR_ARC));
		// Queued, because the button opens the modal dashed rules dialog that the next line waits
		// for.
		SwingUtilities.invokeLater(() -> button(dialog, "Stiplede aspekt regler...").doClick());
		Window dashed = dialogTitled("Indstil stiplede aspekt regler");
		// An empty table shows the dialog lists the dashed rules and not the ordinary aspect
		// rules.
		assertEquals(0, find(dashed, JTable.class).getRowCount()); // the dashed rules, none, not the aspect rules
		onEdt(() -> button(dashed, "OK").doClick());
		close(dialog);
		assertEquals(SecondaryKind.SOLAR_ARC, gui.getMainPredictionChartCalculatorDocument().getContent()
				.getPredictionScript().getSecondaryKind());
		// The progression method must be shown at the end of the status line.
		assertTrue(statusLine().endsWith("Progresion: " + SecondaryKind.SOLAR_ARC), statusLine());
	}

	@Test
	void saveSettingsWritesTheSettingsFileTheNextStartReads() throws Exception {
		onEdt(() -> settings.setBoolProperty("input.showTextField", true));
		later(SaveSettingsAction.class);
		pressOk(message("De nuværende indstillinger er gemt."));
		// A new document still holds the default false, which proves that the true checked below
		// comes from the saved file.
		SettingsDocument nextStart = new SettingsDocument(); // as LiveHoroscope loads it at start
		assertFalse(nextStart.get().inputSettings.showTextField);
		XmlSettings.loadSettingsIfExists(nextStart);
		assertTrue(nextStart.get().inputSettings.showTextField);
		// The house system must survive the save and load unchanged.
		assertEquals(settings.getStringProperty("radix.houseSystem"), nextStart.getStringProperty("radix.houseSystem"));
	}

	@Test
	void saveSettingsTellsTheUserWhenTheFileCannotBeWritten() throws Exception {
		// A folder with a child at the settings file path makes the save fail; putBack deletes it
		// afterwards.
		new File(XmlSettings.getSettingsFile(), "x").mkdirs(); // a folder where the file should be
		later(SaveSettingsAction.class);
		JOptionPane pane = find(dialog(JOptionPane.class), JOptionPane.class);
		assertTrue(String.valueOf(pane.getMessage()).startsWith("Unable to save settings"), String.valueOf(pane.getMessage()));
		pressOk(pane); // Ja
		// The main window is still showing after the failed save.
		assertTrue(gui.isShowing());
	}

	@Test
	void resetSettingsBringsBackTheDefaultsAndRemovesTheSettingsFile() throws Exception {
		onEdt(() -> {
			settings.setBoolProperty("input.showTextField", true);
			settings.setBoolProperty("input.restoreSCript", true);
		});
		// The file is saved so the reset has a file to remove.
		XmlSettings.saveSettings(settings);
		later(ResetSettingsAction.class);
		pressOk(message("Standard indstillingerne er genoprettet."));
		assertFalse(XmlSettings.getSettingsFile().exists());
		assertFalse(settings.getBoolProperty("input.showTextField"));
		assertFalse(settings.get().inputSettings.showTextField);
		assertFalse(settings.get().inputSettings.restoreScript); // no restore scripts written at exit
		assertFalse(gui.getMainApplicationSettingsDocument().getContent().isSaveRestoreConfiguration());
	}

	// --- helpers ---

	/** The dialog closed as with the window's close button. */
	private static void close(Window dialog) throws Exception {
		onEdt(() -> dialog.setVisible(false));
		flush();
	}

	private static String statusLine() {
		// The status line is the JTextField in the SOUTH part of the content pane's BorderLayout.
		BorderLayout layout = (BorderLayout) gui.getContentPane().getLayout();
		return ((JTextField) layout.getLayoutComponent(BorderLayout.SOUTH)).getText();
	}

	private static JOptionPane message(String text) throws Exception {
		JOptionPane pane = find(dialog(JOptionPane.class), JOptionPane.class);
		// The message text must match exactly.
		assertEquals(text, pane.getMessage());
		return pane;
	}

	private static void pressOk(JOptionPane pane) throws Exception {
		ok(pane);
		// Lets the work queued by the OK press finish before the caller's checks.
		flush();
	}

	private static JComboBox<?> combo(Container container, Class<?> itemKind) {
		for (JComboBox<?> combo : findAll(container, JComboBox.class)) {
			// An empty combo box gives null for item 0, and isInstance(null) is false, so such a
			// box is skipped.
			if (itemKind.isInstance(combo.getItemAt(0))) {
				return combo;
			}
		}
		// No matching combo box fails the test with the name of the item type that was sought.
		throw new AssertionError("no choice of " + itemKind.getSimpleName());
	}

	/** The shown dialog of the given title. */
	private static Window dialogTitled(String title) throws Exception {
		return shownWindow(window -> window instanceof JDialog && title.equals(((JDialog) window).getTitle()), 100, "no dialog " + title);
	}

	private static void deleteAll(File file) {
		// listFiles gives null for a plain file or a missing path, so only folders recurse;
		// children go first, because a folder can only be deleted when it is empty.
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				deleteAll(f);
			}
		}
		file.delete();
	}
}
