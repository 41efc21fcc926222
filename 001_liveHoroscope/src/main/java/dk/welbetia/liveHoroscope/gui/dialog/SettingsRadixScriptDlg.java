/*
 * Shows a modal dialog that wraps the radix script settings panel with two buttons. One loads a
 * radix script from a JSON file into the application's main radix script document, and the other
 * writes that document's script back out as JSON. Both buttons use the application's shared JSON
 * script file chooser, so its directory and selection carry over between opens and saves.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.panel.SettingsRadixScriptPanel;
import dk.welbetia.liveHoroscope.mapper.json.decode.JsonDecoder;
import dk.welbetia.liveHoroscope.mapper.json.encode.JsonEncoder;
import dk.welbetia.liveHoroscope.script.RadixScript;

import java.awt.BorderLayout;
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

public class SettingsRadixScriptDlg extends JDialog {
  private static final long serialVersionUID = 1L;

  private JButton openBtn = new JButton("Åben Script...");
  private JButton saveBtn = new JButton("Gem Script...");

  public SettingsRadixScriptDlg() {
    setModalityType(ModalityType.APPLICATION_MODAL);
    setTitle("Indstil radix");
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // Puts the dialog's top-left corner at the horizontal middle and upper quarter of the screen,
    // so the dialog is not centred.
    setLocation(screenSize.width/2, screenSize.height/4);

    SettingsRadixScriptPanel panel = new SettingsRadixScriptPanel();
    panel.setBorder(BorderFactory.createEtchedBorder());
    getContentPane().add(panel, BorderLayout.CENTER);

    JPanel buttonPanel = new JPanel();
    buttonPanel.add(openBtn);
    buttonPanel.add(saveBtn);
    getContentPane().add(buttonPanel, BorderLayout.SOUTH);

    openBtn.addActionListener(ev -> {
      LiveHoroscope gui = LiveHoroscope.getInstance();
      JFileChooser jsonScriptFileChooser = gui.getJsonScriptFileChooser();
      if (jsonScriptFileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
        File scriptFile = jsonScriptFileChooser.getSelectedFile();
        try (InputStream inputStream = new FileInputStream(scriptFile)) {
          // Attaching the source file lets a later save suggest that same file.
          RadixScript script = JsonDecoder
            .decode(inputStream, RadixScript.class)
            .withRadixScriptFile(scriptFile);
          gui.getMainRadixScriptDocument().setContent(script);
        }
        catch (Exception e) {
          e.printStackTrace();
          JOptionPane.showMessageDialog(this, "Script error: "+e, "Open Script Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    });

    saveBtn.addActionListener(ev -> {
      LiveHoroscope gui = LiveHoroscope.getInstance();
      RadixScript script = gui.getMainRadixScriptDocument().getContent();
      JFileChooser jsonScriptFileChooser = LiveHoroscope.getInstance().getJsonScriptFileChooser();
      // A script that has never been loaded from or saved to a file has no file yet, so the
      // suggested name is the script name inside the chooser's current directory.
      File scriptFile = script.getRadixScriptFile() != null
        ? script.getRadixScriptFile()
        : new File(jsonScriptFileChooser.getCurrentDirectory(), script.getRadixScriptName());
      jsonScriptFileChooser.setSelectedFile(scriptFile);
      if (jsonScriptFileChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
        // The chosen name is forced to the json-script extension before the existence check, so
        // the overwrite prompt tests the file that will actually be written.
        scriptFile = setFileType(jsonScriptFileChooser.getSelectedFile(), "json-script");
        // Answering No cancels the save, and Yes falls through to writing the file.
        if (scriptFile.exists()) {
          if (JOptionPane.showConfirmDialog(this, "Script fil allerede oprettet, skal den overskrives?", "Bekræft opdatering af Script fil", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
          }
          else {
            return;
          }
        }
        try (OutputStream outputStream = new FileOutputStream(scriptFile)) {
          JsonEncoder.encode(outputStream, script);
        }
        catch (Exception e) {
          JOptionPane.showMessageDialog(this, "Script error: "+e, "Save Script Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    });

    pack();
  }

  public void showDialog() {
    // Calls made while the dialog is already up do nothing; otherwise setVisible blocks until the
    // application-modal dialog closes.
    if (isVisible()) return;
    setVisible(true);
  }

  /**
   * Unless the name already ends with the extension, everything from the first dot onward is
   * replaced by it: "chart.v2.txt" becomes "chart.json-script", "chart" becomes
   * "chart.json-script", and "chart.json-script" is returned unchanged.
   */
  private File setFileType(File file, String fileType) {
    String fileName = file.getName();
    if (fileName.endsWith("."+fileType)) return file;
    int index = fileName.indexOf(".");
    if (index >= 0) fileName = fileName.substring(0, index);
    file = new File(file.getParentFile(), fileName + "."+fileType);
    return file;
  }

}
