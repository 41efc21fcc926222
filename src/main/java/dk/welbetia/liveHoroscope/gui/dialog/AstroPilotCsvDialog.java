/*
 * Lets the user pick an AstroPilot CSV file, shows its records in a read-only table, and writes
 * each selected record as a Radix Data XML file. Choosing a file replaces the shared
 * astroPilotCsvFile field, refreshes the table model that reads from that field, and clears the
 * selection. The import button checks that a file is loaded and that rows are selected, then hands
 * the records to a ProgressDialog with a per-record importer. The importer resolves a place, zone
 * and calendar for each record and collects the names that were imported and the reasons that
 * others failed. A single message box then sums up the results.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.astro.calc.GeoLocation;
import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.astro.nati.AstroPlaceTime;
import dk.welbetia.liveHoroscope.astro.nati.NatiKind;
import dk.welbetia.liveHoroscope.astro.nati.RoddenRating;
import dk.welbetia.liveHoroscope.astro.time.AstroCalendar;
import dk.welbetia.liveHoroscope.astro.time.AstroZoneId;
import dk.welbetia.liveHoroscope.astro.time.AstroZonedDateTime;
import dk.welbetia.liveHoroscope.dataImport.astroPilot.AstroPilotCsvData;
import dk.welbetia.liveHoroscope.dataImport.astroPilot.AstroPilotCsvFile;
import dk.welbetia.liveHoroscope.geonames.Place;
import dk.welbetia.liveHoroscope.geonames.finder.Geoname;
import dk.welbetia.liveHoroscope.geonames.finder.GeonameNameFinder;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.util.TimeLineEvent;
import dk.welbetia.liveHoroscope.util.ExceptionReporter;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.AbstractTableModel;

/**
 * Dialog that imports birth data from an AstroPilot CSV file: the data records of the file are
 * listed, and the selected records are saved as Radix Data files in the folder
 * "Horoskoper fra AstroPilot" of the horoscope folder.
 */
public class AstroPilotCsvDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Records whose year falls outside MIN_YEAR..MAX_YEAR are rejected before any place lookup.
	 * For example, year 599 only adds a failure line and writes no file.
	 */
	private static final int MIN_YEAR = 600;
	private static final int MAX_YEAR = 2100;

	/**
	 * Read once from the settings and used to multiply the dialog size and the table row height. A
	 * factor of 2 gives a 1200x800 dialog.
	 */
	private final int screenScaleFactor;

	/**
	 * Created on the first click and then reused for later clicks, so the chooser keeps the folder
	 * that was last browsed.
	 */
	private JFileChooser csvFileChooser;
	private final JButton csvFileSelectBtn;
	private final JTextField csvFileTxt;
	private final JTable csvDataTable;
	private final JButton selectAllBtn;
	private final JButton deselectAllBtn;
	private final JButton importBtn;

	/**
	 * Stays null until a file loads. It is set back to null when a load fails, and while it is
	 * null the table model reports zero rows.
	 */
	private AstroPilotCsvFile astroPilotCsvFile;

	/**
	 * The order of these names must match the column cases in getValueAt.
	 */
	private final String[] columnNames = {"Navn","Dato","Tid","By","Bredde","Længde"};
	private final AbstractTableModel csvTableModel;

	public AstroPilotCsvDialog() {
		super();
		try {
			screenScaleFactor = LiveHoroscope.getInstance().getSettingsDocument().get().screenSettings.scaleFactor;
			setTitle("AstroPilot - Fødselsdata Vælger");
			this.setBounds(200, 200, 600 * screenScaleFactor, 400 * screenScaleFactor);
			this.setModal(true);
			this.setLayout(new GridBagLayout());

			csvFileTxt = new JTextField("");
			csvFileTxt.setEditable(false);

			csvFileSelectBtn = new JButton("Vælg fil...");
			csvFileSelectBtn.addActionListener(ev -> {
				if (csvFileChooser == null) {
					csvFileChooser = new JFileChooser(LiveHoroscope.getUserHomeDir());
					csvFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
					csvFileChooser.setMultiSelectionEnabled(false);
					csvFileChooser.setFileFilter(new FileNameExtensionFilter("AstroPilot CSV", "csv"));
				}
				if (csvFileChooser.showOpenDialog(AstroPilotCsvDialog.this) == JFileChooser.APPROVE_OPTION) {
					File file = csvFileChooser.getSelectedFile();
					if (file != null) {
						openCsvFile(file);
					}
				}
			});

			// The model holds no data of its own and reads astroPilotCsvFile on every call. After
			// the file is replaced, a call to fireTableDataChanged is enough to redraw the table.
			csvTableModel = new AbstractTableModel() {
				private static final long serialVersionUID = 1L;

				@Override public int getRowCount() { return (astroPilotCsvFile == null) ? 0 : astroPilotCsvFile.size(); }
				@Override public int getColumnCount() { return columnNames.length; }
				@Override public String getColumnName(int columnIndex) { return columnNames[columnIndex]; }
				// Every cell is a String: getValueAt converts the date, time and coordinates with
				// toString.
				@Override public Class<?> getColumnClass(int columnIndex) { return String.class; }

				@Override public String getValueAt(int rowIndex, int columnIndex) {
					String result = null;
					if (astroPilotCsvFile != null) {
						AstroPilotCsvData csvData = astroPilotCsvFile.get(rowIndex);
						switch (columnIndex) {
						case 0: result = csvData.name; break;
						case 1: result = csvData.date.toString(); break;
						case 2: result = csvData.time.toString(); break;
						// A record without a city shows an empty cell instead of null.
						case 3: result = (csvData.city == null) ? "" : csvData.city; break;
						case 4: result = csvData.latitude.toString(); break;
						case 5: result = csvData.longitude.toString(); break;
						}
					}
					return result;
				}
			};
			csvDataTable = new JTable(csvTableModel);
			// Scales the look-and-feel default row height by the same factor used for the dialog
			// size.
			csvDataTable.setRowHeight(csvDataTable.getRowHeight() * screenScaleFactor);
			JScrollPane tablePane = new JScrollPane(csvDataTable);
			csvDataTable.setRowSelectionAllowed(true);
			csvDataTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

			selectAllBtn = new JButton("Vælg alle");
			selectAllBtn.addActionListener(ev -> doSelectAll());

			deselectAllBtn = new JButton("Fravælg alle");
			deselectAllBtn.addActionListener(ev -> doDeselectAll());

			importBtn = new JButton("Importer valgte Data Poster");
			importBtn.addActionListener(ev -> doImport());

			GridBagConstraints gbc = new GridBagConstraints();
			gbc.anchor = GridBagConstraints.WEST;
			gbc.insets = new Insets(5,5,5,5);
			// The grid has four rows: the file label, a stretching path field and the chooser
			// button; a caption spanning three columns; the table filling all spare space; and the
			// select buttons in columns 0-1 next to the import button in column 2.
			gbc.gridx = 0; gbc.gridy = 0;
			add(new JLabel("AstroPilot CSV fil: "), gbc);
			gbc.anchor = GridBagConstraints.EAST; gbc.gridx++;
			gbc.weightx = 1.0; gbc.fill = GridBagConstraints.HORIZONTAL;
			add(csvFileTxt, gbc);
			gbc.gridx++;
			gbc.weightx = 0.0; gbc.fill = GridBagConstraints.NONE;
			add(csvFileSelectBtn, gbc);

			gbc.gridy++; gbc.gridx = 0; gbc.gridwidth = 3; gbc.anchor = GridBagConstraints.CENTER;
			add(new JLabel("Data Poster:"), gbc);

			gbc.gridy++; gbc.gridx = 0; gbc.gridwidth = 3;
			gbc.fill = GridBagConstraints.BOTH; gbc.weightx = 1.0; gbc.weighty = 1.0;
			add(tablePane, gbc);

			JPanel panel = new JPanel();
			panel.add(selectAllBtn);
			panel.add(deselectAllBtn);

			gbc.gridy++; gbc.gridx = 0; gbc.gridwidth = 2; gbc.fill = GridBagConstraints.NONE;
			gbc.anchor = GridBagConstraints.WEST; gbc.weightx = 0.0; gbc.weighty = 0.0;
			add(panel, gbc);

			gbc.gridx += 2; gbc.gridwidth = 1;
			gbc.fill = GridBagConstraints.NONE; gbc.anchor = GridBagConstraints.CENTER;
			add(importBtn, gbc);

			invalidate();
			revalidate();
			repaint();
		} catch (RuntimeException e) {
			// Errors during construction are reported and then rethrown, so no half-built dialog
			// is returned.
			ExceptionReporter.report(e);
			throw e;
		}
	}

	/**
	 * If loading fails, the previous file is dropped as well, so the table becomes empty. In every
	 * case the model is refreshed and the selection is cleared, because old row indexes no longer
	 * match the new contents.
	 */
	private void openCsvFile(File csvFile) {
		try {
			astroPilotCsvFile = new AstroPilotCsvFile(csvFile);
			csvFileTxt.setText(csvFile.toString());
		} catch (Exception ex) {
			astroPilotCsvFile = null;
			csvFileTxt.setText("");
			JOptionPane.showMessageDialog(this,
				"AstroPilot CSV fil: " + csvFile + " kan ikke læses.\r\nÅrsag: " + ex.getMessage(),
				"AstroPilot CSV Fil Fejl", JOptionPane.ERROR_MESSAGE);
		}
		csvTableModel.fireTableDataChanged();
		doDeselectAll();
	}

	protected void doSelectAll() {
		csvDataTable.selectAll();
	}

	protected void doDeselectAll() {
		csvDataTable.clearSelection();
	}

	protected void doImport() {
		// Both guards show a warning and return, so doMultiImport always runs with a loaded file
		// and at least one selected row.
		if (astroPilotCsvFile == null) {
			JOptionPane.showMessageDialog(this, "Vælg først en AstroPilot CSV fil.", "Import AstroPilot", JOptionPane.WARNING_MESSAGE);
			return;
		}
		if (csvDataTable.getSelectedRowCount() == 0) {
			JOptionPane.showMessageDialog(this, "Vælg de Data Poster der skal importeres.", "Import AstroPilot", JOptionPane.WARNING_MESSAGE);
			return;
		}
		doMultiImport();
	}

	protected void doMultiImport() {
		// Output goes to horoscope dir / "Horoskoper fra AstroPilot" / the CSV base name. For
		// example, "clients.csv" gives the folder "clients", while ".csv" (dot at index 0) keeps
		// the whole name.
		File astroPilotDir = new File(LiveHoroscope.getInstance().getHoroscopeDir(), "Horoskoper fra AstroPilot");
		String csvFileName = astroPilotCsvFile.file.getName();
		int dotIndex = csvFileName.lastIndexOf('.');
		File csvDir = new File(astroPilotDir, dotIndex > 0 ? csvFileName.substring(0, dotIndex) : csvFileName);
		List<String> failureList = new ArrayList<>();
		List<String> importedList = new ArrayList<>();

		ProgressDialog progressDialog = new ProgressDialog("Importerer");
		List<AstroPilotCsvData> csvDataList = new ArrayList<>();
		// The selected table rows are used directly as record indexes, and the records are copied
		// into a list before the progress run starts.
		for (int selectedRow : csvDataTable.getSelectedRows()) {
			csvDataList.add(astroPilotCsvFile.get(selectedRow));
		}
		Function<AstroPilotCsvData,String> csvTitle = (csvData) -> { return csvData.name; };
		// Runs once per record. Every early return and every caught exception adds one failure
		// line, so a bad record is skipped and the remaining records are still processed.
		Consumer<AstroPilotCsvData> csvImporter = (csvData) -> {
			if (csvData.date.getYear() < MIN_YEAR || csvData.date.getYear() > MAX_YEAR) {
				failureList.add(String.format("%s: Årstal (%d) ligger udenfor de tilladte: %d-%d.",
				                              csvData.name, csvData.date.getYear(), MIN_YEAR, MAX_YEAR));
				return;
			}
			try {
				Geoname geoname = null;
				// The trimmed city name is looked up near the record's coordinates first. If there
				// is no city or no match, the nearest geoname by coordinates is used, and the
				// record fails only when both lookups come back empty.
				if (csvData.city != null && !csvData.city.trim().isEmpty()) {
					geoname = GeonameNameFinder.findCityByName(csvData.city.trim(), csvData.latitude, csvData.longitude);
				}
				if (geoname == null) {
					List<Geoname> closestGeonames = GeonameNameFinder.findClosestGeonames(csvData.latitude, csvData.longitude);
					if (!closestGeonames.isEmpty()) {
						geoname = closestGeonames.get(0);
					}
				}
				if (geoname == null) {
					failureList.add(String.format("%s: Ingen by fundet for (%s, %s, %s).",
					                              csvData.name, csvData.city, csvData.latitude, csvData.longitude));
					return;
				}

				String birthName = csvData.name.trim();
				Place place = Place.of(geoname.name, geoname.geonameId, geoname.countryAdmin.countryCode, geoname.timezone, geoname.toGeoLocation());
				AstroZoneId astroZoneId;
				// For years before 1890 the zone is derived from the place's longitude, not from
				// its named geonames zone.
				if (csvData.date.getYear() < 1890) {
					astroZoneId = AstroZoneId.of(place.geoLocation.longitude);
				} else {
					astroZoneId = AstroZoneId.of(place.zoneId);
				}
				GeoLocation geoLocation = place.geoLocation;
				AstroCalendar astroCalendar;
				// Dates before 1582-10-15 are marked Julian. The CSV date fields are still used as
				// they are to build the instant; the calendar is only passed on to
				// AstroZonedDateTime.
				if (csvData.date.compareTo(LocalDate.of(1582, 10, 15)) < 0) {
					astroCalendar = AstroCalendar.JULIAN;
				} else {
					astroCalendar = AstroCalendar.GREGORIAN;
				}
				// The CSV local date and time are read in the UTC zone of astroZoneId to get the
				// instant. That same AstroZonedDateTime is passed as both time arguments of
				// AstroPlaceTime.
				ZoneId zoneId = astroZoneId.getUtcZoneId();
				ZonedDateTime zonedDateTime = ZonedDateTime.of(csvData.date, csvData.time, zoneId);
				Instant instant = zonedDateTime.toInstant();
				AstroZonedDateTime givenAzdt = AstroZonedDateTime.of(astroCalendar, astroZoneId, instant);
				AstroPlaceTime astroPlaceTime = AstroPlaceTime.of(place, astroZoneId, geoLocation, givenAzdt, givenAzdt);
				List<TimeLineEvent> timeLineEvents = new ArrayList<>();
				// Every imported record gets kind human, Rodden rating C, empty notes and an empty
				// time line.
				RadixData radixData = RadixData.of(birthName, NatiKind.human, RoddenRating.C, "", astroPlaceTime, timeLineEvents);

				// The folder is created only when a record reaches this point, so a run in which
				// every record fails creates none.
				if (!csvDir.exists()) csvDir.mkdirs();
				File radixFile = new File(csvDir, birthName + ".radixData");
				// Rejects names whose canonical path lies outside csvDir. For example, the name
				// "../x" adds an "Ugyldigt filnavn" failure line instead of writing a file.
				if (!radixFile.getCanonicalFile().toPath().startsWith(csvDir.getCanonicalFile().toPath())) {
					failureList.add(String.format("%s: Ugyldigt filnavn.", csvData.name));
					return;
				}
				radixData.toXml(radixFile);
				importedList.add(birthName);
			} catch (Exception e) {
				failureList.add(String.format("%s: Der opstod en fejl ved import: %s.", csvData.name, e));
			}
		};

		// csvTitle supplies the label shown for each record. The summary below reads the two lists
		// that the importer filled.
		progressDialog.showProgress(csvDataList, csvTitle, csvImporter);

		StringBuilder sb = new StringBuilder();
		// The message gives the import count and the folder, then one line per failure. Its icon
		// is a warning when anything failed.
		sb.append(String.format("%d horoskoper importeret til: %s", importedList.size(), csvDir));
		if (!failureList.isEmpty()) {
			sb.append(String.format("%n%nIkke importeret:"));
			for (String failure : failureList) {
				sb.append(String.format("%n%s", failure));
			}
		}
		JOptionPane.showMessageDialog(this, sb.toString(), "Import AstroPilot",
				failureList.isEmpty() ? JOptionPane.INFORMATION_MESSAGE : JOptionPane.WARNING_MESSAGE);
	}
}
