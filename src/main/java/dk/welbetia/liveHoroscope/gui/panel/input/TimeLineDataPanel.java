/*
 * Shows a header grid with the name and birth date from the radix data document, above a
 * TimeLineEventListPanel built on the same document. A listener refills the two labels on each
 * document change. populate also runs once at construction, so the labels are filled before the
 * first change. dispose removes that listener and disposes the event list panel.
 */
package dk.welbetia.liveHoroscope.gui.panel.input;

import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.astro.time.AstroCalendar;
import dk.welbetia.liveHoroscope.astro.time.AstroLocalDate;
import dk.welbetia.liveHoroscope.gui.document.Document;
import dk.welbetia.liveHoroscope.gui.document.DocumentListener;
import dk.welbetia.liveHoroscope.gui.panel.TimeLineEventListPanel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Input panel for the time line charts (MC/AC progressive time lines): shows whose time line it is
 * and lists the time line events (experiences) of the radix data, which can be added, edited and removed.
 */
public class TimeLineDataPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final Document<RadixData> radixDataDocument;

	private final JLabel nameLbl = new JLabel();
	private final JLabel birthDateLbl = new JLabel();
	private final TimeLineEventListPanel eventListPanel;

	private final DocumentListener<RadixData> radixDataListener;

	public TimeLineDataPanel(Document<RadixData> radixDataDocument) {
		// The document is required because populate and the listener read it on every change.
		if (radixDataDocument == null) throw new IllegalArgumentException("Missing radix data document");
		this.radixDataDocument = radixDataDocument;

		setLayout(new BorderLayout());

		JPanel grid = new JPanel(new GridBagLayout());
		add(grid, BorderLayout.NORTH);

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(5, 5, 5, 5);

		// Row 0 holds the title across both columns, rows 1 and 2 hold a caption and value pair,
		// and row 3 holds the event heading across both columns again; gridwidth is switched
		// between 2 and 1 to match.
		gbc.gridy = 0;
		gbc.gridx = 0;
		gbc.gridwidth = 2;
		gbc.fill = GridBagConstraints.NONE;
		grid.add(new JLabel("Tidslinje Data"), gbc);

		gbc.gridy++;
		gbc.gridx = 0;
		gbc.gridwidth = 1;
		grid.add(new JLabel("Navn: "), gbc);
		gbc.gridx = 1;
		grid.add(nameLbl, gbc);

		gbc.gridy++;
		gbc.gridx = 0;
		grid.add(new JLabel("Født: "), gbc);
		gbc.gridx = 1;
		grid.add(birthDateLbl, gbc);

		gbc.gridy++;
		gbc.gridx = 0;
		gbc.gridwidth = 2;
		grid.add(new JLabel("Begivenheder på tidslinjen:"), gbc);

		eventListPanel = new TimeLineEventListPanel(radixDataDocument);
		eventListPanel.setToolTipText("Begivenheder der vises på MC og AC tidslinjerne");
		add(eventListPanel, BorderLayout.CENTER);

		// The listener is created and registered before the first populate call, so a change made
		// after construction always refreshes the labels.
		radixDataListener = doc -> populate();
		radixDataDocument.addDocumentListener(radixDataListener);
		populate();
	}

	private void populate() {
		RadixData radixData = radixDataDocument.getContent();
		// An empty document clears both labels instead of keeping the previous person's data.
		if (radixData == null) {
			nameLbl.setText("");
			birthDateLbl.setText("");
			return;
		}
		nameLbl.setText(radixData.getName());
		AstroLocalDate date = radixData.getAstroPlaceTime().getAzdt().toAstroLocalDate();
		// A date from year 1800 on, outside the Julian calendar, is shown as its Gregorian local
		// date; for example, 1900 in a non-Julian calendar goes through toGregorianLocalDate,
		// while year 1750, or any Julian date, uses the date's own toString.
		if (date.getYear() >= 1800 && !date.getCalendar().equals(AstroCalendar.JULIAN)) {
			birthDateLbl.setText(date.toGregorianLocalDate().toString());
		} else {
			birthDateLbl.setText(date.toString());
		}
	}

	/**
	 * Unregister this panel's listeners from the radix data document.
	 */
	public void dispose() {
		// Both the panel's own listener and the event list panel's resources are released; the
		// panel itself stays usable only for display of its last values.
		radixDataDocument.removeDocumentListener(radixDataListener);
		eventListPanel.dispose();
	}

}
