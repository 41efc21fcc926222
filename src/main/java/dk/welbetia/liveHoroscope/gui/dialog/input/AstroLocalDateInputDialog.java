/*
 * Wraps an AstroLocalDateInputPanel with OK and Cancel buttons. The caller sets a date, calls
 * showDialog (which blocks, since the default modality type is application modal), and reads the
 * date back only if it returned true. OK closes the dialog only when the panel reports a complete
 * date.
 */
package dk.welbetia.liveHoroscope.gui.dialog.input;

import dk.welbetia.liveHoroscope.astro.time.AstroLocalDate;
import dk.welbetia.liveHoroscope.gui.panel.date.AstroLocalDateInputPanel;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Modal dialog for entering an astro local date (day, month, year and calendar).
 */
public class AstroLocalDateInputDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private final AstroLocalDateInputPanel dateInputPanel = new AstroLocalDateInputPanel();
	private final JButton okBtn = new JButton("OK");
	private final JButton cancelBtn = new JButton("Fortryd");
	private boolean okClicked;

	public AstroLocalDateInputDialog() {
		super();
		setLayout(new BorderLayout());
		setTitle("Dato");
		setModalityType(DEFAULT_MODALITY_TYPE);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		add(dateInputPanel, BorderLayout.CENTER);

		JPanel btnPanel = new JPanel();
		btnPanel.add(okBtn);
		btnPanel.add(cancelBtn);
		add(btnPanel, BorderLayout.SOUTH);

		okBtn.addActionListener(ev -> {
			if (!dateInputPanel.isCompleted()) {
				// An incomplete date keeps the dialog open, and okClicked stays false.
				JOptionPane.showMessageDialog(this, "Angiv en gyldig dato.", "Ugyldig dato", JOptionPane.WARNING_MESSAGE);
				return;
			}
			okClicked = true;
			dispose();
		});
		cancelBtn.addActionListener(ev -> dispose());

		pack();
	}

	public void setAstroLocalDate(AstroLocalDate astroLocalDate) {
		dateInputPanel.setAstroLocalDate(astroLocalDate);
	}

	public AstroLocalDate getAstroLocalDate() {
		return dateInputPanel.getAstroLocalDate();
	}

	public boolean showDialog() {
		okClicked = false;
		// Packs again so that the size fits any values set after construction.
		pack();
		setVisible(true);
		return okClicked;
	}

}
