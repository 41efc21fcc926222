/*
 * Modal dialog that hosts the prediction script settings panel and loads or saves the current
 * prediction script as JSON. Both buttons use the file chooser owned by the LiveHoroscope
 * singleton, so its current directory carries over between opening and saving. Opening decodes the
 * chosen file into a PredictionScript and installs it as content of the main prediction script
 * document. Saving reads that content back, preselects a file, forces the json-script suffix
 * through setFileType, asks before overwriting and then encodes the script to the file.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.panel.SettingsPredictionScriptPanel;
import dk.welbetia.liveHoroscope.mapper.json.decode.JsonDecoder;
import dk.welbetia.liveHoroscope.mapper.json.encode.JsonEncoder;
import dk.welbetia.liveHoroscope.script.PredictionScript;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Toolkit;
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

public class SettingsPredictionScriptDlg extends JDialog {

  private static final long serialVersionUID = 1L;

  private JButton openBtn = new JButton("Åben Script...");
  private JButton saveBtn = new JButton("Gem Script...");

  public SettingsPredictionScriptDlg() {
    this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
    this.setLayout(new BorderLayout());
    this.setTitle("Indstil prognose");

    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    this.setLocation(screenSize.width/2, screenSize.height/4);

    SettingsPredictionScriptPanel panel = new SettingsPredictionScriptPanel();
    panel.setBorder(BorderFactory.createEtchedBorder());
    this.getContentPane().add(panel, BorderLayout.CENTER);

    JPanel buttonPanel = new JPanel();
    buttonPanel.add(openBtn);
    buttonPanel.add(saveBtn);
    this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);

    /**
     * Åben en ny Prediction Script.
     */
    openBtn.addActionListener(ev -> {
      LiveHoroscope gui = LiveHoroscope.getInstance();
      JFileChooser jsonScriptFileChooser = gui.getJsonScriptFileChooser();
      // showOpenDialog blocks; any result other than APPROVE_OPTION, such as cancel, leaves the
      // current script untouched.
      int ret = jsonScriptFileChooser.showOpenDialog(this);
      if (ret == JFileChooser.APPROVE_OPTION) {
        File scriptFile = jsonScriptFileChooser.getSelectedFile();
        try (InputStream is = new FileInputStream(scriptFile)) {
          // The document receives the result of withPredictionScriptFile, not the bare decoded
          // script; a read or decode failure jumps to the catch before setContent, so the previous
          // content stays in place.
          PredictionScript script = JsonDecoder.decode(is, PredictionScript.class)
            .withPredictionScriptFile(scriptFile);
          gui.getMainPredictionScriptDocument()
            .setContent(script);
        }
        catch (Exception e) {
          e.printStackTrace();
          JOptionPane.showMessageDialog(this, "Script error: "+e, "Open Script Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    });

    /**
     * Gem den eksisterende Prediction Script.
     */
    saveBtn.addActionListener(ev -> {
      LiveHoroscope gui = LiveHoroscope.getInstance();
      // The cast assumes the document holds a PredictionScript; other content would throw
      // ClassCastException out of the listener.
      PredictionScript script = (PredictionScript) gui.getMainPredictionScriptDocument().getContent();
      JFileChooser jsonScriptFileChooser = LiveHoroscope.getInstance().getJsonScriptFileChooser();
      // Proposed Prediction Script file name, om denne endnu ikke er oprettet.
      File scriptFile, setFileType;
      if (script.getPredictionScriptFile() != null) {
        scriptFile = script.getPredictionScriptFile();
      }
      else {
        scriptFile = new File(jsonScriptFileChooser.getCurrentDirectory(), script.getPredictionScriptName());
      }
      // Makes the proposed file appear as the chooser's default name and location.
      jsonScriptFileChooser.setSelectedFile(scriptFile);

      int ret = jsonScriptFileChooser.showSaveDialog(this);
      if (ret == JFileChooser.APPROVE_OPTION) {
        // The suffix is applied after the user's choice, so the overwrite check below tests the
        // file actually written, which may differ from the name shown in the chooser.
        setFileType = setFileType(jsonScriptFileChooser.getSelectedFile(), "json-script");
        if(setFileType.exists()) {
          int result = JOptionPane.showConfirmDialog(this, "Script fil allerede oprettet, skal den overskrives?", "Bekræft opdatering af Script fil",JOptionPane.YES_NO_OPTION);
          // Any answer other than Yes, including closing the prompt, cancels the save without
          // writing.
          if(result != JOptionPane.YES_OPTION) {
            return;
          }
        }
        scriptFile = setFileType;
        try (OutputStream os = new FileOutputStream(scriptFile)) {
          JsonEncoder.encode(os, script);
        }
        catch (Exception ex) {
          JOptionPane.showMessageDialog(this, "Script error: "+ex, "Save Script Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    });
    this.pack();
  }

  public void showDialog() {
    if (this.isVisible()) { return; }
    this.setVisible(true);
  }

  /**
   * Returns the file unchanged when its name already ends with a dot plus the suffix. Otherwise it
   * cuts the name at its first dot and appends the suffix in the same directory. With json-script:
   * chart.json-script stays as is, natal.v2.json becomes natal.json-script, and chart becomes
   * chart.json-script.
   */
  private File setFileType(File file, String fileType) {
    String fileName = file.getName();

    String fileSuffix = fileType;
    if(fileName.endsWith("."+fileSuffix)) {
      return file;
    }

    int index = fileName.indexOf(".");
    if(index >= 0) {
      fileName = fileName.substring(0, index);
    }

    file = new File(file.getParentFile(), fileName + "." + fileSuffix);
    return file;
  }

}
