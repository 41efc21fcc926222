/*
 * Edits one AspectRule through ForecastAspectRulePanel in an application-modal dialog. showDialog
 * loads the rule into the panel, clears okClicked and blocks in setVisible until the dialog
 * closes. It returns true only when OK was pressed, and getRule then returns the panel's rule, or
 * null if the dialog was closed another way.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.astro.model.aspect.rule.AspectRule;
import dk.welbetia.liveHoroscope.gui.panel.form.ForecastAspectRulePanel;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public class ForecastAspectRuleDialog extends JDialog {
  
  private static final long serialVersionUID = 1L;
  
  private ForecastAspectRulePanel   forecastRulePanel;
  private JButton okBtn = new JButton("OK");
  private boolean okClicked;
  
  public ForecastAspectRuleDialog() {
    setLayout(new BorderLayout());
    setModalityType(ModalityType.APPLICATION_MODAL);
    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Rediger prognose aspect regel");
    // Setting okClicked before closing is what unblocks showDialog with a true result.
    okBtn.addActionListener(ev -> {
      okClicked = true;
      closeDialog();
    });
    setBounds(400, 200, 400, 200);
    getContentPane().add(buildPanel(), BorderLayout.CENTER);
  }
  
  private Component buildPanel() {
    JPanel panel = new JPanel(new BorderLayout());
    forecastRulePanel = new ForecastAspectRulePanel();
    panel.add(forecastRulePanel, BorderLayout.CENTER);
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
    forecastRulePanel.setRule(rule);
    // This must be reset before setVisible, because the modal call blocks and the result is read
    // right after it returns.
    okClicked = false;
    setVisible(true);
    return okClicked;
  }

  public AspectRule getRule() {
    // Returns null unless the last showDialog ended with OK.
    return okClicked ? forecastRulePanel.getRule() : null;
  }
}
