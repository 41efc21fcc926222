/*
 * Shows the program's change log as read-only text in a modeless, always-on-top dialog that is
 * disposed on close. Each entry is rendered by its toString and followed by CRLF.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.gui.ChangeLog;

import java.awt.BorderLayout;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class InfoChangeLogDialog extends JDialog
{
    private static final long serialVersionUID = 1L;

    public InfoChangeLogDialog()
    {
        setModal(false);
        setAlwaysOnTop(true);
        setTitle("Ændringsoversigt");
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        StringBuilder sb = new StringBuilder();
        for (ChangeLog.ChangeEntry entry :  ChangeLog.getChangeLog())
        {
            sb.append(entry);
            sb.append("\r\n");
        }
        JTextArea textArea = new JTextArea();
        textArea.setText(sb.toString());
        // Moves the caret to the start so the scroll pane shows the first entry after setText.
        textArea.setCaretPosition(0);
        textArea.setEditable(false);
        JScrollPane scrollPane = new JScrollPane(textArea);
        add(scrollPane, BorderLayout.CENTER);

        pack();

        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        // Overrides the packed size with the smaller of three quarters of the screen and 525×335;
        // on a 640×480 screen this gives 480 by 335.
        int pw = Math.min((int) (screenSize.width * 0.75), 525);
        int ph = Math.min((int) (screenSize.height * 0.75), 335);
        setSize(pw, ph);
        setLocation((screenSize.width - pw)/2, (screenSize.height - ph)/2);
    }
}
