/*
 * Lets the user pick a country from an alphabetically sorted combo box and type or choose a city.
 * The city is resolved to a Geoname, which fills read-only fields for region, latitude, longitude
 * and time zone. Choosing a country clears the city fields. If a finder for that country is
 * present, it fills in the capital and resolves it. Otherwise it requests a finder download and
 * starts a daemon thread that polls for up to about 100 seconds, then does the same on the event
 * thread. enteredCityName and enteredGeoname hold the last resolved result: typed names go through
 * updateCity, which picks the most populous match, and chooser picks go through updateGeoname,
 * which applies the exact geoname.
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

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.IOException;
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

/**
 * Panel used to input a country + city location.
 * 
 * @see Country
 * @see Geoname
 */
public class CountryCityLocationInputPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * Null until a country is chosen or set; updateCity reports an error and the chooser button
     * does nothing while it is null.
     */
    private Country selectedCountry;
    /**
     * Set only after a city resolved to a geoname, otherwise empty; updateCity skips its lookup
     * when the trimmed text equals this value.
     */
    private String enteredCityName = "";
    /**
     * Null while no city is resolved; isCompleted needs it non-null.
     */
    private Geoname enteredGeoname;

    /**
     * orderedCountryNames fetches CountryNameFinder itself because the countryNameFinder field
     * further down is still null while this initializer runs.
     */
    private JComboBox<String> countryCmb = new JComboBox<>(orderedCountryNames());
    private JTextField cityTxt = new JTextField("", 20);
    private JButton cityChooseBtn = new JButton("Vælg");
    private JTextField countryAdmin1Txt = new JTextField(20);
    private JTextField cityLatitudeTxt = new JTextField(20);
    private JTextField cityLongitudeTxt = new JTextField(20);
    private JTextField cityTimeZoneTxt = new JTextField(20);

    private CountryNameFinder countryNameFinder = CountryNameFinder.getInstance();
    private GeonameFinderManager geonameFinderManager = GeonameFinderManager.getInstance();

    /**
     * Reference to the panel, used as the parent of message dialogs from inside listeners and
     * callbacks.
     */
    private JPanel self = this;

    /**
     * Construct a place panel.
     */
    public CountryCityLocationInputPanel() {
        super(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(2,2,2,2);
        gbc.ipadx = 2;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.WEST;
        add(new JLabel("Land: "), gbc);
        gbc.gridx++;
        gbc.gridwidth = 2;
        add(this.countryCmb, gbc);
        gbc.gridx = 0;
        gbc.gridwidth = 1;
        gbc.gridy++;
        add(new JLabel("By: "), gbc);
        gbc.gridx++;
        add(this.cityTxt, gbc);
        gbc.gridx++;
        add(this.cityChooseBtn, gbc);
        gbc.gridx = 0;
        gbc.gridy++;
        add(new JLabel("Region: "), gbc);
        gbc.gridx++;
        add(this.countryAdmin1Txt, gbc);
        gbc.gridx = 0;
        gbc.gridy++;
        add(new JLabel("Bredde: "), gbc);
        gbc.gridx++;
        add(this.cityLatitudeTxt, gbc);
        gbc.gridx = 0;
        gbc.gridy++;
        add(new JLabel("Længde: "), gbc);
        gbc.gridx++;
        add(this.cityLongitudeTxt, gbc);
        gbc.gridx = 0;
        gbc.gridy++;
        add(new JLabel("Zone: "), gbc);
        gbc.gridx++;
        add(this.cityTimeZoneTxt, gbc);

        this.cityTxt.setToolTipText("Tryk på Enter for at opdatere koordinater og zone");

        // Any change of country discards the city and all derived fields before the new country is
        // looked up.
        this.countryCmb.addActionListener(ev -> {
            this.cityTxt.setText("");
            this.countryAdmin1Txt.setText("");
            this.cityLatitudeTxt.setText("");
            this.cityLongitudeTxt.setText("");
            this.cityTimeZoneTxt.setText("");
            String countryName = (String) this.countryCmb.getSelectedItem();
            this.selectedCountry = this.countryNameFinder.find(countryName);
            out("Found country: %s", this.selectedCountry);
            // No finder yet for this country: request it and wait in the background instead of
            // resolving now.
            if (this.selectedCountry != null
                    && ! this.geonameFinderManager.getGeonameFinder(this.selectedCountry.countryCode).isPresent()) {
                out("Download country: %s", this.selectedCountry);
                downloadCountry();
                // Captures the country chosen now, so the thread checks against this choice even
                // if selectedCountry changes later.
                Country country = this.selectedCountry;
                // Poll once a second until the finder is available or another country is selected
                Thread thread = new Thread(() -> {
                    // At most 100 one-second waits; if the finder never shows up, the thread ends
                    // without filling anything.
                    for (int i = 100; i > 0; i--) {
                        try {
                            out("Thread count down: " + i);
                            Thread.sleep(1000L);
                            // Stops early when the combo no longer shows the country this thread
                            // was started for, so a late download cannot overwrite a newer choice.
                            if (! this.countryCmb.getSelectedItem().equals(country.name)) {
                                out("Thread done another country selected.");
                                return;
                            }
                            if (this.geonameFinderManager.getGeonameFinder(country.countryCode).isPresent()) {
                                out("Thread done for: " + country.name);
                                // Swing components must be changed on the event thread, so the
                                // capital fill and lookup are handed to it.
                                SwingUtilities.invokeLater(() -> {
                                    this.cityTxt.setText(this.selectedCountry.capital);
                                    updateCity();
                                });
                                return;
                            }
                        } catch (InterruptedException ex) {
                            return;
                        }
                    }
                });
                // A daemon thread does not keep the JVM running if the window closes while it is
                // waiting.
                thread.setDaemon(true);
                out("Start thread waiting for download to complete");
                thread.start();
                // Skips the immediate capital fill below, which would fail without a finder; the
                // thread does it later.
                return;
            }
            // Finder already present: prefill the capital and resolve it at once.
            this.cityTxt.setText(this.selectedCountry.capital);
            updateCity();
        });
        // Losing focus and pressing Enter both resolve the city; a repeat with unchanged text is a
        // no-op in updateCity.
        this.cityTxt.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent ev) {
                updateCity();
            }
        });
        this.cityTxt.addActionListener(ev -> updateCity());
        this.cityChooseBtn.addActionListener(evt -> {
            // The chooser needs the country's finder, so the button does nothing until a country
            // with a present finder is selected.
            if (this.selectedCountry == null
                    || ! this.geonameFinderManager.getGeonameFinder(this.selectedCountry.countryCode).isPresent()) {
                return;
            }

            CityChooser cityChooser = new CityChooser();
            // Places the dialog 10 pixels right of and below the mouse pointer.
            Point mouse = MouseInfo.getPointerInfo().getLocation();
            cityChooser.setLocation(mouse.x + 10, mouse.y + 10);
            // Passes the last resolved name, not the raw text in the field.
            String cityName = getCityName();
            GeonameFinder geonameFinder = this.geonameFinderManager.getGeonameFinder(this.selectedCountry.countryCode).get();
            // The chooser's name and geoname are applied only when showDialog returns true.
            if (cityChooser.showDialog(cityName, geonameFinder)) {
                updateGeoname(cityChooser.getCityName(), cityChooser.getGeoname());
            }
        });

        // These fields only display values derived from the resolved geoname.
        this.countryAdmin1Txt.setEditable(false);
        this.cityLatitudeTxt.setEditable(false);
        this.cityLongitudeTxt.setEditable(false);
        this.cityTimeZoneTxt.setEditable(false);
    }

    /**
     * Set country that place is located in.
     * 
     * @param country be the country.
     */
    public void setCountry(Country country) {
        // A null country leaves the current selection and fields unchanged.
        if (country == null) {
            return;
        }
        // Selecting the item can fire the combo listener above; the resets that follow then
        // discard any city it filled in, leaving the city empty for setCityName.
        this.countryCmb.setSelectedItem(country.name);
        this.selectedCountry = country;
        this.cityTxt.setText("");
        this.enteredCityName = "";
        this.enteredGeoname = null;
        this.countryAdmin1Txt.setText("");
        this.cityLatitudeTxt.setText("");
        this.cityLongitudeTxt.setText("");
    }

    /**
     * Set name of the city the place is located in.
     * 
     * @param cityName is the name of the city.
     */
    public void setCityName(String cityName) {
        // Null is treated as an empty name, and other names are trimmed before the lookup.
        if (cityName == null) {
            cityName = "";
        }
        else {
            cityName = cityName.trim();
        }
        this.cityTxt.setText(cityName);
        updateCity();
    }

    /**
     * Test if entered data are completed.
     * 
     * @return TRUE if completed.
     */
    public boolean isCompleted() {
        // Text edited without losing focus or pressing Enter is not resolved yet, so it is
        // resolved here before the check.
        if (! this.cityTxt.getText().trim().equals(this.enteredCityName)) {
            updateCity();
        }
        if (this.selectedCountry != null && this.enteredGeoname != null) {
            return true;
        }
        return false;
    }

    /**
     * Get country where the place is located.
     *  
     * @return is the country , <code>null </code>if not entered.
     */
    public Country getCountry() {
        return this.selectedCountry;
    }

    /**
     * Get {@link Geoname} for the place.
     * @return is the geoname.
     */
    public Geoname getGeoname() {
        return this.enteredGeoname;
    }

    /**
     * Get city name.
     * 
     * @return the name of the city.
     */
    public String getCityName() {
        return this.enteredCityName;
    }

    /**
     * Returns null and requests a download when the country has no finder, and also when nothing
     * matches. Otherwise it returns the match with the highest population.
     */
    private Geoname detectMostPopuplousGeoname(CountryCode countryCode, String cityName) {
        if (! this.geonameFinderManager.getGeonameFinder(countryCode).isPresent()) {
            downloadCountry();
            return null;
        }

        GeonameFinder finder = this.geonameFinderManager.getGeonameFinder(countryCode).get();
        // When no city matches, the callback shows a warning naming the two values it receives as
        // the alphabetically nearest cities.
        List<Geoname> geonames = finder.find(cityName, (min, max) -> {
            JOptionPane.showMessageDialog(this.self,
                                          String.format("By %s blev ikke fundet, alfabetisk nærmeste byer:%n%s og:%n%s%n", cityName, min, max),
                                          "By " + cityName + " ikke fundet i " + this.selectedCountry.name,
                                          JOptionPane.WARNING_MESSAGE);
        });
        if (geonames.size() == 0) {
            return null;
        }

        Geoname result = null;
        // The strict greater-than keeps the first of equal populations; for populations 5000,
        // 12000, 12000 the second entry is returned.
        for (Geoname geoname : geonames) {
            if (result == null || geoname.population > result.population) {
                result = geoname;
            }
        }
        return result;
    }

    /**
     * Resolves the trimmed text to a geoname and fills or clears the derived fields.
     */
    private void updateCity() {
        String cityName = this.cityTxt.getText().trim();
        // Also returns when the text is empty and nothing is resolved, because enteredCityName is
        // then empty too.
        if (cityName.equals(this.enteredCityName)) {
            return;
        }
        // Writes the trimmed text back so the field shows exactly the name that was looked up.
        this.cityTxt.setText(cityName);
        // Clears the previous result first, so a failed lookup leaves no stale coordinates.
        this.enteredCityName = "";
        this.enteredGeoname = null;
        this.countryAdmin1Txt.setText("");
        this.cityLatitudeTxt.setText("");
        this.cityLongitudeTxt.setText("");
        this.cityTimeZoneTxt.setText("");
        if (this.selectedCountry == null) {
            JOptionPane.showMessageDialog(this.self, "Vælg det land byen ligger i.", "Manglende valg af land", JOptionPane.ERROR_MESSAGE);
            return;
        }
        Optional<GeonameFinder> geonameFinder = this.geonameFinderManager.getGeonameFinder(this.selectedCountry.countryCode);
        if (! geonameFinder.isPresent()) {
            downloadCountry();
            return;
        }
        // An empty name is not searched and leaves the geoname null.
        if (! cityName.isEmpty()) {
            this.enteredGeoname = detectMostPopuplousGeoname(this.selectedCountry.countryCode, cityName);
        }
        if (this.enteredGeoname != null) {
            // The name is cached only on success, so a name that failed is looked up again on the
            // next call.
            this.enteredCityName = cityName;
            try {
                // If region details cannot be loaded, a warning is shown, but coordinates and zone
                // are still filled below.
                Admin1Info.load();
                this.countryAdmin1Txt.setText(Admin1Info.get(this.enteredGeoname.countryAdmin).name);
            }
            catch (IOException ex) {
                ex.printStackTrace();
                JOptionPane.showMessageDialog(this.self,
                                              "Fejl ved download af lande detaljer: " + ex.getMessage(),
                                              "Manglende detaljer om land",
                                              JOptionPane.WARNING_MESSAGE);
            }
            GeoLocation geoLocation = this.enteredGeoname.toGeoLocation();
            this.cityLatitudeTxt.setText(geoLocation.latitude.toString());
            this.cityLongitudeTxt.setText(geoLocation.longitude.toString());
            this.cityTimeZoneTxt.setText(this.enteredGeoname.timezone.toString());
        }
    }

    /**
     * Applies a geoname picked in the chooser directly, without a search. The geoname is compared
     * by identity, so only the very same object with the same name counts as unchanged.
     */
    private void updateGeoname(String cityName, Geoname geoname) {
        if (cityName.equals(this.enteredCityName) && geoname == this.enteredGeoname) {
            return;
        }
        this.cityTxt.setText(cityName);
        this.enteredCityName = "";
        this.enteredGeoname = null;
        this.countryAdmin1Txt.setText("");
        this.cityLatitudeTxt.setText("");
        this.cityLongitudeTxt.setText("");
        this.cityTimeZoneTxt.setText("");
        // Unlike updateCity, it only warns here and still applies the given geoname.
        if (this.selectedCountry == null) {
            JOptionPane.showMessageDialog(this.self, "Vælg det land byen ligger i.", "Manglende valg af land", JOptionPane.ERROR_MESSAGE);
        }
        this.enteredGeoname = geoname;
        if (this.enteredGeoname != null) {
            this.enteredCityName = cityName;
            try {
                Admin1Info.load();
                this.countryAdmin1Txt.setText(Admin1Info.get(this.enteredGeoname.countryAdmin).name);
            }
            catch (IOException ex) {
                ex.printStackTrace();
                JOptionPane.showMessageDialog(this.self,
                                              "Fejl ved download af lande detaljer: " + ex.getMessage(),
                                              "Manglende detaljer om land",
                                              JOptionPane.WARNING_MESSAGE);
            }
            GeoLocation geoLocation = this.enteredGeoname.toGeoLocation();
            this.cityLatitudeTxt.setText(geoLocation.latitude.toString());
            this.cityLongitudeTxt.setText(geoLocation.longitude.toString());
            this.cityTimeZoneTxt.setText(this.enteredGeoname.timezone.toString());
        }
    }

    /**
     * Sorted by String natural order, which is case-sensitive and compares by UTF-16 code unit.
     */
    private String[] orderedCountryNames() {
        List<String> countryNames = new ArrayList<>();
        CountryNameFinder nameFinder = CountryNameFinder.getInstance();
        for (int i = 0; i < nameFinder.size(); i++) {
            countryNames.add(nameFinder.getName(i));
        }
        Collections.sort(countryNames);
        String[] values = new String[nameFinder.size()];
        return countryNames.toArray(values);
    }

    /**
     * Requests the finder for selectedCountry, so callers must have a non-null selectedCountry.
     */
    private void downloadCountry() {
        out("Requesting download of finder for: %s", this.selectedCountry.countryCode);
        this.geonameFinderManager.requestFinderFileCreation(this.selectedCountry.countryCode);
    }

    /**
     * Prints a printf-style message prefixed with the runtime class name.
     */
    protected void out(String format, Object... args) {
        System.out.println(getClass().getName() + ": " + String.format(format, args));
    }

}
