/*
 * Each canvas action fills the multi chart frame, and these tests check which charts appear and in
 * what order. The charts are named by person and layer, or by title. A shared setup writes three
 * radix data files and makes Dorte the main radix. Person actions draw the main radix. Synastry
 * actions draw the persons added one file at a time in the synastry files chooser. Other tests
 * here save the canvas as SVG, edit a chart's place by coordinates, and refuse a synastry
 * prediction that has only one person.
 */
package dk.welbetia.liveHoroscope.gui.action.canvas;

import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.acceptedWindow;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.approveFile;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.find;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.gui;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.later;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.onEdt;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.perform;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.popupItem;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.radix;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

import dk.welbetia.liveHoroscope.astro.calc.GeoLocation;
import dk.welbetia.liveHoroscope.astro.calc.Latitude;
import dk.welbetia.liveHoroscope.astro.calc.Longitude;
import dk.welbetia.liveHoroscope.astro.nati.AstroPlaceTime;
import dk.welbetia.liveHoroscope.geonames.Place;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.component.ChartComponent;
import dk.welbetia.liveHoroscope.gui.component.HoroscopeComponent;
import dk.welbetia.liveHoroscope.gui.component.PredictionChartComponent;
import dk.welbetia.liveHoroscope.gui.dialog.EditRadixDataDialog;
import dk.welbetia.liveHoroscope.gui.dialog.SynastryFilesChooser;
import dk.welbetia.liveHoroscope.gui.dialog.input.LocationInputDialog;
import dk.welbetia.liveHoroscope.gui.panel.MultiChartPanel;

/** The Lærred menu: each canvas shows its charts of the main radix or of the persons chosen from radix data files. */
class CanvasActionsTest {

	/**
	 * The window and the three radix files are created once in start and shared by every test, so
	 * any test that changes the main radix must put Dorte back.
	 */
	private static LiveHoroscope gui;
	private static File anna, bent, clara;

	@BeforeAll
	static void start() throws Exception {
		gui = gui();
		// The files go into a canvastest folder under the program's horoscope directory, and
		// mkdirs lets a second run reuse that folder.
		File dir = new File(LiveHoroscope.getHoroscopeDir(), "canvastest");
		dir.mkdirs();
		anna = radixFile(dir, "Anna", "1985-03-14T07:20:00Z");
		bent = radixFile(dir, "Bent", "1979-11-02T18:45:00Z");
		clara = radixFile(dir, "Clara", "1992-07-28T03:10:00Z");
		// Every person-canvas expectation below names Dorte because of this main radix.
		onEdt(() -> gui.getMainRadixDataDocument().setContent(radix("Dorte", "1968-01-05T12:00:00Z")));
	}

	@Test
	void personForecastShowsRadixAndForecastAndSavesTheCanvasDrawing() throws Exception {
		perform(MultiPersonForecastAction.class);
		// The forecast canvas is the one case named by a HoroscopeComponent's layer type, as
		// charts() builds its names.
		assertEquals(List.of("Dorte PERSON_RADIX", "Dorte PERSON_FORECAST"), charts());

		MultiChartPanel canvas = find(gui.getMultiChartFrame(), MultiChartPanel.class);
		File file = new File(anna.getParentFile(), "lærred.svg");
		file.delete();
		// A press with the right button at (5, 5) and popupTrigger true asks the canvas for its
		// context menu.
		onEdt(() -> canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
				InputEvent.BUTTON3_DOWN_MASK, 5, 5, 1, true, MouseEvent.BUTTON3)));
		AtomicReference<AbstractButton> save = new AtomicReference<>();
		onEdt(() -> {
			// The open popup is taken as the first element of the menu selection path. It is
			// hidden before its save item is clicked, so that item's own dialog is not left under
			// an open menu.
			JPopupMenu popup = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
			save.set(button(popup, "Gem tegning af lærred"));
			popup.setVisible(false);
		});
		// The save item opens a file chooser, so the click is queued with invokeLater and the test
		// thread goes on to choose the file.
		SwingUtilities.invokeLater(save.get()::doClick);
		choose(file);
		onEdt(() -> { });

		Element svg = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
		assertEquals("svg", svg.getTagName());
		// The SVG is written at twice the canvas width, so a 600 pixel canvas gives width="1200".
		assertEquals(2 * canvas.getWidth(), Integer.parseInt(svg.getAttribute("width")));
		// More than 100 path elements shows that the chart drawings went into the file, not only
		// an empty frame.
		assertTrue(svg.getElementsByTagName("path").getLength() > 100, "the charts drawn");
	}

	@Test
	void placeGivenByCoordinatesInTheChartsHoroscopeDataIsTaken() throws Exception {
		perform(MultiPersonForecastAction.class);
		HoroscopeComponent chart = (HoroscopeComponent) canvasCharts().get(0);
		try {
			SwingUtilities.invokeLater(popupItem(chart, "Vælg horoskop data")::doClick);
			Window editor = acceptedWindow(EditRadixDataDialog.class::isInstance);
			Place place = chart.getRadixDataDocument().getContent().getAstroPlaceTime().place;
			// The editor's place button is labelled "name, country", built here from the chart's
			// current place.
			SwingUtilities.invokeLater(button(editor, place.name + ", " + place.getCountryName())::doClick);
			Window location = acceptedWindow(LocationInputDialog.class::isInstance);
			onEdt(() -> {
				((LocationInputDialog) location).setGeoCoordinates(Latitude.of(56.0), Longitude.of(10.0));
				button(location, "OK").doClick();
			});
			onEdt(() -> button(editor, "OK").doClick());
			onEdt(() -> { });
			AstroPlaceTime placeTime = chart.getRadixDataDocument().getContent().getAstroPlaceTime();
			assertEquals(GeoLocation.of(Latitude.of(56.0), Longitude.of(10.0)), placeTime.geoLocation);
			// Once the place is given by coordinates alone, the named place is dropped.
			assertNull(placeTime.place);
		} finally {
			onEdt(() -> gui.getMainRadixDataDocument().setContent(radix("Dorte", "1968-01-05T12:00:00Z")));
		}
	}

	@Test
	void personSignShowsThePersonAndSignHouseCharts() throws Exception {
		perform(MultiPersonSignAction.class);
		assertEquals(List.of("Dorte [radix-personlig]", "Dorte [radix-tegnhuse]"), charts());
	}

	@Test
	void personSoulShowsThePersonAndSoulCharts() throws Exception {
		perform(MultiPersonSoulAction.class);
		assertEquals(List.of("Dorte [radix-personlig]", "Dorte [radix-sjæl]"), charts());
	}

	@Test
	void personSoulSpiritShowsSoulAndSpiritAbovePerson() throws Exception {
		perform(MultiPersonSoulSpiritAction.class);
		assertEquals(List.of("Dorte [radix-sjæl]", "Dorte [radix-ånd]", "Dorte [radix-personlig]"), charts());
	}

	@Test
	void personSignSoulSpiritShowsAllFourLayers() throws Exception {
		perform(MultiPersonSignSoulSpiritAction.class);
		assertEquals(List.of("Dorte [radix-sjæl]", "Dorte [radix-ånd]", "Dorte [radix-personlig]", "Dorte [radix-tegnhuse]"), charts());
	}

	@Test
	void synastryShowsTheRadixOfEveryPersonChosen() throws Exception {
		chooseSynastry(MultiSynastryAction.class, anna, bent, clara);
		assertEquals(List.of("Anna [radix-personlig]", "Bent [radix-personlig]", "Clara [radix-personlig]"), charts());
	}

	@Test
	void synastryRadixSoulShowsTheSoulRowAboveTheRadixRow() throws Exception {
		chooseSynastry(MultiSynastryRadixSoulAction.class, anna, bent);
		assertEquals(List.of("Anna SOUL_RADIX", "Bent SOUL_RADIX", "Anna PERSON_RADIX", "Bent PERSON_RADIX"), charts());
	}

	@Test
	void synastryRadixSoulSpiritShowsThreeLayersPerPerson() throws Exception {
		chooseSynastry(MultiSynastryRadixSoulSpiritAction.class, anna, bent);
		assertEquals(List.of("Anna PERSON_RADIX", "Anna SOUL_RADIX", "Anna SPIRIT_RADIX",
				"Bent PERSON_RADIX", "Bent SOUL_RADIX", "Bent SPIRIT_RADIX"), charts());
	}

	@Test
	void synastryPredictionShowsThePredictionOfBothPersons() throws Exception {
		chooseSynastry(MultiSynatryPredictionAction.class, anna, bent);
		assertEquals(List.of("Anna [radix-personlig]", "Bent [radix-personlig]"), charts());
		// Every chart of the canvas must use the main window's prediction data, whichever person
		// it shows.
		for (ChartComponent chart : canvasCharts()) {
			assertEquals(gui.getMainPredictionDataDocument().getContent(),
					((PredictionChartComponent) chart).getPredictionChartCalculatorDocument().getContent().getPredictionData());
		}
	}

	@Test
	void synastryPredictionOfOnePersonTellsTheUserAndLeavesTheCanvas() throws Exception {
		// The sign canvas is drawn first, so the canvas can be compared before and after the
		// refused action.
		perform(MultiPersonSignAction.class);
		List<String> before = charts();
		later(MultiSynatryPredictionAction.class);
		// Only Anna is added, one person where the action wants two.
		Window chooser = addFiles(anna);
		onEdt(() -> button(chooser, "OK").doClick());
		Window message = acceptedWindow(w -> find(w, JOptionPane.class) != null);
		assertEquals("Vælg to horoskoper til synastri prognose", find(message, JOptionPane.class).getMessage());
		onEdt(() -> button(message, "OK").doClick());
		// After the message the canvas still holds the charts it had before.
		assertEquals(before, charts());
	}

	// ------------------------------------------------------------------ helpers

	private static File radixFile(File dir, String name, String instant) throws Exception {
		File file = new File(dir, name + ".radixData");
		// The person is written as radix data XML, the format the synastry chooser reads.
		radix(name, instant).toXml(file);
		return file;
	}

	private static List<ChartComponent> canvasCharts() throws Exception {
		AtomicReference<List<ChartComponent>> charts = new AtomicReference<>();
		// The chart list is read on the event dispatch thread and carried out of the lambda in an
		// AtomicReference.
		onEdt(() -> charts.set(find(gui.getMultiChartFrame(), MultiChartPanel.class).getCharts()));
		assertTrue(gui.getMultiChartFrame().isShowing());
		return charts.get();
	}

	/** The charts of the canvas: the title, or for the configured charts the person and the layer shown. */
	private static List<String> charts() throws Exception {
		// A HoroscopeComponent is named "person LAYER_TYPE" from its documents, and any other
		// chart by its title.
		return canvasCharts().stream().map(c -> c instanceof HoroscopeComponent
				? ((HoroscopeComponent) c).getRadixDataDocument().getContent().getName() + " "
						+ ((HoroscopeComponent) c).getPresentationConfigDocument().getContent().getChartLayerType().name()
				: c.getTitle()).collect(Collectors.toList());
	}

	private static void chooseSynastry(Class<? extends Action> actionClass, File... files) throws Exception {
		later(actionClass);
		Window chooser = addFiles(files);
		onEdt(() -> button(chooser, "OK").doClick());
		// The empty onEdt task follows the OK click before the test reads the canvas.
		onEdt(() -> { });
	}

	/** Adds the files in the synastry files dialog that the action shows. */
	private static Window addFiles(File... files) throws Exception {
		Window chooser = acceptedWindow(SynastryFilesChooser.class::isInstance);
		for (File file : files) {
			// Each "Tilføj Horoskop" click opens a file chooser, so it is queued and then answered
			// by choose before the next file is added.
			SwingUtilities.invokeLater(button(chooser, "Tilføj Horoskop")::doClick);
			choose(file);
		}
		onEdt(() -> { });
		return chooser;
	}

	private static void choose(File file) throws Exception {
		approveFile(acceptedWindow(w -> find(w, JFileChooser.class) != null), file);
	}

	/**
	 * This searches breadth first through the container's children, not the container itself, and
	 * returns the first button whose text matches exactly. It throws an AssertionError when there
	 * is none.
	 */
	private static AbstractButton button(Container container, String text) {
		List<Container> todo = new ArrayList<>(List.of(container));
		while (!todo.isEmpty()) {
			for (Component c : todo.remove(0).getComponents()) {
				if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
					return (AbstractButton) c;
				}
				if (c instanceof Container) {
					todo.add((Container) c);
				}
			}
		}
		throw new AssertionError("no button " + text);
	}
}
