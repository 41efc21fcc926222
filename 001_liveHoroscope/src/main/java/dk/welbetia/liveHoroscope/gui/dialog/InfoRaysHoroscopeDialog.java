/*
 * Shows the rays horoscope panel in a scroll pane in a modeless, always-on-top dialog that is
 * disposed on close and centred on the screen.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.gui.draw.DrawInfoRaysHoroscope;
import dk.welbetia.liveHoroscope.gui.panel.InfoRaysHoroscopePanel;

import java.awt.BorderLayout;

import javax.swing.JDialog;
import javax.swing.JScrollPane;

public class InfoRaysHoroscopeDialog extends JDialog
{
    private static final long serialVersionUID = 1L;

    public InfoRaysHoroscopeDialog()
    {
        setModal(false);
        setAlwaysOnTop(true);
        setTitle("Stråleoversigt");
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        InfoRaysHoroscopePanel panel = new InfoRaysHoroscopePanel();
        JScrollPane scrollPane = new JScrollPane(panel);
        add(scrollPane, BorderLayout.CENTER);
        pack();

        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        // The size is the drawing's WIDTH plus 25 and HEIGHT plus 35, each limited to three
        // quarters of the screen; when the limit applies, the scroll pane scrolls the rest.
        int pw = Math.min(((int)(screenSize.width * 0.75)), DrawInfoRaysHoroscope.WIDTH+25);
        int ph = Math.min((int)(screenSize.height * 0.75), DrawInfoRaysHoroscope.HEIGHT+35);
        setSize(pw, ph);
        setLocation((screenSize.width-pw)/2, (screenSize.height-ph)/2);
    }

    /**
     * Opens the dialog on its own, with no other window of the program.
     */
    public static void main(String[] args)
    {
        InfoRaysHoroscopeDialog dialog = new InfoRaysHoroscopeDialog();
        dialog.setVisible(true);
    }
}
