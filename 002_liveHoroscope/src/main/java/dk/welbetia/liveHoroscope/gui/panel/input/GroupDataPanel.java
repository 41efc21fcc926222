/*
 * Keeps an ordered list of group entries, each a radix record with a colour, and shows it in a
 * two-column Swing table with controls to open, save, add and remove entries. The list is the only
 * store: the table model and the group model built in the constructor both read it by index, so
 * table row i is list element i. Every change to the list goes through fireGroupChanged, which
 * recolours entries, tells table listeners, then group listeners, then re-sends the current inner,
 * outer or planet choice. The planet combo box sets showInner and showPlanet and then fires that
 * choice on its own.
 */
package dk.welbetia.liveHoroscope.gui.panel.input;

import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.dialog.FileChooser;
import dk.welbetia.liveHoroscope.gui.util.ColorRenderer;
import dk.welbetia.liveHoroscope.gui.util.GroupDataEntry;
import dk.welbetia.liveHoroscope.gui.util.GroupDataModel;
import dk.welbetia.liveHoroscope.gui.util.MessageLinePrinter;
import dk.welbetia.liveHoroscope.gui.util.RadixDataGroupModelEvent;
import dk.welbetia.liveHoroscope.gui.util.RadixDataGroupModelListener;
import dk.welbetia.liveHoroscope.util.ExceptionReporter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableModel;

public class GroupDataPanel extends JPanel implements MessageLinePrinter {
	private static final long serialVersionUID = 1L;

	/**
	 * Backing list for both models; its order is the table row order, so any insertion or removal
	 * shifts the selected row index.
	 */
	private final List<GroupDataEntry> groupDataList = new ArrayList<GroupDataEntry>();
	/**
	 * Filled through the table model's addTableModelListener, which is how the JTable registers
	 * itself to hear tableChanged.
	 */
	private final List<TableModelListener> listeners = new ArrayList<TableModelListener>();
	/**
	 * Filled through GroupDataModel.addListener; these receive group, selection, inner/outer and
	 * planet events.
	 */
	private final List<RadixDataGroupModelListener> groupListeners = new ArrayList<RadixDataGroupModelListener>();
	private final GroupDataModel groupDataModel;
	/**
	 * When showPlanet is non-null it overrides showInner in fireInnerOuterChanged; picking a
	 * planet leaves showInner at its last value.
	 */
	private boolean showInner = true;
	private Planet showPlanet = null;

	private JLabel titleLbl = new JLabel("Gruppe Data");

	private TableModel tableModel;
	private JTable groupTable;

	private JButton openBtn = new JButton("Åben Gruppe");
	private JButton saveBtn = new JButton("Gem Gruppe");
	private JButton addBtn = new JButton("Tilføj");
	private JComboBox<String> planetCmb;
	private JButton remBtn = new JButton("Fjern");
	private JButton remAllBtn = new JButton("Fjern Alle");
	private JButton clearSelectBtn = new JButton("Fjern Valg");

	private FileChooser groupFileChooser;
	private FileChooser fileChooser;
	private JFileChooser jFileChooser;
	/**
	 * Passed to the group chooser as the initial file name for both open and save.
	 */
	private String groupFile = "group";
	private String file;

	public GroupDataPanel() {
		// Both models are built before the JTable because the table needs tableModel; their
		// methods read groupTable only when called, so it being unset here is harmless.
		groupDataModel = buildNatiDataGroupModel();
		tableModel = buildTableModel();
		groupTable = new JTable(tableModel);
		groupTable.setDefaultRenderer(Color.class, new ColorRenderer());
		planetCmb = composePlanetCmb();

		setLayout(new BorderLayout());
		add(titleLbl, BorderLayout.NORTH);
		JScrollPane centerPane = new JScrollPane(groupTable);
		add(centerPane, BorderLayout.CENTER);

		JPanel btnPanel = new JPanel(new BorderLayout());

		JPanel btnRow3Panel = new JPanel();
		btnPanel.add(btnRow3Panel, BorderLayout.SOUTH);
		btnRow3Panel.add(new JLabel("Vis: "));
		btnRow3Panel.add(planetCmb);

		add(btnPanel, BorderLayout.SOUTH);

		/* Handlers */
		openBtn.addActionListener(ev -> openBtnAction(ev));
		saveBtn.addActionListener(ev -> saveBtnAction(ev));
		addBtn.addActionListener(ev -> addBtnAction(ev));
		planetCmb.addActionListener(ev -> planetCmbAction(ev));
		remBtn.addActionListener(ev -> remBtnAction(ev));
		remAllBtn.addActionListener(ev -> remAllBtnAction(ev));
		clearSelectBtn.addActionListener(ev -> clearSelectionAction(ev));

		// The selection is read inside invokeLater so the row is fetched after the event is
		// handled; row -1 (no selection) maps to a null entry for listeners.
		groupTable.getSelectionModel().addListSelectionListener(ev -> SwingUtilities.invokeLater(() -> {
			RadixDataGroupModelEvent e = new RadixDataGroupModelEvent(groupDataModel);
			int i = groupTable.getSelectedRow();
			GroupDataEntry entry = (i < 0) ? null : groupDataList.get(i);
			groupListeners.forEach(l -> l.selectedEntryChanged(e, entry));
		}));
	}

	/**
	 * Listeners are told of the null selection directly as well as through the table's own
	 * selection event.
	 */
	public void clearSelectionAction(ActionEvent ev) {
		groupTable.clearSelection();
		RadixDataGroupModelEvent e = new RadixDataGroupModelEvent(groupDataModel);
		groupListeners.forEach(l -> l.selectedEntryChanged(e, null));
	}

	/**
	 * Items are "Indre", "Ydre", then inner and outer planet names with only the first letter
	 * upper-case, e.g. MARS becomes "Mars"; planetCmbAction upper-cases them back for
	 * Planet.valueOf, so the names must round-trip.
	 */
	private JComboBox<String> composePlanetCmb() {
		List<String> planets = new ArrayList<String>();
		planets.add("Indre");
		planets.add("Ydre");
		for (Planet planet : Planet.INNER_PLANETS) {
			String name = planet.toString();
			planets.add(name.charAt(0) + name.substring(1).toLowerCase());
		}
		for (Planet planet : Planet.OUTER_PLANETS) {
			String name = planet.toString();
			planets.add(name.charAt(0) + name.substring(1).toLowerCase());
		}
		String[] items = new String[planets.size()];
		planets.toArray(items);
		JComboBox<String> planetCmb = new JComboBox<String>(items);
		return planetCmb;
	}

	/**
	 * Any item other than the two fixed prefixes is treated as a planet name.
	 */
	private void planetCmbAction(ActionEvent ev) {
		String name = planetCmb.getSelectedItem().toString();
		if (name.startsWith("Indre")) {
			showInner = true;
			showPlanet = null;
		} else if (name.startsWith("Ydre")) {
			showInner = false;
			showPlanet = null;
		} else {
			showPlanet = Planet.valueOf(name.toUpperCase());
		}
		fireInnerOuterChanged();
	}

	public int getNatiCount() {
		return groupDataList.size();
	}

	public void forEachNati(Consumer<GroupDataEntry> action) {
		for (int i=0; i<groupDataList.size(); i++) {
			action.accept(groupDataList.get(i));
		}
	}

	public GroupDataModel getModel() {
		return groupDataModel;
	}

	/**
	 * The chooser is created on first use and reused, so the first horoscope directory found is
	 * kept for later dialogs.
	 */
	public void openBtnAction(ActionEvent ev) {
		LiveHoroscope gui = LiveHoroscope.getInstance();
		if (groupFileChooser == null) {
			groupFileChooser = new FileChooser(gui.getHoroscopeDir(), ".groupData");
		}
		if (groupFileChooser.showOpenDialog(groupFile)) {
			File file = groupFileChooser.getSelectedFile();
			if (file == null) return;
			openGroupFile(file);
		}
	}

	/**
	 * The list is cleared before reading, so opening replaces the group; each line becomes one
	 * entry, and on an exception the lines read so far stay and listeners are still notified.
	 */
	private void openGroupFile(File file) {
		groupDataList.clear();
		try(BufferedReader in = new BufferedReader(new FileReader(file))) {
			String line;
			while ( (line = in.readLine()) != null ) {
				GroupDataEntry gde = new GroupDataEntry(line);
				groupDataList.add(gde);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ExceptionReporter.report(e);
		}
		fireGroupChanged();
	}

	public void saveBtnAction(ActionEvent ev) {
		LiveHoroscope gui = LiveHoroscope.getInstance();
		if (groupFileChooser == null) {
			groupFileChooser = new FileChooser(gui.getHoroscopeDir(), ".groupData");
		}
		if (groupFileChooser.showSaveDialog(groupFile)) {
			File file = groupFileChooser.getSelectedFile();
			if (file == null) { return; }
			saveGroupFile(file);
		}
	}

	/**
	 * Writes one saveAsString line per entry in list order, the same one-per-line form
	 * openGroupFile reads back through the GroupDataEntry(String) constructor.
	 */
	private void saveGroupFile(File file) {
		System.out.println("file="+file);
		try (PrintWriter out = new PrintWriter(file)) {
			for (GroupDataEntry gde : groupDataList) {
				out.println(gde.saveAsString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			ExceptionReporter.report(e);
		}
	}

	/**
	 * A settings flag chooses between the application's chooser, which returns one file, and a
	 * JFileChooser with multi-selection of files and directories.
	 */
	public void addBtnAction(ActionEvent ev) {
		LiveHoroscope gui = LiveHoroscope.getInstance();
		if (gui.getSettingsDocument().get().inputSettings.useHoroscopeChooser) {
			if (fileChooser == null) {
				fileChooser = new FileChooser(gui.getHoroscopeDir(), ".radixData");
			}

			if (fileChooser.showOpenDialog(file)){	
				File file = fileChooser.getSelectedFile();
				if (file == null) return;
				addRadixFilesAndDirectories(file);
			}
		} else {
			// The JFileChooser and its filter are built once; directories pass the filter so the
			// user can navigate and select them.
			if (jFileChooser == null) {
				jFileChooser = new JFileChooser(file);
				jFileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
				jFileChooser.setMultiSelectionEnabled(true);
				jFileChooser.setCurrentDirectory(gui.getHoroscopeDir());

				jFileChooser.setFileFilter(new FileFilter() {
					@Override
					public String getDescription() {
						return "Radix Data";
					}
					@Override
					public boolean accept(File f) {
						if (f.isDirectory() || f.getName().endsWith(".radixData")) {
							return true;
						} else {
							return false;
						}
					}
				});
			}
			if (jFileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {	
				File[] files = jFileChooser.getSelectedFiles();
				addRadixFilesAndDirectories(files);
			}
		}

		// Fires even when the dialog was cancelled, which just redraws the unchanged group.
		fireGroupChanged();
	}

	/**
	 * Walks the given files breadth-first: a directory is replaced by its children whose names end
	 * in .radixData, so subdirectories without that suffix are not entered; plain files with the
	 * suffix are collected.
	 */
	private void addRadixFilesAndDirectories(File...files) {
		if (files == null) return;

		List<File> fileList = new ArrayList<File>(Arrays.asList(files));
		List<File> radixFileList = new ArrayList<File>();
		while (!fileList.isEmpty()) {
			File file = fileList.remove(0);
			if (file.isDirectory()) {
				File[] _files = file.listFiles((f) -> f.getName().endsWith(".radixData"));
				if (_files != null) fileList.addAll(Arrays.asList(_files));
			} else if (file.getName().endsWith(".radixData")) {
				radixFileList.add(file);
			}
		}
		// Files are sorted by path so entries are added in a stable order; an entry whose name is
		// already in the group is skipped, each accepted one fires a change, and a file that fails
		// to load is printed and skipped.
		Collections.sort(radixFileList);
		radixFileList.forEach((file) -> {
			try {
				RadixData radixData = RadixData.ofRadixDataFile(file);
				if (!containsName(radixData.getName())) {
					groupDataList.add(new GroupDataEntry(radixData, Color.BLUE));
					fireGroupChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
	}

	private void fireGroupChanged() {
		assignColor();
		TableModelEvent e1 = new TableModelEvent(tableModel);
		listeners.forEach(l -> l.tableChanged(e1));

		RadixDataGroupModelEvent e2 = new RadixDataGroupModelEvent(groupDataModel);
		groupListeners.forEach(l -> l.groupChanged(e2, showInner));

		fireInnerOuterChanged();
	}

	/**
	 * Spreads hues evenly around the colour wheel: with n = 4, entry 1 gets hue 0.25; entries
	 * marked selectedColor keep their colour, and the others change whenever the count or order
	 * changes.
	 */
	private void assignColor() {
		int n = groupDataList.size();
		for (int i=0; i<n; i++) {
			if (!groupDataList.get(i).selectedColor) {
				Color color = Color.getHSBColor( (float) i / (float) n, 0.75f, 0.75f);
				groupDataList.get(i).setColor(color);
			}
		}
	}

	/**
	 * A chosen planet takes precedence over the inner/outer choice; only one of the two events is
	 * sent.
	 */
	private void fireInnerOuterChanged() {
		RadixDataGroupModelEvent e2 = new RadixDataGroupModelEvent(groupDataModel);
		if (showPlanet != null) {
			groupListeners.forEach(l -> l.planetChanged(e2, showPlanet));
		} else {
			groupListeners.forEach(l -> l.innerChanged(e2, showInner));
		}
	}

	/**
	 * Duplicates are judged by radix name alone, by a linear scan.
	 */
	private boolean containsName(String name) {
		for (int i=0; i<groupDataList.size(); i++) {
			if (name.equals(groupDataList.get(i).radixData.getName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes the selected row only; with no selection (-1) nothing happens and no event fires.
	 */
	public void remBtnAction(ActionEvent ev) {
		int i = groupTable.getSelectedRow();
		if (i >= 0) {
			groupDataList.remove(i);
			fireGroupChanged();
		}
	}

	public void remAllBtnAction(ActionEvent ev) {
		groupDataList.clear();
		fireGroupChanged();
	}

	/**
	 * Marking the colour as selected makes assignColor leave it alone on every later recolouring;
	 * the selection is cleared before the change is fired.
	 */
	public void setSelectedNatiColor(Color color) {
		int i = groupTable.getSelectedRow();
		if (i >= 0) {
			groupDataList.get(i).color = color;
			groupDataList.get(i).selectedColor = true;
			groupTable.clearSelection();
			fireGroupChanged();
		}
	}

	/**
	 * A live view over the list and the table selection, handed out by getModel so other
	 * components read the group without copying it.
	 */
	private GroupDataModel buildNatiDataGroupModel() {
		return new GroupDataModel() {
			@Override
			public int getGroupSize() {
				return groupDataList.size();
			}
			@Override
			public GroupDataEntry get(int index) {
				return groupDataList.get(index);
			}
			@Override
			public void addListener(RadixDataGroupModelListener l) {
				groupListeners.add(l);
			}
			@Override
			public void removeListener(RadixDataGroupModelListener l) {
				groupListeners.remove(l);
			}
			// Compares the selected row's entry with the argument using GroupDataEntry.equals.
			@Override
			public boolean isSelected(GroupDataEntry groupDataEntry) {
				int i = groupTable.getSelectedRow();
				if (i >= 0) {
					return groupDataList.get(i).equals(groupDataEntry);
				} else {
					return false;
				}
			}
			@Override
			public RadixData getSelectedRadix() {
				int i = groupTable.getSelectedRow();
				if (i >= 0) {
					return groupDataList.get(i).radixData;
				} else {
					return null;
				}
			}
			@Override
			public void clearSelectedRadix() {
				groupTable.clearSelection();
			}
		};
	}

	/**
	 * Read-only two-column model; column 1 returns Color, which the ColorRenderer registered in
	 * the constructor draws.
	 */
	private TableModel buildTableModel() {
		return new TableModel() {
			@Override public int getColumnCount() { return 2; }

			@Override
			public String getColumnName(int columnIndex) {
				switch(columnIndex) {
				case 0: return "Navn";
				case 1: return "Farve";
				default: return null;
				}
			}

			@Override
			public Class<?> getColumnClass(int columnIndex) {
				switch(columnIndex) {
				case 0: return String.class;
				case 1: return Color.class;
				default: return null;
				}
			}

			@Override
			public int getRowCount() {
				return groupDataList.size();
			}
			@Override
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return false;
			}
			@Override
			public void setValueAt(Object aValue, int rowIndex, int columnIndex) { }
			@Override
			public Object getValueAt(int rowIndex, int columnIndex) {
				switch(columnIndex) {
				case 0: return groupDataList.get(rowIndex).radixData.getName();
				case 1: return groupDataList.get(rowIndex).color;
				default: return null;
				}
			}
			@Override
			public void addTableModelListener(TableModelListener l) {
				listeners.add(l);
			}
			@Override
			public void removeTableModelListener(TableModelListener l) {
				listeners.remove(l);
			}
		};
	}

	/**
	 * Messages from this panel are enabled unconditionally.
	 */
	@Override
	public boolean messageEnabled() { return true; }
}
