/*
 * A single text field for entering a signed time offset such as +2:30 or -02:30:45 and converting
 * between that text and a count of seconds. setSecondCount writes a count as a sign plus HH:MM:SS.
 * getSecondCount parses the text back into seconds. A listener on the field's text reruns the
 * parse on every edit, so the background turns light red while the text doesn't match and returns
 * to its original color once it does. Callers can attach key listeners to the field itself.
 */
package dk.welbetia.liveHoroscope.gui.panel;

import java.awt.Color;
import java.awt.event.KeyListener;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class RectifiedTimeTextPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * An optional sign, then one to three digit groups separated by spaces, tabs or colons; groups
	 * 2, 4 and 6 capture the numbers.
	 */
	private static final Pattern timePattern = Pattern.compile("([+-]?)[\\t ]*(\\d+)([\\t :]+(\\d+))?([\\t :]+(\\d+))?");

	private final Color defaultColor;
	private final Color errorColor = new Color(0xff, 0x80, 0x80);
	private final JTextField timeTextFld = new JTextField("", 15);
	
	public RectifiedTimeTextPanel() {
		timeTextFld.setToolTipText("Udfyld  +2:30  -02:30:45  0");
		timeTextFld.getDocument().addDocumentListener(
				new DocumentListener() {
					@Override public void removeUpdate(DocumentEvent e) {
						getSecondCount();
					}
					@Override public void insertUpdate(DocumentEvent e) {
						getSecondCount();
					}
					@Override public void changedUpdate(DocumentEvent e) {
						getSecondCount();
					}
			}
		);
			
		add(timeTextFld);
		// Captured from the field's initial background, so a valid parse can restore it.
		defaultColor = timeTextFld.getBackground();
		
		// Fills the field with 00:00:00; zero gets no sign.
		setSecondCount(0L);
	}
	
	public void setSecondCount(Long secondCount) {
		String sign = (secondCount < 0) ? "-" : (secondCount > 0) ? "+" : "";
		long count = Math.abs(secondCount);
		// Offsets of a full day or more, in either direction, are rejected.
		if (count >= 24*3600) {
			throw new IllegalArgumentException("Second Count " + secondCount + " out of range");
		}
		// Example: -9045 gives the sign -, then 45 seconds, 30 minutes and 2 hours, so the text is
		// -02:30:45.
		long second = count % 60;
		count = count / 60;
		long minute = count % 60;
		long hour = count / 60;
		timeTextFld.setText(String.format("%s%02d:%02d:%02d", sign, hour, minute, second));
	}
	
	public Long getSecondCount() {
		String text = timeTextFld.getText().trim();
		Matcher matcher = timePattern.matcher(text);
		// The whole trimmed text must match, so an empty field or stray characters color the field
		// and return null.
		if (!matcher.matches()) {
			timeTextFld.setBackground(errorColor);
			return null;
		}
        int sign = 1;
		// -1 marks a group that was not entered.
		int hour = -1;
		int minute = -1;
		int second = -1;
		if (matcher.group(1) != null) {
			sign = matcher.group(1).equals("-") ? -1 : 1;
		}
		if (matcher.group(2) != null) {
			String s = matcher.group(2);
			if (s.length() > 0) {
				hour = Integer.parseInt(s, 10);
			}
		}
		if (matcher.group(4) != null) {
			String s = matcher.group(4);
			if (s.length() > 0) {
				minute = Integer.parseInt(s, 10);
			}
		}
		if (matcher.group(6) != null) {
			String s = matcher.group(6);
			if (s.length() > 0) {
				second = Integer.parseInt(s, 10);
			}
		}
		// With fewer than three fields, the given values are the lowest units
		if (second < 0) {
			// Example: "2:30" has no third group, so it becomes 2 minutes 30 seconds, which is 150
			// seconds; a lone "5" becomes 5 minutes.
			if (minute < 0) {
				second = 0; minute = hour; hour = 0;
			} else {
				second = minute; minute = hour; hour = 0;
			}
		}
		try {
			timeTextFld.setBackground(defaultColor);
			// No range check is made on minutes or seconds, so they simply add up: "1:90" gives 60
			// + 90 = 150 seconds.
			return (long) (sign*(hour*3600 + minute*60 + second));
		} catch (Exception e) {
			timeTextFld.setBackground(errorColor);
			return null;
		}
	}
	
	public void addTextKeyListener(KeyListener keyListener) {
		// Attached to the text field, not the panel, so the listener receives keystrokes typed
		// into the field.
		timeTextFld.addKeyListener(keyListener);
	}
	
	public void removeTextKeyListener(KeyListener keyListener) {
		timeTextFld.removeKeyListener(keyListener);
	}
	
	protected void out(String format, Object... args) {
		// Debug output to standard out, prefixed with the runtime class name.
		System.out.println(getClass().getName() + ": " + String.format(format, args));
	}
}
