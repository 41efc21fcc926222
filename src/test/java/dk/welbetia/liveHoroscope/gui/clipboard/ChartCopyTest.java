/*
 * Copies two charts shown in the main window to the system clipboard through their right-click
 * menus and checks the images that arrive there. The radix is set once for both tests, and each
 * chart's tab is selected before its component is looked up. copy then drives the popup menu and
 * reads the image back from the clipboard. pixels counts exact colour matches to tell whether
 * anything was drawn.
 */
package dk.welbetia.liveHoroscope.gui.clipboard;

import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.findAll;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.gui;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.onEdt;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.perform;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.radix;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.JMenuItem;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.action.panel.McProgressTimeLinePanelAction;
import dk.welbetia.liveHoroscope.gui.component.RadixChartComponent;
import dk.welbetia.liveHoroscope.gui.panel.main.MainPanelKind;
import dk.welbetia.liveHoroscope.gui.panel.main.McProgressTimeLinePanel;

/** A chart copied to the system clipboard (ImageTransferable) from the right-click menu of the chart on screen. */
class ChartCopyTest {

	private static LiveHoroscope gui;

	@BeforeAll
	static void radixEntered() throws Exception {
		gui = gui();
		onEdt(() -> gui.getMainRadixDataDocument().setContent(radix("Anna Jensen", "1985-05-10T20:30:00Z")));
	}

	@Test
	void radixChartCopyPutsTheChartImageOnTheClipboard() throws Exception {
		onEdt(() -> gui.getMainTabbedPane().setSelectedTab(MainPanelKind.radix));
		RadixChartComponent chart = find((Container) gui.getMainTabbedPane().getMainPanelByKind(MainPanelKind.radix), RadixChartComponent.class);
		BufferedImage image = copy(chart, "Kopier horoskoptegning");
		assertEquals(450, image.getWidth());
		assertEquals(450, image.getHeight());
		// 450 × 450 = 202,500 pixels, so more than 10,000 of them must differ from pure white.
		assertTrue(image.getWidth() * image.getHeight() - pixels(image, Color.WHITE) > 10000, "the chart drawn");
	}

	@Test
	void mcTimeLineCopyDrawsThePlanetsInBlack() throws Exception {
		// The time line tab is opened through its action before it can be selected.
		perform(McProgressTimeLinePanelAction.class);
		onEdt(() -> gui.getMainTabbedPane().setSelectedTab(MainPanelKind.mcProgressiveTimeLine));
		McProgressTimeLinePanel timeLine = find((Container) gui.getMainTabbedPane().getMainPanelByKind(MainPanelKind.mcProgressiveTimeLine), McProgressTimeLinePanel.class);
		BufferedImage image = copy(timeLine, "Kopier tidslinje");
		// Only exact black pixels count, so anti-aliased grey does not help reach the 21 needed.
		assertTrue(pixels(image, Color.BLACK) > 20, "the planet symbols beside the aspects drawn");
	}

	// --- helpers ---

	/** A right click on the component, and the item of the given text in the menu it shows: the clipboard's image. */
	private static BufferedImage copy(Component component, String itemText) throws Exception {
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		// The clipboard first holds a text, so an image found afterwards must come from this copy
		// and not from an earlier one.
		onEdt(() -> clipboard.setContents(new StringSelection("-"), null));
		// A right-button press at the centre with popupTrigger set to true, which is how the menu
		// is asked for here.
		onEdt(() -> component.dispatchEvent(new MouseEvent(component, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
				InputEvent.BUTTON3_DOWN_MASK, component.getWidth() / 2, component.getHeight() / 2, 1, true, MouseEvent.BUTTON3)));
		onEdt(() -> {
			JMenuItem item = null;
			// Every window is searched for a showing item with this exact text; if several match,
			// the last one wins.
			for (Window window : Window.getWindows()) {
				for (JMenuItem candidate : findAll(window, JMenuItem.class)) {
					if (candidate.isShowing() && itemText.equals(candidate.getText())) {
						item = candidate;
					}
				}
			}
			assertTrue(item != null, "menu item " + itemText);
			item.doClick();
		});
		assertTrue(clipboard.isDataFlavorAvailable(DataFlavor.imageFlavor));
		// The cast fails if the clipboard yields an image that is not a BufferedImage.
		return (BufferedImage) clipboard.getData(DataFlavor.imageFlavor);
	}

	private static int pixels(BufferedImage image, Color color) {
		int count = 0;
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				// The full ARGB values are compared, so a pixel counts only if it matches the
				// colour exactly and is fully opaque.
				if (image.getRGB(x, y) == color.getRGB()) {
					count++;
				}
			}
		}
		return count;
	}

	private static <T> T find(Container container, Class<T> kind) {
		// The container is returned itself when it already is of the wanted kind; otherwise the
		// first match inside it is taken, and none at all fails the test.
		if (kind.isInstance(container)) {
			return kind.cast(container);
		}
		List<T> all = findAll(container, kind);
		assertTrue(!all.isEmpty(), "a " + kind.getSimpleName());
		return all.get(0);
	}
}
