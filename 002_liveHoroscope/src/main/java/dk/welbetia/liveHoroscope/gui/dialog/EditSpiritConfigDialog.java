/*
 * Wraps an EditSpiritConfigPanel in an application-modal dialog that has only an OK button.
 * showDialog fills the panel from a SpiritConfig and waits until the window closes, then reports
 * whether OK was pressed. getSpiritConfig returns the panel's edited config when OK closed the
 * dialog, and null when it was closed any other way.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.config.SpiritConfig;
import dk.welbetia.liveHoroscope.gui.panel.form.EditSpiritConfigPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class EditSpiritConfigDialog extends JDialog {
  private static final long serialVersionUID = 1L;
  private EditSpiritConfigPanel spiritConfigPanel;
  private JButton okBtn = new JButton("OK");

  /**
   * Reset in showDialog and set only by OK, so a close through the window frame reads as false.
   */
  private boolean okClicked;

  public EditSpiritConfigDialog() {
    this.setLayout(new BorderLayout());
    this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
    this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    this.setTitle("Rediger Ånd Lag Indstillinger"); 

    okBtn.addActionListener(ev -> {
      okClicked = true;
      closeDialog();
    });
    // pack right after keeps the position 400, 200 but replaces this size with the preferred size.
    this.setBounds(400, 200, 400, 400);
    this.getContentPane().add(buildPanel(), BorderLayout.CENTER);
    this.pack();
  }

  private Component buildPanel() {
    JPanel panel = new JPanel(new BorderLayout());
    spiritConfigPanel = new EditSpiritConfigPanel();
    panel.add(spiritConfigPanel, BorderLayout.CENTER);
    JPanel btnPanel = new JPanel();
    btnPanel.add(okBtn);
    panel.add(btnPanel, BorderLayout.SOUTH);
    panel.setBorder(BorderFactory.createEtchedBorder());
    return panel;
  }

  private void closeDialog() {
    setVisible(false);
    dispose();
  }

  public boolean showDialog(SpiritConfig spiritConfig) {
    spiritConfigPanel.setSpiritConfig(spiritConfig);
    okClicked = false;
    // Waits here until the modal dialog is closed; okClicked then holds the outcome returned to
    // the caller.
    setVisible(true);
    return okClicked;
  }

  public SpiritConfig getSpiritConfig() {
    return okClicked ? spiritConfigPanel.getSpiritConfig() : null;
  }
}
