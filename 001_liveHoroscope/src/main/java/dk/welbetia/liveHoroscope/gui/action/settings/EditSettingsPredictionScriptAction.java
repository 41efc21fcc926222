/*
 * Swing action labelled "Prognose..." for the prediction script settings. Each time it fires it
 * creates a new SettingsPredictionScriptDlg, shows it, and disposes it after showDialog returns,
 * so no dialog instance is reused.
 */
package dk.welbetia.liveHoroscope.gui.action.settings;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.dialog.SettingsPredictionScriptDlg;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class EditSettingsPredictionScriptAction extends AbstractAction {

  private static final long serialVersionUID = 1L;

  public EditSettingsPredictionScriptAction(LiveHoroscope gui) {
    super("Prognose...");
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    SettingsPredictionScriptDlg settingsDlg = new SettingsPredictionScriptDlg();
    settingsDlg.showDialog();
    settingsDlg.dispose();
  }
}
