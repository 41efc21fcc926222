/*
 * Edits one AngularAspectOrbisRule through five label-and-button rows: rule name, aspect kinds,
 * planets-1, planets-2 and maximum orbis. Both planet sets are picked with the radix planet
 * chooser. Each button displays its current value and opens a dialog seeded with it. An accepted
 * choice replaces the rule field with the result of the rule's matching with-method and refreshes
 * just that button. main shows the panel in a modal dialog with a sample rule and prints the
 * rule's name once the dialog closes.
 */
package dk.welbetia.liveHoroscope.gui.panel.form;

import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.model.Perspective;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.astro.model.aspect.AspectKind;
import dk.welbetia.liveHoroscope.astro.model.aspect.rule.AngularAspectOrbisRule;
import dk.welbetia.liveHoroscope.gui.dialog.AspectKindChooserDialog;
import dk.welbetia.liveHoroscope.gui.dialog.RadixPlanetChooserDialog;
import dk.welbetia.liveHoroscope.gui.dialog.TextInputDialog;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class AngularRadixAspectOrbisRulePanel extends JPanel {
    private static final long serialVersionUID = 1L;

    /**
     * Reassigned on each accepted edit to the rule returned by the with-method, so it always holds
     * the latest state for getRule.
     */
    private AngularAspectOrbisRule rule;

    private final JButton ruleNameBtn = new JButton("ruleName");
    private final JButton aspectsBtn = new JButton("aspect");
    private final JButton planets1Btn = new JButton("planets1");
    private final JButton planets2Btn = new JButton("planets2");
    private final JButton orbisBtn = new JButton("orbis");

    /**
     * setRule fills the button texts before layout, which works because the buttons are created as
     * field initializers. rule must not be null, since setRule calls its getters.
     */
    public AngularRadixAspectOrbisRulePanel(AngularAspectOrbisRule rule) {
        setLayout(new GridBagLayout());
        setRule(rule);

        GridBagConstraints gbc = new GridBagConstraints();
        // Every label sits in column 0 and every button in column 1. Each row after the first
        // increments gridy and resets gridx.
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.ipadx = 2;
        gbc.ipady = 2;
        gbc.gridx = 0;
        gbc.gridy = 0;
        add(new JLabel("Rule Name: "), gbc); gbc.gridx++; add(ruleNameBtn, gbc);
        gbc.gridy++; gbc.gridx = 0; add(new JLabel("Aspects: "), gbc); gbc.gridx++; add(aspectsBtn, gbc);
        gbc.gridy++; gbc.gridx = 0; add(new JLabel("Planets-1: "), gbc); gbc.gridx++; add(planets1Btn, gbc);
        gbc.gridy++; gbc.gridx = 0; add(new JLabel("Planets-2: "), gbc); gbc.gridx++; add(planets2Btn, gbc);
        gbc.gridy++; gbc.gridx = 0; add(new JLabel("Orbis: "), gbc); gbc.gridx++; add(orbisBtn, gbc);

        registerListeners();
    }

    public AngularAspectOrbisRule getRule() {
        return rule;
    }

    /**
     * Sets the rule and rewrites all five button texts. Collections are shortened to 25
     * characters; the name and orbis are shown in full.
     */
    public void setRule(AngularAspectOrbisRule rule) {
        this.rule = rule;
        ruleNameBtn.setText(rule.getRuleName());
        aspectsBtn.setText(format(rule.getAspectKinds(), 25));
        planets1Btn.setText(format(rule.getPlanets1(), 25));
        planets2Btn.setText(format(rule.getPlanets2(), 25));
        orbisBtn.setText(Double.toString(rule.getMaxAllowedOrbis()));
    }

    private void registerListeners() {
        ruleNameBtn.addActionListener(ev -> {
            TextInputDialog dlg = new TextInputDialog("Name of Rule: ");
            // The dialog opens with the current name. On confirmation, the input becomes the new
            // name and the button text.
            if (dlg.showInputDialog(rule.getRuleName())) {
                rule = rule.withRuleName(dlg.getInput());
                ruleNameBtn.setText(dlg.getInput());
            }
        });

        aspectsBtn.addActionListener(ev -> {
            AspectKindChooserDialog dlg = new AspectKindChooserDialog();
            if (dlg.showDialog(rule.getAspectKinds())) {
                rule = rule.withAspectKinds(dlg.getAspectKinds());
                aspectsBtn.setText(format(rule.getAspectKinds(), 25));
            }
        });

        // Both planet handlers use the same radix chooser and differ only in the title and in
        // whether planets1 or planets2 is read and replaced.
        planets1Btn.addActionListener(ev -> {
            RadixPlanetChooserDialog dlg = new RadixPlanetChooserDialog();
            dlg.setTitle("Select Radix Planets1");
            if (dlg.showDialog(rule.getPlanets1())) {
                rule = rule.withPlanets1(dlg.getRadixPlanets());
                planets1Btn.setText(format(rule.getPlanets1(), 25));
            }
        });

        planets2Btn.addActionListener(ev -> {
            RadixPlanetChooserDialog dlg = new RadixPlanetChooserDialog();
            dlg.setTitle("Select Radix Planets2");
            if (dlg.showDialog(rule.getPlanets2())) {
                rule = rule.withPlanets2(dlg.getRadixPlanets());
                planets2Btn.setText(format(rule.getPlanets2(), 25));
            }
        });

        orbisBtn.addActionListener(ev -> {
            TextInputDialog dlg = new TextInputDialog("Maximum allowed Orbis: ");
            // The current orbis, for example "10.0", is the starting text. Input "6" parses to 6.0
            // and the button then shows "6.0". Input parseDouble rejects is caught, leaving the
            // rule and button as they were.
            if (dlg.showInputDialog(Double.toString(rule.getMaxAllowedOrbis()))) {
                try {
                    double orbis = Double.parseDouble(dlg.getInput());
                    rule = rule.withMaxAllowedOrbis(orbis);
                    orbisBtn.setText(Double.toString(rule.getMaxAllowedOrbis()));
                } catch (NumberFormatException nfe) {
                    ;
                }
            }
        });
    }

    /**
     * Keeps maxLength at 10 or more. A text longer than maxLength is cut to maxLength - 3
     * characters plus "...": with maxLength 25, a 40-character list text shows as 22 characters
     * and "...". Calls toString, so object must not be null.
     */
    private static String format(Object object, int maxLength) {
        if (maxLength < 10) {
            maxLength = 10;
        }
        String string = object.toString();
        return (string.length() <= maxLength) ? string : (string.substring(0, maxLength - 3) + "...");
    }

    /**
     * Demo: builds a conjunction and opposition rule between LIGHT_PLANETS and HOROSCOPE_PLANETS,
     * both in the RADIX perspective, with a maximum orbis of 10.0, then edits it in the panel.
     */
    public static void main(String[] args) {
        JDialog dlg = new JDialog();
        // Application modality makes setVisible block until the dialog closes, so the code after
        // it runs only once editing is over.
        dlg.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        dlg.setTitle("Demo AngularAspectOrbisRule");
        dlg.setBounds(400, 300, 500, 400);
        // Disposing on close ends the modal wait when the window is closed.
        dlg.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        String ruleName = "rule";
        Collection<AspectKind> aspectKinds = Arrays.asList(AspectKind.CONJUNCTION, AspectKind.OPPOSITION);
        Collection<PerspectivePlanet> planetSet1 = PerspectivePlanet.setOf(Perspective.RADIX, Planet.LIGHT_PLANETS);
        Collection<PerspectivePlanet> planetSet2 = PerspectivePlanet.setOf(Perspective.RADIX, Planet.HOROSCOPE_PLANETS);
        double maxAllowedOrbis = 10.0;
        AngularAspectOrbisRule rule
            = new AngularAspectOrbisRule(
                ruleName,
                aspectKinds,
                planetSet1, planetSet2,
                maxAllowedOrbis);
        AngularRadixAspectOrbisRulePanel panel = new AngularRadixAspectOrbisRulePanel(rule);
        dlg.getContentPane().add(panel);
        dlg.setVisible(true);

        // Picks up the rule as reassigned by the button handlers, not the rule originally passed
        // in.
        rule = panel.getRule();
        System.out.println("ruleName: " + rule.getRuleName());
    }
}
