/*
 * Shows the ray list panel in a scroll pane in a modeless, always-on-top dialog that is disposed
 * on close, sized to at most 235×260 or three quarters of the screen, and centred.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.gui.panel.InfoRayListPanel;

import java.awt.BorderLayout;

import javax.swing.JDialog;
import javax.swing.JScrollPane;

public class InfoRayListDialog extends JDialog
{
    private static final long serialVersionUID = 1L;

    public InfoRayListDialog()
    {
        setModal(false);
        setAlwaysOnTop(true);
        setTitle("Stråleoversigt");
        setDefaultCloseOperation(DISPOSE_ON_CLOSE); 
        InfoRayListPanel panel = new InfoRayListPanel();
        JScrollPane scrollPane = new JScrollPane(panel);
        add(scrollPane, BorderLayout.CENTER);
        pack();

        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        // setSize overrides the packed size; on a 1280×720 screen this gives min(960, 235) = 235
        // by min(540, 260) = 260.
        int pw = Math.min(((int)(screenSize.width * 0.75)), 235);
        int ph = Math.min((int)(screenSize.height * 0.75), 260);
        setSize(pw, ph);
        setLocation((screenSize.width-pw)/2, (screenSize.height-ph)/2);
    }
}
