/*
 * Lets the user pick a directory of ARGUS .nfi archives, browse the birth records in one archive
 * and convert the selected records into radix data files. Picking a directory fills the archive
 * combo box. Selecting an archive loads it into argusNfiFile, which the table model reads for its
 * rows and cells. The import button turns each selected row into a RadixData written as XML under
 * the horoscope directory, runs the records through a progress dialog and collects a message for
 * each record that fails, all shown together at the end.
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
import dk.welbetia.liveHoroscope.dataImport.argus.ArgusNfiData;
import dk.welbetia.liveHoroscope.dataImport.argus.ArgusNfiFile;
import dk.welbetia.liveHoroscope.geonames.CountryCode;
import dk.welbetia.liveHoroscope.geonames.Distance;
import dk.welbetia.liveHoroscope.geonames.Place;
import dk.welbetia.liveHoroscope.geonames.finder.Geoname;
import dk.welbetia.liveHoroscope.geonames.finder.GeonameNameFinder;
import dk.welbetia.liveHoroscope.geonames.finder.SphericPoint;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.util.TimeLineEvent;
import dk.welbetia.liveHoroscope.util.ExceptionReporter;
import dk.welbetia.liveHoroscope.util.Strings;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

public class ArgusNfiDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Records whose year falls outside MIN_YEAR to MAX_YEAR are reported as failures and are not
	 * imported.
	 */
	private static final int MIN_YEAR = 600;
	private static final int MAX_YEAR = 2100;
	
	/**
	 * Starting directory for the text field and the first scan; if it is not a directory, the
	 * combo box stays empty until another directory is chosen.
	 */
	private static File ARGUS_HOME_DIR = new File("c:/argus4");
	/**
	 * Read once from the settings and used to multiply the window size and the table row height; a
	 * factor of 2 gives a 1200 by 800 window.
	 */
	private final int screenScaleFactor;

	private JFileChooser nfiDirChooser;
	private final JButton nfiDirSelectBtn;
	private final JTextField nfiDirTxt;
	private final JComboBox<String> nfiFileCmb;
	private final JTable nfiDataTable;
	private final JButton selectAllBtn;
	private final JButton deselectAllBtn;
	private final JButton importBtn;

	private DefaultComboBoxModel<String> nfiFileModel;
	private File argusDir;
	/**
	 * The loaded archive, shared by the combo listener, the table model and the import; null until
	 * an archive opens.
	 */
	private ArgusNfiFile argusNfiFile;

	/**
	 * The header order matches the column indexes used in getValueAt.
	 */
	private String[] columnNames = {"Navn","Dato","Tid","Zone","By","Bredde","Længde"};
	private AbstractTableModel nfiTableModel;
	/**
	 * Set by the import button and reset only by the next showDialog call, so showDialog returns
	 * true if any import ran before the window was closed.
	 */
	private boolean importClicked;
	private ArgusNfiData selectedNfiData;
	private String selectedCityName;
	private Geoname selectedGeoname;
	private List<Geoname> closestGeonames;

	public ArgusNfiDialog() {
		super();
		try {
			screenScaleFactor = LiveHoroscope.getInstance().getSettingsDocument().get().screenSettings.scaleFactor;
			setTitle("ARGUS - Fødselsdata Vælger");
			this.setBounds(200, 200, 600 * screenScaleFactor, 400 * screenScaleFactor);
			this.setModal(true);
			this.setLayout(new GridBagLayout());

			nfiDirSelectBtn = new JButton("Vælg katalog...");
			nfiDirSelectBtn.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Created on the first click and reused afterwards; its start folder is the
					// text field's value at that first click.
					if (nfiDirChooser == null) {
						nfiDirChooser = new JFileChooser(nfiDirTxt.getText());
						nfiDirChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
						nfiDirChooser.setMultiSelectionEnabled(false);
					}
					if (nfiDirChooser.showOpenDialog(ArgusNfiDialog.this) == JFileChooser.APPROVE_OPTION) {
						File file = nfiDirChooser.getSelectedFile();
						if (file != null) {
							initArgusHomedir(file);
						}
					}
				}
			});

			nfiDirTxt = new JTextField(ARGUS_HOME_DIR.toString());

			nfiFileModel = new DefaultComboBoxModel<>();
			nfiFileCmb = new JComboBox<>(nfiFileModel);
			nfiFileCmb.addItemListener(new ItemListener() {
				@Override public void itemStateChanged(ItemEvent e) {
					// Combo boxes also report DESELECTED for the previous item, so acting only on
					// SELECTED loads each chosen archive once.
					if (e.getStateChange() == ItemEvent.SELECTED) {
						String fileName = nfiFileCmb.getSelectedItem().toString();
						File nfiFile = new File(argusDir, fileName);
						try {
							argusNfiFile = new ArgusNfiFile(nfiFile);
							System.out.println("NFI File selectedColor: " + nfiFile);
						} catch (IOException ex) {
							JOptionPane.showMessageDialog(null,
								"Unable to open NFI File",
								"NFI File Error",JOptionPane.ERROR_MESSAGE
							);
						}
						// Clears the selection so row indexes chosen in the previous archive do
						// not carry over to the new one.
						doDeselectAll();
						nfiDataTable.revalidate();
					}
				}
			});
			
			nfiTableModel = new AbstractTableModel() {
				private static final long serialVersionUID = 1L;

				// Zero rows while no archive is loaded, so the table starts empty.
				@Override public int getRowCount() { return (argusNfiFile == null) ? 0 : argusNfiFile.size(); }
				@Override public int getColumnCount() { return columnNames.length; }
				@Override public String getColumnName(int columnIndex) { return columnNames[columnIndex]; }
				@Override public Class<?> getColumnClass(int columnIndex) { return String.class; }

				@Override public String getValueAt(int rowIndex, int columnIndex) {
					String result = null;
					if (argusNfiFile != null) {
						ArgusNfiData nfiData = argusNfiFile.get(rowIndex);
						switch (columnIndex) {
						case 0: result = nfiData.name; break;
						case 1: result = nfiData.date.toString(); break;
						case 2: result = nfiData.time.toString(); break;
						case 3: result = nfiData.zone.getID(); break;
						// A record without a city shows as an empty cell instead of null.
						case 4: result = (nfiData.city == null) ? "" : nfiData.city; break;
						case 5: result = nfiData.latitude.toString(); break;
						case 6: result = nfiData.longitude.toString(); break;
						}
					}
					return result;
				}
			};
			nfiDataTable = new JTable(nfiTableModel);
			nfiDataTable.setRowHeight(nfiDataTable.getRowHeight() * screenScaleFactor);
			JScrollPane tablePane = new JScrollPane(nfiDataTable);
			nfiDataTable.setRowSelectionAllowed(true);
			nfiDataTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

			selectAllBtn = new JButton("Vælg alle");
			selectAllBtn.addActionListener(new ActionListener() {
				@Override public void actionPerformed(ActionEvent ev) { doSelectAll(); }				
			});

			deselectAllBtn = new JButton("Fravælg alle");
			deselectAllBtn.addActionListener(new ActionListener() {
				@Override public void actionPerformed(ActionEvent ev) { doDeselectAll(); }
			});

			importBtn = new JButton("Importer valgte Data Post");
			importBtn.addActionListener(new ActionListener() {
				@Override public void actionPerformed(ActionEvent ev) { doImport(); } 
			});

			GridBagConstraints gbc = new GridBagConstraints();
			gbc.anchor = GridBagConstraints.WEST;
			gbc.insets = new Insets(5,5,5,5);
			gbc.gridx = 0; gbc.gridy = 0;
			add(new JLabel("ARGUS NFI katalog: "), gbc);
			gbc.anchor = GridBagConstraints.EAST; gbc.gridx++;
			gbc.weightx = 1.0; gbc.fill = GridBagConstraints.HORIZONTAL;
			add(nfiDirTxt, gbc);
			gbc.gridx++;
			gbc.weightx = 0.0; gbc.fill = GridBagConstraints.NONE;
			add(nfiDirSelectBtn, gbc);

			gbc.gridy++; gbc.gridx = 0; gbc.fill = GridBagConstraints.NONE; gbc.anchor = GridBagConstraints.WEST;
			add(new JLabel("Arkiv: "), gbc);
			gbc.gridx++; gbc.anchor = GridBagConstraints.WEST;
			add(nfiFileCmb, gbc);
			
			// The header label and the table span all three columns; only the table gets weight in
			// both directions, so it takes up any resize.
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

			gbc.gridx++;
			gbc.fill = GridBagConstraints.NONE; gbc.anchor = GridBagConstraints.CENTER;
			gbc.weightx = 0.0; gbc.weighty = 0.0;
			add(importBtn, gbc);

			// Runs last because it fills the combo box, whose listener uses the table and the
			// other components built above.
			initArgusHomedir(ARGUS_HOME_DIR);

			invalidate();
			revalidate();
			repaint();
		} catch (RuntimeException e) {
			// The exception is reported and then rethrown, because the final fields may be
			// unassigned and the constructor cannot return normally.
			ExceptionReporter.report(e);
			throw e;
		}
	}
	
	public ArgusNfiData getSelectedArgusNfiData() { return selectedNfiData; }

	public String getSelectedCityName() { return selectedCityName; }

	public Geoname getSelectedGeoname() { return selectedGeoname; }

	public boolean showDialog() {
		importClicked = false;
		// This blocks until the modal dialog is hidden; importClicked then tells whether at least
		// one import ran.
		setVisible(true);
		return importClicked;
	}

	private void initArgusHomedir(File argusDir) {
		// A path that is not a directory is ignored, which leaves the previous directory and its
		// list in place.
		if (!argusDir.isDirectory()) return;
		this.argusDir = argusDir;
		nfiDirTxt.setText(argusDir.toString());
		nfiFileModel.removeAllElements();
		for (File file : argusDir.listFiles()) {
			// The suffix match is case-sensitive, and doMultiImport depends on every listed name
			// ending in this four-character suffix.
			if (file.getName().endsWith(".nfi")) {
				nfiFileModel.addElement(file.getName());
			}
		}
		// Selects the first listed archive when the directory holds at least one.
		if (nfiFileCmb.getItemCount() > 0) {
			nfiFileCmb.setSelectedIndex(0);
		}
		repaint();
	}

	protected void doSelectAll() {
		nfiDataTable.selectAll();
	}

	protected void doDeselectAll() {
		nfiDataTable.clearSelection();
	}

	protected void doImport() {
		// The dialog stays open after an import, so more rows or archives can be imported before
		// it is closed.
		importClicked = true;
		doMultiImport();
	}

	protected void doMultiImport() {
		// This local argusDir shadows the field: it is the output root under the horoscope
		// directory, not the ARGUS input directory.
		File argusDir = new File(LiveHoroscope.getInstance().getHoroscopeDir(), "Horoskoper fra Argus");
		String nfiFileName = nfiFileCmb.getSelectedItem().toString();
		// Strips the .nfi suffix, so the archive data.nfi is written into a folder named data.
		File nfiDir = new File(argusDir, nfiFileName.substring(0, nfiFileName.length() - 4));
		System.out.println("nfiDir: " + nfiDir);
		List<String> failureList = new ArrayList<>();
		
		ProgressDialog progressDialog = new ProgressDialog("Importerer");
		List<ArgusNfiData> nfiDataList = new ArrayList<>();
		// The selected records are copied out before the progress dialog runs, so the import works
		// on a fixed list.
		for (int selectedRow : nfiDataTable.getSelectedRows()) {
			nfiDataList.add(argusNfiFile.get(selectedRow));
		}
		Function<ArgusNfiData,String> nfiTitle = (nfiData) -> { return nfiData.name; };
		// Each return inside this lambda skips only the current record, and failureList collects
		// the reasons for the summary shown afterwards.
		Consumer<ArgusNfiData> nfiInporter = (nfiData) -> {
			System.out.println("NFI Data Record #" + progressDialog.getValue() + ": " + nfiData);

			if (nfiData.date.getYear() < MIN_YEAR || nfiData.date.getYear() > MAX_YEAR) {
				failureList.add(String.format("%s: Årstal (%d) ligger udenfor de tilladte: %d-%d.",
				                              nfiData.name, nfiData.date.getYear(), MIN_YEAR, MAX_YEAR));
				return;
			}
			try {
				Geoname geoname = null;
				// Looks up the named city near the record's coordinates first, and falls back to
				// the geonames closest to those coordinates when there is no name or no match.
				if (nfiData.city != null) {
					geoname = GeonameNameFinder.findCityByName(nfiData.city, nfiData.latitude, nfiData.longitude);
				}
				if (geoname == null) {
					closestGeonames = GeonameNameFinder.findClosestGeonames(nfiData.latitude, nfiData.longitude);
					if (closestGeonames.size() > 1) {
						geoname = closestGeonames.get(0);
					}
				}
				if (geoname == null) {
					failureList.add(String.format("%s: Ingen by fundet for (%s, %s, %s).",
					                              nfiData.name, nfiData.city, nfiData.latitude, nfiData.longitude));
					return;
				}
				// The distance between the record's coordinates and the found place is only
				// logged.
				SphericPoint nfiSp = SphericPoint.fromEarthCoordinate(nfiData.latitude, nfiData.longitude);
				String distanceText = Distance.format(nfiSp.distanceTo(SphericPoint.fromGeoname(geoname)));
				CountryCode cc = geoname.countryAdmin.countryCode;
				System.out.println(String.format("  Nærmeste by, %s, blev fundet i, %s, i en afstand af %s",
				                                 geoname.name, cc, distanceText));

				String birthName = nfiData.name.trim();
				System.out.println(String.format("BirthName= %s, Type: %s", birthName, nfiData.type));
				NatiKind kind = NatiKind.human;
				// Type F maps to female, M to male and anything else to human; every imported
				// record gets Rodden rating C.
				if (nfiData.type == 'F') kind = NatiKind.female; else if (nfiData.type == 'M') kind = NatiKind.male;
				RoddenRating rating = RoddenRating.C;
				Place place = Place.of(geoname.name, geoname.geonameId, geoname.countryAdmin.countryCode, geoname.timezone, geoname.toGeoLocation());
				AstroZoneId astroZoneId;
				// For early years the zone is built from the place's longitude instead of from its
				// zone id.
				if (nfiData.date.getYear() < 1890) {
					astroZoneId = AstroZoneId.of(place.geoLocation.longitude);
				} else {
					astroZoneId = AstroZoneId.of(place.zoneId);
				}
				GeoLocation geoLocation = place.geoLocation;
				AstroCalendar astroCalendar;
				// Dates before the cutover in this comparison are treated as Julian, and later
				// ones as Gregorian.
				if (nfiData.date.compareTo(LocalDate.of(1582, 10, 21)) < 0) {
					astroCalendar = AstroCalendar.JULIAN;
				} else {
					astroCalendar = AstroCalendar.GREGORIAN;
				}
				ZoneId zoneId = astroZoneId.getUtcZoneId();
				// The record's local date and time are read in the chosen zone and turned into an
				// instant; the adjusted time starts equal to the given one.
				ZonedDateTime zonedDateTime = ZonedDateTime.of(nfiData.date, nfiData.time, zoneId);
				Instant instant = zonedDateTime.toInstant();
				AstroZonedDateTime givenAzdt = AstroZonedDateTime.of(astroCalendar, astroZoneId, instant);
				AstroZonedDateTime adjustedAzdt = givenAzdt;
				AstroPlaceTime astroPlaceTime = AstroPlaceTime.of(place, astroZoneId, geoLocation, givenAzdt, adjustedAzdt);
				List<TimeLineEvent> timeLineEvents = new ArrayList<>();
				// The record's comments are joined with CRLF into one note, and the timeline
				// starts empty.
				RadixData natiData = RadixData.of(birthName, kind, rating, Strings.join("\r\n", nfiData.comments), astroPlaceTime, timeLineEvents);
				
				if (!nfiDir.exists()) nfiDir.mkdirs();
				// The file is named after the trimmed record name, so two records with the same
				// trimmed name resolve to the same file.
				File radixFile = new File(nfiDir, birthName + ".radixData");
				// Rejects any name whose canonical path leaves nfiDir, for example a name
				// containing ../, so nothing is written outside the archive folder.
				if (!radixFile.getCanonicalFile().toPath().startsWith(nfiDir.getCanonicalFile().toPath())) {
					failureList.add(String.format("%s: Ugyldigt filnavn.", nfiData.name));
					return;
				}
				natiData.toXml(radixFile);
			} catch (Exception e) {
				// A failure in one record is recorded, and processing goes on with the next
				// record.
				failureList.add(String.format("%s: Der opstod en fejl ved import: %s.", nfiData.name, e));
			}
		};
		
		progressDialog.showProgress(nfiDataList, nfiTitle, nfiInporter);
		// All failures appear together in one warning, one record per line; nothing is shown when
		// every record succeeds.
		if (!failureList.isEmpty()) {
			JOptionPane.showMessageDialog(this, String.join("\n", failureList), "Import fejl", JOptionPane.WARNING_MESSAGE);
		}
	}
}
