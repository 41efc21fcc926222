/*
 * Shows the rulers horoscope panel in a scroll pane in a modeless, always-on-top dialog that is
 * disposed on close and centred on the screen.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.gui.draw.DrawInfoRulersHoroscope;
import dk.welbetia.liveHoroscope.gui.panel.InfoRulersHoroscopePanel;

import java.awt.BorderLayout;

import javax.swing.JDialog;
import javax.swing.JScrollPane;

public class InfoRulersHoroscopeDialog extends JDialog
{
    private static final long serialVersionUID = 1L;

    public InfoRulersHoroscopeDialog()
    {
        setModal(false);
        setAlwaysOnTop(true);
        setTitle("Herskeroversigt");
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        InfoRulersHoroscopePanel panel = new InfoRulersHoroscopePanel();
        JScrollPane scrollPane = new JScrollPane(panel);
        add(scrollPane, BorderLayout.CENTER);
        pack();

        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        // The size is the drawing's WIDTH plus 25 and HEIGHT plus 35, each limited to three
        // quarters of the screen; beyond that limit the scroll pane scrolls.
        int pw = Math.min((int) (screenSize.width * 0.75), DrawInfoRulersHoroscope.WIDTH+25);
        int ph = Math.min((int) (screenSize.height * 0.75), DrawInfoRulersHoroscope.HEIGHT+35);
        setSize(pw, ph);
        setLocation((screenSize.width-pw)/2, (screenSize.height-ph)/2);
    }

    /**
     * Opens the dialog on its own, with no other window of the program.
     */
    public static void main(String[] args)
    {
        InfoRulersHoroscopeDialog dialog = new InfoRulersHoroscopeDialog();
        dialog.setVisible(true);
    }
}
