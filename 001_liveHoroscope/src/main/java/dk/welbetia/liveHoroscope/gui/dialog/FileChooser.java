/*
 * A modal chooser that lists the subdirectories and the files ending with a given type in one
 * current directory, lets the user move between directories, and lets them pick a file from the
 * list or type a name with incremental search. Each list is kept twice, as File objects and as
 * names in a list model at matching indices; populate rebuilds both pairs whenever the directory
 * changes or a show method starts. showOpenDialog takes its result from the list selection and
 * showSaveDialog builds it from the typed name. getSelectedFile returns that result, or the
 * current directory when the folder checkbox is ticked.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.gui.util.ArrayListModel;
import dk.welbetia.liveHoroscope.gui.util.ContainerListener;
import dk.welbetia.liveHoroscope.gui.util.MessageLinePrinter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

public class FileChooser extends JDialog implements MessageLinePrinter {
	private static final long serialVersionUID = 1L;

	private final int screenScaleFactor;
	private final String fileType;
	private File rootDirectoryFile;
	private JLabel rootDirectoryLbl = new JLabel("");
	private JTextField fileTxtFld = new JTextField(20);
	private JCheckBox directoryCbx = new JCheckBox("");
	private JButton okBtn = new JButton("OK");

	/**
	 * Parallel to directoryModel; index 0 holds the parent directory whenever one exists.
	 */
	private final List<File> directoryList = new ArrayList<>();
	private final ArrayListModel<String> directoryModel = new ArrayListModel<>();

	private final JList<String> directoryLst = new JList<>(directoryModel);

	/**
	 * Files matching fileType, sorted and parallel to fileModel; search depends on this order.
	 */
	private final List<File> fileList = new ArrayList<>();
	private final ArrayListModel<String> fileModel = new ArrayListModel<>();

	private final JList<String> fileLst = new JList<>(fileModel);

	/**
	 * Set just before a selection caused by typing, so the selection listener does not overwrite
	 * the typed text with the full file name; it is cleared after each settled selection.
	 */
	private boolean textModified;

	private boolean okClicked;
	/**
	 * Index into fileList, or -1; showOpenDialog reads it after the dialog closes.
	 */
	private int selectedIndex;
	private File selectedFile;

	public FileChooser(File directoryFile, String fileType) {
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		this.screenScaleFactor = 1;
		setModal(true);
		Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
		int w = 800 * screenScaleFactor;
		int h = 300 * screenScaleFactor;
		setBounds ((size.width - w)/2, (size.height - h)/2, w, h); 
		setTitle("Find horoskop");

		this.fileType = fileType;
		this.rootDirectoryFile = directoryFile;
		rootDirectoryLbl.setText("Directory: "+rootDirectoryFile.getAbsolutePath());

		JPanel rootDirectoryPanel = new JPanel();
		rootDirectoryPanel.setBorder(BorderFactory.createEtchedBorder());
		rootDirectoryPanel.add(rootDirectoryLbl);
		add(rootDirectoryPanel, BorderLayout.NORTH);

		JPanel directoryPanel = new JPanel(new BorderLayout());
		JScrollPane directoryPane = new JScrollPane(directoryLst);
		directoryPane.setBorder(BorderFactory.createEtchedBorder());
		directoryPanel.add(directoryPane, BorderLayout.CENTER);
		add(directoryPanel, BorderLayout.WEST);
		ContainerListener.addListSelectionListener(directoryLst, e -> {
			@SuppressWarnings("unchecked")
			JList<String> list = (JList<String>)e.getSource();
			int index = list.getSelectedIndex();
			if (index < 0) return;
			if (index >= directoryList.size()) return;
			// Index 0 can be the parent entry, so choosing it moves up one level.
			rootDirectoryFile = directoryList.get(index);

			// populate clears the text field, so the typed name is saved and restored across the
			// directory change.
			String fileTxt = fileTxtFld.getText();
			populate();
			fileTxtFld.setText(fileTxt);
		});

		JPanel filePanel = new JPanel(new BorderLayout());
		JScrollPane filePane = new JScrollPane(fileLst);
		filePane.setBorder(BorderFactory.createEtchedBorder());
		filePanel.add(filePane, BorderLayout.CENTER);
		add(filePanel, BorderLayout.CENTER);
		fileLst.addListSelectionListener(e -> {
			@SuppressWarnings("unchecked")
			JList<String> list = (JList<String>)e.getSource();
			// Ignores the intermediate events that fire while the selection is still changing.
			if (!e.getValueIsAdjusting()) {
				selectedIndex = list.getSelectedIndex();
				if (selectedIndex >= 0 && !textModified) {
					File selectedFile = fileList.get(selectedIndex);
					fileTxtFld.setText(selectedFile.getName());
				}
				textModified = false;
			}
		});
		// This second listener, registered through ContainerListener, closes the dialog as if OK
		// were pressed.
		ContainerListener.addListSelectionListener(fileLst, e -> {
			okClicked = true;
			dispose();
		});

		JPanel buttonPanel = new JPanel();
		JPanel fileNamePanel = new JPanel();
		fileNamePanel.add(new JLabel("Mappe: "));
		fileNamePanel.add(directoryCbx);
		fileNamePanel.add(new JLabel("File: "));
		fileNamePanel.add(fileTxtFld);
		buttonPanel.add(fileNamePanel);
		buttonPanel.add(okBtn);
		add(buttonPanel, BorderLayout.SOUTH);

		okBtn.addActionListener(e -> {
			okClicked = true;
			dispose();
		});

		ContainerListener.addTextModificationListener(fileTxtFld, e -> {
			// The typed text is looked up in the sorted file list; the selection is changed later
			// on the event queue, after the current text event has finished.
			int index = search(fileTxtFld.getText());
			if (index >= 0) {
				SwingUtilities.invokeLater(() -> {
					textModified = true;
					fileLst.setSelectedIndex(index);
					if (fileLst.getParent() instanceof JViewport) {
						// The bounds of the matched row and the next row are scrolled into view.
						Rectangle rect = fileLst.getCellBounds(index, index + 1);
						fileLst.scrollRectToVisible(rect);
					}				
				});
			}
		});

		ContainerListener.addTextSelectionListener(fileTxtFld, e -> {
			okClicked = true;
			dispose();
		});

		populate();
	}

	public boolean showOpenDialog(String fileName) {
		setTitle("Åben Horoskop");

		// populate clears the text field and the selection, so the given name is filled in only
		// afterwards.
		populate();

		okClicked = false;
		selectedIndex = -1;

		if (fileName != null) fileTxtFld.setText(fileName);

		setVisible(true);

		// The result comes only from the list selection, not from the typed text.
		if (selectedIndex >= 0) {
			selectedFile = fileList.get(selectedIndex);
		}
		else {
			selectedFile = null;
		}

		return okClicked;
	}

	public boolean showSaveDialog(String fileName) {
		setTitle("Gem Horoskop");

		populate();

		okClicked = false;
		selectedIndex = -1;

		if (fileName != null) fileTxtFld.setText(fileName);

		setVisible(true);

		// The result is the typed name in the current directory, with its extension replaced by
		// fileType, whether or not a list entry is selected or OK was pressed.
		if (fileTxtFld.getText().length() > 0) {
			selectedFile = new File(rootDirectoryFile, setFileType(fileTxtFld.getText(), fileType));
		}
		else {
			selectedFile = null;
		}


		return okClicked;
	}

	public File getSelectedFile() {
		// The folder checkbox overrides the result of either show method.
		if (directoryCbx.isSelected()) return rootDirectoryFile;

		return selectedFile;
	}

	private void populate() {
		// A null directory falls back to the working directory.
		if (rootDirectoryFile == null) {
			rootDirectoryFile = new File(".");
		}
		rootDirectoryLbl.setText("Directory: "+rootDirectoryFile.getAbsolutePath());

		directoryList.clear();
		directoryModel.clear();

		fileList.clear();
		fileModel.clear();

		selectedIndex = -1;
		selectedFile = null;

		fileTxtFld.setText("");
		fileLst.clearSelection();

		// listFiles returns null when the path is not a readable directory; both lists then stay
		// empty apart from the parent entry.
		File[] files = rootDirectoryFile.listFiles();
		if (files != null) {
			for (int i=0; i<files.length; i++) {
				File file = files[i];
				if (file.isDirectory()) {
					directoryList.add(file);
				}
				else if (file.isFile()) {
					// No dot is added here, unlike in setFileType, so fileType is matched as a
					// plain suffix of the name.
					if (file.getName().endsWith(fileType)) {
						fileList.add(file);
					}
				}
			}
		}

		// Sorting is done before the parent entry is inserted, so "[..]" stays first and the
		// indices of each File list still match its model.
		Collections.sort(directoryList);
		directoryList.forEach(f -> directoryModel.add(f.getName()));

		Collections.sort(fileList);
		fileList.forEach(f -> fileModel.add(f.getName()));

		if (rootDirectoryFile.getParentFile() != null) {
			directoryList.add(0, rootDirectoryFile.getParentFile());
			directoryModel.add(0, "[..]        ");
		}
	}

	/**
	 * Replaces everything from the last dot onward with fileType, or appends it when there is no
	 * dot; the dot is dropped, so "chart.txt" with ".x" gives "chart.x" while "x" would give
	 * "chartx".
	 */
	private String setFileType(String fileName, String fileType) {
		if (fileName.contains(".")) {
			return fileName.substring(0, fileName.lastIndexOf("."))+fileType;
		}
		return fileName+fileType;
	}

	/**
	 * Returns -1 for an empty list and 0 for an empty prefix or a single file; otherwise it
	 * returns the index of a file that starts with the prefix, ignoring case, or the nearest file
	 * in sort order.
	 */
	private int search(String fileNamePrefix) {
		if (fileList.size() == 0) return -1;

		if (fileNamePrefix.length() == 0 || fileList.size() == 1) return 0;

		int minIndex = 0;
		String minString = fileList.get(minIndex).getName();
		if (fileNamePrefix.compareTo(minString) <= 0) return minIndex;

		int maxIndex = fileList.size()-1;
		String maxString = fileList.get(maxIndex).getName();
		if (fileNamePrefix.compareTo(maxString) > 0) return maxIndex;

		// Binary search: for files a, b, c, d and prefix "c", index 1 ("b") sorts below so min
		// becomes 1, then index 2 ("c") matches and the loop stops with min 2.
		while (maxIndex - minIndex > 1) {
			int index = (minIndex + maxIndex)/2;
			String string = fileList.get(index).getName();
			int c = comparePrefix(fileNamePrefix, string);
			if (c == 0) {
				minIndex = index;
				minString = string;
				break;
			}
			else if (c < 0) {
				maxIndex = index;
				maxString = string;
			}
			else {
				minIndex = index;
				minString = string;
			}
		}

		// Chosen when the upper bound itself starts with the prefix or the prefix still sorts
		// after it.
		if (comparePrefix(fileNamePrefix, fileList.get(maxIndex).getName()) >= 0) {
			return maxIndex;
		}

		// Walks back over neighbouring names that share the prefix, so the earliest of that run is
		// selected.
		while (minIndex > 0 && comparePrefix(fileNamePrefix, fileList.get(minIndex-1).getName()) == 0) {
			minIndex--;
		}
		return minIndex;

	}

	/**
	 * Case-insensitive: gives 0 when the string starts with the prefix, and otherwise their
	 * ordering with case ignored.
	 */
	private int comparePrefix(String prefix, String string) {
		if (string.toLowerCase().startsWith(prefix.toLowerCase())) {
			return 0;
		}
		return prefix.compareToIgnoreCase(string);
	}

	@Override
	public boolean messageEnabled() {
		return false;
	}
}
