/*
 * Appends timestamped lines to one report file kept in static state; open must run first to set
 * that file, delete any old copy and write a header line, and each later report call appends to
 * it.
 */
package dk.welbetia.liveHoroscope.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.time.LocalDateTime;
import java.time.LocalTime;

public class FileReporter {

	private static File file;
	
	public static void open(File file) {
		FileReporter.file = file;
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdir();
		}
		if (file.exists()) {
			file.delete();
		}
		report("# Report File: %s, Created: %s", file, LocalDateTime.now()); 
	}
	
	public static void report(String format, Object...args) {
		// Each call opens the file in append mode and closes it afterwards, so earlier lines are
		// kept; any exception, including a bad format string, goes to ExceptionReporter instead of
		// reaching the caller.
		try (PrintStream out = new PrintStream(new FileOutputStream(file, true))) {
			String report = String.format(format, args);
			out.format("%s: %s%n", LocalTime.now(), report);
		} catch (Exception e) {
			ExceptionReporter.report(e);
		}
	}
	
}
