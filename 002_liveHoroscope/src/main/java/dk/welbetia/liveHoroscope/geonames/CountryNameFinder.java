/*
 * Loads a tab-separated country list into one lazily created shared instance, first downloading
 * the file over HTTP when it is not already in the geonames home directory. installCountryFile
 * turns each data line into a Country and hands it to addCountry, together with an extra alias for
 * two names. addCountry keeps names sorted and keeps countries as a parallel list with the same
 * positions. Lookups work on those two lists: indexOf binary-searches names, getName and
 * getCountry read one position, and the find methods scan linearly. A failed download or read is
 * only printed, so the lists hold whatever was loaded before the failure.
 */
package dk.welbetia.liveHoroscope.geonames;

import dk.welbetia.liveHoroscope.install.InstallGeonamesData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CountryNameFinder {
    private static final String countryFileName   = "countryInfo.txt";
    private static final File   countryFile       = new File(InstallGeonamesData.geonamesHomeDir,countryFileName);
    /**
     * Captures the first six tab-separated fields and ignores the rest; only group 1 (code), group
     * 5 (name) and group 6 (capital) are used. A line with fewer than six tabs does not match and
     * is skipped.
     */
    private static final Pattern countryLinePattern = Pattern.compile("([^\t]*)\t([^\t]*)\t([^\t]*)\t([^\t]*)\t([^\t]*)\t([^\t]*)\t.*");
    
    private static CountryNameFinder theInstance = null;
    
    /**
     * Kept in String natural order so binarySearch works; countries holds the Country for each
     * name at the same index.
     */
    private final List<String>  names     = new ArrayList<>();
    private final List<Country> countries = new ArrayList<>();

    /**
     * nameCount counts distinct names and countryCount counts parsed lines, so an alias raises
     * nameCount and size() but not countryCount.
     */
    private int nameCount;
    private int countryCount;
    
    
    /**
     * Sets theInstance before loading. It downloads only when the local file is absent and then
     * parses the local copy, unless the download throws; any IOException is printed and the
     * instance is kept.
     */
    private CountryNameFinder() {
        theInstance = this;
        
        try {
            if (!countryFile.exists()) {
                downloadCountryFile();
            }
            installCountryFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static CountryNameFinder getInstance() {
        if (theInstance == null) {
            theInstance = new CountryNameFinder();
        }
        return theInstance;
    }

    

    public int getNameCount() {
        return nameCount;
    }

    public int getCountryCount() {
        return countryCount;
    }

    public int size() {
        return names.size();
    }

    public String getName(int index) {
        return names.get(index);
    }

    public Country getCountry(int index) {
        return countries.get(index);
    }

    /**
     * Returns the first position holding name, or its insertion point if absent. For names [A, B,
     * B, C], indexOf("B") walks back from whichever B binarySearch hits to 1; indexOf("Bb") gets
     * -4 from binarySearch and returns -(-4+1) = 3.
     */
    public int indexOf(String name) {
        int index = Collections.binarySearch(names, name);
        if (index < 0) {
            index = -(index + 1);
        }else {
            while (index > 0 && names.get(index - 1).equals(name)) {
                index--;
            }
        }
        return index;
    }
    
    public Country find(CountryCode countryCode) {
        for(int i=0; i<countries.size(); i++) {
            Country country = countries.get(i);
            if (country.countryCode == countryCode) {
                return country;
            }
        }
        return null;
    }

    /**
     * Matches either the Country's own name or the list entry at the same index, so an alias added
     * by addCountry also finds its country.
     */
    public Country find(String name) {
        for(int i=0; i<countries.size(); i++) {
            Country country = countries.get(i);
            if (country.name.equals(name) || names.get(i).equals(name)) {
                return country;
            }
        }
        return null;
    }

    private void installCountryFile() throws IOException {
        BufferedReader lineReader = new BufferedReader(new InputStreamReader(new FileInputStream(countryFile),"UTF-8"));
        try {
            String line;
            while ((line = lineReader.readLine()) != null) {
                // Lines starting with # are comment lines of the file and carry no country.
                if (line.startsWith("#")) {
                    continue;
                }
                Matcher matcher = countryLinePattern.matcher(line);
                if (matcher.matches()) {
                    String     countryCodeName = matcher.group(1);
                    // Entries with these two codes are left out entirely.
                    if (countryCodeName.equals("CS") || countryCodeName.equals("AN"))  {
                        continue;
                    }
                    CountryCode countryCode = CountryCode.of(countryCodeName);
                    String      name        = matcher.group(5);
                    String      capital     = matcher.group(6);
                    Country     country     = new Country(countryCode,name,capital);
                    countryCount++;
                    
                    addCountry(name,country);
                    
                    if (name.contains(" and the ") || name.contains(" and ")) {
                    } else if (name.startsWith("United Arab Emirates")) {
                    }
                    // The United Kingdom entry is also indexed under England, and United States
                    // under USA, both sharing the same Country object.
                    if (name.contains("Republic of the ")) {
                    } else if (name.startsWith("United Kingdom")) {
                        addCountry("England",country);
                    } else if (name.startsWith("French Guiana") || 
                               name.startsWith("Equatorial Guinea") || 
                               name.startsWith("French Polynesia") || 
                               name.startsWith("Papua New Guinea") || 
                               name.startsWith("East Timor")) {
                    } else if (name.equals("United States")) {
                        addCountry("USA",country);
                    } else if (name.startsWith("British Virgin Islands") || 
                               name.startsWith("U.S. Virgin Islands")) {
                    } else if (name.startsWith("Netherlands Antilles")) {
                    }
                }
            }
            
        } finally {
            lineReader.close();
        }
    }

    /**
     * Inserts name and country at the same index of both lists. For an existing name it moves to
     * the first equal entry, then past every equal entry whose Country orders at or before the new
     * one. Equal names therefore stay sorted by Country.compareTo, with ties kept in arrival
     * order. A new name goes at binarySearch's insertion point and raises nameCount.
     */
    private void addCountry(String name,Country country) {
        int index = Collections.binarySearch(names,name);
        if (index >= 0) {
            while (index > 0 && names.get(index - 1).equals(name)) {
                index--;
            }
            while (index < names.size() && names.get(index).equals(name) && country.compareTo(countries.get(index)) >= 0) {
                index++;
            }
            names    .add(index,name);
            countries.add(index,country);
        } else {
            nameCount++;
            index = -(index + 1);
            names    .add(index,name);
            countries.add(index,country);
        }
    }

    /**
     * Copies the download in 4096-byte chunks. If copying fails, the partial file is deleted, so
     * the next start downloads again instead of finding an existing but truncated file.
     */
    private static void downloadCountryFile() throws IOException {
        String urlHref = "http://download.geonames.org/export/dump/countryInfo.txt";
        URL         url    = new URL(urlHref);
        InputStream input  = url.openStream(); 
        OutputStream output = new FileOutputStream(countryFile);
        boolean success = false;
        try {
            byte[] data = new byte[4096];
            int count;
            while((count = input.read(data)) > 0) {
                output.write(data,0,count);
            }
            success = true;
        }finally {
            output.close();
            if (!success) {
                countryFile.delete();
            }
            input.close();
        }
    }

    
    
    /**
     * Prints a formatted message prefixed by the runtime class name.
     */
    protected void out(String format,Object... args) {
        System.out.println(getClass().getName() + ": " + String.format(format, args));
    }
}
