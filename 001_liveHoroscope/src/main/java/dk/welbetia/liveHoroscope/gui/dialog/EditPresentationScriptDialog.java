/*
 * Provides a modal Swing dialog for editing a presentation script, with buttons to open and save
 * the script as a JSON file. showDialog loads the given script into the edit panel, remembers its
 * file and blocks until the dialog closes. getSettingsScript then returns the edited script with
 * that file attached, or null if the dialog was closed without pressing "Afslut". The remembered
 * file is updated by both a successful open and a successful save.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.astro.model.ruler.RulerLevel;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.kind.Gravity;
import dk.welbetia.liveHoroscope.gui.panel.form.EditPresentationScriptPanel;
import dk.welbetia.liveHoroscope.mapper.json.decode.JsonDecoder;
import dk.welbetia.liveHoroscope.mapper.json.encode.JsonEncoder;
import dk.welbetia.liveHoroscope.script.PresentationScript;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Modalt vindue til redigering af en horoskop script.
 */
public class EditPresentationScriptDialog extends JDialog {
	
	private static final long serialVersionUID = 1L;

	private EditPresentationScriptPanel editScriptPanel;
	/**
	 * Known location of the script: from showDialog, a successful open or a successful save; null
	 * if none is known yet.
	 */
	private File scriptFile;

	private JButton openBtn = new JButton("Åben script...");
	private JButton saveBtn = new JButton("Gem script...");
	private JButton okBtn = new JButton("Afslut");
	
	/**
	 * True only after the "Afslut" button closes the dialog; showDialog clears it before each
	 * showing.
	 */
	private boolean okClicked;
	
	public EditPresentationScriptDialog() {
		setLayout(new BorderLayout());
		setModalityType(ModalityType.APPLICATION_MODAL);
		// A window-frame close disposes without setting okClicked, so the caller treats it as a
		// cancel.
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setTitle("Rediger Horoskop Indstillinger Script");
		
		okBtn.addActionListener(event -> {
			okClicked = true;
			closeDialog();
		});

		openBtn.addActionListener(event -> {
			JFileChooser jsonScriptFileChooser = LiveHoroscope.getInstance().getJsonScriptFileChooser();
			if (scriptFile != null) jsonScriptFileChooser.setSelectedFile(scriptFile);
			if (jsonScriptFileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				// Unlike the save path, the selected file is read exactly as chosen, with no
				// extension added.
				try (InputStream is = new FileInputStream(jsonScriptFileChooser.getSelectedFile())) {
					PresentationScript script = JsonDecoder.decode(is, PresentationScript.class);
					// Updated only after the decode succeeds, so an unreadable file leaves the
					// current script and file in place.
					scriptFile = jsonScriptFileChooser.getSelectedFile();
					editScriptPanel.setScript(script);
				} catch (Exception e) {
					e.printStackTrace();
					JOptionPane.showMessageDialog(this, "Script error: "+e, "Open Script Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		saveBtn.addActionListener(event -> {
			PresentationScript script = editScriptPanel.getScript();
			JFileChooser jsonScriptFileChooser = LiveHoroscope.getInstance().getJsonScriptFileChooser();
			File scriptFile = this.scriptFile != null ? this.scriptFile : 
				new File(jsonScriptFileChooser.getCurrentDirectory(), script.getPresentationScriptName());
			jsonScriptFileChooser.setSelectedFile(scriptFile);
			if (jsonScriptFileChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
				// The file is normalised before the existence check, so the overwrite prompt
				// checks the file that is actually written.
				scriptFile = setFileType(jsonScriptFileChooser.getSelectedFile(), "json-script");
				if (scriptFile.exists()) {
					int dialogResult = JOptionPane.showConfirmDialog(this, "Horoskop Script fil allerede oprettet, skal det overskrives?", "Bekræft opdatering af Horoskop Script", JOptionPane.YES_NO_OPTION);
					// Anything but Yes aborts the save and leaves the file untouched.
					if (dialogResult != JOptionPane.YES_OPTION) return;
				}
				try(OutputStream os = new FileOutputStream(scriptFile)) {
					JsonEncoder.encode(os, script);
					// Only a completed write updates the remembered file, which then becomes the
					// default for the next open or save.
					this.scriptFile = scriptFile;
				} catch (Exception e) {
					JOptionPane.showMessageDialog(this, "Script error: "+e, "Save Script Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		
		this.setBounds(400, 200, 400, 400);
		
		getContentPane().add(buildPanel(), BorderLayout.CENTER);
		
		pack();
	}
	
	/**
	 * Keeps a name that already ends with the type; otherwise it drops everything from the first
	 * dot on, so "chart.v2.txt" becomes "chart.json-script".
	 */
	private File setFileType(File file, String fileType) {
		String fileName = file.getName();
		if (fileName.endsWith("." + fileType)) return file;
		int index = fileName.indexOf(".");
		if (index >= 0) fileName = fileName.substring(0, index);
		file = new File(file.getParentFile(), fileName + "." + fileType);
		return file;
	}

	private Component buildPanel() {
		JPanel panel = new JPanel(new BorderLayout());

		// Default script used to build the panel: houses, watermark at PERSONAL level, and aspects
		// shown, vertical gravity, with the other display options off.
		String settingsScriptName = "settingsScriptName";
		boolean showHouses = true;
		boolean esotericHouses = false;
		boolean showHouseWatermark = true;
		RulerLevel houseWatermarkRulerLevel = RulerLevel.PERSONAL;
		boolean showAspects = true;
		boolean showDashedAspects = false;
		boolean showTwoSignRayTriangles = false;
		boolean showConstellations = false;
		Gravity gravity = Gravity.VERTICAL;
		PresentationScript radixScript = PresentationScript.of(settingsScriptName, showHouses, esotericHouses, showHouseWatermark, houseWatermarkRulerLevel, showAspects, showDashedAspects, showTwoSignRayTriangles, showConstellations, gravity);

		editScriptPanel = new EditPresentationScriptPanel(radixScript);
		panel.add(editScriptPanel, BorderLayout.CENTER);
		
		JPanel btnPanel = new JPanel();
		btnPanel.add(okBtn);
		btnPanel.add(openBtn);
		btnPanel.add(saveBtn);
		panel.add(btnPanel, BorderLayout.SOUTH);

		panel.setBorder(BorderFactory.createEtchedBorder());
		
		return panel;
	}

	private void closeDialog() {
		this.setVisible(false);
		this.dispose();
	}

	/**
	 * Blocks inside setVisible because the dialog is application-modal, then reports whether
	 * "Afslut" was used.
	 */
	public boolean showDialog(PresentationScript settingsScript) {
		this.scriptFile = settingsScript.getPresentationScriptFile();
		editScriptPanel.setScript(settingsScript);
		okClicked = false;
		this.setVisible(true);
		return okClicked;
	}

	public PresentationScript getSettingsScript() {
		// Returns null after a cancel; otherwise the edited script carries the remembered file.
		return okClicked ? editScriptPanel.getScript().withPresentationScriptFile(scriptFile) : null;
	}

}
