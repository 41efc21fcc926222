/*
 * Modal dialog for editing a PresentationConfig. showDialog fills the panel and, because the
 * dialog is application-modal, waits until OK or the window's close button ends it. getConfig then
 * reads the edited config from the panel if OK was pressed, and returns null otherwise.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.config.PresentationConfig;
import dk.welbetia.liveHoroscope.gui.panel.form.EditPresentationConfigPanel;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public class EditPresentationConfigDialog extends JDialog {

  private static final long serialVersionUID = 1L;

  private EditPresentationConfigPanel editConfigPanel;

  private JButton okBtn = new JButton("OK");
  /**
   * Cleared by showDialog before showing and set only by the OK button.
   */
  private boolean okClicked;

  public EditPresentationConfigDialog () {
    setLayout(new BorderLayout());
    setModalityType(ModalityType.APPLICATION_MODAL);
    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Rediger Præsentation Indstillinger");

    okBtn.addActionListener((ev) -> {
      okClicked = true;
      closeDialog();
    });

    // pack() below overrides this size with the preferred size.
    this.setBounds(400,200,400,400);
    getContentPane().add(buildPanel(),BorderLayout.CENTER);

    pack();
  }

  private Component buildPanel() {
    JPanel panel = new JPanel(new BorderLayout());

    editConfigPanel = new EditPresentationConfigPanel();
    panel.add(editConfigPanel,BorderLayout.CENTER);

    JPanel btnPanel = new JPanel();
    btnPanel.add(okBtn);
    panel.add(btnPanel,BorderLayout.SOUTH);
    panel.setBorder(BorderFactory.createEtchedBorder());

    return panel;
  }

  private void closeDialog() {
    this.setVisible(false);
    this.dispose();
  }

  /**
   * Returns only after the dialog has closed; the result says whether OK ended it.
   */
  public boolean showDialog (PresentationConfig presentationConfig) {
    editConfigPanel.setConfig(presentationConfig);
    this.okClicked = false;
    this.setVisible(true);
    return this.okClicked;
  }

  public PresentationConfig getConfig() {
    // Null after a close without OK, so callers check showDialog's result or test for null.
    return okClicked ? editConfigPanel.getConfig() : null;
  }

}
