package dk.welbetia.liveHoroscope.util;

import java.util.List;

public class Strings {
  private Strings() { }
  
  /**
   * Splits the string at each separator, keeping all empty parts.
   * <P>Please note that the String method split drops trailing empty parts.
   * 
   * @return String array with one more element than the number of separators
   */
  public static String[] split(String line, char separator) {
    // There is one more part than separators: "a,,b," gives "a", "", "b", "", and an empty line
    // gives one empty part.
    int wordCount = 1;
    {
      int index = 0;
      while ((index = line.indexOf(separator, index)) >= 0) { wordCount++; index++; }
    }

    String[] result = new String[wordCount];
    {
      int i = 0;
      int index = 0;
      int nextIndex;
      while ((nextIndex = line.indexOf(separator, index)) >= 0) {
        result[i++] = line.substring(index, nextIndex);
        index = nextIndex + 1;
      }
      if (i < result.length) result[i] = line.substring(index, line.length());
    }
    return result;
  }
  
  /**
   * An empty list gives "", and null elements are appended as "null".
   */
  public static String join(String separator, List<String> strings) {
    StringBuilder sb = new StringBuilder();
    boolean first = true;
    for (String string : strings) {
      if (first) {
        first = false;
      } else {
        sb.append(separator);
      }
      sb.append(string);
    }
    return sb.toString();
  }
}
