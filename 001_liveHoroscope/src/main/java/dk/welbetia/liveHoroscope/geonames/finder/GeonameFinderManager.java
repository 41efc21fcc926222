/*
 * Builds and caches per-country place-name search indexes from the public GeoNames country dumps,
 * through a single shared manager instance. Callers ask getGeonameFinder for a country; if no
 * index file exists yet, they call requestFinderFileCreation and register a listener. Requests
 * queue in requestList, and one background worker drains them one country at a time. For each
 * country the worker downloads the zip, parses populated places into two parallel lists kept
 * sorted by the default-locale collator, and writes a tab-separated index file. Listeners are told
 * on the worker thread, and only when a file was written successfully.
 */
package dk.welbetia.liveHoroscope.geonames.finder;

import dk.welbetia.liveHoroscope.geonames.CountryCode;
import dk.welbetia.liveHoroscope.install.InstallGeonamesData;
import dk.welbetia.liveHoroscope.util.ExceptionReporter;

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
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;

public class GeonameFinderManager {

    /**
     * Encoding for the index file written by the PrintStream; the zip text itself is read as UTF-8
     * through StandardCharsets.
     */
    private static final String CHARSET = "UTF-8";
    private static final String LINEBREAK = "\n";
    /**
     * Upper bound checked against the server-reported Content-Length before any bytes are
     * downloaded.
     */
    private static final long MAX_DOWNLOAD_FILE_SIZE = 100 * 1024 * 1024; // 100 MB
    /**
     * Written into the index header line together with MINOR_VERSION, giving "version=1.0".
     */
    private static final int MAJOR_VERSION = 1;
    private static final int MINOR_VERSION = 0;

    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static GeonameFinderManager instance;

    /**
     * Cache of finders already opened from existing index files, so each country's file is wrapped
     * only once.
     */
    private Map<CountryCode, GeonameFinder> finderMap = new HashMap<>();
    /**
     * Queue shared by calling threads and the worker thread; the head entry is the country being
     * built, and it stays queued until its build ends.
     */
    private List<CountryCode> requestList = Collections.synchronizedList(new ArrayList<CountryCode>());
    /**
     * Only set or cleared while holding the manager's monitor, in requestFinderFileCreation and in
     * the worker loop.
     */
    private Thread thread;
    /**
     * Copy-on-write list, so listeners can be added or removed while the worker thread is
     * iterating it to fire events.
     */
    private List<GeonameFinderFileListener> listeners = new CopyOnWriteArrayList<GeonameFinderFileListener>();
    
    public static GeonameFinderManager getInstance() {
	if (instance == null) {
	    instance = new GeonameFinderManager();
	}
	return instance;
    }

    /**
     * Returns an empty Optional both when a build is still pending and when no index file exists;
     * the caller tells these apart only by whether it has requested creation.
     */
    public Optional<GeonameFinder> getGeonameFinder(CountryCode countryCode) throws GeonameFinderException {
	if (finderMap.containsKey(countryCode)) {
	    return Optional.of(finderMap.get(countryCode));
	}
	if (requestList.contains(countryCode)) {
	    // File is already requested for creation.
	    // Client should add themself as GeonameFinderFileListener to
	    // be notified when file is created.
	    return Optional.empty();
	}
	// Reaching this point means the country is neither cached nor queued, so an index file left by
	// an earlier run is reused as is.
	File finderFile = composeFinderFile(countryCode);
	if (finderFile.exists()) {
	    GeonameFinder finder = new RandomFileGeonameNameFinder(countryCode);
	    finderMap.put(countryCode, finder);
	    return Optional.of(finder);
	}
	return Optional.empty();
    }

    /**
     * A country already queued is not added twice, but tryStartFileCreation still runs, so a dead
     * worker is restarted.
     */
    public synchronized void requestFinderFileCreation(CountryCode countryCode) {
	if (countryCode == null) {
	    throw new IllegalArgumentException(String.format("Missing countryCode (null)"));
	}
	if (!requestList.contains(countryCode)) {
	    requestList.add(countryCode);
	}
	tryStartFileCreation();
    }

    private void tryStartFileCreation() {
	// At most one worker thread is live at a time; a new one starts only when work is queued and
	// the previous worker has exited or never existed.
	if (!requestList.isEmpty() && (thread == null || !thread.isAlive())) {
	    thread = new Thread(geonameFinderFileCreateLoop(), "create-finder-file");
	    thread.start();
	}
    }

    private Runnable geonameFinderFileCreateLoop() {
	return () -> {
	    while (true) {
		CountryCode countryCode;
		// The empty check and the clearing of thread happen under the same lock as
		// requestFinderFileCreation. A request arriving just as the worker exits therefore either
		// is seen by this loop or starts a fresh thread.
		synchronized (GeonameFinderManager.this) {
		    if (requestList.isEmpty()) {
			thread = null;
			return;
		    }
		    countryCode = requestList.get(0);
		}
		// The slow download and parse run outside the lock, so new requests can be queued
		// meanwhile.
		if (createGeonameFinderFile(countryCode)) {
		    fireFinderFileCreated(countryCode);
		}
		// createGeonameFinderFile already removes the country in its finally block; this second
		// removal is then a no-op.
		requestList.remove(countryCode);
	    }
	};
    }

    private void fireFinderFileCreated(CountryCode countryCode) {
	listeners.forEach(l -> l.geonameFinderFileCreated(countryCode));
    }

    public void addGeonameFinderFileListener(GeonameFinderFileListener listener) {
	listeners.add(listener);
    }

    public void removeGeonameFinderFileListener(GeonameFinderFileListener listener) {
	listeners.remove(listener);
    }

    /**
     * Returns false after reporting any IOException and showing a dialog; returns true once the
     * index file has been copied into place. The three phases each move the progress monitor
     * through 100 units: download 0–100, parse and sort 100–200, save 200–300.
     */
    private boolean createGeonameFinderFile(CountryCode countryCode) {
	out("createFinderFile(" + countryCode + ") started");
	if (countryCode == null) {
	    throw new IllegalArgumentException(String.format("Missing countryCode (null)"));
	}
	int countryCodeDownloadLength = 100; // Progress range per phase.
	int phaseDownloadProgress = 0;
	int phaseSoertProgress = 1 * countryCodeDownloadLength;
	int phaseGemSoegeindexProgress = 2 * countryCodeDownloadLength;
	int countryCodePhaseProgress = 3 * countryCodeDownloadLength;
	ProgressMonitor monitor = null;
	File tmpGeonamesZipFile = null;
	File geonamesZipFile = null;
	Locale locale = Locale.getDefault();
	Comparator<Object> collator = Collator.getInstance(locale);
	List<String> names = new ArrayList<String>();
	List<Geoname> geonames = new ArrayList<Geoname>();
	File tmpSaveFile = null;
	File saveFile = null;
	try {
	    monitor = new ProgressMonitor(
		    null,
		    "Create Geoname Finder File for " + countryCode,
		    "Ready",
		    0,
		    countryCodePhaseProgress);
	    // Download geoname data.
	    URL url = new URL("https://download.geonames.org/export/dump/" + countryCode + ".zip");
	    out("  url=" + url);
	    tmpGeonamesZipFile = new File(InstallGeonamesData.geonamesHomeDir + "/" + countryCode + ".tmp-zip");
	    out("  tmpGeonamesZipFile=" + tmpGeonamesZipFile);
	    URLConnection conn = url.openConnection();
	    int contentLength = conn.getContentLength();
	    out("  contentLength=" + contentLength);
	    // A missing length reported as -1 passes this check; the later length comparison then
	    // fails once any bytes arrive.
	    if (contentLength > MAX_DOWNLOAD_FILE_SIZE) {
		throw new IOException(String.format("ContentLength %,d bytes exceeds maximum of %,d bytes.", contentLength, MAX_DOWNLOAD_FILE_SIZE));
	    }
	    int actualLength = 0;
	    byte[] data = new byte[2048];
	    try (InputStream input = conn.getInputStream()) {
		try (OutputStream output = new FileOutputStream(tmpGeonamesZipFile)) {
		    int count = 0;
		    while ((count = input.read(data, 0, data.length)) > 0 && !monitor.isCanceled()) {
			if (actualLength == 0) {
			    monitor.setNote("Downloader bynavne fra " + url);
			}
			// Example: contentLength 2,000,000 and 500,000 bytes already read give 500,000 × 100 /
			// 2,000,000 = 25. Min keeps the value at or below 100 within the phase.
			monitor.setProgress(phaseDownloadProgress + Math.min(countryCodeDownloadLength, actualLength * countryCodeDownloadLength / contentLength));
			actualLength += count;
			output.write(data, 0, count);
		    }
		}
		if (monitor.isCanceled()) {
		    throw new IOException("Download  afbrudt af bruger.");
		}
		// A short or cancelled stream leaves only the .tmp-zip file, which the finally block
		// deletes, so a truncated download never replaces the .zip.
		if (contentLength != actualLength) {
		    throw new IOException(String.format("Download %,d bytes, expected %,d.", actualLength, contentLength));
		}
		// Rename tmp file to .zip file.
		geonamesZipFile = new File(InstallGeonamesData.geonamesHomeDir + "/" + countryCode + ".zip");
		out("  geonamesZipFile=" + geonamesZipFile);
		if (geonamesZipFile.exists() && !geonamesZipFile.delete()) {
		    throw new IOException(String.format("Unable to delete previous downloaded file %s.", geonamesZipFile));
		}
		if (!tmpGeonamesZipFile.renameTo(geonamesZipFile)) {
		    throw new IOException(String.format("Unable to rename downloaded file %s to %s.", tmpGeonamesZipFile, geonamesZipFile));
		}
	    }
	    out("  actualLength=" + actualLength);
	    // Read zip file
	    try (ZipFile zipFile = new ZipFile(geonamesZipFile)) {
		// The archive must contain a text entry named after the country code, such as DK.txt
		// inside DK.zip.
		ZipEntry zipEntry = zipFile.getEntry(countryCode + ".txt");
		if (zipEntry == null) {
		    throw new IOException(String.format("Zip entry %s.txt not found.", countryCode));
		}
		// Uncompressed size is not known up front, so ten times the zip size serves as the
		// progress denominator. The Math.min below caps the phase at 100 if the estimate is too
		// low.
		int rowExpectedLength = 10 * contentLength; // Estimere unzipped længde.
		int rowActualLength = 0;
		try (BufferedReader in = new BufferedReader(
			new InputStreamReader(zipFile.getInputStream(zipEntry), StandardCharsets.UTF_8))) {
		    String line;
		    while ((line = in.readLine()) != null && !monitor.isCanceled()) {
			if (rowActualLength == 0) {
			    monitor.setNote("Sorterer downloadede bynavne");
			}
			rowActualLength += line.length();
			monitor.setProgress(phaseSoertProgress + Math.min(countryCodeDownloadLength, rowActualLength * countryCodeDownloadLength / rowExpectedLength));
			// Parse tab-separated record.
			if (line.contains("\tP\t")) { // Kun bynavne (kun interesserede i byernes plads).
			    // Column use below: 0 id, 1 name, 2 fallback name, 3 comma-separated alternates,
			    // 4/5 latitude/longitude, 6/7 feature class/code, 8 country code, 10/11 admin
			    // codes, 14 population, 17 time zone id.
			    List<String> group = split(line);
			    int id = Integer.parseInt(group.get(0));
			    String name = group.get(1);
			    if (!isCapitalizedIsoLatin1(name)) {
				name = group.get(2); // Fall back to the name in column 2.
			    }
			    // Replaces the name with the stored instance that collates equal, if any, so
			    // repeated names share one String object.
			    name = internalizeName(name, names, collator);
			    float latitude = Float.parseFloat(group.get(4));
			    float longitude = Float.parseFloat(group.get(5));
			    // The earlier contains check can match a tab-delimited "P" in any column; this
			    // test confirms it is the feature-class column.
			    if (group.get(6).equals("P")) { // feature class = P (bynavne).
				Feature feature = Feature.add(group.get(6) + "." + group.get(7));
				if (feature == null) {
				    out("feature is null: [" + group.get(6) + "." + group.get(7) + "].");
				}
				if (!CountryCode.of(group.get(8)).equals(countryCode)) {
				    // Uventet country code.
				    out("Unexpected record [" + name + "] from [" + group.get(8) + "].");
				} else {
				    int population = Integer.parseInt(group.get(14));
				    // Places with population 0 are dropped, except when building the DK index,
				    // where every populated place is kept.
				    if (population == 0 && !countryCode.countryCodeName.equals("DK")) {
					// Population ikke tilgænglig for denne bynavn (populated place).
					// Bynavnet springes over (undtagen for DK).
				    } else {
					ZoneId timezone = ZoneId.of(group.get(17));
					CountryAdmin countryAdmin = CountryAdmin.get(group.get(8) + "." + group.get(10) + "." + group.get(11));
					if (countryAdmin == null) {
					    out("countryAdmin is null: " + name + " (" + id + ") [" + group.get(8) + "." + group.get(10) + "." + group.get(11) + "].");
					}
					Geoname geoname = new Geoname(
						id, name, latitude, longitude,
						feature, countryAdmin,
						population, timezone);
					// Tilføj bynavn og alle dets alias navne.
					Set<String> nameUsed = new HashSet<String>(); // Duplikerede alternate-names filtreres fra.
					// Exact-string set for this one place. An alternate name equal to the main
					// name or to an earlier alternate adds no second row.
					nameUsed.add(name);
					addGeoname(name, geoname, names, geonames, collator);
					if (!group.get(3).isEmpty()) {
					    // Each alternate that passes the Latin-1 check becomes its own row
					    // pointing at the same Geoname, so a place can be found by any of its
					    // names.
					    String[] alternateNames = group.get(3).split("[,]");
					    for (String alternateName : alternateNames) {
						if (isCapitalizedIsoLatin1(alternateName)
							&& !nameUsed.contains(alternateName)) {
						    alternateName = internalizeName(alternateName, names, collator);
						    nameUsed.add(alternateName);
						    addGeoname(alternateName, geoname, names, geonames, collator);
						}
					    }
					}
				    }
				}
			    }
			}
		    }
		    if (monitor.isCanceled()) {
			throw new IOException("Sortering afbrudt af bruger.");
		    }
		}
	    }
	    out("  names.size=" + names.size());
	    out("  geonames.size=" + geonames.size());
	    // Gem søgeindeks.
	    tmpSaveFile = new File(InstallGeonamesData.geonamesHomeDir, countryCode + "-finder.tmp-txt");
	    out("  tmpSaveFile=" + tmpSaveFile);
	    saveFile = composeFinderFile(countryCode);
	    out("  saveFile=" + saveFile);
	    final String COMMENT_CHAR = "#";
	    try (PrintStream out = new PrintStream(tmpSaveFile, CHARSET)) {
		String prefixParameterString = formatPrefixParameterString();
		// Header example: "# GeonameFinderIndex version=1.0 locale=da-DK".
		out.format("%s GeonameFinderIndex version=%d.%d %s%s", COMMENT_CHAR, MAJOR_VERSION, MINOR_VERSION, prefixParameterString, LINEBREAK);
		Map<String, Integer> nameIndexMap = new HashMap<>();
		Map<Integer, Integer> geonameIndexMap = new HashMap<>();
		// names and geonames are parallel lists: index i in one belongs to index i in the other,
		// and together they are sorted by name.
		for (int index = 0; index < names.size() && !monitor.isCanceled(); index++) {
		    if (index == 0) {
			monitor.setNote("Gemmer søge indeks");
		    }
		    monitor.setProgress(phaseGemSoegeindexProgress + Math.min(countryCodeDownloadLength, index * countryCodeDownloadLength / names.size()));
		    String name = names.get(index);
		    Geoname geoname = geonames.get(index);
		    String nameText;
		    // Back-reference format: if "Odense" first appears at row 4, a later Odense row writes
		    // "*4" instead of the name.
		    if (nameIndexMap.get(name) != null) {
			nameText = "*" + nameIndexMap.get(name);
		    } else {
			nameText = name;
			nameIndexMap.put(name, index);
		    }
		    String geonameText;
		    // Likewise a place already written in full (its first alias row) is referenced as "*"
		    // plus that row's index, so its fields appear only once in the file.
		    if (geonameIndexMap.get(geoname.geonameId) != null) {
			geonameText = "*" + geonameIndexMap.get(geoname.geonameId);
		    } else {
			geonameText = save(geoname);
			geonameIndexMap.put(geoname.geonameId, index);
		    }
		    out.print(index + "\t" + nameText + "\t" + geonameText + LINEBREAK);
		}
		if (monitor.isCanceled()) {
		    throw new IOException("Gem søge indeks afbrudt af bruger.");
		}
		if (saveFile.exists()) {
		    if (!saveFile.delete()) {
			throw new IOException(String.format("Tidligere Geonames Finder File %s kan ikke slettes.", saveFile));
		    }
		}
		// The old file was deleted just before, so a failing copy leaves no index for this country
		// until the next successful build.
		copy(tmpSaveFile, saveFile);
		tmpSaveFile.delete();
	    }

	} catch (IOException e) {
	    e.printStackTrace();
	    ExceptionReporter.report(e);
	    JOptionPane.showMessageDialog(
		    null,
		    "Error: " + e,
		    "Create Find File Error",
		    JOptionPane.ERROR_MESSAGE);
	    return false;
	} finally {
	    // Runs on success, failure and cancellation alike: the monitor closes, the request is
	    // dequeued, and leftover temporary files are removed.
	    monitor.close();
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

    private void copy(File fromFile, File toFile) throws IOException {
	try (InputStream input = new FileInputStream(fromFile)) {
	    try (OutputStream output = new FileOutputStream(toFile)) {
		byte[] data = new byte[2048];
		int count = 0;
		while ((count = input.read(data, 0, data.length)) > 0) {
		    output.write(data, 0, count);
		}
	    }
	}
    }

    /**
     * Unlike String.split, keeps empty fields, including trailing ones: "a\t\tb\t" yields ["a",
     * "", "b", ""], so column positions stay fixed.
     */
    private List<String> split(String line) {
	List<String> list = new ArrayList<String>();
	int beginIndex = 0;
	int endIndex;
	while ((endIndex = line.indexOf('\t', beginIndex)) >= 0) {
	    list.add(line.substring(beginIndex, endIndex));
	    beginIndex = endIndex+1;
	}
	list.add(line.substring(beginIndex));
	return Collections.unmodifiableList(list);
    }

    /**
     * The same path is checked by getGeonameFinder and written by createGeonameFinderFile.
     */
    private File composeFinderFile(CountryCode countryCode) {
	return new File(InstallGeonamesData.geonamesHomeDir, countryCode + "-finder-utf8-unix.txt");
    }

    /**
     * Eight tab-separated fields. Feature and countryAdmin are appended through their toString, so
     * a null one is written as the text "null".
     */
    private String save(Geoname geoname) {
	StringBuilder sb = new StringBuilder();
	sb.append(geoname.geonameId); sb.append("\t");
	sb.append(geoname.name); sb.append("\t");
	sb.append(geoname.latitude); sb.append("\t");
	sb.append(geoname.longitude); sb.append("\t");
	sb.append(geoname.feature); sb.append("\t");
	sb.append(geoname.countryAdmin); sb.append("\t");
	sb.append(geoname.population); sb.append("\t");
	sb.append(geoname.timezone.getId());
	return sb.toString();
    }


    /**
     * Sorted insert that keeps both lists aligned. Binary search finds some matching position for
     * the name; the first loop steps back to the start of the run of equal strings. The second
     * loop then steps forward past entries whose Geoname compares less than or equal to the new
     * one, so equal names stay ordered by Geoname.
     */
    private void addGeoname(String name, Geoname geoname, List<String> names, List<Geoname> geonames, Comparator<Object> collator) {
	int index = Collections.binarySearch(names, name, collator);
	if (index >= 0) {
	    while (index > 0 && names.get(index-1).equals(name)) {
		index--;
	    }
	    // Among equal names, keep entries ordered by geoname.
	    while (index < names.size() && equals(names.get(index), name, collator)
		    && geoname.compareTo(geonames.get(index)) >= 0) {
		index++;
	    }
	    names.add(index, name);
	    geonames.add(index, geoname);
	} else {
	    // Binary search encodes an absent key as -(insertionPoint + 1); for example, -3 means
	    // insert at index 2.
	    index = -(index+1);
	    names.add(index, name);
	    geonames.add(index, geoname);
	}
    }



    /**
     * An empty name only triggers a console message and is then searched like any other name.
     */
    private String internalizeName(String name, List<String> names, Comparator<Object> collator) {
	if (name.isEmpty()) {
	    System.out.println("Name is empty??");
	}
	int index = Collections.binarySearch(names, name, collator);
	if (index >= 0) {
	    return names.get(index);
	}
	return name;
    }

    private boolean equals(String name1, String name2, Comparator<Object> collator) {
	if (collator.compare(name1, name2) == 0) {
	    return true;
	}
	return false;
    }


    /**
     * Examples: "Århus" and "Zürich" pass, while "århus" fails on its first letter. Any name
     * containing a character above U+00FF, such as a Cyrillic one, also fails.
     */
    private boolean isCapitalizedIsoLatin1(String string) {
	if (string.isEmpty()) {
	    return false;
	}
	if (!Character.isUpperCase(string.charAt(0))) {
	    return false;
	}
	for (int i = 0; i < string.length(); i++) {
	    if (!isIsoLatin1(string.charAt(i))) {
		return false;
	    }
	}
	return true;
    }

    private boolean isIsoLatin1(char ch) {
	// Printable ISO Latin-1 range: space (U+0020) up to U+00FF.
	if (0x20 <= ch && ch <= 0xFF) {
	    return true;
	}
	return false;
    }

    /**
     * The index rows are sorted with a collator for this same default locale, and the header
     * records which locale that was.
     */
    private String formatPrefixParameterString() {
	return String.format("locale=%s", Locale.getDefault().toLanguageTag());
    }
    
    /**
     * The message goes through String.format, so the text is a format pattern and a literal
     * percent sign in it must be doubled.
     */
    protected void out(String format, Object... args) {
	System.out.println(getClass().getName()+"["+LocalTime.now()+"]: " + String.format(format, args));
    }

}
