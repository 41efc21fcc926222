/*
 * Swing form for a SignhouseConfig: one checkbox for splitting sign conjunctions and four buttons
 * that each open a chooser dialog seeded with the current planets or aspect rules.
 * setSignhouseConfig must run before any control is used, because every listener reads the
 * signhouseConfig field. Each accepted change replaces that field with the object returned by a
 * with... call, and getSignhouseConfig hands back the latest one. When a dialog's showDialog
 * returns false, the config is left as it was.
 */
package dk.welbetia.liveHoroscope.gui.panel.form;

import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.config.SignhouseConfig;
import dk.welbetia.liveHoroscope.gui.dialog.AspectRulesDialog;
import dk.welbetia.liveHoroscope.gui.dialog.PerspectivePlanetChooserDialog;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.SortedSet;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class EditSignhouseConfigPanel extends JPanel {

  private static final long serialVersionUID = 1L;

  /**
   * Null until setSignhouseConfig; replaced by each listener with the result of a with... call.
   */
  private SignhouseConfig signhouseConfig;
  private JCheckBox splitConjunctionChk = new JCheckBox("Del stellium over tegn");
  private JButton editDisplayPlanetsBtn = new JButton("Viste planeter");
  private JButton editAnalysisPlanetsBtn = new JButton("Analyse planeter");
  private JButton editAspectRulesBtn = new JButton("Aspekt regler");
  private JButton editDashedAspectRulesBtn = new JButton("Stiplede aspekt regler");

  public EditSignhouseConfigPanel() {
    this.setLayout(new GridBagLayout());
    // Listeners only read signhouseConfig when an event arrives, so they can be attached before
    // any config exists.
    registerListeners();
    GridBagConstraints cc = new GridBagConstraints();
    cc.anchor = GridBagConstraints.CENTER;
    cc.fill = GridBagConstraints.BOTH;
    cc.ipadx = 2;
    cc.ipady = 2;

    cc.gridx = 0;
    cc.gridy = 0;
    this.add(new JLabel("Del stellium over tegn: "),cc);
    cc.gridx++;
    this.add(splitConjunctionChk,cc);
    splitConjunctionChk.setToolTipText("Vælg om stellium over to tegn skal deles");

    cc.gridy++;
    cc.gridx = 0;
    this.add(new JLabel("Viste planeter: "),cc);
    cc.gridx++;
    this.add(editDisplayPlanetsBtn,cc);
    editDisplayPlanetsBtn.setToolTipText("Valg af viste radix- og prognose- planeter");

    cc.gridy++;
    cc.gridx = 0;
    this.add(new JLabel("Analyse planeter: "),cc);
    cc.gridx++;
    this.add(editAnalysisPlanetsBtn,cc);
    editAnalysisPlanetsBtn.setToolTipText("Valg af radix- og prognose- planeter for anlyse");
    
    cc.gridy++;
    cc.gridx = 0;
    this.add(new JLabel("Aspekt regler: "),cc);
    cc.gridx++;
    this.add(editAspectRulesBtn,cc);
    editAspectRulesBtn.setToolTipText("Valg af radix- og prognose- aspekt regler");

    cc.gridy++;
    cc.gridx = 0;
    this.add(new JLabel("Stiplede aspekt regler: "),cc);
    cc.gridx++;
    this.add(editDashedAspectRulesBtn,cc);
    editDashedAspectRulesBtn.setToolTipText("Valg af radix- og prognose- stiplede aspekt regler");

  }

  public SignhouseConfig getSignhouseConfig() {
    return signhouseConfig;
  }

  /**
   * Only the checkbox reflects the config on screen; the buttons keep fixed captions and read the
   * current lists only when clicked. setSelected fires no ActionEvent, so this does not run the
   * checkbox listener.
   */
  public void setSignhouseConfig(SignhouseConfig signhouseConfig) {
    this.signhouseConfig = signhouseConfig;
    splitConjunctionChk.setSelected(signhouseConfig.getSplitSignConjunctions());
  }

  private void registerListeners() {
    splitConjunctionChk.addActionListener(ev -> {
      signhouseConfig = signhouseConfig.withSplitSignConjunctions(splitConjunctionChk.isSelected());
    });

    editDisplayPlanetsBtn.addActionListener(ev -> {
      // A new dialog is built on each click and seeded with the current display planets; its
      // result is used only when showDialog returns true.
      PerspectivePlanetChooserDialog dlg = new PerspectivePlanetChooserDialog();
      dlg.setTitle("Indstil viste planeter");
      if (dlg.showDialog(signhouseConfig.getDisplayPlanets())) {
        SortedSet<PerspectivePlanet> planets = dlg.getPerspectivePlanets();
        // The radix AC and MC entries are removed from the set getPerspectivePlanets returns
        // before the display planets are replaced.
        planets.remove(PerspectivePlanet.RADIX_AC);
        planets.remove(PerspectivePlanet.RADIX_MC);
        signhouseConfig = signhouseConfig.withDisplayPlanets(dlg.getPerspectivePlanets());
      }
    });

    editAnalysisPlanetsBtn.addActionListener(ev -> {
      PerspectivePlanetChooserDialog dlg = new PerspectivePlanetChooserDialog();
      dlg.setTitle("Indstil analyse planeter");
      if (dlg.showDialog(signhouseConfig.getAnalysisPlanets())) {
        signhouseConfig = signhouseConfig.withAnalysisPlanets(dlg.getPerspectivePlanets());
      }
    });

    // Plain and dashed aspect rules use the same AspectRulesDialog and differ only in title and in
    // which rule list they read and replace.
    editAspectRulesBtn.addActionListener(ev -> {
      AspectRulesDialog dlg = new AspectRulesDialog();
      dlg.setTitle("Rediger aspekt regler");
      if (dlg.showDialog(signhouseConfig.getAspectRules())) {
        signhouseConfig = signhouseConfig.withAspectRules(dlg.getRuleList());
      }
    });

    editDashedAspectRulesBtn.addActionListener(ev -> {
      AspectRulesDialog dlg = new AspectRulesDialog();
      dlg.setTitle("Rediger stiplede aspekt regler");
      if (dlg.showDialog(signhouseConfig.getDashedAspectRules())) {
        signhouseConfig = signhouseConfig.withDashedAspectRules(dlg.getRuleList());
      }
    });
  }

}
