/*
 * Lists recorded exception reports in a read-only text area of a modeless, always-on-top dialog,
 * each as its time, a colon and the full stack trace. The text is built in the constructor and
 * rebuilt by showLog, so reports added after construction appear when the dialog is shown again.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.util.ExceptionReporter;

import java.awt.BorderLayout;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class InfoExceptionLogDialog extends JDialog
{
    private static final long serialVersionUID = 1L;
    private JTextArea textArea;

    public InfoExceptionLogDialog()
    {
        setModal(false);
        setAlwaysOnTop(true);
        setTitle("Fejloversigt");
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        
        textArea = new JTextArea();
        presentLog();
        textArea.setEditable(false);
        JScrollPane scrollPane = new JScrollPane(textArea);
        add(scrollPane, BorderLayout.CENTER);

        pack();

        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        int pw = Math.min((int) (screenSize.width * 0.75), 525);
        int ph = Math.min((int) (screenSize.height * 0.75), 335);
        setSize(pw, ph);
        setLocation((screenSize.width - pw)/2, (screenSize.height - ph)/2);
    }

    private void presentLog()
    {
        StringBuilder sb = new StringBuilder();
        // printStackTrace writes to a stream, so each report goes through an in-memory
        // PrintStream. Its bytes are turned back into text, with the platform default charset used
        // on both sides.
        for (ExceptionReporter.ExceptionReport report :  ExceptionReporter.visitExceptionReports())
        {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            PrintStream out = new PrintStream(os);
            out.print(report.time);
            out.print(": ");
            report.exception.printStackTrace(out);
            sb.append(new String(os.toByteArray()));
            sb.append("\r\n");
        }
        textArea.setText(sb.toString());
        textArea.setCaretPosition(0);
    }

    /**
     * Rebuilds the text before showing, so reports recorded since the last call are included.
     */
    public void showLog()
    {
        presentLog();
        setVisible(true);
    }
}
