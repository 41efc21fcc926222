package dk.welbetia.liveHoroscope.gui.action.analysis;

import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.approveFile;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.button;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.chooseDate;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.close;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.find;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.findButton;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.gui;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.later;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.onEdt;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.perform;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.radix;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.waitFor;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.model.ray.Ray;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.dialog.FiveYearForecastRayBarsDialog;
import dk.welbetia.liveHoroscope.gui.dialog.FiveYearPredictionAspectBarsDialog;
import dk.welbetia.liveHoroscope.gui.dialog.OneYearForecastRayBarsDialog;
import dk.welbetia.liveHoroscope.gui.dialog.OneYearPredictionAspectBarsDialog;
import dk.welbetia.liveHoroscope.gui.dialog.ReadingGeneratorDialog;
import dk.welbetia.liveHoroscope.gui.dialog.StarListDialog;
import dk.welbetia.liveHoroscope.gui.dialog.TransitRadixListDialog;
import dk.welbetia.liveHoroscope.gui.dialog.ZodiacDialog;
import dk.welbetia.liveHoroscope.gui.panel.FiveYearForecastRayBarsPanel;
import dk.welbetia.liveHoroscope.gui.panel.FiveYearPredictionAspectBarsPanel;
import dk.welbetia.liveHoroscope.gui.panel.OneYearForecastRayBarsPanel;
import dk.welbetia.liveHoroscope.gui.panel.OneYearPredictionAspectBarsPanel;

/**
 * The Analyse menu. The known values: the Sun enters Aries 2024-03-20 03:06 UT (the radix "Jævndøgn" born then has its
 * Sun at 0° Aries), Saturn enters Aries 2025-05-25 03:35 UT and goes back into Pisces 2025-09-01 (so transit Saturn is
 * conjunct that radix Sun then), heliocentric Jupiter enters Cancer 2025-05-16 01:59 UT (Swiss Ephemeris, computed
 * apart from the program), the Sun at J2000.0 stands at 280.37° (10° Capricorn 22′), Polaris at 28°34′ Gemini
 * (ecliptic longitude of 2000).
 */
class AnalysisActionsTest {

	/**
	 * The Sun's Aries ingress; a radix born at this instant has its Sun at 0° Aries.
	 */
	private static final String EQUINOX = "2024-03-20T03:06:00Z";
	/**
	 * 2025 is not a leap year: January to April have 31 + 28 + 31 + 30 = 120 days, so May 25 is
	 * 120 + 24 = 144.
	 */
	private static final int MAY_25 = 144; // day of 2025, counted from 0 = January 1
	/**
	 * 120 + 31 (May) + 30 + 31 + 31 = 243 for September 1.
	 */
	private static final int SEPTEMBER_1 = 243;
	private static final int HELIO_JUPITER_IN_CANCER = 136; // 2025-05-16 01:59 UT: May 17 is the first day in Cancer

	@Test
	void oneYearPredictionAspectBarsShowTransitSaturnConjunctRadixSunAtSaturnsAriesIngress() throws Exception {
		setRadix("Jævndøgn", EQUINOX);
		perform(OneYearPredictionAspectBarsAction.class);
		OneYearPredictionAspectBarsPanel panel = find(window(OneYearPredictionAspectBarsDialog.class), OneYearPredictionAspectBarsPanel.class);
		// Private fields are read by reflection, so renaming them in the panel breaks this test
		// only when it runs.
		Object draw = field(panel, "drawOneYearPredictionAspectBars");
		waitFor(() -> field(draw, "predictionChartCalculator") != null); // the first drawing calculates the present year
		calculate(panel, "2025", panel::isCalculating);

		Map<Integer, Double> bar = aspectBar(draw, "P-SATURN:R-SUN:CONJUNCTION");
		List<Integer> exact = localMinima(bar); // the days the orbis is least
		// Saturn enters Aries in May and retrogrades back into Pisces at the start of September,
		// so the orbis to the 0° Aries Sun dips twice.
		assertEquals(2, exact.size(), exact.toString());
		// Within one day either way.
		assertEquals(MAY_25, exact.get(0), 1);
		assertEquals(SEPTEMBER_1, exact.get(1), 1);
	}

	@Test
	void fiveYearPredictionAspectBarsShowTransitSaturnConjunctRadixSunAtSaturnsAriesIngress() throws Exception {
		setRadix("Jævndøgn", EQUINOX);
		perform(FiveYearPredictionAspectBarsAction.class);
		FiveYearPredictionAspectBarsPanel panel = find(window(FiveYearPredictionAspectBarsDialog.class), FiveYearPredictionAspectBarsPanel.class);
		Object draw = field(panel, "drawFiveYearPredictionAspectBars");
		waitFor(() -> field(draw, "predictionChartCalculator") != null); // the first drawing calculates the present year
		calculate(panel, "2025", panel::isCalculating);

		// five years in units of five days
		Map<Integer, Double> bar = aspectBar(draw, "P-SATURN:R-SUN:CONJUNCTION");
		List<Integer> exact = localMinima(bar);
		// One unit is five days: 144 / 5 = 28.8 and 243 / 5 = 48.6, each within one unit.
		assertEquals(MAY_25 / 5.0, exact.get(0), 1);
		assertEquals(SEPTEMBER_1 / 5.0, exact.get(1), 1);
	}

	@Test
	void oneYearForecastRayBarsEndTheSecondRayWhenHeliocentricJupiterLeavesGemini() throws Exception {
		setRadix("Jævndøgn", EQUINOX);
		perform(OneYearForecastRayBarsAction.class);
		OneYearForecastRayBarsPanel panel = find(window(OneYearForecastRayBarsDialog.class), OneYearForecastRayBarsPanel.class);
		calculate(panel, "2025", panel::isCalculating);

		// spirit layer: the radix has Earth in Virgo and Saturn, Neptune in Pisces; transit Jupiter in Gemini makes
		// the third sign of the 2nd ray until it enters Cancer
		Map<Ray, Map<Integer, Double>> spirit = rayBars(field(panel, "drawOneYearForecastRayBars"), "spiritRayMap");
		// Keys 0 to 135 are the days before May 17, the first day in Cancer: 136 days.
		assertEquals(HELIO_JUPITER_IN_CANCER, spirit.get(Ray.RAY2).size());
		// The last day with Jupiter in Gemini still has the full bar height.
		assertEquals(0.6, spirit.get(Ray.RAY2).get(HELIO_JUPITER_IN_CANCER - 1));
		assertEquals(366, spirit.get(Ray.RAY4).size()); // a radix triangle: the whole year
	}

	@Test
	void fiveYearForecastRayBarsEndTheSecondRayWhenHeliocentricJupiterLeavesGemini() throws Exception {
		setRadix("Jævndøgn", EQUINOX);
		perform(FiveYearForecastRayBarsAction.class);
		FiveYearForecastRayBarsPanel panel = find(window(FiveYearForecastRayBarsDialog.class), FiveYearForecastRayBarsPanel.class);
		calculate(panel, "2025", panel::isCalculating);

		// five years in units of five days
		Map<Ray, Map<Integer, Double>> spirit = rayBars(field(panel, "drawFiveYearForecastRayBars"), "spiritRayMap");
		// Integer ceiling of 136 / 5: (136 + 4) / 5 = 28 units, the last one starting on day 135,
		// the last day before Cancer.
		assertEquals((HELIO_JUPITER_IN_CANCER + 4) / 5, spirit.get(Ray.RAY2).size()); // the units that start before
	}

	@Test
	void transitRadixListShowsTransitSaturnExactOnRadixSunAtSaturnsAriesIngress() throws Exception {
		setRadix("Jævndøgn", EQUINOX);
		later(TransitRadixListAction.class);
		Window dialog = window(TransitRadixListDialog.class);
		// The date choosers in the order the dialog holds them: 0 is from, 1 is to.
		chooseDate(dialog, 0, LocalDate.of(2025, 1, 1)); // Fra dato
		chooseDate(dialog, 1, LocalDate.of(2026, 1, 1)); // Til dato
		onEdt(() -> button(dialog, "Beregn Radix Transitter").doClick());
		JTextArea list = find(dialog, JTextArea.class);
		// The list reads "Calculating" until the transits are done.
		waitFor(() -> !list.getText().startsWith("Calculating"));
		close(dialog);

		String text = list.getText();
		int saturn = text.indexOf("SATURN-T CONJUNCTION SUN-R:");
		assertTrue(saturn >= 0, text);
		// The search starts at the Saturn heading, so an EXACT line of an aspect listed before it
		// does not count.
		assertTrue(text.indexOf("2025-05-25: EXACT", saturn) > saturn, text);
	}

	@Test
	void starListShowsPolarisAndTheStarsAndPlanetsAtAPosition() throws Exception {
		setRadix("J2000", "2000-01-01T12:00:00Z");
		later(StarListAction.class);
		Window dialog = window(StarListDialog.class);
		JTextArea list = find(dialog, JTextArea.class);
		waitFor(() -> list.getText().contains("Lysstyrke"));
		Matcher polaris = Pattern.compile("Position: (\\d+)°(\\d+)′(\\d+)″ gem").matcher(list.getText());
		assertTrue(polaris.find(), list.getText());
		// Degrees plus minutes against 28°34′ = 28.567°, within two arcminutes; the seconds are
		// not compared.
		assertEquals(28 + 34 / 60.0, Integer.parseInt(polaris.group(1)) + Integer.parseInt(polaris.group(2)) / 60.0, 2 / 60.0);

		// Find Stjerner at 10° Capricorn 22′: every star is calculated; the radix Sun is among them
		SwingUtilities.invokeLater(() -> button(dialog, "0° 00 ARI").doClick());
		ZodiacDialog zodiacDialog = window(ZodiacDialog.class);
		onEdt(() -> {
			// 280.37 = 270 + 10.37, and 0.37 × 60 ≈ 22: 10° Capricorn 22′, the radix Sun of J2000.
			zodiacDialog.setLocalDate(Zodiac.of(280.37));
			button(zodiacDialog, "OK").doClick();
		});
		waitFor(() -> list.getText().contains("R-SUN"));
		close(dialog);
		// The Sun lies on the ecliptic, so it shows at latitude 00:00, marked either N or S.
		assertTrue(list.getText().contains("cap, 00:00 N: R-SUN") || list.getText().contains("cap, 00:00 S: R-SUN"), list.getText());
	}

	@Test
	void readingGeneratorWritesTheReadingWithTheTextsOfTheChart() throws Exception {
		// the shipped texts and template (src/main/reading), the template copied to where the reading is written
		File shipped = new File("src/main/reading");
		// A fresh folder, because the reading is written next to the template and the shipped
		// folder must stay as it is.
		File folder = Files.createTempDirectory("tydning").toFile();
		File template = new File(folder, "Tydning Skabelon.docx");
		Files.copy(new File(shipped, "Tydning Skabelon.docx").toPath(), template.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// Nine hours after the ingress: the Sun moves about 1° a day, 9 / 24 × 60 ≈ 22′, hence
		// 0°22′ Aries.
		setRadix("Jævndøgn", "2024-03-20T12:00:00Z"); // no kind chosen

		later(ReadingGeneratorAction.class);
		Window dialog = window(ReadingGeneratorDialog.class);
		chooseFile(dialog, "Vælg Skabelon Tekster fil", new File(shipped, "Skabelon Tekster.txt"));
		chooseFile(dialog, "Vælg Tydning Skabelon fil", template);
		SwingUtilities.invokeLater(() -> button(dialog, "Tyd...").doClick());
		// Waits for any window that holds an option pane: the message shown when the reading is
		// written.
		JOptionPane done = find(window(w -> find(w, JOptionPane.class) != null), JOptionPane.class);
		String message = String.valueOf(done.getMessage());
		onEdt(() -> button(done, "OK").doClick());
		onEdt(() -> button(dialog, "Luk").doClick());

		// Written beside the template, named after the radix.
		File reading = new File(folder, "Tydning Jævndøgn.docx");
		assertTrue(message.contains(reading.getPath()), message);
		String text;
		try (ZipFile docx = new ZipFile(reading)) {
			// A .docx is a zip archive; the body text is in word/document.xml.
			text = new String(docx.getInputStream(docx.getEntry("word/document.xml")).readAllBytes(), StandardCharsets.UTF_8);
		}
		assertTrue(text.contains("Tydning for Jævndøgn"), text);
		assertTrue(text.contains("Solen står i Vædderen"), text); // the Sun at 0°22′ Aries
		assertTrue(text.contains("Solen i Vædderen giver mod og handlekraft."), text);
	}

	// ---- the program as the user runs it ----------------------------------------------------------------

	private static void setRadix(String name, String instant) throws Exception {
		LiveHoroscope gui = gui();
		onEdt(() -> gui.getMainRadixDataDocument().setContent(radix(name, instant)));
	}

	/** A year typed into the dialog of a bar panel and its calculate button pressed; waits for the bars. */
	private static void calculate(Component panel, String year, BooleanSupplier calculating) throws Exception {
		// The first drawing calculates on its own; the year is typed only after that has finished,
		// so the two calculations do not overlap.
		Window dialog = SwingUtilities.getWindowAncestor(panel);
		waitFor(() -> !calculating.getAsBoolean());
		onEdt(() -> {
			find(dialog, JTextField.class).setText(year);
			// The calculate button is found by the "for " in its text.
			find(dialog, AbstractButton.class, b -> b.getText().contains("for ")).doClick();
		});
		waitFor(() -> !calculating.getAsBoolean());
		close(dialog);
	}

	/** File button of a dialog clicked, the file chosen in its file chooser. */
	private static void chooseFile(Window dialog, String buttonText, File file) throws Exception {
		SwingUtilities.invokeLater(() -> button(dialog, buttonText).doClick());
		approveFile(window(w -> find(w, JFileChooser.class) != null), file);
		// Done when the dialog shows a button labelled with the chosen file's name.
		waitFor(() -> findButton(dialog, file.getName()) != null);
	}

	// ---- the results the bars are drawn from ------------------------------------------------------------

	private static Object field(Object object, String name) {
		try {
			Field field = object.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(object);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** day (or unit) -> orbis of the aspect bar named like "P-SATURN:R-SUN:CONJUNCTION" */
	@SuppressWarnings("unchecked")
	private static Map<Integer, Double> aspectBar(Object draw, String name) throws Exception {
		Map<Object, Object> bars = (Map<Object, Object>) field(draw, "planetOrbisMap");
		for (Map.Entry<Object, Object> bar : bars.entrySet()) {
			// Keys are matched by their text, as their type is not visible from the test.
			if (bar.getKey().toString().equals(name)) {
				return (Map<Integer, Double>) field(bar.getValue(), "aspectMap");
			}
		}
		throw new AssertionError("no bar " + name + " in " + bars.keySet());
	}

	/** ray -> day (or unit) -> height of the bar */
	@SuppressWarnings("unchecked")
	private static Map<Ray, Map<Integer, Double>> rayBars(Object draw, String name) throws Exception {
		Map<Ray, Map<Integer, Double>> bars = new TreeMap<>();
		for (Map.Entry<Ray, Object> bar : ((Map<Ray, Object>) field(draw, name)).entrySet()) {
			bars.put(bar.getKey(), (Map<Integer, Double>) field(bar.getValue(), "aspectMap"));
		}
		return bars;
	}

	/** The days of a bar whose orbis is less than on the day before and after. */
	private static List<Integer> localMinima(Map<Integer, Double> bar) {
		List<Integer> minima = new ArrayList<>();
		bar.forEach((day, orbis) -> {
			Double before = bar.get(day - 1), after = bar.get(day + 1);
			// The days with no neighbour on either side never count; of two equal days at the
			// bottom, only the later one counts, because it alone is below the day after.
			if (before != null && after != null && orbis <= before && orbis < after) {
				minima.add(day);
			}
		});
		assertNotNull(minima);
		return minima;
	}
}
