/*
 * Modal dialog that shows a PersonConfig in an edit panel and returns the edited version when the
 * user presses OK. showDialog loads the panel and blocks until the window closes. getPersonConfig
 * then reads the panel back, or gives null if the window was closed without OK.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.config.PersonConfig;
import dk.welbetia.liveHoroscope.gui.panel.form.EditPersonConfigPanel;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public class EditPersonConfigDialog extends JDialog {

  private static final long serialVersionUID = 1L;

  private EditPersonConfigPanel
    personConfigPanel;
  private JButton okBtn = new JButton("OK");
  /**
   * Reset on each showDialog; only the OK listener sets it.
   */
  private boolean okClicked;

  public EditPersonConfigDialog () {
    setLayout(new BorderLayout());
    setModalityType(ModalityType.APPLICATION_MODAL);
    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Rediger Person Lag Indstillinger");

    okBtn.addActionListener((ev) -> {
      okClicked = true;
      closeDialog();
    });

    // pack() below replaces this size with the panel's preferred size.
    this.setBounds(400,200,400,400);
    getContentPane().add(buildPanel(),BorderLayout.CENTER);

    pack();
  }

  private Component buildPanel() {
    JPanel panel = new JPanel(new BorderLayout());

    personConfigPanel = new EditPersonConfigPanel();
    panel.add(personConfigPanel,BorderLayout.CENTER);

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

  public boolean showDialog (PersonConfig personConfig) {
    personConfigPanel.setPersonConfig(personConfig);
    this.okClicked = false;
    this.setVisible(true);
    // True only for OK; closing through the window frame leaves it false.
    return this.okClicked;
  }

  public PersonConfig getPersonConfig() {
    return okClicked ? personConfigPanel.getPersonConfig() : null;
  }

}
