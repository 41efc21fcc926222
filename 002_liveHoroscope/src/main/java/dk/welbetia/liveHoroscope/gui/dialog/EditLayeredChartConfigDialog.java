/*
 * Modal editor for a complete HoroscopeConfig, with buttons to load it from and save it to JSON
 * files with the json-config extension. The dialog remembers the last loaded or saved file in
 * configFile. showDialog seeds that file from the incoming config, and getChartConfig attaches it
 * to the result. Open and save share one file chooser, created lazily in a Config folder under the
 * default horoscope directory, so it keeps the last browsed directory. Results are handed out only
 * after OK; closing the window yields null.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.config.HoroscopeConfig;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.panel.form.EditLayeredChartConfigPanel;
import dk.welbetia.liveHoroscope.mapper.json.decode.JsonDecoder;
import dk.welbetia.liveHoroscope.mapper.json.encode.JsonEncoder;
import dk.welbetia.liveHoroscope.util.ExceptionReporter;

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
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileNameExtensionFilter;

public class EditLayeredChartConfigDialog extends JDialog {

  private static final long serialVersionUID = 1L;

  public static final FileNameExtensionFilter JSON_CONFIG_FILE_FILTER = new FileNameExtensionFilter("JSON Config", "json-config");

  /**
   * Null until the first open or save; initJsonConfigFileChooser creates it.
   */
  private JFileChooser jsonConfigFileChooser;

  private EditLayeredChartConfigPanel
    chartConfigPanel;
  private File
    configFile;
  private JButton openBtn = new JButton("Åben");
  private JButton saveBtn = new JButton("Gem");
  private JButton okBtn = new JButton("OK");
  private boolean okClicked;

  public EditLayeredChartConfigDialog () {
    setLayout(new BorderLayout());
    setModalityType(ModalityType.APPLICATION_MODAL);
    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Rediger alle Horoskop Indstillinger");

    okBtn.addActionListener((ev) -> {
      okClicked = true;
      closeDialog();
    });

    openBtn.addActionListener((ev) -> {
      initJsonConfigFileChooser();

      // Preselects the current file so the chooser opens on it.
      if (configFile != null) {
        jsonConfigFileChooser.setSelectedFile(configFile);
      }
      if (jsonConfigFileChooser.showOpenDialog(EditLayeredChartConfigDialog.this) != JFileChooser.APPROVE_OPTION) {
        return;
      }

      try (InputStream is = new FileInputStream(jsonConfigFileChooser.getSelectedFile())) {
        // Decoding happens before configFile and the panel are touched, so a file that fails to
        // load leaves both as they were.
        HoroscopeConfig chartConfig = JsonDecoder.decode(is, HoroscopeConfig.class);
        configFile = jsonConfigFileChooser.getSelectedFile();
        chartConfigPanel.setChartConfig(chartConfig);
      } catch (Exception ex) {
        // The error is reported, printed and shown to the user, and the dialog stays open.
        ExceptionReporter.report(ex);

        ex.printStackTrace();
        JOptionPane.showMessageDialog(
          EditLayeredChartConfigDialog.this,
          "Fejl ved Åben Indstillinger: " + ex,
          "Åben Indstillinger fejl",
          JOptionPane.ERROR_MESSAGE);
      }
    });

    saveBtn.addActionListener((ev) -> {
      initJsonConfigFileChooser();

      HoroscopeConfig chartConfig = chartConfigPanel.getChartConfig();

      // With no file yet, the config name is proposed in the chooser's current folder. For
      // example, the name Radix becomes Config/Radix, which setFileType below turns into
      // Radix.json-config.
      File chartConfigFile = configFile != null ? configFile : new File(jsonConfigFileChooser.getCurrentDirectory(),chartConfig.getChartConfigName());
      jsonConfigFileChooser.setSelectedFile(chartConfigFile);

      if (jsonConfigFileChooser.showSaveDialog(EditLayeredChartConfigDialog.this) != JFileChooser.APPROVE_OPTION) {
        return;
      }

      chartConfigFile = setFileType(jsonConfigFileChooser.getSelectedFile(),"json-config");
      // The save chooser gives no overwrite warning, so the dialog asks here; any answer but yes
      // aborts the save.
      if (chartConfigFile.exists()) {
        if (JOptionPane.showConfirmDialog(
          this,
          "Horoskop Script fil allerede oprettet, skal det overskrives?",
          "Bekræft opdatering af Horoskop Script",
          JOptionPane.YES_NO_OPTION
        ) != JOptionPane.YES_OPTION) return;
      }

      try (OutputStream os = new FileOutputStream(chartConfigFile)) {
        JsonEncoder.encode(os,chartConfig);
        // Updated only after encoding succeeds, so a failed save keeps the previously remembered
        // file.
        configFile = chartConfigFile;
      } catch (Exception ex) {
        ExceptionReporter.report(ex);

        JOptionPane.showMessageDialog(
          EditLayeredChartConfigDialog.this,
          "Fejl ved Gem Indstillinger: " + ex,
          "Gem Indstillnger Fejl",
          JOptionPane.ERROR_MESSAGE);
      }
    });

    // pack() below replaces this 400x400 size with the preferred size; the 400,200 position stays.
    this.setBounds(400,200,400,400);
    getContentPane().add(buildPanel(),BorderLayout.CENTER);

    pack();
  }

  private void initJsonConfigFileChooser() {
    if (jsonConfigFileChooser == null) {
      File configDir = new File(LiveHoroscope.getDefaultHoroscopeDir(),"Config");
      // Creates the Config folder on first use so the chooser can start there.
      if (!configDir.exists()) configDir.mkdir();
      jsonConfigFileChooser = new JFileChooser(configDir);
      jsonConfigFileChooser.addChoosableFileFilter(JSON_CONFIG_FILE_FILTER);
    }
  }

  /**
   * Forces the given extension. A name already ending in it is kept; otherwise everything from the
   * first dot on is dropped. For example, chart.old.json becomes chart.json-config, and chart
   * becomes chart.json-config.
   */
  private File setFileType(File file, String fileType) {
    String fileName = file.getName();
    if (fileName.endsWith("." + fileType)) return file;
    int index = fileName.indexOf(".");
    if (index >= 0) {
      fileName = fileName.substring(0,index);
    }
    file = new File(file.getParentFile(), fileName + "." + fileType);
    return file;
  }

  private Component buildPanel() {
    JPanel panel = new JPanel(new BorderLayout());

    // Starts with the default config; showDialog overwrites it before the dialog is shown.
    chartConfigPanel = new EditLayeredChartConfigPanel(HoroscopeConfig.defaultConfig());
    panel.add(chartConfigPanel,BorderLayout.CENTER);

    JPanel btnPanel = new JPanel();
    btnPanel.add(okBtn);
    btnPanel.add(openBtn);
    btnPanel.add(saveBtn);
    panel.add(btnPanel,BorderLayout.SOUTH);
    panel.setBorder(BorderFactory.createEtchedBorder());

    return panel;
  }

  private void closeDialog() {
    this.setVisible(false);
    this.dispose();
  }

  /**
   * Blocks in setVisible until the modal dialog closes and returns true only when OK was pressed.
   */
  public boolean showDialog (HoroscopeConfig chartConfig) {
    configFile = chartConfig.getChartConfigFile();
    chartConfigPanel.setChartConfig(chartConfig);
    this.okClicked = false;
    this.setVisible(true);
    return this.okClicked;
  }

  public HoroscopeConfig getChartConfig() {
    // Returns the edited config tagged with the file last opened or saved, or null when the dialog
    // was not confirmed.
    return okClicked ? chartConfigPanel.getChartConfig().withChartConfigFile(configFile) : null;
  }

}
