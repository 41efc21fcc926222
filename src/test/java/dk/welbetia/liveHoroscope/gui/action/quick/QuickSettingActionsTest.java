/*
 * Runs each of the eight quick setting actions once through a parameterized test. Each row gives
 * the action, the suffix of its script names, the tab it must select, and the house and aspect
 * systems of its radix script. The test selects the other tab first, performs the action, and then
 * checks the script names in the script documents and in both chart calculators. putBack
 * afterwards sets the personal scripts and the radix tab.
 */
package dk.welbetia.liveHoroscope.gui.action.quick;

import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.gui;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.onEdt;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.perform;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.stream.Stream;

import javax.swing.Action;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

import dk.welbetia.liveHoroscope.astro.calc.AspectSystem;
import dk.welbetia.liveHoroscope.astro.calc.HouseSystem;
import dk.welbetia.liveHoroscope.astro.calc.chart.RadixChartCalculator;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.panel.main.MainPanelKind;
import dk.welbetia.liveHoroscope.script.PredictionScript;
import dk.welbetia.liveHoroscope.script.PresentationScript;
import dk.welbetia.liveHoroscope.script.RadixScript;

/** The Kvikvalg menu: each item sets the three scripts of one kind of chart and shows the radix or prediction chart. */
class QuickSettingActionsTest {

	/**
	 * The four radix actions and the four prediction actions share the same suffixes: personlig
	 * uses Placidus with angular aspects, tegnhuse uses whole sign houses with angular aspects,
	 * and sjæl and ånd use whole sign houses with ray aspects.
	 */
	static Stream<Arguments> quickSettings() {
		return Stream.of(
				Arguments.of(QuickSettingRadixPersonChartAction.class, "personlig", MainPanelKind.radix, HouseSystem.PLACIDUS, AspectSystem.ANGULAR),
				Arguments.of(QuickSettingRadixSignHouseChartAction.class, "tegnhuse", MainPanelKind.radix, HouseSystem.WHOLE_SIGN, AspectSystem.ANGULAR),
				Arguments.of(QuickSettingRadixSoulChartAction.class, "sjæl", MainPanelKind.radix, HouseSystem.WHOLE_SIGN, AspectSystem.RAY),
				Arguments.of(QuickSettingRadixSpiritChartAction.class, "ånd", MainPanelKind.radix, HouseSystem.WHOLE_SIGN, AspectSystem.RAY),
				Arguments.of(QuickSettingPredictionPersonChartAction.class, "personlig", MainPanelKind.prediction, HouseSystem.PLACIDUS, AspectSystem.ANGULAR),
				Arguments.of(QuickSettingPredictionSignHouseChartAction.class, "tegnhuse", MainPanelKind.prediction, HouseSystem.WHOLE_SIGN, AspectSystem.ANGULAR),
				Arguments.of(QuickSettingPredictionSoulChartAction.class, "sjæl", MainPanelKind.prediction, HouseSystem.WHOLE_SIGN, AspectSystem.RAY),
				Arguments.of(QuickSettingPredictionSpiritChartAction.class, "ånd", MainPanelKind.prediction, HouseSystem.WHOLE_SIGN, AspectSystem.RAY));
	}

	@ParameterizedTest
	@MethodSource("quickSettings")
	void quickSettingSetsTheScriptsAndShowsTheChart(Class<? extends Action> actionClass, String kind, MainPanelKind tab,
			HouseSystem houseSystem, AspectSystem aspectSystem) throws Exception {
		LiveHoroscope gui = gui();
		// The test starts from the opposite tab, so the final tab assertion proves the action
		// switched tabs.
		onEdt(() -> gui.getMainTabbedPane().setSelectedTab(tab == MainPanelKind.radix ? MainPanelKind.prediction : MainPanelKind.radix));
		perform(actionClass);
		// Each script name is a fixed prefix joined to the kind by a hyphen; for example,
		// personlig gives præsentation-personlig.
		assertEquals("præsentation-" + kind, gui.getMainPresentationScriptDocument().getContent().getPresentationScriptName());
		assertEquals("prognose-" + kind, gui.getMainPredictionScriptDocument().getContent().getPredictionScriptName());
		// The radix script is read from the calculator document rather than the script document,
		// which shows the calculation has taken up the new script.
		RadixChartCalculator chart = gui.getMainRadixChartCalculatorDocument().getContent(); // the chart drawn follows the script
		assertEquals("radix-" + kind, chart.getRadixScript().getRadixScriptName());
		assertEquals(houseSystem, chart.getRadixScript().getHouseSystem());
		assertEquals(aspectSystem, chart.getRadixScript().getAspectSystem());
		// The prediction calculator must likewise carry the new prediction script.
		assertEquals("prognose-" + kind, gui.getMainPredictionChartCalculatorDocument().getContent().getPredictionScript().getPredictionScriptName());
		assertEquals(tab, gui.getMainTabbedPane().getSelectedTabKind());
	}

	/**
	 * Runs once after all rows: it sets the personal presentation, radix and prediction scripts
	 * and selects the radix tab, so the shared window is not left with whichever setting ran last.
	 */
	@AfterAll
	static void putBack() throws Exception {
		LiveHoroscope gui = gui();
		onEdt(() -> {
			gui.getMainPresentationScriptDocument().setContent(PresentationScript.personalPresentation());
			gui.getMainRadixScriptDocument().setContent(RadixScript.personalRadix());
			gui.getMainPredictionScriptDocument().setContent(PredictionScript.personalPrediction());
			gui.getMainTabbedPane().setSelectedTab(MainPanelKind.radix);
		});
	}
}
