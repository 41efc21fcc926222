/*
 * Edits a signed time correction of up to 23:59:59 through sign, hour, minute and second combo
 * boxes and converts it to and from a count of seconds. Combo indexes equal the numbers shown, and
 * the panel starts at zero.
 */
package dk.welbetia.liveHoroscope.gui.panel;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel til valg af en rettelse (rektificering) af fødselstiden med combo bokse:
 * fortegn, timer, minutter og sekunder. Rettelsen returneres som et antal sekunder.
 */
public class RectifiedTimePanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private final JComboBox<String> signPnl;
	private final JComboBox<String> hourPnl;
	private final JComboBox<String> minutePnl;
	private final JComboBox<String> secondPnl;

	public RectifiedTimePanel() {
		signPnl = new JComboBox<>(new String[] { "+", "-" });
		signPnl.setToolTipText("+: Senere tid, -: Tidligere tid");
		hourPnl = new JComboBox<>(numbers(24));
		hourPnl.setToolTipText("Timer");
		minutePnl = new JComboBox<>(numbers(60));
		minutePnl.setToolTipText("Minutter");
		secondPnl = new JComboBox<>(numbers(60));
		secondPnl.setToolTipText("Sekunder");

		add(signPnl);
		add(hourPnl);
		add(new JLabel(":"));
		add(minutePnl);
		add(new JLabel(":"));
		add(secondPnl);

		setSecondCount(0L);
	}

	public void setSecondCount(Long secondCount) {
		// Null counts as 0, and magnitudes of a full day (86400 seconds) or more are rejected. For
		// example, -3725 gives sign "-" and 5 seconds, leaving 62 minutes, which is 2 minutes and
		// 1 hour, so the boxes show -01:02:05.
		long value = secondCount != null ? secondCount : 0L;
		long count = Math.abs(value);
		if (count >= 24*3600) {
			throw new IllegalArgumentException("Second Count " + secondCount + " out of range");
		}
		signPnl.setSelectedIndex(value < 0 ? 1 : 0);
		secondPnl.setSelectedIndex((int) (count % 60));
		count = count / 60;
		minutePnl.setSelectedIndex((int) (count % 60));
		hourPnl.setSelectedIndex((int) (count / 60));
	}

	public Long getSecondCount() {
		int hour = hourPnl.getSelectedIndex();
		int minute = minutePnl.getSelectedIndex();
		int second = secondPnl.getSelectedIndex();
		// If any box has no selection, the result is null instead of a count.
		if (hour < 0 || minute < 0 || second < 0) {
			return null;
		}
		int sign = signPnl.getSelectedIndex() == 1 ? -1 : 1;
		// The magnitude is at most 86399, so the int arithmetic cannot overflow before widening to
		// long.
		return (long) (sign*(hour*3600 + minute*60 + second));
	}

	private static String[] numbers(int count) {
		String[] listData = new String[count];
		for (int i = 0; i < count; i++) {
			listData[i] = String.format("%02d", i);
		}
		return listData;
	}
}
