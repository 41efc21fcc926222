/*
 * Builds a Swing settings panel for editing the application's main prediction script document. It
 * has one row per setting, with a label in column 0 and a control in column 1. Each control reads
 * the current value from the document's content. The combo box writes straight back when its
 * selection changes. Each button first opens a dialog seeded with the current value and writes
 * back only if the dialog returns true. A write replaces the document content with the result of
 * the matching with-method on the current script.
 */
package dk.welbetia.liveHoroscope.gui.panel;

import dk.welbetia.liveHoroscope.astro.calc.SecondaryKind;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.astro.model.aspect.rule.AngularAspectOrbisRule;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.dialog.AngularPredictionAspectOrbisRuleListDialog;
import dk.welbetia.liveHoroscope.gui.dialog.PredictionPlanetChooserDialog;
import dk.welbetia.liveHoroscope.gui.document.Document;
import dk.welbetia.liveHoroscope.script.PredictionScript;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.SortedSet;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel til indstilling af prognose script.
 */
public class SettingsPredictionScriptPanel 
extends JPanel {
  
  private static final long serialVersionUID = 1L;
  
  /**
   * Offers every SecondaryKind constant; the current choice is applied in the constructor, not
   * here.
   */
  private JComboBox<SecondaryKind> secondaryKindComboBox = new JComboBox<>(SecondaryKind.values());
  private JButton displayPlanetsBtn = new JButton("Vis planeter...");
  private JButton analysisPlanetsBtn = new JButton("Aspekt planeter...");
  private JButton angularOrbisRulesBtn = new JButton("Aspekt regler...");
  private JButton dashedAngularOrbisRulesBtn = new JButton("Stiplede aspekt regler...");
  private JButton rayPlanetsBtn = new JButton("Stråle planeter...");
  
  /**
   * Fetched from the application singleton while the panel is built, so the main prediction script
   * document must already exist before this panel is constructed.
   */
  private Document<PredictionScript> predictionScriptDocument =
      LiveHoroscope.getInstance().getMainPredictionScriptDocument();

  /**
   * Opret Script panel.
   */
  public SettingsPredictionScriptPanel() {
    super(new GridBagLayout());
    GridBagConstraints gbc;
    
    // A single constraints object is reused for every cell, so only gridx and gridy change between
    // add calls. Each component is copied with the anchor and insets set here: left-aligned, with
    // 3 pixels of space on each side.
    gbc = new GridBagConstraints();
    gbc.anchor = GridBagConstraints.WEST;
    gbc.insets = new Insets(0, 3, 0, 3);

    gbc.gridy = 0;

    gbc.gridx = 0;
    add(new JLabel("Prognose formel: "), gbc);

    gbc.gridx = gbc.gridx + 1;
    add(secondaryKindComboBox, gbc);
    // The selection is set before the listener is registered, so showing the stored value does not
    // fire an event that writes the same value back into the document.
    secondaryKindComboBox.setSelectedItem(
        predictionScriptDocument.getContent().getSecondaryKind());
    secondaryKindComboBox.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        SecondaryKind secondaryKind = secondaryKindComboBox.getItemAt(
            secondaryKindComboBox.getSelectedIndex());
        // Builds the new content from whatever the document holds at the moment of the event, so
        // edits from the other rows made earlier are kept.
        predictionScriptDocument.setContent(
            predictionScriptDocument.getContent().withSecondaryKind(secondaryKind));
      }
    });

    // Each row moves gridy down by one and resets gridx to 0, so this label lands at (0,1) and its
    // button at (1,1); the following rows continue at y = 2, 3, 4 and 5.
    gbc.gridy = gbc.gridy + 1;
    
    gbc.gridx = 0;
    add(new JLabel("Vis planeter: "), gbc);
    gbc.gridx = gbc.gridx + 1;
    add(displayPlanetsBtn, gbc);
    displayPlanetsBtn.addActionListener( e -> {
      PredictionPlanetChooserDialog dlg = new PredictionPlanetChooserDialog();
      dlg.setTitle("Indstil viste planeter");
      // The dialog starts from the stored display planets. Only a true result, taken here as
      // confirmation, reads back the chosen set, so any other result leaves the document
      // untouched.
      if (dlg.showDialog(predictionScriptDocument.getContent().getDisplayPlanets())) {
        SortedSet<PerspectivePlanet> planets = dlg.getPredictionPlanets();
        predictionScriptDocument.setContent(
            predictionScriptDocument.getContent().withDisplayPlanets(planets));
      }
    });
    
    gbc.gridy = gbc.gridy + 1;
    
    gbc.gridx = 0;
    add(new JLabel("Analyse planeter: "), gbc);
    gbc.gridx = gbc.gridx + 1;
    add(analysisPlanetsBtn, gbc);
    analysisPlanetsBtn.addActionListener( e -> {
      PredictionPlanetChooserDialog dlg = new PredictionPlanetChooserDialog();
      dlg.setTitle("Indstil analyse planeter");
      // Same flow as the display planets row, but it reads and writes the analysis planet set.
      if (dlg.showDialog(predictionScriptDocument.getContent().getAnalysisPlanets())) {
        SortedSet<PerspectivePlanet> planets = dlg.getPredictionPlanets();
        predictionScriptDocument.setContent(
            predictionScriptDocument.getContent().withAnalysisPlanets(planets));
      }
    });
    
    gbc.gridy = gbc.gridy + 1;

    gbc.gridx = 0;
    add(new JLabel("Aspekt regler: "), gbc);
    gbc.gridx = gbc.gridx + 1;
    add(angularOrbisRulesBtn, gbc);
    angularOrbisRulesBtn.addActionListener( e -> {
      AngularPredictionAspectOrbisRuleListDialog dlg = new AngularPredictionAspectOrbisRuleListDialog();
      dlg.setTitle("Indstil aspekt regler");
      // Rule lists are edited through a separate list dialog. Its result is a List, so the order
      // and any duplicates returned by the dialog are stored as given.
      if (dlg.showDialog(predictionScriptDocument.getContent().getAngularAspectOrbisRules())) {
        List<AngularAspectOrbisRule> rules = dlg.getRuleList();
        predictionScriptDocument.setContent(
            predictionScriptDocument.getContent().withAngularAspectOrbisRules(rules));
      }
    });
    
    gbc.gridy = gbc.gridy + 1;

    gbc.gridx = 0;
    add(new JLabel("Stiplede aspekt regler: "), gbc);
    gbc.gridx = gbc.gridx + 1;
    add(dashedAngularOrbisRulesBtn, gbc);
    dashedAngularOrbisRulesBtn.addActionListener( e -> {
      AngularPredictionAspectOrbisRuleListDialog dlg = new AngularPredictionAspectOrbisRuleListDialog();
      dlg.setTitle("Indstil stiplede aspekt regler");
      // Same flow as the aspect rules row, but it edits the separate dashed rule list.
      if (dlg.showDialog(predictionScriptDocument.getContent().getDashedAngularAspectOrbisRules())) {
        List<AngularAspectOrbisRule> rules = dlg.getRuleList();
        predictionScriptDocument.setContent(
            predictionScriptDocument.getContent().withDashedAngularAspectOrbisRules(rules));
      }
    });
    
    gbc.gridy = gbc.gridy + 1;
    
    gbc.gridx = 0;
    add(new JLabel("Stråle planeter: "), gbc);
    gbc.gridx = gbc.gridx + 1;
    add(rayPlanetsBtn, gbc);
    rayPlanetsBtn.addActionListener( e -> {
      PredictionPlanetChooserDialog dlg = new PredictionPlanetChooserDialog();
      dlg.setTitle("Indstil stråle planeter");
      // Same planet chooser flow, applied to the ray planet set.
      if (dlg.showDialog(predictionScriptDocument.getContent().getRayPlanets())) {
        SortedSet<PerspectivePlanet> planets = dlg.getPredictionPlanets();
        predictionScriptDocument.setContent(
            predictionScriptDocument.getContent().withRayPlanets(planets));
      }
    });

  }

  /**
   * Capping the maximum size at the preferred size keeps layouts that honour maximum sizes from
   * stretching the panel past its natural dimensions.
   */
  @Override
  public Dimension getMaximumSize() {
    return getPreferredSize();
  }
  
}
