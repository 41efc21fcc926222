/*
 * Looks up place names for one country in a large sorted text file by seeking in it directly
 * instead of loading it. initialize reads the header's locale and the last line's index to learn
 * the entry count. getLineByIndex then finds any numbered line by interpolation search over byte
 * offsets, remembering line offsets in indexOffsetMap to shorten later seeks. getName and
 * getGeoname split the found line and follow '*' references to other lines, and indexOf
 * binary-searches names with the locale's Collator. Reads move one shared RandomAccessFile
 * pointer, so the public readers are synchronized and refuse to run after close.
 */
package dk.welbetia.liveHoroscope.geonames.finder;

import dk.welbetia.liveHoroscope.geonames.CountryCode;
import dk.welbetia.liveHoroscope.install.InstallGeonamesData;
import dk.welbetia.liveHoroscope.util.ExceptionReporter;
import dk.welbetia.liveHoroscope.util.LogReporter;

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
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JOptionPane;

public class RandomFileGeonameNameFinder implements GeonameFinder {

    /**
     * Once the offset cache holds this many entries, it is reset to just the first and last line.
     */
    private static final int       MAP_LIMIT  = 2000;
    private final        Charset   charset;
    private final        File      geonamesFinderFile;
    private final        RandomAccessFile finderFile;
    
    private CountryCode countryCode;
    private Locale      locale;
    private Collator    collator;
    private int         size;
    /**
     * Byte range of the data lines: minOffset is just past the header line, and maxOffset is the
     * file length.
     */
    private long        minOffset;
    private long        maxOffset;
    
    /**
     * Maps a line index to the byte offset where that line starts; initialize seeds it with index
     * 0 and size-1, and readIndexLine fills it further.
     */
    private Map<Integer,Long> indexOffsetMap = new HashMap<>();
    
    private AtomicBoolean closed = new AtomicBoolean(false);
    
    private boolean debugEnabled = false;
    
    
    
    public RandomFileGeonameNameFinder(CountryCode countryCode) {
        this.countryCode = countryCode;
        geonamesFinderFile = new File(InstallGeonamesData.geonamesHomeDir,countryCode.toString() + "-finder-utf8-unix.txt");
        try {
            finderFile = new RandomAccessFile(geonamesFinderFile,"r");
            charset    = Charset.forName("UTF-8");
            initialize();
        } catch(IOException e) {
            // Any failure opening the file or reading its header is reported and rethrown, so the
            // constructor never returns a finder without a size and collator.
            GeonameFinderException finderException = new GeonameFinderException(e,"Unable to open Geonames Finder File: %s",geonamesFinderFile);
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
        if (isClosed()) {
            throw new RuntimeException("Finder has been closed.");
        }
        try {
            String line = getLineByIndex(index);
            String name = line.split("[\t]")[1];
            if (!name.startsWith("*")) {
                return name;
                
            }else {
                debug("cityNameRef: %s",name);
                return getName(Integer.parseInt(name.substring(1)));
            }
        }catch(IOException e) {
            e.printStackTrace();
            ExceptionReporter.report(e);
            throw new RuntimeException("Unable to getName("+index+")",e);
        }
    }

    @Override
    public synchronized Geoname getGeoname(int index) {
        if (isClosed()) {
            throw new RuntimeException("Finder has been closed.");
        }
        try {
            String   line = getLineByIndex(index);
            String[] word = line.split("[\t]");
            // Field 2 is either the numeric geoname id or a *N reference to another line, whose
            // full record is returned instead. Fields 3 to 9 are name, latitude, longitude,
            // feature, admin code, population and time-zone id.
            String   _name = word[2];
            if (_name.startsWith("*")){
                debug("geoNameRef: %s",_name);
                return getGeoname(Integer.parseInt(_name.substring(1)));
                
            }else {
                int      id        = Integer.parseInt(word[2]);
                String   name      = word[3];
                float    latitude  = Float.parseFloat(word[4]);
                float    longitude = Float.parseFloat(word[5]);
                Feature  feature   = Feature.add(word[6]);
                CountryAdmin countryAdmin = CountryAdmin.get(word[7]);
                // Population is parsed as an int and then widened, so a value beyond int range
                // throws NumberFormatException.
                long     population        = Integer.parseInt(word[8]);
                ZoneId   timezone          = ZoneId.of(word[9]);
                Geoname geoname = new Geoname(id,name,latitude,longitude,feature,countryAdmin,population,timezone);
                return geoname;
            }
        }catch(IOException e) {
            e.printStackTrace();
            ExceptionReporter.report(e);
            throw new RuntimeException("Unable to getName("+index+")",e);
        }
    }

    @Override
    public synchronized int indexOf(String cityName) {
        if (isClosed()) {
            throw new RuntimeException("Finder has been closed.");
        }
        // The two ends are compared first, so the loop below runs only when cityName sorts
        // strictly between the first and last names.
        int    minIndex    = 0;       String minCityName  = getName(minIndex);
        int    maxIndex    = size-1;  String maxCityName  = getName(maxIndex);
        int minCmp,maxCmp,comp;
        if ((minCmp = compareTo(cityName,minCityName)) < 0) {
            // cityName before first city: return 0
            return 0;
        }else if(minCmp == 0) {
            // cityName at first index: return 0
            return 0;
            
        }else if((maxCmp = compareTo(cityName,maxCityName)) < 0) {
            // everything OK - continue
            
        }else if (maxCmp > 0) {
            // After the last name, the insertion point is size.
            return size;
        }else {
            // Equal to the last name: step back over equal neighbours to return the first match.
            int index = size - 1;
            while (index > 0 && compareTo(getName(index-1),cityName) == 0) {
                index--;
            }
            return index;
        }
        
        int count = 0; 
        do {
            debug("indexOf(%s) [%s .. %s]",cityName,minCityName,maxCityName);
            count++;
            // Bisects while keeping minCityName < cityName < maxCityName. A hit walks back to the
            // first equal name, so duplicate names yield their lowest index.
            int index = (minIndex + maxIndex) / 2; 
            String getCityName = getName(index);
            comp = compareTo(getCityName,cityName);
            if(comp == 0) {
                while (index > 0 && compareTo(getName(index-1),cityName) == 0) {
                    index--;
                }
                debug("Iteration count: %d",count);
                return index;
                
            }else if(comp < 0) {
                minIndex   = index;
                minCityName = getCityName;
                
            }else if (comp > 0) {
                maxIndex   = index;
                maxCityName = getCityName;
            }
        } while (maxIndex - minIndex > 1);
        debug("Iteration count: %d",count);
        
        debug("minIndex: %d, maxIndex",count);
        // When the bounds become adjacent without a hit, maxIndex is the insertion point. For
        // names [Bar, Foo, Zed] and cityName Cat, the probe at 1 (Foo) sorts after Cat, so max
        // becomes 1 and 1 is returned.
        if (minCityName.equals(cityName)) {
            return minIndex;
        }else {
            return maxIndex;
        }
    }


    @Override
    public void clear() {
        // Drops every cached offset except those of the first and last lines, which initialize
        // set.
        Long offsetFirst = indexOffsetMap.get(0);
        Long offsetLast  = indexOffsetMap.get(size-1);
        indexOffsetMap.clear();
        indexOffsetMap.put(0,offsetFirst);
        indexOffsetMap.put(size-1,offsetLast);
    }

    
    
    public boolean isClosed() {
        return closed.get();
    }

    public void close() {
        // compareAndSet lets only the first call clear the cache and close the file; later calls
        // do nothing.
        if (closed.compareAndSet(false,true)) {
            clear();
            try {
                finderFile.close();
            }catch(IOException e) {
                e.printStackTrace();
                ExceptionReporter.report(e);
                JOptionPane.showMessageDialog(null,"Unable to close "+geonamesFinderFile, "Error closing finder", JOptionPane.ERROR_MESSAGE);
            }            
        }
    }


    
    private void initialize() throws IOException {
        // Initialize minOffset and maxOffset
        String line = readLine();
        // The first line is a header, so data lines start where the pointer is left after reading
        // it.
        minOffset = finderFile.getFilePointer();
        maxOffset = geonamesFinderFile.length();

        // Initialize Locale and Collator
        String[] words = line.split("[ \t]");
        // The header is split on spaces and tabs. A token locale=<tag> picks the Locale whose
        // Collator orders names; without one, da-DK is used.
        for(String word : words) {
            if (word.startsWith("locale=")) {
                locale   = Locale.forLanguageTag(word.substring(word.indexOf("=")+1));
                collator = Collator.getInstance(locale);
            }
        }
        if (locale == null || collator == null) {
            locale   = Locale.forLanguageTag("da-DK");
            collator = Collator.getInstance(locale);
        }
        debug("Use locale: %s",locale);


        // Initialize indexOffsetMap
        indexOffsetMap.put(0,minOffset);
        
        // Initialize size
        byte[] data = new byte[(int)Math.min(4096,finderFile.length())];
        // Reads up to the last 4096 bytes, looping because read may return fewer bytes than
        // requested; the whole last line must fit in this tail.
        finderFile.seek(finderFile.length() - data.length);
        int len = 0;
        for (int bytesRead; len < data.length && (bytesRead = finderFile.read(data,len,data.length-len)) > 0;) {
            len += bytesRead;
        }
        int fromIndex = -1;
        // Scanning starts at len-3 so that a trailing line break of one or two bytes is not taken
        // for the start of the last line. The first break found before that point marks where the
        // last line begins.
        for (int i=len-3; i >= 0; i--) {
            if (isLineBreak((char) data[i])) {
                fromIndex = i + 1;
                break;
            }
        }
        if (fromIndex < 0) {
            LogReporter.report("Empty Country File: %s",countryCode);
            return; // Empty Country File: leave size=0
        }
        // The last line's leading number is its index, so size is that index plus one. A last line
        // starting "4999\t" gives size 5000, and its start offset is cached under 4999.
        line  = new String(data,fromIndex,len-fromIndex,charset);
        words = line.split("[ \t]",2);
        size = Integer.parseInt(words[0]) + 1;
        indexOffsetMap.put(size-1,finderFile.length()-(len-fromIndex));
    }



    /**
     * Returns the text of the line numbered index. A cached offset is read directly; otherwise an
     * interpolation search narrows the byte and index bounds, and a linear scan from minOffset
     * finishes.
     */
    private String getLineByIndex(int index) throws IOException {
        debug("getLineByIndex(%d)",index);
        long minOffset = this.minOffset; 
        long maxOffset = this.maxOffset;
        int  minIndex  = 0;
        int  maxIndex  = size;

        if (indexOffsetMap.containsKey(index)) {
            debug("getLineByIndex(%d): known offset: %d",index,indexOffsetMap.get(index));
            finderFile.seek(indexOffsetMap.get(index));
            return readIndexLine();
            

        } else if (index >= 0 && index < size) {
            do {
                // The guess is the index's proportional position between the bounds, clamped to
                // 25–75% so each probe cuts the range noticeably. Index 100 in 0..1000 gives 0.1,
                // which is raised to 0.25, so the probe lands a quarter of the way through the
                // bytes.
                double ratio = (index - minIndex) / (double)(maxIndex - minIndex);
                if (ratio < 0.25) {
                    ratio = 0.25;
                }else if (ratio > 0.75) {
                    ratio = 0.75;
                }
                long offset = (long) (minOffset + ratio * (maxOffset - minOffset));
                finderFile.seek(offset);
                // A seek usually lands mid-line, so the pointer moves to the start of the next
                // full line before reading.
                skipToNextLine();
                offset = finderFile.getFilePointer();
                
                debug("ratio=%s minOff=%d off=%d maxOff=%d  minIndex=%d index=%d maxIndex=%d",ratio,minOffset,offset,maxOffset,minIndex,index,maxIndex);
                String line = readIndexLine();
                int    lineIndex = Integer.parseInt(line.split("[\t]")[0]);
                if (lineIndex == index) {
                    return line;
                }else if (lineIndex + 1 == index) {
                    line = readIndexLine();
                    return line;
                }else if(lineIndex > index) {
                    maxOffset = offset;
                    maxIndex  = lineIndex;
                }else if(lineIndex < index) {
                    // The lower byte bound moves past the probed line while minIndex becomes that
                    // line's index, so a later scan from minOffset begins at line minIndex+1.
                    minOffset = finderFile.getFilePointer();
                    minIndex  = lineIndex;
                }
                
                
            } while (index - minIndex > 5 && maxIndex - index > 5);
            
            // Once index is within five lines of either bound, lines are read sequentially from
            // minOffset until the number matches; running through maxIndex without a match throws.
            finderFile.seek(minOffset);
            for (int i=minIndex; i<maxIndex; i++) {
                String line = readIndexLine();
                int    lineIndex = Integer.parseInt(line.split("[\t]")[0]);
                if (lineIndex == index) {
                    return line;
                }
            }
            throw new IOException("Unable to find index "+index+" between "+minIndex+" and "+maxIndex);
            
        } else {
            throw new IOException("Illegal finder index: "+index);
        }
    }



    /**
     * Reads to the next line break and past any run of break characters, leaving the pointer on
     * the next line's first byte. Returns false if the file ends before a break is found.
     */
    private boolean skipToNextLine() throws IOException {
        for (int ch; (ch = finderFile.read()) >= 0;) {
            if (isLineBreak((char)ch)) {
                return skipLineBreak();
            }
        }
        return false;
    }

    private boolean skipLineBreak() throws IOException {
        int ch;
        do {
            ch = finderFile.read();
            if (!isLineBreak((char)ch)) {
                // The non-break byte just read belongs to the next line, so the pointer steps back
                // one byte to leave it unread.
                finderFile.seek(finderFile.getFilePointer() - 1);
                return true;
            }
        } while (ch >= 0);
        return false;
    }
    

    
    
    /**
     * Reads the line at the pointer and caches its start offset, plus the next line's start if
     * that is unknown. Returns null at end of file or when the first field is empty. A malformed
     * number or an I/O error is reported and rethrown as GeonameFinderException.
     */
    private String readIndexLine() {
        String line;
        try {
            long beginOffset = finderFile.getFilePointer();
            if (beginOffset >= finderFile.length()) {
                debug("readIndexLine: beginOffset out of range: %d]",beginOffset);
                return null;
            }
            line = readLine();
            
            String[] word = line.split("[\t]",2);
            if (word[0].isEmpty()) {
                debug("readIndexLine: word[0] is empty at: %d]",beginOffset);
                return null;
            }
            int index = Integer.parseInt(word[0]);
            
            putIndexOffset(index,beginOffset);
            
            debug("readIndexLine: index: %d, line: [%s]",index,line);
            if (!indexOffsetMap.containsKey(index+1)) {
                long endOffset = finderFile.getFilePointer(); 
                putIndexOffset(index+1,endOffset);
            }
            return line;
            
        }catch(IOException | NumberFormatException e) {
            GeonameFinderException finderException = new GeonameFinderException(e,"Error in readIndexedLine");
            ExceptionReporter.report(finderException);
            throw finderException;
        }
    }
    
    private void putIndexOffset(int index,long offset) {
        // When full, the cache is cut back to the first and last line offsets and the new offset
        // is not stored; otherwise an existing entry is never overwritten.
        if (indexOffsetMap.size() >= MAP_LIMIT) {
            Long minOffset = indexOffsetMap.get(0);
            Long maxOffset = indexOffsetMap.get(size-1);
            if (minOffset != null && maxOffset != null) {
                indexOffsetMap.clear();
                indexOffsetMap.put(0,minOffset);
                indexOffsetMap.put(size-1,maxOffset);
            }
            
        }else if (!indexOffsetMap.containsKey(index)) {
            indexOffsetMap.put(index,offset);
        }
    }



    /**
     * Collects raw bytes up to a CR or LF and decodes them once as UTF-8, which works because
     * those two byte values never occur inside a multi-byte UTF-8 character. The buffer doubles
     * from 256 bytes as needed. Returns null if the file ends before a line break, even after
     * bytes were read.
     */
    private String readLine() throws IOException {
        byte[] data = new byte[256];
        int len = 0;
        for(int ch; !isLineBreak((char)(ch=finderFile.read()));) {
            if (ch == -1) {
                return null;
            }
            if (len == data.length) {
                data = Arrays.copyOf(data, data.length * 2);
            }
            data[len++] = (byte) ch;
        }
        skipLineBreak();
        return new String(data,0,len,charset);
    }

    
    
    /**
     * Locale-aware comparison used for all name ordering in indexOf; it must agree with the order
     * in which the file's lines are sorted for the binary search to work.
     */
    private int compareTo(String s1,String s2) {
        return collator.compare(s1,s2);
    }
    
    
    private boolean isLineBreak(char ch) {
        if (ch == '\n' || ch == '\r') {
            return true;
        }else {
            return false;
        }
    }
    
    private void debug(String format,Object... args) {
        if (debugEnabled) {
            System.out.format("DEBUG: %s%n",String.format(format,args));
        }
    }
}
