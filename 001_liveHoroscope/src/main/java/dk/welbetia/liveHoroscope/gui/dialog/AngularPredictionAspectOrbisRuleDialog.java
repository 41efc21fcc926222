/*
 * Wraps a rule-editing panel in an application-modal dialog with an OK button. The panel is built
 * around a placeholder rule. showDialog loads the real rule, blocks until the dialog closes and
 * reports whether OK closed it.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.astro.model.aspect.rule.AngularAspectOrbisRule;
import dk.welbetia.liveHoroscope.gui.panel.form.AngularPredictionAspectOrbisRulePanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Collections;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * En dialog til at editere en prediction-angular-aspect-orbis-regel.
 *
 */
public class AngularPredictionAspectOrbisRuleDialog extends JDialog {

  private static final long serialVersionUID = 1L;

  private AngularPredictionAspectOrbisRulePanel rulePanel;
  private JButton okBtn = new JButton("OK");
  private boolean okClicked;

  public AngularPredictionAspectOrbisRuleDialog() {
    super();
    setLayout(new BorderLayout());
    setModalityType(ModalityType.APPLICATION_MODAL);
    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Rediger Prognose Aspect Orbis Regel");

    // Only OK sets okClicked. Closing the window disposes the dialog with the flag still false.
    okBtn.addActionListener(ev -> { okClicked = true; closeDialog(); });

    setBounds(400, 200, 400, 200);
    getContentPane().add(buildPanel(), BorderLayout.CENTER);
  }

  private Component buildPanel() {
    JPanel panel = new JPanel(new BorderLayout());

    // Empty placeholder so the panel exists before showDialog supplies a rule.
    AngularAspectOrbisRule rule = new AngularAspectOrbisRule("", Collections.emptyList(), Collections.emptyList(), Collections.emptyList(), 0.0);
    rulePanel = new AngularPredictionAspectOrbisRulePanel(rule);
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

  /**
   * okClicked is reset on each call. setVisible(true) blocks because the dialog is modal, so the
   * flag is read only after the dialog closes.
   */
  public boolean showDialog(AngularAspectOrbisRule rule) {
    rulePanel.setRule(rule);
    okClicked = false;
    setVisible(true);
    return okClicked;
  }

  /**
   * Returns the panel's rule after OK, otherwise null.
   */
  public AngularAspectOrbisRule getRule() {
    return okClicked ? rulePanel.getRule() : null;
  }

}
