/*
 * Loads a UTF-8 text file of bracketed keys and multi-line texts into a map once, at construction,
 * and then answers lookups for name/value pairs. The constructor runs the parser, and the map is
 * not changed afterwards. Both containsEntry and get lower-case their arguments, try the key
 * "name=value", and fall back to the wildcard key "name=*". A file entry such as [country=*]
 * therefore serves any country that has no exact entry of its own. The main method loads one file
 * and prints both lookups for a fixed list of keys.
 */
package dk.welbetia.liveHoroscope.reading;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

public class AttributeTextsRegistry {
    /**
     * Keys are the lower-cased text found between brackets in the file; values are the entry
     * texts, with lines joined by CRLF and the outer whitespace trimmed.
     */
    private final Map<String, String> chartAttributeMap;

    public AttributeTextsRegistry(File attributeTextsFile) throws IOException {
        this.chartAttributeMap = parseAttributeTexts(attributeTextsFile);
    }

    public boolean containsEntry(String name, String value) {
        name = name.toLowerCase();
        value = value.toLowerCase();
        // Stored values are never null, so this is true exactly when get returns text.
        return chartAttributeMap.containsKey(name + "=" + value) || chartAttributeMap.containsKey(name + "=*");
    }

    public String get(String name, String value) {
        name = name.toLowerCase();
        value = value.toLowerCase();
        // An exact match wins over the wildcard; e.g. get("Sun.Sign","Capricorn") tries
        // "sun.sign=capricorn", then "sun.sign=*", and otherwise returns null.
        if (chartAttributeMap.containsKey(name + "=" + value)) return chartAttributeMap.get(name + "=" + value);
        if (chartAttributeMap.containsKey(name + "=*"))        return chartAttributeMap.get(name + "=*");
        return null;
    }

    private Map<String, String> parseAttributeTexts(File file) throws IOException {
        Map<String, String> map = new TreeMap<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line;
            String key = null;
            StringBuilder sb = new StringBuilder();
            while ((line = in.readLine()) != null) {
                line = line.trim();
                // Lines are trimmed first, so an indented '#' or '[' still counts as a marker.
                if (line.startsWith("#")) {
                    // comment line: ends the current entry and is skipped
                    if (key != null) {
                        if (map.containsKey(key)) {
                            // A repeated key stops loading the whole file, rather than keeping
                            // either text.
                            throw new IOException("Key [" + key + "] is defined twice.");
                        } else {
                            map.put(key, sb.toString().trim());
                            // Value lines after a '#' and before the next '[' are dropped, because
                            // no entry is open until a new header appears.
                            key = null;
                            sb.setLength(0);
                        }
                    }

                } else if (line.startsWith("[")) {
                    // store previous entry, if any
                    if (key != null) {
                        if (map.containsKey(key)) {
                            throw new IOException("Key [" + key + "] is defined twice.");
                        } else {
                            map.put(key, sb.toString().trim());
                            key = null;
                            sb.setLength(0);
                        }
                    }
                    // start new entry
                    int index = line.indexOf("]");
                    if (index < 0) throw new IOException("Missing ']' in line: " + line);
                    // Only the text between '[' and the first ']' forms the key, and anything
                    // after ']' is ignored; e.g. "[ House=2 ] x" gives the key "house=2".
                    key = line.substring(1, index).trim().toLowerCase();
                    sb.setLength(0);

                } else { // value line
                    // Blank lines inside an entry are kept; leading and trailing ones vanish in
                    // the final trim.
                    if (key != null) sb.append(line + "\r\n");
                }
            }
            // store last entry, if any
            if (key != null) {
                // Without this step, the last entry of a file that does not end with '#' or '['
                // would be lost.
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

    public static void main(String[] args) {
        try {
            File file = new File("/home/user/LiveHoroscope/SkabelonTekster.txt");
            AttributeTextsRegistry registry = new AttributeTextsRegistry(file);
            String[] keys = {
                    "signList=capricorn",       "house=2",
                    "ac.sign=scorpio",          "mc.sign=virgo",
                    "sun.sign=capricorn",
                    "sun.saturn.aspect=saturn",
                    "mars.jupiter.aspect=*",    "country=denmark",              "country=sweden"
            };
            for (String key : keys) {
                // "mars.jupiter.aspect=*" splits into the name and "*", so it reads the wildcard
                // entry directly.
                String[] nameValue = key.split("=");
                String name = nameValue[0];
                String value = nameValue[1];

                System.out.println(name + "=" + value + ": " + registry.containsEntry(name, value));
                System.out.println(name + "=" + value + ": " + registry.get(name, value));
                System.out.println("  ----");
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
