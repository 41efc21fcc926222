/*
 * Picks hour, minute and second from combo boxes whose selected index equals the value, because
 * each list holds "00" up to the count minus one. A fourth box picks an EarlyLateTime value, and
 * its entries are placed by enum ordinal, so index and ordinal convert directly in both
 * directions. setTime and getTime rely on that mapping instead of parsing the item text. The panel
 * starts out at the current time with notApplicable.
 */
package dk.welbetia.liveHoroscope.gui.panel;

import dk.welbetia.liveHoroscope.astro.time.AstroLocalTime;
import dk.welbetia.liveHoroscope.util.EarlyLateTime;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel til valg af et astro klokkeslæt (time, minut og sekund) med combo bokse,
 * samt valg af A/B tid når klokken stilles tilbage ved afslutning af sommertid.
 */
public class AstroLocalTimePanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private final JComboBox<String> hourPnl;
	private final JComboBox<String> minutePnl;
	private final JComboBox<String> secondPnl;
	private final JComboBox<String> earlyLatePnl;

	public AstroLocalTimePanel() {
		hourPnl = new JComboBox<>(numbers(24));
		hourPnl.setToolTipText("Time");
		minutePnl = new JComboBox<>(numbers(60));
		minutePnl.setToolTipText("Minut");
		secondPnl = new JComboBox<>(numbers(60));
		secondPnl.setToolTipText("Sekund");

		String[] earlyLateListData = new String[EarlyLateTime.values().length];
		for (EarlyLateTime earlyLateTime : EarlyLateTime.values()) {
			// Fills the array by ordinal, so entry i is the text of EarlyLateTime.values()[i],
			// which getEarlyLate relies on.
			earlyLateListData[earlyLateTime.ordinal()] = earlyLateTime.text;
		}
		earlyLatePnl = new JComboBox<>(earlyLateListData);
		earlyLatePnl.setToolTipText("A: Før tidskifte, B: efter tidskifte.");

		add(hourPnl);
		add(new JLabel(":"));
		add(minutePnl);
		add(new JLabel(":"));
		add(secondPnl);
		add(earlyLatePnl);

		setTime(AstroLocalTime.now(), EarlyLateTime.notApplicable);
	}

	public void setTime(AstroLocalTime time, EarlyLateTime earlyLateTime) {
		if (time != null) {
			// A null time leaves the three time boxes as they are, but the early/late box is still
			// reset.
			hourPnl.setSelectedIndex(time.getHour());
			minutePnl.setSelectedIndex(time.getMinute());
			secondPnl.setSelectedIndex(time.getSecond());
		}
		earlyLatePnl.setSelectedIndex(earlyLateTime != null ? earlyLateTime.ordinal() : EarlyLateTime.notApplicable.ordinal());
	}

	public AstroLocalTime getTime() {
		try {
			int hour = hourPnl.getSelectedIndex();
			int minute = minutePnl.getSelectedIndex();
			int second = secondPnl.getSelectedIndex();
			// Seconds are whole, so the nano part is always 0. Any exception, such as one caused
			// by an index of -1 when nothing is selected, gives null.
			return AstroLocalTime.of(hour, minute, second, 0);
		} catch (Exception e) {
			return null;
		}
	}

	public EarlyLateTime getEarlyLate() {
		int index = earlyLatePnl.getSelectedIndex();
		// An index of -1, meaning nothing is selected, gives notApplicable.
		return index >= 0 ? EarlyLateTime.values()[index] : EarlyLateTime.notApplicable;
	}

	/**
	 * Zero-padded labels; for example, numbers(3) gives "00", "01", "02", so each label's index
	 * equals its value.
	 */
	private static String[] numbers(int count) {
		String[] listData = new String[count];
		for (int i = 0; i < count; i++) {
			listData[i] = String.format("%02d", i);
		}
		return listData;
	}
}
