/*
 * Wraps an AstroLocalTimeInputPanel with OK and Cancel buttons. showDialog blocks until the dialog
 * closes and returns true only after a valid OK. A runtime exception from the panel's completeness
 * check counts as an incomplete time, so the dialog stays open and shows an example format.
 */
package dk.welbetia.liveHoroscope.gui.dialog.input;

import dk.welbetia.liveHoroscope.astro.time.AstroLocalTime;
import dk.welbetia.liveHoroscope.gui.panel.date.AstroLocalTimeInputPanel;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Modal dialog for entering an astro local time (time of day without zone).
 */
public class AstroLocalTimeInputDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private final AstroLocalTimeInputPanel timeInputPanel = new AstroLocalTimeInputPanel();
	private final JButton okBtn = new JButton("OK");
	private final JButton cancelBtn = new JButton("Fortryd");
	private boolean okClicked;

	public AstroLocalTimeInputDialog() {
		super();
		setLayout(new BorderLayout());
		setTitle("Tid");
		setModalityType(DEFAULT_MODALITY_TYPE);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		add(timeInputPanel, BorderLayout.CENTER);

		JPanel btnPanel = new JPanel();
		btnPanel.add(okBtn);
		btnPanel.add(cancelBtn);
		add(btnPanel, BorderLayout.SOUTH);

		okBtn.addActionListener(ev -> {
			boolean completed;
			// A panel that throws while checking its fields is treated the same as an incomplete
			// one, so the exception never leaves the listener.
			try {
				completed = timeInputPanel.isCompleted();
			} catch (RuntimeException e) {
				completed = false;
			}
			if (!completed) {
				JOptionPane.showMessageDialog(this, "Angiv en gyldig tid, f.eks. 04:22:00", "Ugyldig tid", JOptionPane.WARNING_MESSAGE);
				return;
			}
			okClicked = true;
			dispose();
		});
		cancelBtn.addActionListener(ev -> dispose());

		pack();
	}

	public void setAstroLocalTime(AstroLocalTime astroLocalTime) {
		timeInputPanel.setAstroLocalTime(astroLocalTime);
	}

	public AstroLocalTime getAstroLocalTime() {
		return timeInputPanel.getAstroLocalTime();
	}

	public boolean showDialog() {
		okClicked = false;
		// Packs again so that the size fits a time set after construction.
		pack();
		setVisible(true);
		return okClicked;
	}

}
