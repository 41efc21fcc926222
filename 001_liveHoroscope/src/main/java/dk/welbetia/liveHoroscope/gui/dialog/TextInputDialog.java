/*
 * A modal prompt for a single line of text. Pressing Enter in the field or clicking OK marks the
 * input as confirmed and disposes the dialog. showInputDialog blocks until the dialog closes and
 * returns that flag, and getInput returns the text only after confirmation, otherwise null.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class TextInputDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private JLabel                inputPromptLbl = new JLabel();
	private JTextField            inputTxt       = new JTextField(25);
	private JButton               okBtn          = new JButton("OK");

	private boolean okClicked;

	
	public TextInputDialog(String inputPrompt) {
		setModalityType(JDialog.ModalityType.APPLICATION_MODAL);
		setTitle("Text Input Dialog");
		setLocation(400, 300);
		// Closing with the window button disposes without setting okClicked, so the caller gets
		// false and a null input.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		this.inputPromptLbl.setText(inputPrompt);
		
		this.inputTxt.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent ev) {
				// Enter is detected by its key character '\n' when the key is pressed.
				if(ev.getKeyChar() == '\n') {
					okClicked = true;
					dispose();
				}
			}
		});
		
		this.okBtn.addActionListener(ev -> {
			okClicked = true;
			dispose();
		});

		getContentPane().add(buildPanel());
		pack();
	}


	/**
	 * Pre-fills the field and clears the flag; the dialog can be reused after being disposed,
	 * because setVisible makes it displayable again.
	 */
	public boolean showInputDialog(String initialText) {
		this.inputTxt.setText(initialText);
		this.okClicked = false;
		setVisible(true);
		return okClicked;
	}

	public String getInput() {
		return okClicked ? this.inputTxt.getText() : null;
	}

	
	private Component buildPanel() {
		JPanel panel = new JPanel(new BorderLayout());

		/*** Input Panel ***/
		JPanel inputPanel = new JPanel();
		inputPanel.add(inputPromptLbl);
		inputPanel.add(inputTxt);
		panel.add(inputPanel, BorderLayout.CENTER);

		/*** Button Panel ***/
		JPanel btnPanel = new JPanel();
		btnPanel.add(this.okBtn);
		panel.add(btnPanel, BorderLayout.SOUTH);
		
		return panel;
	}


}
