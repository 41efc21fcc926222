/*
 * Wraps an aspect-rule editing panel in an application-modal window with a single OK button. A
 * caller passes the rules to showDialog, which blocks until the window closes and returns whether
 * OK was pressed. getRuleList then returns the edited list, or null if the window was closed any
 * other way.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.astro.model.aspect.rule.AspectRule;
import dk.welbetia.liveHoroscope.gui.panel.form.AspectRulesPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.util.Collection;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public class AspectRulesDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private AspectRulesPanel rulesPanel;
	private JButton okBtn = new JButton("OK");
	private boolean okClicked;

	public AspectRulesDialog() {
		setLayout(new BorderLayout());
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Rediger Aspect Rules");

		// When 'OK' pressed, mark as confirmed and close dialog
		okBtn.addActionListener(ev -> { okClicked = true; closeDialog(); } );

		setBounds(400, 200, 600, 300);
		getContentPane().add(buildPanel(), BorderLayout.CENTER);
	}

	/**
	 * Build panel for the dialog
	 * @return the main panel
	 */
	private Component buildPanel() {
		JPanel panel = new JPanel(new BorderLayout());

		rulesPanel = new AspectRulesPanel();
		panel.add(rulesPanel, BorderLayout.CENTER);

		JPanel btnPanel = new JPanel();
		btnPanel.add(okBtn);
		panel.add(btnPanel, BorderLayout.SOUTH);

		return panel;
	}

	/**
	 * Make the window disappear
	 */
	private void closeDialog() {
		setVisible(false);
		dispose();
	}

	/**
	 * setVisible blocks because the dialog is application-modal, so okClicked is read only after
	 * the OK handler or a window close has run. The flag is reset first so that an earlier OK does
	 * not carry over to this call.
	 */
	public boolean showDialog(Collection<AspectRule> rules) {
		rulesPanel.setRuleList(rules);

		okClicked = false;
		setVisible(true);

		return okClicked;
	}

	public List<AspectRule> getRuleList() {
		// null signals that the edit was not confirmed, so callers should keep their previous
		// rules.
		return okClicked ? rulesPanel.getRuleList() : null;
	}
}
