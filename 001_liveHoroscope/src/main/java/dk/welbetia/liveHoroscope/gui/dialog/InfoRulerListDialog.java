/*
 * Shows the ruler list panel in a scroll pane in a modeless, always-on-top dialog that is disposed
 * on close; it is centred and sized to at most 205×410 or three quarters of the screen.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.gui.panel.InfoRulerListPanel;

import java.awt.BorderLayout;

import javax.swing.JDialog;
import javax.swing.JScrollPane;

public class InfoRulerListDialog extends JDialog
{
    private static final long serialVersionUID = 1L;

    public InfoRulerListDialog()
    {
        setModal(false);
        setAlwaysOnTop(true);
        setTitle("Herskeroversigt");
        setDefaultCloseOperation(DISPOSE_ON_CLOSE); 
        InfoRulerListPanel panel = new InfoRulerListPanel();
        JScrollPane scrollPane = new JScrollPane(panel);
        add(scrollPane, BorderLayout.CENTER);

        // There is no pack, so this size is the only one set; on a 1024×768 screen min(768, 205)
        // and min(576, 410) give 205 by 410.
        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        int pw = Math.min((int) (screenSize.width * 0.75), 205);
        int ph = Math.min((int) (screenSize.height * 0.75), 410);
        setSize(pw, ph);
        setLocation((screenSize.width-pw)/2, (screenSize.height-ph)/2);
    }

}
