/*
 * Modal dialog that asks for a date, through either a text panel or a date panel chosen once in
 * the constructor, and reports whether it was confirmed. Callers preset it with setLocalDate, call
 * showDialog, which blocks until the dialog hides, and read getLocalDate and getCalendar after a
 * true result. Confirmation, by the OK button or by Enter in text mode, is refused while the panel
 * yields no date, so a confirmed dialog had a date when it closed.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.astro.calc.Calendar;
import dk.welbetia.liveHoroscope.gui.panel.LocalDatePanel;
import dk.welbetia.liveHoroscope.gui.panel.LocalDateTextPanel;

import java.awt.BorderLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.time.LocalDate;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class LocalDateDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Exactly one of the two panels is non-null, decided by showTextField; every accessor below
	 * forwards to whichever one exists.
	 */
	private final LocalDatePanel localDatePanel;
	private final LocalDateTextPanel localDateTextPanel;
	private final JButton okButton = new JButton("OK");
	/**
	 * Set only by a successful confirmation and cleared at the start of each showDialog call.
	 */
	private boolean okClicked;

	/**
	 * Construct {@code LocalDateDialog}.
	 * @param showTextField If this is set, a text field is shown in this dialog.
	 * This is practical for entering dates in formal fits. otherwise the dialog
	 * shows a {@code LocalDatePanel}.
	 */
	public LocalDateDialog(boolean showTextField) {
		setLayout(new BorderLayout());
		setTitle("Vælg Dato");
		setModalityType(DEFAULT_MODALITY_TYPE);
		
		if (showTextField) {
			localDateTextPanel = new LocalDateTextPanel();
			add(localDateTextPanel, BorderLayout.NORTH);
			localDatePanel = null;
		}
		else {
			localDatePanel = new LocalDatePanel();
			add(localDatePanel, BorderLayout.NORTH);
			localDateTextPanel = null;
		}
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(okButton);
		add(buttonPanel, BorderLayout.SOUTH);
		
		okButton.addActionListener((e) -> {
			// Invalid or incomplete input leaves the dialog open without any message.
			if (getLocalDate() == null) return;
			okClicked = true;
			setVisible(false);
		});

		if (localDateTextPanel != null) {
			localDateTextPanel.addTextKeyListener(new KeyAdapter() {
				@Override
				public void keyTyped(KeyEvent e) {
					if (e.getKeyChar() != '\n') return;
					
					if (getLocalDate() == null) return;
					
					okClicked = true;
					setVisible(false);
				}
			});
		}

		pack();
	}

	public void setLocalDate(LocalDate localDate, Calendar calendar) {
		if (localDatePanel != null) {
			localDatePanel.setLocalDate(localDate, calendar);
		}
		else if (localDateTextPanel != null) {
			localDateTextPanel.setLocalDate(localDate, calendar);
		}
	}
	
	public LocalDate getLocalDate() {
		if (localDatePanel != null) {
			return localDatePanel.getLocalDate();
		} 
		else if (localDateTextPanel != null) {
			return localDateTextPanel.getLocalDate();
		}
		return null;
	}
	
	public Calendar getCalendar() {
		if (localDatePanel != null) {
			return localDatePanel.getCalendar();
		}
		else if (localDateTextPanel != null) {
			return localDateTextPanel.getCalendar();
		}
		return null;
	}

	public boolean showDialog() {
		// DEFAULT_MODALITY_TYPE is application-modal, so setVisible(true) blocks until a
		// confirmation hides the dialog or the window is closed, and closing by the window leaves
		// okClicked false.
		okClicked = false;
		setVisible(true);
		return okClicked;
	}

}
