/*
 * Offers hour, minute and second combo boxes whose item indexes equal the values they show, so
 * times are set and read by index with no parsing.
 */
package dk.welbetia.liveHoroscope.gui.panel;

import java.time.LocalTime;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel til valg af et klokkeslæt (time, minut og sekund) med combo bokse.
 */
public class LocalTimePanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private final JComboBox<String> hourPnl;
	private final JComboBox<String> minutePnl;
	private final JComboBox<String> secondPnl;

	public LocalTimePanel() {
		super();

		// The items run from "00" to "23" and from "00" to "59", matching the ranges LocalTime
		// accepts.
		hourPnl = new JComboBox<>(numbers(24));
		hourPnl.setToolTipText("Time");
		minutePnl = new JComboBox<>(numbers(60));
		minutePnl.setToolTipText("Minut");
		secondPnl = new JComboBox<>(numbers(60));
		secondPnl.setToolTipText("Sekund");

		add(hourPnl);
		add(new JLabel(":"));
		add(minutePnl);
		add(new JLabel(":"));
		add(secondPnl);

		setLocalTime(LocalTime.now());
	}

	public void setLocalTime(LocalTime localTime) {
		// A null time leaves the current selection unchanged; nanoseconds are dropped.
		if (localTime == null) return;
		hourPnl.setSelectedIndex(localTime.getHour());
		minutePnl.setSelectedIndex(localTime.getMinute());
		secondPnl.setSelectedIndex(localTime.getSecond());
	}

	public LocalTime getLocalTime() {
		try {
			int hour = hourPnl.getSelectedIndex();
			int minute = minutePnl.getSelectedIndex();
			int second = secondPnl.getSelectedIndex();
			return LocalTime.of(hour, minute, second);
		} catch (Exception e) {
			return null;
		}
	}

	private static String[] numbers(int count) {
		String[] listData = new String[count];
		for (int i = 0; i < count; i++) {
			listData[i] = String.format("%02d", i);
		}
		return listData;
	}
}
