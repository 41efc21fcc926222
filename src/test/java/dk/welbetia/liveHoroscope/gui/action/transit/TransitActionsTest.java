/*
 * Opens each transit tool through its menu action, fills in its inputs on the event thread, runs
 * the calculation and compares the result with the published times in the class comment. Text
 * dialogs are read from their result area once it starts with the expected head line. The two
 * overview dialogs are read instead from per-day position maps held in private fields of their
 * drawing objects, reached by reflection. Each calculate helper closes its dialog after the result
 * is in.
 */
package dk.welbetia.liveHoroscope.gui.action.transit;

import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.button;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.chooseDate;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.close;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.find;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.findAll;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.later;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.onEdt;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.perform;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.waitFor;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.gui.dialog.FindTransitTimeDialog;
import dk.welbetia.liveHoroscope.gui.dialog.FiveYearTransitOverviewDialog;
import dk.welbetia.liveHoroscope.gui.dialog.OneYearTransitOverviewDialog;
import dk.welbetia.liveHoroscope.gui.dialog.PlanetPositionsDialog;
import dk.welbetia.liveHoroscope.gui.dialog.StationaryPositionsDialog;
import dk.welbetia.liveHoroscope.gui.dialog.TransitIngressListDialog;
import dk.welbetia.liveHoroscope.gui.dialog.TransitMeetingDialog;
import dk.welbetia.liveHoroscope.gui.panel.FiveYearTransitOverviewPanel;
import dk.welbetia.liveHoroscope.gui.panel.OneYearTransitOverviewPanel;

/**
 * The Transit menu, checked against published times: Saturn enters Aries 2025-05-25 03:35 UT, the Sun enters Aries
 * 2024-03-20 03:06 UT and stands at 280.3689° (10° Capricorn 22′08″) at J2000.0, Mercury stations retrograde
 * 2024-04-01 22:14 UT and direct 2024-04-25 12:54 UT, Jupiter and Saturn meet 2020-12-21 18:20 UT.
 */
class TransitActionsTest {

	/**
	 * 2025 has no leap day, so January to April hold 31 + 28 + 31 + 30 = 120 days and the 25th of
	 * May, counted from 0, is day 120 + 24 = 144.
	 */
	private static final int MAY_25 = 144; // day of 2025, counted from 0 = January 1

	@Test
	void oneYearTransitOverviewShowsSaturnEnteringAriesOnMay25() throws Exception {
		perform(OneYearTransitOverviewAction.class);
		OneYearTransitOverviewPanel panel = find(window(OneYearTransitOverviewDialog.class), OneYearTransitOverviewPanel.class);
		// The overview is computed for the year 2025 only; calculate returns once isCalculating
		// reports false.
		calculate(panel, "2025", Planet.SATURN, panel::isCalculating);

		// the geocentric positions at 0 UT of each day
		Map<Integer, Double> saturn = positions(field(panel, "drawOneYearTransitOverview"));
		// The ingress falls after 0 UT of day 144, so that day Saturn reads just under 360° and
		// the next just over 0°; 0.2° is the allowed difference on either side of the sign
		// boundary.
		assertEquals(360.0, saturn.get(MAY_25), 0.2); // still in Pisces
		assertEquals(0.0, saturn.get(MAY_25 + 1), 0.2); // in Aries
	}

	@Test
	void fiveYearTransitOverviewShowsSaturnEnteringAriesOnMay25() throws Exception {
		perform(FiveYearTransitOverviewAction.class);
		FiveYearTransitOverviewPanel panel = find(window(FiveYearTransitOverviewDialog.class), FiveYearTransitOverviewPanel.class);
		calculate(panel, "2021", Planet.SATURN, panel::isCalculating);

		// Days count from 0 at the start of 2021: 2021 to 2023 have 365 days each and 2024 has
		// 366, so 4 * 365 + 1 = 1461 days precede 2025 and May 25 is day 1461 + 144 = 1605.
		int may25 = 4 * 365 + 1 + MAY_25; // 2021 - 2024, one leap day
		Map<Integer, Double> saturn = positions(field(panel, "drawFiveYearTransitOverview"));
		assertEquals(360.0, saturn.get(may25), 0.2);
		assertEquals(0.0, saturn.get(may25 + 1), 0.2);
	}

	@Test
	void transitIngressListShowsSaturnEnteringAries() throws Exception {
		later(TransitIngressListAction.class);
		Window dialog = window(TransitIngressListDialog.class);
		chooseDate(dialog, 0, LocalDate.of(2025, 1, 1)); // Fra dato
		chooseDate(dialog, 1, LocalDate.of(2026, 1, 1)); // Til dato
		// The pattern below accepts 05:34 to 05:36, a minute either side of the expected local
		// time, and \R accepts any line break between the heading and the time.
		String text = calculate(dialog, "Beregn Ingress Transitter", "Transit Ingress");

		// Copenhagen time: 05:35 CEST
		assertTrue(Pattern.compile("SATURN-T ARIES:\\R2025-05-25 05:3[4-6]: ").matcher(text).find(), text);
	}

	@Test
	void planetPositionsShowTheSunAtJ2000() throws Exception {
		later(PlanetPositionsAction.class);
		Window dialog = window(PlanetPositionsDialog.class);
		// Date, time and time zone, in the order the dialog's text fields are found.
		fill(dialog, "2000-01-01", "12:00", "UTC");
		String text = calculate(dialog, "Beregn Positioner", "Planet Positioner");

		// The sign must read cap, and degrees, minutes and seconds are captured as separate groups
		// for angle.
		Matcher sun = Pattern.compile("SUN +cap (\\d+)°(\\d+)′(\\d+)").matcher(text);
		assertTrue(sun.find(), text);
		// Capricorn starts at 270°, so 10°22′08″ gives 270 + 10 + 22/60 + 8/3600 = 280.3689°; the
		// tolerance 2/3600 allows two arc seconds.
		assertEquals(280.3689, 270 + angle(sun), 2 / 3600.0);
	}

	@Test
	void stationaryPositionsShowMercuryStationingRetrogradeAndDirect() throws Exception {
		later(StationaryPositionsAction.class);
		Window dialog = window(StationaryPositionsDialog.class);
		// Mercury must already be chosen, since fill below sets text fields only.
		assertEquals(Planet.MERCURY, find(dialog, JComboBox.class, c -> c.getSelectedItem() instanceof Planet).getSelectedItem());
		fill(dialog, "2024-03-01", "00:00", "UTC", "2");
		String text = calculate(dialog, "Beregn Stationære Positioner", "Stationære Planet Positioner");

		// Times are matched in ISO form with a T and only to the minute, so the seconds may
		// differ.
		assertTrue(text.contains("MERCURY   2024-04-01T22:14:"), text);
		assertTrue(text.contains("MERCURY   2024-04-25T12:54:"), text);
	}

	@Test
	void findTransitTimeFindsTheSunEnteringAries() throws Exception {
		later(FindTransitTimeAction.class);
		Window dialog = window(FindTransitTimeDialog.class);
		// The first text field takes the target position, and the search starts at the beginning
		// of 2024 in UTC.
		fill(dialog, "ari 00°00′00″", "2024-01-01", "00:00", "UTC", "1"); // the Sun is chosen
		String text = calculate(dialog, "Beregn Tidspunkter", "Transit Planet Positioner");

		assertTrue(text.contains("SUN       2024-03-20T03:06:"), text);
	}

	@Test
	void transitMeetingFindsTheGreatConjunctionOf2020() throws Exception {
		later(TransitMeetingAction.class);
		Window dialog = window(TransitMeetingDialog.class);
		fill(dialog, "2020-01-01", "00:00", "UTC", "1");
		// The planet choice showing Pluto is switched to Saturn, so the pair searched is Jupiter
		// and Saturn, as the assertions expect.
		onEdt(() -> find(dialog, JComboBox.class, c -> Planet.PLUTO.equals(c.getSelectedItem())).setSelectedItem(Planet.SATURN));
		String text = calculate(dialog, "Beregn", "Transit Møder");

		assertTrue(text.contains("Planeter: JUPITER/SATURN"), text);
		assertTrue(text.contains("JUPITER   2020-12-21T18:20:"), text);
	}

	// ---- the program as the user runs it ----------------------------------------------------------------

	/** The text fields of the dialog filled in, in their order. */
	private static void fill(Window dialog, String... texts) throws Exception {
		onEdt(() -> {
			// Texts go to fields by position in the list findAll returns; more texts than fields
			// throw IndexOutOfBoundsException, and extra fields keep their text.
			List<JTextField> fields = findAll(dialog, JTextField.class);
			for (int i = 0; i < texts.length; i++) {
				fields.get(i).setText(texts[i]);
			}
		});
	}

	/** The calculate button pressed; the text shown once it is calculated (it starts with the given head line). */
	private static String calculate(Window dialog, String buttonText, String headLine) throws Exception {
		onEdt(() -> button(dialog, buttonText).doClick());
		// The result area's reference is kept, so its text can still be read after the dialog is
		// closed below.
		JTextArea result = find(dialog, JTextArea.class);
		// The result appears after the click returns, so the test waits for the head line instead
		// of reading at once.
		waitFor(() -> result.getText().startsWith(headLine));
		close(dialog);
		return result.getText();
	}

	/** The year and planet of an overview dialog chosen and its calculate button pressed; waits for the positions. */
	private static void calculate(JPanel panel, String year, Planet planet, BooleanSupplier calculating) throws Exception {
		Window dialog = SwingUtilities.getWindowAncestor(panel);
		onEdt(() -> {
			// The first text field and first combo box take the year and the planet; both overview
			// dialogs use the same button text.
			find(dialog, JTextField.class).setText(year);
			find(dialog, JComboBox.class).setSelectedItem(planet);
			button(dialog, "Transit oversigt for et år").doClick();
		});
		waitFor(() -> !calculating.getAsBoolean());
		close(dialog);
	}

	// ---- the results the overviews are drawn from -------------------------------------------------------

	private static Object field(Object object, String name) throws Exception {
		// getDeclaredField looks only at the object's own class, not its superclasses, and throws
		// NoSuchFieldException if the private field is renamed.
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	/** day -> geocentric zodiac angle */
	@SuppressWarnings("unchecked")
	private static Map<Integer, Double> positions(Object draw) throws Exception {
		// The cast is unchecked, so keys or values of other types show up as ClassCastException
		// only when an entry is read.
		return (Map<Integer, Double>) field(draw, "geoPositionMap");
	}

	/** degrees, minutes and seconds of a match, in degrees */
	private static double angle(Matcher m) {
		// Integer.parseInt reads a leading zero without harm, so 08 seconds counts as 8.
		return Integer.parseInt(m.group(1)) + Integer.parseInt(m.group(2)) / 60.0 + Integer.parseInt(m.group(3)) / 3600.0;
	}
}
