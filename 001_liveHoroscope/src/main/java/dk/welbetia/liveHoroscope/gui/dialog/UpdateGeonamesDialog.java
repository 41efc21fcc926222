/*
 * Shows how old the local geographic data files are and lets the user download them again. When
 * the dialog is built and each time showDialog runs, it scans the data directory for "-finder.txt"
 * files to rebuild downloadedCountryList. It then renders an HTML summary giving the oldest
 * common-file date and the oldest country file, and preselects that country in the combo box. Each
 * button starts a worker thread. One replaces every common dump file and a region file through a
 * temp-file and backup rename swap. The other downloads the chosen country's zip, swaps it in the
 * same way, then reads its text entry while advancing a progress monitor.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.astro.calc.SwissEphemerisCalculator;
import dk.welbetia.liveHoroscope.geonames.Country;
import dk.welbetia.liveHoroscope.geonames.CountryCode;
import dk.welbetia.liveHoroscope.geonames.CountryNameFinder;
import dk.welbetia.liveHoroscope.install.InstallGeonamesData;
import dk.welbetia.liveHoroscope.install.InstallSwissEphemerisData;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.ProgressMonitor;
import javax.swing.event.ListDataListener;

public class UpdateGeonamesDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * File modification timestamps are turned into calendar dates in this fixed zone before the
	 * age in years is computed.
	 */
	private static final ZoneId zoneId = ZoneId.of("Europe/Copenhagen");

	private JTextPane textPane;
	private JButton updateCommonButton = new JButton("Opdater Fælles Filer");
	
	/**
	 * Countries that have a "-finder.txt" file in the geonames directory, sorted by name.
	 * loadCountryList rebuilds it in place, and both the combo model and the country download
	 * index straight into it, so combo positions are list positions.
	 */
	private List<Country> downloadedCountryList = new ArrayList<>();
	private ComboBoxModel<String> comboModel;
	private JComboBox<String> countryCombo;
	private JButton updateCountryButton = new JButton("Opdater Lande Fil");
	
	/**
	 * The order matters here: loadCountryList fills the list before the combo model is built, and
	 * setPanelText needs countryCombo to exist because it selects the oldest country in it.
	 */
	public UpdateGeonamesDialog() {
		setModalityType(JDialog.DEFAULT_MODALITY_TYPE);
		setTitle("Opdater Geografiske Data Filer");
		
		setLayout(new BorderLayout());
		this.textPane = new JTextPane();
		this.textPane.setContentType("text/html");
		this.textPane.setEditable(false);
		getContentPane().add(this.textPane, BorderLayout.CENTER);
		
		loadCountryList();
		this.comboModel = buildComboModel();
		this.countryCombo = new JComboBox<>(comboModel);
		setPanelText();
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(updateCommonButton);
		buttonPanel.add(updateCountryButton);
		buttonPanel.add(countryCombo);
		this.updateCommonButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ev) {
				downloadCommonGeonamesFiles();
			}
		});
		this.updateCountryButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ev) {
				downloadCountryGeonamesFile();
			}
		});
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		pack();

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Centres the packed dialog on the screen.
		setLocation((screenSize.width - getWidth()) / 2, (screenSize.height - getHeight()) / 2);
	}
	
	/**
	 * Rescans the directory first so that country files added since construction are listed; since
	 * the dialog is modal, setVisible blocks until it is closed.
	 */
	public void showDialog() {
		loadCountryList();
		setPanelText();
		setVisible(true);
	}
	
	private void setPanelText() {
		File geonamesDir = InstallGeonamesData.geonamesHomeDir;
		// Starting at the current time means that if no common file exists, the reported date is
		// today and no age note is added.
		long minLastModified = System.currentTimeMillis();
		StringBuilder sb = new StringBuilder();
		sb.append("<html>");
		sb.append("<style type='text/css'>div { font-family: Verdana; }</style>");
		sb.append("<div>");
		sb.append("<p>Geografi mappe: " + geonamesDir.getAbsolutePath() + ".</p>");
		
		for (String ephemerisHrefName : InstallGeonamesData.geonamesDumpHrefNames) {
			File file = new File(geonamesDir, suffix(ephemerisHrefName));
			// Missing files are skipped, so only files that exist can lower the minimum.
			if (file.exists() && file.lastModified() < minLastModified) {
				minLastModified = file.lastModified();
			}
		}
		
		LocalDate minUpdateDate = Instant.ofEpochMilli(minLastModified).atZone(zoneId).toLocalDate();
		// A file 2 years and 3 months old gives getYears() 2, so the note reads "for mere end 2 år
		// siden"; anything under a full year adds no note.
		Period period = Period.between(minUpdateDate, LocalDate.now());
		sb.append("<p>De ældste fælles geografiske Data Filer er sidst opdateret: " + minUpdateDate
			+ (period.getYears() > 0 ? " (for mere end " + period.getYears() + " år siden)" : "") + "." + "</p>");
		sb.append("<p>Klik Opdater nedenfor for at downloade de nyeste fælles geografiske Data Filer.</p>");

		// Null when no country finder file exists, in which case the country paragraph is left
		// out.
		Country oldestCountry = oldestCountry();
		if (oldestCountry != null) {
			File oldestCountryFile = composeCountryFile(oldestCountry);
			System.out.println("index " + oldestCountry + ": " + downloadedCountryList.indexOf(oldestCountry));
			// The index comes from the same list that backs the combo model, so it selects the
			// matching combo entry.
			this.countryCombo.setSelectedIndex(this.downloadedCountryList.indexOf(oldestCountry));

			LocalDate countryLocalDate = Instant.ofEpochMilli(oldestCountryFile.lastModified()).atZone(zoneId).toLocalDate();
			Period countryPeriod = Period.between(countryLocalDate, LocalDate.now());
			sb.append("<p>Den ældste lande Data Fil er " + oldestCountry.name + " fra " + countryLocalDate + 
				(countryPeriod.getYears() > 0? " (mere end " + countryPeriod.getYears() + " år gammel)" : "") + ".</p>");
		}
		
		sb.append("</div>");
		sb.append("<html>");

		this.textPane.setText(sb.toString());
	}
	
	/**
	 * Keeps only the part after the last slash, so "a/b/c.zip" becomes "c.zip"; a name without a
	 * slash is returned unchanged.
	 */
	private String suffix(String name) {
		if (name.contains("/"))	{
			return name.substring(name.lastIndexOf("/") + 1);
		}
		else {
			return name;
		}
	}
	
	private void downloadCommonGeonamesFiles() {
		updateCommonButton.setEnabled(false);
		
		final ProgressMonitor progressMonitor = new ProgressMonitor(this, 
			"Download Geografiske filer",
			InstallGeonamesData.geonamesDumpHrefNames.get(0),
			0, InstallSwissEphemerisData.ephemerisHrefNames.size() + 2);
        // Each file is handled on its own: a failure sets the flag and the loop goes on to the
        // next file, while cancelling stops before the next file starts.
        Thread t = new Thread(() -> {
        	System.out.format("Download Thread started%n");
    		File geonamesDir = InstallGeonamesData.geonamesHomeDir;
        	String urlPrefix = "https://download.geonames.org/export/dump";
        	int index = 0;
        	boolean failed = false;
        	for (String geonamesHrefName: InstallGeonamesData.geonamesDumpHrefNames) {
        		if (progressMonitor.isCanceled()) break;
        		progressMonitor.setNote(geonamesHrefName);
        		File geonamesFile = new File(geonamesDir, suffix(geonamesHrefName));
        		File tmpFile = new File(geonamesDir, "download.tmp");
        		File bakFile = new File(geonamesDir, "backup.tmp");
            	String urlSPec = urlPrefix + "/" + geonamesHrefName;
        		try {
    				URL url = new URL(urlSPec);
    				// Files.copy throws if download.tmp already exists; the finally block deletes
    				// it after every file, so each iteration starts without it.
    				Files.copy(url.openStream(), tmpFile.toPath());
    				if (bakFile.exists()) bakFile.delete();
    				// Swap sequence: the current file becomes the backup, then the temp file takes
    				// its name. If that second rename fails, the backup is renamed back, so the
    				// previous file remains in place.
    				if (geonamesFile.exists() && !geonamesFile.renameTo(bakFile)) throw new IOException("Unable to rename " + geonamesFile);
    				if (!tmpFile.renameTo(geonamesFile)) {
    					if (bakFile.exists()) bakFile.renameTo(geonamesFile);
    					throw new IOException("Unable to rename " + tmpFile);
    				}
    			}
    			catch (IOException ex) {
    				System.out.println("Unable to download " + urlSPec);
    				failed = true;
    			}
    			finally {
    				// Progress advances even when a file fails, so the bar counts files attempted.
    				progressMonitor.setProgress(++index);
    				tmpFile.delete();
    				// The backup is deleted only when the target exists; if the target is missing
    				// after a failed swap, the backup is kept.
    				if (geonamesFile.exists()) bakFile.delete();
    			}
    		} // for

        	// Also download the countryRegions.txt file.
        	String welbetiaUrlPrefix = "https://horoscope.example/liveHoroscope";
        	// This runs after the loop whether the loop finished or was cancelled, and uses the
        	// same temp and backup swap.
        	String welbetiaHrefName = "countryRegions.txt";
    		progressMonitor.setNote(welbetiaHrefName);
        	File geonamesFile = new File(geonamesDir, suffix(welbetiaHrefName));
        	File tmpFile = new File(geonamesDir, "download.tmp");
    		File bakFile = new File(geonamesDir, "backup.tmp");
        	String urlSpec = welbetiaUrlPrefix + "/" + welbetiaHrefName;
    		try {
				URL url = new URL(urlSpec);
				Files.copy(url.openStream(), tmpFile.toPath());
				if (bakFile.exists()) bakFile.delete();
				if (geonamesFile.exists() && !geonamesFile.renameTo(bakFile)) throw new IOException("Unable to rename " + geonamesFile);
				if (!tmpFile.renameTo(geonamesFile)) {
					if (bakFile.exists()) bakFile.renameTo(geonamesFile);
					throw new IOException("Unable to rename " + tmpFile);
				}
    		}
    		catch (IOException ex) {
    			System.out.println("Unable to download " + urlSpec);
    			failed = true;
    		}
    		finally {
    			progressMonitor.setProgress(++index);
    			tmpFile.delete();
    			if (geonamesFile.exists()) bakFile.delete();
    		}
        	progressMonitor.close();
            // A single failure among all the files is enough to show the error message.
            if (failed) {
            	JOptionPane.showMessageDialog(this, "Download fejlede for en eller flere filer.", "Download Status", JOptionPane.ERROR_MESSAGE);
            }
            else {
            	JOptionPane.showMessageDialog(this, "Download afsluttet.", "Download Status", JOptionPane.INFORMATION_MESSAGE);
            }
            SwissEphemerisCalculator.getInstance().sw.swe_close();
        	System.out.format("Download Thread terminated%n");
        }, "Download Common Geonames Files");
		t.start();
	}

	private void downloadCountryGeonamesFile() {
		// No selection (index -1, for example when no country files exist) does nothing.
		if (this.countryCombo.getSelectedIndex() < 0) {
			return;
		}
		updateCountryButton.setEnabled(false);
		
		final Country country = this.downloadedCountryList.get(this.countryCombo.getSelectedIndex());
		
		System.out.format("Download %s%n", country);
		
		// The range is 0 to 300: the download phase fills 0 to 100 and the unpack phase fills 100
		// to 200.
		final ProgressMonitor monitor = new ProgressMonitor(this,
				"Download og sorter " + country.name,
				"Download Geografisk Data Fil", 0, 300);
        final String urlSpec = "https://download.geonames.org/export/dump/" + country.countryCode + ".zip";
        File zipFile = new File(InstallGeonamesData.geonamesHomeDir, country.countryCode + ".zip");
        File zipTmpFile = new File(InstallGeonamesData.geonamesHomeDir, "tmp.zip");
		File bakZipTmpFile = new File(InstallGeonamesData.geonamesHomeDir, "bak.zip");
        Thread t = new Thread(() -> {
        	System.out.format("Download Thread Started%n");
        	String status = "Download done";
        	int messageType = JOptionPane.INFORMATION_MESSAGE;
        	try {
        		// Phase 1: Download Zip File
        		monitor.setNote("Download Zip File");
        		long actualength = 0;
        		
        		URL url = new URL(urlSpec);
        		URLConnection connection = url.openConnection();
        		// The server-reported length drives the progress bar and is compared afterwards
        		// with the bytes actually received.
        		int contentLength = connection.getContentLength();
        		System.out.format("  ContentLength=%d%n", contentLength);
                byte[] data = new byte[10480];
                try (InputStream is = connection.getInputStream(); OutputStream os = new FileOutputStream(zipTmpFile)) {
                	int cc;
                    while ((cc = is.read(data)) > 0) {
                    	os.write(data, 0, cc);
                    	actualength += cc;
                    	// With 5,000 of 20,000 bytes received the progress is 5,000*100/20,000 =
                    	// 25; min caps the value at 100.
                    	monitor.setProgress((int) Math.min(100, actualength * 100L / contentLength));
                    }
                }
                // A short or long download is rejected before it can replace the existing zip, and
                // the finally block removes the temp file.
                if (actualength != contentLength) {
                	throw new IOException(
                		String.format("Unexpected length of %s. Expected: %,d, actual: %,d",
                		urlSpec, contentLength, actualength));
                }
                if (bakZipTmpFile.exists()) bakZipTmpFile.delete();
                if (zipFile.exists() && !zipFile.renameTo(bakZipTmpFile)) throw new IOException("Unable to rename " + zipFile);
                // The same backup swap as the common files: if the temp zip cannot take the zip's
                // name, the previous zip is restored from bak.zip.
                if (!zipTmpFile.renameTo(zipFile)) {
                	if (bakZipTmpFile.exists()) bakZipTmpFile.renameTo(zipFile);
                	throw new IOException("Unable to rename " + zipTmpFile);
                }
                System.out.format("Phase 1: Done: %d bytes downloaded%n", actualength);
                
        		// Phase 2: Unpack data.
                monitor.setNote("Unpack and Sort Zip File");
                // The uncompressed size is only estimated, at five times the zip size, for
                // progress. A 1,000,000-byte zip gives 5,000,000; after 2,500,000 characters are
                // read, progress is 100 + 50 = 150, and min caps it at 200 if the estimate is too
                // low.
                long unzipContentLength = 5 * actualength;
                long unzipActualLength = 0;
                try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile), Charset.forName("UTF-8"))) {
                	for (ZipEntry ze = zis.getNextEntry(); ze != null; ze = zis.getNextEntry()) {
                		// Only the entry named after the country code with ".txt" is read; any
                		// other entries are skipped.
                		if (ze.getName().equals(country.countryCode + ".txt")) {
                			System.out.format("  zip.size: %d%n", ze.getSize());
                			// Closing this reader also closes the zip stream beneath it, which is
                			// why the loop breaks right after instead of asking for another entry.
                			try (BufferedReader lineReader = new BufferedReader(new InputStreamReader(zis, "UTF-8"));) {
                				String line;
                				while ((line = lineReader.readLine()) != null) {
                					// The +1 counts the line terminator that readLine strips; the
                					// count is in characters, not bytes, so it only approximates
                					// progress.
                					unzipActualLength += line.length() + 1;
                					monitor.setProgress((int) Math.min(200, 100 + 100* unzipActualLength / unzipContentLength));
                					System.out.format("unzipContentLength: %,d%n", unzipContentLength);
                					System.out.format("unzipActualLength:  %,d%n", unzipActualLength);
                				}
                			}
                			break;
                		}
                	}
                }
        	}
        	catch (IOException ex) {
				System.out.format("Unable to download %s: %s%n", urlSpec, ex);
				status = "Download failed: " + ex.getMessage();
				messageType = JOptionPane.ERROR_MESSAGE;
			}
			finally {
				{ // cleanup
					monitor.close();
					// After a successful swap the temp zip no longer exists, so this only removes
					// a partial or rejected download.
					zipTmpFile.delete();
				}
				System.out.format("Download Thread Terminated%n");
				JOptionPane.showMessageDialog(this, status, "Download Status", messageType);
				// Re-enabled on both success and failure, so the user can retry.
				updateCountryButton.setEnabled(true);
			}
        }, "Download and Sort " + country.countryCode);
		t.start();
        System.out.format("Thread start() called...%n");
	}
	
	/**
	 * Clears first because it runs both from the constructor and from showDialog. The first two
	 * characters of each "-finder.txt" name are taken as the country code, and codes the finder
	 * does not know are dropped.
	 */
	private void loadCountryList() {
		this.downloadedCountryList.clear();
		File ephemerisDir = InstallGeonamesData.geonamesHomeDir;
		for (File file: ephemerisDir.listFiles()) {
			if (file.getName().endsWith("-finder.txt")) {
				CountryCode countryCode = CountryCode.of(file.getName().substring(0, 2));
				Country country = CountryNameFinder.getInstance().find(countryCode);
				if (country != null) {
					this.downloadedCountryList.add(country);
				}
			}
		}
		// Sorting by name gives the combo box alphabetical order; the combo indices follow this
		// order.
		Collections.sort(this.downloadedCountryList, new Comparator<Country>() {
			@Override
			public int compare(Country c0, Country c1) {
				return c0.name.compareTo(c1.name);
			}
		});
	}
	
	/**
	 * Returns the country whose finder file has the earliest modification time. The strict
	 * comparison keeps the first country on ties, and files stamped later than now are never
	 * chosen.
	 */
	private Country oldestCountry() {
		Country oldestCountry = null;
		long oldestLastModify = System.currentTimeMillis();
		
		for (Country country: this.downloadedCountryList) {
			File file = composeCountryFile(country);
			if ((file.exists() && file.lastModified() < oldestLastModify)) {
				oldestCountry = country;
				oldestLastModify = file.lastModified();
			}
		}
		return oldestCountry;
	}
	
	/**
	 * Same name pattern that loadCountryList matches, so every listed country maps back to its own
	 * file.
	 */
	private File composeCountryFile(Country country) {
		return new File(
			InstallGeonamesData.geonamesHomeDir, 
			country.countryCode + "-finder.txt"
		);
	}
	
	/**
	 * The model keeps no copy of the data: size and elements are read live from
	 * downloadedCountryList, and only the selected position is stored.
	 */
	private ComboBoxModel<String> buildComboModel() {
		return new ComboBoxModel<String>() {
			private int selectedIndex = 0; 
			private final List<ListDataListener> listeners = new ArrayList<>();
			
			@Override
			public void addListDataListener(ListDataListener listener) {
				listeners.add(listener);
			}
			@Override
			public void removeListDataListener(ListDataListener listener) {
				listeners.remove(listener);
			}
			@Override
			public int getSize() {
				return UpdateGeonamesDialog.this.downloadedCountryList.size();
			}
			@Override
			public String getElementAt(int index) {
				// Out-of-range indices return null instead of throwing.
				if (index < 0 || index >= getSize()) {
					return null;
				}
				else {
					Country country = UpdateGeonamesDialog.this.downloadedCountryList.get(index);
					return country.name + " (" + country.countryCode + ")";
				}
			}
			@Override
			public void setSelectedItem(Object o) {
				int index = -1;
				if (o instanceof Country) {
					index = UpdateGeonamesDialog.this.downloadedCountryList.indexOf(o);
				}
				else if (o instanceof String) {
					String s = (String) o;
					int cIndex = s.lastIndexOf(" ");
					if (cIndex >= 0) {
						String name = s.substring(0, cIndex);
						Country country = CountryNameFinder.getInstance().find(name);
						if (country != null) {
							index = UpdateGeonamesDialog.this.downloadedCountryList.indexOf(country);
						}
					}
				}
				if (index >= 0) {
					this.selectedIndex = index;
				}
				return;
			}
			@Override
			public Object getSelectedItem() {
				// An empty list gives no selection; otherwise it returns the same "Name (CC)" text
				// that getElementAt produces.
				if (UpdateGeonamesDialog.this.downloadedCountryList.isEmpty()) {
					return null;
				}
				Country country = UpdateGeonamesDialog.this.downloadedCountryList.get(this.selectedIndex);
				return country.name + " (" + country.countryCode + ")";
			}
		};
	}
}
