/*
 * Keeps the ten most recent reported exceptions in a static list. Each report rewrites the whole
 * exceptions file in the default horoscope directory with a header and every stored timestamp and
 * stack trace.
 */
package dk.welbetia.liveHoroscope.util;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

public class ExceptionReporter {
  private final static int MAX_SIZE = 10;
  private final static List<ExceptionReport> exceptions = new ArrayList<>();
  
  public static void report(Exception e) {
    synchronized (exceptions) {
      // Drops the oldest first. With 10 stored, one is removed and the new one added, which leaves
      // 10.
      while (exceptions.size() >= MAX_SIZE) {
        exceptions.remove(0);
      }
      exceptions.add(new ExceptionReport(e));
      File horoscopeDir = LiveHoroscope.getDefaultHoroscopeDir();
      File exceptionsFile = new File(horoscopeDir, "live-horoscope-exceptions.txt");
      // PrintStream(File) truncates or creates the file, so it always holds the current list.
      try (PrintStream out = new PrintStream(exceptionsFile)) {
        out.println("Exceptions of Live Horoscope. Version: 401 (" + LiveHoroscope.APP_BUILD_DATE + ")");
        exceptions.forEach((report) -> {
          out.print(report.time);
          out.print(": ");
          report.exception.printStackTrace(out);
        });
      } catch (IOException ex) {
        ex.printStackTrace();
      }
    }
  }
  
  /**
   * Returns the shared list itself, not a copy.
   */
  public static Iterable<ExceptionReport> visitExceptionReports() {
    return exceptions;
  }
  
  public static class ExceptionReport {
    public LocalDateTime time;
    public Exception exception;
    
    public ExceptionReport(Exception exception) {
      time = LocalDateTime.now();
      this.exception = exception;
    }
  }
}
