/*
 * Looks up place names and full place records in a per-country tab-separated text file by reading
 * it at byte offsets instead of loading it whole. The constructor opens the file, and initialize
 * reads the header's locale and the last line's index to set size and seed the offset cache with
 * the first and last lines. Every lookup goes through getLineByIndex, which narrows a byte range
 * by interpolation and then scans line by line, while readIndexLine records each line's start
 * offset and its successor's in indexOffsetMap. indexOf binary-searches names through getName with
 * the locale's Collator, so it assumes lines are in that order. The public lookups share one file
 * pointer and the cache, which is why they are synchronized.
 */
package dk.welbetia.liveHoroscope.geonames.finder;

import dk.welbetia.liveHoroscope.geonames.CountryCode;
import dk.welbetia.liveHoroscope.install.InstallGeonamesData;
import dk.welbetia.liveHoroscope.util.ExceptionReporter;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.text.Collator;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class RandomFileGeonameNameFinder implements GeonameFinder {

	/**
	 * Cap on cached offsets; once reached, putIndexOffset resets the cache to just the first and
	 * last line.
	 */
	private static final int MAP_LIMIT = 2000;

	private final Charset charset;
	private final File geonamesFinderFile;
	private final RandomAccessFile finderFile;
	private CountryCode countryCode;
	private Locale locale;
	private Collator collator;
	/**
	 * Index of the last line plus one, read from the file's final line.
	 */
	private int size;
	/**
	 * First byte after the header line; with maxOffset (the file length) it bounds the
	 * interpolation search.
	 */
	private long minOffset;
	private long maxOffset;

	/**
	 * Maps a line index to the byte offset where that line starts.
	 */
	private Map<Integer, Long> indexOffsetMap = new HashMap<>();

	private boolean debugEnabled = false;

	public RandomFileGeonameNameFinder(CountryCode countryCode) {
		this.countryCode = countryCode;
		this.geonamesFinderFile = new File(InstallGeonamesData.geonamesHomeDir,
				countryCode.toString() + "-finder-utf8-unix.txt");
		try {
			this.finderFile = new RandomAccessFile(geonamesFinderFile, "r");
			this.charset = Charset.forName("UTF-8");
			initialize();
		} catch (IOException e) {
			GeonameFinderException finderException = new GeonameFinderException(e,
					"Unable to open Geonames Finder File: %s", geonamesFinderFile);
			ExceptionReporter.report(finderException);
			throw finderException;
		}
	}

	@Override
	public CountryCode getCountryCode() {
		return countryCode;
	}

	@Override
	public Locale getLocale() {
		return locale;
	}

	@Override
	public int size() {
		return size;
	}

	@Override
	public synchronized String getName(int index) {
		String name;
		try {
			String line = getLineByIndex(index);
			// Field 1 is the name, or "*N" pointing to line N; references are followed recursively
			// until a plain name is found.
			name = line.split("[\t]")[1];
			if (!name.startsWith("*"))
				return name;

			debug("cityNameRef: %s", name);
			return getName(Integer.parseInt(name.substring(1)));
		} catch (IOException e) {
			e.printStackTrace();
			ExceptionReporter.report(e);
			throw new RuntimeException("Unable to getName(" + index + ")", e);
		}
	}

	@Override
	public synchronized Geoname getGeoname(int index) {
		Geoname geoname;
		try {
			String line = getLineByIndex(index);
			String[] word = line.split("[\t]");
			// Field 2 is either the geoname id or a "*N" reference; only non-reference lines carry
			// fields 3 to 9.
			String _name = word[2];
			if (_name.startsWith("*")) {
				debug("geoNameRef: %s", _name);
				return getGeoname(Integer.parseInt(_name.substring(1)));
			}

			int id = Integer.parseInt(word[2]);
			String name = word[3];
			float latitude = Float.parseFloat(word[4]);
			float longitude = Float.parseFloat(word[5]);

			Feature feature = Feature.add(word[6]);
			CountryAdmin countryAdmin = CountryAdmin.get(word[7]);
			long population = Integer.parseInt(word[8]);
			ZoneId timezone = ZoneId.of(word[9]);

			geoname = new Geoname(id, name, latitude, longitude, feature, countryAdmin, population, timezone);

			return geoname;
		} catch (IOException e) {
			e.printStackTrace();
			ExceptionReporter.report(e);
			throw new RuntimeException("Unable to getName(" + index + ")", e);
		}
	}

	@Override
	public synchronized int indexOf(String cityName) {
		int minIndex = 0;
		String minCityName = getName(minIndex);
		int maxIndex = size - 1;
		String maxCityName = getName(maxIndex);
		int count = 0;
		int comp;
		// A name sorting before or equal to the first one gives 0, and one after the last gives
		// size, so results lie in 0..size.
		int minCmp = compareTo(cityName, minCityName);
		if (minCmp < 0) {
			return 0;
		} else if (minCmp == 0) {
			return 0;
		}
		int maxCmp = compareTo(cityName, maxCityName);
		if ((comp = compareTo(cityName, maxCityName)) >= 0) {
			if (maxCmp > 0) {
				return size;
			} else if (maxCmp == 0) {
				// Equal to the last name: step back over equal neighbours so the first of any
				// duplicates is returned.
				int index = size - 1;
				while (index > 0 && compareTo(getName(index - 1), cityName) == 0) {
					index--;
				}
				return index;
			}
		}

		while (true) {
			debug("indexOf(%s) [%s .. %s]", cityName, minCityName, maxCityName);
			count++;

			int index = (minIndex + maxIndex) / 2;
			String getCityName = getName(index);
			comp = compareTo(getCityName, cityName);
			if (comp == 0) {
				// Duplicates are resolved to the lowest matching index.
				while (index > 0 && compareTo(getName(index - 1), cityName) == 0) {
					index--;
				}
				debug("Iteration count: %d", count);
				return index;
			}
			if (comp < 0) {
				minIndex = index;
				minCityName = getCityName;
			} else if (comp > 0) {
				maxIndex = index;
				maxCityName = getCityName;
			}

			if (maxIndex - minIndex > 1) {
				continue;
			}

			debug("Iteration count: %d", count);
			debug("minIndex: %d, maxIndex", count);

			// With the range down to adjacent lines and no collator match, maxIndex is the
			// insertion point; e.g. "A" at 4 and "C" at 5, searching "B", returns 5.
			if (minCityName.equals(cityName)) {
				return minIndex;
			}
			return maxIndex;
		}
	}

	@Override
	public void clear() {
		// Keeps only the two endpoint offsets, as putIndexOffset does when the cache is full.
		Long offsetFirst = indexOffsetMap.get(0);
		Long offsetLast = indexOffsetMap.get(size - 1);
		indexOffsetMap.clear();
		indexOffsetMap.put(0, offsetFirst);
		indexOffsetMap.put(size - 1, offsetLast);
	}

	private void initialize() throws IOException {
		String line = readLine();
		minOffset = finderFile.getFilePointer();
		maxOffset = geonamesFinderFile.length();
		for (String word : line.split("[ \t]")) {
			if (word.startsWith("locale=")) {
				this.locale = Locale.forLanguageTag(word.substring(word.indexOf("=") + 1));
				this.collator = Collator.getInstance(locale);
			}
		}
		if (locale == null || collator == null) {
			// Fallback when the header has no "locale=" entry.
			locale = Locale.forLanguageTag("da-DK");
			collator = Collator.getInstance(locale);
		}
		debug("Use locale: %s", locale);
		indexOffsetMap.put(0, minOffset);

		byte[] data = new byte[4096];
		// Reads the last 4096 bytes to find the start of the final line.
		finderFile.seek(finderFile.length() - data.length);
		int len;
		int read;
		for (len = 0; len < data.length && (read = finderFile.read(data, len, data.length - len)) > 0; len += read);
		int fromIndex = -1;
		// Starting at len-3 skips the trailing line break and the last byte, so the first break
		// found ends the previous line and fromIndex lands on the last line's first byte.
		for (int i = len - 3; i >= 0; i--) {
			if (isLineBreak((char) data[i])) {
				fromIndex = i + 1;
				break;
			}
		}
		line = new String(data, fromIndex, len - fromIndex, this.charset);
		String[] words = line.split("[ \t]", 2);
		this.size = Integer.parseInt(words[0]) + 1;
		// The last line's offset is the file length minus the bytes of that line.
		indexOffsetMap.put(size - 1, finderFile.length() - (len - fromIndex));
	}

	private String getLineByIndex(int index) throws IOException {
		debug("getLineByIndex(%d)", index);

		double ratio;
		long offset;

		long minOffset = this.minOffset;
		long maxOffset = this.maxOffset;
		int minIndex = 0;
		int maxIndex = size;

		// A cached offset is used directly, before the range check.
		if (indexOffsetMap.containsKey(index)) {
			debug("getLineByIndex(%d): known offset: %d", index, indexOffsetMap.get(index));
			finderFile.seek(indexOffsetMap.get(index));
			return readIndexLine();
		}
		if (index < 0 || index >= size) {
			throw new IOException("Illegal finder index: " + index);
		}

		while (true) {
			// The fraction is clamped to 0.25..0.75; e.g. index 100 in 0..1000 gives 0.1, raised
			// to 0.25, so each probe cuts off at least a quarter of the byte range.
			ratio = (index - minIndex) / (double) (maxIndex - minIndex);
			if (ratio < 0.25)
				ratio = 0.25;
			else if (ratio > 0.75)
				ratio = 0.75;

			offset = (long) (minOffset + ratio * (maxOffset - minOffset));
			finderFile.seek(offset);

			// Read to the beginning of the next line after the offset,
			// so that no line is read twice or pass by the expected index:
			skipToNextLine();
			offset = finderFile.getFilePointer();

			debug("ratio=%s minOff=%d off=%d maxOff=%d  minIndex=%d index=%d maxIndex=%d", ratio, minOffset, offset,
					maxOffset, minIndex, index, maxIndex);

			String line = readIndexLine();
			int lineIndex = Integer.parseInt(line.split("[\t]")[0]);
			if (lineIndex == index)
				return line;
			// readIndexLine leaves the pointer at the following line, so index lineIndex+1 is read
			// without another seek.
			if (lineIndex + 1 == index) {
				line = readIndexLine();
				return line;
			}
			if (lineIndex > index) {
				maxOffset = offset;
				maxIndex = lineIndex;
			} else if (lineIndex < index) {
				// The lower bound moves past the probed line, so the scan below starts on an
				// unread line.
				minOffset = finderFile.getFilePointer();
				minIndex = lineIndex;
			}
			// Stops probing once index is within 5 lines of either bound, e.g. minIndex 95 and
			// index 100.
			if (!(index - minIndex > 5 && maxIndex - index > 5))
				break;
		}

		// Linear scan from minOffset, reading at most maxIndex-minIndex lines.
		finderFile.seek(minOffset);
		for (int i = minIndex; i < maxIndex; i++) {
			String line = readIndexLine();
			int lineIndex = Integer.parseInt(line.split("[\t]")[0]);
			if (lineIndex == index)
				return line;
		}
		throw new IOException("Unable to find index " + index + " between " + minIndex + " and " + maxIndex);
	}

	private boolean skipToNextLine() throws IOException {
		int ch;
		while (true) {
			// Consumes up to and including the run of line-break bytes; returns false at end of
			// file.
			if (isLineBreak((char) (ch = finderFile.read())))
				return skipLineBreak();
			if (ch < 0)
				return false;
		}
	}

	private boolean skipLineBreak() throws IOException {
		int ch;
		while (true) {
			// Stops at the first non-break byte and steps back one so that byte is read next.
			if (!isLineBreak((char) (ch = finderFile.read()))) {
				finderFile.seek(finderFile.getFilePointer() - 1);
				return true;
			}
			if (ch < 0)
				return false;
		}
	}

	private String readIndexLine() {
		try {
			long beginOffset = finderFile.getFilePointer();
			// null signals reading at or past the end of the file.
			if (beginOffset >= finderFile.length()) {
				debug("readIndexLine: beginOffset out of range: %d]", beginOffset);
				return null;
			}

			String line = readLine();
			String[] word = line.split("[\t]", 2);
			int index = Integer.parseInt(word[0]);

			// Caching this line's start and the next line's start lets sequential reads and later
			// lookups skip the search.
			putIndexOffset(index, beginOffset);

			debug("readIndexLine: index: %d, line: [%s]", index, line);

			if (!indexOffsetMap.containsKey(index + 1)) {
				long endOffset = finderFile.getFilePointer();
				putIndexOffset(index + 1, endOffset);
			}

			return line;
		} catch (IOException | NumberFormatException e) {
			GeonameFinderException finderException = new GeonameFinderException(e, "Error in readIndexedLine");
			ExceptionReporter.report(finderException);
			throw finderException;
		}
	}

	private void putIndexOffset(int index, long offset) {
		// When full, the cache is cleared except for the endpoints and the offset being added is
		// dropped; if either endpoint is absent nothing changes.
		if (indexOffsetMap.size() >= MAP_LIMIT) {
			Long minOffset = indexOffsetMap.get(0);
			Long maxOffset = indexOffsetMap.get(size - 1);
			if (minOffset != null && maxOffset != null) {
				indexOffsetMap.clear();
				indexOffsetMap.put(0, minOffset);
				indexOffsetMap.put(size - 1, maxOffset);
			}
			return;
		}
		if (!indexOffsetMap.containsKey(index)) {
			indexOffsetMap.put(index, offset);
		}
	}

	private String readLine() throws IOException {
		byte[] data = new byte[256];
		int len = 0;
		int ch;
		// Raw bytes are collected and decoded as UTF-8 only at the end; CR and LF bytes never
		// occur inside UTF-8 multi-byte sequences, so scanning bytes is valid. Reaching end of
		// file before a break returns null and discards the bytes read.
		for (ch = finderFile.read(); !isLineBreak((char) ch); ch = finderFile.read()) {
			if (ch == -1) {
				return null;
			}
			if (len == data.length) {
				// Doubles the buffer when full, so lines of any length fit.
				data = Arrays.copyOf(data, data.length * 2);
			}
			data[len++] = (byte) ch;
		}
		skipLineBreak();
		return new String(data, 0, len, this.charset);
	}

	private int compareTo(String s1, String s2) {
		// Locale-aware ordering; the same comparison must match the order of names in the file for
		// indexOf to work.
		return collator.compare(s1, s2);
	}

	private boolean isLineBreak(char ch) {
		if (ch == '\n' || ch == '\r')
			return true;
		return false;
	}

	private void debug(String format, Object... args) {
		// Output is produced only when debugEnabled, which is false here.
		if (debugEnabled)
			System.out.format("DEBUG: %s%n", String.format(format, args));
	}
}
