package dk.welbetia.liveHoroscope.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Lists entries of the jar containing a class and reads text resources.
 */
public class JarSourceFiles {
  private JarSourceFiles() { }
  
  public interface PathFilter {
    boolean acceptPath(String path);
  }
  
  /** Returns the paths of the entries accepted by the filter in the jar containing the given class. */
  public static List<String> listJarClassFilePaths(Class<?> clazz, PathFilter filter) throws IOException {
    List<String> jarEntryPaths = new ArrayList<String>();
    // Locates this class file. The URL has protocol "jar" only when the class is loaded from a
    // jar; otherwise the list stays empty.
    URL jarUrl = clazz.getClassLoader().getResource(clazz.getName().replace(".", "/") + ".class");
    if (jarUrl != null && jarUrl.getProtocol().equals("jar")) {
      // Keeps everything up to and including "!/", e.g. "jar:file:/x/app.jar!/dk/a/B.class"
      // becomes "jar:file:/x/app.jar!/", the jar root.
      String jarPath = jarUrl.toString().substring(0, jarUrl.toString().indexOf("!/") + 2);
      URL url = new URL(jarPath);
      JarURLConnection jarConnection = (JarURLConnection)url.openConnection();
      JarFile jar = jarConnection.getJarFile();
      try {
        Enumeration<JarEntry> entries = jar.entries(); //gives ALL entries in jar
        while (entries.hasMoreElements()) {
          // Names include folder entries ending in "/", so the filter must reject those itself.
          String name = entries.nextElement().getName();
          if (filter.acceptPath(name)) {
            jarEntryPaths.add(name);
          }
        }
      } finally {
        jar.close();
      }
    }
    return jarEntryPaths;
  }

  /** Reads a text resource, ending each line with the given line break. */
  public static String readTextResource(Class<?> clazz, String resourcePath, Charset charset, String lineBreak) throws IOException {
    // A path without a leading "/" is resolved relative to the class package. A missing resource
    // gives null, and openStream then throws NullPointerException.
    URL textUrl = clazz.getResource(resourcePath);
    BufferedReader lineReader = new BufferedReader(new InputStreamReader(textUrl.openStream(), charset));
    try {
      StringBuilder sb = new StringBuilder();
      String line;
      while ((line = lineReader.readLine()) != null) {
        // readLine strips "\n", "\r\n" or "\r", so every line, the last one included, ends with
        // lineBreak instead.
        sb.append(line);
        sb.append(lineBreak);
      }
      return sb.toString();
    }
    finally {
      lineReader.close();
    }
  }
}
