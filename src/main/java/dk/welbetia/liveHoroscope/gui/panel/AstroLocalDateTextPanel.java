/*
 * Parses a date typed as year-month-day or day-month-year, with an optional calendar tag, using
 * one regular expression. The text is re-parsed on every edit, and each parse sets the field's
 * background: red for text that cannot be parsed, the original colour otherwise. getLocalDate
 * returns the date and also updates that colour, which is why the document listener calls it and
 * ignores the result. getCalendar reads only the tag and leaves the colour alone.
 */
package dk.welbetia.liveHoroscope.gui.panel;

import dk.welbetia.liveHoroscope.astro.time.AstroCalendar;
import dk.welbetia.liveHoroscope.astro.time.AstroLocalDate;

import java.awt.Color;
import java.awt.event.KeyListener;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Panel til indtastning af en astro dato i et tekstfelt, fx 1958-12-29 eller 29.12.1958.
 * Datoen kan efterfølges af kalenderen: NS (Gregoriansk) eller OS (Juliansk).
 */
public class AstroLocalDateTextPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Matches three digit groups separated by runs of tab, space, dot, comma, slash or hyphen,
	 * plus an optional tag after them. For example, "29.12.1958 os" gives the groups 29, 12, 1958
	 * and "os".
	 */
	private static final Pattern datePattern = Pattern.compile(
			"(\\d{1,4})[\\t .,/-]+(\\d{1,2})[\\t .,/-]+(\\d{1,4})[\\t ]*(OS|NS|JC|GC)?",
			Pattern.CASE_INSENSITIVE);

	private final Color defaultColor;
	private final Color errorColor = new Color(0xff, 0x80, 0x80);
	private final JTextField dateTextFld = new JTextField("", 15);

	public AstroLocalDateTextPanel() {
		dateTextFld.setToolTipText("Udfyld  1958-12-29  29.12.1958  1600-02-10 OS  (NS: Gregoriansk, OS: Juliansk)");
		dateTextFld.getDocument().addDocumentListener(
				new DocumentListener() {
					@Override public void removeUpdate(DocumentEvent e) {
						getLocalDate();
					}
					@Override public void insertUpdate(DocumentEvent e) {
						getLocalDate();
					}
					@Override public void changedUpdate(DocumentEvent e) {
						getLocalDate();
					}
			}
		);

		add(dateTextFld);
		defaultColor = dateTextFld.getBackground();

		// The initial text is today's date, and setting it also runs the listener, so the colour
		// starts out correct.
		setLocalDate(AstroLocalDate.now());
	}

	public void setLocalDate(AstroLocalDate localDate) {
		if (localDate == null) {
			dateTextFld.setText("");
			return;
		}
		// Writes the date in year-month-day order followed by the calendar text, e.g. "1958-12-29"
		// plus the tag.
		dateTextFld.setText(String.format("%d-%02d-%02d %s", localDate.getYear(), localDate.getMonth(),
				localDate.getDayOfMonth(), localDate.getCalendar().text));
	}

	public AstroLocalDate getLocalDate() {
		Matcher matcher = datePattern.matcher(dateTextFld.getText().trim());
		if (!matcher.matches()) {
			dateTextFld.setBackground(errorColor);
			return null;
		}
		try {
			String first = matcher.group(1);
			int month = Integer.parseInt(matcher.group(2), 10);
			String last = matcher.group(3);
			int year;
			int day;
			// The order is decided by digit counts. A 3-4 digit first group with a 1-2 digit last
			// group means year-month-day; the reverse means day-month-year. "1600-02-10 OS" gives
			// year 1600, day 10 and the Julian calendar, while "10-02-58" matches neither rule and
			// is rejected.
			if (first.length() >= 3 && last.length() <= 2) {
				// year-month-day
				year = Integer.parseInt(first, 10);
				day = Integer.parseInt(last, 10);
			} else if (last.length() >= 3 && first.length() <= 2) {
				// day-month-year
				year = Integer.parseInt(last, 10);
				day = Integer.parseInt(first, 10);
			} else {
				dateTextFld.setBackground(errorColor);
				return null;
			}
			// Any exception from number parsing or from AstroLocalDate.of is caught below, turning
			// the field red and returning null.
			AstroLocalDate localDate = AstroLocalDate.of(calendarOf(matcher.group(4)), year, month, day);
			dateTextFld.setBackground(defaultColor);
			return localDate;
		} catch (Exception e) {
			dateTextFld.setBackground(errorColor);
			return null;
		}
	}

	/**
	 * Text that does not match the pattern gives the Gregorian calendar, and the colour is not
	 * changed.
	 */
	public AstroCalendar getCalendar() {
		Matcher matcher = datePattern.matcher(dateTextFld.getText().trim());
		if (!matcher.matches()) {
			return AstroCalendar.GREGORIAN;
		}
		return calendarOf(matcher.group(4));
	}

	public void addTextKeyListener(KeyListener keyListener) {
		dateTextFld.addKeyListener(keyListener);
	}

	public void removeTextKeyListener(KeyListener keyListener) {
		dateTextFld.removeKeyListener(keyListener);
	}

	/**
	 * No tag means Gregorian. OS and JC, in any case, mean Julian; every other tag means
	 * Gregorian.
	 */
	private static AstroCalendar calendarOf(String calendarText) {
		if (calendarText == null) {
			return AstroCalendar.GREGORIAN;
		}
		String text = calendarText.toUpperCase();
		if (text.equals("OS") || text.equals("JC")) {
			return AstroCalendar.JULIAN;
		}
		return AstroCalendar.GREGORIAN;
	}
}
