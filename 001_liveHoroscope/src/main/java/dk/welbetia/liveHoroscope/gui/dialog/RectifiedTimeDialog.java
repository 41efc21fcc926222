/*
 * Modal dialog for choosing a time held as a Long second count, shown through either a text panel
 * or a time panel depending on the constructor flag. The constructor fills exactly one of the two
 * panel fields and leaves the other null, and the listeners and accessors branch on which one is
 * set. Confirming, by OK or, with the text panel, by Enter, first checks that the panel yields a
 * non-null second count. If it does not, an error is shown and the dialog stays open; otherwise
 * okClicked is set and the dialog is hidden. Callers may preset a value with setSecondCount, call
 * showDialog, which blocks until hidden, and then read getSecondCount.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.gui.panel.RectifiedTimePanel;
import dk.welbetia.liveHoroscope.gui.panel.RectifiedTimeTextPanel;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class RectifiedTimeDialog extends JDialog {

  private static final long serialVersionUID = 1L;

  private final RectifiedTimePanel localTimePanel;
  private final RectifiedTimeTextPanel localTimeTextPanel;
  private final JButton okButton = new JButton("OK");

  private boolean okClicked;

  public RectifiedTimeDialog(boolean showTextField) {
    this.setLayout(new BorderLayout());
    this.setTitle("Vælg Tid");
    this.setModalityType(Dialog.DEFAULT_MODALITY_TYPE);

    // Both final fields are assigned on each branch; the one not in use is set to null, which is
    // what the later null tests rely on.
    if (showTextField) {
      this.localTimeTextPanel = new RectifiedTimeTextPanel();
      this.add(this.localTimeTextPanel, BorderLayout.NORTH);
      this.localTimePanel = null;
    } else {
      this.localTimePanel = new RectifiedTimePanel();
      this.add(this.localTimePanel, BorderLayout.NORTH);
      this.localTimeTextPanel = null;
    }

    JPanel buttonPanel = new JPanel();
    buttonPanel.add(this.okButton);
    this.add(buttonPanel, BorderLayout.SOUTH);

    // Close the dialog and return OK
    this.okButton.addActionListener(e -> {
      // A null second count means the panel could not turn its input into a valid time; returning
      // here leaves okClicked false and the dialog open.
      if ((localTimePanel != null) && localTimePanel.getSecondCount() == null) {
        JOptionPane.showMessageDialog(null, "Ugyldig tidspunkt. Er der skiftet til sommertid?", "Error Message",
                                      JOptionPane.ERROR_MESSAGE);
        return;
      }

      if ((localTimeTextPanel != null) && localTimeTextPanel.getSecondCount() == null) {
        JOptionPane.showMessageDialog(null, "Ugyldig tidspunkt. Er der skiftet til sommertid?", "Error Message",
                                      JOptionPane.ERROR_MESSAGE);
        return;
      }
      this.okClicked = true;
      // Hidden rather than disposed, so the same instance and its entered time stay available to
      // getSecondCount and to a later showDialog.
      this.setVisible(false);
    });

    if (localTimeTextPanel != null) {
      // Close the dialog and return OK
      this.localTimeTextPanel.addTextKeyListener(new KeyAdapter() {
        @Override
        public void keyTyped(KeyEvent e) {
          // Only Enter confirms; every other typed character is left to the text field.
          if (e.getKeyChar() != '\n') {
            return;
          }
          if ((localTimePanel != null) && localTimePanel.getSecondCount() == null) {
            JOptionPane.showMessageDialog(null, "Ugyldig tidspunkt. Er der skiftet til sommertid?", "Error Message", JOptionPane.ERROR_MESSAGE);
            return;
          }
          if ((localTimeTextPanel != null) && localTimeTextPanel.getSecondCount() == null) {
            JOptionPane.showMessageDialog(null, "Ugyldig tidspunkt. Er der skiftet til sommertid?", "Error Message", JOptionPane.ERROR_MESSAGE);
            return;
          }

          okClicked = true;
          setVisible(false);
        }
      });
    }
    this.pack();
  }


  public void setSecondCount(Long secondCount) {
    if (localTimePanel != null) {
      this.localTimePanel.setSecondCount(secondCount);
    } else if (localTimeTextPanel != null) {
      this.localTimeTextPanel.setSecondCount(secondCount);
    }
  }

  public Long getSecondCount() {
    if (localTimePanel != null) {
      return this.localTimePanel.getSecondCount();
    } else if (localTimeTextPanel != null) {
      return this.localTimeTextPanel.getSecondCount();
    } else {
      return null;
    }
  }

  public boolean showDialog() {
    // Reset on each showing so an earlier confirmation does not carry over; the modal setVisible
    // call returns only after a listener or the window close hides the dialog.
    this.okClicked = false;
    this.setVisible(true);
    return this.okClicked;
  }

  protected void out(String format, Object... args) {
    System.out.println(this.getClass().getName() + ": " + String.format(format, args));
  }

}
