/*
 * Scores how well the two currently loaded charts match each other by applying a chosen text file
 * of synastry scoring rules, then writes one averaged percentage per matched feature to a file
 * next to the rules file. The open-file handler stores the rules file in a field, and the score
 * handler refuses to run until it is set. At click time the main radix, the synastry radix and the
 * horoscope configuration are read from the LiveHoroscope singleton, combined into score chart
 * data, and matched against the parsed rules. Exceptions in the calculation's try block are
 * reported and shown in an error box.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.astro.model.score.rule.Feature;
import dk.welbetia.liveHoroscope.astro.model.score.rule.synastry.SynastryScoreChartData;
import dk.welbetia.liveHoroscope.astro.model.score.rule.synastry.SynastryScoringRules;
import dk.welbetia.liveHoroscope.config.HoroscopeConfig;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.util.SpringUtilities;
import dk.welbetia.liveHoroscope.reading.synastry.ChartAttributes;
import dk.welbetia.liveHoroscope.util.ExceptionReporter;

import java.awt.BorderLayout;
import java.io.File;
import java.io.PrintStream;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.filechooser.FileFilter;

public class SynastryScoringGeneratorDialog extends JDialog {
  private static final long serialVersionUID = 1L;
  private final JFileChooser fileChooser = new JFileChooser();
  private final JButton openScoringRulesTextsBtn = new JButton("Vælg Score Regler fil");
  private final JButton generateScoringBtn = new JButton("Beregn...");
  private final JButton closeBtn = new JButton("Luk");

  /**
   * Null until a file is approved in the chooser. It is also used as the chooser's starting
   * selection on later opens.
   */
  private File scoringRulesFile;

  public SynastryScoringGeneratorDialog() {
    setModal(true);
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    setTitle("Synastri Scoring");

    setLayout(new BorderLayout());

    JPanel buttonPnl = createButtonPanel();
    add(buttonPnl, BorderLayout.NORTH);

    openScoringRulesTextsBtn.addActionListener(ev -> {
      // The first open suggests the default rules file name in the home directory; later opens
      // suggest the previously chosen file.
      if (scoringRulesFile == null) {
        fileChooser.setSelectedFile(new File(LiveHoroscope.getLiveHoroscopeHomeDir(), "Score Regler.txt"));
      } else {
        fileChooser.setSelectedFile(scoringRulesFile);
      }
      // The filter lists directories and names ending in lower-case ".txt" only.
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
      // A cancelled chooser leaves the field and the button text unchanged.
      if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
        scoringRulesFile = fileChooser.getSelectedFile();
        openScoringRulesTextsBtn.setText(scoringRulesFile.getName());
        pack();
      }
    });

    generateScoringBtn.addActionListener(ev -> {
      if (scoringRulesFile == null) {
        JOptionPane.showMessageDialog(this,
            "Ingen Score Regler fil valgt.",
            "Fejl ved tydning",
            JOptionPane.ERROR_MESSAGE);
        return;
      }
      final String fileName = scoringRulesFile.getName();
      // The rules file's extension with its dot, e.g. ".txt", becomes the output file's extension.
      final String fileType = fileName.substring(fileName.lastIndexOf("."));
      try {
        final RadixData radixData = (RadixData) LiveHoroscope.getInstance().getMainRadixDataDocument().getContent();
        final RadixData synastryRadixData = (RadixData) LiveHoroscope.getInstance().getMainSynastryRadixDataDocument().getContent();
        final HoroscopeConfig horoscopeConfig = (HoroscopeConfig) LiveHoroscope.getInstance().getMainHoroscopeConfigDoc().getContent();
        SynastryScoreChartData scoreChartData = new SynastryScoreChartData(radixData, synastryRadixData, horoscopeConfig, 1.0);

        SynastryScoringRules scoringRules = new SynastryScoringRules(scoringRulesFile);
        Map<Feature, List<Integer>> featureScoreMap = scoringRules.findMatchingFeatureScores(scoreChartData);
        // Chart attributes are built here only to get the two chart names for the file name and
        // the header line.
        final ChartAttributes attributes = new ChartAttributes(horoscopeConfig, radixData, synastryRadixData);
        final String outputFileName = new StringBuilder()
            .append("Synastri Score Beregning for ").append(attributes.get("name1"))
            .append(" og ").append(attributes.get("name2"))
            .append(fileType)
            .toString();
        // E.g. names "A" and "B" with a .txt rules file give "Synastri Score Beregning for A og
        // B.txt" in the rules file's directory. An existing file with that name is truncated.
        final File outputFile = new File(scoringRulesFile.getParent(), outputFileName);

        try (PrintStream out = new PrintStream(outputFile)) {
          out.format("Synastri Score for %s og %s:%n", attributes.get("name1"), attributes.get("name2"));
          featureScoreMap.forEach((f, s) -> {
            // Each feature's list is summed and then divided by its size using integer division,
            // so [60, 75, 80] gives 215 / 3 = 71, printed left-aligned in a 15-character column as
            // "71%".
            int score = s.stream().reduce(0, (a, b) -> a + b);
            out.format("%-15.15s: %d%%%n", f, score / s.size());
          });
          // The success box is shown inside the try-with-resources block, after all lines have
          // been formatted and before the stream is closed.
          JOptionPane.showMessageDialog(this,
              new StringBuilder().append("Score gemt i ").append(outputFile).append(".").toString(),
              "Score beregning udført",
              JOptionPane.INFORMATION_MESSAGE);
        }
      } catch (Exception e) {
        ExceptionReporter.report(e);
        JOptionPane.showMessageDialog(this,
            "Fejl ved beregning af score: " + e,
            "Fejl ved beregning af score",
            JOptionPane.ERROR_MESSAGE);
      }
    });

    closeBtn.addActionListener(ev -> {
      // The dialog is hidden rather than disposed, so a reused instance keeps its chosen rules
      // file.
      setVisible(false);
    });

    pack();
  }

  private JPanel createButtonPanel() {
    // Three label and button rows. makeCompactGrid needs rowCount to match the number of pairs
    // added, so add one increment for every new pair.
    JPanel panel = new JPanel(new SpringLayout());
    int rowCount = 0;
    rowCount++;
    panel.add(new JLabel("Vælg Score Regler: "));
    panel.add(openScoringRulesTextsBtn);
    rowCount++;
    panel.add(new JLabel("Beregn Score: "));
    panel.add(generateScoringBtn);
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
