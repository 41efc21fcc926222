/*
 * Restores the default settings in place. The action takes the settings document that the main
 * window currently holds and hands it to XmlSettings.resetSettings. It then tells the user with an
 * information message.
 */
package dk.welbetia.liveHoroscope.gui.action.settings;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.settings.SettingsDocument;
import dk.welbetia.liveHoroscope.xml.XmlSettings;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public class ResetSettingsAction extends AbstractAction {

  private static final long serialVersionUID = 1L;
  /**
   * Main window; serves both as the source of the settings document and as the parent of the
   * message dialog.
   */
  private LiveHoroscope gui;

  public ResetSettingsAction(LiveHoroscope gui) {
    super("Genopret indstillinger");
    this.gui = gui;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    SettingsDocument settings = gui.getSettingsDocument();
    XmlSettings.resetSettings(settings);
    // DEFAULT_OPTION with an information icon makes this a plain acknowledgement, so the returned
    // choice is not used.
    JOptionPane.showConfirmDialog(gui,
        "Standard indstillingerne er genoprettet.", "Genopret indstillinger",
        JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);
  }

  protected void out(String format, Object...args) {
    System.out.println(getClass().getName()+": "+String.format(format, args));
  }
}
