/*
 * Lets the user type a plain time of day into a text field and reads it back as a LocalTime. Each
 * document edit reruns getLocalTime only to colour the field light red while the text is not a
 * valid time. The field text is the only state: setLocalTime writes it and every read parses it
 * again.
 */
package dk.welbetia.liveHoroscope.gui.panel;

import java.awt.Color;
import java.awt.event.KeyListener;
import java.time.LocalTime;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Panel til indtastning af et klokkeslæt i et tekstfelt, fx 14:30 eller 14:30:45.
 */
public class LocalTimeTextPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * An hour, then an optional minute and an optional second, each of one or two digits and each
	 * preceded by a run of tabs, spaces, colons or dots; "9.5" reads as 09:05:00.
	 */
	private static final Pattern timePattern = Pattern.compile("(\\d{1,2})([\\t :.]+(\\d{1,2}))?([\\t :.]+(\\d{1,2}))?");

	private final Color defaultColor;
	private final Color errorColor = new Color(0xff, 0x80, 0x80);
	private final JTextField timeTextFld = new JTextField("", 15);

	public LocalTimeTextPanel() {
		timeTextFld.setToolTipText("Udfyld  14:30  14:30:45");
		timeTextFld.getDocument().addDocumentListener(
				new DocumentListener() {
					@Override public void removeUpdate(DocumentEvent e) {
						getLocalTime();
					}
					@Override public void insertUpdate(DocumentEvent e) {
						getLocalTime();
					}
					@Override public void changedUpdate(DocumentEvent e) {
						getLocalTime();
					}
			}
		);

		add(timeTextFld);
		// Must be set before setLocalTime below, because its text change makes the listener apply
		// this colour.
		defaultColor = timeTextFld.getBackground();

		setLocalTime(LocalTime.now());
	}

	public void setLocalTime(LocalTime localTime) {
		// Clearing the field leaves text the pattern cannot match, so the listener marks it red.
		if (localTime == null) {
			timeTextFld.setText("");
			return;
		}
		timeTextFld.setText(String.format("%02d:%02d:%02d",
				localTime.getHour(), localTime.getMinute(), localTime.getSecond()));
	}

	public LocalTime getLocalTime() {
		String text = timeTextFld.getText().trim();
		Matcher matcher = timePattern.matcher(text);
		if (!matcher.matches()) {
			timeTextFld.setBackground(errorColor);
			return null;
		}
		try {
			int hour = Integer.parseInt(matcher.group(1), 10);
			int minute = matcher.group(3) != null ? Integer.parseInt(matcher.group(3), 10) : 0;
			int second = matcher.group(5) != null ? Integer.parseInt(matcher.group(5), 10) : 0;
			LocalTime localTime = LocalTime.of(hour, minute, second);
			timeTextFld.setBackground(defaultColor);
			return localTime;
		} catch (Exception e) {
			timeTextFld.setBackground(errorColor);
			return null;
		}
	}

	public void addTextKeyListener(KeyListener keyListener) {
		timeTextFld.addKeyListener(keyListener);
	}

	public void removeTextKeyListener(KeyListener keyListener) {
		timeTextFld.removeKeyListener(keyListener);
	}
}
