/*
 * Date picker made of five combo boxes: day, month, the year split into hundreds and a two-digit
 * remainder, and the calendar system. setLocalDate turns a date into combo indexes through the
 * chosen calendar, and getLocalDate reverses this to produce a Gregorian LocalDate. Every combo
 * change calls getLocalDate only for its side effect: the day box turns red when conversion fails
 * and returns to its default colour when it succeeds.
 */
package dk.welbetia.liveHoroscope.gui.panel;

import dk.welbetia.liveHoroscope.astro.calc.Calendar;
import dk.welbetia.liveHoroscope.gui.component.IntRangeComboBoxModel;

import java.awt.Color;
import java.text.DateFormatSymbols;
import java.time.LocalDate;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;

public class LocalDatePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * minYear fixes hundreds index 0 at 600, which matches the +6 that getLocalDate adds to the
	 * selected index.
	 */
	private final static int minYear = 600;
	private final static int maxYear = 2100;

	private final Color defaultColor;
	private final Color errorColor = new Color(255, 128, 128);

	private final JComboBox<String> dayPnl;
	private final JComboBox<String> monthPnl;
	private final JComboBox<String> yearUppPnl;
	private final JComboBox<String> yearLowPnl;
	private final JComboBox<String> calendarPnl;

	public LocalDatePanel() {
		super();

		String[] dayListData =
			{ "1", "2", "3", "4", "5", "6", "7", "8", "9", "10",
			  "11", "12", "13", "14", "15", "16", "17", "18", "19", "20",
			  "21", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31" };
		dayPnl = new JComboBox<String>(dayListData);
		
		String[] monthListData = new String[12];
		// getShortMonths returns 13 entries, and only the first twelve are copied.
		String[] months = new DateFormatSymbols().getShortMonths();
		for (int i = 0; i < 12; i++) {
			monthListData[i] = months[i];
		}
		monthPnl = new JComboBox<String>(monthListData);
		
		ComboBoxModel<String> yearUppModel = new IntRangeComboBoxModel(6, 21);
		yearUppPnl = new JComboBox<>(yearUppModel);
		ComboBoxModel<String> yearLowModel = new IntRangeComboBoxModel(0, 100, true);
		yearLowPnl = new JComboBox<>(yearLowModel);

		// The entries follow Calendar ordinal order, because setLocalDate and getCalendar use the
		// selected index as an ordinal.
		String[] calendarListData = new String[Calendar.values().length];
		for (int i = 0; i < Calendar.values().length; i++) {
			switch (Calendar.values()[i]) {
			case JULIAN: calendarListData[i] = Calendar.JULIAN.abbreviation; break;
			case GREGORIAN: calendarListData[i] = Calendar.GREGORIAN.abbreviation; break;
			}
		}
		calendarPnl = new JComboBox<String>(calendarListData);
		calendarPnl.setToolTipText("Gregorian (NS) or Julian (OS) Calendar");

		this.add(dayPnl);
		this.add(monthPnl);
		this.add(yearUppPnl);
		this.add(yearLowPnl);
		this.add(calendarPnl);

		// The background is captured before any error colouring so that getLocalDate can restore
		// it.
		this.defaultColor = dayPnl.getBackground();
		// The initial date is set before the listeners are attached, so filling in the combos does
		// not trigger validation.
		this.setLocalDate(LocalDate.now(), Calendar.GREGORIAN);

		dayPnl.addActionListener(e -> {getLocalDate();});
		monthPnl.addActionListener(e -> {getLocalDate();});
		yearUppPnl.addActionListener(e -> {getLocalDate();});
		yearLowPnl.addActionListener(e -> {getLocalDate();});
		calendarPnl.addActionListener(e -> {getLocalDate();});
	}

	public void setLocalDate(final LocalDate localDate, Calendar calendar) {
		int[] ymd = calendar.toYearMonthDay(localDate);
		// Example: for year 2024 the hundreds index is (2024-600)/100 = 14 and the low index is
		// 24. getLocalDate then rebuilds (14+6)*100+24 = 2024.
		yearUppPnl.setSelectedIndex((ymd[0]-minYear)/100);
		yearLowPnl.setSelectedIndex(ymd[0]%100);
		monthPnl.setSelectedIndex(ymd[1]-1);
		dayPnl.setSelectedIndex(ymd[2]-1);
		calendarPnl.setSelectedIndex(calendar.ordinal());
	}

	public LocalDate getLocalDate() {
		try {
			int yearUpp = yearUppPnl.getSelectedIndex() + 6;
			int yearLow = yearLowPnl.getSelectedIndex();
			int year = yearUpp * 100 + yearLow;
			int month = monthPnl.getSelectedIndex()+1;
			int day = dayPnl.getSelectedIndex()+1;
			Calendar calendar = getCalendar();
			// The default colour is restored before the conversion runs. If anything in the try
			// block throws, the catch turns the day box red and the method returns null.
			dayPnl.setBackground(defaultColor);
			return calendar.toGregorianLocalDate(year, month, day);
		} catch (Exception e) {
			dayPnl.setBackground(errorColor);
			return null;
		}
	}

	public Calendar getCalendar() {
		return Calendar.values()[calendarPnl.getSelectedIndex()];
	}

}
