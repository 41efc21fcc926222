/*
 * Modal date picker built around one of two date panels, the text-field variant when showTextField
 * is true and the other panel otherwise. setLocalDate, getLocalDate and getCalendar forward to
 * whichever panel was built. showDialog blocks until the dialog is hidden and returns whether a
 * date was confirmed.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.astro.time.AstroCalendar;
import dk.welbetia.liveHoroscope.astro.time.AstroLocalDate;
import dk.welbetia.liveHoroscope.gui.panel.AstroLocalDatePanel;
import dk.welbetia.liveHoroscope.gui.panel.AstroLocalDateTextPanel;

import java.awt.BorderLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class AstroLocalDateDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Exactly one of these two is non-null, decided by the constructor branch, and every accessor
	 * tests them in the same order.
	 */
	private final AstroLocalDatePanel localDatePanel;
	private final AstroLocalDateTextPanel localDateTextPanel;

	private final JButton okButton = new JButton("OK");

	private boolean okClicked;

	public AstroLocalDateDialog(boolean showTextField) {
		this.setLayout(new BorderLayout());
		this.setTitle("Vælg Dato");
		// DEFAULT_MODALITY_TYPE is APPLICATION_MODAL, so setVisible(true) in showDialog blocks the
		// caller until the dialog is hidden.
		this.setModalityType(DEFAULT_MODALITY_TYPE);

		if (showTextField) {
			this.localDateTextPanel = new AstroLocalDateTextPanel();
			this.add(localDateTextPanel, BorderLayout.NORTH);
			this.localDatePanel = null;
		} else {
			this.localDatePanel = new AstroLocalDatePanel();
			this.add(localDatePanel, BorderLayout.NORTH);
			this.localDateTextPanel = null;
		}

		JPanel buttonPanel = new JPanel();
		buttonPanel.add(okButton);
		this.add(buttonPanel, BorderLayout.SOUTH);

		okButton.addActionListener(e -> {
			// A null date means the panel could not give one, so the click is ignored and the
			// dialog stays open.
			if (getLocalDate() == null) return;
			this.okClicked = true;
			// The dialog is hidden rather than disposed, so the same instance and its panel can be
			// shown again.
			this.setVisible(false);
		});

		if (localDateTextPanel != null) {
			localDateTextPanel.addTextKeyListener(new KeyAdapter() {
				@Override
				public void keyTyped(KeyEvent e) {
					// Pressing Enter in the text field acts like OK, with the same null-date
					// guard; other typed characters are ignored here.
					if (e.getKeyChar() != '\n') return;
					if (AstroLocalDateDialog.this.getLocalDate() == null) return;
					AstroLocalDateDialog.this.okClicked = true;
					AstroLocalDateDialog.this.setVisible(false);
				}
			});
		}
		
		this.pack();
	}

	public void setLocalDate(AstroLocalDate localDate) {
		if (localDatePanel != null) {
			localDatePanel.setLocalDate(localDate);
		} else if (localDateTextPanel != null) {
			localDateTextPanel.setLocalDate(localDate);
		}
	}

	public AstroLocalDate getLocalDate() {
		if (localDatePanel != null) {
			return localDatePanel.getLocalDate();
		} else if (localDateTextPanel != null) {
			return localDateTextPanel.getLocalDate();
		}
		return null;
	}

	public AstroCalendar getCalendar() {
		if (localDatePanel != null) {
			return localDatePanel.getCalendar();
		} else if (localDateTextPanel != null) {
			return localDateTextPanel.getCalendar();
		}
		return null;
	}

	/**
	 * okClicked is reset first so a true value left from an earlier showing is not returned when
	 * the user now closes the window frame instead.
	 */
	public boolean showDialog() {
		this.okClicked = false;
		this.setVisible(true);
		return okClicked;
	}
}
