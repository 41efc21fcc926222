/*
 * Shows a modal progress window while a queue of URL downloads runs on a background thread.
 * Callers share one instance: they clear it, add each URL with a target directory or file, then
 * call showDownload. showDownload starts the worker thread and blocks in setVisible until the
 * worker hides the window. The worker copies each URL to its file in turn and updates the bar and
 * labels. A failed transfer is counted and reported in a message box, and the queue carries on.
 * The queue is emptied after every run, and the result is true only when every transfer succeeded.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.util.ExceptionReporter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HttpsURLConnection;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

public class DownloadDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private static DownloadDialog theInstance;
	/**
	 * Reused as scratch space in the constructor: after pack it holds the packed height, and its
	 * width is then forced to 400.
	 */
	private final Dimension size = new Dimension(300, 300);
	private final JProgressBar progressBar = new JProgressBar();
	private final JLabel dataLbl = new JLabel("0 bytes");
	private final JLabel fileLbl = new JLabel("<html>url: <br>fil: </html>");
	/**
	 * When set, addDownload skips any target file that already exists and is readable.
	 */
	private boolean ignoreAlreadyDownloaded;
	/**
	 * Parallel lists: the URL at index i is downloaded to the file at index i.
	 */
	private final List<URL> urls = new ArrayList<>();
	private final List<File> files = new ArrayList<>();
	/**
	 * Reset at the start of each run and incremented by download for each failed transfer.
	 */
	private int errorCount;

	private DownloadDialog() {
		setModal(true);
		setTitle("Live Horoscope - Download");
		setLocation(500, 300);
		setSize(size);
		setAlwaysOnTop(true); 
		
		getContentPane().add(progressBar, BorderLayout.NORTH);
		getContentPane().add(dataLbl, BorderLayout.CENTER);
		getContentPane().add(fileLbl, BorderLayout.SOUTH);
		pack();
		getSize(size);
		size.width = 400;
		setSize(size);
	}

	public static DownloadDialog getInstance() {
		if (theInstance == null) {
			theInstance = new DownloadDialog();
		}
		return theInstance;
	}

	public static void shutdown() {
		if (theInstance != null) {
			theInstance.dispose();
		}
	}

	public boolean isIgnoreAlreadyDownloaded() {
		return ignoreAlreadyDownloaded;
	}

	public void setIgnoreAlreadyDownloaded(boolean ignoreAlreadyDownloaded) {
		this.ignoreAlreadyDownloaded = ignoreAlreadyDownloaded;
	}

	// Initiate new download session
	public void clear() {
		urls.clear();
		files.clear();
	}

	/**
	 * A directory target gets the text after the URL's last '/' as its file name. Example:
	 * '.../data/cities.zip' into directory D gives D/cities.zip.
	 */
	public void addDownload(URL url, File downloadDir) {
		File downloadFile;
		if (downloadDir.isDirectory()) {
			String urlPath = url.toString();
			int index = urlPath.lastIndexOf("/");
			if (index >= 0) {
				downloadFile = new File(downloadDir, urlPath.substring(index + 1));
			}
			else {
				downloadFile = new File(downloadDir, urlPath);
			}
		}
		else if (downloadDir.isFile() || ! downloadDir.exists()) {
			downloadFile = downloadDir;
		}
		else {
			// Reached only for a path that exists but is neither a directory nor a regular file.
			throw new RuntimeException("Download target must be Directory or File: " + downloadDir);
		}

		if (ignoreAlreadyDownloaded && downloadFile.canRead()) {
			return;
		}

		urls.add(url);
		files.add(downloadFile);
	}

	public boolean showDownload() {
		debug("showDownload() started, %d downloads in queue...", urls.size());

		// An empty queue counts as success, and no window is shown.
		if (urls.size() == 0) {
			return true;
		}

		final AtomicBoolean downloadCompleted = new AtomicBoolean(false);
		errorCount = 0;

		progressBar.setMinimum(0);
		progressBar.setMaximum(urls.size());

		// The bar is set to the index of the file being started. With a single download it would
		// stay at 0, so it is hidden and the labels alone show progress.
		if (urls.size() == 1) {
			progressBar.setVisible(false);
		}
		else {
			progressBar.setVisible(true);
		}

		dataLbl.setText("0 bytes");
		fileLbl.setText("<html>url: <br>fil: </html>");

		// Run in separate thread...
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					repaint();
					sleep(250);

					// Download all files
					for (int i = 0 ; i < urls.size() ; i++) {
						URL url = urls.get(i);
						File file = files.get(i);
						// The bar counts files started, not files finished: with 3 URLs it reads
						// 0, 1 and then 2 out of 3.
						progressBar.setValue(i);

						fileLbl.setText("<html>url: " + url + "<br>" + "fil: " + file + "</html>");
						repaint();
						download(url, file);
					}

					fileLbl.setText("Download Completed.");
					repaint();
					// Reached only if the loop ends without an exception escaping. download
					// catches Exception itself, so most failures show up in errorCount rather than
					// here.
					downloadCompleted.set(true);
				}
				finally {
					// The finally block runs on every path. It hides the window, which releases
					// the blocked setVisible in showDownload, and it empties the queue for the
					// next session.
					sleep(500);
					setVisible(false);
					clear();
				}
			}
		}, "Download-Dialog");
		thread.start();
		debug("download thread started...");

		// Show Download Dialog while Download is in progress.
		setVisible(true);
		debug("download thread terminated...");

		// Return true if download completed without errors
		if (downloadCompleted.get() && errorCount == 0) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Download from the URL to the file, updating the progress labels.
	 * 
	 * @param url the source to download
	 * @param file the target file
	 */
	private void download(URL url, File file) {
		debug("download(%s,%s) started", url, file);
		try {
			// -1 means the length is unknown; in that case only a running byte count is shown.
			long contentLength = -1;
			long t0 = System.currentTimeMillis();
			URLConnection connection = url.openConnection();
			connection.setConnectTimeout(5000);
			if (connection instanceof HttpsURLConnection) {
				// A missing Content-Length header leaves the length unknown. A non-numeric header
				// value throws, and the outer catch counts that as a failed download.
				String contentLengthText = ((HttpsURLConnection)connection).getHeaderField("Content-Length");
				if (contentLengthText != null) {
					contentLength = Long.parseLong(contentLengthText, 10);
				}
			}
			else if (connection instanceof HttpURLConnection){
				String contentLengthText = ((HttpURLConnection)connection).getHeaderField("Content-Length");
				if (contentLengthText != null) {
					contentLength = Long.parseLong(contentLengthText, 10);
				}
			}
			else {
				contentLength = connection.getContentLengthLong();
			}

			long length = 0;
			// Becomes true once both streams are open, so a failure after that point deletes the
			// partial file. A failure while opening either stream deletes nothing.
			boolean opened = false;
			try (InputStream is = connection.getInputStream() ;
					OutputStream os = new FileOutputStream(file)) {
				opened = true;
				byte[] data = new byte[10240];
				for (int cc ; (cc = is.read(data)) > 0 ; ) {
					os.write(data, 0, cc);

					length += cc;
					if (contentLength <= 0) {
						dataLbl.setText(length + " bytes");
					}
					else {
						// Example: 5120 of 20480 bytes shows '5120 bytes (25 %)'. Multiplying by
						// 100 before dividing stops integer division from giving 0.
						dataLbl.setText(length + " bytes (" + ((100 * length) / contentLength) + " %)");
					}

					// Update every 1/10 second to prevent spamming UI
					long t1 = System.currentTimeMillis();
					if (t1 > t0 + 100) {
						t0 = t1;
						repaint();
					}
				}
			}
			catch (Exception e) {
				if (opened) {
					file.delete();
				}
				// Rethrown so that the outer catch reports and counts the failure after the
				// partial file has been removed.
				throw e;
			}
			debug("download() terminated, copied %,d bytes", length);
		}
		catch (Exception e) {
			e.printStackTrace();
			ExceptionReporter.report(e);
			// The count makes showDownload return false. The message box blocks this worker
			// thread, and the next URL starts only after the user closes the box.
			errorCount += 1;
			String message = new StringBuilder()
					.append("Unable to download ").append(url)
					.append(" to ").append(file)
					.append(".\r\n")
					.append("Reason: ").append(e)
					.toString();
			JOptionPane.showMessageDialog(null, message, "Download Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Interrupts are swallowed, so a sleep may end early without any sign.
	 */
	private void sleep(int millis) {
		try {
			Thread.sleep(millis);
		}
		catch (InterruptedException e2) {
		}
	}

	private void debug(String format, Object... args) {
		// Output is switched off by this local flag; set it to true to trace the download flow.
		boolean debug = false;
		if (debug) {
			System.out.format("%s[%s]: %s%n", getClass().getName(), LocalTime.now(), String.format(format, args));
		}
	}
}
