/*
 * Modal dialog that asks for a name in a text panel and reports through showDialog whether it was
 * confirmed with a non-empty name.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.gui.panel.NameTextPanel;

import java.awt.BorderLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class NameDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	
	private final NameTextPanel nameTextPanel;
	private final JButton okButton = new JButton("OK");
	private boolean okClicked;

	/**
	 * Construct {@code NameDialog}.
	 */
	public NameDialog() {
		super();
		setLayout(new BorderLayout());
		setTitle("Vælg Navn");
		setModalityType(DEFAULT_MODALITY_TYPE);
		
		nameTextPanel = new NameTextPanel();
		add(nameTextPanel, BorderLayout.NORTH);
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(okButton);
		add(buttonPanel, BorderLayout.SOUTH);
		
		okButton.addActionListener((e) -> {
			if (getName().isEmpty()) return;	// Name is required.
			okClicked = true;
			setVisible(false);
		});

		nameTextPanel.addTextKeyListener(new KeyAdapter() {
			@Override
			public void keyTyped(KeyEvent e) {
				if (e.getKeyChar() != '\n') return;
				
				// Enter from the text field's key listener confirms like the OK button, and an
				// empty name keeps the dialog open silently in both paths.
				if (getName().isEmpty()) return;	// Name is required.
				okClicked = true;
				setVisible(false);
			}
		});

		pack();
	}

	/**
	 * Overrides the component name accessors, so setName and getName read and write the text
	 * panel's name instead of the dialog's own Swing component name.
	 */
	@Override
	public void setName(String name) {
		nameTextPanel.setName(name);
	}
	
	@Override
	public String getName() {
		return nameTextPanel.getName();
	}

	public boolean showDialog() {
		// setVisible blocks under the default application modality, so okClicked holds the outcome
		// of this showing only.
		okClicked = false;
		setVisible(true);
		return okClicked;
	}
	
	/**
	 * Debug helper that prints the class name followed by the formatted message to standard
	 * output.
	 */
	protected void out(String format, Object... args) {
		System.out.println(getClass().getName()+": "+String.format(format, args));
	}

}
