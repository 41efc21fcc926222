/*
 * A modal editor for one timeline event, wrapping a TimeLineEventPanel above an OK button.
 * setEvent loads an event into the panel and getEvent reads it back. showDialog returns true only
 * when OK or Enter closed the dialog while the panel produced a non-null event.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.gui.panel.TimeLineEventPanel;
import dk.welbetia.liveHoroscope.gui.util.TimeLineEvent;

import java.awt.BorderLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class TimeLineEventDialog extends JDialog {


	private static final long serialVersionUID = 1L;

	private final TimeLineEventPanel panel = new TimeLineEventPanel();
	
	private final JButton  okButton     = new JButton("OK");
	
	private boolean okClicked;


	public TimeLineEventDialog() {
		setLayout(new BorderLayout());
		setTitle("Rediger Begivenhed");
		// DEFAULT_MODALITY_TYPE is application-modal, so showDialog blocks until the dialog is
		// hidden.
		setModalityType(DEFAULT_MODALITY_TYPE);
		
		add(this.panel, BorderLayout.NORTH);
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(this.okButton);
		add(buttonPanel, BorderLayout.SOUTH);
		
		this.okButton.addActionListener(e -> {
			// OK always hides the dialog, but reports success only when the panel yields an event,
			// so invalid input closes the dialog with a false result.
			this.okClicked = (this.panel.getEvent() != null);
			setVisible(false);
		});
		
		this.panel.addTextKeyListener(new KeyAdapter() {
			@Override
			public void keyTyped(KeyEvent e) {
				// Enter is consumed so the text field does not act on it; with no valid event the
				// dialog stays open, unlike with OK.
				if(e.getKeyChar() != '\n')
					return;

				e.consume();
				if(getEvent() == null)
					return;

				okClicked = true;
				setVisible(false);
			}
		});

		pack();
	}
	
	
	public void setEvent(TimeLineEvent event) {
		this.panel.setEvent(event);
	}
	
	
	public TimeLineEvent getEvent() {
		return this.panel.getEvent();
	}
	
	
	public boolean showDialog() {
		this.okClicked = false;
		setVisible(true);
		return this.okClicked;
	}

	
}
