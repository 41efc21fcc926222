/*
 * Shows a modal editor for one angular aspect orbis rule and hands back the edited rule only when
 * OK was pressed. showDialog loads the given rule into the panel and blocks until the window
 * closes. getRule then reads the edited rule from the panel, or returns null if the window was
 * closed some other way.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.model.Perspective;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.astro.model.aspect.AspectKind;
import dk.welbetia.liveHoroscope.astro.model.aspect.rule.AngularAspectOrbisRule;
import dk.welbetia.liveHoroscope.gui.panel.form.AngularRadixAspectOrbisRulePanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * A Modal dialog showing a panel to edit an angular radix aspect orbis rule.
 */
public class AngularRadixAspectOrbisRuleDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private AngularRadixAspectOrbisRulePanel rulePanel;
	/**
	 * Its listener sets okClicked before closing, which is the only way showDialog can return
	 * true.
	 */
	private JButton okBtn = new JButton("OK");

	/**
	 * Reset to false by each showDialog call and read by showDialog and getRule after the modal
	 * window closes.
	 */
	private boolean okClicked;

	public AngularRadixAspectOrbisRuleDialog() {
		super();
		setLayout(new BorderLayout());
		setModalityType(ModalityType.APPLICATION_MODAL);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setTitle("Edit Radix Aspect Rule");

		okBtn.addActionListener(ev -> { okClicked = true; closeDialog(); });

		setBounds(400,200,400,200);
		getContentPane().add(buildPanel(), BorderLayout.CENTER);
	}

	private Component buildPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		// Placeholder with no aspect kinds, no planets and zero orbis, so the panel can be built
		// before showDialog supplies the real rule.
		AngularAspectOrbisRule rule = new AngularAspectOrbisRule("", Collections.emptyList(), Collections.emptyList(),
				Collections.emptyList(), 0.0);
		rulePanel = new AngularRadixAspectOrbisRulePanel(rule);
		panel.add(rulePanel, BorderLayout.CENTER);

		JPanel btnPanel = new JPanel();
		btnPanel.add(okBtn);
		panel.add(btnPanel, BorderLayout.SOUTH);

		return panel;
	}

	private void closeDialog() {
		setVisible(false);
		dispose();
	}

	public boolean showDialog(AngularAspectOrbisRule rule) {
		rulePanel.setRule(rule);
		okClicked = false;
		// On an application-modal dialog this call blocks until the dialog is hidden, so okClicked
		// already tells how it was closed when it is returned below.
		setVisible(true);
		return okClicked;
	}

	public AngularAspectOrbisRule getRule() {
		return okClicked ? rulePanel.getRule() : null;
	}

	/**
	 * Demo entry point that builds a rule for conjunctions and oppositions between the light
	 * planets and the horoscope planets with a 10.0 orbis, then prints the rule name or Cancelled.
	 */
	public static void main(String[] args) {
		AngularRadixAspectOrbisRuleDialog dlg = new AngularRadixAspectOrbisRuleDialog();

		String ruleName = "rule";
		Collection<AspectKind> aspectKinds = Arrays.asList(AspectKind.CONJUNCTION, AspectKind.OPPOSITION);
		Collection<PerspectivePlanet> planetSet1 = PerspectivePlanet.setOf(Perspective.RADIX, Planet.LIGHT_PLANETS);
		Collection<PerspectivePlanet> planetSet2 = PerspectivePlanet.setOf(Perspective.RADIX, Planet.HOROSCOPE_PLANETS);
		double maxAllowedOrbis = 10.0;
		AngularAspectOrbisRule rule = new AngularAspectOrbisRule(ruleName, aspectKinds, planetSet1,
				planetSet2, maxAllowedOrbis);
		if (dlg.showDialog(rule)) {
			System.out.println("ruleName: " + dlg.getRule().getRuleName());
		} else {
			System.out.println("Cancelled");
		}
	}
}
