/*
 * Keeps the latest 50 formatted log messages in memory, in arrival order, and on each report
 * rewrites all of them, with timestamps, to a logs file in the default horoscope directory.
 * Callers read the same list through visitLogReports.
 */
package dk.welbetia.liveHoroscope.util;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

public class LogReporter
{
    private final static int MAX_SIZE = 50;
    private final static List<LogReport> logs = new ArrayList<>();

    public static class LogReport
    {
        public LocalDateTime time = LocalDateTime.now();
        public String log;

        public LogReport(String format, Object[] args)
        {
            // The message is formatted once, here. A format that does not match its arguments
            // throws an IllegalFormatException out of report before the entry is added.
            this.log = String.format(format, args);
        }
    }

    // Keeps the latest MAX_SIZE log lines and rewrites them all to the logs file.
    public static void report(String format, Object ... args)
    {
        synchronized(logs)
        {
            // The test uses >= so that at most 50 entries remain after the new one is added.
            while(logs.size() >= MAX_SIZE)
                logs.remove(0);
            
            logs.add(new LogReport(format, args));

            File horoscopeDir = LiveHoroscope.getDefaultHoroscopeDir();
            File logsFile = new File(horoscopeDir, "live-horoscope-logs.txt");
            // The file is truncated and fully rewritten on every call, so it holds only the
            // retained entries.
            try(PrintStream out = new PrintStream(logsFile))
            {
                out.println("Logs of Live Horoscope. Version: 424 ("
                    + LiveHoroscope.APP_BUILD_DATE + ")");
                logs.forEach(report ->
                    {
                        out.print(report.time);
                        out.print(": ");
                        out.print(report.log);
                        out.println();
                    });
            }
            catch(IOException ioException)
            {
                // write failures are ignored
            }
        }
    }

    public static Iterable<LogReport> visitLogReports()
    {
        // Returns the backing list itself, ordered oldest first.
        return logs;
    }
}
