/*
 * Shows a zodiac position as a sign, whole degrees 0-29 and minutes 00-59, and converts between
 * those selections and a Zodiac built from a single degree value.
 */
package dk.welbetia.liveHoroscope.gui.panel;

import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.model.sign.Sign;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ZodiacPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private final JComboBox<Sign> signPnl;
	private final JComboBox<String> degreePnl;
	private final JComboBox<String> minutePnl;

	public ZodiacPanel() {
		super();
		this.signPnl = new JComboBox<>(Sign.values());
		this.signPnl.setSelectedIndex(0);
		this.signPnl.setToolTipText("Vælg Tegn");

		String[] degreeListData = new String[30];
		for (int i = 0; i < degreeListData.length; i++) {
			degreeListData[i] = Integer.toString(i);
		}
		this.degreePnl = new JComboBox<>(degreeListData);
		this.degreePnl.setSelectedIndex(0);
		this.degreePnl.setToolTipText("Vælg Grader i tegn");

		String[] minuteListData = new String[60];
		for (int i = 0; i < minuteListData.length; i++) {
			minuteListData[i] = String.format("%02d", i);
		}
		this.minutePnl = new JComboBox<>(minuteListData);
		this.minutePnl.setSelectedIndex(0);
		this.minutePnl.setToolTipText("Vælg Minutter i Tegn");

		this.add(this.signPnl);
		this.add(this.degreePnl);
		this.add(new JLabel("° "));
		this.add(this.minutePnl);
	}

	public void setZodiac(Zodiac zodiac) {
		// Selection indices mirror the list data: the sign index equals the enum ordinal, and the
		// degree and minute indices equal their numbers.
		this.signPnl.setSelectedIndex(zodiac.sign.ordinal());
		this.degreePnl.setSelectedIndex((int) (zodiac.signAngle % 30.0));
		// Minutes come from the truncated fraction of signAngle, so 15.99 shows as 15° 59' and is
		// not rounded up.
		this.minutePnl.setSelectedIndex((int) ((zodiac.signAngle - (int) zodiac.signAngle) * 60));
	}

	public Zodiac getZodiac() {
		int signOrdinal = this.signPnl.getSelectedIndex();
		int signDegree = this.degreePnl.getSelectedIndex();
		int signMinute = this.minutePnl.getSelectedIndex();
		// Example: the third sign (ordinal 2) at 15° 30' gives 60 + 15 + 0.5 = 75.5 degrees.
		return Zodiac.of(30.0*signOrdinal + signDegree + signMinute/60.0);
	}
}
