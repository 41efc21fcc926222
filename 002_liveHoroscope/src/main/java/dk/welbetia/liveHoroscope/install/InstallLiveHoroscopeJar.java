/*
 * Checks for and downloads newer program jars into the application directory. The update check
 * compares the local jar's file-modified time with the HTTP Last-Modified header, which it fetches
 * with a HEAD request. Both download methods fetch through the shared DownloadDialog into a
 * temporary file. They then copy that file to its final name and delete it in a finally block, so
 * it is removed on success and on failure. The main download first copies the current jar to a
 * backup file, but only if no backup exists yet.
 */
package dk.welbetia.liveHoroscope.install;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.dialog.DownloadDialog;
import dk.welbetia.liveHoroscope.util.ExceptionReporter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

public class InstallLiveHoroscopeJar {

	public static final String liveHoroscopeHref = "https://download.example/liveHoroscope";
	public static final String liveHoroscopeJarName = "liveHoroscope.jar";

	/**
	 * A month's position plus one gives its number: "Mar" is at index 2, so month 3.
	 */
	private static final List<String> monthNameList = Arrays.asList("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec");
	/**
	 * Matches the HTTP date form "Day, DD Mon YYYY HH:MM:SS GMT". Group 1 (day of week) is
	 * captured but not used; groups 2 to 7 are day, month name, year, hour, minute and second.
	 */
	private static final Pattern LAST_MODIFIED_PATTERN = Pattern.compile("(\\w{3}), (\\d{1,2}) (\\w{3}) (\\d{4}) (\\d{2}):(\\d{2}):(\\d{2}) GMT");

	/**
	 * Returns true when either time is unknown or the local jar is older. For example, a local
	 * time of 10:00 and a remote time of 11:00 on the same day gives compareTo < 0, so true. Equal
	 * or later local times return false.
	 */
	public static boolean isLiveHoroscopeJarDownloadUpdated() {

		Instant lastDownloaded = liveHoroscopeJarLastDownloaded();
		Instant lastUploaded = liveHoroscopeJarLastModifiedOnInternet();

		System.out.println("lastDownloaded: " + lastDownloaded);
		System.out.println("lastUploaded: " + lastUploaded);

		if (lastDownloaded == null || lastUploaded == null || lastDownloaded.compareTo(lastUploaded) < 0) {
			return true;
		}
		else {
			return false;
		}
	}

	public static Instant liveHoroscopeJarLastModifiedOnInternet() {

		AtomicReference<Instant> instantRef = new AtomicReference<>();
		try {
			URL url = new URL(liveHoroscopeHref + "/" + liveHoroscopeJarName);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			// A HEAD request fetches only the headers; connecting and reading each give up after 5
			// seconds.
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			connection.setRequestMethod("HEAD");
			connection.connect();
			String lastModified = connection.getHeaderField("Last-Modified");
			// the server may omit the header
			Matcher matcher = LAST_MODIFIED_PATTERN.matcher(lastModified == null ? "" : lastModified);
			// A missing or differently formatted header leaves the reference unset, so the method
			// returns null.
			if (matcher.matches()) {
				int dayOfMonth = Integer.parseInt(matcher.group(2),10);
				int month = monthNameList.indexOf(matcher.group(3))+1;
				int year = Integer.parseInt(matcher.group(4),10);
				int hour = Integer.parseInt(matcher.group(5),10);
				int minute = Integer.parseInt(matcher.group(6),10);
				int second = Integer.parseInt(matcher.group(7),10);
				LocalDateTime localDateTime = LocalDateTime.of(year, month, dayOfMonth, hour, minute, second);
				// The header is in GMT, so the fields are read as UTC.
				instantRef.set(localDateTime.toInstant(ZoneOffset.UTC));
			}
			connection.disconnect();
		}
		catch (IOException e) {
			// On an I/O failure, the stack trace is printed and null is returned.
			e.printStackTrace();
		}

		return instantRef.get();
	}

	public static Instant liveHoroscopeJarLastDownloaded() {

		// The local time comes from the jar's file-modified time. The method returns null if the
		// jar is missing or is not a regular file.
		File applicationDir = LiveHoroscope.getInstance().getApplicationDir();
		File liveHoroscopeJarFile = new File(applicationDir,liveHoroscopeJarName);
		if (liveHoroscopeJarFile.exists() && liveHoroscopeJarFile.isFile()) {
			return Instant.ofEpochMilli(liveHoroscopeJarFile.lastModified());
		}

		return null;
	}

	public static void downloadLiveHoroscopeJar() {

		System.out.println("*** downloadLiveHoroscopJar()");

		DownloadDialog dlg = DownloadDialog.getInstance();
		dlg.setIgnoreAlreadyDownloaded(false);

		File applicationDir = LiveHoroscope.getInstance().getApplicationDir();
		String lhUrlPrefix = liveHoroscopeHref;
		String jarFileName = liveHoroscopeJarName;
		String unwantedExt = ".jar";
		// Gives the same name as bakFile and is used only in the final message.
		String bakFileName = jarFileName.replace(unwantedExt,"-backup-424.jar");

		File tmpDwnldFile = new File(applicationDir,"liveHoroscope-jar.tmp");
		File jarFile = new File(applicationDir,jarFileName);
		File bakFile = new File(applicationDir,jarFileName.replace(unwantedExt, "-backup-424" + ".jar"));

		try {
			URL url = new URL(lhUrlPrefix + "/" + jarFileName);
			dlg.addDownload(url,tmpDwnldFile);
			boolean success = dlg.showDownload();
			debug("download hasNext: success=" + success);
			if (!success) {
				throw new Exception("Unable to download " + url + " to " + tmpDwnldFile);
			}
			// The temp file may not exist yet when the dialog reports success, so the code polls
			// once a second for up to 10 seconds before failing.
			int waitSec = 10;
			while (!tmpDwnldFile.exists() && waitSec > 0) {
				waitSec -= 1;
				System.out.println("*** Unable to find temporary download file: " + tmpDwnldFile);
				Thread.sleep(1000);
			}
			if (!tmpDwnldFile.exists()) {
				throw new Exception("Unable to find temporary download file " + tmpDwnldFile);
			}
			debug("tmpDownloadFile: %s exists=%s",tmpDwnldFile,tmpDwnldFile.exists());

			// A backup is made only when none exists, so later downloads never overwrite the first
			// backup.
			if (jarFile.exists() && !bakFile.exists()) {
				copyFile(jarFile,bakFile);
			}
			// Overwrites the current jar byte by byte with the downloaded content.
			copyFile(tmpDwnldFile,jarFile);
		}
		catch (Exception e) {
			// Any failure is reported and shown to the user. The return skips the success message,
			// but the finally block still runs.
			ExceptionReporter.report(e);
			String msgText = "Program kunne ikke downloades: "	+ e.getMessage();
			JOptionPane.showMessageDialog(null,msgText,"Fejl ved Download Live Horoscope",JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		finally {
			// Runs on every path, so the temp file is deleted and the dialog disposed even after a
			// failure.
			if (tmpDwnldFile.exists()) {
				try {
					Files.delete(tmpDwnldFile.toPath());
				}
				catch (IOException e) {
					ExceptionReporter.report(e);
				}
			}
			dlg.dispose();
		}

		String msgText = "Seneste offline version af Live Horoscope er downloadet til:\r\n"
				+ "        " + jarFileName + "\r\ni mappe:\r\n        " + applicationDir + ".\r\n"
				+ "Backup af nuv\u00e6rende version:\r\n"
				+ "        " + bakFileName;

		JOptionPane.showMessageDialog(null,msgText,"Download Live Horoscope",JOptionPane.INFORMATION_MESSAGE);
	}
	
	public static void downloadLiveHoroscopeBetaJar() {

		DownloadDialog dlg = DownloadDialog.getInstance();

		File applicationDir = LiveHoroscope.getInstance().getApplicationDir();
		String lhUrlPrefix = liveHoroscopeHref;
		String betaJarFileName = liveHoroscopeJarName.replace(".jar", "-beta.jar");

		File tmpDwnldFile = new File(applicationDir,"liveHoroscope-beta-jar.tmp");
		File betaJarFile = new File(applicationDir,betaJarFileName);

		try {
			URL url = new URL(lhUrlPrefix + "/" + betaJarFileName);
			dlg.addDownload(url,tmpDwnldFile);
			boolean success = dlg.showDownload();
			// A failed or missing download returns quietly, with no message shown; the finally
			// block still cleans up.
			if (!success || !tmpDwnldFile.exists()) return;

			// COPY_ATTRIBUTES carries the temp file's modified time over to the beta jar, and
			// REPLACE_EXISTING overwrites an earlier beta jar.
			Files.copy(tmpDwnldFile.toPath(), betaJarFile.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
		}
		catch (Exception e) {
			e.printStackTrace();
			return;
		}
		finally {
			if (tmpDwnldFile.exists()) {
				try {
					Files.delete(tmpDwnldFile.toPath());
				}
				catch (IOException e) {
					ExceptionReporter.report(e);
				}
			}
			dlg.dispose();
		}

		String msgText = "Beta version af Live Horoscope er downloadet til:\r\n"
						+ "        " + betaJarFileName + "\r\ni mappe:\r\n        " + applicationDir + ".";

		JOptionPane.showMessageDialog(null,msgText,"Download Live Horoscope",JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Copies through a 2048-byte buffer, closing both streams via try-with-resources. A failure is
	 * rethrown with both paths in the message and the cause attached.
	 */
	private static void copyFile(File srcFile, File dstFile) throws IOException {

		try {
			debug("copy(%s,%s)",srcFile,dstFile);
			try (InputStream is = new FileInputStream(srcFile)) {
				long length = 0;
				try (OutputStream os = new FileOutputStream(dstFile)) {
					byte[] data = new byte[2048];
					int cc;
					// read returns -1 at end of stream, which stops the loop; length totals the
					// bytes copied, for the debug line.
					while ((cc = is.read(data, 0, data.length)) > 0) {
						os.write(data,0,cc);
						length += cc;
					}
				}
				debug("copy(-,-) hasNext, copied %,d bytes",length);
			}
		}
		catch (IOException ioe) {
			debug("copy(-,-) failed: %s",ioe.getMessage());
			throw new IOException("Unable to copy from " + srcFile + " to " + dstFile, ioe);
		}
	}

	private static void debug(String format, Object... args) {

		// Output is printed only when this local flag is true.
		boolean debug = false;
		if (debug) {
			System.out.format("%s[%s]: %s%n"
					,InstallLiveHoroscopeJar.class.getName()
					,LocalTime.now()
					,String.format(format,args)
					);
		}
	}
}
