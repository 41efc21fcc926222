/*
 * Modal time picker whose constructor builds either a text-field time panel or a plain time panel,
 * and whose accessors forward the time and the EarlyLateTime value to whichever panel exists.
 * Confirming with OK, or with Enter in the text field, hides the dialog only when the panel yields
 * a time. Otherwise an error box appears whose text calls the time invalid and asks whether summer
 * time has begun, and the dialog stays open. showDialog blocks until the dialog is hidden and
 * reports whether a time was confirmed.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.astro.time.AstroLocalTime;
import dk.welbetia.liveHoroscope.gui.panel.AstroLocalTimePanel;
import dk.welbetia.liveHoroscope.gui.panel.AstroLocalTimeTextPanel;
import dk.welbetia.liveHoroscope.util.EarlyLateTime;

import java.awt.BorderLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class AstroLocalTimeDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Only one of these is non-null, fixed by showTextField in the constructor.
	 */
	private final AstroLocalTimePanel localTimePanel;
	private final AstroLocalTimeTextPanel localTimeTextPanel;
	
	private final JButton okButton = new JButton("OK");

	private boolean okClicked;

	public AstroLocalTimeDialog(boolean showTextField) {
		this.setLayout(new BorderLayout());
		this.setTitle("Vælg Tid");
		this.setModalityType(DEFAULT_MODALITY_TYPE);

		if (showTextField) {
			this.localTimeTextPanel = new AstroLocalTimeTextPanel();
			this.add(localTimeTextPanel, BorderLayout.NORTH);
			this.localTimePanel = null;
		} else {
			this.localTimePanel = new AstroLocalTimePanel();
			this.add(localTimePanel, BorderLayout.NORTH);
			this.localTimeTextPanel = null;
		}

		JPanel buttonPanel = new JPanel();
		buttonPanel.add(okButton);
		this.add(buttonPanel, BorderLayout.SOUTH);

		okButton.addActionListener(e -> {
			// A null time from the active panel counts as invalid; each check runs only for the
			// panel that was actually built.
			if (localTimePanel != null && localTimePanel.getTime() == null) {
				// With a null parent, Swing centres the message box on the screen instead of over
				// this dialog.
				JOptionPane.showMessageDialog(null, 
						"Ugyldig tidspunkt. Er der skiftet til sommertid?", 
						"Error Message", JOptionPane.ERROR_MESSAGE);                
				return;
			} 

			if (localTimeTextPanel != null && localTimeTextPanel.getTime() == null) {
				JOptionPane.showMessageDialog(null, 
						"Ugyldig tidspunkt. Er der skiftet til sommertid?", 
						"Error Message", JOptionPane.ERROR_MESSAGE);                
				return;
			} 

			this.okClicked = true;
			// Hidden rather than disposed, so the dialog can be shown again with its panel state
			// kept.
			this.setVisible(false);
		});
		
		if (localTimeTextPanel != null) {
			localTimeTextPanel.addTextKeyListener(new KeyAdapter() {
				@Override
				public void keyTyped(KeyEvent e) {
					// Only Enter goes on to validation; any other typed character is ignored by
					// this listener.
					if (e.getKeyChar() != '\n') return;
					if (localTimePanel != null && localTimePanel.getTime() == null) {
							JOptionPane.showMessageDialog(null, 
									"Ugyldig tidspunkt. Er der skiftet til sommertid?", 
									"Error Message", JOptionPane.ERROR_MESSAGE);                
						return;
					} 
					if (localTimeTextPanel != null && localTimeTextPanel.getTime() == null) {
						JOptionPane.showMessageDialog(null, 
								"Ugyldig tidspunkt. Er der skiftet til sommertid?", 
								"Error Message", JOptionPane.ERROR_MESSAGE);                
							return;
					} 
					AstroLocalTimeDialog.this.okClicked = true;
					AstroLocalTimeDialog.this.setVisible(false);
				}
			});
		}

		this.pack();
	}

	/**
	 * Forwards both values to the active panel, which shows them before the dialog is opened.
	 */
	public void setTime(AstroLocalTime time, EarlyLateTime earlyLateTime) {
		if (localTimePanel != null) {
			localTimePanel.setTime(time, earlyLateTime);
		} else if (localTimeTextPanel != null) {
			localTimeTextPanel.setTime(time, earlyLateTime);
		}
	}

	public AstroLocalTime getTime() {
		if (localTimePanel != null) {
			return localTimePanel.getTime();
		} else if (localTimeTextPanel != null) {
			return localTimeTextPanel.getTime();
		}
		return null;
	}

	public EarlyLateTime getEarlyLate() {
		if (localTimePanel != null) {
			return localTimePanel.getEarlyLate();
		} else if (localTimeTextPanel != null) {
			return localTimeTextPanel.getEarlyLate();
		}
		return null;
	}

	/**
	 * okClicked is reset before showing so a stale true from an earlier use is not returned when
	 * the user closes the window frame.
	 */
	public boolean showDialog() {
		this.okClicked = false;
		this.setVisible(true);
		return this.okClicked;
	}

	@SuppressWarnings("unused")
	protected void out(String format, Object... args) {
		System.out.println(this.getClass().getName()+": "+String.format(format, args));
	}

}
