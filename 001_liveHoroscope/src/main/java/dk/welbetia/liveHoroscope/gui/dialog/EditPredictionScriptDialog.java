/*
 * Provides a modal Swing dialog for editing a prediction script, loading it from and saving it to
 * ".json-script" files as JSON. The caller passes a script to showDialog, which fills the edit
 * panel and blocks until the dialog closes. Afterwards getPredictionScript returns the edited
 * script, or null unless OK was pressed. The scriptFile field is shared by the open, save and
 * result steps: it preselects the file in the chooser and is attached to the returned script.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.astro.calc.SecondaryKind;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.astro.model.aspect.rule.AngularAspectOrbisRule;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.panel.form.EditPredictionHoroscopeScriptPanel;
import dk.welbetia.liveHoroscope.mapper.json.decode.JsonDecoder;
import dk.welbetia.liveHoroscope.mapper.json.encode.JsonEncoder;
import dk.welbetia.liveHoroscope.script.PredictionScript;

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

/**
 * Modalt vindue til redigering af en prediction horoscope script.
 */
public class EditPredictionScriptDialog extends JDialog {
	
	private static final long serialVersionUID = 1L;

	private EditPredictionHoroscopeScriptPanel editScriptPanel;
	/**
	 * File last opened or saved, or the file taken from the script given to showDialog; null when
	 * the script has no file yet.
	 */
	private File scriptFile;

	private JButton openBtn = new JButton("Open");
	private JButton saveBtn = new JButton("Save");
	private JButton okBtn = new JButton("OK");
	
	/**
	 * Set only by the OK button and reset by showDialog, so it tells whether the latest showing
	 * ended through OK.
	 */
	private boolean okClicked;
	
	public EditPredictionScriptDialog() {
		setLayout(new BorderLayout());
		setModalityType(ModalityType.APPLICATION_MODAL);
		// Closing through the window frame disposes the dialog without touching okClicked, so that
		// path counts as a cancel.
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setTitle("Rediger Prognose Horoskop Script");
		
		okBtn.addActionListener(event -> {
			okClicked = true;
			closeDialog();
		});

		openBtn.addActionListener(event -> {
			JFileChooser jsonScriptFileChooser = LiveHoroscope.getInstance().getJsonScriptFileChooser();
			// Preselecting the known file lets the chooser open in that file's folder.
			if (scriptFile != null) jsonScriptFileChooser.setSelectedFile(scriptFile);
			if (jsonScriptFileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				File file = jsonScriptFileChooser.getSelectedFile();
				// A selection without the ".json-script" ending gets it appended before reading,
				// so choosing "natal" reads "natal.json-script".
				if (!file.getName().endsWith(".json-script")) {
					file = new File(file.getParentFile(), file.getName() + ".json-script");
				}
				try (InputStream is = new FileInputStream(file)) {
					PredictionScript predictionScript = JsonDecoder.decode(is, PredictionScript.class);
					// The field and the panel change only after decoding succeeds, so a failed
					// open keeps the previous file and script.
					scriptFile = jsonScriptFileChooser.getSelectedFile();
					editScriptPanel.setScript(predictionScript);
				} catch (Exception e) {
					e.printStackTrace();
					JOptionPane.showMessageDialog(this, "Script error: "+e, "Open Script Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		saveBtn.addActionListener(event -> {
			PredictionScript script = editScriptPanel.getScript();
			JFileChooser jsonScriptFileChooser = LiveHoroscope.getInstance().getJsonScriptFileChooser();
			// This local variable shadows the field. With no known file, the default is the script
			// name plus ".json-script" in the chooser's current directory.
			File scriptFile = this.scriptFile != null ? this.scriptFile : 
				new File(jsonScriptFileChooser.getCurrentDirectory(), script.getPredictionScriptName() + ".json-script");
			jsonScriptFileChooser.setSelectedFile(scriptFile);
			if (jsonScriptFileChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
				// The chosen file is forced to the ".json-script" type before the existence check,
				// so the overwrite prompt checks the file that will actually be written.
				scriptFile = setFileType(jsonScriptFileChooser.getSelectedFile(), "json-script");
				if (scriptFile.exists()) {
					int dialogResult = JOptionPane.showConfirmDialog(this, "Horoskop Script fil allerede oprettet, skal det overskrives?", "Bekræft opdatering af Horoskop Script", JOptionPane.YES_NO_OPTION);
					// Answering No, or closing the prompt, returns without writing anything.
					if (dialogResult != JOptionPane.YES_OPTION) return;
				}
				try(OutputStream os = new FileOutputStream(scriptFile)) {
					JsonEncoder.encode(os, script);
					// The field takes the new file only after encoding has completed, so a failed
					// write leaves the remembered file unchanged.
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
	 * Returns the file unchanged if it already ends with "." plus fileType; otherwise it cuts the
	 * name at its first dot and appends the type, so "plan.txt" and "a.b.c" become
	 * "plan.json-script" and "a.json-script".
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

		// Builds a starting script named "predictionScriptName" with NAIBOD and empty collections,
		// so the panel exists before showDialog supplies the real script.
		String predictionScriptName = "predictionScriptName";
		SecondaryKind secondaryKind = SecondaryKind.NAIBOD;
		Collection<PerspectivePlanet> displayPlanets = new ArrayList<>();
		Collection<PerspectivePlanet> analysisPlanets = new ArrayList<>();
		Collection<AngularAspectOrbisRule> angularAspectOrbisRules = new ArrayList<>();
		Collection<AngularAspectOrbisRule> dashedAngularAspectOrbisRules = new ArrayList<>();
		Collection<PerspectivePlanet> rayPlanets = new ArrayList<>();
		PredictionScript script = PredictionScript.of(predictionScriptName, secondaryKind, displayPlanets, analysisPlanets, angularAspectOrbisRules, dashedAngularAspectOrbisRules, rayPlanets);
		editScriptPanel = new EditPredictionHoroscopeScriptPanel(script);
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
	 * setVisible blocks here because the dialog is application-modal, so okClicked is read only
	 * after the dialog has closed.
	 */
	public boolean showDialog(PredictionScript predictionScript) {
		this.scriptFile = predictionScript.getPredictionScriptFile();
		editScriptPanel.setScript(predictionScript);
		okClicked = false;
		this.setVisible(true);
		return okClicked;
	}

	public PredictionScript getPredictionScript() {
		// A null result means the dialog was cancelled; otherwise the edited script carries the
		// last opened or saved file.
		return okClicked ? editScriptPanel.getScript().withPredictionScriptFile(scriptFile) : null;
	}

}
