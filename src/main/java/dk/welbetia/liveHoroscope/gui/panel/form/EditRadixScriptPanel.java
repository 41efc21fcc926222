/*
 * Shows every setting of a RadixScript in a two-column form, lets the user change each one, and
 * keeps the edited script in a single field. Combo boxes and check boxes update the script
 * directly. The name and list buttons open a dialog seeded with the current value; on confirm they
 * replace the script with the matching with… result and refresh the button's shortened caption.
 * The constructor fills the controls before attaching listeners. Later setScript calls fire the
 * combo listeners, which find no change and leave the script as set. getScript returns whatever
 * the latest edit produced.
 */
package dk.welbetia.liveHoroscope.gui.panel.form;

import dk.welbetia.liveHoroscope.astro.calc.AspectSystem;
import dk.welbetia.liveHoroscope.astro.calc.Ayanamsa;
import dk.welbetia.liveHoroscope.astro.calc.HouseSystem;
import dk.welbetia.liveHoroscope.astro.calc.ParsFortunaFormula;
import dk.welbetia.liveHoroscope.gui.dialog.AngularRadixAspectOrbisRuleListDialog;
import dk.welbetia.liveHoroscope.gui.dialog.RadixPlanetChooserDialog;
import dk.welbetia.liveHoroscope.gui.dialog.TextInputDialog;
import dk.welbetia.liveHoroscope.gui.util.MessageLinePrinter;
import dk.welbetia.liveHoroscope.script.RadixScript;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class EditRadixScriptPanel extends JPanel implements MessageLinePrinter {

  /**
   * Returns true unconditionally for MessageLinePrinter; message() is called by the
   * display-planets handler.
   */
  @Override
  public boolean messageEnabled() {
    return true;
  }

  private static final long serialVersionUID = 1L;

  /**
   * The script being edited; every handler reads the current value and reassigns this field, so
   * successive edits build on each other.
   */
  private RadixScript script;

  /**
   * The name and list buttons use their captions to show values; setScript overwrites these
   * initial texts inside the constructor.
   */
  private final JButton radixScriptNameBtn = new JButton("radixScriptName");
  private final JComboBox<Ayanamsa> ayanamsaCmb = new JComboBox<>(Ayanamsa.values());
  private final JComboBox<HouseSystem> houseSystemCmb = new JComboBox<>(HouseSystem.values());
  private final JComboBox<ParsFortunaFormula> parsFortunaFormulaCmb = new JComboBox<>(ParsFortunaFormula.values());
  private final JCheckBox trueNodeChk = new JCheckBox("");
  private final JComboBox<AspectSystem> aspectSystemCmb = new JComboBox<>(AspectSystem.values());
  private final JCheckBox splitSignConjunctionsChk = new JCheckBox("");
  private final JButton displayPlanetsBtn = new JButton("displayPlanetsBtn");
  private final JButton analysisPlanetsBtn = new JButton("analysisPlanetsBtn");
  private final JButton aspectRulesBtn = new JButton("aspectRulesBtn");
  private final JButton dashedAspectRulesBtn = new JButton("dashedAspectRulesBtn");
  private final JButton rayPlanetsBtn = new JButton("rayPlanetsBtn");

  public EditRadixScriptPanel(RadixScript script) {
    setLayout(new GridBagLayout());

    // The controls are filled before registerListeners, so the selections made here fire no
    // handler; script must be non-null, because setScript reads from it.
    setScript(script);
    registerListeners();

    // One constraints object is reused for all rows. GridBagLayout copies the constraints on each
    // add, so later changes to gridx and gridy do not move components already added.
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.ipadx = 2;
    gbc.ipady = 2;

    // Each row puts a label in column 0 and its control in column 1, moving down one gridy per
    // row.
    gbc.gridx = 0;
    gbc.gridy = 0;
    add(new JLabel("Radix Script Navn: "), gbc);
    gbc.gridx++;
    add(radixScriptNameBtn, gbc);

    gbc.gridy++;
    gbc.gridx = 0;
    add(new JLabel("Ayanamsa: "), gbc);
    gbc.gridx++;
    add(ayanamsaCmb, gbc);

    gbc.gridy++;
    gbc.gridx = 0;
    add(new JLabel("Hus System: "), gbc);
    gbc.gridx++;
    add(houseSystemCmb, gbc);

    gbc.gridy++;
    gbc.gridx = 0;
    add(new JLabel("Lykkepunkt Formel: "), gbc);
    gbc.gridx++;
    add(parsFortunaFormulaCmb, gbc);

    gbc.gridy++;
    gbc.gridx = 0;
    add(new JLabel("Sand Måneknude: "), gbc);
    gbc.gridx++;
    add(trueNodeChk, gbc);

    gbc.gridy++;
    gbc.gridx = 0;
    add(new JLabel("Aspekt System: "), gbc);
    gbc.gridx++;
    add(aspectSystemCmb, gbc);

    gbc.gridy++;
    gbc.gridx = 0;
    add(new JLabel("Del Konjunktion over Tegn: "), gbc);
    gbc.gridx++;
    add(splitSignConjunctionsChk, gbc);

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

  public RadixScript getScript() {
    return script;
  }

  public void setScript(RadixScript script) {
    // set first: the combo boxes fire action events when their selection is set below
    this.script = script;

    // script must not be null; each getter result is shown as is or shortened by format.
    radixScriptNameBtn.setText(script.getRadixScriptName());
    ayanamsaCmb.setSelectedItem(script.getAyanamsa());
    houseSystemCmb.setSelectedItem(script.getHouseSystem());
    parsFortunaFormulaCmb.setSelectedItem(script.getParsFortunaFormula());
    // setSelected on a check box fires no action event, so only the combo boxes call back during
    // this method.
    trueNodeChk.setSelected(script.getTrueNode());
    aspectSystemCmb.setSelectedItem(script.getAspectSystem());
    splitSignConjunctionsChk.setSelected(script.getSplitSignConjunctions());
    // List texts longer than 25 characters are cut to 22 characters plus "...".
    displayPlanetsBtn.setText(format(script.getDisplayPlanets(), 25));
    analysisPlanetsBtn.setText(format(script.getAnalysisPlanets(), 25));
    aspectRulesBtn.setText(format(script.getAngularAspectOrbisRules(), 25));
    dashedAspectRulesBtn.setText(format(script.getDashedAngularAspectOrbisRules(), 25));
    rayPlanetsBtn.setText(format(script.getRayPlanets(), 25));
  }

  private void registerListeners() {
    // Cancelling the dialog keeps the old name; any confirmed input becomes the new name and
    // caption without further checks.
    radixScriptNameBtn.addActionListener(ev -> {
      TextInputDialog dlg = new TextInputDialog("Navn på Radix Script: ");
      if (dlg.showInputDialog(script.getRadixScriptName())) {
        script = script.withRadixScriptName(dlg.getInput());
        radixScriptNameBtn.setText(dlg.getInput());
      }
    });
    radixScriptNameBtn.setToolTipText("Navn på Radix Script");

    ayanamsaCmb.addActionListener(ev -> {
      // getItemAt returns null for index -1, when nothing is selected. Comparing with the script's
      // current value skips the with… call when setScript re-selects the value the script already
      // holds.
      Ayanamsa ayanamsa = ayanamsaCmb.getItemAt(ayanamsaCmb.getSelectedIndex());
      if (ayanamsa != null && ayanamsa != script.getAyanamsa()) {
        script = script.withAyanamsa(ayanamsa);
      }
    });
    ayanamsaCmb.setToolTipText("Valg af Ayanamsa (tropisk eller siderisk zodiak)");

    houseSystemCmb.addActionListener(ev -> {
      HouseSystem houseSystem = houseSystemCmb.getItemAt(houseSystemCmb.getSelectedIndex());
      if (houseSystem != null && houseSystem != script.getHouseSystem()) {
        script = script.withHouseSystem(houseSystem);
      }
    });
    houseSystemCmb.setToolTipText("Valg af hus system");

    parsFortunaFormulaCmb.addActionListener(ev -> {
      ParsFortunaFormula parsFortunaFormula = parsFortunaFormulaCmb.getItemAt(parsFortunaFormulaCmb.getSelectedIndex());
      if (parsFortunaFormula != null && parsFortunaFormula != script.getParsFortunaFormula()) {
        script = script.withParsFortunaFormula(parsFortunaFormula);
      }
    });
    parsFortunaFormulaCmb.setToolTipText("Valg af formel for lykkepunktet");

    // The check boxes always rebuild the script from their new state, with no equality test.
    trueNodeChk.addActionListener(ev -> script = script.withTrueNode(trueNodeChk.isSelected()));
    trueNodeChk.setToolTipText("Brug sand måneknude i stedet for middel måneknude");

    aspectSystemCmb.addActionListener(ev -> {
      AspectSystem aspectSystem = aspectSystemCmb.getItemAt(aspectSystemCmb.getSelectedIndex());
      if (aspectSystem != null && aspectSystem != script.getAspectSystem()) {
        script = script.withAspectSystem(aspectSystem);
      }
    });
    aspectSystemCmb.setToolTipText("Valg af aspekt system");

    splitSignConjunctionsChk.addActionListener(ev ->
        script = script.withSplitSignConjunctions(splitSignConjunctionsChk.isSelected()));
    splitSignConjunctionsChk.setToolTipText("Del konjunktioner der går over tegngrænsen");

    // Each list editor follows the same steps: open a fresh dialog seeded with the current list,
    // and only on a true result store the dialog's list and refresh the caption from the stored
    // value.
    displayPlanetsBtn.addActionListener(ev -> {
      RadixPlanetChooserDialog dlg = new RadixPlanetChooserDialog();
      dlg.setTitle("Vælg Radix Planeter");
      if (dlg.showDialog(script.getDisplayPlanets())) {
        script = script.withDisplayPlanets(dlg.getRadixPlanets());
        displayPlanetsBtn.setText(format(script.getDisplayPlanets(), 25));
        // This is the only handler that prints a message line; it reports the new display planets.
        message("displayPlanets(): %s", script.getDisplayPlanets());
      }
    });
    displayPlanetsBtn.setToolTipText("Valg af Radix planeter der skal vises");

    analysisPlanetsBtn.addActionListener(ev -> {
      RadixPlanetChooserDialog dlg = new RadixPlanetChooserDialog();
      dlg.setTitle("Vælg Analyse Planeter");
      if (dlg.showDialog(script.getAnalysisPlanets())) {
        script = script.withAnalysisPlanets(dlg.getRadixPlanets());
        analysisPlanetsBtn.setText(format(script.getAnalysisPlanets(), 25));
      }
    });
    analysisPlanetsBtn.setToolTipText("Valg af Radix planeter der skal indgå i aspekter");

    // The solid and dashed rule buttons use the same dialog type; they differ only in which rule
    // list they read and write.
    aspectRulesBtn.addActionListener(ev -> {
      AngularRadixAspectOrbisRuleListDialog dlg = new AngularRadixAspectOrbisRuleListDialog();
      dlg.setTitle("Rediger Radix Aspekt Orbis Regler");
      if (dlg.showDialog(script.getAngularAspectOrbisRules())) {
        script = script.withAngularAspectOrbisRules(dlg.getRuleList());
        aspectRulesBtn.setText(format(script.getAngularAspectOrbisRules(), 25));
      }
    });
    aspectRulesBtn.setToolTipText("Valg af orbis regler for vinkel aspekter");

    dashedAspectRulesBtn.addActionListener(ev -> {
      AngularRadixAspectOrbisRuleListDialog dlg = new AngularRadixAspectOrbisRuleListDialog();
      dlg.setTitle("Rediger Radix Stiplede Aspekt Orbis Regler");
      if (dlg.showDialog(script.getDashedAngularAspectOrbisRules())) {
        script = script.withDashedAngularAspectOrbisRules(dlg.getRuleList());
        dashedAspectRulesBtn.setText(format(script.getDashedAngularAspectOrbisRules(), 25));
      }
    });
    dashedAspectRulesBtn.setToolTipText("Valg af orbis regler for stiplede vinkel aspekter");

    rayPlanetsBtn.addActionListener(ev -> {
      RadixPlanetChooserDialog dlg = new RadixPlanetChooserDialog();
      dlg.setTitle("Rediger Stråle Planeter");
      if (dlg.showDialog(script.getRayPlanets())) {
        script = script.withRayPlanets(dlg.getRadixPlanets());
        rayPlanetsBtn.setText(format(script.getRayPlanets(), 25));
      }
    });
    rayPlanetsBtn.setToolTipText("Valg af planeter for stråler");
  }

  /**
   * Produces button captions. Text of up to maxLength characters stays whole; longer text keeps
   * maxLength minus 3 characters plus "...", so 30 characters at 25 become 22 plus "...". A
   * maxLength under 10 is raised to 10. object must not be null, since toString is called on it.
   */
  private static String format(Object object, int maxLength) {
    if (maxLength < 10)
      maxLength = 10;
    String string = object.toString();
    if (string.length() <= maxLength)
      return string;
    return string.substring(0, maxLength - 3) + "...";
  }
}
