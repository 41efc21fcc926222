/*
 * Edits a single AngularAspectOrbisRule through five label-and-button rows in a two-column grid:
 * rule name, aspect kinds, prediction planets, radix planets and maximum orbis. Each button shows
 * its current value and, when clicked, opens a chooser or text dialog seeded with that value. On
 * confirmation, the result of the rule's matching with-method replaces the rule field, and only
 * that button's text is refreshed. getRule returns the rule as it stands after the latest accepted
 * edit.
 */
package dk.welbetia.liveHoroscope.gui.panel.form;

import dk.welbetia.liveHoroscope.astro.model.aspect.rule.AngularAspectOrbisRule;
import dk.welbetia.liveHoroscope.gui.dialog.AspectKindChooserDialog;
import dk.welbetia.liveHoroscope.gui.dialog.PredictionPlanetChooserDialog;
import dk.welbetia.liveHoroscope.gui.dialog.RadixPlanetChooserDialog;
import dk.welbetia.liveHoroscope.gui.dialog.TextInputDialog;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class AngularPredictionAspectOrbisRulePanel extends JPanel {
    private static final long serialVersionUID = 1L;

    /**
     * The rule being edited. Each accepted edit reassigns this field, so getRule reflects all
     * edits made so far.
     */
    private AngularAspectOrbisRule rule;

    private final JButton ruleNameBtn = new JButton("ruleName");
    private final JButton aspectsBtn = new JButton("aspect");
    private final JButton predictionPlanetsBtn = new JButton("predition planets");
    private final JButton radixPlanetsBtn = new JButton("radix planets");
    private final JButton orbisBtn = new JButton("orbis");

    /**
     * setRule runs before any layout or listener code. The buttons already exist as field
     * initializers, so their texts can be set here. The rule must not be null.
     */
    public AngularPredictionAspectOrbisRulePanel(AngularAspectOrbisRule rule) {
        setLayout(new GridBagLayout());
        setRule(rule);

        GridBagConstraints gbc = new GridBagConstraints();
        // Labels go in column 0 and buttons in column 1; each later row increments gridy and
        // resets gridx to 0.
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.ipadx = 2;
        gbc.ipady = 2;
        gbc.gridx = 0;
        gbc.gridy = 0;
        add(new JLabel("Rule Name: "), gbc); gbc.gridx++; add(ruleNameBtn, gbc);
        gbc.gridy++; gbc.gridx = 0; add(new JLabel("Aspects: "), gbc); gbc.gridx++; add(aspectsBtn, gbc);
        gbc.gridy++; gbc.gridx = 0; add(new JLabel("Prognose Planeter: "), gbc); gbc.gridx++; add(predictionPlanetsBtn, gbc);
        gbc.gridy++; gbc.gridx = 0; add(new JLabel("Radix Planeter: "), gbc); gbc.gridx++; add(radixPlanetsBtn, gbc);
        gbc.gridy++; gbc.gridx = 0; add(new JLabel("Orbis: "), gbc); gbc.gridx++; add(orbisBtn, gbc);

        registerListeners();
    }

    public AngularAspectOrbisRule getRule() {
        return rule;
    }

    /**
     * Replaces the rule and rewrites all five button texts without notifying any listener. The
     * collection texts are cut to 25 characters by format.
     */
    public void setRule(AngularAspectOrbisRule rule) {
        this.rule = rule;
        ruleNameBtn.setText(rule.getRuleName());
        aspectsBtn.setText(format(rule.getAspectKinds(), 25));
        predictionPlanetsBtn.setText(format(rule.getPlanets1(), 25));
        radixPlanetsBtn.setText(format(rule.getPlanets2(), 25));
        orbisBtn.setText(Double.toString(rule.getMaxAllowedOrbis()));
    }

    private void registerListeners() {
        ruleNameBtn.addActionListener(ev -> {
            TextInputDialog dlg = new TextInputDialog("Name of Rule: ");
            if (dlg.showInputDialog(rule.getRuleName())) {
                rule = rule.withRuleName(dlg.getInput());
                // The name is shown in full, unlike the three collections, which go through
                // format.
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

        predictionPlanetsBtn.addActionListener(ev -> {
            PredictionPlanetChooserDialog dlg = new PredictionPlanetChooserDialog();
            dlg.setTitle("Vælg Prognose Planeter");
            // planets1 holds the prediction planets chosen here; planets2 holds the radix planets
            // chosen in the next handler.
            if (dlg.showDialog(rule.getPlanets1())) {
                rule = rule.withPlanets1(dlg.getPredictionPlanets());
                predictionPlanetsBtn.setText(format(rule.getPlanets1(), 25));
            }
        });

        radixPlanetsBtn.addActionListener(ev -> {
            RadixPlanetChooserDialog dlg = new RadixPlanetChooserDialog();
            dlg.setTitle("Vælg Radix Planeter");
            if (dlg.showDialog(rule.getPlanets2())) {
                rule = rule.withPlanets2(dlg.getRadixPlanets());
                radixPlanetsBtn.setText(format(rule.getPlanets2(), 25));
            }
        });

        orbisBtn.addActionListener(ev -> {
            TextInputDialog dlg = new TextInputDialog("Vælg Orbis: ");
            // The dialog is prefilled with the current value, for example "8.0". Entering "7.5"
            // stores 7.5 and the button shows "7.5". Text that parseDouble rejects leaves both the
            // rule and the button unchanged.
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
     * Clamps maxLength to at least 10 and returns toString unchanged when it fits. Otherwise it
     * keeps maxLength - 3 characters plus "...": a 30-character text with maxLength 25 becomes 22
     * characters and "...", 25 in total. object must not be null.
     */
    private static String format(Object object, int maxLength) {
        if (maxLength < 10) {
            maxLength = 10;
        }
        String string = object.toString();
        return (string.length() <= maxLength) ? string : (string.substring(0, maxLength - 3) + "...");
    }
}
