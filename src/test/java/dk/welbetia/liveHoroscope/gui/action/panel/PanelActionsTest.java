/*
 * GUI tests that drive the Panel menu actions of one shared LiveHoroscope window and check that
 * each panel opens its tabs and redraws when its input changes. A redraw is detected by painting a
 * panel into an image before and after a change and comparing the pixels. Modal dialogs are opened
 * with queued clicks, so the test thread stays free to wait for each dialog, fill it in and press
 * its buttons on the event thread. Every test starts by closing the panel it needs, and
 * configuration documents are put back in finally blocks, because all tests share the window's
 * state.
 */
package dk.welbetia.liveHoroscope.gui.action.panel;

import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.acceptedWindow;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.approveFile;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.button;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.find;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.findAll;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.gui;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.later;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.onEdt;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.perform;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.popupItem;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.radix;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.SVGGraphics2D;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import dk.welbetia.liveHoroscope.astro.calc.Centricity;
import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.calc.SecondaryKind;
import dk.welbetia.liveHoroscope.astro.calc.Temporality;
import dk.welbetia.liveHoroscope.astro.calc.positions.ConfiguredChartData;
import dk.welbetia.liveHoroscope.astro.model.Perspective;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.config.HoroscopeConfig;
import dk.welbetia.liveHoroscope.config.Layer;
import dk.welbetia.liveHoroscope.config.PresentationConfig;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.LiveHoroscopeActionMap;
import dk.welbetia.liveHoroscope.gui.component.ChartComponent;
import dk.welbetia.liveHoroscope.gui.dialog.AspectRulesDialog;
import dk.welbetia.liveHoroscope.gui.dialog.EditLayeredChartConfigDialog;
import dk.welbetia.liveHoroscope.gui.dialog.EditPersonConfigDialog;
import dk.welbetia.liveHoroscope.gui.dialog.RadixAspectRuleDialog;
import dk.welbetia.liveHoroscope.gui.dialog.TimeLineEventDialog;
import dk.welbetia.liveHoroscope.gui.panel.input.InputPanelKind;
import dk.welbetia.liveHoroscope.gui.panel.input.TimeLineDataPanel;
import dk.welbetia.liveHoroscope.gui.panel.main.ConfiguredChartPanel;
import dk.welbetia.liveHoroscope.gui.panel.main.GroupHoroscopePanel;
import dk.welbetia.liveHoroscope.gui.panel.main.HoroscopePanel;
import dk.welbetia.liveHoroscope.gui.panel.main.MainPanelKind;
import dk.welbetia.liveHoroscope.gui.util.TimeLineEvent;

/** The Panel menu: each panel opens its tab in the main window, and the input that belongs to it drives the drawing. */
class PanelActionsTest {

	/**
	 * One window serves every test in the class, so a panel or setting left by one test is still
	 * there for the next.
	 */
	private static LiveHoroscope gui;
	private static File bent;

	@BeforeAll
	static void start() throws Exception {
		gui = gui();
		File dir = new File(LiveHoroscope.getHoroscopeDir(), "paneltest");
		dir.mkdirs();
		// The partner radix is written once as XML, so the synastry test can pick it in the file
		// chooser; the unreadable file is later written into the same folder.
		bent = new File(dir, "Bent.radixData");
		radix("Bent", "1979-11-02T18:45:00Z").toXml(bent);
	}

	@Test
	void mcTimeLineShowsTheEventAddedInTheTimeLineTab() throws Exception {
		// The new radix is set before the panel opens, so the first snapshot already shows it.
		onEdt(() -> gui.getMainRadixDataDocument().setContent(radix("Anna", "1985-03-14T07:20:00Z")));
		Component panel = open(MainPanelKind.mcProgressiveTimeLine, McProgressTimeLinePanelAction.class);
		TimeLineDataPanel timeLineTab = (TimeLineDataPanel) gui.getInputTabbedPane().getInputPanelByKind(InputPanelKind.timeLine);
		// Taken before the event is added, so the comparison at the end shows the drawing that the
		// event causes.
		BufferedImage before = snapshot(panel);

		// The button opens a modal dialog, so the click is queued instead of run here; a click on
		// the event thread would block this test until the dialog closed.
		clickLater(button(timeLineTab, "Tilføj"));
		Window dlg = dialog(TimeLineEventDialog.class::isInstance);
		onEdt(() -> {
			JTextField name = find(dlg, JTextField.class);
			name.setText("Flytning");
			@SuppressWarnings("rawtypes")
			List<JComboBox> combos = findAll(dlg, JComboBox.class);
			// The indices depend on the order of the combo boxes in the dialog; '20' and '31'
			// together make the year 2031 asserted below.
			combos.get(2).setSelectedItem("20"); // 20|31, the year
			combos.get(3).setSelectedItem("31");
			button(dlg, "OK").doClick();
		});
		// An empty task on the event thread lets the work queued by OK finish before the document
		// is read.
		onEdt(() -> { });

		// get(0) expects the added event to be first in the list.
		List<TimeLineEvent> events = gui.getMainRadixDataDocument().getContent().getTimeLineEvents();
		assertEquals("Flytning", events.get(0).name);
		assertEquals(2031, events.get(0).date.getYear());
		assertFalse(same(before, snapshot(panel)), "the event drawn on the time line");
	}

	@Test
	void acTimeLineFollowsTheRadixAndClosesWithItsTimeLineTab() throws Exception {
		// Closing the other time line panel first lets the end of this test check that closing
		// this panel also removes the time line input tab.
		close(MainPanelKind.mcProgressiveTimeLine, McProgressTimeLinePanelAction.class);
		Component panel = open(MainPanelKind.acProgressiveTimeLine, AcProgressTimeLinePanelAction.class);
		assertTrue(gui.getInputTabbedPane().tabExists(InputPanelKind.timeLine));
		BufferedImage before = snapshot(panel);
		onEdt(() -> gui.getMainRadixDataDocument().setContent(radix("Clara", "1992-07-28T03:10:00Z")));
		assertFalse(same(before, snapshot(panel)));

		// The panel action toggles, so performing it again on an open panel closes it.
		perform(AcProgressTimeLinePanelAction.class);
		assertFalse(gui.getMainTabbedPane().tabExists(MainPanelKind.acProgressiveTimeLine));
		assertFalse(gui.getInputTabbedPane().tabExists(InputPanelKind.timeLine));
	}

	@Test
	void synastryShowsThePartnerChosenFromAFile() throws Exception {
		close(MainPanelKind.synastry, SynastryPanelAction.class);
		// The action shows a file chooser, so it is started through later, and choose answers the
		// chooser from this thread.
		later(SynastryPanelAction.class);
		choose(bent);
		// Waits until the tasks queued by the chosen file have run before the tabs are checked.
		onEdt(() -> { });
		assertTrue(gui.getMainTabbedPane().tabExists(MainPanelKind.synastry));
		assertTrue(gui.getInputTabbedPane().tabExists(InputPanelKind.synastry));
		assertEquals("Bent", gui.getMainSynastryRadixDataDocument().getContent().getName());
		// the partner's Sun, 1979-11-02 18:45 UT, by the low precision solar formula of the Astronomical Almanac
		double n = 2444180.28125 - 2451545.0;
		double g = Math.toRadians(357.528 + 0.9856003 * n);
		// A plain % keeps the sign of a negative angle, for example -10 % 360 = -10; adding 360
		// and taking % again gives 350, so the result always lies in 0..360.
		double sun = ((280.460 + 0.9856474 * n + 1.915 * Math.sin(g) + 0.020 * Math.sin(2 * g)) % 360 + 360) % 360;
		// The tolerance of 0.02 degrees leaves room for the low precision of the formula.
		assertEquals(sun, gui.getMainSynastryRadixChartCalculatorDocument().getContent()
				.getZodiac(PerspectivePlanet.of(Perspective.RADIX, Planet.SUN)).zodiacAngle, 0.02);
	}

	@Test
	void synastryWithAnUnreadableFileTellsTheUserAndOpensNoTab() throws Exception {
		close(MainPanelKind.synastry, SynastryPanelAction.class);
		File junk = new File(bent.getParentFile(), "Skrald.radixData");
		Files.writeString(junk.toPath(), "ikke xml");
		later(SynastryPanelAction.class);
		choose(junk);
		// Waits for the error message window, found by the JOptionPane it holds.
		Window message = dialog(w -> find(w, JOptionPane.class) != null);
		// The message text is read before OK is pressed, so it can still be checked after the
		// window closes.
		String text = String.valueOf(find(message, JOptionPane.class).getMessage());
		onEdt(() -> button(message, "OK").doClick());
		assertTrue(text.contains("Skrald.radixData kan ikke åbnes"), text);
		assertFalse(gui.getMainTabbedPane().tabExists(MainPanelKind.synastry));
	}

	@Test
	void classificationDrawsEveryElementAndQualityLabel() throws Exception {
		Component panel = open(MainPanelKind.classification, ClassificationPanelAction.class);
		// The SVG graphics records the painting as text, so each label can be searched for as a
		// string instead of by pixels.
		SVGGraphics2D svg = new SVGGraphics2D(GenericDOMImplementation.getDOMImplementation().createDocument(null, "svg", null));
		onEdt(() -> panel.paint(svg));
		StringWriter out = new StringWriter();
		svg.stream(out);
		for (String label : List.of("Luft", "Ild", "Vand", "Jord", "Kard.", "Fast", "Bev.")) {
			// Wrapping the label in '>' and '<' matches only a whole text node, so a label inside
			// a longer text does not count.
			assertTrue(out.toString().contains(">" + label + "<"), label);
		}
	}

	@Test
	void horoscopePanelFollowsTheRadixAndItsLayerChoice() throws Exception {
		// Kept so the finally block can restore the presentation for the tests that follow.
		PresentationConfig presentation = gui.getMainPresentationConfigDoc().getContent();
		try {
			HoroscopePanel panel = (HoroscopePanel) open(MainPanelKind.horoscope, HoroscopePanelAction.class);
			// The chart is the first child of the horoscope panel.
			Component chart = panel.getComponent(0);
			onEdt(() -> gui.getMainRadixDataDocument().setContent(radix("Dorte", "1968-01-05T12:00:00Z")));
			assertTrue(((ChartComponent) chart).getTitle().startsWith("Dorte ["));
			BufferedImage person = snapshot(chart);
			AbstractButton soul = popupItem(chart, "Vælg Sjæl Horoskop");
			onEdt(soul::doClick);
			// The popup choice is stored in the shared presentation document, which the chart then
			// redraws from.
			assertEquals(Layer.SOUL, gui.getMainPresentationConfigDoc().getContent().getChartLayerType().layer);
			assertFalse(same(person, snapshot(chart)));
		} finally {
			onEdt(() -> gui.getMainPresentationConfigDoc().setContent(presentation));
		}
	}

	@Test
	void aspectRuleRemovedInTheChartSettingsDialogsLeavesTheDrawing() throws Exception {
		// Kept for the restore, and also to check below that the dialogs leave this object
		// unchanged.
		HoroscopeConfig config = gui.getMainHoroscopeConfigDoc().getContent();
		try {
			HoroscopePanel panel = (HoroscopePanel) open(MainPanelKind.horoscope, HoroscopePanelAction.class);
			Component chart = panel.getComponent(0);
			BufferedImage before = snapshot(chart);
			Window[] dialogs = openPersonAspectRules(chart);
			onEdt(() -> {
				// dialogs[2] is the aspect rules dialog, the innermost of the three that
				// openPersonAspectRules returns.
				JTable table = find(dialogs[2], JTable.class);
				for (int row = 0; row < table.getRowCount(); row++) {
					if ("Planet".equals(table.getValueAt(row, 1))) {
						// Each call replaces the selection, so when several rows are named
						// 'Planet', only the last of them stays selected.
						table.setRowSelectionInterval(row, row);
					}
				}
				button(dialogs[2], "Fjern").doClick();
			});
			// The OK presses carry the change from the innermost dialog out to the horoscope
			// configuration document.
			closeAll(dialogs);

			// The saved configuration still holds the rule, so the dialogs stored a new
			// configuration instead of changing the old one. That is also why setting the saved
			// configuration back in finally undoes the test.
			assertTrue(config.getPersonConfig().getAspectRules().stream().anyMatch(r -> r.getRuleName().equals("Planet")));
			assertTrue(gui.getMainHoroscopeConfigDoc().getContent().getPersonConfig().getAspectRules().stream()
					.noneMatch(r -> r.getRuleName().equals("Planet")));
			assertFalse(same(before, snapshot(chart)), "fewer aspect lines drawn");
		} finally {
			onEdt(() -> gui.getMainHoroscopeConfigDoc().setContent(config));
		}
	}

	@Test
	void aspectRuleLeftEmptyIsRefusedAndNotAdded() throws Exception {
		HoroscopeConfig config = gui.getMainHoroscopeConfigDoc().getContent();
		try {
			HoroscopePanel panel = (HoroscopePanel) open(MainPanelKind.horoscope, HoroscopePanelAction.class);
			Window[] dialogs = openPersonAspectRules(panel.getComponent(0));
			// Queued, because the button opens the modal rule dialog that the next line waits for.
			clickLater(button(dialogs[2], "Tilføj Radix"));
			Window rule = dialog(RadixAspectRuleDialog.class::isInstance);
			// OK with empty fields opens a modal message, so the click is queued here as well.
			clickLater(button(rule, "OK")); // no aspect types, no planets chosen
			Window message = dialog(w -> find(w, JOptionPane.class) != null);
			assertEquals("Manglende Aspekt Typer", find(message, JOptionPane.class).getMessage());
			onEdt(() -> button(message, "OK").doClick());
			closeAll(dialogs);
			// Equal rule lists show that the refused rule did not reach the document, even after
			// the outer dialogs were confirmed.
			assertEquals(config.getPersonConfig().getAspectRules(),
					gui.getMainHoroscopeConfigDoc().getContent().getPersonConfig().getAspectRules());
		} finally {
			onEdt(() -> gui.getMainHoroscopeConfigDoc().setContent(config));
		}
	}

	@Test
	void groupPanelOpensTheGroupTabs() throws Exception {
		Component panel = open(MainPanelKind.group, GroupPanelAction.class);
		assertTrue(panel instanceof GroupHoroscopePanel);
		assertTrue(gui.getInputTabbedPane().tabExists(InputPanelKind.group));
	}

	@Test
	void configuredChartPanelOfTheActionMapFollowsTheRadix() throws Exception {
		// The private action map is read by reflection, so the test calls the very Action instance
		// the window registered.
		Field field = LiveHoroscope.class.getDeclaredField("actionMap");
		field.setAccessible(true);
		Action configured = ((LiveHoroscopeActionMap) field.get(gui)).get(ConfiguredChartPanelAction.class);
		Runnable click = () -> configured.actionPerformed(new ActionEvent(gui, ActionEvent.ACTION_PERFORMED, "test"));
		// The action toggles: if the tab is already open, the first click closes it, so the next
		// click opens a fresh panel.
		if (gui.getMainTabbedPane().tabExists(MainPanelKind.configured)) {
			onEdt(click);
		}
		onEdt(click);
		Component panel = view(MainPanelKind.configured);
		assertTrue(panel instanceof ConfiguredChartPanel);
		BufferedImage before = snapshot(panel);
		onEdt(() -> gui.getMainRadixDataDocument().setContent(radix("Erik", "2001-09-30T22:15:00Z")));
		assertFalse(same(before, snapshot(panel)));

		// the dashed aspects drawn too, also those to AC and MC, which stand in no planet group under Placidus
		PresentationConfig presentation = gui.getMainPresentationConfigDoc().getContent();
		try {
			BufferedImage plain = snapshot(panel);
			// The document gets a presentation with dashed aspects shown, and any change in the
			// picture shows that they are drawn.
			onEdt(() -> gui.getMainPresentationConfigDoc().setContent(presentation.withShowDashedAspects(true)));
			assertFalse(same(plain, snapshot(panel)));
		} finally {
			onEdt(() -> gui.getMainPresentationConfigDoc().setContent(presentation));
		}

		// directed: the MC moves by the arc the planets move by, as the AC does
		ConfiguredChartData directed = ConfiguredChartData.of(gui.getMainRadixDataDocument().getContent(),
				gui.getMainForecastDataDoc().getContent(), gui.getMainHoroscopeConfigDoc().getContent().withSecondaryMethod(SecondaryKind.DIRECTED));
		// For both AC and MC, the signed arc from the radix to the secondary position must equal
		// the Sun's arc within 1e-6 degrees.
		for (Planet point : Arrays.asList(Planet.AC, Planet.MC)) {
			assertEquals(directed.getRadixPlanetPosition(Centricity.GEOCENTRIC, Planet.SUN).angleTo(directed.getForecastPlanetPosition(Centricity.GEOCENTRIC, Temporality.SECONDARY, Planet.SUN)).signedAngle,
					directed.getRadixPlanetPosition(Centricity.GEOCENTRIC, point).angleTo(directed.getForecastPlanetPosition(Centricity.GEOCENTRIC, Temporality.SECONDARY, point)).signedAngle, 1e-6, point.name());
		}
	}

	// ------------------------------------------------------------------ helpers

	/** Opens the main tab of the panel (closing it first if open: the menu item toggles) and gives its panel. */
	private static Component open(MainPanelKind kind, Class<? extends Action> actionClass) throws Exception {
		// The menu action toggles, so any open tab is closed first, and the perform that follows
		// always opens it.
		close(kind, actionClass);
		perform(actionClass);
		assertTrue(gui.getMainTabbedPane().tabExists(kind), kind + " tab");
		return view(kind);
	}

	private static void close(MainPanelKind kind, Class<? extends Action> actionClass) throws Exception {
		if (gui.getMainTabbedPane().tabExists(kind)) {
			perform(actionClass);
		}
	}

	/**
	 * Selects the tab and validates the window on the event thread, so the panel has a laid-out
	 * size before it is painted.
	 */
	private static Component view(MainPanelKind kind) throws Exception {
		AtomicReference<Component> view = new AtomicReference<>();
		onEdt(() -> {
			gui.getMainTabbedPane().setSelectedTab(kind);
			gui.validate();
			// Each main panel sits in a JScrollPane, and the panel that draws is the viewport's
			// view.
			view.set(((JScrollPane) gui.getMainTabbedPane().getMainPanelByKind(kind)).getViewport().getView());
		});
		return view.get();
	}

	private static BufferedImage snapshot(Component c) throws Exception {
		AtomicReference<BufferedImage> image = new AtomicReference<>();
		onEdt(() -> {
			// BufferedImage refuses a zero width or height, so a panel that is not laid out yet (0
			// by 0) still gets a 1 by 1 image.
			BufferedImage img = new BufferedImage(Math.max(1, c.getWidth()), Math.max(1, c.getHeight()), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			c.paint(g);
			g.dispose();
			image.set(img);
		});
		return image.get();
	}

	/**
	 * Images count as the same only with equal sizes and every RGB pixel equal, so a panel that
	 * changes size also counts as changed.
	 */
	private static boolean same(BufferedImage a, BufferedImage b) {
		return a.getWidth() == b.getWidth() && a.getHeight() == b.getHeight()
				&& Arrays.equals(a.getRGB(0, 0, a.getWidth(), a.getHeight(), null, 0, a.getWidth()),
						b.getRGB(0, 0, b.getWidth(), b.getHeight(), null, 0, b.getWidth()));
	}

	/** Chart popup > Rediger Horoskop Indstillinger > Indstil Person Horoskop > Aspekt regler: the three dialogs shown. */
	private static Window[] openPersonAspectRules(Component chart) throws Exception {
		// Each button opens a modal dialog, so each click is queued and followed by a wait for the
		// dialog it opens.
		clickLater(popupItem(chart, "Rediger Horoskop Indstillinger..."));
		Window layered = dialog(EditLayeredChartConfigDialog.class::isInstance);
		clickLater(button(layered, "Indstil Person Horoskop"));
		Window person = dialog(EditPersonConfigDialog.class::isInstance);
		clickLater(button(person, "Aspekt regler"));
		// The order is outer to inner, and the tests rely on index 2 being the aspect rules
		// dialog.
		return new Window[] { layered, person, dialog(AspectRulesDialog.class::isInstance) };
	}

	/** Presses OK in the dialogs, innermost first. */
	private static void closeAll(Window[] dialogs) throws Exception {
		// Innermost first, so each outer dialog is confirmed only after the dialog it opened has
		// closed.
		for (int i = dialogs.length - 1; i >= 0; i--) {
			Window dialog = dialogs[i];
			onEdt(() -> button(dialog, "OK").doClick());
		}
		// Lets the work queued by the last OK finish before the caller checks the documents.
		onEdt(() -> { });
	}

	private static void clickLater(AbstractButton button) {
		// invokeLater returns at once, so a modal dialog opened by the click blocks the event
		// thread and not the test.
		SwingUtilities.invokeLater(button::doClick);
	}

	/** Picks the file in the file chooser dialog that shows. */
	private static void choose(File file) throws Exception {
		approveFile(dialog(w -> find(w, JFileChooser.class) != null), file);
	}

	/** The showing window that the test accepts, waited for. */
	private static Window dialog(Predicate<Window> accept) throws Exception {
		// The main window is left out, so only a dialog that matches can end the wait.
		return acceptedWindow(w -> w != gui && accept.test(w));
	}
}
