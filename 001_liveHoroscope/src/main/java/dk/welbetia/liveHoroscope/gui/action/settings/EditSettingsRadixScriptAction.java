/*
 * Swing action labelled "Radix..." that creates a new SettingsRadixScriptDlg each time it fires,
 * shows it, and disposes it after showDialog returns, so no instance is kept between uses.
 */
package dk.welbetia.liveHoroscope.gui.action.settings;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.dialog.SettingsRadixScriptDlg;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class EditSettingsRadixScriptAction extends AbstractAction {

  private static final long serialVersionUID = 1L;

  public EditSettingsRadixScriptAction(LiveHoroscope gui) {
    super("Radix...");
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    SettingsRadixScriptDlg settingsDlg = new SettingsRadixScriptDlg();
    settingsDlg.showDialog();
    settingsDlg.dispose();
  }
}
