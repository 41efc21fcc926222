/*
 * Persists the main window's current settings document through XmlSettings.saveSettings. On
 * success it shows an information message in Danish. Any exception is caught and shown to the user
 * with its text, so a failed save never escapes the action.
 */
package dk.welbetia.liveHoroscope.gui.action.settings;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.settings.SettingsDocument;
import dk.welbetia.liveHoroscope.xml.XmlSettings;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public class SaveSettingsAction extends AbstractAction {

  private static final long serialVersionUID = 1L;
  private LiveHoroscope gui;

  public SaveSettingsAction(LiveHoroscope gui) {
    super("Gem indstillinger");
    this.gui = gui;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // Trace line printed to standard output through the out helper below.
    out("SaveSettings");
    SettingsDocument settings = gui.getSettingsDocument();
    // The success message is shown only when saveSettings returns normally; any checked or runtime
    // exception skips it and goes to the catch.
    try {
      XmlSettings.saveSettings(settings);
      JOptionPane.showConfirmDialog(gui, "De nuværende indstillinger er gemt.", "Gem indstillinger",
          JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);
    } catch (Exception ex) {
      // The exception's toString, which gives its class name and message, is appended after a CRLF
      // as the reason.
      JOptionPane.showConfirmDialog(gui, "Unable to save settings\r\nReason: "+ex,
          "Save Settings", JOptionPane.YES_NO_OPTION);
    }
  }

  protected void out(String format, Object...args) {
    System.out.println(getClass().getName()+": "+String.format(format, args));
  }
}
