/*
 * Wraps one 15-column text field in a panel. The panel's name accessors read and write the field's
 * text, and key listeners attach to the field rather than to the panel.
 */
package dk.welbetia.liveHoroscope.gui.panel;

import java.awt.event.KeyListener;

import javax.swing.JPanel;
import javax.swing.JTextField;

@SuppressWarnings("serial")
public class NameTextPanel extends JPanel {
  
  private final JTextField nameTextFld = new JTextField("", 15);

  public NameTextPanel() {
    nameTextFld.setToolTipText("Udfyld  navn");
    add(nameTextFld);
  }
  
  public void setName(String text) {
    // Null becomes empty text.
    nameTextFld.setText(text != null ? text : "");
  }

  public String getName() {
    return nameTextFld.getText();
  }
  
  public void addTextKeyListener(KeyListener keyListener) {
    nameTextFld.addKeyListener(keyListener);
  }
  
  public void removeTextKeyListener(KeyListener keyListener) {
    nameTextFld.removeKeyListener(keyListener);
  }
}
