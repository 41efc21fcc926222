/*
 * Small form for entering the longitude used for local mean time, with a text field and an OK
 * button whose listeners are registered through this panel. The last accepted Longitude is cached
 * and is returned when the text is blank, unchanged or fails to parse.
 */
package dk.welbetia.liveHoroscope.gui.panel;

import dk.welbetia.liveHoroscope.astro.calc.Longitude;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class LmtZonePanel extends JPanel {
	
	private static final long serialVersionUID = 1L;

	/**
	 * This default holds until setLmtLongitude or a valid entry replaces it. The constructor does
	 * not put it into the text field.
	 */
	private Longitude longitude = Longitude.of("12:33:56E");
	
	private final JTextField longitudeTxt;
	
	private final JButton okBtn;
	
	public LmtZonePanel() {
		super (new BorderLayout());
		this.longitudeTxt = new JTextField(15);
		this.okBtn = new JButton("OK");
		
		JPanel longitudePanel = createInputPanel();
		this.add(longitudePanel, BorderLayout.CENTER);
		
		JPanel btnPanel = createBtnPanel();
		this.add(btnPanel, BorderLayout.SOUTH);
	}
		
	public void addActionListener(ActionListener l) {
		okBtn.addActionListener(l);
	}

	public void removeActionListener(ActionListener l) {
		okBtn.removeActionListener(l);
	}

	public void setLmtLongitude(Longitude longitude) {
		// A null argument leaves both the cached value and the text field as they were.
		if (longitude != null) {
			this.longitude = longitude;
			longitudeTxt.setText(longitude.toString());
		}
	}
	
	public Longitude getLmtLongitude() {
		String text = longitudeTxt.getText();
		// The text is parsed only when its trimmed form differs from the cached value's toString,
		// so an untouched field returns the cached object. An IllegalArgumentException resets the
		// field to the last good value.
		if (text != null && !text.trim().isEmpty() && !text.trim().equals(this.longitude.toString())) {
			try {
				this.longitude = Longitude.of(text.trim());
			} catch (IllegalArgumentException e) {
				longitudeTxt.setText(this.longitude.toString());
			}
		}
		return this.longitude;
	}

	private JPanel createBtnPanel() {
		JPanel panel = new JPanel();
		panel.add(okBtn);
		return panel;
	}
	
	private JPanel createInputPanel() {
		JPanel panel = new JPanel();
		panel.add(new JLabel("Længde: "));
		panel.add(longitudeTxt);
		
		return panel;
	}

}
