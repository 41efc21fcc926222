/*
 * Swing action labelled "Generelle..." that builds a new SettingsApplicationDlg each time it
 * fires, shows it, and disposes it once showDialog returns, so every invocation starts from a
 * fresh dialog instance.
 */
package dk.welbetia.liveHoroscope.gui.action.settings;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.dialog.SettingsApplicationDlg;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class EditSettingsApplicationAction extends AbstractAction {

  private static final long serialVersionUID = 1L;

  public EditSettingsApplicationAction(LiveHoroscope gui) {
    super("Generelle...");
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    SettingsApplicationDlg settingsDlg = new SettingsApplicationDlg();
    settingsDlg.showDialog();
    settingsDlg.dispose();
  }
}
