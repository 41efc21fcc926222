/*
 * Modal dialog around a ZodiacPanel for choosing a zodiac position. showDialog resets the OK flag,
 * blocks until the dialog is hidden, and returns true only if OK was pressed while the panel held
 * a non-null value; closing it any other way returns false.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.gui.panel.ZodiacPanel;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class ZodiacDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private final ZodiacPanel zodiacPanel;
	private final JButton okButton = new JButton("OK");
	
	/**
	 * Set only by the OK button and reset on every showDialog call.
	 */
	private boolean okClicked;

	public ZodiacDialog() {
		setLayout(new BorderLayout());
		setTitle("Vælg Zodiac Position");
		setModalityType(DEFAULT_MODALITY_TYPE);
		
		this.zodiacPanel = new ZodiacPanel();
		add(this.zodiacPanel, BorderLayout.NORTH);
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(this.okButton);
		add(buttonPanel, BorderLayout.SOUTH);
		
		this.okButton.addActionListener(event -> {
			// While the panel has no zodiac value, OK is ignored and the dialog stays open.
			if (getZodiac() == null) return;
			this.okClicked = true;
			this.setVisible(false);
		});
		
		pack();
	};
	
	/**
	 * Presets the panel with the given zodiac value before the dialog is shown.
	 */
	public void setLocalDate(Zodiac zodiac) {
		this.zodiacPanel.setZodiac(zodiac);
	};
	
	public Zodiac getZodiac() {
		return this.zodiacPanel.getZodiac();
	};
	
	public boolean showDialog() {
		this.okClicked = false;
		setVisible(true);
		return this.okClicked;
	};
}
