/*
 * Swing form that edits a PredictionScript. The constructor loads the script into a name button, a
 * secondary-kind combo box and five buttons that summarise planet lists and aspect-rule lists,
 * then attaches a handler to each control. Each button handler opens a dialog seeded from the
 * current script. Only when the dialog reports acceptance does it replace the held script with the
 * result of the matching with-method and refresh the button text. Callers read the edited result
 * back through getScript, and setScript swaps in another script and reloads every control.
 */
package dk.welbetia.liveHoroscope.gui.panel.form;

import dk.welbetia.liveHoroscope.astro.calc.SecondaryKind;
import dk.welbetia.liveHoroscope.gui.dialog.AngularPredictionAspectOrbisRuleListDialog;
import dk.welbetia.liveHoroscope.gui.dialog.PredictionPlanetChooserDialog;
import dk.welbetia.liveHoroscope.gui.dialog.TextInputDialog;
import dk.welbetia.liveHoroscope.gui.util.MessageLinePrinter;
import dk.welbetia.liveHoroscope.script.PredictionScript;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Implements MessageLinePrinter so the display-planets handler can report its new selection
 * through message().
 */
public class EditPredictionHoroscopeScriptPanel extends JPanel implements MessageLinePrinter {

  @Override
  public boolean messageEnabled() {
    return true;
  }

  private static final long serialVersionUID = 1L;

  /**
   * Holds the latest edited script. Each handler assigns the value returned by a with-method back
   * here, so getScript reflects every accepted edit since the last setScript.
   */
  private PredictionScript script;

  /**
   * The texts given at construction are overwritten by setScript, which shows the script's name or
   * a trimmed summary of each list.
   */
  private final JButton predictionScriptNameBtn = new JButton("predictionScriptName");
  /**
   * The items are SecondaryKind.values() in declaration order, so a selected index equals the
   * enum's ordinal. setScript and the combo listener both rely on this match.
   */
  private final JComboBox<SecondaryKind> secondaryCmb = new JComboBox<>(SecondaryKind.values());
  private final JButton displayPlanetsBtn = new JButton("displayPlanetsBtn");
  private final JButton analysisPlanetsBtn = new JButton("analysisPlanetsBtn");
  private final JButton aspectRulesBtn = new JButton("aspectRulesBtn");
  private final JButton dashedAspectRulesBtn = new JButton("dashedAspectRulesBtn");
  private final JButton rayPlanetsBtn = new JButton("rayPlanetsBtn");

  public EditPredictionHoroscopeScriptPanel(PredictionScript script) {
    setLayout(new GridBagLayout());

    // Runs before registerListeners, so selecting the combo item during construction reaches no
    // listener yet.
    setScript(script);
    registerListeners();

    // Each setting takes one grid row, with its label at gridx 0 and its control at gridx 1. Every
    // row increments gridy and resets gridx to 0.
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.ipadx = 2;
    gbc.ipady = 2;

    gbc.gridx = 0;
    gbc.gridy = 0;
    add(new JLabel("Prognose Script Nava: "), gbc);
    gbc.gridx++;
    add(predictionScriptNameBtn, gbc);

    gbc.gridy++;
    gbc.gridx = 0;
    add(new JLabel("Sekundær Metode: "), gbc);
    gbc.gridx++;
    add(secondaryCmb, gbc);
    
    gbc.gridy++;
    gbc.gridx = 0;
    add(new JLabel("Vis Planeter: "), gbc);
    gbc.gridx++;
    add(displayPlanetsBtn, gbc);

    gbc.gridy++;
    gbc.gridx = 0;
    add(new JLabel("Aspekt Planeter: "), gbc);
    gbc.gridx++;
    add(analysisPlanetsBtn, gbc);

    gbc.gridy++;
    gbc.gridx = 0;
    add(new JLabel("Aspekt Regler: "), gbc);
    gbc.gridx++;
    add(aspectRulesBtn, gbc);
    
    gbc.gridy++;
    gbc.gridx = 0;
    add(new JLabel("Stiplede Aspekt Regler: "), gbc);
    gbc.gridx++;
    add(dashedAspectRulesBtn, gbc);
    
    gbc.gridy++;
    gbc.gridx = 0;
    add(new JLabel("Stråle Planeter: "), gbc);
    gbc.gridx++;
    add(rayPlanetsBtn, gbc);
  }

  public PredictionScript getScript() {
    return script;
  }

  /**
   * The script must be non-null, since every getter is called on it at once. Both the field and
   * all control texts are replaced.
   */
  public void setScript(PredictionScript script) {
    this.script = script;

    predictionScriptNameBtn.setText(script.getPredictionScriptName());

    // Uses the ordinal as the combo index, which holds only because the combo was filled from
    // values().
    secondaryCmb.setSelectedIndex(script.getSecondaryKind().ordinal());

    // Each list is cut to at most 25 characters by format, so a long planet list shows as 22
    // characters followed by "...".
    displayPlanetsBtn.setText(format(script.getDisplayPlanets(), 25));

    analysisPlanetsBtn.setText(format(script.getAnalysisPlanets(), 25));
    
    aspectRulesBtn.setText(format(script.getAngularAspectOrbisRules(), 25));

    dashedAspectRulesBtn.setText(format(script.getDashedAngularAspectOrbisRules(), 25));
    
    rayPlanetsBtn.setText(format(script.getRayPlanets(), 25));
  }

  private void registerListeners() {
    predictionScriptNameBtn.addActionListener(ev -> {
      TextInputDialog dlg = new TextInputDialog("Navn på Prognose Script: ");
      // The dialog returns true only on acceptance. On cancel, both the script and the button text
      // stay unchanged. The accepted name is shown in full rather than passed through format.
      if (dlg.showInputDialog(script.getPredictionScriptName())) {
        script = script.withPredictionScriptName(dlg.getInput());
        predictionScriptNameBtn.setText(dlg.getInput());
      }
    });
    predictionScriptNameBtn.setToolTipText("Navn på Prognose Script");

    secondaryCmb.addActionListener(ev -> {
      // Maps the selected index back through values(), the reverse of the ordinal lookup in
      // setScript.
      SecondaryKind secondaryKind = SecondaryKind.values()[secondaryCmb.getSelectedIndex()];
      script = script.withSecondaryKind(secondaryKind);
    });
    secondaryCmb.setToolTipText("Valg af Sekundær Metode");
    
    displayPlanetsBtn.addActionListener(ev -> {
      PredictionPlanetChooserDialog dlg = new PredictionPlanetChooserDialog();
      dlg.setTitle("Vælg Prognose Planeter");
      if (dlg.showDialog(script.getDisplayPlanets())) {
        script = script.withDisplayPlanets(dlg.getPredictionPlanets());
        displayPlanetsBtn.setText(format(script.getDisplayPlanets(), 25));
        // This is the only handler that reports its result through message().
        message("displayPlanets(): %s", script.getDisplayPlanets());
      }
    });
    displayPlanetsBtn.setToolTipText("Valg af Prognose planeter der skal vises");
    
    analysisPlanetsBtn.addActionListener(ev -> {
      PredictionPlanetChooserDialog dlg = new PredictionPlanetChooserDialog();
      dlg.setTitle("Vælg Analyse Planets");
      if (dlg.showDialog(script.getAnalysisPlanets())) {
        script = script.withAnalysisPlanets(dlg.getPredictionPlanets());
        analysisPlanetsBtn.setText(format(script.getAnalysisPlanets(), 25));
      }
    });
    analysisPlanetsBtn.setToolTipText("Valg af Prognose planeter der skal indgå i aspekter");
    
    aspectRulesBtn.addActionListener(ev -> {
      AngularPredictionAspectOrbisRuleListDialog dlg = new AngularPredictionAspectOrbisRuleListDialog();
      dlg.setTitle("Rediger Prognose Aspekt Orbis Regler");
      // Both rule buttons use the same dialog class. This one edits the solid-line rule list and
      // the next handler edits the dashed list.
      if (dlg.showDialog(script.getAngularAspectOrbisRules())) {
        script = script.withAngularAspectOrbisRules(dlg.getRuleList());
        aspectRulesBtn.setText(format(script.getAngularAspectOrbisRules(), 25));
      }
    });
    aspectRulesBtn.setToolTipText("Valg af orbis regler for vinkel prognose aspekter");
    
    dashedAspectRulesBtn.addActionListener(ev -> {
      AngularPredictionAspectOrbisRuleListDialog dlg = new AngularPredictionAspectOrbisRuleListDialog();
      dlg.setTitle("Rediger Prognose Stiplede Aspekt Orbis Regler");
      if (dlg.showDialog(script.getDashedAngularAspectOrbisRules())) {
        script = script.withDashedAngularAspectOrbisRules(dlg.getRuleList());
        dashedAspectRulesBtn.setText(format(script.getDashedAngularAspectOrbisRules(), 25));
      }
    });
    dashedAspectRulesBtn.setToolTipText("Valg af orbis regler for stiplede vinkel aspekter");
    
    rayPlanetsBtn.addActionListener(ev -> {
      PredictionPlanetChooserDialog dlg = new PredictionPlanetChooserDialog();
      dlg.setTitle("Rediger Stråle Planeter");
      if (dlg.showDialog(script.getRayPlanets())) {
        script = script.withRayPlanets(dlg.getPredictionPlanets());
        rayPlanetsBtn.setText(format(script.getRayPlanets(), 25));
      }
    });
    rayPlanetsBtn.setToolTipText("Valg af planeter for stråler");
  }

  /**
   * Shortens the object's toString() for a button label. A null object throws when toString() is
   * called on it.
   */
  private static String format(Object object, int maxLength) {
    // Raises any limit below 10 up to 10, which keeps maxLength - 3 positive for the substring
    // call.
    if (maxLength < 10)
      maxLength = 10;
    String string = object.toString();
    if (string.length() <= maxLength)
      return string;
    // The result is exactly maxLength long. For example, a 40-character string with maxLength 25
    // becomes its first 22 characters plus "...".
    return string.substring(0, maxLength - 3) + "...";
  }
}
