/*
 * Swing action labelled "Præsentation..." that opens a new SettingsPresentationScriptDlg on each
 * invocation, shows it, and disposes it after showDialog returns.
 */
package dk.welbetia.liveHoroscope.gui.action.settings;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.dialog.SettingsPresentationScriptDlg;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class EditSettingsPresentationScriptAction extends AbstractAction {

  private static final long serialVersionUID = 1L;

  public EditSettingsPresentationScriptAction(LiveHoroscope gui) {
    super("Præsentation...");
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    SettingsPresentationScriptDlg settingsDlg = new SettingsPresentationScriptDlg();
    settingsDlg.showDialog();
    settingsDlg.dispose();
  }

  /**
   * Debug helper that prints the String.format result to standard output, prefixed with the
   * runtime class name so subclasses are identified correctly.
   */
  protected void out(String format, Object...args) {
    System.out.println(getClass().getName()+": "+String.format(format, args));
  }
}
