/*
 * Builds the settings form for the main radix script. It has combo boxes for Ayanamsa,
 * HouseSystem, ParsFortunaFormula and AspectSystem, two check boxes for flags, and five buttons
 * that open chooser dialogs for planet sets and aspect orbis rule lists. Simple controls are
 * seeded from the document's current RadixScript and write back through a with-method on each
 * change. Each button opens a fresh dialog preloaded with the current value and stores the
 * dialog's result only when showDialog returns true; otherwise the script is left as it was.
 */
package dk.welbetia.liveHoroscope.gui.panel;

import dk.welbetia.liveHoroscope.astro.calc.AspectSystem;
import dk.welbetia.liveHoroscope.astro.calc.Ayanamsa;
import dk.welbetia.liveHoroscope.astro.calc.HouseSystem;
import dk.welbetia.liveHoroscope.astro.calc.ParsFortunaFormula;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.astro.model.aspect.rule.AngularAspectOrbisRule;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.dialog.AngularRadixAspectOrbisRuleListDialog;
import dk.welbetia.liveHoroscope.gui.dialog.RadixPlanetChooserDialog;
import dk.welbetia.liveHoroscope.gui.document.Document;
import dk.welbetia.liveHoroscope.script.RadixScript;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.SortedSet;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SettingsRadixScriptPanel extends JPanel
{
  private static final long serialVersionUID = 1L;
  /**
   * Each enum box lists all constants of its type in declaration order; none is editable, so only
   * those constants can be selected.
   */
  private JComboBox<Ayanamsa> ayanamsaComboBox = new JComboBox<>(Ayanamsa.values());
  private JComboBox<HouseSystem> houseSystemComboBox = new JComboBox<>(HouseSystem.values());
  private JComboBox<ParsFortunaFormula> parsFortunaFormulaComboBox = new JComboBox<>(ParsFortunaFormula.values());
  private JCheckBox trueNodeCheckBox = new JCheckBox();
  private JComboBox<AspectSystem> aspectSystemComboBox = new JComboBox<>(AspectSystem.values());
  private JCheckBox splitSignConjunctionsCheckBox = new JCheckBox();
  /**
   * The buttons hold no state of their own; each click reads the current script again when it
   * opens its dialog.
   */
  private JButton displayPlanetsBtn = new JButton("Vis planeter...");
  private JButton analysisPlanetsBtn = new JButton("Aspekt planeter...");
  private JButton angularOrbisRulesBtn = new JButton("Aspekt regler...");
  private JButton dashedAngularOrbisRulesBtn = new JButton("Stiplede aspekt regler...");
  private JButton rayPlanetsBtn = new JButton("Stråle planeter...");
  
  /**
   * Fetched during field initialization, before the constructor body registers listeners.
   * LiveHoroscope.getInstance must therefore already provide the main radix document when this
   * panel is created.
   */
  private Document<RadixScript> radixScriptDocument = 
      LiveHoroscope.getInstance().getMainRadixScriptDocument();

  
  public SettingsRadixScriptPanel() 
  {
    super(new GridBagLayout());
    // GridBagLayout copies the constraints on each add, so this single object can be mutated row
    // by row without moving earlier cells.
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.anchor = GridBagConstraints.WEST;
    gbc.insets = new Insets(0,3,0,3);
    
    gbc.gridy = 0;
    gbc.gridx = 0;
    add(new JLabel("Ayanamsa: "), gbc);
    gbc.gridx++;
    add(ayanamsaComboBox, gbc);
    // The selection is set before addActionListener because JComboBox fires an ActionEvent on
    // setSelectedItem. Registered earlier, the listener would echo the loaded value straight back
    // through setContent.
    ayanamsaComboBox.setSelectedItem(radixScriptDocument.getContent().getAyanamsa());
    ayanamsaComboBox.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        // getItemAt on the selected index yields a typed Ayanamsa, and the with-call builds the
        // script that is stored back into the shared document.
        Ayanamsa ayanamsa = 
            ayanamsaComboBox.getItemAt(ayanamsaComboBox.getSelectedIndex());
        // Building from getContent at event time keeps changes made by other rows or other panels
        // since construction, instead of replacing them with an older copy.
        radixScriptDocument.setContent(
            radixScriptDocument.getContent().withAyanamsa(ayanamsa));
      }
    });
    
    gbc.gridy++;
    gbc.gridx = 0;
    add(new JLabel("Hus system: "), gbc);
    gbc.gridx++;
    add(houseSystemComboBox, gbc);
    houseSystemComboBox.setSelectedItem(radixScriptDocument.getContent().getHouseSystem());
    houseSystemComboBox.addActionListener(new ActionListener() 
    {
      @Override
      public void actionPerformed(ActionEvent e) 
      {
        HouseSystem houseSystem = 
            houseSystemComboBox.getItemAt(houseSystemComboBox.getSelectedIndex());
        radixScriptDocument.setContent(
            radixScriptDocument.getContent().withHouseSystem(houseSystem));
      }
    });

    gbc.gridy++;
    gbc.gridx = 0;
    add(new JLabel("Lykkepunkt formel: "), gbc);
    gbc.gridx++;
    add(parsFortunaFormulaComboBox, gbc);
    parsFortunaFormulaComboBox.setSelectedItem(radixScriptDocument.getContent().getParsFortunaFormula());
    parsFortunaFormulaComboBox.addActionListener(new ActionListener() 
    {
      @Override
      public void actionPerformed(ActionEvent e) 
      {
        ParsFortunaFormula parsFortunaFormula = 
            parsFortunaFormulaComboBox.getItemAt(parsFortunaFormulaComboBox.getSelectedIndex());
        radixScriptDocument.setContent(
            radixScriptDocument.getContent().withParsFortunaFormula(parsFortunaFormula));
      }
    });

    gbc.gridy++;
    gbc.gridx = 0;
    add(new JLabel("Sand måneknude: "), gbc);
    gbc.gridx++;
    add(trueNodeCheckBox, gbc);
    // For check boxes the order does not matter, since setSelected fires no ActionEvent; only the
    // user's click reaches the listener.
    trueNodeCheckBox.setSelected(radixScriptDocument.getContent().getTrueNode());
    trueNodeCheckBox.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        boolean checked = trueNodeCheckBox.isSelected();
        radixScriptDocument.setContent(
            radixScriptDocument.getContent().withTrueNode(checked));
      }
    });
    
    gbc.gridy++;
    gbc.gridx = 0;
    add(new JLabel("Aspekt system: "), gbc);
    gbc.gridx++;
    add(aspectSystemComboBox, gbc);
    aspectSystemComboBox.setSelectedItem(radixScriptDocument.getContent().getAspectSystem());
    aspectSystemComboBox.addActionListener(new ActionListener() 
    {
      @Override
      public void actionPerformed(ActionEvent e) 
      {
        AspectSystem aspectSystem = 
            aspectSystemComboBox.getItemAt(aspectSystemComboBox.getSelectedIndex());
        radixScriptDocument.setContent(
            radixScriptDocument.getContent().withAspectSystem(aspectSystem));
      }
    });

    gbc.gridy++;
    gbc.gridx = 0;
    add(new JLabel("Del konjunktion over tegn: "), gbc);
    gbc.gridx++;
    add(splitSignConjunctionsCheckBox, gbc);
    splitSignConjunctionsCheckBox.setSelected(radixScriptDocument.getContent().getSplitSignConjunctions());
    splitSignConjunctionsCheckBox.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        boolean checked = splitSignConjunctionsCheckBox.isSelected();
        radixScriptDocument.setContent(
            radixScriptDocument.getContent().withSplitSignConjunctions(checked));
      }
    });

    gbc.gridy++;
    gbc.gridx = 0;
    add(new JLabel("Vis planeter: "), gbc);
    gbc.gridx++;
    add(displayPlanetsBtn, gbc);
    displayPlanetsBtn.addActionListener(e -> 
    {
      // A new dialog is created on every click, so nothing from an earlier opening carries over
      // except what was stored in the script.
      RadixPlanetChooserDialog dlg = new RadixPlanetChooserDialog();
      dlg.setTitle("Indstil viste planeter");
      // The dialog receives the display set as it is now. Only when showDialog returns true is
      // getRadixPlanets read and passed to withDisplayPlanets; otherwise the document keeps its
      // current set.
      if (dlg.showDialog(radixScriptDocument.getContent().getDisplayPlanets()))
      {
        SortedSet<PerspectivePlanet> planets = dlg.getRadixPlanets();
        radixScriptDocument.setContent(
            radixScriptDocument.getContent().withDisplayPlanets(planets));
      }
    });
    
    gbc.gridy++;
    gbc.gridx = 0;
    add(new JLabel("Analyse planeter: "), gbc);
    gbc.gridx++;
    add(analysisPlanetsBtn, gbc);
    analysisPlanetsBtn.addActionListener(e -> 
    {
      // Same chooser type as the display row, but fed and stored through the analysis-planet
      // accessors, so the two sets are edited independently.
      RadixPlanetChooserDialog dlg = new RadixPlanetChooserDialog();
      dlg.setTitle("Indstil analyse planeter");
      if (dlg.showDialog(radixScriptDocument.getContent().getAnalysisPlanets()))
      {
        SortedSet<PerspectivePlanet> planets = dlg.getRadixPlanets();
        radixScriptDocument.setContent(
            radixScriptDocument.getContent().withAnalysisPlanets(planets));
      }
    });
    
    gbc.gridy++;
    gbc.gridx = 0;
    add(new JLabel("Aspekt regler: "), gbc);
    gbc.gridx++;
    add(angularOrbisRulesBtn, gbc);
    angularOrbisRulesBtn.addActionListener(e -> 
    {
      // Rule lists use their own dialog type. The list from getRuleList is handed whole to
      // withAngularAspectOrbisRules, and the document changes only when showDialog returns true.
      AngularRadixAspectOrbisRuleListDialog dlg = new AngularRadixAspectOrbisRuleListDialog();
      dlg.setTitle("Indstil aspekt regler");
      if (dlg.showDialog(radixScriptDocument.getContent().getAngularAspectOrbisRules()))
      {
        List<AngularAspectOrbisRule> rules = dlg.getRuleList();
        radixScriptDocument.setContent(
            radixScriptDocument.getContent().withAngularAspectOrbisRules(rules));
      }
    });

    gbc.gridy++;
    gbc.gridx = 0;
    add(new JLabel("Stiplede aspekt regler: "), gbc);
    gbc.gridx++;
    add(dashedAngularOrbisRulesBtn, gbc);
    dashedAngularOrbisRulesBtn.addActionListener(e -> 
    {
      // Reuses the rule dialog for the dashed rule list. Its own getter and with-method keep it
      // separate from the plain rules above.
      AngularRadixAspectOrbisRuleListDialog dlg = new AngularRadixAspectOrbisRuleListDialog();
      dlg.setTitle("Indstil stiplede aspekt regler");
      if (dlg.showDialog(radixScriptDocument.getContent().getDashedAngularAspectOrbisRules()))
      {
        List<AngularAspectOrbisRule> rules = dlg.getRuleList();
        radixScriptDocument.setContent(
            radixScriptDocument.getContent().withDashedAngularAspectOrbisRules(rules));
      }
    });
    
    gbc.gridy++;
    gbc.gridx = 0;
    add(new JLabel("Stråle planeter: "), gbc);
    gbc.gridx++;
    add(rayPlanetsBtn, gbc);
    rayPlanetsBtn.addActionListener(e -> 
    {
      // Ray planets use the same chooser and the same commit-on-true rule as the two planet rows
      // above.
      RadixPlanetChooserDialog dlg = new RadixPlanetChooserDialog();
      dlg.setTitle("Indstil stråle planeter");
      if (dlg.showDialog(radixScriptDocument.getContent().getRayPlanets()))
      {
        SortedSet<PerspectivePlanet> planets = dlg.getRadixPlanets();
        radixScriptDocument.setContent(
            radixScriptDocument.getContent().withRayPlanets(planets));
      }
    });
  }
  
  /**
   * Returning the preferred size as the maximum keeps a container that honors maximum sizes from
   * stretching the form, so it grows only with its rows.
   */
  @Override
  public Dimension getMaximumSize()
  {
    return getPreferredSize();
  }

}
