/*
 * Lets a user pick a date with five combo boxes: day, month, century, year within the century, and
 * calendar. It joins them into an AstroLocalDate or splits one back into them. The year is split
 * as century × 100 + last two digits, with centuries counted from minYear / 100. Any change in any
 * box rebuilds the date just to mark the day box red when the pick is not a valid date.
 */
package dk.welbetia.liveHoroscope.gui.panel;

import dk.welbetia.liveHoroscope.astro.time.AstroCalendar;
import dk.welbetia.liveHoroscope.astro.time.AstroLocalDate;
import dk.welbetia.liveHoroscope.gui.component.IntRangeComboBoxModel;

import java.awt.Color;
import java.text.DateFormatSymbols;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;

public class AstroLocalDatePanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private static final int minYear = 600;
	private static final int maxYear = 2100;

	private final Color defaultColor;
	private final Color errorColor = new Color(255, 128, 128);

	private final JComboBox<String> dayPnl;
    private final JComboBox<String> monthPnl;
    private final JComboBox<String> yearUppPnl;
    private final JComboBox<String> yearLowPnl;
    private final JComboBox<String> calendarPnl;

	/**
	 * The day list always holds 31 entries whatever the month, so impossible dates can be chosen.
	 * getLocalDate catches them.
	 */
	public AstroLocalDatePanel() {
    	String[] dayListData = new String[] {"1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16",
											 "17","18","19","20","21","22","23","24","25","26","27","28","29","30","31"};
		dayPnl = new JComboBox<>(dayListData);

		String[] monthListData = new String[12];
		// Only the first twelve short month names are copied, so index 0–11 lines up with months
		// 1–12.
		String[] months = new DateFormatSymbols().getShortMonths();
		for (int i = 0; i < 12; i++) {
			monthListData[i] = months[i];
		}
		monthPnl = new JComboBox<>(monthListData);

		ComboBoxModel<String> yearUppModel = new IntRangeComboBoxModel(minYear / 100, maxYear / 100);
		yearUppPnl = new JComboBox<>(yearUppModel);

		ComboBoxModel<String> yearLowModel = new IntRangeComboBoxModel(0, 100, true);
		yearLowPnl = new JComboBox<>(yearLowModel);

		// Names go in by ordinal, so a box index maps straight back to an AstroCalendar in
		// getCalendar.
		String[] calendarListData = new String[AstroCalendar.values().length];
		for (AstroCalendar calendar : AstroCalendar.values()) {
			calendarListData[calendar.ordinal()] = calendar.text;
		}
		calendarPnl = new JComboBox<>(calendarListData);
		calendarPnl.setToolTipText("Gregorian (NS) or Julian (OS) Calendar");

		add(dayPnl);
		add(monthPnl);
		add(yearUppPnl);
		add(yearLowPnl);
		add(calendarPnl);
		
        // The normal background is saved before any error colouring, so getLocalDate can put it
        // back.
        defaultColor = dayPnl.getBackground();
        // This runs before the listeners are attached, so setting the first selection does not
        // trigger them.
        setLocalDate(AstroLocalDate.now());

        // The date returned is thrown away. These calls only refresh the day box's error colour.
        dayPnl.addActionListener(e -> getLocalDate());
        monthPnl.addActionListener(e -> getLocalDate());
        yearUppPnl.addActionListener(e -> getLocalDate());
        yearLowPnl.addActionListener(e -> getLocalDate());
        calendarPnl.addActionListener(e -> getLocalDate());
	}

	public void setLocalDate(AstroLocalDate localDate) {
		// The year is split into two indices. 1987 gives century index (1987 − 600) / 100 = 13 and
		// year-in-century index 87, and getLocalDate turns 13 + 6 = 19 back into 1900 + 87.
		yearUppPnl.setSelectedIndex((localDate.getYear() - minYear) / 100);
		yearLowPnl.setSelectedIndex(localDate.getYear() % 100);
		monthPnl.setSelectedIndex(localDate.getMonth() - 1 );
		dayPnl.setSelectedIndex(localDate.getDayOfMonth() - 1);
		calendarPnl.setSelectedIndex(localDate.getCalendar().ordinal());
	}

	public AstroLocalDate getLocalDate() {
		try {
			int yearUpp = yearUppPnl.getSelectedIndex() + minYear / 100;
			int yearLow = yearLowPnl.getSelectedIndex();
			int year = yearUpp * 100 + yearLow;
			int month = monthPnl.getSelectedIndex() + 1;
			int day = dayPnl.getSelectedIndex() + 1;
			AstroCalendar calendar = getCalendar();
			dayPnl.setBackground(defaultColor);
			// Any exception from reading the boxes or building the date lands in the catch below,
			// which colours the day box and returns null instead of a date.
			return AstroLocalDate.of(calendar, year, month, day);
		} catch (Exception e) {
			dayPnl.setBackground(errorColor);
			return null;
		}
	}
	
	public AstroCalendar getCalendar() {
		return AstroCalendar.values()[calendarPnl.getSelectedIndex()];
	}
}
