/*
 * Edits the date and precision of a TimeLineEvent with four combo boxes: day, period (blank,
 * half-years, quarters or months), century and year within the century. setEventTime maps an
 * event's date and PeriodUnit onto selected indices, and getEventTime reverses that mapping, so
 * both methods must keep the same index layout for the period list. The chosen period index
 * decides the unit: a blank period means a whole year, and a month with a blank day means a whole
 * month.
 */
package dk.welbetia.liveHoroscope.gui.panel;

import dk.welbetia.liveHoroscope.gui.component.IntRangeComboBoxModel;
import dk.welbetia.liveHoroscope.gui.util.TimeLineEvent;

import java.text.DateFormatSymbols;
import java.time.LocalDate;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;

public class TimeLineEventTimePanel extends JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Bounds of the century box. setEventTime subtracts MIN_YEAR and getEventTime adds MIN_YEAR /
	 * 100, so index 0 is the 600s. For example, 1958 maps to (1958 - 600) / 100 = 13 and is read
	 * back as (13 + 6) * 100 + 58.
	 */
	private static final int MIN_YEAR = 600, MAX_YEAR = 2100;

	private String[] dayModel;
	private String[] periodModel;

	private final JComboBox<String> dayCmb, periodCmb, yearUppCmb, yearLowCmb;

	public TimeLineEventTimePanel() {
		super();

		LocalDate date = LocalDate.now();

		/* day input */
		this.dayModel = new String[32];
		// Index 0 is the blank entry meaning no day, so day n sits at index n and indices serve
		// directly as day numbers.
		this.dayModel[0] = "";
		for (int i = 1; i <= 31; i++) {
			this.dayModel[i] = Integer.toString(i);
		}
		this.dayCmb = new JComboBox<>(this.dayModel);
		this.dayCmb.setSelectedIndex(date.getDayOfMonth());

		/* month / period input */
		this.periodModel = new String[19];
		// Layout of the 19 entries: 0 blank, 1-2 H1-H2, 3-6 Q1-Q4, and 7-18 the twelve short month
		// names of the default locale, so month m sits at index 6 + m.
		int index = 0;
		this.periodModel[index++] = "";
		for (int i = 1; i <= 2; i++) {
			this.periodModel[index++] = String.format("H%d",i);
		}
		for (int i = 1; i <= 4; i++) {
			this.periodModel[index++] = String.format("Q%d",i);
		}
		String[] months = new DateFormatSymbols().getShortMonths();
		for (int i = 0; i < 12; i++) {
			this.periodModel[index++] = months[i]; 
		}
		this.periodCmb = new JComboBox<>(this.periodModel);
		this.periodCmb.setSelectedIndex(6 + date.getMonthValue());

		/* year input */
		ComboBoxModel<String> yearUppModel = new IntRangeComboBoxModel(
				MIN_YEAR / 100, MAX_YEAR / 100);
		this.yearUppCmb = new JComboBox<>(yearUppModel);
		ComboBoxModel<String> yearLowModel = new IntRangeComboBoxModel(0, 100, true);
		this.yearLowCmb = new JComboBox<>(yearLowModel);

		add(this.dayCmb);
		add(this.periodCmb);
		add(this.yearUppCmb);
		add(this.yearLowCmb);
	}

	public void setEventTime(TimeLineEvent event) {
		this.yearUppCmb.setSelectedIndex((event.date.getYear() - MIN_YEAR) / 100);
		this.yearLowCmb.setSelectedIndex(event.date.getYear() % 100);
		switch (event.periodUnit) {
		case YEAR:
			this.periodCmb.setSelectedIndex(0);
			this.dayCmb.setSelectedIndex(0);
			break;
		case HALF:
			// Month 7 gives (7 + 5) / 6 = 2, the H2 entry; months 1-6 give 1, the H1 entry.
			this.periodCmb.setSelectedIndex((event.date.getMonthValue() + 5 ) / 6);
			this.dayCmb.setSelectedIndex(0);
			break;
		case QUARTER:
			// Month 8 gives 2 + 10 / 3 = 5, the Q3 entry; getEventTime maps index 5 back to month
			// 1 + 2 * 3 = 7, the first month of that quarter.
			this.periodCmb.setSelectedIndex(2 + (event.date.getMonthValue() + 2) / 3);
			this.dayCmb.setSelectedIndex(0);
			break;
		case MONTH:
			this.periodCmb.setSelectedIndex(6 + event.date.getMonthValue());
			this.dayCmb.setSelectedIndex(0);
			break;
		case DAY:
			this.periodCmb.setSelectedIndex(6 + event.date.getMonthValue());
			this.dayCmb.setSelectedIndex(event.date.getDayOfMonth());
			break;
		}
	}

	public TimeLineEvent getEventTime(String name) {
		TimeLineEvent event = null;

		// Any exception, such as LocalDate.of rejecting 31 February, leaves event null, so callers
		// must handle a null result. The day box is only read when a month is selected.
		try {
			int yearUpp = this.yearUppCmb.getSelectedIndex() + MIN_YEAR / 100;
			int yearLow = this.yearLowCmb.getSelectedIndex();
			int year = yearUpp * 100 + yearLow;
			
			int periodIndex = this.periodCmb.getSelectedIndex();
			LocalDate date;
			PeriodUnit periodUnit;
			if (periodIndex == 0) {
				date = LocalDate.of(year, 1, 1);
				periodUnit = PeriodUnit.YEAR;
			} else if (periodIndex <= 2) {
				date = LocalDate.of(year, 1 + (periodIndex - 1) * 6, 1);
				periodUnit = PeriodUnit.HALF;
			} else if (periodIndex <= 6) {
				date = LocalDate.of(year, 1 + (periodIndex - 3) * 3, 1);
				periodUnit = PeriodUnit.QUARTER;
			} else {
				int day = this.dayCmb.getSelectedIndex();
				if (day == 0) {
					date = LocalDate.of(year, 1 + (periodIndex - 7), 1);
					periodUnit = PeriodUnit.MONTH;
				} else {
					date = LocalDate.of(year, 1 + (periodIndex - 7), day);
					periodUnit = PeriodUnit.DAY;
				}
			}
			event = new TimeLineEvent(name, date, periodUnit); 
		} catch (Exception ex) {
			
		}
		return event;
	}
}
