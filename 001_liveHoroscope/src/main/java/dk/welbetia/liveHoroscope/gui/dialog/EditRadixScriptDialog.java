/*
 * Shows a modal editor for a RadixScript, with Open and Save buttons that load it from or write it
 * to a JSON file through the application's shared file chooser. A caller passes a script to
 * showDialog, which seeds the remembered file and the edit panel and blocks until the dialog is
 * hidden. getRadixScript then returns the edited script tagged with the last file opened or saved,
 * or null when OK was not pressed. The open and save handlers share the scriptFile field, so a
 * later save proposes the file last used.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.astro.calc.AspectSystem;
import dk.welbetia.liveHoroscope.astro.calc.Ayanamsa;
import dk.welbetia.liveHoroscope.astro.calc.HouseSystem;
import dk.welbetia.liveHoroscope.astro.calc.ParsFortunaFormula;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.astro.model.aspect.rule.AngularAspectOrbisRule;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.panel.form.EditRadixScriptPanel;
import dk.welbetia.liveHoroscope.mapper.json.decode.JsonDecoder;
import dk.welbetia.liveHoroscope.mapper.json.encode.JsonEncoder;
import dk.welbetia.liveHoroscope.script.RadixScript;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class EditRadixScriptDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private EditRadixScriptPanel editScriptPanel;

	private JButton openBtn;
	private JButton saveBtn;
	private JButton okBtn;

	/**
	 * Set only by the OK button and reset by showDialog; closing the window any other way leaves
	 * it false, which makes getRadixScript return null.
	 */
	private boolean okClicked;
	/**
	 * The file last opened or saved without error, or the file carried by the script given to
	 * showDialog; null until one is known.
	 */
	private File scriptFile;

	public EditRadixScriptDialog() {
		this.openBtn = new JButton("Open");
		this.saveBtn = new JButton("Save");
		this.okBtn = new JButton("OK");

		setLayout(new BorderLayout());
		// Application modality makes setVisible in showDialog block until closeDialog or the
		// window close hides the dialog, so showDialog can read okClicked afterwards.
		setModalityType(ModalityType.APPLICATION_MODAL);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setTitle("Rediger Radix Horoskop Script");

		okBtn.addActionListener(ev -> {
			okClicked = true;
			closeDialog();
		});

		openBtn.addActionListener(ev -> {
			JFileChooser jsonScriptFileChooser = LiveHoroscope.getInstance().getJsonScriptFileChooser();
			// Preselects the last used file so the chooser opens on it and its directory.
			if (scriptFile != null) {
				jsonScriptFileChooser.setSelectedFile(scriptFile);
			}
			if (jsonScriptFileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				try (InputStream is = new FileInputStream(jsonScriptFileChooser.getSelectedFile())) {
					RadixScript radixScript = JsonDecoder.decode(is, RadixScript.class);
					// The file is remembered only after decoding succeeded, so a failed open keeps
					// the previous file and script.
					this.scriptFile = jsonScriptFileChooser.getSelectedFile();
					editScriptPanel.setScript(radixScript);
				}
				catch (Exception e) {
					e.printStackTrace();
					JOptionPane.showMessageDialog(this, "Script error: "+e, "Open Script Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		saveBtn.addActionListener(ev -> {
			RadixScript radixScript = editScriptPanel.getScript();
			JFileChooser jsonScriptFileChooser = LiveHoroscope.getInstance().getJsonScriptFileChooser();
			// With no remembered file, proposes the script's own name in the chooser's current
			// directory.
			File scriptFile = this.scriptFile != null
							? this.scriptFile
							: new File(jsonScriptFileChooser.getCurrentDirectory(), radixScript.getRadixScriptName());
			jsonScriptFileChooser.setSelectedFile(scriptFile);
			if (jsonScriptFileChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
				// The name is forced to end in .json-script before the existence check, so the
				// overwrite prompt concerns the file that is actually written.
				scriptFile = setFileType(jsonScriptFileChooser.getSelectedFile(), "json-script");
				if (scriptFile.exists()) {
					int selection = JOptionPane.showConfirmDialog(this, "Horoskop Script fil allerede oprettet, skal det overskrives?", 
									"Bekræft opdatering af Horoskop Script", JOptionPane.YES_NO_OPTION);
					// Declining leaves both the file on disk and the remembered scriptFile
					// unchanged.
					if (selection != JOptionPane.YES_OPTION) return;
				}
				try (OutputStream os = new FileOutputStream(scriptFile)) {
					JsonEncoder.encode(os, radixScript);
					// Remembered only once encoding has finished without an exception.
					this.scriptFile = scriptFile;
				}
				catch (Exception e) {
					JOptionPane.showMessageDialog(this, "Script error: "+e, "Save Script Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		// pack below resizes the dialog to its preferred size, so only the 400,200 location of
		// these bounds lasts.
		setBounds(400, 200, 400, 400);
		getContentPane().add(buildPanel(), BorderLayout.CENTER);
		pack();
	}

	/**
	 * Returns the file unchanged if its name already ends with the dotted type; otherwise cuts the
	 * name at its first dot and appends the type, so "chart.v2.txt" becomes "chart.json-script" in
	 * the same parent directory.
	 */
	private File setFileType(File file, String fileType) {
		String fileName = file.getName();

		if (fileName.endsWith("."+fileType)) {
			return file;
		}

		int index = fileName.indexOf(".");
		if (index >= 0) fileName = fileName.substring(0, index);

		file = new File(file.getParentFile(), fileName+"."+fileType);
		return file;
	}

	private Component buildPanel() {
		JPanel panel = new JPanel(new BorderLayout());

		// A default script (tropical, Placidus, angular aspects, empty planet and rule lists) only
		// gives the panel something to show until showDialog or Open calls setScript.
		String radixScriptName = "radixScriptName";
		Ayanamsa ayanamsa = Ayanamsa.TROPICAL;
		HouseSystem houseSystem = HouseSystem.PLACIDUS;
		ParsFortunaFormula parsFortunaFormula = ParsFortunaFormula.PTOLOMAIUS;
		boolean trueNode = false;
		AspectSystem aspectSystem = AspectSystem.ANGULAR;
		boolean splitSignConjunctions = false;
	  Collection<PerspectivePlanet> displayPlanets = new ArrayList<>();
	  Collection<PerspectivePlanet> analysisPlanets = new ArrayList<>();
		Collection<AngularAspectOrbisRule> angularRadixAspectOrbisRules = new ArrayList<>();
		Collection<AngularAspectOrbisRule> dashedAngularRadixAspectOrbisRules = new ArrayList<>();
	  Collection<PerspectivePlanet> rayPlanets = new ArrayList<>();
		RadixScript radixScript = RadixScript.of(radixScriptName, ayanamsa, houseSystem, parsFortunaFormula, 
						trueNode, aspectSystem, splitSignConjunctions, 
						displayPlanets, analysisPlanets, 
						angularRadixAspectOrbisRules, dashedAngularRadixAspectOrbisRules,
						rayPlanets);
		
		// The panel is created here, after the listeners were registered; those listeners and
		// showDialog all use editScriptPanel, and it is read only when they run.
		this.editScriptPanel = new EditRadixScriptPanel(radixScript);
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
		setVisible(false);
		dispose();
	}

	/**
	 * okClicked is cleared before showing so an earlier OK does not carry over; the modal
	 * setVisible returns only once the dialog is hidden.
	 */
	public boolean showDialog(RadixScript radixScript) {
		this.scriptFile  = radixScript.getRadixScriptFile();
		editScriptPanel.setScript(radixScript);
		okClicked = false;
		setVisible(true);
		return okClicked;
	}

  /**
	 * Return the configured RadixScript if dialog was closed by the
	 * OK button. Returns null if it was canceled.
   */
  public RadixScript getRadixScript() {
		// The script is read from the panel at call time, so this is meant to be called after
		// showDialog returns.
		return okClicked
						? editScriptPanel.getScript().withRadixScriptFile(scriptFile)
						: null;
	}
}
