/*
 * Queues URL and target-file pairs and fetches them one at a time on a single background daemon
 * thread. That thread drains the queue and ends when it is empty, and the next addDownload starts
 * a new one. Each file is streamed into a sibling "_downloading" file and renamed into place only
 * after a complete read. Other threads poll progress through the volatile current entry and byte
 * count.
 */
package dk.welbetia.liveHoroscope.update;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

/**Simple download manager that continues to download files on a separate thread until there are no more files
 * to download. Thereafter a new download will again create a separate thread.
 */
public class DownloadManager {
  private List<Entry> entries;
  private Semaphore downloadLock;
  private Thread downloadThread;
  /**
   * Set and cleared inside the entries lock, so isCompleted never sees an empty queue while a file
   * is still being fetched.
   */
  private volatile Entry entry;
  private volatile long count;
  
  public DownloadManager() {
    entries = new ArrayList<Entry>();
    downloadLock = new Semaphore(1);
  }

  public void addDownload(URL url, File downloadFile) {
    synchronized (entries) {
      entries.add(new Entry(url, downloadFile));
    }
    // The semaphore makes the alive-check and thread start one step among concurrent callers, so
    // at most one worker is started at a time.
    try { downloadLock.acquire(); } catch (InterruptedException e) { e.printStackTrace(); }
    if (downloadThread == null || !downloadThread.isAlive()) {
      downloadThread = new Thread(() -> download() );
      downloadThread.setDaemon(true);
      downloadThread.start();
    }
    downloadLock.release();
  }
  
  public boolean isCompleted() {
    synchronized (entries) {
      return entry == null && entries.isEmpty();
    }
  }
  
  public String getCurrentDownloadUrl() {
    return entry != null ? entry.url.toString() : null;
  }
  
  
  public long getCurrentDownloadByteCount() {
    return count;
  }
  
  private void download() {
    while (true) {
      synchronized (entries) {
        if (entries.isEmpty()) {
          entry = null;
          return;
        }
        // Takes the oldest request first, which gives FIFO order.
        entry = entries.remove(0);
      }
      doDownload(entry.url, entry.downloadFile);
    }
  }
  
  private void doDownload(URL url, File downloadFile) {
    count = 0;
    // downloadFile must have a parent directory, because the temporary file is created in that
    // directory.
    File temporaryFile = new File(downloadFile.getParentFile(), downloadFile.getName() + "_downloading");
    try {
      try (InputStream is = url.openStream()) {
        // Runs only after the connection opened, so a failed request creates no directories.
        if (!downloadFile.getParentFile().exists()) downloadFile.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(temporaryFile)) {
          byte[] data = new byte[2048];
          int len;
          while ((len = is.read(data)) > 0) {
            os.write(data, 0, len);
            count += len;
          }
        }
      } catch (IOException ex) {
        ex.printStackTrace();
        return;
      }
      if (downloadFile.exists()) downloadFile.delete();
      temporaryFile.renameTo(downloadFile);
    }
    finally {
      // Removes partial data after a failed read or write. After a successful rename the temporary
      // file no longer exists.
      if (temporaryFile.exists()) {
        temporaryFile.delete();
      }
    }
  }
  
  public class Entry {
    public final URL url;
    public final File downloadFile;
    
    public Entry(URL url, File downloadFile) {
      this.url = url;
      this.downloadFile = downloadFile;
    }
  }
}
