package dk.welbetia.liveHoroscope.gui;

import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.gui;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.onEdt;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.radix;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.calc.chart.RadixChartCalculator;
import dk.welbetia.liveHoroscope.astro.model.Perspective;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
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
		onEdt(() -> gui.getMainRadixDataDocument().setContent(radix));
		RadixChartCalculator chart = gui.getMainRadixChartCalculatorDocument().getContent();
		assertEquals("J2000", chart.getRadixData().getName());
		assertEquals(280.37, chart.getZodiac(PerspectivePlanet.of(Perspective.RADIX, Planet.SUN)).zodiacAngle, 0.02);
		assertEquals(12, chart.getHouseMap().size());
	}
}
