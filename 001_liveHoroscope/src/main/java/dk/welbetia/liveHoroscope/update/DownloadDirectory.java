/*
 * Builds, once per instance, a fixed list of files that must be fetched, each paired with the
 * local file it downloads to, the local file it installs to and a display description. The Swiss
 * Ephemeris files go under the ephemeris home directory and the geonames files under the geonames
 * home directory, each with a "Download" subfolder for downloads. The last file comes from a third
 * URL prefix but also goes into the geonames directories. Callers read the list through
 * requiredIterables, and Entry.of derives every local file name from the last segment of the URL
 * path.
 */
package dk.welbetia.liveHoroscope.update;

import dk.welbetia.liveHoroscope.install.InstallGeonamesData;
import dk.welbetia.liveHoroscope.install.InstallSwissEphemerisData;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownloadDirectory {
  /**
   * Filled only by populateSwissEphemerisFiles during construction, so iteration follows the order
   * of the add calls below.
   */
  private final List<Entry> requiredDownloadFiles;
  
  public DownloadDirectory() throws IOException {
    requiredDownloadFiles = new ArrayList<>();
    populateSwissEphemerisFiles();
  }
  
  /**
   * The anonymous Iterable reads requiredDownloadFiles only when iterator() is called, so this
   * initializer can run before the constructor assigns the list. Each call returns a new iterator
   * over the live list, whose remove would change the list itself.
   */
  public Iterable<Entry> requiredIterables = new Iterable<DownloadDirectory.Entry>() {
    @Override
    public Iterator<Entry> iterator() {
      return requiredDownloadFiles.iterator();
    }
  };
  
  /**
   * Declares each URL prefix before its entries. MalformedURLException from Entry.of is an
   * IOException, which is why this method and the constructor declare it.
   */
  private void populateSwissEphemerisFiles() throws IOException {
    String ephUrlPrefix = "http://www.astro.com/ftp/swisseph/";
    File ephInstallDir = InstallSwissEphemerisData.swissEphemerisHomeDir;
    File ephDownloadDir = new File(ephInstallDir, "Download");
    
    String geoUrlPrefix = "http://download.geonames.org/export/dump";
    File geoInstallDir = InstallGeonamesData.geonamesHomeDir;
    File geoDownloadDir = new File(geoInstallDir, "Download");
    
    String lhUrlPrefix = "http://live-horoscope.example/liveHoroscope";
    // Reusing the geonames directory means this entry's download folder is the same "Download"
    // folder the geonames files use.
    File lhInstallDir = geoInstallDir;
    File lhDownloadDir = new File(lhInstallDir, "Download");
    
    requiredDownloadFiles.add(Entry.of(ephUrlPrefix, "/ephe/seas_00.se1", ephDownloadDir, ephInstallDir, "Asteroids    1 BC -  599 AD"));
    requiredDownloadFiles.add(Entry.of(ephUrlPrefix, "/ephe/seas_06.se1", ephDownloadDir, ephInstallDir, "Asteroids  600 AD - 1199 AD"));
    requiredDownloadFiles.add(Entry.of(ephUrlPrefix, "/ephe/seas_12.se1", ephDownloadDir, ephInstallDir, "Asteroids 1200 AD - 1799 AD"));
    requiredDownloadFiles.add(Entry.of(ephUrlPrefix, "/ephe/seas_18.se1", ephDownloadDir, ephInstallDir, "Asteroids 1800 AD - 2399 AD"));
    requiredDownloadFiles.add(Entry.of(ephUrlPrefix, "/ephe/semo_00.se1", ephDownloadDir, ephInstallDir, "Moon    1 BC - 599 AD"));
    requiredDownloadFiles.add(Entry.of(ephUrlPrefix, "/ephe/semo_06.se1", ephDownloadDir, ephInstallDir, "Moon  600 AD - 1199 AD"));
    requiredDownloadFiles.add(Entry.of(ephUrlPrefix, "/ephe/semo_12.se1", ephDownloadDir, ephInstallDir, "Moon 1200 AD - 1799 AD"));
    requiredDownloadFiles.add(Entry.of(ephUrlPrefix, "/ephe/semo_18.se1", ephDownloadDir, ephInstallDir, "Moon 1800 AD - 2399 AD"));
    requiredDownloadFiles.add(Entry.of(ephUrlPrefix, "/ephe/sepl_00.se1", ephDownloadDir, ephInstallDir, "Planets    1 BC - 599 AD"));
    requiredDownloadFiles.add(Entry.of(ephUrlPrefix, "/ephe/sepl_06.se1", ephDownloadDir, ephInstallDir, "Planets  600 AD - 1199 AD"));
    requiredDownloadFiles.add(Entry.of(ephUrlPrefix, "/ephe/sepl_12.se1", ephDownloadDir, ephInstallDir, "Planets 1200 AD - 1799 AD"));
    requiredDownloadFiles.add(Entry.of(ephUrlPrefix, "/ephe/sepl_18.se1", ephDownloadDir, ephInstallDir, "Planets 1800 AD - 2399 AD"));
    requiredDownloadFiles.add(Entry.of(ephUrlPrefix, "/ephe/seorbel.txt", ephDownloadDir, ephInstallDir, "Ficticious Planets"));
    requiredDownloadFiles.add(Entry.of(ephUrlPrefix, "/ephe/sefstars.txt", ephDownloadDir, ephInstallDir, "Fixed Stars"));
    requiredDownloadFiles.add(Entry.of(ephUrlPrefix, "/ephe/seasnam.txt",  ephDownloadDir, ephInstallDir, "Asteroid Names"));
    
    // Each Basic and Extended pair has the same last path segment, so both entries resolve to the
    // same local download file and install file.
    requiredDownloadFiles.add(Entry.of(ephUrlPrefix, "/ephe/ast136/s136108s.se1",   ephDownloadDir, ephInstallDir, "Haumea Basic"));
    requiredDownloadFiles.add(Entry.of(ephUrlPrefix, "/ephe/longfiles/ast136/s136108s.se1",   ephDownloadDir, ephInstallDir, "Haumea Extended"));
    requiredDownloadFiles.add(Entry.of(ephUrlPrefix, "/ephe/ast136/s136199s.se1",   ephDownloadDir, ephInstallDir, "Eris Basic"));
    requiredDownloadFiles.add(Entry.of(ephUrlPrefix, "/ephe/longfiles/ast136/s136199s.se1",   ephDownloadDir, ephInstallDir, "Eris Extended"));
    requiredDownloadFiles.add(Entry.of(ephUrlPrefix, "/ephe/ast136/s136472s.se1",   ephDownloadDir, ephInstallDir, "Makemake Basic"));
    requiredDownloadFiles.add(Entry.of(ephUrlPrefix, "/ephe/longfiles/ast136/s136472s.se1",   ephDownloadDir, ephInstallDir, "Makemake Extended"));
    requiredDownloadFiles.add(Entry.of(ephUrlPrefix, "/ephe/ast999/s999036s.se1",   ephDownloadDir, ephInstallDir, "DeeDee Basic"));
    requiredDownloadFiles.add(Entry.of(ephUrlPrefix, "/ephe/longfiles/ast0/se00010.se1",   ephDownloadDir, ephInstallDir, "Hygiea Extended"));
    
    requiredDownloadFiles.add(Entry.of(geoUrlPrefix, "/admin1CodesASCII.txt", geoDownloadDir, geoInstallDir, "Regionale koder"));
    requiredDownloadFiles.add(Entry.of(geoUrlPrefix, "/admin2Codes.txt", geoDownloadDir, geoInstallDir, "Kommunale koder"));
    requiredDownloadFiles.add(Entry.of(geoUrlPrefix, "/countryInfo.txt", geoDownloadDir, geoInstallDir, "Lande koder"));
    
    requiredDownloadFiles.add(Entry.of(lhUrlPrefix, "/countryRegions.txt", lhDownloadDir, lhInstallDir, "Lande regioner"));
  }
  
  public static class Entry {
    public final URL url;
    public final File downloadFile;
    public final File installFile;
    public final String description;
    
    public Entry(URL url, File downloadFile, File installFile, String description) {
      this.url = url;
      this.downloadFile = downloadFile;
      this.installFile = installFile;
      this.description = description;
    }
    
    /**
     * Joins prefix and path by plain concatenation, so the separator between them must come from
     * the two strings themselves.
     */
    public static Entry of(String urlPrefix, String urlPath, File downloadDir, File installDir, String description) throws IOException {
      // For "/ephe/seas_00.se1", lastIndexOf returns 5 and the name is "seas_00.se1". A path
      // without "/" gives -1, so the whole path becomes the name.
      String fileName = urlPath.substring(urlPath.lastIndexOf("/") + 1);
      return new Entry(new URL(urlPrefix + urlPath), new File(downloadDir, fileName), new File(installDir, fileName), description);
    }
    
  }
}
