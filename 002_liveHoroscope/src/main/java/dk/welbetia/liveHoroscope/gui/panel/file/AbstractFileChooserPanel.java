/*
 * Shows the files of one folder, filtered and sorted, in a read-only one-column table with a name
 * field below it, and reports the user's choice to registered consumers. The table model reads the
 * shared files list directly, so populateFiles changes what it shows, and the panel then pushes an
 * explicit tableChanged. Typing selects the first file whose name starts with the typed text, and
 * selecting a row in the focused table copies its name into the field. Double-click or Enter
 * reports the selected file, Escape reports null, and the done flag records that a choice was
 * made.
 */
package dk.welbetia.liveHoroscope.gui.panel.file;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class AbstractFileChooserPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private File folder;
	private FileFilter filter;
	private List<File> files;
	private TableModel model;
	private JTable table;
	/**
	 * Set once a choice has been reported; while it is set, Enter and Escape fire nothing.
	 * setFolder and setDone clear it.
	 */
	private boolean done;
	private List<Consumer<File>> listeners;

	private JTextField nameFld;
	private ListSelectionListener listSelectionListener;
	private DocumentListener nameListener;

	// fileComparator: Kun lokalnavn (uden extension) tages i betragtning ved sortering.
	private Comparator<File> fileComparator;

	public AbstractFileChooserPanel(File folder, FileFilter filter) {
	    super(new BorderLayout());
		this.folder = folder;
		this.filter = filter;

		files = new ArrayList<>();

		// Compares the names with the text from the last dot onward removed, case-sensitively, so
		// "b.txt" sorts after "a.dat" because "b" follows "a"; a name without a dot is compared
		// whole. Names that differ only in extension compare equal and, since Collections.sort is
		// stable, keep their listing order.
		fileComparator = (first, second) -> {
			String n0 = first.getName();
			if (n0.contains(".")) {
				n0 = n0.substring(0, n0.lastIndexOf("."));
			}
			String n1 = second.getName();
			if (n1.contains(".")) {
				n1 = n1.substring(0, n1.lastIndexOf("."));
			}
			int cmp = n0.compareTo(n1);
			return cmp;
		};

		populateFiles();

		model = buildModel();

		table = new JTable(model);
		done = false;

		// Acts only while the table has focus, so selections made by the name field's search do
		// not overwrite the text being typed. The lambda reads nameFld when an event arrives, so
		// assigning that field further down is enough.
		listSelectionListener = ev -> {
			int row = table.getSelectedRow();
			if (row >= 0 && row < files.size() && table.hasFocus()) {
				nameFld.setText(files.get(row).getName());
			}
		};
		table.getSelectionModel().addListSelectionListener(listSelectionListener);

		table.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent mouseEvent) {
				if (mouseEvent.getClickCount() == 2 && table.getSelectedRow() != -1) {
					done = true;
					fire(files.get(table.getSelectedRow()));
				}
			}
		});

		nameFld = new JTextField("", 25);

		nameListener = new DocumentListener() {

			public void removeUpdate(DocumentEvent ev) {
				update();
			}

			public void insertUpdate(DocumentEvent ev) {
				update();
			}

			public void changedUpdate(DocumentEvent ev) {
				update();
			}

			// Searches only while the field has focus, so text set by code while focus is
			// elsewhere selects nothing. With no match the selection stays; empty text matches
			// every name and selects the first row.
			private void update() {

				if (nameFld.hasFocus()) {

					String name = nameFld.getText();
					int index = binarySearch(name);
					if (index >= 0) {
						setSelectedIndex(index);
					}
				}
			}

			// Scans in list order and returns the first index whose lower-cased name starts with
			// the lower-cased text, or -1. The match ignores case but the sort does not, so typing
			// "ma" picks "Mars.txt", which sorts before "mars.txt".
			private int binarySearch(String name) {
				name = name.toLowerCase();
				if (files.size() == 0) {
					return -1;
				} else {
					for (int i = 0; i < files.size(); i++) {
						if (files.get(i).getName().toLowerCase().startsWith(name)) {
							return i;
						}
					}
					return -1;
				}
			}
		};
		nameFld.getDocument().addDocumentListener(nameListener);

		nameFld.addKeyListener(new KeyListener() {

			public void keyTyped(KeyEvent ev) {
			}

			public void keyReleased(KeyEvent ev) {
			}

			// Both keys need a selected row and a clear done flag, so only the first of them takes
			// effect until done is reset.
			public void keyPressed(KeyEvent ev) {
				if (!done && table.getSelectedRow() >= 0) {
					if (ev.getKeyChar() == '\n') {
						done = true;
						fire(files.get(table.getSelectedRow()));
					} else if (ev.getKeyChar() == 0x1B) { // escape
						done = true;
						fire(null);
					}
				}
			}
		});

		listeners = new ArrayList<>();

		JScrollPane scrollPane = new JScrollPane(table);
		add(scrollPane, BorderLayout.CENTER);

		JPanel panel = new JPanel();
		panel.add(new JLabel(""));
		panel.add(nameFld);
		panel.setBorder(BorderFactory.createEtchedBorder());
		add(panel, BorderLayout.SOUTH);
	}

	/**
	 * Calls listeners in the order they were added; null means Escape.
	 */
	protected void fire(File file) {
		listeners.forEach(l -> l.accept(file));
	}

	public AbstractFileChooserPanel() {
		this(new File("."), file -> true);
	}

	public File getSelectedFile() {
		if (table.getSelectedRow() != -1) {
			return files.get(table.getSelectedRow());
		} else {
			return null;
		}
	}

	public void setSelectedFile(File file) {
		for (int i = 0; i < files.size(); i++) {
			if (files.get(i).equals(file)) {
				setSelectedIndex(i);
				nameFld.setText(file.getName());
				nameFld.requestFocus();
			}
		}
	}

	/**
	 * Ignores a null or missing folder. The refilled list reaches the table only through
	 * tableChanged, because the model never notifies its own listeners; the view ends on the first
	 * row, the name field is cleared and done is reset so a new choice can be reported.
	 */
	public void setFolder(File folder) {
		if (folder != null && folder.exists()) {
			this.folder = folder;
			populateFiles();
			repaint();
			table.scrollRectToVisible(new Rectangle(table.getCellRect(0, 0, true)));
			table.setModel(model);
			table.tableChanged(new TableModelEvent(model));
			table.scrollRectToVisible(new Rectangle(table.getCellRect(files.size() - 1, 0, true)));
			table.invalidate();
			table.repaint();
			table.scrollRectToVisible(new Rectangle(table.getCellRect(0, 0, true)));
			nameFld.setText(null);
			done = false; 
		}
	}

	/**
	 * A null filter is ignored; the name field and done are left as they are.
	 */
	public void setFilter(FileFilter filter) {
		if (filter != null) {
			this.filter = filter;
			populateFiles();
			table.tableChanged(new TableModelEvent(model));
			repaint();
		}
	}

	public boolean isDone() {
		return done;
	}

	public void setDone(boolean done) {
		this.done = done;
	}

	public void requestNameFieldFocus() {
		nameFld.requestFocus();
		nameFld.select(0, nameFld.getText().length());
	}

	public void addListener(Consumer<File> listener) {
		listeners.add(listener);
	}

	public void removeListener(Consumer<File> listener) {
		listeners.remove(listener);
	}

	/**
	 * Clears first, so a missing folder, or a listing that returns null, leaves the table empty.
	 */
	private void populateFiles() {
		this.files.clear();
		if (folder != null && folder.exists()) {
			File[] listed = (filter != null)
				? folder.listFiles(filter)
				: folder.listFiles();
			if (listed != null) {
				for (File f : listed) {
					this.files.add(f);
				}
			}
		}
		Collections.sort(this.files, fileComparator);
	}

	private TableModel buildModel() {
		TableModel tableModel;

		tableModel = new TableModel() {

			List<TableModelListener> tableModelListeners = new ArrayList<>();

			public int getRowCount() {
				return files.size();
			}

			public int getColumnCount() {
				return 1;
			}

			public String getColumnName(int col) {
				return (col == 0) ? "Navn" : null;
			}

			public Class<?> getColumnClass(int col) {
				return (col == 0) ? String.class : null;
			}

			// Directories appear in brackets, e.g. a folder named charts shows as "[charts]"; a
			// row out of range gives null.
			public Object getValueAt(int row, int col) {
				if (col == 0) {
					if (row >= 0 && row < files.size()) {
						File file = files.get(row);
						String name = file.getName();
						if (file.isDirectory()) {
							return String.format("[%s]", name);
						} else {
							return name;
						}
					}
				}
				return null;
			}

			public boolean isCellEditable(int row, int col) {
				return false;
			}

			public void setValueAt(Object value, int row, int col) {
				throw new UnsupportedOperationException("setValue not supported.");
			}

			public void addTableModelListener(TableModelListener listener) {
				tableModelListeners.add(listener);
			}

			public void removeTableModelListener(TableModelListener listener) {
				tableModelListeners.remove(listener);
			}
		};

		return tableModel;
	}

	/**
	 * Scrolls to the row five above, then five below, both clamped to the list, then to the row
	 * itself, so up to five neighbours stay visible; e.g. index 2 in 20 rows scrolls to rows 0, 7
	 * and 2. The index must be valid, so the list must not be empty.
	 */
	private void setSelectedIndex(int index) {
		int minIndex = Math.max(0, index - 5);
		table.scrollRectToVisible(new Rectangle(table.getCellRect(minIndex, 0, true)));
		int maxIndex = Math.min(files.size() - 1, index + 5);
		table.scrollRectToVisible(new Rectangle(table.getCellRect(maxIndex, 0, true)));
		table.scrollRectToVisible(new Rectangle(table.getCellRect(index, 0, true)));
		table.getSelectionModel().setSelectionInterval(index, index);
	}

}
