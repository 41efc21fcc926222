/*
 * Swing panel where the user picks a country from an alphabetically sorted combo box and types or
 * chooses a city. It then shows the matching geoname's region, latitude, longitude and time zone
 * in read-only fields. Changing the country clears the city and fills in the capital or the
 * finder's first geoname; when no GeonameFinder exists yet for that country, it requests one and
 * starts a daemon thread that polls once a second for it. City text is resolved on Enter or focus
 * loss through updateCity, which keeps enteredCityName and enteredGeoname as the committed
 * selection the owner reads via isCompleted and the getters.
 */
package dk.welbetia.liveHoroscope.gui.panel.location;

import dk.welbetia.liveHoroscope.astro.calc.GeoLocation;
import dk.welbetia.liveHoroscope.geonames.Admin1Info;
import dk.welbetia.liveHoroscope.geonames.Country;
import dk.welbetia.liveHoroscope.geonames.CountryCode;
import dk.welbetia.liveHoroscope.geonames.CountryNameFinder;
import dk.welbetia.liveHoroscope.geonames.finder.Geoname;
import dk.welbetia.liveHoroscope.geonames.finder.GeonameFinder;
import dk.welbetia.liveHoroscope.geonames.finder.GeonameFinderManager;
import dk.welbetia.liveHoroscope.gui.dialog.CityChooser;
import dk.welbetia.liveHoroscope.util.ExceptionReporter;
import dk.welbetia.liveHoroscope.util.LogReporter;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class CountryCityLocationInputPanel extends JPanel {
    private static final long serialVersionUID = 1L;

    // Input
    private JComboBox<String> countryCmb = new JComboBox<>(orderedCountryNames());
    private JTextField cityTxt = new JTextField("", 20);
    private JButton cityChooseBtn = new JButton("Vælg");

    // Results
    private JTextField countryAdmin1Txt = new JTextField(20);
    private JTextField cityLatitudeTxt = new JTextField(20);
    private JTextField cityLongitudeTxt = new JTextField(20);
    private JTextField cityTimeZoneTxt = new JTextField(20);

    // State
    private CountryNameFinder countryNameFinder = CountryNameFinder.getInstance();
    private GeonameFinderManager geonameFinderManager = GeonameFinderManager.getInstance();
    
    /**
     * Set by the combo listener or setCountry; while it is null, updateCity shows an error dialog
     * instead of resolving the city.
     */
    private Country selectedCountry;

    /**
     * Trimmed city text that last resolved to a geoname, reset to empty at the start of each
     * resolution, so comparing it with the field text tells whether the field changed since the
     * last successful lookup.
     */
    private String enteredCityName = "";
    /**
     * Committed result of the last resolution; null when nothing resolved, which makes isCompleted
     * return false.
     */
    private Geoname enteredGeoname;
    
    // Self-reference used as dialog parent from within lambdas
    private JPanel self = this;

    // Debugging 
    private boolean verbose = true;
    
	/**
	 * Lays out six label rows in a GridBagLayout, wires the country, city and chooser listeners,
	 * and finally makes the four result fields read-only.
	 */
	public CountryCityLocationInputPanel() {
		super(new GridBagLayout());

        // Layout
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(2, 2, 2, 2);
        gbc.ipadx = 2;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.WEST;
        add(new JLabel("Land: "), gbc);
        gbc.gridx++;
        // The combo spans two columns so it lines up with the city field plus button below;
        // gridwidth is reset to 1 for the next rows.
        gbc.gridwidth = 2;
        add(countryCmb, gbc);

        gbc.gridx = 0;
        gbc.gridwidth = 1;
        gbc.gridy++;
        add(new JLabel("By: "), gbc);
        gbc.gridx++;
        add(cityTxt, gbc);
        gbc.gridx++;
        add(cityChooseBtn, gbc);
        
        gbc.gridx = 0;
        gbc.gridy++;
        add(new JLabel("Region: "), gbc);
        gbc.gridx++;
        add(countryAdmin1Txt, gbc);

        gbc.gridx = 0;
        gbc.gridy++;
        add(new JLabel("Bredde: "), gbc);
        gbc.gridx++;
        add(cityLatitudeTxt, gbc);

        gbc.gridx = 0;
        gbc.gridy++;
        add(new JLabel("Længde: "), gbc);
        gbc.gridx++;
        add(cityLongitudeTxt, gbc);

        gbc.gridx = 0;
        gbc.gridy++;
        add(new JLabel("Zone: "), gbc);
        gbc.gridx++;
        add(cityTimeZoneTxt, gbc);

        cityTxt.setToolTipText("Tryk på Enter for at opdatere koordinater og zone");

        // Country Changes
        countryCmb.addActionListener(ev -> {
            // Country change implies city change
            cityTxt.setText("");
            countryAdmin1Txt.setText("");
            cityLatitudeTxt.setText("");
            cityLongitudeTxt.setText("");
            cityTimeZoneTxt.setText("");

            // The combo holds plain names, so the Country object is looked up by name.
            String countryName = (String) countryCmb.getSelectedItem();
            selectedCountry = countryNameFinder.find(countryName);
            out("Found country: %s", selectedCountry);

            // When a finder for the country is already available, the default city is set and
            // resolved right away; otherwise the else branch requests a download and waits for it.
            if (selectedCountry == null || geonameFinderManager.getGeonameFinder(selectedCountry.countryCode).isPresent()) {
                if (selectedCountry.capital != null && !selectedCountry.capital.isEmpty()) {
                    cityTxt.setText(selectedCountry.capital);
                } else {
                    Geoname geoname = selectFirstGeoname(selectedCountry.countryCode);
                    if (geoname != null) {
                        cityTxt.setText(geoname.name);
                        out("No Capital, set first city");
                        
                    } else {
                        JOptionPane.showMessageDialog(null, "Ingen beboede områder i "+countryName+"\r\nVælg et andet land.", "Ugyldig land", JOptionPane.ERROR_MESSAGE);
                    }
                }
                // Resolves whatever default was written to cityTxt, filling region, coordinates
                // and zone.
                updateCity();
            }
            else {// Need to download data for selected country
                out("Download country: %s", selectedCountry);
                downloadCountry();

                // Wait for download to complete and set default city
                Country country = selectedCountry;
                // Polls up to 200 times with 1000 ms sleeps, about 200 seconds in total; the
                // country is captured in a local so each check refers to the country this thread
                // was started for.
                Thread thread = new Thread(() -> {
                    for (int i = 200; i > 0; i--) {
                    	try {
							out("Thread count down: "+i);
							Thread.sleep(1000);
							
							// Polling stops once the user picks another country, so a late
							// download cannot overwrite the newer choice.
							if (!countryCmb.getSelectedItem().equals(country.name)) {
								out("Thread hasNext another country selected.");
								break;
							}
							
                            if (geonameFinderManager.getGeonameFinder(country.countryCode).isPresent()) {
                                out("Thread hasNext for: "+country.name);

                                //  Only have access to UI components via the SwingUtilities.invokeLater(() -> {...}) method.
                            	SwingUtilities.invokeLater(() -> {
                                    // Runs on the event thread and reads the selectedCountry field
                                    // as it is at that moment.
                                    if (selectedCountry.capital != null && !selectedCountry.capital.isEmpty()) {
                                        cityTxt.setText(selectedCountry.capital);
                                    } else {
                                        Geoname geoname = selectFirstGeoname(selectedCountry.countryCode);
                                        if (geoname != null) {
                                            cityTxt.setText(geoname.name);
                                            out("No Capital, set first city");
                                        } else {
                                            JOptionPane.showMessageDialog(null, "Ingen beboede områder i "+countryName+"\r\nVælg et andet land.", "Ugyldig land", JOptionPane.ERROR_MESSAGE);
                                        }
                                    }
                                    updateCity();
                            	});
                                // Leave the loop after scheduling, so the default city is set only
                                // once per download.
                                break;
                            }
						} catch (InterruptedException e) {
							out("Thread interrupted: " + e);
							ExceptionReporter.report(e);
							break;
						}
                    }
                });

                // Daemon so a pending poll does not keep the JVM alive at exit.
                thread.setDaemon(true);
                out("Start thread waiting for download to complete");
                thread.start();
            }
        });
        
        // City Entry
        cityTxt.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent ev) {
                // Focus loss and Enter both go through updateCity; when both fire for the same
                // text, the second call stops at its unchanged-text check.
                updateCity();
            }
        });
        cityTxt.addActionListener(ev -> {
            updateCity();
        });
        
        cityChooseBtn.addActionListener(e -> {
            // The chooser needs a loaded finder; without a country or finder the button does
            // nothing.
            if (selectedCountry == null || !geonameFinderManager.getGeonameFinder(selectedCountry.countryCode).isPresent()) {
                return ;
            }

            CityChooser cityChooser = new CityChooser();
            // Places the dialog 10 pixels right of and below the mouse pointer.
            Point mouse = MouseInfo.getPointerInfo().getLocation();
            cityChooser.setLocation(mouse.x+10, mouse.y+10);

            // Passes the last resolved name, not the current field text, as the dialog's starting
            // value.
            String cityName = getCityName();
            GeonameFinder geonameFinder = geonameFinderManager.getGeonameFinder(selectedCountry.countryCode).get();
            // The choice is applied only when showDialog returns true.
            if (cityChooser.showDialog(cityName, geonameFinder)) {
                updateGeoname(cityChooser.getCityName(), cityChooser.getGeoname());
            }                
        });
        
        // Results
        countryAdmin1Txt.setEditable(false);
        cityLatitudeTxt.setEditable(false);
        cityLongitudeTxt.setEditable(false);
        cityTimeZoneTxt.setEditable(false);
        
	}
    
    //=====================
	// External Interface
	//=====================
    
    public void setCountry(Country country) {
        // A null country is ignored and leaves the panel unchanged.
        if (country == null) return;

        countryCmb.setSelectedItem(country.name);
        selectedCountry = country;
        cityTxt.setText("");
        enteredCityName = "";
        enteredGeoname = null;
        countryAdmin1Txt.setText("");
        cityLatitudeTxt.setText("");
        cityLongitudeTxt.setText("");
    }
    
    public void setCityName(String cityName) {
        // Null becomes an empty string and other names are trimmed before being resolved
        // immediately.
        if (cityName == null) cityName = "";
        else cityName = cityName.trim();
        cityTxt.setText(cityName);
        updateCity();
    }
    
    /**
     * Called by owner for knowing if user has made a valid selection
     * @return <code>true</code> if selection is complete otherwise not.
     */
    public boolean isCompleted() {
        // Text that differs from the last resolved name means the user typed without pressing
        // Enter or leaving the field; resolving now keeps the answer in step with what is visible.
        if (!cityTxt.getText().trim().equals(enteredCityName)) {// City entry in progress
            updateCity();  // Attempt entry completion
        }
        
        // Completion requires both a country and a resolved geoname.
        return (selectedCountry != null && enteredGeoname != null);
    }
    
    /**
     * Called by owner for getting the selected country
     * @return the selected country
     */
    public Country getCountry() {
        return selectedCountry;
    }
    
    /**
     * Called by owner for getting the selected city
     * @return the geoname of the selected city.
     */
    public Geoname getGeoname() {
        return enteredGeoname;
    }
    
    /**
     * Called by owner for getting the entered city name
     * @return the entered city name as entered by user.
     */
    public String getCityName() {
        // Empty when the last resolution failed or was cleared.
        return enteredCityName;
    }
    
    //=====================
    // Internal Implementation
    //=====================
    
    // Attempt to detect the most populous city by that name
    private Geoname detectMostPopuplousGeoname(CountryCode countryCode, String cityName) {
        // Without a finder, a download is requested and no geoname is returned this time.
        if (!geonameFinderManager.getGeonameFinder(countryCode).isPresent()) {
            downloadCountry();
            return null;
        }
        GeonameFinder finder = geonameFinderManager.getGeonameFinder(countryCode).get();

        // Attempt to find city
        List<Geoname> geonames = 
            finder.find(cityName, (min, max) -> {
                // The callback shows the two names passed to it as the alphabetically nearest
                // cities in a warning that the city was not found.
                JOptionPane.showMessageDialog(self,
                    String.format("By %s blev ikke fundet, alfabetisk nærmeste byer:%n%s og:%n%s%n",
                        cityName, min, max),
                    "By "+cityName+" ikke fundet i "+ selectedCountry.name, JOptionPane.WARNING_MESSAGE);
            });

        // No match yields null, leaving the selection incomplete.
        if (geonames.size() == 0) {
            return null;
        }

        // Find the most populous
        Geoname result = null;
        // Strict greater-than keeps the first of equal populations: for populations 500, 12000 and
        // 12000 the first 12000 entry is returned.
        for (Geoname geoname: geonames) {
            if (result == null || 
                geoname.population > result.population) {
                result = geoname;
            }
        }

        return result;
    }

    // Select the first city in the selected country
    private Geoname selectFirstGeoname(CountryCode countryCode) {
        if (!geonameFinderManager.getGeonameFinder(countryCode).isPresent()) {
            downloadCountry();
            return null;
        }
        GeonameFinder finder = geonameFinderManager.getGeonameFinder(countryCode).get();

        // Find the first Geoname
        if (finder.size() > 0) {
            // Index 0 is whatever the finder stores first.
            Geoname geoname = finder.getGeoname(0);
            return geoname;
        } else {
            LogReporter.report("No cities in country %s", countryCode);
            return null;
        }
    }

    // Entered city name changed in either by action or focus change
    private void updateCity() {
        // Trimmed so that "Aarhus " and "Aarhus" count as the same entry.
        String cityName = cityTxt.getText().trim();
        // Unchanged text skips the lookup. After a failed lookup enteredCityName is empty, so
        // pressing Enter again on the same name repeats the search and its dialog.
        if (cityName.equals(enteredCityName)) return ;

        // Clear now outdated fields
        cityTxt.setText(cityName);
        // Clears state before the lookup so that any failure below leaves the panel incomplete
        // rather than showing stale results.
        enteredCityName = "";
        enteredGeoname = null;
        countryAdmin1Txt.setText("");
        cityLatitudeTxt.setText("");
        cityLongitudeTxt.setText("");
        cityTimeZoneTxt.setText("");

        if (selectedCountry == null) {
            JOptionPane.showMessageDialog(null, "Vælg det land byen ligger i.", "Manglende valg af land", JOptionPane.ERROR_MESSAGE);
            return;
        }
        
        // Check for need of downloading GeoNames data
        Optional<GeonameFinder> geonameFinder = geonameFinderManager.getGeonameFinder(selectedCountry.countryCode);
        // Returns with empty results after requesting the download; because enteredCityName is
        // empty, the next Enter or focus loss retries the lookup.
        if (!geonameFinder.isPresent()) {
            downloadCountry();
            return;
        }
        
        // Try finding a geoname for the entered city
        if (!cityName.isEmpty()) {
            enteredGeoname = detectMostPopuplousGeoname(selectedCountry.countryCode, cityName);
        }
        
        if (enteredGeoname != null) {
            enteredCityName = cityName;

            // Admin 1 Name
            try {
                // load is called before get; a failure is reported in a warning dialog, but the
                // coordinates and zone are still filled in below.
                Admin1Info.load();
                // Region is looked up by the geoname's countryAdmin key, with "N/A" shown when no
                // entry exists.
                Admin1Info admin1Info = Admin1Info.get(enteredGeoname.countryAdmin);
                if (admin1Info != null) {
                    countryAdmin1Txt.setText(admin1Info.name);
                } else {
                    countryAdmin1Txt.setText("N/A");
                }
            } catch (Exception e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(null, "Fejl ved download af lande detaljer: "+e.getMessage(), "Manglende detaljer om land", JOptionPane.WARNING_MESSAGE);
            }

            GeoLocation geoLocation = enteredGeoname.toGeoLocation();
            cityLatitudeTxt.setText(geoLocation.latitude.toString());
            cityLongitudeTxt.setText(geoLocation.longitude.toString());
            cityTimeZoneTxt.setText(enteredGeoname.timezone.toString());
        }
    }

    // City and geoname chosen in the city chooser dialog
    private void updateGeoname(String cityName, Geoname geoname) {
        // Skips work only when the name matches and the geoname is the same instance, by
        // reference.
        if (cityName.equals(enteredCityName) && geoname == enteredGeoname) return ;

        // Clear now outdated fields
        cityTxt.setText(cityName);
        enteredCityName = "";
        enteredGeoname = null;
        countryAdmin1Txt.setText("");
        cityLatitudeTxt.setText("");
        cityLongitudeTxt.setText("");
        cityTimeZoneTxt.setText("");

        // Unlike updateCity, it does not return here, so the chosen geoname is still applied.
        if (selectedCountry == null) {
            JOptionPane.showMessageDialog(null, "Vælg det land byen ligger i.", "Manglende valg af land", JOptionPane.ERROR_MESSAGE);
        }
        
        // Provide the Geoname
        enteredGeoname = geoname;
        
        if (enteredGeoname != null) {
            enteredCityName = cityName;

            // Admin 1 Name
            try {
                Admin1Info.load();
                Admin1Info admin1Info = Admin1Info.get(enteredGeoname.countryAdmin);
                if (admin1Info != null) {
                    countryAdmin1Txt.setText(admin1Info.name);
                } else {
                    countryAdmin1Txt.setText("N/A");
                }
            } catch (Exception e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(null, "Fejl ved download af lande detaljer: "+e.getMessage(), "Manglende detaljer om land", JOptionPane.WARNING_MESSAGE);
            }

            GeoLocation geoLocation = enteredGeoname.toGeoLocation();
            cityLatitudeTxt.setText(geoLocation.latitude.toString());
            cityLongitudeTxt.setText(geoLocation.longitude.toString());
            cityTimeZoneTxt.setText(enteredGeoname.timezone.toString());
        }
    }

    /**
     * Called from a field initializer, so it runs before the constructor body.
     */
    private String[] orderedCountryNames() {
        List<String> countryNames = new ArrayList<>();
        CountryNameFinder finder = CountryNameFinder.getInstance();
        for (int i = 0; i < finder.size(); i++) {
            countryNames.add(finder.getName(i));
        }

        // Sorted by String natural order, which is case-sensitive.
        Collections.sort(countryNames);  // Order the names alphabetically

        // Sized to finder.size(), the same count as the list, so toArray fills and returns this
        // array.
        String[] values = new String[finder.size()];
        return countryNames.toArray(values);
    }

    // Request creation of the finder file for the selected country
    private void downloadCountry() {
        out("Requesting download of finder for: %s", selectedCountry.countryCode);
        // Only requests creation; availability is checked later through getGeonameFinder, as the
        // polling thread does.
        geonameFinderManager.requestFinderFileCreation(selectedCountry.countryCode);
    }
    
    //=====================
    // Debug
    //=====================
    
    protected void out(String format, Object... args) {
        // With verbose set to true, each call prints to standard output, prefixed with the class
        // name.
        if (verbose) System.out.println(getClass().getName()+": "+String.format(format, args));
    }    
}
