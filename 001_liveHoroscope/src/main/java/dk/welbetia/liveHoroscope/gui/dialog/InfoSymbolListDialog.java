/*
 * Shows the symbol list panel in a scroll pane in a modeless, always-on-top dialog, sized to at
 * most 725×1060 or three quarters of the screen, and centred.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.gui.panel.InfoSymbolListPanel;

import java.awt.BorderLayout;

import javax.swing.JDialog;
import javax.swing.JScrollPane;

public class InfoSymbolListDialog extends JDialog
{
    private static final long serialVersionUID = 1L;

    public InfoSymbolListDialog()
    {
        setModal(false);
        setAlwaysOnTop(true);
        setTitle("Symboloversigt");

        InfoSymbolListPanel panel = new InfoSymbolListPanel();
        JScrollPane scrollPane = new JScrollPane(panel);
        getContentPane().add(scrollPane, BorderLayout.CENTER);

        // There is no pack, and with no close operation set, closing only hides the dialog, the
        // JDialog default.
        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        int pw = Math.min((int) (screenSize.width * 0.75), 725);
        // On a 1080-px-high screen min(810, 1060) gives 810, so the screen limit decides the
        // height and the panel scrolls.
        int ph = Math.min((int) (screenSize.height * 0.75), 1060);
        setSize(pw, ph);
        setLocation((screenSize.width - pw)/2, (screenSize.height - ph)/2);
    }
}
