/*
 * Reads a whole file as ISO-8859-1 at construction and turns each "$a" line into an ArgusNfiData
 * record. Each record gets the non-"$a" lines that follow it as comments. Lines before the first
 * record also attach to the first record, because the list is only cleared after a record is
 * built.
 */
package dk.welbetia.liveHoroscope.dataImport.argus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ArgusNfiFile {
  public final File file;
  private final List<ArgusNfiData> argusNfiDataList = new ArrayList<>();
  
  public ArgusNfiFile(File file) throws IOException {
    this.file = file;
    BufferedReader lineReader = new BufferedReader(
        new InputStreamReader(new FileInputStream(file), "ISO-8859-1"));
    try {
      String line;
      String dataLine = null;
      List<String> comments = new ArrayList<>();
      // Lines not starting with "$a" are collected as comments of the pending record
      while ((line = lineReader.readLine()) != null) {
        // A new record line first flushes the pending one together with the comments gathered
        // since it.
        if (line.startsWith("$a")) {
          if (dataLine != null) {
            argusNfiDataList.add(new ArgusNfiData(dataLine, comments));
            dataLine = null;
            comments.clear();
          }
          dataLine = line;
        } else {
          comments.add(line);
        }
      }
      // Flushes the last record, which no following "$a" line would trigger.
      if (dataLine != null) {
        argusNfiDataList.add(new ArgusNfiData(dataLine, comments));
        dataLine = null;
        comments.clear();
      }
    } finally {
      // Runs even when a malformed record throws, and that throw aborts the whole load.
      lineReader.close();
    }
  }
  
  public int size() {
    return argusNfiDataList.size();
  }

  public ArgusNfiData get(int index) {
    return argusNfiDataList.get(index);
  }

}
