/*
 * Modal dialog for editing one aspect rule in a form panel. showDialog loads the rule into the
 * panel, resets okClicked and blocks in setVisible until the dialog closes. Only the OK button
 * sets okClicked, so getRule returns the panel's rule after OK and null when the window was closed
 * any other way.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.astro.model.aspect.rule.AspectRule;
import dk.welbetia.liveHoroscope.gui.panel.form.RadixAspectRulePanel;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class RadixAspectRuleDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	private RadixAspectRulePanel radixRulePanel;
	private JButton okBtn = new JButton("OK");	
	private boolean okClicked;
	
	public RadixAspectRuleDialog() {
		setLayout(new BorderLayout());
		
		setModalityType(ModalityType.APPLICATION_MODAL);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setTitle("Rediger radix aspekt regel");
		okBtn.addActionListener((ev) -> { okClicked=true; closeDialog(); });
		setBounds(400,200,400,200);

		getContentPane().add(buildPanel(), BorderLayout.CENTER);
	}

	private Component buildPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		
		// The panel is created while the constructor builds the content, so it exists before
		// showDialog calls setRule on it.
		radixRulePanel = new RadixAspectRulePanel();
		panel.add(radixRulePanel, BorderLayout.CENTER);
		
		JPanel btnPanel = new JPanel();
		btnPanel.add(okBtn);
		panel.add(btnPanel, BorderLayout.SOUTH);
		return panel;
	}
	
	private void closeDialog() {
		setVisible(false);
		dispose();
	}

	public boolean showDialog(AspectRule rule) {
		radixRulePanel.setRule(rule);
		okClicked = false;
		setVisible(true);
		return okClicked;
	}

	public AspectRule getRule() {
		// The rule comes from the panel when it is asked for, not from a copy saved at the moment
		// OK was clicked.
		return (okClicked ? radixRulePanel.getRule() : null);
	}
	
}
