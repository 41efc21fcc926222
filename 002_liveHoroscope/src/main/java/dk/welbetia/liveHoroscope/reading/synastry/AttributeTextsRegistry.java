package dk.welbetia.liveHoroscope.reading.synastry;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JOptionPane;

/**
 * Attribute texts for synastry readings.
 * <p/>
 * Read all synastry attribute texts into a map keyed by the interpretation
 * rule.
 * <p/>
 * Each attribute text starts with a line holding the rule in brackets,
 * followed by the text lines. A line starting with <code>#</code> ends the
 * current text.
 * <p/>
 * EXAMPLE:
 * A rule of the form
 * <pre>
 *   [name1=fire&name2=fire]
 * </pre>
 * is looked up by
 * <pre>
 *   get("name1&name2", "fire", "fire")
 * </pre>
 */
public class AttributeTextsRegistry {

  /**
   * Keys are the rule text between the brackets, lowercased; values are the trimmed text that
   * follows the rule.
   */
  private final Map<String, String> readingAttributeMap;

  public AttributeTextsRegistry(File attributeTextsFile) throws IOException {
    this.readingAttributeMap = parseAttributeTexts(attributeTextsFile);
  }

  public boolean containsEntry(String name, String value) {
    name = name.toLowerCase();
    value = value.toLowerCase();

    boolean result =
      readingAttributeMap.containsKey(name + "=" + value) ||
      readingAttributeMap.containsKey(name + "=*");
    verbose("containsEntry(%s, %s)= %s", name, value, result);

    return result;
  }

  public String get(String name, String... value) {
    String result = null;
    name = name.toLowerCase();

    // Each '&'-separated part of the name is paired by position with one value.
    String[] rules = name.split("[&]");
    if (rules.length != value.length) {

      // A mismatch asks the user: Cancel aborts the whole reading by throwing, while OK or closing
      // the dialog returns null.
      int response = JOptionPane.showConfirmDialog(null,
        "Forkert antal argumenter",
        "Fejl i tydningsregel",
        JOptionPane.OK_CANCEL_OPTION,
        JOptionPane.WARNING_MESSAGE);

      if (response == JOptionPane.CANCEL_OPTION) {
        throw new RuntimeException("Tydning afbrudt.");
      } else {
        return null;
      }

    }

    String key = "";
    for (int i = 0; i < rules.length; i++) {
      if (i > 0) {
        key += '&';
      }
      // Example: get("Name1&Name2", "Fire", "fire") builds "name1=fire&name2=fire". No spaces are
      // added, so a rule written with spaces around '&' never matches.
      key += rules[i] + "=" + value[i].toLowerCase();
    }
    verbose("_get: key= %s%n", key);

    if (readingAttributeMap.containsKey(key)) {
      result = readingAttributeMap.get(key);
    } else if (rules.length == 1 && readingAttributeMap.containsKey(rules[0] + "=*")) {
      result = readingAttributeMap.get(rules[0] + "=*");
    }
    verbose("_get(%s, -)= %s", name, result);

    return result;
  }


  private Map<String, String> parseAttributeTexts(File file) throws IOException {
    Map<String, String> map = new TreeMap<>();
    try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
      String key = null;
      StringBuilder sb = new StringBuilder();

      for (String line; (line = r.readLine()) != null;) {
        line = line.trim();

        // Lines after a '#' are dropped until the next '[' line, because the key is null by then.
        if (line.startsWith("#")) {
          // Comment line - ends any current text
          if (key != null) {
            // "Collect" previous key-text pair
            if (map.containsKey(key)) {
              // A rule defined twice makes the whole file fail to load.
              throw new IOException("Key [" + key + "] is defined twice.");
            } else {
              map.put(key, sb.toString().trim());
              key = null;
              sb.setLength(0);
            }
          }

        } else if (line.startsWith("[")) {
          // New section
          if (key != null) {
            // "Collect" previous key-text pair
            if (map.containsKey(key)) {
              throw new IOException("Key [" + key + "] is defined twice.");
            } else {
              map.put(key, sb.toString().trim());
              key = null;
              sb.setLength(0);
            }
          }
          int i = line.indexOf("]");
          if (i < 0) {
            throw new IOException("Missing ']' in line: " + line);
          } else {
            // Text after ']' on the same line is ignored. The key is lowercased to match the
            // lowercased lookups.
            key = line.substring(1, i).trim().toLowerCase();
            sb.setLength(0);
          }

        } else {
          if (key != null) {
            // Lines are trimmed and joined with CRLF. Blank lines inside a text are kept, and
            // leading or trailing ones are removed when the text is stored.
            sb.append(line + "\r\n");
          }
        }
      }

      // The last text needs no closing '#' line.
      if (key != null) {
        // "Collect" last key-text pair
        if (map.containsKey(key)) {
          throw new IOException("Key [" + key + "] is defined twice.");
        } else {
          map.put(key, sb.toString().trim());
          key = null;
          sb.setLength(0);
        }
      }

    }

    return map;
  }

  private void verbose(String format, Object... args) {
  }


}
