package dk.welbetia.liveHoroscope.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import dk.welbetia.liveHoroscope.astro.calc.Calendar;
import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.astro.nati.AstroPlaceTime;
import dk.welbetia.liveHoroscope.astro.time.AstroCalendar;
import dk.welbetia.liveHoroscope.astro.time.AstroZonedDateTime;
import dk.welbetia.liveHoroscope.gui.dialog.LocalDateDialog;

/**
 * The program's main window, started once per test run through LiveHoroscope.main (the user's home is
 * target/test-home, the geonames files come from the stand-in download server), and the ways the tests use it.
 */
public final class GuiTestSupport {

	private GuiTestSupport() {
	}

	/**
	 * Guarded by the class lock through the synchronized gui(), so main runs at most once per test
	 * JVM.
	 */
	private static boolean started;

	/** The main window; the first call starts the program through its main method. */
	public static synchronized LiveHoroscope gui() throws Exception {
		if (!started) {
			new File(System.getProperty("user.home")).mkdirs(); // a user's home folder exists
			// main runs on the calling test thread, and getInstance then gives the window it made.
			LiveHoroscope.main(new String[0]);
			started = true;
		}
		return LiveHoroscope.getInstance();
	}

	/** Runs on the event dispatch thread and waits for it. */
	public static void onEdt(Runnable runnable) throws Exception {
		SwingUtilities.invokeAndWait(runnable);
	}

	/** The action of the given class as the main window's menu bar holds it. */
	public static Action action(Class<? extends Action> actionClass) throws Exception {
		JMenuBar menuBar = gui().getJMenuBar();
		// Only the direct items of each menu are searched, not the items of submenus.
		for (int m = 0; m < menuBar.getMenuCount(); m++) {
			JMenu menu = menuBar.getMenu(m);
			for (int i = 0; i < menu.getItemCount(); i++) {
				JMenuItem item = menu.getItem(i);
				// getItem gives null for entries that are not menu items, such as separators.
				if (item != null && actionClass.isInstance(item.getAction())) {
					return item.getAction();
				}
			}
		}
		throw new AssertionError("no menu item for " + actionClass.getSimpleName());
	}

	/** Clicks the menu item of the given action class: performs its action on the event dispatch thread. */
	public static void perform(Class<? extends Action> actionClass) throws Exception {
		Action action = action(actionClass);
		LiveHoroscope gui = gui();
		// invokeAndWait returns after the action has finished. It rethrows the action's exception
		// wrapped in InvocationTargetException.
		onEdt(() -> action.actionPerformed(new ActionEvent(gui, ActionEvent.ACTION_PERFORMED, "test")));
	}

	/** A radix of the given name, born in København at the given instant. */
	public static RadixData radix(String name, String instant) {
		RadixData now = RadixData.now(name);
		AstroPlaceTime place = now.getAstroPlaceTime();
		AstroZonedDateTime born = AstroZonedDateTime.of(AstroCalendar.GREGORIAN, place.astroZoneId, Instant.parse(instant));
		// Keeps the place, zone and location of RadixData.now; only the birth instant changes.
		return now.withAstroPlaceTime(AstroPlaceTime.of(place.place, place.astroZoneId, place.geoLocation, born, null));
	}

	/** Runs the no-ops after what the event dispatch thread has queued, twice: what they started has been handled. */
	public static void flush() throws Exception {
		onEdt(() -> { });
		onEdt(() -> { });
	}

	/** The menu item's action started without waiting (it opens a modal dialog); the latch counts down when it ends. */
	public static CountDownLatch later(Class<? extends Action> actionClass) throws Exception {
		Action action = action(actionClass);
		LiveHoroscope gui = gui();
		CountDownLatch done = new CountDownLatch(1);
		// invokeLater, not invokeAndWait, because a modal dialog blocks actionPerformed. The test
		// thread must stay free to drive that dialog.
		SwingUtilities.invokeLater(() -> {
			try {
				action.actionPerformed(new ActionEvent(gui, ActionEvent.ACTION_PERFORMED, "test"));
			} finally {
				// In finally, so the latch also counts down when the action throws.
				done.countDown();
			}
		});
		return done;
	}

	/** Waits (up to 60 s) for the action started by later to end; a message it shows instead fails the test. */
	public static void await(CountDownLatch done) throws Exception {
		// 600 rounds of 100 ms give the 60 s limit. Each round also looks for a shown message.
		for (int i = 0; i < 600 && !done.await(100, TimeUnit.MILLISECONDS); i++) {
			for (Window window : Window.getWindows()) {
				JOptionPane pane = window.isShowing() ? find(window, JOptionPane.class) : null;
				if (pane != null) {
					// The message is closed first, so its modal loop ends and the action can
					// return before the test fails.
					ok(pane);
					fail("message shown: " + pane.getMessage());
				}
			}
		}
		// A count of 1 here means the 60 s ran out.
		assertEquals(0, done.getCount(), "the action ended");
	}

	/** Waits (up to 2 min) until the condition holds, then lets the event dispatch thread take in the result. */
	public static void waitFor(BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 120_000;
		// The condition is evaluated on the test thread, not the event dispatch thread.
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(100);
		}
		onEdt(() -> { }); // let the dialog take in the result
	}

	/** The first shown window that the test accepts, looked for every 0.1 s for the given tenths of seconds. */
	public static Window shownWindow(Predicate<Window> accept, int tenthSeconds, String failure) throws Exception {
		for (int i = 0; i < tenthSeconds; i++) {
			for (Window window : Window.getWindows()) {
				if (window.isShowing() && accept.test(window)) {
					return window;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError(failure);
	}

	/** The shown dialog (not the main window) that holds a component of the given kind, waited for up to 10 s. */
	public static Window dialog(Class<? extends Component> kind) throws Exception {
		// 100 tenths of a second make 10 s.
		return dialog(kind, 100);
	}

	/** The shown dialog (not the main window) that holds a component of the given kind, waited for the tenths of seconds. */
	public static Window dialog(Class<? extends Component> kind, int tenthSeconds) throws Exception {
		LiveHoroscope gui = gui();
		// The main window is excluded because it may hold components of the same kind.
		return shownWindow(window -> window != gui && find(window, kind) != null, tenthSeconds, "no dialog with " + kind.getSimpleName());
	}

	/** The last shown window that the test accepts, looked for on the event dispatch thread every 0.1 s for up to 10 s. */
	public static Window acceptedWindow(Predicate<Window> accept) throws Exception {
		for (int i = 0; i < 100; i++) {
			AtomicReference<Window> found = new AtomicReference<>();
			// Searched on the event dispatch thread. The last match wins, unlike in shownWindow,
			// where the first does.
			onEdt(() -> {
				for (Window w : Window.getWindows()) {
					if (w.isShowing() && accept.test(w)) {
						found.set(w);
					}
				}
			});
			if (found.get() != null) {
				return found.get();
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog");
	}

	/** The first showing window that matches, waited for (see waitFor). */
	public static Window window(Predicate<Window> match) throws Exception {
		Window[] found = new Window[1];
		waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && match.test(w)) {
					found[0] = w;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** The first showing window of the given class, waited for (see waitFor). */
	public static <T extends Window> T window(Class<T> type) throws Exception {
		return type.cast(window(type::isInstance));
	}

	/** The window closed as with its close button: a WINDOW_CLOSING event. */
	public static void close(Window window) throws Exception {
		onEdt(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
	}

	/** The file (or folder) selected and approved in the file chooser the dialog holds. */
	public static void approveFile(Window dialog, File file) throws Exception {
		onEdt(() -> {
			JFileChooser chooser = find(dialog, JFileChooser.class);
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}

	/** The date button of a dialog (the first, second, ... that shows a date) clicked, the date chosen in its date dialog. */
	public static void chooseDate(Window dialog, int index, LocalDate date) throws Exception {
		List<AbstractButton> dateButtons = findAll(dialog, AbstractButton.class);
		// Date buttons are recognised by yyyy-MM-dd text, so index counts only those, in
		// depth-first order.
		dateButtons.removeIf(b -> !b.getText().matches("\\d{4}-\\d{2}-\\d{2}"));
		// invokeLater, because the click opens the modal date dialog and would block this thread.
		SwingUtilities.invokeLater(() -> dateButtons.get(index).doClick());
		LocalDateDialog dateDialog = window(LocalDateDialog.class);
		onEdt(() -> {
			dateDialog.setLocalDate(date, Calendar.GREGORIAN);
			button(dateDialog, "OK").doClick();
		});
		// Done once the dialog shows a button with the new date as its text.
		waitFor(() -> findButton(dialog, date.toString()) != null);
	}

	/** The message's first button (OK) pressed. */
	public static void ok(JOptionPane pane) throws Exception {
		// The first button found depth first is taken to be OK.
		onEdt(() -> find(pane, AbstractButton.class).doClick());
	}

	/** The first button (depth first) with the given text, or null. */
	public static AbstractButton findButton(Container container, String text) {
		return find(container, AbstractButton.class, b -> text.equals(b.getText()));
	}

	/** The first button (depth first) with the given text; there is one. */
	public static AbstractButton button(Container container, String text) {
		AbstractButton button = findButton(container, text);
		if (button == null) {
			throw new AssertionError("no button " + text);
		}
		return button;
	}

	/** The first component (depth first) of the given kind inside the container, or null. */
	public static <T> T find(Container container, Class<T> kind) {
		return find(container, kind, c -> true);
	}

	/** The first component (depth first) of the given kind inside the container that matches, or null. */
	public static <T> T find(Container container, Class<T> kind, Predicate<? super T> match) {
		for (T found : findAll(container, kind)) {
			if (match.test(found)) {
				return found;
			}
		}
		return null;
	}

	/** The components of the given kind inside the container, depth first. */
	public static <T> List<T> findAll(Container container, Class<T> kind) {
		List<T> found = new ArrayList<>();
		// Recursion covers nested containers. A match that is itself a Container is searched too,
		// so an outer component comes before the ones inside it.
		for (Component component : container.getComponents()) {
			if (kind.isInstance(component)) {
				found.add(kind.cast(component));
			}
			if (component instanceof Container) {
				found.addAll(findAll((Container) component, kind));
			}
		}
		return found;
	}

	/** Right-clicks the chart and gives the item of the popup menu that shows. */
	public static AbstractButton popupItem(Component chart, String text) throws Exception {
		AtomicReference<AbstractButton> item = new AtomicReference<>();
		onEdt(() -> chart.dispatchEvent(new MouseEvent(chart, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
				InputEvent.BUTTON3_DOWN_MASK, chart.getWidth() / 2, chart.getHeight() / 2, 1, true, MouseEvent.BUTTON3)));
		onEdt(() -> {
			// The shown popup is the first element of the selected menu path. This throws if no
			// popup opened.
			JPopupMenu popup = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
			item.set(button(popup, text));
			// The popup is hidden again; the item is still returned for the test to use.
			popup.setVisible(false);
		});
		return item.get();
	}

	/** How many pixels of the image have the colour (its red, green and blue; alpha not compared). */
	public static int pixels(BufferedImage image, Color color) {
		int count = 0;
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				// Only the low 24 bits (red, green and blue) are compared, so 0x80FF0000 counts
				// for Color.RED, whose value is 0xFFFF0000.
				if ((image.getRGB(x, y) & 0xffffff) == (color.getRGB() & 0xffffff)) {
					count++;
				}
			}
		}
		return count;
	}
}
