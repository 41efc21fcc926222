/*
 * Shows a modal dialog that downloads the required ephemeris files listed by a DownloadDirectory
 * and reports progress while it runs. showDialog builds the directory, renders a summary of
 * install and download dates, starts a daemon worker thread and then blocks in the modal
 * setVisible. The worker queues every required entry with a DownloadManager and polls it every
 * half second to show the current file name and byte count. When no download is current, it runs a
 * five-second countdown and disposes the dialog. Every text update from the worker is posted to
 * the Swing event thread through invokeLater.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.update.DownloadDirectory;
import dk.welbetia.liveHoroscope.update.DownloadManager;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

/**
 * Downloader efemeride filerne til download directory.
 * @see DownloadDirectory
 */
public class DownloadEphemerisDialog extends JDialog {
    /**
     * Zone used to turn file modification times into the local dates shown in the information
     * pane.
     */
    private static final ZoneId ZONE_DENMARK = ZoneId.of("Europe/Copenhagen");
    private static final long serialVersionUID = 1L;

    private JTextPane informationPane;
    private JTextField statusPane;
    /**
     * Background worker running doDownload; it is a daemon thread, so it does not keep the JVM
     * alive on its own.
     */
    private Thread thread;

    public DownloadEphemerisDialog() {
        setModalityType(DEFAULT_MODALITY_TYPE);
        setTitle("Download Efemeride Data Filer");

        // Closing the window only disposes it. The worker keeps polling, but its countdown loop
        // checks isDisplayable and stops early once the dialog is gone.
        addWindowListener( new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                dispose();
            }
        });

        this.informationPane = new JTextPane();
        this.informationPane.setBorder(BorderFactory.createEtchedBorder());
        this.informationPane.setContentType("text/html");
        this.informationPane.setEditable(false);
        getContentPane().add(this.informationPane,BorderLayout.CENTER);

        this.statusPane = new JTextField();
        this.statusPane.setBorder(BorderFactory.createEtchedBorder());
        getContentPane().add(this.statusPane,BorderLayout.SOUTH);
    }
    
    /**
     * The worker is started before setVisible because setVisible(true) on a modal dialog blocks
     * the caller until the dialog is disposed. If DownloadDirectory throws IOException, the trace
     * is printed and the dialog still opens, but with empty panes and no worker.
     */
    public void showDialog() {
        try {
            DownloadDirectory directory = new DownloadDirectory();
            setInformationText(directory);
            setStatusText("Forbereder Download...");
            this.thread = new Thread(() -> doDownload(directory));
            this.thread.setDaemon(true);
            this.thread.start();
        } catch (IOException e) {
            e.printStackTrace();
        }

        pack();
        setVisible(true);
    }

    /**
     * Runs on the worker thread. A null current URL from the manager is taken as the end of all
     * downloads, and that is the loop's only exit.
     */
    private void doDownload(DownloadDirectory directory) {
        DownloadManager manager = new DownloadManager();
        for (DownloadDirectory.Entry entry : directory.requiredIterables) {
            manager.addDownload(entry.url, entry.downloadFile);
        }

        for (;;) {
            String url = manager.getCurrentDownloadUrl();
            if (url != null) {
                // Shows only the text after the last slash, so a URL ending in a/b/c.dat displays
                // c.dat. A URL without a slash is shown whole, because lastIndexOf returns -1.
                String fileName = url.substring(url.lastIndexOf("/") + 1);
                long byteCount = manager.getCurrentDownloadByteCount();
                setStatusText("Downloading %s: %,d bytes.", fileName, byteCount);
                sleep(500);
            } else {
                sleep(1000);
                int delaySeconds = 5;
                // Refreshes the summary each second so that new download files update the
                // last-downloaded date. With delaySeconds 5 the status counts 5, 4, 3, 2, 1,
                // unless the user has already closed the window.
                for (int i = delaySeconds; i > 0 && isDisplayable(); i--) {
                    setInformationText(directory);
                    setStatusText("Download afsluttet. Vinduet lukker om %d sekunder.", i);
                    sleep(1000);
                }
                // dispose is posted to the event thread rather than called from the worker.
                SwingUtilities.invokeLater(() -> {
                    dispose();
                });
                return;
            }
        }
    }

    /**
     * Finds the oldest modification time among the install files and among the download files.
     * File.lastModified returns 0 for a missing file, so missing files are skipped. For example,
     * download files stamped 2000 and 1000 ms plus one missing file give lastDownloaded 1000. A
     * value still at Long.MAX_VALUE means no such file existed, and its list item is left out.
     */
    private void setInformationText(DownloadDirectory directory) {
        long lastInstalled = Long.MAX_VALUE;
        long lastDownloaded = Long.MAX_VALUE;
        for (DownloadDirectory.Entry entry : directory.requiredIterables) {
            if (entry.installFile.lastModified() != 0) { 
                lastInstalled = Math.min(entry.installFile.lastModified(), lastInstalled);
            }
            if (entry.downloadFile.lastModified() != 0) {
                lastDownloaded = Math.min(entry.downloadFile.lastModified(), lastDownloaded);
            }
        }
        StringBuilder sb = new StringBuilder();
        sb.append("<html>");
        sb.append("<style type='text/css'>div { font-family: Verdana; }</style>");
        sb.append("<div>");
        sb.append("<p>");
        sb.append("Download af Efemeride Data Filer.");
        sb.append("</p>");
        sb.append("<ul>");
        if (lastInstalled != Long.MAX_VALUE && lastInstalled != 0L) {
            LocalDate lastInstalledDate = ZonedDateTime
                    .ofInstant(Instant.ofEpochMilli(lastInstalled),ZONE_DENMARK)
                    .toLocalDate();
            sb.append("<li>");
            sb.append("Sidst installeret d. " + lastInstalledDate + ".");
            sb.append("</li>");
        }
        // The closing </ul> is written in both branches, so the list is always closed. The note
        // about installing on the next start appears only when at least one download file exists.
        if (lastDownloaded != Long.MAX_VALUE && lastDownloaded != 0L) {
            LocalDate lastDownloadedDate = ZonedDateTime
                    .ofInstant(Instant.ofEpochMilli(lastDownloaded),ZONE_DENMARK)
                    .toLocalDate();
            sb.append("<li>");
            sb.append("Sidst downloadet d. " + lastDownloadedDate + ".");
            sb.append("</li>");
            sb.append("</ul>");
            sb.append("<p>");
            sb.append("Downloadede filer installeres næste gang Live Horoscope startes.");
            sb.append("</p>");
        } else {
            sb.append("</ul>");
        }
        sb.append("</div>");
        sb.append("</html>");
        // The HTML is built on the calling thread and applied on the event thread, after which the
        // dialog is repacked to fit the new text.
        SwingUtilities.invokeLater(() -> {
            this.informationPane.setText(sb.toString());
            pack();
        });
    }
    
    /**
     * String.format runs later on the event thread, so args must stay unchanged until the posted
     * task runs. Callers use %,d to group digits in byte counts and seconds.
     */
    private void setStatusText(String format, Object ... args) {
        SwingUtilities.invokeLater(() -> {
            this.statusPane.setText(String.format(format, args));
            pack();
        });
    }
    
    /**
     * An interrupt is only printed. The interrupt status is cleared, and the caller continues as
     * if the sleep had ended.
     */
    private void sleep(int sleepMilli) {
        try {
            Thread.sleep(sleepMilli);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
