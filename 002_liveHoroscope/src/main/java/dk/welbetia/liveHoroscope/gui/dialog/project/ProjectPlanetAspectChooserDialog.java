/*
 * Modal dialog for choosing one planet from a given set, an orbis value, and whether the aspect
 * also goes to the project horoscope. Callers preset values with the setters, call showDialog, and
 * read the getters when it returns true. OK closes the dialog only when the orbis text parses as a
 * number; the window's close box ends it without approval.
 */
package dk.welbetia.liveHoroscope.gui.dialog.project;

import dk.welbetia.liveHoroscope.astro.calc.Planet;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

public class ProjectPlanetAspectChooserDialog extends JDialog {
    private static final long serialVersionUID = 1L;

    private final Planet[] allowedPlanets;

    private final JComboBox<Planet> planetCmb;
    private final JTextField orbisTxt = new JTextField(Double.toString(1), 3);
    private final JCheckBox toProject = new JCheckBox("", false);
    private JButton okBtn = new JButton("OK");
    private boolean okClicked = false;

    public ProjectPlanetAspectChooserDialog(Collection<Planet> allowedPlanets) {
        // The planets are copied into an array in iteration order, so a combo box index maps
        // straight back to a planet in getPlanet.
        this.allowedPlanets = new Planet[allowedPlanets.size()];
        {
            int pos = 0;
            for (Planet p : new ArrayList<>(allowedPlanets)) {
                this.allowedPlanets[pos++] = p;
            }
        }
        this.planetCmb = new JComboBox<Planet>(this.allowedPlanets);
        this.planetCmb.setToolTipText("Planet der danner aspekt.");
        this.orbisTxt.setToolTipText("Orbis grænse for aspekt.");
        this.toProject.setToolTipText("Medtag aspekter til projekt horoskop");

        // init dialog
        setLayout(new BorderLayout());
        setModalityType(ModalityType.APPLICATION_MODAL);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Rediger Projekt Planet Aspekter");

        // init ok button
        okBtn.addActionListener(ev -> {
            // Only a parse check; an unparseable value keeps the dialog open with the text
            // selected for correction.
            try {
                getOrbis();
            } catch (NumberFormatException e) {
                orbisTxt.selectAll();
                orbisTxt.requestFocusInWindow();
                return;
            }
            okClicked = true;
            // Hiding rather than disposing lets the blocked setVisible call in showDialog return,
            // and showDialog then disposes.
            setVisible(false);
        });

        // init dialog content
        setBounds(400, 200, 600, 300);
        getContentPane().add(buildPanel(), BorderLayout.CENTER);
        // An empty collection has no index 0, and JComboBox rejects it with
        // IllegalArgumentException, so at least one planet is required.
        planetCmb.setSelectedIndex(0);
        // pack replaces the 600x300 size from setBounds with the preferred size, while the 400,200
        // location is kept.
        pack();
    }

    public Planet getPlanet() {
        return allowedPlanets[planetCmb.getSelectedIndex()];
    }

    public void setPlanet(Planet planet) {
        if (planet != null) {
            // The combo box is not editable, so a planet outside the allowed set leaves the
            // selection unchanged.
            planetCmb.setSelectedItem(planet);
        }
    }

    public boolean getToProject() {
        return this.toProject.isSelected();
    }

    public double getOrbis() {
        // A comma is accepted as the decimal separator, so " 2,5 " gives 2.5; text that does not
        // parse throws NumberFormatException.
        return Double.parseDouble(orbisTxt.getText().trim().replace(',', '.'));
    }

    public void setOrbis(double orbis) {
        // Zero or negative values are ignored, which keeps the default 1.0 or the last valid
        // value.
        if (orbis > 0) {
            orbisTxt.setText(Double.toString(orbis));
        }
    }

    private Component buildPanel() {
        // top level panel
        final JPanel panel = new JPanel(new BorderLayout());

        // top content panel
        final JPanel chooserPanel = buildChooserPanel();
        chooserPanel.setBorder(BorderFactory.createEtchedBorder());
        panel.add(chooserPanel, BorderLayout.CENTER);

        // bottom content panel
        final JPanel btnPanel = new JPanel();
        btnPanel.add(okBtn);
        panel.add(btnPanel, BorderLayout.SOUTH);

        // done
        return panel;
    }

    private JPanel buildChooserPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        final GridBagConstraints gbc = new GridBagConstraints();

        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(2, 2, 2, 2);

        gbc.gridy = 0;
        gbc.gridx = 0;
        panel.add(new JLabel("Planet: "), gbc);
        gbc.gridx++;
        panel.add(planetCmb, gbc);

        gbc.gridy++;
        gbc.gridx = 0;
        panel.add(new JLabel("Orbis: "), gbc);
        gbc.gridx++;
        panel.add(orbisTxt, gbc);

        gbc.gridy++;
        gbc.gridx = 0;
        panel.add(new JLabel("Project: "), gbc);
        gbc.gridx++;
        panel.add(toProject, gbc);

        // done
        return panel;
    }

    public boolean showDialog() {
        // Reset so an earlier OK does not carry over. setVisible blocks until OK hides the dialog
        // or the close box disposes it, and the close box leaves okClicked false.
        okClicked = false;
        setVisible(true);
        dispose();
        return okClicked;
    }
}
