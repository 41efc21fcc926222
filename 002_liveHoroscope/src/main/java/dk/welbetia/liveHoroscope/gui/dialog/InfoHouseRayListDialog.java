/*
 * Shows an InfoHouseRayListPanel in a scrollable, modeless, always-on-top window that is centred
 * on the screen. Its size is the smaller of 235 by 260 pixels or three quarters of the screen.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.gui.panel.InfoHouseRayListPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JDialog;
import javax.swing.JScrollPane;

public class InfoHouseRayListDialog extends JDialog {

  private static final long serialVersionUID = 1L;

  public InfoHouseRayListDialog() {
    super();
    this.setModal(false);
    this.setAlwaysOnTop(true);
    this.setTitle("Hus-stråleoversigt");
    this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

    final InfoHouseRayListPanel panel = new InfoHouseRayListPanel();
    final JScrollPane scrollPane = new JScrollPane(panel);
    this.add(scrollPane, BorderLayout.CENTER);
    this.pack();

    final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // setSize overrides the packed size; on a 1280x1024 screen 960 and 768 exceed the limits,
    // giving 235x260.
    final int pw = Math.min((int)(screenSize.width  * 0.75), 235);
    final int ph = Math.min((int)(screenSize.height * 0.75), 260);
    this.setSize(pw, ph);
    this.setLocation((screenSize.width - pw) / 2, (screenSize.height - ph) / 2);
  }

}
