/*
 * Modal dialog that asks for a time of day, through either a text panel or a time panel picked
 * once by the constructor flag, and reports whether it was confirmed. The caller presets it with
 * setLocalTime, calls showDialog, which blocks until the dialog hides, and reads getLocalTime
 * after a true result. Unlike the date dialog, a missing time is reported in an error box and the
 * dialog stays open.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.gui.panel.LocalTimePanel;
import dk.welbetia.liveHoroscope.gui.panel.LocalTimeTextPanel;

import java.awt.BorderLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.time.LocalTime;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class LocalTimeDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Only one panel is created; the other stays null and the accessors fall through to the one
	 * that exists.
	 */
	private final LocalTimePanel localTimePanel;
	private final LocalTimeTextPanel localTimeTextPanel;
	private final JButton okButton = new JButton("OK");
	private boolean okClicked;

	/**
	 * Construct {@code LocalTimeDialog}.
	 * @param showTextField If this is set, a text field is shown in this dialog.
	 * This is practical for entering times in formal fits. otherwise the dialog
	 * shows a time chooser.
	 */
	public LocalTimeDialog(boolean showTextField) {
		setLayout(new BorderLayout());
		setTitle("Vælg Tid");
		setModalityType(DEFAULT_MODALITY_TYPE);
		
		if (showTextField) {
			localTimeTextPanel = new LocalTimeTextPanel();
			add(localTimeTextPanel, BorderLayout.NORTH);
			localTimePanel = null;
		}
		else {
			localTimePanel = new LocalTimePanel();
			add(localTimePanel, BorderLayout.NORTH);
			localTimeTextPanel = null;
		}

		JPanel buttonPanel = new JPanel();
		buttonPanel.add(okButton);
		add(buttonPanel, BorderLayout.SOUTH);
		
		// Each check tests its own panel, so only the one matching the current mode can block; a
		// null time shows an error box with no parent window and returns before okClicked is set.
		okButton.addActionListener((e) -> {
			if (localTimePanel != null && localTimePanel.getLocalTime() == null) {
				JOptionPane.showMessageDialog(
						null, "Ugyldig tidspunkt.", "Error Message",
						JOptionPane.ERROR_MESSAGE
					);
				return;
			}
			if (localTimeTextPanel != null && localTimeTextPanel.getLocalTime() == null) {
				JOptionPane.showMessageDialog(
						null, "Ugyldig tidspunkt.", "Error Message",
						JOptionPane.ERROR_MESSAGE
					);
				return;
			}
			okClicked = true;
			setVisible(false);
		});

		if (localTimeTextPanel != null) {
			// Enter in the text field confirms like the OK button, but its error message also asks
			// whether the clock has changed to daylight-saving time.
			localTimeTextPanel.addTextKeyListener(new KeyAdapter() {
				@Override
				public void keyTyped(KeyEvent e) {
					if (e.getKeyChar() != '\n') return;
					
					if (localTimePanel != null && localTimePanel.getLocalTime() == null) {
						JOptionPane.showMessageDialog(
								null, "Ugyldig tidspunkt. Er der skiftet til sommertid?",
								"Error Message", JOptionPane.ERROR_MESSAGE
							);
						return;
					}
					if (localTimeTextPanel != null && localTimeTextPanel.getLocalTime() == null) {
						JOptionPane.showMessageDialog(
								null, "Ugyldig tidspunkt. Er der skiftet til sommertid?",
								"Error Message", JOptionPane.ERROR_MESSAGE
							);
						return;
					}
					
					okClicked = true;
					setVisible(false);
				}
			});
		}
		pack();
	}

	public void setLocalTime(LocalTime localTime) {
		if (localTimePanel != null) {
			localTimePanel.setLocalTime(localTime);
		}
		else if (localTimeTextPanel != null) {
			localTimeTextPanel.setLocalTime(localTime);
		}
	}
	
	public LocalTime getLocalTime() {
		if (localTimePanel != null) {
			return localTimePanel.getLocalTime();
		}
		else if (localTimeTextPanel != null) {
			return localTimeTextPanel.getLocalTime();
		}
		return null;
	}

	public boolean showDialog() {
		// Reset first so that a dialog closed by its window after an earlier confirmation reports
		// false.
		okClicked = false;
		setVisible(true);
		return okClicked;
	}
	
	/**
	 * Prefixes the formatted text with the class name and prints it to standard output, so
	 * out("t=%s", "12:00") prints the full class name, a colon and t=12:00.
	 */
	protected void out(String format, Object... args) {
		System.out.println(getClass().getName()+": "+String.format(format, args));
	}

}
