/*
 * Wraps a rule-list editing panel in an application-modal dialog with an OK button. showDialog
 * loads the list, blocks until the dialog closes and reports whether OK closed it, after which
 * getRuleList returns the edited list.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.astro.model.aspect.rule.AngularAspectOrbisRule;
import dk.welbetia.liveHoroscope.gui.panel.form.AngularPredictionAspectOrbisRuleListPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * En dialog til at editere en liste af prediction-angular-aspect-orbis-regler.
 *
 */
public class AngularPredictionAspectOrbisRuleListDialog extends JDialog {

  private static final long serialVersionUID = 1L;

  private AngularPredictionAspectOrbisRuleListPanel ruleListPanel;
  private JButton okBtn = new JButton("OK");
  private boolean okClicked;

  public AngularPredictionAspectOrbisRuleListDialog() {
    super();
    setLayout(new BorderLayout());
    setModalityType(ModalityType.APPLICATION_MODAL);
    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Rediger Prognose Aspect Orbis Regler");

    // Only OK sets okClicked. Closing the window disposes the dialog with the flag still false.
    okBtn.addActionListener(ev -> { okClicked = true; closeDialog(); });

    setBounds(400, 200, 400, 200);
    getContentPane().add(buildPanel(), BorderLayout.CENTER);
  }

  private Component buildPanel() {
    JPanel panel = new JPanel(new BorderLayout());

    ruleListPanel = new AngularPredictionAspectOrbisRuleListPanel();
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

  /**
   * okClicked is reset on each call. setVisible(true) blocks because the dialog is modal, so the
   * flag is read only after the dialog closes.
   */
  public boolean showDialog(List<AngularAspectOrbisRule> ruleList) {
    ruleListPanel.setRuleList(ruleList);
    okClicked = false;
    setVisible(true);
    return okClicked;
  }

  /**
   * Returns the panel's list after OK, otherwise null.
   */
  public List<AngularAspectOrbisRule> getRuleList() {
    return okClicked ? ruleListPanel.getRuleList() : null;
  }


}
