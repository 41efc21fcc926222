/*
 * Lets the user download the program JAR from a given URL to a chosen file, in a modal dialog.
 * showDownload loads the URL and target file into the labels and blocks in setVisible until the
 * dialog closes, then returns whether the worker finished copying. The protocol combo rewrites the
 * URL scheme, and the file button swaps the target file after checking its .jar suffix. The
 * download button starts a single worker thread that checks the response type and size, then
 * streams the body to the file while updating the progress bar. A shared instance is available
 * through getInstance and shutdown.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Vindue der downloader liveHoroscope.jar programfilen til en bruger valgt location.
 */
public class DownloadJarDialog extends JDialog {
    private static final long serialVersionUID = 1L;

    /**
     * Order matters: the combo's selected index is used directly as an index into this array to
     * pick the scheme.
     */
    private static final String[] PROTOCOLS = new String[] { "https", "http" };
    
    /**
     * Lazily created shared dialog, handed out by getInstance and disposed by shutdown.
     */
    private static DownloadJarDialog $instance;

    /**
     * Standalone entry point that runs one download with a fixed URL and file, then prints the
     * outcome.
     */
    public static void main(String[] args) {
        try {
            DownloadJarDialog dialog = new DownloadJarDialog();
            URL url = new URL("http://downloads.example/liveHoroscope/liveHoroscope.jar");
            File file = new File("/home/user/LiveHoroscope/liveHoroscope.jar");
            if(dialog.showDownload(url,file)) { 
                System.out.println("download success");
            } else {
                System.out.println("download failed");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final Dimension size = new Dimension(300, 300);

    private final JComboBox<String> protocolCmb = new JComboBox<>(PROTOCOLS);
    private final JButton fileBtn = new JButton("Gem som...");
    private final JProgressBar progressBar = new JProgressBar();
    private final JLabel messageLbl = new JLabel("0 bytes");
    private final JLabel urlLbl = new JLabel("");
    private final JLabel fileLbl = new JLabel("<html>url: <br>fil: </html>");
    private final JButton downloadBtn = new JButton("Download");

    private URL url;
    private File file;
    /**
     * Set to true by the worker only after the whole body has been copied. showDownload reads it
     * once the modal dialog closes.
     */
    private boolean downloadCompleted;
    /**
     * Non-null while a download worker runs. The worker clears it in its finally block, and the
     * download button refuses to start a second worker while it is set.
     */
    private Thread thread;

    private DownloadJarDialog() {
        setModalityType(DEFAULT_MODALITY_TYPE);
        setTitle("Live Horoscope - Download JAR");
        setLocation(500,300);
        setSize(this.size);
        setAlwaysOnTop(true);

        getContentPane().add(buildPanel(),BorderLayout.CENTER);
        addComponentListeners();
    }

    /**
     * Resets the labels, progress bar and completion flag so the same dialog can be reused, then
     * blocks in the modal setVisible until the user closes it. Afterwards it interrupts any worker
     * still running and returns the flag as it stands at that moment. Closing the window before
     * the copy finishes therefore returns false.
     */
    public boolean showDownload(URL url, File file) {
        this.url = url;
        this.file = file;
        this.urlLbl.setText(url.toString());
        this.fileLbl.setText(file.getAbsolutePath().toString());
        this.protocolCmb.setSelectedItem(url.toString().startsWith("http://") ? "http" : "https");
        this.downloadBtn.setEnabled(true);
        this.progressBar.setValue(0);
        this.progressBar.setMinimum(0);
        this.progressBar.setMaximum(0);
        this.downloadCompleted = false;
        this.protocolCmb.setSelectedIndex(0);

        pack();
        setVisible(true);
        dispose();
        
        if (this.thread != null) {
            this.thread.interrupt();
        }

        return this.downloadCompleted;
    }

    /**
     * Lays out five grid rows: source URL with protocol choice, target file with the save-as
     * button, status text, progress bar, and the download button. gbc is reused for every cell, so
     * fill and anchor are restored right after the one component that needs a different value.
     */
    private Component buildPanel() {
        JPanel panel = new JPanel(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(2, 4, 2, 4);
        gbc.gridx = 0;
        gbc.gridy = 0;

        panel.add(new JLabel("Fra URL:"), gbc);
        gbc.gridx++;
        panel.add(this.urlLbl, gbc);
        this.urlLbl.setToolTipText("Download JAR program med denne URL.");
        gbc.gridx++;
        panel.add(this.protocolCmb, gbc);
        this.protocolCmb.setToolTipText("Download - sikkert: https, usikkert: http.");
        gbc.gridy++;
        gbc.gridx = 0;
        panel.add(new JLabel("Til fil:"), gbc);
        gbc.gridx++;
        panel.add(this.fileLbl, gbc);
        this.fileLbl.setToolTipText("Gem downloadet JAR program her.");
        gbc.gridx++;
        panel.add(this.fileBtn, gbc);
        this.fileBtn.setToolTipText("Skift placering af downloadet JAR program.");
        gbc.gridy++;
        gbc.gridx = 0;
        panel.add(new JLabel(""), gbc);
        gbc.gridx++;
        panel.add(this.messageLbl, gbc);
        this.messageLbl.setToolTipText("Status for download af JAR program.");
        gbc.gridy++;
        gbc.gridx = 0;
        panel.add(new JLabel(""), gbc);
        gbc.gridx++;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        panel.add(this.progressBar, gbc);
        this.progressBar.setToolTipText("Status for download af JAR program.");
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridy++;
        gbc.gridx = 0;
        panel.add(new JLabel(""), gbc);
        gbc.gridx++;
        gbc.anchor = GridBagConstraints.CENTER;
        panel.add(this.downloadBtn, gbc);
        this.downloadBtn.setToolTipText("Start download af JAR program.");
        gbc.anchor = GridBagConstraints.WEST;

        return panel;
    }

    /**
     * Wires up the three controls. Each listener runs on the event thread and reads or replaces
     * the url and file fields that the worker later uses.
     */
    private void addComponentListeners() {
        this.protocolCmb.addActionListener( ev -> {
            // Changing the combo rewrites only the scheme prefix: with https selected, a URL
            // starting with "http:" becomes "https:". If the scheme already matches, nothing
            // changes.
            String selectedProtocol = PROTOCOLS[this.protocolCmb.getSelectedIndex()];
            String presentProtocol = this.url.getProtocol();
            if (!selectedProtocol.equals(presentProtocol)) {
                try {
                    this.url = new URL(this.url.toString().replace(presentProtocol + ":", selectedProtocol + ":"));
                    this.urlLbl.setText(this.url.toString());
                    pack();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // A chosen file whose name does not end in .jar is rejected with a warning, and the
        // previous file is kept. Choosing the same file leaves the label untouched.
        this.fileBtn.addActionListener( ev -> {
            JFileChooser chooser = new JFileChooser();
            chooser.setSelectedFile(this.file);
            int result = chooser.showSaveDialog(DownloadJarDialog.this);
            if (result == JFileChooser.APPROVE_OPTION) {
                File selectedFile = chooser.getSelectedFile();
                if (!selectedFile.getName().endsWith(".jar")) {
                    JOptionPane.showMessageDialog(DownloadJarDialog.this,
                            String.format("JAR program fil: %s skal være af type: '.jar'", selectedFile.getName()),
                            "Forkert fil type",
                            JOptionPane.WARNING_MESSAGE);
                    return;
                }
                if (!selectedFile.equals(this.file)) {
                    this.file = selectedFile;
                    this.fileLbl.setText(this.file.toString());
                    pack();
                }
            }
        });

        // The button disables itself at once so that repeated clicks cannot queue more workers.
        // The thread check also blocks a start while a worker is still running.
        this.downloadBtn.addActionListener( ev -> { 
            this.downloadBtn.setEnabled(false);
            if (this.thread != null) {
                JOptionPane.showMessageDialog(DownloadJarDialog.this,
                        "Download er allerede i gang.",
                        "Download fejl",
                        JOptionPane.WARNING_MESSAGE);
                return;
            }
            
            this.thread = new Thread( () -> {
                try {
                    this.messageLbl.setText("Connecting...");
                    // Both timeouts are 30 000 ms. The cast to HttpURLConnection relies on the URL
                    // using one of the PROTOCOLS schemes.
                    URLConnection connection = this.url.openConnection();
                    connection.setConnectTimeout(30000);
                    connection.setReadTimeout(30000);
                    HttpURLConnection conn = (HttpURLConnection) connection;
                    conn.connect();
                    this.messageLbl.setText("Connected.");
    
                    String contentType = conn.getContentType();
                    // Requires the Content-Type header to equal application/java-archive exactly.
                    // Any other value, including a missing header, stops the worker before the
                    // target file is opened, so an existing file is not overwritten.
                    if (!"application/java-archive".equals(contentType)) {
                        JOptionPane.showMessageDialog(DownloadJarDialog.this,
                                String.format("Uventet download type: %s.", contentType),
                                "Download fejl",
                                JOptionPane.WARNING_MESSAGE);
                        return;
                    }
    
                    int contentLength = conn.getContentLength();
                    // getContentLength gives -1 when the length is unknown. Responses with no
                    // known length, or with more than 50 000 000 bytes, are refused. The accepted
                    // length becomes the progress bar maximum below.
                    if (contentLength < 0 || contentLength > 50_000_000) {
                        JOptionPane.showMessageDialog(DownloadJarDialog.this,
                                String.format("Uventet download størrelse: %,d bytes.", contentLength),
                                "Download fejl",
                                JOptionPane.WARNING_MESSAGE);
                        return;
                    }
                    
                    this.messageLbl.setText("Åbner program fil...");
    
                    // Opening the FileOutputStream creates or truncates the target before any data
                    // is read. The nested try blocks close the input stream first and then the
                    // file.
                    try (OutputStream outputStream = new FileOutputStream(this.file)) {
                        try (InputStream inputStream = conn.getInputStream()) {
                            this.messageLbl.setText(String.format("Downloader %,d byte...", contentLength));
                            int count;
                            int downloadLength = 0;
                            byte[] data = new byte[1024];
                            this.progressBar.setMinimum(0);
                            this.progressBar.setMaximum(contentLength);
                            this.progressBar.setValue(0);
                            // Copies in 1024-byte chunks until read returns -1. For a 3 000-byte
                            // body the reads return 1024, 1024 and 952, so downloadLength and the
                            // bar both end at 3 000, equal to the maximum.
                            while ((count = inputStream.read(data, 0, data.length)) > 0) {
                                outputStream.write(data, 0, count);
                                downloadLength += count;
                                this.progressBar.setValue(downloadLength);
                                this.messageLbl.setText(String.format("Downloadet: %,d byte.", downloadLength));
                            }
                            this.messageLbl.setText(String.format("Færdig: downloadet %,d af %,d byte.", downloadLength, contentLength));
                            // Marked complete only after the loop reaches end of stream; an
                            // IOException during the copy leaves it false.
                            this.downloadCompleted = true;
                            pack();
                        }
                    }
                    conn.disconnect();
                } catch (IOException e) {
                    JOptionPane.showMessageDialog(DownloadJarDialog.this,
                            "Download rapporterer fejl: " + e.getMessage() + ".",
                            "Download fejl",
                            JOptionPane.WARNING_MESSAGE);
                    return;
                } finally {
                    // Cleared on every exit path, including the early returns, so the in-progress
                    // check no longer blocks a new worker.
                    this.thread = null;
                }
            },"downloadJar");

            this.thread.start();
        });
    }
    
    /**
     * Creates the shared dialog on the first call and returns the same object on later calls.
     */
    public static DownloadJarDialog getInstance() {
        if (DownloadJarDialog.$instance == null) {
            DownloadJarDialog.$instance = new DownloadJarDialog();
        }
        return DownloadJarDialog.$instance;
    }
    
    /**
     * Shutdown singleton instance
     */
    public static void shutdown() {
        // Does nothing if getInstance was never called.
        if (DownloadJarDialog.$instance != null) {
            DownloadJarDialog.$instance.dispose();
        }
    }    
}
