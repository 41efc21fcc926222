/*
 * Runs the window menu actions against the main window. Each new chart window is made from the
 * radix in the main radix document at that moment, so every test sets that radix on the event
 * thread first. create checks that the window manager grows by exactly one and returns the new
 * frame. The second test closes one frame, opens the view dialog and picks that frame by its chart
 * title to show it again.
 */
package dk.welbetia.liveHoroscope.gui.action.window;

import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.action;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.button;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.find;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.gui;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.onEdt;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.perform;
import static dk.welbetia.liveHoroscope.gui.GuiTestSupport.radix;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.component.HoroscopeComponent;
import dk.welbetia.liveHoroscope.gui.dialog.ViewWindowDialog;
import dk.welbetia.liveHoroscope.gui.window.SingleChartFrame;
import dk.welbetia.liveHoroscope.gui.window.SingleChartFrameManager;

/** The Vindue menu: a chart window of the main radix created, listed, and brought up again after it was closed. */
class WindowActionsTest {

	@Test
	void createWindowOpensAChartWindowOfTheMainRadix() throws Exception {
		LiveHoroscope gui = gui();
		onEdt(() -> gui.getMainRadixDataDocument().setContent(radix("Frida", "1995-05-17T09:30:00Z")));
		SingleChartFrame frame = create(gui);
		assertTrue(frame.isShowing());
		assertEquals("Frida", ((HoroscopeComponent) frame.getChart()).getRadixDataDocument().getContent().getName());
		// The expected title joins the radix name with the current chart configuration name in
		// square brackets.
		assertEquals("Horoskop - Frida [" + gui.getMainHoroscopeConfigDoc().getContent().getChartConfigName() + "]", frame.getTitle());
	}

	@Test
	void viewWindowBringsTheChosenWindowUpAgain() throws Exception {
		LiveHoroscope gui = gui();
		onEdt(() -> gui.getMainRadixDataDocument().setContent(radix("Gustav", "1950-10-08T16:00:00Z")));
		SingleChartFrame gustav = create(gui);
		onEdt(() -> gui.getMainRadixDataDocument().setContent(radix("Hanne", "2003-02-22T01:45:00Z")));
		create(gui);
		// A WINDOW_CLOSING event is dispatched as the close button would send it, after which the
		// frame must be hidden.
		onEdt(() -> gustav.dispatchEvent(new WindowEvent(gustav, WindowEvent.WINDOW_CLOSING)));
		assertFalse(gustav.isShowing());

		Action view = action(ViewWindowAction.class);
		// invokeLater runs the action on the event thread while this thread goes on to look for
		// the dialog it opens.
		SwingUtilities.invokeLater(() -> view.actionPerformed(new ActionEvent(gui, ActionEvent.ACTION_PERFORMED, "test")));
		Window dialog = null;
		// Polls every 100 ms and at most 100 times, about ten seconds in all; the inner loop keeps
		// the last showing ViewWindowDialog it meets.
		for (int i = 0; i < 100 && dialog == null; i++, Thread.sleep(100)) {
			for (Window w : Window.getWindows()) {
				dialog = w instanceof ViewWindowDialog && w.isShowing() ? w : dialog;
			}
		}
		Window dlg = dialog;
		onEdt(() -> {
			JComboBox<?> windows = find(dlg, JComboBox.class);
			// Windows are listed by chart title, so the closed frame is chosen by the title of its
			// chart.
			windows.setSelectedItem(gustav.getChart().getTitle());
			button(dlg, "Vis vindue").doClick();
		});
		// An empty task on the event thread holds the check back until the events the click queued
		// ahead of it have run.
		onEdt(() -> { });
		assertTrue(gustav.isShowing());
	}

	/** Vindue > Nyt horoskop vindue: the window it adds to the window manager. */
	private static SingleChartFrame create(LiveHoroscope gui) throws Exception {
		SingleChartFrameManager manager = gui.getWindowManager();
		// The new frame is taken at index count, the end of the manager's list as it stood before
		// the action.
		int count = manager.size();
		perform(CreateWindowAction.class);
		assertEquals(count + 1, manager.size());
		return manager.get(count);
	}
}
