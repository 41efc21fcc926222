/*
 * Loads a UTF-8 text file of bracketed headers, each followed by body lines, into a sorted map
 * once at construction, then answers lookups against it. A lookup lowercases the attribute name
 * and key and joins them as "name=key". If there is no exact entry, it falls back to a "name=*"
 * wildcard entry. For example, get("Sun.sign", "Aries") tries "sun.sign=aries" and then
 * "sun.sign=*".
 */
package dk.welbetia.liveHoroscope.reading.radix;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BiConsumer;

public class AttributeTextsRegistry {
	
	private final Map<String, String> readingAttributeMap;

	public AttributeTextsRegistry(File attributeTextsFile) throws IOException {
		this.readingAttributeMap = parseAttributeTexts(attributeTextsFile);
	}
	
	/**
	 * The exact entry wins over the wildcard; the result is false only when both entries are
	 * absent.
	 */
	public boolean containsEntry(String attributeName, String key) {
		attributeName = attributeName.toLowerCase();
		key = key.toLowerCase();
		boolean result = false;
		if (readingAttributeMap.containsKey(attributeName+"="+key)) result = true;
		else if (readingAttributeMap.containsKey(attributeName+"=*")) result = true;
		verbose("containsEntry(%s, %s)= %s", attributeName, key, result);
		return result;
	}

	/**
	 * Uses the same exact-then-wildcard order as containsEntry and returns null when neither entry
	 * exists.
	 */
	public String get(String attributeName, String key) {
		attributeName = attributeName.toLowerCase();
		key = key.toLowerCase();
		String result = null;
		if (readingAttributeMap.containsKey(attributeName+"="+key)) result = readingAttributeMap.get(attributeName+"="+key);
		else if (readingAttributeMap.containsKey(attributeName+"=*")) result = readingAttributeMap.get(attributeName+"=*");
		verbose("get(%s, %s)= %s", attributeName, key, result);
		return result;
	}

	public void forEach(BiConsumer<? super String, ? super String> action) {
		readingAttributeMap.forEach(action);
	}

	/**
	 * A "#" line closes the open entry and is itself dropped, and a "[" line closes the open entry
	 * and opens a new one. Other lines become body text, each ended with CRLF, and the trimmed
	 * body is stored. A key seen twice raises an IOException.
	 */
	private Map<String, String> parseAttributeTexts(File attributeTextsFile) throws IOException {
		Map<String, String> readingAttributeMap = new TreeMap<>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(attributeTextsFile),
				StandardCharsets.UTF_8))) {
			String key = null;
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.startsWith("#")) {
					if (key != null) {
						if (readingAttributeMap.containsKey(key))
							throw new IOException("Key [" + key + "] is defined twice.");
						readingAttributeMap.put(key, sb.toString().trim());
						key = null;
						sb.setLength(0);
					}
				} else if (line.startsWith("[")) {
					if (key != null) {
						if (readingAttributeMap.containsKey(key))
							throw new IOException("Key [" + key + "] is defined twice.");
						readingAttributeMap.put(key, sb.toString().trim());
						key = null;
						sb.setLength(0);
					}
					int pos = line.indexOf("]");
					if (pos < 0) throw new IOException("Missing ']' in line: " + line);
					// The key is the text between "[" and the first "]", trimmed and lowercased,
					// so file headers must already carry the "name=key" form that lookups build.
					key = line.substring(1, pos).trim().toLowerCase();
					sb.setLength(0);
				} else {
					// Lines before the first header, or after a "#" line until the next header,
					// are discarded because no key is open.
					if (key != null) sb.append(line).append("\r\n");
				}
			}
			// Stores the last entry at end of file, since no following header or "#" line closed
			// it.
			if (key != null) {
				if (readingAttributeMap.containsKey(key))
					throw new IOException("Key [" + key + "] is defined twice.");
				readingAttributeMap.put(key, sb.toString().trim());
				key = null;
				sb.setLength(0);
			}
		}
		return readingAttributeMap;
	}

	@SuppressWarnings("unused")
	private void verbose(String format, Object... args) {
	}
	
}
