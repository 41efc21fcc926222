/*
 * Wraps the rule list panel in a modal dialog. showDialog loads the given list into the panel,
 * blocks until the window closes and returns whether OK closed it. getRuleList returns the panel's
 * list after OK and null otherwise, so callers should check the showDialog result first.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.astro.model.aspect.rule.AngularAspectOrbisRule;
import dk.welbetia.liveHoroscope.gui.panel.form.AngularRadixAspectOrbisRuleListPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * A Modal Dialog to show a list editor for Angular Radix Aspect Orbis Rules
 */
public class AngularRadixAspectOrbisRuleListDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private AngularRadixAspectOrbisRuleListPanel ruleListPanel;
	private JButton okBtn = new JButton("OK");

	/**
	 * Only the OK listener sets this to true; closing the window by its frame leaves the false
	 * that showDialog set.
	 */
	private boolean okClicked;

	public AngularRadixAspectOrbisRuleListDialog() {
		super();
		setLayout(new BorderLayout());
		setModalityType(ModalityType.APPLICATION_MODAL);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setTitle("Edit Radix Aspect Rule List");

		okBtn.addActionListener(ev -> { okClicked = true; closeDialog(); });

		setBounds(400,200,400,200);
		getContentPane().add(buildPanel(), BorderLayout.CENTER);
	}

	private Component buildPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		ruleListPanel = new AngularRadixAspectOrbisRuleListPanel();
		panel.add(ruleListPanel, BorderLayout.CENTER);

		JPanel btnPanel = new JPanel();
		btnPanel.add(okBtn);
		panel.add(btnPanel, BorderLayout.SOUTH);

		return panel;
	}

	private void closeDialog() {
		setVisible(false);
		dispose();
	}

	public boolean showDialog(List<AngularAspectOrbisRule> ruleList) {
		ruleListPanel.setRuleList(ruleList);
		okClicked = false;
		// Blocks here because the dialog is application modal.
		setVisible(true);
		return okClicked;
	}

	public List<AngularAspectOrbisRule> getRuleList() {
		return okClicked ? ruleListPanel.getRuleList() : null;
	}
}
