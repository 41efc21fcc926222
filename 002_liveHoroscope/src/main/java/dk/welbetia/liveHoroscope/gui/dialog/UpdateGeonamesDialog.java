/*
 * A modal dialog that shows the geonames directory and its oldest downloaded country file, and
 * lets the user request a fresh file for a chosen country. loadCountryList scans the directory and
 * groups matching files by the country code in their first two letters. Those files go into a map,
 * and its key order is copied into a list. The custom combo model reads that list live for its
 * size, labels and selection, so rescanning updates the combo without rebuilding it. showDialog
 * rescans and refreshes the labels before each display.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.geonames.Country;
import dk.welbetia.liveHoroscope.geonames.CountryCode;
import dk.welbetia.liveHoroscope.geonames.CountryNameFinder;
import dk.welbetia.liveHoroscope.geonames.finder.GeonameFinderManager;
import dk.welbetia.liveHoroscope.install.InstallGeonamesData;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ListDataListener;

public class UpdateGeonamesDialog extends JDialog {
  private static final long serialVersionUID = 1L;

  /**
   * Used only to turn file modification times into a local date for display.
   */
  private static final ZoneId zoneId = ZoneId.of("Europe/Copenhagen");
  
  /**
   * A TreeMap with no comparator, so Country keys are ordered by their natural ordering.
   */
  private final Map<Country, List<File>> downloadedCountryFiles = new TreeMap<>();
  /**
   * Same order as the map's keys. Combo indices are indices into this list.
   */
  private final List<Country> downloadedCountryList = new ArrayList<>();
  
  private JLabel geonamesDirLbl = new JLabel(InstallGeonamesData.geonamesHomeDir.getAbsolutePath());

  private JLabel oldestGeonameFileLbl = new JLabel("");
  
  private ComboBoxModel<String> comboModel;
  private JComboBox<String> countryCombo;
  
  private JButton updateCountryButton = new JButton("Opdater Bynavne Fil");

  public UpdateGeonamesDialog() {
    setModalityType(JDialog.DEFAULT_MODALITY_TYPE);
    setTitle("Opdater Bynavne Filer");
    setLayout(new BorderLayout());
    
    JPanel panel = buildPresentationPanel();
    panel.setBorder(BorderFactory.createEtchedBorder());
    getContentPane().add(panel, BorderLayout.CENTER);
    
    // The list must be loaded and countryCombo created before populateLabels, because
    // populateLabels selects an entry in the combo.
    loadCountryList();

    comboModel = buildComboModel();
    countryCombo = new JComboBox<>(comboModel);
    
    populateLabels();
    
    JPanel buttonPanel = new JPanel();
    buttonPanel.add(updateCountryButton);
    buttonPanel.add(countryCombo);
    buttonPanel.setBorder(BorderFactory.createEtchedBorder());
    updateCountryButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent ev) {
        downloadCountryGeonamesFile();
      }
    });
    getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    
    pack();

    final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    setLocation((screenSize.width-getWidth())/2, (screenSize.height-getHeight())/2);
  }

  private JPanel buildPresentationPanel() {
    JPanel panel = new JPanel(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.insets = new Insets(2,2,2,2);
    gbc.anchor = GridBagConstraints.WEST;
    gbc.gridx = 0;
    gbc.gridy = 0;
    panel.add(new JLabel("Bynavne mappe: "), gbc); gbc.gridx++;
    panel.add(geonamesDirLbl, gbc); gbc.gridx=0; gbc.gridy++;
    panel.add(new JLabel("Ældste Bynavne Fil: "), gbc); gbc.gridx++;
    panel.add(oldestGeonameFileLbl, gbc);
    return panel;
  }
  
  public void showDialog() {
    loadCountryList();
    populateLabels();
    setVisible(true);
  }

  /**
   * When no file qualifies as oldest, the label is cleared and the combo selection is left as it
   * was.
   */
  private void populateLabels() {
    geonamesDirLbl.setText(InstallGeonamesData.geonamesHomeDir.getAbsolutePath());
    Country oldestCountry = oldestCountry();
    if (oldestCountry == null) {
      oldestGeonameFileLbl.setText("");
      return;
    }
    File oldestCountryFile = downloadedCountryFiles.get(oldestCountry).get(0);
    
    // JComboBox.setSelectedIndex passes the model's label string to setSelectedItem, which parses
    // it back into a Country.
    countryCombo.setSelectedIndex(downloadedCountryList.indexOf(oldestCountry));
    
    // Epoch milliseconds are converted to a calendar date in the Copenhagen zone.
    LocalDate countryLocalDate = Instant.ofEpochMilli(oldestCountryFile.lastModified()).atZone(zoneId).toLocalDate();
    oldestGeonameFileLbl.setText(countryLocalDate.toString() + " (" + oldestCountry.name + ")");
  }
  
  /**
   * Does nothing when no entry is selected (index -1). Creation is requested only if the removal
   * request returns true.
   */
  private void downloadCountryGeonamesFile() {
    if (countryCombo.getSelectedIndex() < 0) return;
    
    Country country = downloadedCountryList.get(countryCombo.getSelectedIndex());
    GeonameFinderManager manager = GeonameFinderManager.getInstance();
    
    if (manager.requestFinderFileRemoval(country.countryCode)) {
      manager.requestFinderFileCreation(country.countryCode);
    }
  }
  
  private void loadCountryList() {
    // Both collections are cleared first so a rescan does not add to the previous results.
    downloadedCountryFiles.clear();
    downloadedCountryList.clear();

    File geonamesDir = InstallGeonamesData.geonamesHomeDir;
    for (File file : geonamesDir.listFiles()) {
      if (file.getName().endsWith(".zip") || file.getName().contains("finder")) {
        // file names start with the two letter country code
        CountryCode countryCode = CountryCode.of(file.getName().substring(0, 2));
        Country country = CountryNameFinder.getInstance().find(countryCode);

        // Several files for one country share one list. For example, a zip and a finder file for
        // DK both go under Denmark's entry.
        if (!downloadedCountryFiles.containsKey(country))
          downloadedCountryFiles.put(country, new ArrayList<>());
        downloadedCountryFiles.get(country).add(file);
      }
    }
    downloadedCountryList.addAll(downloadedCountryFiles.keySet());
  }
  
  /**
   * Returns the country owning the file with the earliest modification time, or null. The starting
   * bound is now, so only files older than now can win. Missing files are skipped, and with the
   * strict comparison the first file in list order wins a tie.
   */
  private Country oldestCountry() {
    Country oldestCountry = null;
    long oldestLastModify = System.currentTimeMillis();
    
    for (Country country : downloadedCountryList) {
      for (File file : downloadedCountryFiles.get(country)) {
        if (file.exists() && file.lastModified() < oldestLastModify) {
          oldestCountry = country;
          oldestLastModify = file.lastModified();
        }
      }
    }
    
    return oldestCountry;
  }
  
  /**
   * An anonymous model over downloadedCountryList that reads the list on every call instead of
   * copying it.
   */
  private ComboBoxModel<String> buildComboModel() {
    return new ComboBoxModel<String>() {
      // Starts at 0. getSelectedItem uses it only after checking that the list is not empty.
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
        return downloadedCountryList.size();
      }

      // The label is "name (code)". An index out of range gives null.
      @Override
      public String getElementAt(int index) {
        if (index >= 0 && index < getSize()) {
          Country country = downloadedCountryList.get(index);
          return country.name + " (" + country.countryCode + ")";
        } else {
          return null;
        }
      }

      // Accepts either a Country or a label string. Input that matches no listed country leaves
      // the selection unchanged.
      @Override
      public void setSelectedItem(Object o) {
        int index = -1;

        if (o instanceof Country) {
          index = downloadedCountryList.indexOf(o);
        } else if (o instanceof String) {
          String s = (String) o;
          // The label is split at its last space. For example "Denmark (DK)" gives the name
          // "Denmark", which is looked up by name.
          int cIndex = s.lastIndexOf(" ");
          if (cIndex >= 0) {
            String name = s.substring(0, cIndex);
            Country country  = CountryNameFinder.getInstance().find(name);
            if (country != null) {
              index = downloadedCountryList.indexOf(country);
            }
          }
        }
        if (index >= 0)
          selectedIndex = index;
      }

      @Override
      public Object getSelectedItem() {
        if (downloadedCountryList.isEmpty()) return null;
        
        Country country = downloadedCountryList.get(selectedIndex);
        return country.name + " (" + country.countryCode + ")";
      }
    };
  }
  
}
