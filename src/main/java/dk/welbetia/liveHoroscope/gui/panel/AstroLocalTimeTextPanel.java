/*
 * Lets the user type a time of day, optionally tagged A or B, into one text field and reads it
 * back as an AstroLocalTime plus an EarlyLateTime. Every edit of the field's document reruns
 * getTime only to recolour the background: light red while the text does not parse, the stored
 * default otherwise. setTime writes formatted text, while getTime and getEarlyLate each re-match
 * the current text with the same pattern, so the field text is the only state.
 */
package dk.welbetia.liveHoroscope.gui.panel;

import dk.welbetia.liveHoroscope.astro.time.AstroLocalTime;
import dk.welbetia.liveHoroscope.util.EarlyLateTime;

import java.awt.Color;
import java.awt.event.KeyListener;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Panel til indtastning af et astro klokkeslæt i et tekstfelt, fx 14:30 eller 14:30:45.
 * Når klokken stilles tilbage ved afslutning af sommertid, kan tiden efterfølges af
 * A (før tidskifte) eller B (efter tidskifte), fx 02:30 B.
 */
public class AstroLocalTimeTextPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Group 1 is the hour, 3 the minute, 5 the second and 6 the A/B tag; groups 2 and 4 hold a run
	 * of tabs, spaces, colons or dots. "2.30 b" gives hour 2, minute 30, no second and tag b. Only
	 * digits reach the numeric groups, so parseInt cannot fail on them.
	 */
	private static final Pattern timePattern =
			Pattern.compile("(\\d{1,2})([\\t :.]+(\\d{1,2}))?([\\t :.]+(\\d{1,2}))?[\\t ]*([AaBb])?");

	private final Color defaultColor;
	private final Color errorColor = new Color(0xff, 0x80, 0x80);
	private final JTextField timeTextFld = new JTextField("", 15);

	public AstroLocalTimeTextPanel() {
		timeTextFld.setToolTipText("Udfyld  14:30  14:30:45  02:30 A  (A: Før tidskifte, B: efter tidskifte)");
		timeTextFld.getDocument().addDocumentListener(
				new DocumentListener() {
					@Override public void removeUpdate(DocumentEvent e) {
						getTime();
					}
					@Override public void insertUpdate(DocumentEvent e) {
						getTime();
					}
					@Override public void changedUpdate(DocumentEvent e) {
						getTime();
					}
			}
		);

		add(timeTextFld);
		// Assigned after the listener is attached but before setTime below, because setTime
		// triggers getTime, which may apply this colour.
		defaultColor = timeTextFld.getBackground();

		setTime(AstroLocalTime.now(), EarlyLateTime.notApplicable);
	}

	public void setTime(AstroLocalTime time, EarlyLateTime earlyLateTime) {
		// An empty field cannot match the pattern, which needs at least one digit, so the listener
		// marks it red.
		if (time == null) {
			timeTextFld.setText("");
			return;
		}
		String text = String.format("%02d:%02d:%02d", time.getHour(), time.getMinute(), time.getSecond());
		// A null tag or one with empty text adds nothing; otherwise 2:30:00 with tag text B
		// becomes "02:30:00 B".
		if (earlyLateTime != null && !earlyLateTime.text.isEmpty()) {
			text = text + " " + earlyLateTime.text;
		}
		timeTextFld.setText(text);
	}

	public AstroLocalTime getTime() {
		Matcher matcher = timePattern.matcher(timeTextFld.getText().trim());
		if (!matcher.matches()) {
			timeTextFld.setBackground(errorColor);
			return null;
		}
		try {
			int hour = Integer.parseInt(matcher.group(1), 10);
			// A missing minute or second counts as 0, so "14" reads as 14:00:00.
			int minute = matcher.group(3) != null ? Integer.parseInt(matcher.group(3), 10) : 0;
			int second = matcher.group(5) != null ? Integer.parseInt(matcher.group(5), 10) : 0;
			AstroLocalTime time = AstroLocalTime.of(hour, minute, second, 0);
			timeTextFld.setBackground(defaultColor);
			return time;
		} catch (Exception e) {
			timeTextFld.setBackground(errorColor);
			return null;
		}
	}

	public EarlyLateTime getEarlyLate() {
		Matcher matcher = timePattern.matcher(timeTextFld.getText().trim());
		// Without a tag, or when the text does not match, the result is notApplicable; the tag is
		// upper-cased so a and b are read as A and B.
		if (!matcher.matches() || matcher.group(6) == null) {
			return EarlyLateTime.notApplicable;
		}
		return EarlyLateTime.byText(matcher.group(6).toUpperCase());
	}

	public void addTextKeyListener(KeyListener keyListener) {
		timeTextFld.addKeyListener(keyListener);
	}

	public void removeTextKeyListener(KeyListener keyListener) {
		timeTextFld.removeKeyListener(keyListener);
	}
}
