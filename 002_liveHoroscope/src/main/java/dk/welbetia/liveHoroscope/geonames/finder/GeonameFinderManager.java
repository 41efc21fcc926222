/*
 * Builds and serves per-country place-name search indexes made from GeoNames country dumps.
 * getGeonameFinder returns a cached RandomFileGeonameNameFinder, or opens one from an index file
 * already on disk. It returns empty if the country is still queued or has no file.
 * requestFinderFileCreation queues a country code and starts a worker thread that handles the
 * queue head first: it downloads the zip, parses populated-place rows into two parallel lists
 * sorted by locale collation, writes a tab-separated index and then notifies listeners. Removal
 * closes and evicts the cached finder and deletes the country's files, and it is refused while
 * that country is queued.
 */
package dk.welbetia.liveHoroscope.geonames.finder;

import dk.welbetia.liveHoroscope.geonames.CountryCode;
import dk.welbetia.liveHoroscope.install.InstallGeonamesData;
import dk.welbetia.liveHoroscope.util.ExceptionReporter;
import dk.welbetia.liveHoroscope.util.LogReporter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.text.Collator;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;

public class GeonameFinderManager {
	
	private static final String CHARSET = "UTF-8";
	private static final String LINEBREAK = "\n";
	/**
	 * 100 << 20 is 104,857,600 bytes (100 MiB), compared against the server's int content length.
	 */
	private static final long MAX_DOWNLOAD_FILE_SIZE = 100 << 20;
	/**
	 * Written into the index header line as "version=1.0".
	 */
	private static final int MAJOR_VERSION = 1;
	private static final int MINOR_VERSION = 0;
	/**
	 * Created lazily by getInstance, but the constructor is public, so separately constructed
	 * managers keep their own cache and queue.
	 */
	private static GeonameFinderManager instance;
	/**
	 * When true, out prints to standard output as well as forwarding to LogReporter.
	 */
	private boolean debugEnabled = true;
	/**
	 * Filled by getGeonameFinder and emptied per country by removeFinderFiles, which also closes
	 * the evicted finder.
	 */
	private Map<CountryCode, RandomFileGeonameNameFinder> finderMap;
	/**
	 * FIFO queue of pending countries; the head stays in the list until its creation attempt ends,
	 * so lookups and removal treat it as in progress.
	 */
	private List<CountryCode> requestList;
	/**
	 * Worker running the creation loop; the loop clears it under the manager's monitor when the
	 * queue is empty.
	 */
	private Thread thread;
	/**
	 * Called on the worker thread, not the caller's thread.
	 */
	private List<GeonameFinderFileListener> listeners;

	public GeonameFinderManager() {
		finderMap = new HashMap<>();
		requestList = Collections.synchronizedList(new ArrayList<>());
		listeners = new ArrayList<>();
	}

	public static GeonameFinderManager getInstance() {
		if (instance == null) {
			instance = new GeonameFinderManager();
		}
		return instance;
	}

	/**
	 * Lookup order matters: a queued country yields empty even if an older index file exists, so a
	 * file being rebuilt is not opened mid-write.
	 */
	public Optional<GeonameFinder> getGeonameFinder(CountryCode countryCode) throws GeonameFinderException {
		if (finderMap.containsKey(countryCode)) {
			return Optional.of(finderMap.get(countryCode));
		}
		if (requestList.contains(countryCode)) {
			return Optional.empty();
		}
		File finderFile = composeFinderFile(countryCode);
		if (finderFile.exists()) {
			RandomFileGeonameNameFinder finder = new RandomFileGeonameNameFinder(countryCode);
			finderMap.put(countryCode, finder);
			return Optional.of(finder);
		}
		return Optional.empty();
	}

	/**
	 * Synchronized on the same monitor the worker uses for its empty check, so a request either
	 * reaches the running worker or starts a new one. A duplicate code is not queued twice.
	 */
	public synchronized void requestFinderFileCreation(CountryCode countryCode) {
		if (countryCode == null) {
			throw new IllegalArgumentException(String.format("Missing countryCode (null)."));
		}
		if (!requestList.contains(countryCode)) {
			requestList.add(countryCode);
		}
		tryStartFileCreation();
	}

	/**
	 * Throws IllegalArgumentException while the country is queued; otherwise returns whether every
	 * matching file was confirmed gone.
	 */
	public boolean requestFinderFileRemoval(CountryCode countryCode) {
		if (countryCode == null) {
			throw new IllegalArgumentException(String.format("Missing countryCode (null)."));
		}
		if (requestList.contains(countryCode)) {
			throw new IllegalArgumentException(String.format("Country is being downloaded."));
		}
		boolean removed = removeFinderFiles(countryCode);
		return removed;
	}

	/**
	 * The cached finder is closed before deleting so its open file does not block deletion; any
	 * file whose name starts with the country code, such as "DK.zip" or "DK-finder-utf8-unix.txt",
	 * is removed.
	 */
	private boolean removeFinderFiles(CountryCode countryCode) {
		if (finderMap.containsKey(countryCode)) {
			RandomFileGeonameNameFinder finder = finderMap.get(countryCode);
			finderMap.remove(countryCode);
			finder.close();
		}
		List<File> deletedFiles = new ArrayList<>();
		for (File file : InstallGeonamesData.geonamesHomeDir.listFiles()) {
			if (file.getName().startsWith(countryCode.countryCodeName)) {
				if (!file.delete()) {
					JOptionPane.showMessageDialog(null, "Unable to delete " + file, "Error in Finder Manager", JOptionPane.ERROR_MESSAGE);
				}
				else {
					deletedFiles.add(file);
				}
			}
		}
		// Rechecks deleted files for up to 10 rounds with a 500 ms pause each, about 5 s at most;
		// even when all are gone on the first check, one pause still happens before the loop ends.
		int count = 10;
		while (deletedFiles.size() > 0 && count-- > 0) {
			for (int i = 0; i < deletedFiles.size(); ++i) {
				if (!deletedFiles.get(i).exists()) {
					deletedFiles.remove(i);
					// Steps back because remove(i) shifted the next element into slot i.
					--i;
				}
				else {
					JOptionPane.showMessageDialog(null, "Deleted file still exists" + deletedFiles.get(i), "Error in Finder Manager",
							JOptionPane.ERROR_MESSAGE);
				}
			}
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (deletedFiles.size() == 0)
			return true;
		else
			return false;
	}

	private void tryStartFileCreation() {
		// Starts a thread only for a non-empty queue and when no live worker exists.
		if (!requestList.isEmpty() && (thread == null || !thread.isAlive())) {
			thread = new Thread(geonameFinderFileCreateLoop(), "create-finder-file");
			thread.start();
		}
	}

	/**
	 * The head is read under the lock but processed outside it, so new requests can be queued
	 * during a long download.
	 */
	private Runnable geonameFinderFileCreateLoop() {
		return () -> {
			while (true) {
				CountryCode countryCode;
				synchronized (GeonameFinderManager.this) {
					if (requestList.isEmpty()) {
						thread = null;
						return;
					}
					countryCode = requestList.get(0);
				}
				if (createGeonameFinderFile(countryCode)) {
					fireFinderFileCreated(countryCode);
				}
				// A no-op when createGeonameFinderFile already removed the code in its finally
				// block.
				requestList.remove(countryCode);
			}
		};
	}

	private void fireFinderFileCreated(CountryCode countryCode) {
		listeners.forEach(l -> l.geonameFinderFileCreated(countryCode));
	}

	/**
	 * Runs three phases on a 0–300 progress scale, 100 units each. It returns false after
	 * reporting any failure or cancel; on every exit the finally block closes the monitor,
	 * dequeues the country and deletes leftover temp files.
	 */
	private boolean createGeonameFinderFile(CountryCode countryCode) {
		out("createFinderFile(" + countryCode + ") started");
		if (countryCode == null) {
			throw new IllegalArgumentException(String.format("Missing countryCode (null)"));
		}

		// Download
		final int downloadProgress = 0;
		final int sortProgress = 100;
		final int saveProgress = 200;
		final int doneProgress = 300;
		ProgressMonitor progressMonitor = null;

		File tmpGeonamesZipFile = null;
		File geonamesZipFile = null;

		// Sort
		Locale locale = Locale.getDefault();
		// The collator for the default locale orders the names list, and that locale's tag is
		// recorded in the index header.
		Comparator<Object> comparator = Collator.getInstance(locale);
		List<String> names = new ArrayList<>();
		List<Geoname> geonames = new ArrayList<>();

		// Save
		File tmpSaveFile = null;
		File saveFile = null;

		try {
			progressMonitor = new ProgressMonitor(null, "Create Geoname Finder File for " + countryCode, "Ready", 0, doneProgress);

			URL url = new URL("https://download.geonames.org/export/dump/" + countryCode + ".zip");
			out("  url=" + url);
			tmpGeonamesZipFile = new File(InstallGeonamesData.geonamesHomeDir + "/" + countryCode + ".tmp-zip");
			out("  tmpGeonamesZipFile=%s", tmpGeonamesZipFile);

			URLConnection conn = url.openConnection();
			// Returns -1 when the server sends no length; the size check then passes, but the
			// length comparison after the download rejects any non-matching byte count.
			int contentLength = conn.getContentLength();
			out("  contentLength=%,d (download start)", contentLength);
			if (contentLength > MAX_DOWNLOAD_FILE_SIZE) {
				throw new IOException(
						String.format("ContentLength %,d bytes exceeds maximum of %,d bytes.", contentLength, MAX_DOWNLOAD_FILE_SIZE));
			}

			int actualLength = 0;
			byte[] data = new byte[2048];
			try (InputStream is = conn.getInputStream()) {
				try (OutputStream os = new FileOutputStream(tmpGeonamesZipFile);) {
					int count;
					// Stops on end of stream or user cancel; the cancel is turned into an
					// IOException just after the streams close.
					while ((count = is.read(data, 0, data.length)) > 0 && !progressMonitor.isCanceled()) {
						if (actualLength == 0) {
							progressMonitor.setNote("Downloader bynavne fra " + url);
						}
						// Progress uses bytes written before this chunk, for example 512,000 of
						// 1,024,000 gives 50.
						progressMonitor.setProgress(downloadProgress + Math.min(100, (int) ((long) actualLength * 100 / contentLength)));
						actualLength += count;
						os.write(data, 0, count);
					}
				}
				if (progressMonitor.isCanceled()) {
					out("Download  afbrudt af bruger.");
					throw new IOException("Download  afbrudt af bruger.");
				}
				if (contentLength != actualLength) {
					out("Download %,d bytes, expected %,d.", contentLength, actualLength);
					throw new IOException(String.format("Download %,d bytes, expected %,d.", contentLength, actualLength));
				}
				// The download lands in a ".tmp-zip" file and is renamed only after its length
				// checks, so a partial download never replaces the previous zip.
				geonamesZipFile = new File(InstallGeonamesData.geonamesHomeDir + "/" + countryCode + ".zip");
				out("  geonamesZipFile=%s (download complete)", geonamesZipFile);
				if (geonamesZipFile.exists() && !geonamesZipFile.delete()) {
					throw new IOException(String.format("Unable to delete previous downloaded file %s.", geonamesZipFile));
				}
				if (!tmpGeonamesZipFile.renameTo(geonamesZipFile)) {
					throw new IOException(String.format("Unable to rename downloaded file %s to %s.", tmpGeonamesZipFile, geonamesZipFile));
				}
			}
			out("  actualLength=%,d", actualLength);

			try (ZipFile zipFile = new ZipFile(geonamesZipFile)) {
				// The dump text is expected as an entry named after the code, such as "DK.txt".
				ZipEntry zipEntry = zipFile.getEntry(countryCode + ".txt");
				if (zipEntry == null) {
					out("Zip entry %s.txt not found.", countryCode);
					throw new IOException(String.format("Zip entry %s.txt not found.", countryCode));
				}
				int minPopulation = minPopulation(countryCode, geonamesZipFile.length());

				// Progress estimate assuming the text is about ten times the download; counts
				// chars without line breaks, capped at 100 by Math.min.
				long expectedZipLength = 10 * contentLength;
				long actualZipLength = 0;
				int lineCount = 0;
				long timeStamp = 0;
				out("  reading zipFile: %s", geonames);
				boolean cancelled = false;
				boolean done = false;
				try (BufferedReader in = new BufferedReader(new InputStreamReader(zipFile.getInputStream(zipEntry), StandardCharsets.UTF_8))) {
					String line;
					cancelled = progressMonitor.isCanceled();
					while ((line = in.readLine()) != null && !cancelled) {
						++lineCount;
						if (actualZipLength == 0) {
							progressMonitor.setNote("Sorterer downloadede bynavne");
						}
						long nowTimeStamp = System.currentTimeMillis();
						if (nowTimeStamp > timeStamp + 1000) {
							out("  read %,d lines (%,d chars)", lineCount, actualZipLength);
							timeStamp = nowTimeStamp;
						}
						actualZipLength += line.length();
						progressMonitor.setProgress(sortProgress + Math.min(100, (int) (actualZipLength * 100 / expectedZipLength)));
						// A cheap filter before splitting; column 6 is checked exactly below
						// because "\tP\t" could also match another column.
						if (!line.contains("\tP\t")) {
							continue;
						}
						// Columns used: 0 id, 1 name, 2 fallback name, 3 comma-separated
						// alternates, 4/5 latitude/longitude, 6/7 feature class/code, 8 country,
						// 10/11 admin codes, 14 population, 17 time zone.
						List<String> group = split(line);
						int id = Integer.parseInt(group.get(0));
						String name = group.get(1);
						// The fallback name in column 2 is used without the capitalization check.
						if (!isCapitalizedIsoLatin1(name)) {
							name = group.get(2);
						}
						// Swaps in the stored string the collator finds equal, if any, so
						// duplicates share one instance.
						name = internalizeName(name, names, comparator);
						float latitude = Float.parseFloat(group.get(4));
						float longitude = Float.parseFloat(group.get(5));
						if (!group.get(6).equals("P"))
							continue;
						Feature feature = Feature.add(group.get(6) + "." + group.get(7));
						// A null feature is logged but the record is still kept.
						if (feature == null) {
							out("feature is null: [" + group.get(6) + "." + group.get(7) + "].");
						}
						if (!CountryCode.of(group.get(8)).equals(countryCode)) {
							out("Unexpected record [" + name + "] from [" + group.get(8) + "].");
							continue;
						}
						// A malformed number throws here and is caught by the Exception handler
						// below, abandoning the whole country with false.
						int population = Integer.parseInt(group.get(14));
						if (population < minPopulation)
							continue;
						ZoneId timezone;
						// Records with an unrecognised zone id are skipped, not failed.
						try {
							timezone = ZoneId.of(group.get(17));
						} catch (Exception e) {
							out("Unknown time zone: %s", group.get(17));
							continue;
						}
						CountryAdmin countryAdmin = CountryAdmin.get(group.get(8) + "." + group.get(10) + "." + group.get(11));
						if (countryAdmin == null) {
							out("countryAdmin is null: " + name + " (" + id + ") [" + group.get(8) + "." + group.get(10) + "." + group.get(11) + "].");
						}
						Geoname geoname = new Geoname(id, name, latitude, longitude, feature, countryAdmin, population, timezone);
						// Exact-string guard so one place is not inserted twice under the same
						// spelling from its alternates.
						Set<String> nameUsed = new HashSet<>();
						nameUsed.add(name);
						// Each place is inserted once per distinct qualifying name, so one geoname
						// can appear at several sorted positions.
						addGeoname(name, geoname, names, geonames, comparator);
						if (!group.get(3).isEmpty()) {
							for (String alternateName : group.get(3).split("[,]")) {
								if (isCapitalizedIsoLatin1(alternateName) && !nameUsed.contains(alternateName)) {
									alternateName = internalizeName(alternateName, names, comparator);
									nameUsed.add(alternateName);
									addGeoname(alternateName, geoname, names, geonames, comparator);
								}
							}
						}
					}
					// True only when the reader hit end of file rather than stopping for a cancel.
					done = (line == null);
					if (progressMonitor.isCanceled()) {
						throw new IOException("Sortering afbrudt af bruger.");
					}
				} finally {
					out("  read completed, lineCount: %,d, hasNext: %s, cancelled: %s", lineCount, done, cancelled);
				}
			} catch (Exception e2) {
				ExceptionReporter.report(e2);
				return false;
			} finally {
				out("  zipFile completed");
			}
			out("  names.size=%,d (sort completed)", names.size());
			out("  geonames.size=%,d", geonames.size());

			// The index is written to a temp file and copied to the final name only if writing was
			// not cancelled.
			tmpSaveFile = new File(InstallGeonamesData.geonamesHomeDir, countryCode + "-finder.tmp-txt");
			out("  tmpSaveFile=%s", tmpSaveFile);
			saveFile = composeFinderFile(countryCode);
			out("  saveFile=%s", saveFile);
			try (PrintStream out = new PrintStream(tmpSaveFile, CHARSET);) {
				String prefixParameterString = formatPrefixParameterString();
				// Header example: "# GeonameFinderIndex version=1.0 locale=en-US".
				out.format("# GeonameFinderIndex version=%d.%d %s%s", MAJOR_VERSION, MINOR_VERSION, prefixParameterString, LINEBREAK);
				// Both maps hold the first row index of a name or geoname id; later repeats are
				// written as "*" plus that index, e.g. "*5".
				Map<String, Integer> nameIndexMap = new HashMap<>();
				Map<Integer, Integer> geonameIndexMap = new HashMap<>();
				for (int i = 0; i < names.size() && !progressMonitor.isCanceled(); ++i) {
					if (i == 0) {
						progressMonitor.setNote("Gemmer søge indeks");
					}
					progressMonitor.setProgress(saveProgress + Math.min(100, (i * 100 / names.size())));
					String name = names.get(i);
					Geoname geoname = geonames.get(i);
					String nameText;
					if (nameIndexMap.get(name) != null) {
						nameText = "*" + nameIndexMap.get(name);
					} else {
						nameText = name;
						nameIndexMap.put(name, i);
					}
					String geonameText;
					if (geonameIndexMap.get(geoname.geonameId) != null) {
						geonameText = "*" + geonameIndexMap.get(geoname.geonameId);
					} else {
						geonameText = save(geoname);
						geonameIndexMap.put(geoname.geonameId, i);
					}
					// Row format: index, name or back reference, then the geoname fields or a back
					// reference, separated by tabs.
					out.print(i + "\t" + nameText + "\t" + geonameText + "\n");
				}
				if (progressMonitor.isCanceled()) {
					throw new IOException("Gem søge indeks afbrudt af bruger.");
				}
				if (saveFile.exists() && !saveFile.delete()) {
					throw new IOException(String.format("Tidligere Geonames Finder File %s kan ikke slettes.", saveFile));
				}
				// Copies rather than renames, then removes the temp file.
				copy(tmpSaveFile, saveFile);
				tmpSaveFile.delete();
			}
			out("  createFinderFile(%s) completed.", saveFile);
		} catch (IOException e) {
			e.printStackTrace();
			ExceptionReporter.report(e);
			JOptionPane.showMessageDialog(null, "Error: " + e, "Create Find File Error", JOptionPane.ERROR_MESSAGE);
			return false;
		} finally {
			progressMonitor.close();
			requestList.remove(countryCode);
			if (tmpGeonamesZipFile != null && tmpGeonamesZipFile.exists()) {
				tmpGeonamesZipFile.delete();
			}
			if (tmpSaveFile != null && tmpSaveFile.exists()) {
				tmpSaveFile.delete();
			}
		}
		return true;
	}

	/**
	 * Denmark and the listed countries keep every place, 0 included. Otherwise the threshold grows
	 * with zip size: a 12,000,000-byte zip gives 5000, and a 400,000-byte zip gives 1, which still
	 * drops places with population 0.
	 */
	private int minPopulation(CountryCode countryCode, long zipFileSize) {
		List<String> allCityCountryCodeNames = Arrays.asList("SE", "NO", "FI", "SY");
		if (countryCode.countryCodeName.equals("DK")) {
			return 0;
		}
		if (allCityCountryCodeNames.contains(countryCode.countryCodeName)) {
			return 0;
		}
		if (zipFileSize > 50000000) {
			return 10000;
		}
		if (zipFileSize > 10000000) {
			return 5000;
		}
		if (zipFileSize > 1000000) {
			return 1000;
		}
		if (zipFileSize > 500000) {
			return 500;
		}
		return 1;
	}

	/**
	 * Overwrites toFile with the exact bytes of fromFile in 2 KB chunks.
	 */
	private void copy(File fromFile, File toFile) throws IOException {
		try (InputStream is = new FileInputStream(fromFile)) {
			try (OutputStream os = new FileOutputStream(toFile);) {
				byte[] data = new byte[2048];
				int count;
				while ((count = is.read(data, 0, data.length)) > 0) {
					os.write(data, 0, count);
				}
			}
		}
	}

	/**
	 * Unlike String.split, keeps consecutive and trailing empty fields so column positions stay
	 * fixed, e.g. "a\t\tb\t" gives [a, "", b, ""].
	 */
	private List<String> split(String line) {
		List<String> list = new ArrayList<>();
		int beginIndex = 0;
		int endIndex;
		while ((endIndex = line.indexOf('\t', beginIndex)) >= 0) {
			list.add(line.substring(beginIndex, endIndex));
			beginIndex = endIndex + 1;
		}
		list.add(line.substring(beginIndex));
		return Collections.unmodifiableList(list);
	}

	private File composeFinderFile(CountryCode countryCode) {
		// The name starts with the country code, so removeFinderFiles deletes it too.
		return new File(InstallGeonamesData.geonamesHomeDir, countryCode + "-finder-utf8-unix.txt");
	}

	/**
	 * Eight tab-separated fields; feature and countryAdmin use their toString, printing "null"
	 * when absent.
	 */
	private String save(Geoname geoname) {
		StringBuilder sb = new StringBuilder();
		sb.append(geoname.geonameId);
		sb.append("\t").append(geoname.name);
		sb.append("\t").append(geoname.latitude);
		sb.append("\t").append(geoname.longitude);
		sb.append("\t").append(geoname.feature);
		sb.append("\t").append(geoname.countryAdmin);
		sb.append("\t").append(geoname.population);
		sb.append("\t").append(geoname.timezone.getId());
		return sb.toString();
	}

	/**
	 * Keeps names sorted by the collator with geonames as a parallel list. Within a run of equal
	 * names, the new place goes after entries it does not order before. Example: inserting "B"
	 * into [A, B, B, C] when its geoname orders between the two B entries gives index 2.
	 */
	private void addGeoname(String name, Geoname geoname, List<String> names, List<Geoname> geonames, Comparator<Object> comparator) {
		int index = Collections.binarySearch(names, name, comparator);
		if (index >= 0) {
			// scan for first occurrence of name
			for (; index > 0; --index) {
				if (!names.get(index - 1).equals(name))
					break;
			}
			// scan past equal names whose geoname does not order after this geoname
			for (; index < names.size(); ++index) {
				if (!equals(names.get(index), name, comparator))
					break;
				if (geoname.compareTo(geonames.get(index)) < 0)
					break;
			}
			names.add(index, name);
			geonames.add(index, geoname);
		} else {
			// binarySearch encodes a miss as -(insertionPoint) - 1, so this recovers the insertion
			// point.
			index = -(index + 1);
			names.add(index, name);
			geonames.add(index, geoname);
		}
	}

	/**
	 * An empty name is only logged; it is still searched and returned as is when no match exists.
	 */
	private String internalizeName(String name, List<String> names, Comparator<Object> comparator) {
		if (name.isEmpty()) {
			System.out.println("Name is empty??");
		}
		int index = Collections.binarySearch(names, name, comparator);
		if (index >= 0) {
			return names.get(index);
		}
		return name;
	}

	private boolean equals(String name1, String name2, Comparator<Object> comparator) {
		if (comparator.compare(name1, name2) == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Requires an uppercase first character and every character within the space-to-255 range.
	 */
	private boolean isCapitalizedIsoLatin1(String string) {
		if (string.isEmpty()) {
			return false;
		}
		if (!Character.isUpperCase(string.charAt(0))) {
			return false;
		}
		for (int i = 0; i < string.length(); ++i) {
			if (!isIsoLatin1(string.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	private boolean isIsoLatin1(char ch) {
		// Space is 32, so control characters below it and anything above 255 are rejected, while
		// DEL and 128–159 pass.
		if (' ' <= ch && ch <= 255) {
			return true;
		} else {
			return false;
		}
	}

	private String formatPrefixParameterString() {
		return String.format("locale=%s", Locale.getDefault().toLanguageTag());
	}

	/**
	 * Always forwards the raw format and arguments to LogReporter; formatted console output
	 * depends on debugEnabled.
	 */
	protected void out(String format, Object... args) {
		if (debugEnabled) {
			System.out.println(getClass().getName() + "[" + LocalTime.now() + "]: " + String.format(format, args));
		}
		LogReporter.report(format, args);
	}

}
