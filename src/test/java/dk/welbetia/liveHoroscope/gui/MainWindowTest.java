/*
 * These tests drive the main window the way a user would. The first puts radix data for J2000.0
 * into the main radix document and reads back the chart calculator document the window derives
 * from it. The second opens the time zone dialog from the radix input tab, sets a new offset and
 * checks that the birth keeps its local clock time while its instant moves.
 */
package dk.welbetia.liveHoroscope.gui;

import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.button;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.find;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.gui;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.onEdt;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.radix;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Window;
import java.time.Instant;
import java.time.ZoneOffset;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.calc.chart.RadixChartCalculator;
import dk.welbetia.liveHoroscope.astro.model.Perspective;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.astro.time.AstroZonedDateTime;
import dk.welbetia.liveHoroscope.gui.dialog.AstroZoneDialog;
import dk.welbetia.liveHoroscope.gui.panel.OffsetZonePanel;
import dk.welbetia.liveHoroscope.gui.panel.input.InputPanelKind;
import dk.welbetia.liveHoroscope.gui.panel.main.MainPanelKind;

class MainWindowTest {

	@Test
	void mainWindowChartFollowsTheRadixData() throws Exception {
		LiveHoroscope gui = gui();
		assertTrue(gui.isVisible());
		assertTrue(gui.getMainTabbedPane().tabExists(MainPanelKind.radix));
		assertTrue(gui.getMainTabbedPane().tabExists(MainPanelKind.prediction));

		// J2000.0: the Sun's apparent longitude is 280.37 degrees (10 Capricorn 22)
		RadixData radix = radix("J2000", "2000-01-01T12:00:00Z");
		// The content is set inside onEdt, and the chart calculator document is read only after
		// that call has returned.
		onEdt(() -> gui.getMainRadixDataDocument().setContent(radix));
		RadixChartCalculator chart = gui.getMainRadixChartCalculatorDocument().getContent();
		assertEquals("J2000", chart.getRadixData().getName());
		// The 0.02 degree tolerance around 280.37 allows a difference of about 1.2 arcminutes.
		assertEquals(280.37, chart.getZodiac(PerspectivePlanet.of(Perspective.RADIX, Planet.SUN)).zodiacAngle, 0.02);
		assertEquals(12, chart.getHouseMap().size());
	}

	@Test
	void zoneChosenForTheBirthTimeKeepsTheLocalTime() throws Exception {
		LiveHoroscope gui = gui();
		onEdt(() -> gui.getMainRadixDataDocument().setContent(radix("Zone", "1990-01-01T12:00:00Z"))); // 13:00 in København
		Container input = (Container) gui.getInputTabbedPane().getInputPanelByKind(InputPanelKind.radix);
		onEdt(() -> gui.getInputTabbedPane().setSelectedTab(InputPanelKind.radix));
		// The button is found by its exact Danish tooltip, so any change to that text breaks the
		// lookup.
		JButton zone = find(input, JButton.class, b -> "Angiv tidszone for fødselstidspunkt. Klik for at ændre".equals(b.getToolTipText()));
		// invokeLater returns at once, so the test thread stays free to find the AstroZoneDialog
		// that the click opens.
		SwingUtilities.invokeLater(zone::doClick);
		Window dialog = window(AstroZoneDialog.class);
		onEdt(() -> {
			OffsetZonePanel offset = find(dialog, OffsetZonePanel.class);
			// Setting the offset and pressing OK share one onEdt task, so the dialog closes with
			// +05:00 already set.
			offset.setZoneOffset(ZoneOffset.ofHours(5));
			button(offset, "OK").doClick();
		});
		onEdt(() -> { });
		AstroZonedDateTime born = gui.getMainRadixDataDocument().getContent().getAstroPlaceTime().givenAzdt;
		assertEquals(ZoneOffset.ofHours(5), born.getOffset());
		// The local time 13:00 is kept under the new offset: 13:00 − 5 h = 08:00 UT, where the
		// instant given was 12:00 UT.
		assertEquals(Instant.parse("1990-01-01T08:00:00Z"), born.getInstant(), "13:00 at +05:00");
	}
}
