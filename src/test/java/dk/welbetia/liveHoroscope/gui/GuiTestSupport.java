package dk.welbetia.liveHoroscope.gui;

import java.awt.event.ActionEvent;
import java.io.File;
import java.time.Instant;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.astro.nati.AstroPlaceTime;
import dk.welbetia.liveHoroscope.astro.time.AstroCalendar;
import dk.welbetia.liveHoroscope.astro.time.AstroZonedDateTime;

/**
 * The program's main window, started once per test run through LiveHoroscope.main (the user's home is
 * target/test-home, the geonames files come from the stand-in download server), and the ways the tests use it.
 */
public final class GuiTestSupport {

	private GuiTestSupport() {
	}

	private static boolean started;

	/** The main window; the first call starts the program through its main method. */
	public static synchronized LiveHoroscope gui() throws Exception {
		if (!started) {
			new File(System.getProperty("user.home")).mkdirs(); // a user's home folder exists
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
		for (int m = 0; m < menuBar.getMenuCount(); m++) {
			JMenu menu = menuBar.getMenu(m);
			for (int i = 0; i < menu.getItemCount(); i++) {
				JMenuItem item = menu.getItem(i);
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
		onEdt(() -> action.actionPerformed(new ActionEvent(gui, ActionEvent.ACTION_PERFORMED, "test")));
	}

	/** A radix of the given name, born in København at the given instant. */
	public static RadixData radix(String name, String instant) {
		RadixData now = RadixData.now(name);
		AstroPlaceTime place = now.getAstroPlaceTime();
		AstroZonedDateTime born = AstroZonedDateTime.of(AstroCalendar.GREGORIAN, place.astroZoneId, Instant.parse(instant));
		return now.withAstroPlaceTime(AstroPlaceTime.of(place.place, place.astroZoneId, place.geoLocation, born, null));
	}
}
