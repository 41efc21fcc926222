/*
 * Shows the colour list panel in a scroll pane in a modeless, always-on-top dialog, sized to at
 * most 575×235 or three quarters of the screen, and centred.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.gui.panel.InfoColorListPanel;

import java.awt.BorderLayout;

import javax.swing.JDialog;
import javax.swing.JScrollPane;

public class InfoColorListDialog extends JDialog
{
    private static final long serialVersionUID = 1L;

    public InfoColorListDialog()
    {
        setModal(false);
        setAlwaysOnTop(true);
        setTitle("Farveoversigt");

        InfoColorListPanel panel = new InfoColorListPanel();
        JScrollPane scrollPane = new JScrollPane(panel);
        getContentPane().add(scrollPane, BorderLayout.CENTER);

        // There is no pack, so only setSize fixes the size. No close operation is set, so closing
        // only hides the dialog, the JDialog default.
        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        int pw = Math.min((int) (screenSize.width * 0.75), 575);
        int ph = Math.min((int) (screenSize.height * 0.75), 235);
        setSize(pw, ph);
        setLocation((screenSize.width - pw)/2, (screenSize.height - ph)/2);
    }

}
