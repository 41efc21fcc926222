/*
 * Generates a synastry reading for the two currently loaded charts by filling a chosen template
 * document with texts from a chosen rules file. Two button handlers store the rules file and the
 * template file in fields. The generate handler requires both files, builds chart attributes from
 * the main radix, the synastry radix and the horoscope configuration, and passes them together
 * with the rules registry to a ReadingGenerator. The template's extension chooses which generator
 * method runs and also becomes the output's extension. The result is written next to the template,
 * and failures inside the generation try block are reported and shown in a message box.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.config.HoroscopeConfig;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.util.SpringUtilities;
import dk.welbetia.liveHoroscope.reading.synastry.AttributeTextsRegistry;
import dk.welbetia.liveHoroscope.reading.synastry.ChartAttributes;
import dk.welbetia.liveHoroscope.reading.synastry.ReadingGenerator;
import dk.welbetia.liveHoroscope.util.ExceptionReporter;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.filechooser.FileFilter;

public class SynastryReadingGeneratorDialog extends JDialog {
  private static final long serialVersionUID = 1L;
  private final JFileChooser fileChooser = new JFileChooser();
  private final JButton openTemplateTextsBtn = new JButton("Vælg Tydningsregler Tekst fil");
  private final JButton openReadingTemplateBtn = new JButton("Vælg Tydning Skabelon fil");
  private final JButton generateReadingBtn = new JButton("Tyd...");
  private final JButton closeBtn = new JButton("Luk");

  /**
   * The rules text file. It stays null until the chooser is approved, and the generate handler
   * refuses to run while it is null.
   */
  private File templateTextsFile;
  /**
   * The template document. Its extension later decides the output format, and its directory
   * receives the output.
   */
  private File readingTemplateFile;

  public SynastryReadingGeneratorDialog() {
    setModal(true);
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    setTitle("Synastri Tydning");

    setLayout(new BorderLayout());

    JPanel buttonPnl = createButtonPanel();
    add(buttonPnl, BorderLayout.NORTH);

    openTemplateTextsBtn.addActionListener(ev -> {
      // On first use the chooser starts at the default rules file name in the home directory;
      // after that it starts at the last approved rules file.
      if (templateTextsFile == null) {
        fileChooser.setSelectedFile(new File(LiveHoroscope.getLiveHoroscopeHomeDir(), "Tydning Regler.txt"));
      } else {
        fileChooser.setSelectedFile(templateTextsFile);
      }
      // The single shared chooser gets a new filter on each click, so the filter set here replaces
      // the template filter and the other way round.
      fileChooser.setFileFilter(new FileFilter() {
        @Override
        public String getDescription() {
          return "Text File";
        }
        @Override
        public boolean accept(File f) {
          if (f.isDirectory() || f.getName().endsWith(".txt")) {
            return true;
          } else {
            return false;
          }
        }
      });
      if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
        templateTextsFile = fileChooser.getSelectedFile();
        openTemplateTextsBtn.setText(templateTextsFile.getName());
        pack();
      }
    });
    openReadingTemplateBtn.addActionListener(ev -> {
      // On first use this suggests a .docx template in the home directory; after that it suggests
      // the previous template.
      if (readingTemplateFile == null) {
        fileChooser.setSelectedFile(new File(LiveHoroscope.getLiveHoroscopeHomeDir(), "Tydning Skabelon.docx"));
      } else {
        fileChooser.setSelectedFile(readingTemplateFile);
      }
      fileChooser.setFileFilter(new FileFilter() {
        @Override
        public String getDescription() {
          return "MS Word (docx) | Open Office Text (odt) | Plain Text (txt) | HTML (html)";
        }
        @Override
        public boolean accept(File f) {
          // Only lower-case extensions pass, so "Skabelon.DOCX" is hidden unless the user types
          // its name.
          if (f.isDirectory() ||
              f.getName().endsWith(".docx") ||
              f.getName().endsWith(".odt") ||
              f.getName().endsWith(".txt") ||
              f.getName().endsWith(".html")) {
            return true;
          } else {
            return false;
          }
        }
      });
      if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
        readingTemplateFile = fileChooser.getSelectedFile();
        openReadingTemplateBtn.setText(readingTemplateFile.getName());
        pack();
      }
    });

    generateReadingBtn.addActionListener(ev -> {
      // The rules file is checked before the template, so if both are missing only the rules error
      // appears. Nothing is built until both files are set.
      if (templateTextsFile == null) {
        JOptionPane.showMessageDialog(this,
            "Ingen Skabelon Tekster fil valgt.",
            "Fejl ved tydning",
            JOptionPane.ERROR_MESSAGE);
        return;
      }
      if (readingTemplateFile == null) {
        JOptionPane.showMessageDialog(this,
            "Ingen Tydning Skabelon fil valgt.",
            "Fejl ved tydning",
            JOptionPane.ERROR_MESSAGE);
        return;
      }
      final String fileName = readingTemplateFile.getName();
      // Everything from the last dot onward, e.g. "Tydning Skabelon.docx" gives ".docx".
      final String fileType = fileName.substring(fileName.lastIndexOf("."));
      try {
        final RadixData radixData = (RadixData) LiveHoroscope.getInstance().getMainRadixDataDocument().getContent();
        final RadixData synastryRadixData = (RadixData) LiveHoroscope.getInstance().getMainSynastryRadixDataDocument().getContent();
        final HoroscopeConfig horoscopeConfig = (HoroscopeConfig) LiveHoroscope.getInstance().getMainHoroscopeConfigDoc().getContent();
        // The attributes combine both charts and the configuration. The values "name1" and "name2"
        // taken from them are also used to name the output.
        final ChartAttributes attributes = new ChartAttributes(horoscopeConfig, radixData, synastryRadixData);
        final AttributeTextsRegistry registry = new AttributeTextsRegistry(templateTextsFile);
        final ReadingGenerator readingGenerator = new ReadingGenerator(attributes, registry);
        // E.g. name1 "A", name2 "B" and a .docx template give "Synastri Tydning af A og B.docx".
        final String outputFileName = new StringBuilder()
            .append("Synastri Tydning af ").append(attributes.get("name1"))
            .append(" og ").append(attributes.get("name2"))
            .append(fileType)
            .toString();
        final File outputFile = new File(readingTemplateFile.getParent(), outputFileName);
        // The choice uses exact, case-sensitive string matching, so ".DOCX" matches no branch and
        // falls through to the unknown-type error.
        if (fileType.equals(".odt")) {
          readingGenerator.generateOdtFileReading(readingTemplateFile, outputFile);
        } else if (fileType.equals(".docx")) {
          readingGenerator.generateDocxFileReading(readingTemplateFile, outputFile);
        } else if (fileType.equals(".txt")) {
          readingGenerator.generateTextFileReading(readingTemplateFile, outputFile);
        } else if (fileType.equals(".html")) {
          readingGenerator.generateHtmlFileReading(readingTemplateFile, outputFile);
        } else {
          JOptionPane.showMessageDialog(this,
              "Ukendt type af Tydning Skabelon fil: " + fileType,
              "Fejl ved tydning",
              JOptionPane.ERROR_MESSAGE);
          // Returning here skips the success message, and no output file is produced by this
          // branch.
          return;
        }
        // This is reached only after one of the four generator methods returns without throwing.
        JOptionPane.showMessageDialog(this,
            new StringBuilder().append("Tynding gemt i ").append(outputFile).append(".").toString(),
            "Tydning udført",
            JOptionPane.INFORMATION_MESSAGE);
      } catch (Exception e) {
        // Exceptions from reading the documents, parsing the rules or writing the output all end
        // here.
        ExceptionReporter.report(e);
        JOptionPane.showMessageDialog(this,
            "Tydning fejl: " + e,
            "Fejl ved tydning",
            JOptionPane.ERROR_MESSAGE);
      }
    });

    closeBtn.addActionListener(ev -> {
      // This hides the dialog and keeps both chosen files for the next showDialog on the same
      // instance.
      setVisible(false);
    });

    pack();
  }

  private JPanel createButtonPanel() {
    // Four label and button rows. Each increment of rowCount matches one pair added, which keeps
    // the grid's row count consistent with its components.
    JPanel panel = new JPanel(new SpringLayout());
    int rowCount = 0;
    rowCount++;
    panel.add(new JLabel("Vælg Tydnings Regler: "));
    panel.add(openTemplateTextsBtn);
    rowCount++;
    panel.add(new JLabel("Vælg Tydning Skabelon: "));
    panel.add(openReadingTemplateBtn);
    rowCount++;
    panel.add(new JLabel("Start Tydning: "));
    panel.add(generateReadingBtn);
    rowCount++;
    panel.add(new JLabel("Afslut: "));
    panel.add(closeBtn);

    SpringUtilities.makeCompactGrid(panel, rowCount, 2, 6, 6, 6, 6);
    return panel;
  }

  public void showDialog() {
    setVisible(true);
  }

  @Override
  public void dispose() {
    super.dispose();
  }

}
