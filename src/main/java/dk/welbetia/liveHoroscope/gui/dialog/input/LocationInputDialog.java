/*
 * Offers two tabs for one location: a country and a city from the geonames data, or plain
 * coordinates. OK validates only the panel on the visible tab and records that tab in selectedTab,
 * which the getters then use. Latitude and longitude come from the chosen geoname when a city was
 * picked, and otherwise from the coordinate panel. For coordinates, getCountry looks up which
 * countries' regions cover the point; it prefers the country chosen on the other tab and falls
 * back to that country when nothing is found. The setters fill a panel and switch to its tab
 * before showDialog is called.
 */
package dk.welbetia.liveHoroscope.gui.dialog.input;

import dk.welbetia.liveHoroscope.astro.calc.Latitude;
import dk.welbetia.liveHoroscope.astro.calc.Longitude;
import dk.welbetia.liveHoroscope.geonames.Country;
import dk.welbetia.liveHoroscope.geonames.CountryCode;
import dk.welbetia.liveHoroscope.geonames.CountryNameFinder;
import dk.welbetia.liveHoroscope.geonames.finder.Geoname;
import dk.welbetia.liveHoroscope.geonames.region.CountryRegionFinder;
import dk.welbetia.liveHoroscope.gui.panel.location.CountryCityLocationInputPanel;
import dk.welbetia.liveHoroscope.gui.panel.location.GeoCoordinateLocationInputPanel;
import dk.welbetia.liveHoroscope.util.ExceptionReporter;

import java.awt.BorderLayout;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Modal dialog for entering a location, either as a country and a city looked up in the
 * geonames data, or as geographic coordinates (latitude and longitude).
 */
public class LocationInputDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * These values are the tab indexes, so they must follow the order in which the tabs are added
	 * below.
	 */
	private static final int COUNTRY_CITY_TAB = 0;
	private static final int GEO_COORDINATE_TAB = 1;

	private final JTabbedPane tabbedPane = new JTabbedPane();
	private final CountryCityLocationInputPanel countryCityPanel = new CountryCityLocationInputPanel();
	private final GeoCoordinateLocationInputPanel geoCoordinatePanel = new GeoCoordinateLocationInputPanel();
	private final JButton okBtn = new JButton("OK");
	private final JButton cancelBtn = new JButton("Fortryd");

	private boolean okClicked;
	/**
	 * Kept apart from the tab pane's own selection. Switching tabs and then cancelling therefore
	 * does not change the answer; only OK and the two setters update it.
	 */
	private int selectedTab = COUNTRY_CITY_TAB;

	public LocationInputDialog() {
		super();
		setLayout(new BorderLayout());
		setTitle("Sted");
		setModalityType(DEFAULT_MODALITY_TYPE);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		tabbedPane.add("Land og by", countryCityPanel);
		tabbedPane.add("Koordinater", geoCoordinatePanel);
		add(tabbedPane, BorderLayout.CENTER);

		JPanel btnPanel = new JPanel();
		btnPanel.add(okBtn);
		btnPanel.add(cancelBtn);
		add(btnPanel, BorderLayout.SOUTH);

		okBtn.addActionListener(ev -> {
			// Only the visible tab is validated, so the other tab's panel may still be empty when
			// OK succeeds.
			int tab = tabbedPane.getSelectedIndex();
			if (tab == GEO_COORDINATE_TAB) {
				if (!geoCoordinatePanel.isCompleted()) {
					JOptionPane.showMessageDialog(this, "Angiv både bredde og længde.", "Manglende koordinater", JOptionPane.WARNING_MESSAGE);
					return;
				}
			} else {
				if (!countryCityPanel.isCompleted()) {
					JOptionPane.showMessageDialog(this, "Vælg et land og en by i landet.", "Manglende land eller by", JOptionPane.WARNING_MESSAGE);
					return;
				}
			}
			selectedTab = tab;
			okClicked = true;
			dispose();
		});
		cancelBtn.addActionListener(ev -> dispose());

		pack();
	}

	/**
	 * Initialize the dialog with a country and a city in it.
	 */
	public void setCountryAndCity(Country country, String cityName) {
		// Also selects the country/city tab, so the dialog opens on the data that was just set.
		countryCityPanel.setCountry(country);
		countryCityPanel.setCityName(cityName);
		selectedTab = COUNTRY_CITY_TAB;
		tabbedPane.setSelectedIndex(COUNTRY_CITY_TAB);
	}

	/**
	 * Initialize the dialog with geographic coordinates.
	 */
	public void setGeoCoordinates(Latitude latitude, Longitude longitude) {
		geoCoordinatePanel.setLatitude(latitude);
		geoCoordinatePanel.setLongitude(longitude);
		selectedTab = GEO_COORDINATE_TAB;
		tabbedPane.setSelectedIndex(GEO_COORDINATE_TAB);
	}

	public boolean showDialog() {
		okClicked = false;
		pack();
		setVisible(true);
		return okClicked;
	}

	/** The location was entered as a country and a city. */
	public boolean isCountryAndCity() {
		return selectedTab == COUNTRY_CITY_TAB;
	}

	/** The location was entered as geographic coordinates. */
	public boolean isGeoCoordinate() {
		return selectedTab == GEO_COORDINATE_TAB;
	}

	public String getCityName() {
		return countryCityPanel.getCityName();
	}

	public Geoname getGeoname() {
		return countryCityPanel.getGeoname();
	}

	public Latitude getLatitude() {
		// When a city was picked and a geoname was found, its coordinates are returned. Otherwise
		// the coordinate panel's values are returned, which may be null if that tab was never
		// filled.
		if (isCountryAndCity() && getGeoname() != null) {
			return getGeoname().toGeoLocation().latitude;
		}
		return geoCoordinatePanel.getLatitude();
	}

	public Longitude getLongitude() {
		if (isCountryAndCity() && getGeoname() != null) {
			return getGeoname().toGeoLocation().longitude;
		}
		return geoCoordinatePanel.getLongitude();
	}

	/**
	 * The country of the location: the chosen country, or for coordinates the country whose
	 * regions cover the coordinates (the chosen country if none is found).
	 */
	public Country getCountry() {
		// When no covering country is found, the country chosen on the other tab is returned,
		// which may be null.
		if (isGeoCoordinate()) {
			Country country = findCountryOfCoordinates();
			if (country != null) {
				return country;
			}
		}
		return countryCityPanel.getCountry();
	}

	/**
	 * Returns null when a coordinate is missing, when no region finder is available, when no code
	 * maps to a known country, or when an error occurs (which is reported). For a point covered by
	 * several countries, the chosen country wins if its code is among them. Otherwise the first
	 * code in the set's iteration order that CountryNameFinder knows is used.
	 */
	private Country findCountryOfCoordinates() {
		Latitude latitude = geoCoordinatePanel.getLatitude();
		Longitude longitude = geoCoordinatePanel.getLongitude();
		if (latitude == null || longitude == null) {
			return null;
		}
		try {
			CountryRegionFinder finder = CountryRegionFinder.getInstance();
			if (finder == null) {
				return null;
			}
			Set<CountryCode> countryCodes = finder.findCountriesOf(latitude, longitude);
			Country chosen = countryCityPanel.getCountry();
			if (chosen != null && countryCodes.contains(chosen.countryCode)) {
				return chosen;
			}
			for (CountryCode countryCode : countryCodes) {
				Country country = CountryNameFinder.getInstance().find(countryCode);
				if (country != null) {
					return country;
				}
			}
		} catch (Exception e) {
			ExceptionReporter.report(e);
		}
		return null;
	}

}
