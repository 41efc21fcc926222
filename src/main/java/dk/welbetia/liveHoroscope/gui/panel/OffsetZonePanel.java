/*
 * Builds a fixed UTC offset from sign, hour and minute combo boxes and returns it as a ZoneOffset.
 * An OK button below the boxes forwards its clicks to listeners added through addActionListener.
 * Both directions map combo indexes directly to numbers, and the panel starts at +01:00.
 */
package dk.welbetia.liveHoroscope.gui.panel;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.time.ZoneOffset;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel til valg af en fast tidszone givet ved forskydningen fra UTC
 * (fortegn, timer og minutter), fx +01:00.
 */
public class OffsetZonePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final JComboBox<String> signBox = new JComboBox<>(new String[] { "+", "-" });
	/**
	 * Hours run from 00 to 18, the span ZoneOffset allows.
	 */
	private final JComboBox<String> hourBox = new JComboBox<>(numbers(19));
	private final JComboBox<String> minuteBox = new JComboBox<>(numbers(60));
	private final JButton okBtn = new JButton("OK");

	public OffsetZonePanel() {
		super(new BorderLayout());

		JPanel offsetPanel = createOffsetPanel();
		add(offsetPanel, BorderLayout.CENTER);

		JPanel btnPanel = createBtnPanel();
		add(btnPanel, BorderLayout.SOUTH);

		signBox.setToolTipText("+: Øst for Greenwich, -: Vest for Greenwich");
		hourBox.setToolTipText("Timer");
		minuteBox.setToolTipText("Minutter");

		setZoneOffset(ZoneOffset.ofHours(1));
	}

	public void addActionListener(ActionListener l) {
		okBtn.addActionListener(l);
	}

	public void removeActionListener(ActionListener l) {
		okBtn.removeActionListener(l);
	}

	/**
	 * Null is ignored, and seconds within the offset are dropped. For example, -05:30 is -19800
	 * seconds, or 330 whole minutes, giving sign "-", hour 5 and minute 30.
	 */
	public void setZoneOffset(ZoneOffset zoneOffset) {
		if (zoneOffset == null) {
			return;
		}
		int totalSeconds = zoneOffset.getTotalSeconds();
		int totalMinutes = Math.abs(totalSeconds) / 60;
		signBox.setSelectedIndex(totalSeconds < 0 ? 1 : 0);
		hourBox.setSelectedIndex(totalMinutes / 60);
		minuteBox.setSelectedIndex(totalMinutes % 60);
	}

	public ZoneOffset getZoneOffset() {
		// Index 1 is "-"; every other index counts as positive.
		int sign = signBox.getSelectedIndex() == 1 ? -1 : 1;
		int hours = hourBox.getSelectedIndex();
		int minutes = minuteBox.getSelectedIndex();
		// ZoneOffset is limited to +/-18:00
		int totalSeconds = Math.min(hours * 3600 + minutes * 60, 18 * 3600);
		return ZoneOffset.ofTotalSeconds(sign * totalSeconds);
	}

	private JPanel createBtnPanel() {
		JPanel panel = new JPanel();
		panel.add(okBtn);
		return panel;
	}

	private JPanel createOffsetPanel() {
		JPanel panel = new JPanel();
		panel.add(new JLabel("UTC forskydning: "));
		panel.add(signBox);
		panel.add(hourBox);
		panel.add(new JLabel(":"));
		panel.add(minuteBox);
		return panel;
	}

	private static String[] numbers(int count) {
		String[] listData = new String[count];
		for (int i = 0; i < count; i++) {
			listData[i] = String.format("%02d", i);
		}
		return listData;
	}
}
