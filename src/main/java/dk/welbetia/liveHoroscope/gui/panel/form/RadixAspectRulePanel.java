/*
 * Edits one AspectRule through five buttons; each shows a value and opens a dialog to change it.
 * Every confirmed change replaces the rule field with the matching with… result and refreshes that
 * button's caption. setRule must be called before getRule or any button press, because the
 * constructor leaves the rule null and both dereference it. getRule checks the edited rule and, on
 * a problem, shows an error dialog instead of returning the rule.
 */
package dk.welbetia.liveHoroscope.gui.panel.form;

import dk.welbetia.liveHoroscope.astro.model.aspect.rule.AspectRule;
import dk.welbetia.liveHoroscope.gui.dialog.AspectKindChooserDialog;
import dk.welbetia.liveHoroscope.gui.dialog.NewRadixPlanetChooserDialog;
import dk.welbetia.liveHoroscope.gui.dialog.TextInputDialog;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Panel til redigering af en radix aspekt regel: navn, aspekt typer, de to
 * grupper af radix planeter og den største tilladte orbis.
 */
public class RadixAspectRulePanel extends JPanel {

  private static final long serialVersionUID = 1L;

  /**
   * Null until setRule; the handlers replace this reference rather than changing the rule through
   * setters.
   */
  private AspectRule rule;

  /**
   * These initial captions are replaced by setRule.
   */
  private final JButton ruleNameBtn = new JButton("Aspekt regel navn");
  private final JButton aspectsBtn = new JButton("Aspekt typer");
  private final JButton planets1Btn = new JButton("Planeter-1");
  private final JButton planets2Btn = new JButton("Planeter-2");
  private final JButton orbisBtn = new JButton("Orbis");

  public RadixAspectRulePanel() {
    this.setLayout(new GridBagLayout());

    GridBagConstraints cc = new GridBagConstraints();
    cc.anchor = GridBagConstraints.CENTER;
    cc.fill = GridBagConstraints.BOTH;
    cc.ipadx = 2;
    cc.ipady = 2;

    cc.gridx = 0;
    cc.gridy = 0;
    this.add(new JLabel("Aspekt Regel Navn: "),cc);
    cc.gridx++;
    this.add(ruleNameBtn,cc);

    cc.gridy++;
    cc.gridx = 0;
    this.add(new JLabel("Aspekt Typer: "),cc);
    cc.gridx++;
    this.add(aspectsBtn,cc);

    cc.gridy++;
    cc.gridx = 0;
    this.add(new JLabel("Planeter-1: "),cc);
    cc.gridx++;
    this.add(planets1Btn,cc);

    cc.gridy++;
    cc.gridx = 0;
    this.add(new JLabel("Planeter-2: "),cc);
    cc.gridx++;
    this.add(planets2Btn,cc);

    cc.gridy++;
    cc.gridx = 0;
    this.add(new JLabel("Orbis: "),cc);
    cc.gridx++;
    this.add(orbisBtn,cc);

    // Listeners are attached last and read rule only when clicked, so constructing the panel
    // without a rule works.
    registerListeners();
  }

  public AspectRule getRule() {
    // The checks run in this order and stop at the first failure, each showing its own error
    // dialog and returning null: blank name, no aspect kinds, empty Planeter-1, empty Planeter-2,
    // then an orbis outside 0 to 15.
    if (rule.getRuleName() == null || rule.getRuleName().trim().isEmpty()) {
      JOptionPane.showMessageDialog(this,"Manglende navn på Aspekt Regel","Fejl i Aspekt Regel",JOptionPane.ERROR_MESSAGE);
      return null;
    } else if (rule.getAspectKinds() == null || rule.getAspectKinds().isEmpty()) {
      JOptionPane.showMessageDialog(this,"Manglende Aspekt Typer","Fejl i Aspekt Regel",JOptionPane.ERROR_MESSAGE);
      return null;
    } else if (rule.getPlanets1() == null || rule.getPlanets1().isEmpty()) {
      JOptionPane.showMessageDialog(this,"Manglende Planeter-1","Fejl i Aspekt Regel",JOptionPane.ERROR_MESSAGE);
      return null;
    } else if (rule.getPlanets2() == null || rule.getPlanets2().isEmpty()) {
      JOptionPane.showMessageDialog(this,"Manglende Planeter-2","Fejl i Aspekt Regel",JOptionPane.ERROR_MESSAGE);
      return null;
    } else if (rule.getMaxAllowedOrbis() < 0 || rule.getMaxAllowedOrbis() > 15) {
      JOptionPane.showMessageDialog(this,"Ugyldig orbis: "+rule.getMaxAllowedOrbis(),"Fejl i Aspekt Regel",JOptionPane.ERROR_MESSAGE);
      return null;
    } else
      return rule;
  }

  public void setRule(AspectRule rule) {
    this.rule = rule;
    // rule must be non-null; captions come straight from its values, with lists shortened to 25
    // characters.
    ruleNameBtn.setText(rule.getRuleName());
    aspectsBtn.setText(format(rule.getAspectKinds(),25));
    planets1Btn.setText(format(rule.getPlanets1(),25));
    planets2Btn.setText(format(rule.getPlanets2(),25));
    orbisBtn.setText(Double.toString(rule.getMaxAllowedOrbis()));
  }

  private void registerListeners() {
    ruleNameBtn.addActionListener(ev -> {
      TextInputDialog dlg = new TextInputDialog("Navn på Aspekt Regel: ");
      if (dlg.showInputDialog(rule.getRuleName())) {
        String ruleName = dlg.getInput();
        // Empty input is ignored, but a name made only of spaces is stored and later rejected by
        // getRule.
        if (ruleName != null && !ruleName.isEmpty()) {
          rule = rule.withRuleName(ruleName);
          ruleNameBtn.setText(dlg.getInput());
        }
      }
    });

    aspectsBtn.addActionListener(ev -> {
      AspectKindChooserDialog dlg = new AspectKindChooserDialog();
      // The rule changes only when the dialog returns true; cancelling leaves both the rule and
      // the caption as they were.
      if (dlg.showDialog(rule.getAspectKinds())) {
        rule = rule.withAspectKinds(dlg.getAspectKinds());
        aspectsBtn.setText(format(rule.getAspectKinds(),25));
      }
    });

    planets1Btn.addActionListener(ev -> {
      NewRadixPlanetChooserDialog dlg = new NewRadixPlanetChooserDialog();
      dlg.setTitle("Vælg Planeter 1");
      if (dlg.showDialog(rule.getPlanets1())) {
        rule = rule.withPlanets1(dlg.getRadixPlanets());
        planets1Btn.setText(format(rule.getPlanets1(),25));
      }
    });

    planets2Btn.addActionListener(ev -> {
      NewRadixPlanetChooserDialog dlg = new NewRadixPlanetChooserDialog();
      dlg.setTitle("Vælg Planeter 2");
      if (dlg.showDialog(rule.getPlanets2())) {
        rule = rule.withPlanets2(dlg.getRadixPlanets());
        planets2Btn.setText(format(rule.getPlanets2(),25));
      }
    });

    orbisBtn.addActionListener(ev -> {
      TextInputDialog dlg = new TextInputDialog("Vælg orbis: ");
      // The dialog opens with the current orbis as text, for example "3.0".
      if (dlg.showInputDialog(Double.toString(rule.getMaxAllowedOrbis()))) {
        try {
          double orbis = Double.parseDouble(dlg.getInput());
          // The negated range test also refuses NaN, which fails both comparisons; input such as
          // "NaN" or "20" shows a warning and keeps the old orbis.
          if (!(orbis >= 0 && orbis <= 15))
            JOptionPane.showMessageDialog(this,"Ugyldig orbis: "+orbis,"Ugyldig Data",JOptionPane.WARNING_MESSAGE);
          else {
            rule = rule.withMaxAllowedOrbis(orbis);
            orbisBtn.setText(Double.toString(rule.getMaxAllowedOrbis()));
          }
        } catch (NumberFormatException e) {
          // not a number: keep the current orbis
        }
      }
    });
  }

  /**
   * Shortens captions the same way throughout this panel: text of up to maxLength characters is
   * kept, and longer text is cut to maxLength minus 3 characters plus "...", with maxLength at
   * least 10.
   */
  private static String format(Object object, int maxLength) {
    if (maxLength < 10)
      maxLength = 10;
    String text = object.toString();
    return text.length() <= maxLength ? text : text.substring(0,maxLength-3)+"...";
  }

}
