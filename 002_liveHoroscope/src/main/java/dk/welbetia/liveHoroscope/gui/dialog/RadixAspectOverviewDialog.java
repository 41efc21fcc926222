/*
 * Shows a read-only text matrix of the aspects in the main radix chart, recomputed whenever the
 * main radix data document or the horoscope config document changes. updateGraph builds the text
 * on a background thread. It writes a header with name, birthplace and birth time. It then writes
 * a table with one row and one column per planet that takes part in any orbis aspect. The finished
 * text is posted to the Swing event thread. calculationInProgress allows one calculation at a
 * time, and recalculationRequested makes a finished run start another when a change arrived
 * meanwhile.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.calc.positions.Aspect;
import dk.welbetia.liveHoroscope.astro.calc.positions.AspectOrbis;
import dk.welbetia.liveHoroscope.astro.context.HoroscopeContext;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.astro.model.aspect.AspectKindOrbis;
import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.astro.nati.AstroPlaceTime;
import dk.welbetia.liveHoroscope.config.Layer;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class RadixAspectOverviewDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private final JTextArea textArea;
	private boolean recalculationRequested = false;
	private AtomicBoolean calculationInProgress = new AtomicBoolean();

	public RadixAspectOverviewDialog() {
		// Modal with HIDE_ON_CLOSE, so showDialog blocks until the dialog is hidden, and the same
		// instance, with its listeners, can be shown again.
		this.setModal(true);
		this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		this.setTitle("Radix Aspekt Oversigt");
		this.setLayout(new BorderLayout());

		// the text area with scroll bars:

		textArea = new JTextArea(15,80);
		textArea.setCaretPosition(0);
		textArea.setEditable(false);
		// A monospaced font keeps the fixed-width matrix columns aligned.
		textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, textArea.getFont().getSize()));
		JScrollPane scrollPane = new JScrollPane(textArea);
		add(scrollPane, BorderLayout.CENTER);

		// react to changes in documents effecting the radix overview:

		LiveHoroscope gui = LiveHoroscope.getInstance();
		// The flag is set before calling updateGraph. If a run is busy, the call returns at once,
		// and the flag alone makes the running calculation start again when it finishes.
		gui.getMainRadixDataDocument().addDocumentListener(d -> { recalculationRequested = true; this.updateGraph(); });
		gui.getMainHoroscopeConfigDoc().addDocumentListener(d -> { recalculationRequested = true; this.updateGraph(); });
		updateGraph();

		// Determine the size of the dialog:
		final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Caps the packed size to a third of the screen in each dimension and then centers the
		// dialog; e.g. a 1920x1080 screen gives at most 640x360.
		int maxWidth = screenSize.width / 3;
		int maxHeight = screenSize.height / 3;
		this.pack();
		Dimension size = this.getSize();
		if (size.height > maxHeight) {
			size.height = maxHeight;
		}
		if (size.width > maxWidth) {
			size.width = maxWidth;
		}
		this.setSize(size);
		this.setLocation((screenSize.width - this.getWidth()) / 2,
				(screenSize.height - this.getHeight()) / 2);
	}

	// Start a calculation of the aspect overview in a background thread,
	// if no calculation is currently in progress.
	//
	// If an update arrives while a calculation is in progress, 'recalculationRequested' is set,
	// and the running calculation starts a new calculation once it completes.

	private void updateGraph() {
		if (!calculationInProgress.compareAndSet(false, true)) {
			return; // Another call is already running
		}

		// Cleared before the thread starts, so only changes arriving after this point trigger a
		// rerun.
		recalculationRequested = false;
		textArea.setText("Calculating...");

		Thread t = new Thread(() -> {
			try {
				LiveHoroscope gui = LiveHoroscope.getInstance();
				HoroscopeContext ctx = gui.getMainHoroscopeContext();
				RadixData radixData = (RadixData)gui.getMainRadixDataDocument().getContent();
				StringBuilder out = new StringBuilder();

				// Print header

				out.append(String.format("Radix Aspekt Oversigt for %s%n", radixData.getName()));
				final AstroPlaceTime placeTime = radixData.getAstroPlaceTime();
				String placeName = placeTime.place.name;
				// Without a place name only the geo location is printed; otherwise the location
				// follows the name in parentheses.
				if (placeName == null) {
					placeName = placeTime.place.geoLocation.toString();
				}
				else {
					placeName = placeName + " ("+placeTime.place.geoLocation.toString()+")";
				}
				final OffsetDateTime zdt = placeTime.getAzdt().toOffsetDateTime();
				final ZoneOffset offset = zdt.getOffset();
				final LocalDateTime ldt = zdt.toLocalDateTime();
				out.append(String.format("Født i %s %s kl. %s (%s)%n%n", placeName, ldt.toLocalDate(), ldt.toLocalTime(), offset));

				// Get a list of radix aspects:

				final List<Aspect<PerspectivePlanet>> aspectList = new ArrayList<Aspect<PerspectivePlanet>>();
				aspectList.addAll(ctx.getRadixAspectsPair(Layer.PERSON).getAspectList());
				// Dashed aspects are added after the normal ones, so for the same planet pair a
				// dashed entry overwrites a normal one in the map below.
				aspectList.addAll(ctx.getRadixAspectsPair(Layer.PERSON).getDashedAspectList());

				// Make data structures to support listing on both dimensions:

				final Map<Planet,Map<Planet,AspectKindOrbis>> map = new TreeMap<Planet,Map<Planet,AspectKindOrbis>>();
				final Set<Planet> set = new TreeSet<Planet>();

				// Put each aspect both in a row and column list

				aspectList.forEach(a -> {
					// Only AspectOrbis entries are listed; any other aspect is skipped.
					if (a instanceof AspectOrbis) {
						@SuppressWarnings("unchecked")
						AspectOrbis<PerspectivePlanet> ao = (AspectOrbis<PerspectivePlanet>)a;
						Planet cpMin = ao.getP1().getPlanet(); // row planet (y)
						Planet cpMax = ao.getP2().getPlanet(); // column planet (x)
						// After this swap cpMin is the planet that sorts later or equal, so each
						// pair is stored once. Every filled cell then lies where the column planet
						// does not come after the row planet in natural order.
						if (cpMin.compareTo(cpMax) < 0) {
							cpMin = ao.getP2().getPlanet();
							cpMax = ao.getP1().getPlanet();
						}
						if (!map.containsKey(cpMin)) {
							map.put(cpMin, new TreeMap<Planet,AspectKindOrbis>());
						}
						// A repeated pair replaces the earlier kind and orbis.
						map.get(cpMin).put(cpMax, AspectKindOrbis.of(ao.getKind(), ao.getOrbis()));
						set.add(cpMin);
						set.add(cpMax);
					}
				});

				// List the aspect matrix:

				set.forEach(cpMin -> {
					out.append(String.format("%-8.8s", cpMin));
					set.forEach(cpMax -> {
						if (map.containsKey(cpMin) && map.get(cpMin).containsKey(cpMax)) {
							AspectKindOrbis ako = map.get(cpMin).get(cpMax);
							// A filled cell is '|', the kind cut to three characters, a space and
							// the orbis with two decimals; e.g. 3.456 prints as 3.46. That makes
							// nine characters, the same as the blank cell below.
							out.append(String.format("|%3.3s %4.2f", ako.getKind(), ako.getOrbis()));
						}
						else {
							out.append(String.format("|%-8.8s", ""));
						}
					});
					out.append(String.format("%n"));
				});

				// Print footer:

				out.append(String.format("%-8.8s", ""));
				// Each column label is a space plus eight characters, the same nine-character
				// width as a cell, so the names sit under their columns.
				set.forEach(cpMax -> out.append(String.format(" %-8.8s", cpMax)));

				// show the results:

				SwingUtilities.invokeLater(() -> {
					textArea.setText(out.toString());
					textArea.select(0, 0);
				});
			}
			finally {
				// Runs even if the calculation throws. The flag is released, and a change that
				// arrived during the run still starts a new calculation.
				calculationInProgress.set(false);
				if (recalculationRequested == true) {
					updateGraph();
				}
			}
		}, "Transit Radix Calculation");
		t.start();
	}

	public void showDialog() {
		setVisible(true);
	}
}
