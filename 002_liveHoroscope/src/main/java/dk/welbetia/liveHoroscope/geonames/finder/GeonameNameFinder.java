/*
 * Builds and serves a search index of populated places for one country at a time, sorted by name,
 * with lookups by name and by coordinates. setCountryCode loads a saved "-finder.txt" index if one
 * exists. Otherwise it downloads the country zip if it is not on disk, parses its tab-separated
 * records inside a task dialog, and writes the index back to disk. names and geonames are parallel
 * lists kept sorted by comparator, and the binary searches in indexOf, addGeoname and
 * internalizeName depend on that order. The static finders switch the shared singleton to each
 * country CountryRegionFinder returns for a point, then switch it back afterwards.
 */
package dk.welbetia.liveHoroscope.geonames.finder;

import dk.welbetia.liveHoroscope.astro.calc.Latitude;
import dk.welbetia.liveHoroscope.astro.calc.Longitude;
import dk.welbetia.liveHoroscope.geonames.CountryCode;
import dk.welbetia.liveHoroscope.geonames.region.CountryRegionFinder;
import dk.welbetia.liveHoroscope.gui.dialog.DownloadDialog;
import dk.welbetia.liveHoroscope.gui.dialog.TaskDialog;
import dk.welbetia.liveHoroscope.install.InstallGeonamesData;
import dk.welbetia.liveHoroscope.util.LogReporter;
import dk.welbetia.liveHoroscope.util.Strings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.text.Collator;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Singleton holding one country's index at a time; every query method reads whichever country was
 * set last.
 */
public class GeonameNameFinder {

    /**
     * Used only for the progress estimate: expected text characters equal zip size times 4.5, so a
     * 10,000,000-byte zip is expected to expand to 45,000,000 characters, and a denser file can
     * push the percentage past 100.
     */
    private static final double ZIP_FILE_CHAR_PER_BYTE_RATIO = 4.5;
    /**
     * 100 × 1024 × 1024 = 104,857,600 bytes; zips up to this size keep places with population 0,
     * larger ones drop them.
     */
    private static final long SMALL_ZIP_FILE_SIZE = 100*1024*1024;
    /**
     * Nineteen tab-free groups separated by eighteen tabs; with matches() a line must have exactly
     * nineteen fields or it is skipped. createFinderFile reads group 1 as id, 2 and 3 as name
     * candidates, 4 as comma-separated alternates, 5–6 as coordinates, 7–8 as feature, 9 as
     * country, 11–12 as admin codes, 15 as population and 18 as time zone.
     */
    private static final Pattern geonameLinePattern = Pattern.compile("([^\t]*)\t([^\t]*)\t([^\t]*)\t([^\t]*)\t([^\t]*)\t([^\t]*)\t([^\t]*)\t([^\t]*)\t([^\t]*)\t([^\t]*)\t([^\t]*)\t([^\t]*)\t([^\t]*)\t([^\t]*)\t([^\t]*)\t([^\t]*)\t([^\t]*)\t([^\t]*)\t([^\t]*)");

    private static final int MAJOR_VERSION = 1;
    private static final int MINOR_VERSION = 0;
    /**
     * Matches the header line save writes, such as
     * "#GeonameFinder<TAB>version=1.0<TAB>locale=en-GB"; group 3 keeps its leading separator,
     * which parsePrefixParameterString trims.
     */
    private static final Pattern GEONAME_FINDER_PREFIX = Pattern.compile("[#]GeonameFinder[ \t]version=(\\d+)[.](\\d+)([ \t].*)?");


    /**
     * Plain String.compareTo order, used for an index read from a file until its header names a
     * locale.
     */
    private final Comparator<Object> stringComparator = (o1,o2) -> o1.toString().compareTo(o2.toString());
    /**
     * The ordering names is sorted by; every binarySearch and equals call here must use the
     * ordering the list was built with, or searches land on wrong positions. createFinderFile sets
     * a default-locale Collator, and load resets this to stringComparator.
     */
    private Comparator<Object> comparator = stringComparator;


    /**
     * Country whose data is in names and geonames; null after clear, set again by load or by a
     * completed save.
     */
    private CountryCode countryCode;
    /**
     * Held true for the whole run of setCountryCode and cleared in its finally block, so an
     * overlapping second call is rejected rather than interleaved with a rebuild.
     */
    private AtomicBoolean setCountryCodeInProgress = new AtomicBoolean(false);
    private static GeonameNameFinder theInstance;

    /**
     * names.get(i) is the lookup key for geonames.get(i); one Geoname can sit at several indexes,
     * once for its main name and once per accepted alternate name.
     */
    private List<String> names = new ArrayList<>();
    private List<Geoname> geonames = new ArrayList<>();

    private GeonameNameFinder() {
        // use getInstance to get singleton object
    }

	/**
	 * Created lazily on first call; the static finders and every other caller share this one
	 * instance and its loaded country.
	 */
	public static GeonameNameFinder getInstance() {
		if (theInstance == null) {
			theInstance = new GeonameNameFinder();
		}
		return theInstance;
	}

	public boolean isSetCountryCodeInProgress() {
	    return setCountryCodeInProgress.get();
	}

    public CountryCode getCountryCode() {
        return countryCode;
    }

    /**
     * Waits for any running setCountryCode, runs its own, then waits again in case another caller
     * started one. Each wait checks the flag up to 101 times with 100 ms sleeps, about 10 seconds,
     * then prints a message and stops waiting. Any exception, including the IllegalStateException
     * from an overlapping start, is printed and swallowed, so check getCountryCode to see what was
     * loaded.
     */
    public void setCountryCodeAndWait(CountryCode countryCode) {
        try {
            int maxSleep = 100;
            while (isSetCountryCodeInProgress()) {
                if (maxSleep-- < 0) {
                    System.out.println("*** setCountryCodeAndWait: Timed out...");
                    break;
                }
                Thread.sleep(100);
            }
            setCountryCode(countryCode);
            maxSleep = 100;
            while (isSetCountryCodeInProgress()) {
                if (maxSleep-- < 0) {
                    System.out.println("*** setCountryCodeAndWait: Timed out...");
                    break;
                }
                Thread.sleep(100);
            }
          } catch (Exception e) {
              e.printStackTrace();
          }
    }

	public boolean setCountryCode(CountryCode countryCode) throws IOException {
	    // compareAndSet makes the check and the set one atomic step; the exception message names
	    // both the requested and the loaded country.
	    if (!setCountryCodeInProgress.compareAndSet(false, true)) {
	        throw new IllegalStateException("Attempted setCountryCode to "+countryCode+" while setCountryCode to "+this.countryCode+" already in progress");
	    }
	    try {
	    	// Already loaded: return at once; the finally block still clears the in-progress flag.
	    	if (countryCode == this.countryCode) {
	    		return true;
	    	}
	    	// A saved index is used before the zip, since loading it skips parsing and sorting.
	    	File finderFile = new File(InstallGeonamesData.geonamesHomeDir, countryCode+"-finder.txt");
	    	if (finderFile.exists()) {
	    		LogReporter.report("%s: setCountryCode(%s): loading finderFile: %s, size: %,d bytes", getClass().getCanonicalName(), countryCode, finderFile, finderFile.length());
	    		load(finderFile, countryCode);
	    		LogReporter.report("%s: setCountryCode(%s): loaded %,d city names", getClass().getCanonicalName(), countryCode, size());
	    		return true;
	    	}
	    	// With no saved index the zip is needed; it is downloaded only when absent, and a
	    	// failed download returns false with the current data still in place.
	    	File zipFile = new File(InstallGeonamesData.geonamesHomeDir, countryCode+".zip");
	    	if (!zipFile.exists()) {
	    		DownloadDialog dlg = DownloadDialog.getInstance();
	    		dlg.setIgnoreAlreadyDownloaded(true);
	    		URL zipUrl = new URL("http://download.geonames.org/export/dump/"+countryCode+".zip");
	    		dlg.addDownload(zipUrl, zipFile);
	            LogReporter.report("%s: setCountryCode(%s): downloading URL: %s to file: %s", getClass().getCanonicalName(), countryCode, zipUrl,zipFile);
	    		if (!dlg.showDownload()) {
	                LogReporter.report("%s: setCountryCode(%s): download failed.", getClass().getCanonicalName(), countryCode);
	    			return false;
	    		} else {
	                LogReporter.report("%s: setCountryCode(%s): downloaded: %,d bytes", getClass().getCanonicalName(), countryCode, zipFile.length());
	    		}
	    	}
	    	// The stream is handed to the task, and createFinderFile closes it in its finally
	    	// block.
	    	ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
	    	// Old data is dropped before parsing, so until save succeeds countryCode is null and
	    	// queries see an empty or partial index.
	    	clear();
	    	System.gc();
	    	// A holder the anonymous task can write to, since a local boolean can't be assigned
	    	// from inside it.
	    	AtomicBoolean success = new AtomicBoolean(false);
	    	TaskDialog taskDialog = new TaskDialog();
	    	try {
	    		Runnable task = new Runnable() {
					@Override
					public void run() {
			            LogReporter.report("task: setCountryCode(%s): creating searchIndex...", countryCode);
			        	if (createFinderFile(countryCode, zipFile, zis, taskDialog)) {
			        		success.set(true);
			        	} else {
				            LogReporter.report("task: setCountryCode(%s): failed creating searchIndex.", countryCode);
			        	}
					}
				};
	    		taskDialog.showDialog("Opretter søge index for "+zipFile+".", task);
	    	} finally {
	    		taskDialog.dispose();
	    	}
	    	return success.get(); // success is set by creation task after indexing has completed.
	    } finally {
	        // Cleared on every exit, including early returns and exceptions, so a failed attempt
	        // doesn't block later calls.
	        setCountryCodeInProgress.set(false);
	    }
	}

    /**
     * Fluent form; the boolean from setCountryCode is dropped, so check getCountryCode or size
     * afterwards if the load may have failed.
     */
    public GeonameNameFinder forCountry(CountryCode countryCode) throws IOException {
    	setCountryCode(countryCode);
    	return this;
    }

    /**
     * Parses only the entry named countryCode plus ".txt", inserts each accepted place into the
     * sorted lists, then saves the index. Returns false on interrupt or any exception; the zip
     * stream is closed on every path.
     */
    private boolean createFinderFile(CountryCode countryCode, File file, ZipInputStream zis, TaskDialog taskDialog) {
    	try {
    		// The index is built in default-locale collation; save records that locale in the
    		// header so a later load searches in the same order.
    		comparator = Collator.getInstance(Locale.getDefault());
    		ZipEntry ze;
    		AtomicBoolean interrupted = new AtomicBoolean(false);
    		double expectedCharCount = file.length()*ZIP_FILE_CHAR_PER_BYTE_RATIO;
    		long charCount = 0;
    		while ((ze = zis.getNextEntry()) != null && !interrupted.get()) {
    			if (ze.getName().equals(countryCode+".txt")) {
    				boolean smallFile = file.length() <= SMALL_ZIP_FILE_SIZE;
    				BufferedReader lineReader = new BufferedReader(new InputStreamReader(zis, "UTF-8"));
    				String line;
    				while ((line = lineReader.readLine()) != null) {
    					// Thread.interrupted clears the thread's interrupt status, so the local
    					// flag carries it to the end of the method.
    					if (Thread.interrupted()) {
    						interrupted.set(true);
    						break;
    					}
    					charCount += line.length();
    					// Example: 9,000,000 characters read of an expected 45,000,000 gives 20 %.
    					int percent = (int)(charCount*100/expectedCharCount);
    					taskDialog.updateMessage("beregner søge index: "+percent+" %.");
    					// A cheap substring test before the 19-group regex; the exact check that
    					// group 7 is "P" comes later and rejects lines where the text sat in
    					// another column.
    					if (line.contains("\tP\t")) {
    						Matcher matcher = geonameLinePattern.matcher(line);
    						if (matcher.matches()) {
    							try {
    								int id = Integer.parseInt(matcher.group(1));
    								String name = matcher.group(2);
    								// Falls back to group 3 when group 2 is empty, starts
    								// lowercase or has characters outside 32–255; group 3 itself
    								// is not tested.
    								if (!isCapitalizedIsoLatin1(name)) {
    									name = matcher.group(3);
    								}
    								// Reuses an equal string already in names, so repeated names
    								// share one object.
    								name = internalizeName(name);
    								float latitude = Float.parseFloat(matcher.group(5));
    								float longitude = Float.parseFloat(matcher.group(6));
    								if (!matcher.group(7).equals("P")) {
    									continue;
    								}
									// A null feature is only reported; the place is still indexed
									// with a null feature.
									Feature feature = Feature.add(matcher.group(7)+"."+matcher.group(8));
									if (feature == null) {
										out("feature is null: ["+matcher.group(7)+"."+matcher.group(8)+"].");
									}
									if (!CountryCode.of(matcher.group(9)).equals(countryCode)) {
										out("Unexpected record ["+name+"] from ["+matcher.group(9)+"].");
										continue;
									}
									int population = Integer.parseInt(matcher.group(15));
									// In zips over 104,857,600 bytes, places with population 0 are
									// left out; smaller zips keep them.
									if (population == 0 && !smallFile) {
										continue;
									}
									ZoneId timezone = ZoneId.of(matcher.group(18));
									// The admin key joins groups 9, 11 and 12 with dots; a null
									// result is reported and the place is still added.
									CountryAdmin countryAdmin = CountryAdmin.get(matcher.group(9)+"."+matcher.group(11)+"."+matcher.group(12));
									if (countryAdmin == null) {
										out("countryAdmin is null: "+name+" ("+id+") ["+matcher.group(9)+"."+matcher.group(11)+"."+matcher.group(12)+"].");
									}
									Geoname geoname = new Geoname(id, name, latitude, longitude, feature, countryAdmin, population, timezone);
									// Tracks names already filed for this one place, so an
									// alternate equal to the main name, or repeated in the list,
									// is not added twice.
									Set<String> nameUsed = new HashSet<>();
									nameUsed.add(name);
									addGeoname(name, geoname);
									if (!matcher.group(4).isEmpty()) {
										String[] alternateNames = matcher.group(4).split("[,]");
										for (String alternateName : alternateNames) {
											// Alternates failing the capitalized Latin-1 test are
											// dropped, such as a lowercase spelling or one with
											// characters above 255.
											if (isCapitalizedIsoLatin1(alternateName) && !nameUsed.contains(alternateName)) {
												alternateName = internalizeName(alternateName);
												nameUsed.add(alternateName);
												addGeoname(alternateName, geoname);
											}
										}
									}
								} catch(Exception e) {
									// A bad number, an unknown time-zone id or a similar error
									// drops only this line.
									out("Exception: %s in line [%s]", e, line);
									continue;
								}
							}
    					}
    				}
    			} else {
    				// Entries other than the country file are skipped without being read.
    				zis.closeEntry();
    			}
    		}
    		((ArrayList<String>) names).trimToSize();
    		((ArrayList<Geoname>) geonames).trimToSize();
    		System.gc();
            LogReporter.report("%s: setCountryCode(%s): found: %,d city names", getClass().getCanonicalName(), countryCode, size());
    		// An interrupted build is not saved and leaves countryCode null from the earlier
    		// clear; the partial lists stay in memory.
    		if (interrupted.get()) {
    			taskDialog.updateMessage("beregning af søge index: afbrudt.");
    			return false;
    		} else {
    			// save writes the file and, when it is not interrupted, sets countryCode.
    			save(countryCode, taskDialog);
    			return true;
    		}
    	} catch(Exception e) {
    		out("Exception: %s", e);
    		return false;
    	} finally {
    		try {
				zis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
	}

	/**
	 * Counts index entries, not distinct places, since one place appears once per name it is filed
	 * under.
	 */
	public int size() {
		return names.size();
	}

	public String getName(int index) {
		return names.get(index);
	}

	public Geoname getGeoname(int index) {
		return geonames.get(index);
	}

	/**
	 * Returns the first index whose name equals name under comparator, or the insertion point when
	 * it is absent; that point can be size() when name sorts after every entry, so callers check
	 * both the bound and the name. Example: for names [Aarhus, Odense, Odense, Odense, Vejle], a
	 * search for Odense may hit index 3 and walk back to 1.
	 */
	public int indexOf(String name) {
		int index = Collections.binarySearch(names, name, comparator);
		if (index < 0) {
			index = -(index+1);
		} else {
			while (index > 0 && equals(names.get(index-1), name)) {
				index--;
			}
		}
		return index;
	}

	/**
	 * Scans every entry, so cost grows with size(); the contains check skips a place already
	 * accepted under another of its names.
	 */
	public TreeSet<Geoname> findNearByCities(Geoname geoname, float minDistKm) {
		TreeSet<Geoname> result = new TreeSet<>();
		for (Geoname geonameCity : geonames) {
			if (result.contains(geonameCity)) {
				continue;
			}
			if (isNearByCity(geonameCity, geoname, minDistKm)) {
				result.add(geonameCity);
			}
		}
		return result;
	}


	/**
	 * Starts from places within 50 of the given one, as tested by isNearByCity, and builds a
	 * chain. It takes the first set member in Geoname's ordering, then drops every remaining
	 * candidate at the same or a greater distance, so each later pick is strictly closer than the
	 * one before. Example: a first pick at 40 removes everything at 40 or more; a next pick at 25
	 * removes everything at 25 or more.
	 */
	public TreeSet<Geoname> findNearByCities(Geoname geoname) {
		final int minDist = 50;
		SphericPoint sp = SphericPoint.fromGeoname(geoname);
		TreeSet<Geoname> nearbyCities = new TreeSet<>();
		for (Geoname geonameCity : geonames) {
			if (nearbyCities.contains(geonameCity)) {
				continue;
			}
			if (isNearByCity(geonameCity, geoname, minDist)) {
				nearbyCities.add(geonameCity);
			}
		}
		out("GeonameNameFinder: Found %d cities within %d km", nearbyCities.size(), minDist);

		TreeSet<Geoname> result = new TreeSet<>();
		Set<Geoname> remove = new HashSet<>();
		double dist = Double.MAX_VALUE;
		while (!nearbyCities.isEmpty()) {
			Geoname nearGeoname = nearbyCities.first();
			if (nearGeoname.population <= 0) {
				// The remaining near-by geonames are only districts - skip them
				break;
			}
			result.add(nearGeoname);
			nearbyCities.remove(nearGeoname);
			dist = sp.distanceTo(SphericPoint.fromGeoname(nearGeoname));
			out("GeonameNameFinder: geoname=%s dist=%f", geoname, dist);
			remove.clear();
			for (Geoname g : nearbyCities) {
				if (sp.distanceTo(SphericPoint.fromGeoname(g)) >= dist) {
					remove.add(g);
				}
			}
			nearbyCities.removeAll(remove);
			out("GeonameNameFinder: removed %d geonames.", remove.size());
		}
		// Any candidates left after the loop contribute only their single nearest member.
		if (!nearbyCities.isEmpty()) {
			double nearestDist = Double.MAX_VALUE;
			Geoname nearestGeoname = null;
			for (Geoname g : nearbyCities) {
				double d = sp.distanceTo(SphericPoint.fromGeoname(g));
				if (d < nearestDist) {
					nearestDist = d;
					nearestGeoname = g;
				}
			}
			result.add(nearestGeoname);

			return result;
		} else {
			return result;
		}
	}

    /**
     * Find the closest major city with same name as cityName near the latitude,longitude.
     * @param cityName The city name to look up.
     * @param latitude The latitude where to begin the search at.
     * @param longitude The longitude where to begin the search at.
     * @return The closest major city with a name equal to cityName. Null returned if no city is found.
     * @throws IOException
     */
    public static Geoname findCityByName(String cityName, Latitude latitude, Longitude longitude) throws IOException {
        final GeonameNameFinder gnf = getInstance();
        // Remembered so the finally block can switch the shared singleton back to the country
        // loaded before the call.
        final CountryCode oldCountryCode = gnf.countryCode;
        final SphericPoint citySp = SphericPoint.fromEarthCoordinate(latitude, longitude);
        // A place counts as an exact hit when its coordinates print the same as the query's, so
        // string forms are compared instead of floats.
        final String latitudeTxt = latitude.toString();
        final String longitudeTxt = longitude.toString();
        try {
            final CountryRegionFinder crf = CountryRegionFinder.getInstance();
            final Set<CountryCode> countryCodes = crf.findCountriesOf(latitude, longitude);
            TreeSet<Geoname> exactGeonames = new TreeSet<>();
            Geoname closestGeoname = null;
            double closestDist = Double.MAX_VALUE;

            // Each candidate country replaces the loaded index in the shared singleton.
            for (CountryCode countryCode : countryCodes) {
                gnf.setCountryCode(countryCode);
                int index = gnf.indexOf(cityName);
                if (index >= gnf.size()) {
                    continue;
                }
                // indexOf returns an insertion point when the name is absent, so the entry there
                // is checked before use; this comparison ignores case.
                if (!gnf.getName(index).equalsIgnoreCase(cityName)) {
                    continue;
                }
                while (true) {
                    Geoname geoname = gnf.getGeoname(index++);
                    // Only places within one degree of the query in both latitude and longitude
                    // are considered.
                    if (Math.abs(geoname.latitude - latitude.latitudeNorth) <= 1.0 &&
                        Math.abs(geoname.longitude - longitude.longitudeEast) <= 1.0) {
                        Latitude geonameLatitude = Latitude.of(geoname.latitude);
                        Longitude geonameLongitude = Longitude.of(geoname.longitude);
                        // Until an exact hit exists, a place is marked exact only if it is also
                        // the closest so far; after the first exact hit, every further exact place
                        // is collected without tracking distance.
                        if (exactGeonames.isEmpty()) {
                            double dist = citySp.distanceTo(SphericPoint.fromEarthCoordinate(geonameLatitude, geonameLongitude));
                            if (dist < closestDist) {
                                closestDist = dist;
                                closestGeoname = geoname;
                                if (geonameLatitude.toString().equals(latitudeTxt) && geonameLongitude.toString().equals(longitudeTxt)) {
                                    exactGeonames.add(geoname);
                                }
                            }
                        } else {
                            if (geonameLatitude.toString().equals(latitudeTxt) && geonameLongitude.toString().equals(longitudeTxt)) {
                                exactGeonames.add(geoname);
                            }
                        }
                    }
                    if (index >= gnf.size() || !gnf.getName(index).equalsIgnoreCase(cityName)) {
                        break;
                    }
                }
                // An exact hit in one country ends the search; otherwise the next country is
                // tried, and the closest place across all countries is returned, or null.
                if (!exactGeonames.isEmpty()) {
                    return exactGeonames.first();
                }
            }
            return closestGeoname;
        } finally {
            // Restores the earlier country only when one was loaded and it differs; this may
            // reload or rebuild that index and can itself throw.
            if (oldCountryCode != null && theInstance.countryCode != oldCountryCode) {
                theInstance.setCountryCode(oldCountryCode);
            }
        }
    }

    /**
     * Uses the same exact-or-closest rule as findCityByName but without a name: every entry of
     * every candidate country is scanned, and exact hits from all countries are gathered before
     * the first in Geoname's ordering is returned.
     */
    public static Geoname oldFindClosestCity(Latitude latitude, Longitude longitude) throws IOException {
        final GeonameNameFinder gnf = getInstance();
        final CountryCode oldCountryCode = gnf.countryCode;
        final SphericPoint citySp = SphericPoint.fromEarthCoordinate(latitude, longitude);
        final String latitudeTxt = latitude.toString();
        final String longitudeTxt = longitude.toString();
        try {
            final CountryRegionFinder crf = CountryRegionFinder.getInstance();
            final Set<CountryCode> countryCodes = crf.findCountriesOf(latitude, longitude);
            TreeSet<Geoname> exactGeonames = new TreeSet<>();
            Geoname closestGeoname = null;
            double closestDist = Double.MAX_VALUE;

            for (CountryCode countryCode : countryCodes) {
                gnf.setCountryCode(countryCode);
                for (int i = 0; i < gnf.size(); i++) {
                    Geoname geoname = gnf.getGeoname(i);
                    if (Math.abs(geoname.latitude - latitude.latitudeNorth) <= 1.0 &&
                        Math.abs(geoname.longitude - longitude.longitudeEast) <= 1.0) {
                        Latitude geonameLatitude = Latitude.of(geoname.latitude);
                        Longitude geonameLongitude = Longitude.of(geoname.longitude);
                        if (exactGeonames.isEmpty()) {
                            double dist = citySp.distanceTo(SphericPoint.fromEarthCoordinate(geonameLatitude, geonameLongitude));
                            if (dist < closestDist) {
                                closestDist = dist;
                                closestGeoname = geoname;
                                if (geonameLatitude.toString().equals(latitudeTxt) && geonameLongitude.toString().equals(longitudeTxt)) {
                                    exactGeonames.add(geoname);
                                }
                            }
                        } else {
                            if (geonameLatitude.toString().equals(latitudeTxt) && geonameLongitude.toString().equals(longitudeTxt)) {
                                exactGeonames.add(geoname);
                            }
                        }
                    }
                }
            }
            if (exactGeonames.isEmpty()) {
                return closestGeoname;
            } else {
                return exactGeonames.first();
            }
        } finally {
            if (oldCountryCode != null && theInstance.countryCode != oldCountryCode) {
                theInstance.setCountryCode(oldCountryCode);
            }
        }
    }

    /**
     * Collects places within 100 of the point from every candidate country, then applies the same
     * closer-each-time chain as findNearByCities, stopping at the first place with population 0.
     * Leftover candidates fill the list up to 10 entries, keeping the nearest, and the list is
     * reversed before it is returned.
     */
    public static List<Geoname> findClosestGeonames(Latitude latitude, Longitude longitude) throws IOException {
        final GeonameNameFinder gnf = getInstance();
        final CountryCode oldCountryCode = gnf.countryCode;
        final SphericPoint citySp = SphericPoint.fromEarthCoordinate(latitude, longitude);
        final int minDist = 100;
        final int maxResultSize = 10;
        TreeSet<Geoname> nearbyCities = new TreeSet<>();
        List<Geoname> resultCities = new ArrayList<>();
        Set<Geoname> remove = new HashSet<>();
        try {
            final CountryRegionFinder crf = CountryRegionFinder.getInstance();
            final Set<CountryCode> countryCodes = crf.findCountriesOf(latitude, longitude);

            for (CountryCode countryCode : countryCodes) {
                gnf.setCountryCode(countryCode);
                for (int i = 0; i < gnf.size(); i++) {
                    Geoname geoname = gnf.getGeoname(i);
                    // 0.5 degrees of latitude is about 55 km, so this box trims candidates before
                    // the spherical distance is computed.
                    if (Math.abs(geoname.latitude - latitude.latitudeNorth) <= 0.5 &&
                        Math.abs(geoname.longitude - longitude.longitudeEast) <= 0.5) {
                        double dist = citySp.distanceTo(SphericPoint.fromGeoname(geoname));
                        if (dist < minDist) {
                            nearbyCities.add(geoname);
                        }
                    }
                }
            }

            while (!nearbyCities.isEmpty()) {
                Geoname geoname = nearbyCities.first();
                // The chain stops at a population-0 place; everything still in the set, that place
                // included, goes to the leftover step.
                if (geoname.population == 0) {
                    // The remaining near-by geonames are only districts - skip them
                    break;
                }
                resultCities.add(geoname);
                nearbyCities.remove(geoname);
                double dist = citySp.distanceTo(SphericPoint.fromGeoname(geoname));
                remove.clear();
                for (Geoname g : nearbyCities) {
                    if (citySp.distanceTo(SphericPoint.fromGeoname(g)) >= dist) {
                        remove.add(g);
                    }
                }
                nearbyCities.removeAll(remove);
            }

            if (!nearbyCities.isEmpty()) {
                // Keys are negated distances, so firstKey is the farthest place kept, and removing
                // it whenever the map exceeds maxSize keeps the maxSize nearest. Example with
                // maxSize 2 and distances 5, 9, 2: after 9 the keys are -9 and -5, and adding -2
                // evicts -9, leaving 5 and 2. Places at exactly equal distance overwrite each
                // other.
                SortedMap<Float,Geoname> distMap = new TreeMap<>();
                // When the chain already holds 10 or more places, this is zero or negative, each
                // put is evicted at once, and nothing is added.
                int maxSize = maxResultSize - resultCities.size();
                for (Geoname g : nearbyCities) {
                    distMap.put(-citySp.distanceTo(SphericPoint.fromGeoname(g)), g);
                    if (distMap.size() > maxSize) {
                        distMap.remove(distMap.firstKey());
                    }
                }
                // values() come in key order, so leftovers are appended from farthest to nearest.
                resultCities.addAll(distMap.values());
            }
            // Reverses in place: for 5 elements it swaps 0 with 4 and 1 with 3 and leaves 2, so
            // the nearest leftover comes first and the chain's first pick ends up last.
            for (int i = 0; i < resultCities.size()/2; i++) {
                int j = resultCities.size()-1-i;
                Collections.swap(resultCities, i, j);
            }
            return resultCities;
        } finally {
            if (oldCountryCode != null && theInstance.countryCode != oldCountryCode) {
                theInstance.setCountryCode(oldCountryCode);
            }
        }
    }

	/**
	 * True for another place with positive population that lies strictly inside a 0.5-degree box
	 * around geoname and strictly closer than minDistKm; the identity check excludes geoname
	 * itself.
	 */
	private boolean isNearByCity(Geoname geonameCity, Geoname geoname, float minDistKm) {
		if (geonameCity == geoname) {
			return false;
		}
		if (geonameCity.population <= 0) {
			return false;
		}
		if (Math.abs(geonameCity.latitude-geoname.latitude) < 0.5 && Math.abs(geonameCity.longitude-geoname.longitude) < 0.5) {
			SphericPoint cityPoint = SphericPoint.fromGeoname(geonameCity);
			SphericPoint namePoint = SphericPoint.fromGeoname(geoname);
			float distance = cityPoint.distanceTo(namePoint);
			if (distance < minDistKm) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Rebuilds names and geonames from a file written by save. Each row holds an index, then a
	 * name or "*n" pointing at the row that first used it, then either full place fields or "*n"
	 * pointing at the row that first held that place. Rows are written in index order, so each
	 * "*n" points at a row already read, and add(index, …) appends.
	 */
	private void load(File finderFile, CountryCode countryCode) throws IOException {
		// Starts in plain string order; a header carrying a locale switches comparator to that
		// locale's Collator before any search runs.
		comparator = stringComparator;
		BufferedReader lineReader = new BufferedReader(new InputStreamReader(new FileInputStream(finderFile),"UTF-8"));
		try {
			clear();
			System.gc();
			// Set before reading, so countryCode names the file's country while the lists fill.
			this.countryCode = countryCode;
	    	String line = null;
			while ((line = lineReader.readLine()) != null) {
	    		if (!line.startsWith("#")) {
	    			String[] field = Strings.split(line,'\t');
	    			int index = Integer.parseInt(field[0]);
	    			String nameText = field[1];
	    			String geonameText = field[2];
	    			String name;
	    			if (nameText.startsWith("*")) {
	    				try {
	    					// A name that starts with "*" but has no number after it is kept as
	    					// written.
	    					name = names.get(Integer.parseInt(nameText.substring(1)));
	    				} catch(NumberFormatException e) {
	    					name = nameText;
	    				}
	    			} else {
	    				name = nameText;
	    			}
	    			Geoname geoname;
	    			if (geonameText.startsWith("*")) {
	    				geoname = geonames.get(Integer.parseInt(geonameText.substring(1)));
	    			} else {
            			// Fields 2–9 are id, the place's own name, latitude, longitude, feature,
            			// admin key, population and time-zone id, in the order save(Geoname)
            			// writes them; _name differs from field 1 when the row is filed under an
            			// alternate name.
            			int id = Integer.parseInt(field[2]);
            			String _name = field[3];
            			float latitude = Float.parseFloat(field[4]);
            			float longitude = Float.parseFloat(field[5]);
            			Feature feature = Feature.add(field[6]);
            			CountryAdmin countryAdmin = CountryAdmin.get(field[7]);
            			long population = Long.parseLong(field[8]);
            			ZoneId timezone = ZoneId.of(field[9]);
            			geoname = new Geoname(id, _name, latitude, longitude, feature, countryAdmin, population, timezone);
	    			}
	    			names.add(index, name);
	    			geonames.add(index, geoname);
				} else {
					// Lines starting with "#" that are not the header are reported and skipped.
					Matcher matcher = GEONAME_FINDER_PREFIX.matcher(line);
					if (matcher.matches()) {
						int majorVersion = Integer.parseInt(matcher.group(1),10);
						int minorVersion = Integer.parseInt(matcher.group(2),10);
						String prefixString = matcher.group(3);
						// Parameters from a different major version are ignored, leaving plain
						// string order.
						if (majorVersion == MAJOR_VERSION) {
							parsePrefixParameterString(majorVersion, minorVersion, prefixString);
						}
					} else {
						out("No match");
					}
				}
			}
	    	((ArrayList<String>) names).trimToSize();
	    	((ArrayList<Geoname>) geonames).trimToSize();
			System.gc();
		} finally {
			lineReader.close();
		}
	}

	/**
	 * Splits on tabs and applies each key=value pair; only "locale" is understood, and its value
	 * is read as a language tag.
	 */
	private void parsePrefixParameterString(int majorVersion, int minorVersion, String prefixParameterString) {
		// "locale=%s"
		String[] paramPairs = prefixParameterString.trim().split("[\t]");
		for (String paramPair : paramPairs) {
			String[] keyVal = paramPair.split("[=]",2);
			if (keyVal[0].equalsIgnoreCase("locale") && keyVal.length == 2) {
				Locale locale = Locale.forLanguageTag(keyVal[1]);
				Collator collator = Collator.getInstance(locale);
				comparator = collator;
			} else {
				out("parsePrefix: unsupported parameter[%s] (ignored)", keyVal[0]);
			}
		}
	}

	/**
	 * Records the default locale, the same one createFinderFile used for its Collator, so a reload
	 * compares names the way they were sorted.
	 */
	private String formatPrefixParameterString(int majorVersion, int minorVersion) {
		return String.format("locale=%s", Locale.getDefault().toLanguageTag());
	}

	/**
	 * Writes the header and one row per index. A name seen before is written as "*" plus its first
	 * index, and so is a place seen before, matched by geonameId; if Odense first appears at row
	 * 12, a later Odense row writes "*12". An interrupted save returns false and deletes the
	 * partly written file.
	 */
	private boolean save(CountryCode countryCode, TaskDialog taskDialog) throws IOException {
		AtomicBoolean interrupted = new AtomicBoolean(false);
    	File file = new File(InstallGeonamesData.geonamesHomeDir, countryCode+"-finder.txt");
        LogReporter.report("%s: setCountryCode(%s): save searchIndex to file: %s", getClass().getCanonicalName(), countryCode, file);
    	PrintStream printStream = new PrintStream(file,"UTF-8");
    	try {
    		String prefixParameterString = formatPrefixParameterString(MAJOR_VERSION, MINOR_VERSION);
    		printStream.format("#GeonameFinder\tversion=%d.%d\t%s%n", MAJOR_VERSION, MINOR_VERSION, prefixParameterString);
    		Map<String,Integer> nameIndexMap = new HashMap<>();
    		Map<Integer,Integer> geonameIndexMap = new HashMap<>();
    		for (int index=0; index<names.size(); index++) {
				if (Thread.interrupted()) {
					interrupted.set(true);
					break;
				}
				if (taskDialog != null) {
					// Example: row 250 of 1,000 shows 25 %.
					int percent = (int)(100.0*index/names.size());
					taskDialog.updateMessage("gemmer søge index: "+percent+" %.");
				}
    			String name = names.get(index);
    			Geoname geoname = geonames.get(index);
    			String nameText;
    			if (nameIndexMap.get(name) != null) {
    				nameText = "*"+nameIndexMap.get(name);
    			} else {
    				nameText = name;
    				nameIndexMap.put(name, index);
    			}
    			String geonameText;
    			// Places are matched by geonameId, so each place's fields are written once however
    			// many names it has.
    			if (geonameIndexMap.get(geoname.geonameId) != null) {
    				geonameText = "*"+geonameIndexMap.get(geoname.geonameId);
    			} else {
    				geonameText = save(geoname);
    				geonameIndexMap.put(geoname.geonameId, index);
    			}
    			printStream.println(index+"\t"+nameText+"\t"+geonameText);
    		}
    		if (interrupted.get()) {
				taskDialog.updateMessage("gemmer søge index: afbrudt.");
	            LogReporter.report("%s: setCountryCode(%s): failed save", getClass().getCanonicalName(), countryCode);
    			return false;
    		} else {
        		// Only now does the rebuilt index count as loaded for this country, which lets a
        		// later setCountryCode for the same country return at once.
        		this.countryCode = countryCode;
	            LogReporter.report("%s: setCountryCode(%s): saved: %,d bytes", getClass().getCanonicalName(), countryCode, file.length());
    			return true;
    		}
    	} finally {
    		printStream.close();
    		if (interrupted.get()) {
    			// Without this, setCountryCode would later load a partial file as a complete
    			// index.
    			file.delete();
    		}
    		try {
				Thread.sleep(250);
			} catch (InterruptedException e1) {
			}
    	}
	}

	/**
	 * Tab-joined fields in the order load reads back at positions 2–9; feature and countryAdmin
	 * are written with toString and read back through Feature.add and CountryAdmin.get.
	 */
	private String save(Geoname geoname) {
		StringBuilder sb = new StringBuilder();
		sb.append(geoname.geonameId);
		sb.append("\t");
		sb.append(geoname.name);
		sb.append("\t");
		sb.append(geoname.latitude);
		sb.append("\t");
		sb.append(geoname.longitude);
		sb.append("\t");
		sb.append(geoname.feature);
		sb.append("\t");
		sb.append(geoname.countryAdmin);
		sb.append("\t");
		sb.append(geoname.population);
		sb.append("\t");
		sb.append(geoname.timezone.getId());
		return sb.toString();
	}


	/**
	 * Inserts while keeping names sorted under comparator and geonames aligned with it. For an
	 * existing name it moves to the start of the equal run, then past every entry whose place
	 * compares less than or equal to the new one. Equal names thus stay in Geoname's ordering, and
	 * ties go after earlier entries. Each insert shifts the tail of both lists.
	 */
	private void addGeoname(String name, Geoname geoname) {
		int index = Collections.binarySearch(names, name, comparator);
		if (index >= 0) {
			while (index > 0 && names.get(index-1).equals(name)) {
				index--;
			}
			while (index < names.size() && equals(names.get(index),name) && geoname.compareTo(geonames.get(index)) >= 0) {
				index++;
			}
			names.add(index, name);
			geonames.add(index, geoname);
		} else {
			index = -(index+1);
			names.add(index, name);
			geonames.add(index, geoname);
		}
	}

	/**
	 * Equality as the current comparator sees it, matching the ordering the binary searches use.
	 */
	private boolean equals(String name1, String name2) {
		if (comparator.compare(name1,name2) == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the stored string that compares equal under comparator, if any, so entries with that
	 * name share one String object; otherwise returns the argument.
	 */
	private String internalizeName(String name) {
		if (name.isEmpty()) {
			System.out.println("Name is empty??");
		}
		int index = Collections.binarySearch(names, name, comparator);
		if (index >= 0) {
			return names.get(index);
		} else {
			return name;
		}
	}

	/**
	 * True only when the string is non-empty, starts with an uppercase letter and is made entirely
	 * of characters 32–255. Examples: "Århus" passes, "aarhus" fails on case, and a name with a
	 * character above 255 fails.
	 */
	public static boolean isCapitalizedIsoLatin1(String string) {
	    if (string.isEmpty()) {
	    	return false;
	    }
	    if (!Character.isUpperCase(string.charAt(0))) {
	    	return false;
	    }
	    for (int i=0; i<string.length(); i++) {
	        if (!isIsoLatin1(string.charAt(i))) {
	        	return false;
	        }
	    }
	    return true;
	}

	/**
	 * Accepts space through 255; tabs and other control characters below 32 fail.
	 */
	public static boolean isIsoLatin1(char ch) {
	    if (' ' <= ch && ch <= 255) {
	    	return true;
	    } else {
	    	return false;
	    }
	}

	/**
	 * Also nulls countryCode, so a later setCountryCode for the same country won't return early on
	 * stale or partial data.
	 */
	private void clear() {
		countryCode = null;
		names.clear();
		geonames.clear();
	}

	protected void out(String format, Object... args) {
		System.out.println(getClass().getName()+": "+String.format(format,args));
	}

}
