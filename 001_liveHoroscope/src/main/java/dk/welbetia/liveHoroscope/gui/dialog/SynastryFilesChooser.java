/*
 * Collects up to five radix data files for synastry in a modal dialog. The add button opens a file
 * chooser, created on first use and filtered to ".radixData" files, and records each pick by file
 * name both in a name-to-file map and in the visible list model. OK hides the dialog, and
 * showDialog then returns whether OK was pressed with at least one file listed. getSynastryFiles
 * rebuilds the files in list order through the map. Both collections are cleared at the start of
 * each showing.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

public class SynastryFilesChooser extends JDialog {


	private static final long serialVersionUID = 1L;

	/**
	 * Compared with the list size; once the limit is reached the add button does nothing.
	 */
	private int           fileLimit   = 5;
	private JButton       addFileBtn  = new JButton("Tilføj Horoskop");
	private Map<String,File> nameMap   = new HashMap<>();
	private DefaultListModel<String>  listModel = new DefaultListModel<>();
	private JList<String> jFileList   = new JList<String>(listModel);
	private JButton       okBtn       = new JButton("OK");
	private JFileChooser  fileChooser;
	private boolean       okClicked;
	

	public SynastryFilesChooser() {
		setModalityType(JDialog.ModalityType.APPLICATION_MODAL);
		setTitle("Åben Synastri Horoskoper");
		
		/*** File Control Buttons Panel ***/
		JPanel filePanel = new JPanel();
		filePanel.add(this.addFileBtn);
		getContentPane().add(filePanel, BorderLayout.NORTH);

		/*** File List Scroll Panel ***/
		JPanel listPanel = new JPanel(new BorderLayout());
		this.jFileList.setVisibleRowCount(5);
		// A prototype of 20 spaces fixes the cell width, whatever the file names are.
		this.jFileList.setPrototypeCellValue(String.format("%20s", ""));
		listPanel.add(this.jFileList, BorderLayout.CENTER);
		getContentPane().add(listPanel, BorderLayout.CENTER);
		
		/*** Control Buttons Panel ***/
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(this.okBtn);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		
		pack();
		Dimension size = getSize();
		// Adds 80 pixels to the packed height.
		setSize(size.width, size.height + 80);
		setLocation(500, 400);
		addListeners();
	}


	public boolean showDialog() {
		this.okClicked = false;
		this.nameMap.clear();
		this.listModel.clear();
		setVisible(true);

		// Closing the window without OK returns false, and so does OK with an empty list.
		if(this.okClicked && listModel.size() > 0)
			return true;
		return false;
	}


	private void addListeners() {
		this.addFileBtn.addActionListener((ev) -> {
			if(listModel.size() == fileLimit)
				return;
			// Created on the first click and then reused, so the chooser keeps the directory it
			// was last in.
			if(fileChooser == null) {
				fileChooser = new JFileChooser();
				fileChooser.setCurrentDirectory(LiveHoroscope.getDefaultHoroscopeDir());
				fileChooser.setFileFilter(new FileFilter() {
					@Override
					public boolean accept(File f) {
						//allow to navigate into directories
						if(f.isDirectory()) return true;

						//only accept .radixData files
						if(f.isFile()) {
							String name = f.getName();
							if(name.endsWith(".radixData"))
								return true;
						}
						return false;
					}
					@Override
					public String getDescription() {
						return "Live Horocope Radix Data";
					}
				});
			}
			if(fileChooser.showOpenDialog(LiveHoroscope.getInstance()) == JFileChooser.APPROVE_OPTION) {
				File file = fileChooser.getSelectedFile();
				String name = file.getName();
				// Keyed by bare file name: picking a file with the same name from another folder
				// replaces the map entry while the list keeps its single row, so the later file is
				// returned.
				this.nameMap.put(name, file);
				if(!this.listModel.contains(name))
					this.listModel.addElement(name);
			}
		});
		
		this.okBtn.addActionListener((ev) -> {
			this.okClicked = true;
			setVisible(false);
		});
	}


	/**
	 * Files come back in list order; every listed name has a map entry, because the add handler
	 * writes to both.
	 */
	public List<File> getSynastryFiles() {
		List<File> result = new ArrayList<>();
		for(int i=0; i< listModel.size(); ++i)
			result.add(nameMap.get(listModel.get(i)));
		return result;
	}


}
