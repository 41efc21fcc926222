/*
 * Decides whether a newer program jar is available and downloads it into the application
 * directory. The check compares the local jar's file modification time with the Last-Modified
 * header from an HTTP HEAD request, and treats any unknown time as a reason to update. Both
 * download methods hand a URL and a temporary file to the dialog from
 * DownloadDialog.getInstance(), wait for it, and copy the temporary file over the target jar. A
 * finally block then deletes the temporary file and disposes the dialog. The release download also
 * keeps a one-time backup of the existing jar and reports success or failure in message dialogs,
 * while the beta download returns without any message on failure.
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

public class InstallLiveHoroscopeJar
{
    public static final String liveHoroscopeHref = "https://horoscope-downloads.example/liveHoroscope";
    public static final String liveHoroscopeJarName = "liveHoroscope.jar";
    /**
     * The month number is the index plus one, so the order must stay January to December; "Mar" is
     * at index 2 and becomes month 3.
     */
    private final static List<String> monthNameList = Arrays.asList("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec");
    /**
     * Matches only this fixed form: weekday, one- or two-digit day, month abbreviation, four-digit
     * year, two-digit hour, minute and second, then the literal GMT. Groups 2 to 7 feed the date
     * fields and the weekday group is ignored; any other shape leaves the time unset.
     */
    private final static Pattern LAST_MODIFIED_PATTERN = Pattern.compile("(\\w{3}), (\\d{1,2}) (\\w{3}) (\\d{4}) (\\d{2}):(\\d{2}):(\\d{2}) GMT");

    //**************************************************************************
    // Install Live Horoscope jar
    //**************************************************************************

    public static boolean isLiveHoroscopeJarDownloadUpdated() {
        // The local jar's time comes from copyFile, which rewrites the file and so stamps it with
        // the copy time, later than the server's time; after a download this therefore returns
        // false until the server file changes.
        Instant lastDownloaded = liveHoroscopeJarLastDownloaded();
        Instant lastUploaded = liveHoroscopeJarLastModifiedOnInternet();
        System.out.println("lastDownloaded: "+lastDownloaded);
        System.out.println("lastUploaded: " +lastUploaded);
        // True when the local jar is missing, the remote time could not be read, or the local time
        // is strictly earlier; equal times count as up to date.
        if ( lastDownloaded == null || lastUploaded == null || lastDownloaded.compareTo(lastUploaded) < 0 ) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A HEAD request fetches only headers, not the jar body; the result is null when the header is
     * absent, does not match the pattern, or an IOException occurs.
     */
    public static Instant liveHoroscopeJarLastModifiedOnInternet() {
        // Filled only by a successful parse; otherwise it stays null and null is returned.
        AtomicReference<Instant> instantRef = new AtomicReference<>();
        try {
            // This is the same address as liveHoroscopeHref + "/" + liveHoroscopeJarName but
            // written out, so changing those constants does not change it.
            URL url = new URL("https://horoscope-downloads.example/liveHoroscope/liveHoroscope.jar");
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            // With 5000 ms for connecting and for reading, an unreachable server costs about five
            // seconds per phase rather than blocking indefinitely.
            con.setConnectTimeout(5000);
            con.setReadTimeout(5000);
            con.setRequestMethod("HEAD");
            con.connect();
            String lastModified = con.getHeaderField("Last-Modified");
            if ( lastModified != null ) {
                Matcher matcher = LAST_MODIFIED_PATTERN.matcher(lastModified);
                if ( matcher.matches() ) {
                    int day = Integer.parseInt(matcher.group(2), 10);
                    int month = monthNameList.indexOf(matcher.group(3)) + 1;
                    int year = Integer.parseInt(matcher.group(4), 10);
                    int hour = Integer.parseInt(matcher.group(5), 10);
                    int minute = Integer.parseInt(matcher.group(6), 10);
                    int second = Integer.parseInt(matcher.group(7), 10);
                    LocalDateTime localDateTime = LocalDateTime.of(year, month, day, hour, minute, second);
                    // The header time is in GMT, so the fields are read as UTC; 07:28:00 GMT
                    // becomes the instant 07:28:00Z.
                    instantRef.set(localDateTime.toInstant(ZoneOffset.UTC));
                }
            }
            con.disconnect();

        } catch ( IOException ioe ) {
            // The failure is only printed; the caller gets null, which the update check treats as
            // needing an update.
            ioe.printStackTrace();
        }

        return instantRef.get();
    }

    /**
     * Uses the file's modification time as the download time; null when the jar is absent or the
     * path is a directory.
     */
    public static Instant liveHoroscopeJarLastDownloaded() {
        File applicationDir = LiveHoroscope.getInstance().getApplicationDir();
        File liveHoroscopeJarFile = new File(applicationDir, "liveHoroscope.jar");

        if ( liveHoroscopeJarFile.exists() && liveHoroscopeJarFile.isFile() ) {
            return Instant.ofEpochMilli(liveHoroscopeJarFile.lastModified());
        } else {
            return null;
        }
    }

    public static void downloadLiveHoroscopeJar() {
        System.out.println("*** downloadLiveHoroscopJar()");
        DownloadDialog dlg = DownloadDialog.getInstance();
        dlg.setIgnoreAlreadyDownloaded(false);
        File applicationDir = LiveHoroscope.getInstance().getApplicationDir();
        String lhUrlPrefix = liveHoroscopeHref;
        String jarFileName = liveHoroscopeJarName;
        // Yields "liveHoroscope-backup-401.jar", the same name jarBakFile builds two lines below.
        String jarBakFileName = liveHoroscopeJarName.replace(".jar", "-backup-401.jar");
        // The download lands in a temporary file, so the existing jar is replaced only after a
        // successful download.
        File tmpDwnldFile = new File(applicationDir, "liveHoroscope-jar.tmp");
        File jarFile = new File(applicationDir, jarFileName);
        File jarBakFile = new File(applicationDir, jarFileName.replace(".jar","-backup-401.jar" ));
        try {
            URL url = new URL(lhUrlPrefix + "/" + jarFileName);

            dlg.addDownload(url, tmpDwnldFile);
            boolean success = dlg.showDownload();
            debug("download done: success=%s", success);
            // Turning a failed download into an exception sends it through the same
            // report-and-message path as every other failure.
            if ( !success ) {
                throw new Exception("Unable to download " + url + " to " + tmpDwnldFile);
            }
            // the downloaded file may show up with a delay
            int waitSec = 10;
            // Polls once a second, at most ten times, so the wait is about ten seconds before
            // giving up.
            while ( !tmpDwnldFile.exists() && waitSec > 0 ) {
                waitSec--;
                System.out.println("*** Unable to find temporary download file: " + tmpDwnldFile);
                Thread.sleep(1000);
            }
            if ( !tmpDwnldFile.exists() ) {
                throw new Exception("Unable to find temporary download file "+tmpDwnldFile);
            } else {
                debug("tmpDownloadFile: %s exists=%s", tmpDwnldFile, tmpDwnldFile.exists());
            }
            // A backup is made only when none exists, so the first jar found is kept and later
            // downloads never overwrite it.
            if ( jarFile.exists() && !jarBakFile.exists() ) {
                copyFile(jarFile, jarBakFile);
            }
            // copyFile creates or truncates jarFile and writes it anew, which sets its
            // modification time to now.
            copyFile(tmpDwnldFile, jarFile);
        }
        catch ( Exception e )
        {
            // Any failure, including an interrupted sleep, is reported and shown in a Danish
            // message box, then the method ends; the finally block still runs before the return.
            ExceptionReporter.report(e);
            JOptionPane.showMessageDialog(null,
                                          "Program kunne ikke downloades: " + e.getMessage(),
                                          "Fejl ved Download Live Horoscope",
                                          JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        finally {
            // Runs on success and failure alike, so the temporary file does not remain; an error
            // while deleting it is only reported.
            if ( tmpDwnldFile.exists() ) {
                try {
                    Files.delete(tmpDwnldFile.toPath());
                }
                catch ( IOException ioe ) {
                    ExceptionReporter.report(ioe);
                }
            }
            dlg.dispose();
        }
        // Reached only when no exception occurred; it names the backup file whether or not this
        // run created it.
        JOptionPane.showMessageDialog(null,
                                      "Seneste offline version af Live Horoscope er downloadet til:\r\n        " +
                                              jarFileName + "\r\n" +
                                              "i mappe:\r\n        " +
                                              applicationDir + ".\r\n" +
                                              "Backup af nuværende version:\r\n        " +
                                              jarBakFileName,
                                      "Download Live Horoscope",
                                      JOptionPane.INFORMATION_MESSAGE);
    }

    public static void downloadLiveHoroscopeBetaJar() {
        DownloadDialog dlg = DownloadDialog.getInstance();
        File applicationDir = LiveHoroscope.getInstance().getApplicationDir();
        String lhUrlPrefix = InstallLiveHoroscopeJar.liveHoroscopeHref;
        // Gives "liveHoroscope-beta.jar", a separate file, so the release jar and its backup are
        // left untouched.
        String jarFileName = InstallLiveHoroscopeJar.liveHoroscopeJarName.replace(".jar", "-beta.jar");
        File tmpDwnldFile = new File(applicationDir, "liveHoroscope-beta-jar.tmp");
        File jarFile = new File(applicationDir, jarFileName);
        try {
                dlg.addDownload(new URL(lhUrlPrefix + "/" + jarFileName), tmpDwnldFile);
                boolean success = dlg.showDownload();
                // A failed download or a missing temporary file ends the method with no message,
                // and there is no waiting loop here; the finally block still cleans up.
                if ( !success || !tmpDwnldFile.exists() )
                {
                    return;
                }
                // REPLACE_EXISTING overwrites an earlier beta jar, and COPY_ATTRIBUTES carries
                // over the temporary file's timestamps, which copyFile does not do.
                Files.copy(tmpDwnldFile.toPath(),
                           jarFile.toPath(),
                           StandardCopyOption.REPLACE_EXISTING,
                           StandardCopyOption.COPY_ATTRIBUTES);
        }
        catch ( Exception e ) {
            // Exceptions are only printed here; no dialog is shown.
            e.printStackTrace();
            return;
        }
        finally {
            if ( tmpDwnldFile.exists() ) {
                try {
                    Files.delete(tmpDwnldFile.toPath());
                }
                catch ( IOException ioe ) {
                    ExceptionReporter.report(ioe);
                }
            }
            dlg.dispose();
        }
        // Shown only after the copy completed.
        JOptionPane.showMessageDialog(null,
                                      "Beta version af Live Horoscope er downloadet til:\r\n        " +
                                              jarFileName + "\r\n" +
                                              "i mappe:\r\n        " +
                                              applicationDir + ".",
                                      "Download Live Horoscope",
                                      JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Streams srcFile into dstFile, creating or truncating dstFile; any IOException is rethrown
     * wrapped with both paths in the message.
     */
    private static void copyFile(File srcFile, File dstFile ) throws IOException {
        try {
            debug("copy(%s,%s)", srcFile, dstFile);
            try (InputStream is = new FileInputStream(srcFile) ){
                long totalCount = 0;
                try ( OutputStream os = new FileOutputStream(dstFile) ) {
                    // Copies in 2048-byte chunks until read returns -1 at end of file; a 5000-byte
                    // file goes as 2048, 2048 and 904 bytes, and totalCount is a long so sizes
                    // over 2 GB still add up.
                    byte[] data = new byte[2048];
                    int cc;
                    while ( (cc=is.read(data, 0, data.length)) > 0) {
                        os.write(data, 0, cc);
                        totalCount = totalCount + cc;
                    }
                }
                // Logged after the output stream has been closed by its try block.
                debug("copy(-,-) done, copied %,d bytes", totalCount);
            }
        }
        catch ( IOException ioe ) {
            debug("copy(-,-) failed: %s", ioe.getMessage());
            throw new IOException("Unable to copy from "+srcFile + " to " + dstFile, ioe);
        }
    }

    private static void debug(String format, Object... args)
    {
        // The constant false condition keeps this from printing, and because String.format sits
        // inside it, no message is ever formatted.
        if ( false ) System.out.format("%s[%s]: %s%n",
                                       InstallLiveHoroscopeJar.class.getName(),
                                       LocalTime.now(),
                                       String.format(format,args));
    }

}
