/*
 * Swing form that edits a PresentationScript's display options: a name button, check boxes for
 * houses, watermark, aspects, dashed aspects, two-sign ray triangles and constellations, and combo
 * boxes for ruler level and gravity. The constructor loads the controls from the script and then
 * registers listeners. Each listener replaces the held script with a copy from the matching
 * with-method whenever the user changes a control. getScript returns the accumulated result, and
 * setScript reloads all controls from another script.
 */
package dk.welbetia.liveHoroscope.gui.panel.form;

import dk.welbetia.liveHoroscope.astro.model.ruler.RulerLevel;
import dk.welbetia.liveHoroscope.gui.dialog.TextInputDialog;
import dk.welbetia.liveHoroscope.gui.kind.Gravity;
import dk.welbetia.liveHoroscope.script.PresentationScript;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class EditPresentationScriptPanel extends JPanel {

  private static final long serialVersionUID = 1L;

  /**
   * Current edited script, reassigned by every listener so that getScript returns the latest
   * state.
   */
  private PresentationScript script;

  private final JButton settingsScriptNameBtn = new JButton("radixScriptName");
  /**
   * The check boxes have empty text because the descriptive JLabel sits beside each one in column
   * 0.
   */
  private final JCheckBox showHousesChk = new JCheckBox("");
  private final JCheckBox esotericHousesChk = new JCheckBox("");
  private final JCheckBox showHouseWatermarkChk = new JCheckBox("");
  /**
   * Filled from RulerLevel.values() in declaration order, so an index equals the enum's ordinal.
   */
  private final JComboBox<RulerLevel> houseWatermarkRulerLevelCmb =
      new JComboBox<>(RulerLevel.values());
  private final JCheckBox showAspectsChk = new JCheckBox("");
  private final JCheckBox showDashedAspectsChk = new JCheckBox("");
  private final JCheckBox showTwoSignRayTrianglesChk = new JCheckBox("");
  private final JCheckBox showConstellationsChk = new JCheckBox("");
  private final JComboBox<Gravity> gravityCmb = new JComboBox<>(Gravity.values());

  public EditPresentationScriptPanel(PresentationScript script) {
    setLayout(new GridBagLayout());

    // Runs before registerListeners, so selecting the initial combo items during construction
    // reaches no listener.
    setScript(script);
    registerListeners();

    // One setting per grid row: the label goes at gridx 0, the control at gridx 1, and gridy
    // increments for each row.
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.ipadx = 2;
    gbc.ipady = 2;

    gbc.gridx = 0;
    gbc.gridy = 0;
    add(new JLabel("Præsentation Script Name: "), gbc);
    gbc.gridx++;
    add(settingsScriptNameBtn, gbc);

    gbc.gridy++;
    gbc.gridx = 0;
    add(new JLabel("Vis huse: "), gbc);
    gbc.gridx++;
    add(showHousesChk, gbc);

    gbc.gridy++;
    gbc.gridx = 0;
    add(new JLabel("Esoteriske husakser: "), gbc);
    gbc.gridx++;
    add(esotericHousesChk, gbc);

    gbc.gridy++;
    gbc.gridx = 0;
    add(new JLabel("Vis husnummer: "), gbc);
    gbc.gridx++;
    add(showHouseWatermarkChk, gbc);

    gbc.gridy++;
    gbc.gridx = 0;
    add(new JLabel("Esoterisk hustrin: "), gbc);
    gbc.gridx++;
    add(houseWatermarkRulerLevelCmb, gbc);

    gbc.gridy++;
    gbc.gridx = 0;
    add(new JLabel("Vis aspekter: "), gbc);
    gbc.gridx++;
    add(showAspectsChk, gbc);

    gbc.gridy++;
    gbc.gridx = 0;
    add(new JLabel("Vis stiplede aspekter: "), gbc);
    gbc.gridx++;
    add(showDashedAspectsChk, gbc);

    gbc.gridy++;
    gbc.gridx = 0;
    add(new JLabel("Vis 2-tegn stråler: "), gbc);
    gbc.gridx++;
    add(showTwoSignRayTrianglesChk, gbc);

    gbc.gridy++;
    gbc.gridx = 0;
    add(new JLabel("Vis konstellationer: "), gbc);
    gbc.gridx++;
    add(showConstellationsChk, gbc);

    gbc.gridy++;
    gbc.gridx = 0;
    add(new JLabel("Planet orientering: "), gbc);
    gbc.gridx++;
    add(gravityCmb, gbc);

  }

  public PresentationScript getScript() {
    return script;
  }

  public void setScript(PresentationScript script) {
    // The script must be non-null. Every control is set from it.
    this.script = script;

    settingsScriptNameBtn.setText(script.getPresentationScriptName());
    // setSelected on a check box fires no ActionEvent, so loading a script here does not run the
    // check-box listeners.
    showHousesChk.setSelected(script.getShowHouses());
    esotericHousesChk.setSelected(script.getEsotericHouses());
    showHouseWatermarkChk.setSelected(script.getShowHouseWatermark());
    // Ordinal used as index, valid only while the combo items are exactly RulerLevel.values().
    houseWatermarkRulerLevelCmb.setSelectedIndex(script.getHouseWatermarkRulerLevel().ordinal());
    showAspectsChk.setSelected(script.getShowAspects());
    showDashedAspectsChk.setSelected(script.getShowDashedAspects());
    showTwoSignRayTrianglesChk.setSelected(script.getShowTwoSignRayTriangles());
    showConstellationsChk.setSelected(script.getShowConstellations());
    gravityCmb.setSelectedIndex(script.getGravity().ordinal());
  }

  private void registerListeners() {
    settingsScriptNameBtn.addActionListener(ev -> {
      TextInputDialog dlg = new TextInputDialog("Navn på Script for Indstillinger: ");
      if (dlg.showInputDialog(script.getPresentationScriptName())) {
        // An accepted name is stored through withSettingsScriptName and shown untrimmed. A
        // cancelled dialog leaves everything unchanged.
        script = script.withSettingsScriptName(dlg.getInput());
        settingsScriptNameBtn.setText(dlg.getInput());
      }
    });
    settingsScriptNameBtn.setToolTipText("Navn på Script for Indstillinger");

    // The action fires on a user toggle and copies the box's new state into a fresh script. The
    // other check boxes below follow the same pattern.
    showHousesChk.addActionListener(ev -> script = script.withShowHouses(showHousesChk.isSelected()));
    showHousesChk.setToolTipText("Vis huse");

    esotericHousesChk.addActionListener(ev -> script = script.withEsotericHouses(esotericHousesChk.isSelected()));
    esotericHousesChk.setToolTipText("Vis huse esoterisk");

    showHouseWatermarkChk.addActionListener(ev -> script = script.withShowHouseWatermark(showHouseWatermarkChk.isSelected()));
    showHouseWatermarkChk.setToolTipText("Vis husnumre");

    houseWatermarkRulerLevelCmb.addActionListener(ev -> {
      // Converts the selected index back to the enum through values(), the reverse of the ordinal
      // lookup in setScript.
      RulerLevel rulerLevel = RulerLevel.values()[houseWatermarkRulerLevelCmb.getSelectedIndex()];
      script = script.withHouseWatermarkRulerLevel(rulerLevel);
    });
    houseWatermarkRulerLevelCmb.setToolTipText("Niveau for esoteriske huse");

    showAspectsChk.addActionListener(ev -> script = script.withShowAspects(showAspectsChk.isSelected()));
    showAspectsChk.setToolTipText("Vis aspekter");

    showDashedAspectsChk.addActionListener(ev -> script = script.withShowDashedAspects(showDashedAspectsChk.isSelected()));
    showDashedAspectsChk.setToolTipText("Vis stiplede aspekter");

    showTwoSignRayTrianglesChk.addActionListener(ev -> script = script.withShowTwoSignRayTriangles(showTwoSignRayTrianglesChk.isSelected()));
    showTwoSignRayTrianglesChk.setToolTipText("Vis stråler med 2 tegn (haltende)");

    showConstellationsChk.addActionListener(ev -> script = script.withShowConstellations(showConstellationsChk.isSelected()));
    showConstellationsChk.setToolTipText("Vis stjernebilleder (kostellationer)");

    gravityCmb.addActionListener(ev -> {
      // Same index-to-enum mapping as the ruler-level combo, here for Gravity.
      Gravity gravity = Gravity.values()[gravityCmb.getSelectedIndex()];
      script = script.withGravity(gravity);
    });
    gravityCmb.setToolTipText("Orientering af planeter");

  }
}
