/*
 * Wraps a Swing colour chooser that fills the panel and exposes only its currently chosen colour.
 */
package dk.welbetia.liveHoroscope.gui.panel;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JColorChooser;
import javax.swing.JPanel;

/**
 * Panel til valg af en farve.
 */
public class ColorPicker extends JPanel {
	private static final long serialVersionUID = 1L;

	private final JColorChooser colorChooser = new JColorChooser();

	public ColorPicker() {
		super(new BorderLayout());
		add(colorChooser, BorderLayout.CENTER);
	}

	/**
	 * Read from the chooser at call time; the panel keeps no copy of it.
	 */
	public Color getSelectedColor() {
		return colorChooser.getColor();
	}
}
