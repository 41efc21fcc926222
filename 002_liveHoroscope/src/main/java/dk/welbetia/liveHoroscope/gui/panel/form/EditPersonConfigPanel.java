/*
 * Edits a PersonConfig through a house-system combo box and four buttons. The buttons open dialogs
 * for displayed planets, analysis planets, aspect rules and dashed aspect rules. PersonConfig is
 * handled as immutable: each accepted change replaces the field with the copy returned by a
 * with-method, and getPersonConfig returns the latest copy. setPersonConfig must be called before
 * any control is used, because every listener dereferences personConfig.
 */
package dk.welbetia.liveHoroscope.gui.panel.form;

import dk.welbetia.liveHoroscope.astro.calc.HouseSystem;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.config.PersonConfig;
import dk.welbetia.liveHoroscope.gui.dialog.AspectRulesDialog;
import dk.welbetia.liveHoroscope.gui.dialog.PerspectivePlanetChooserDialog;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.SortedSet;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class EditPersonConfigPanel extends JPanel {
    private static final long serialVersionUID = 1L;

    private PersonConfig personConfig;
    /**
     * Items are listed in HouseSystem.values() order, so a combo index equals the enum ordinal,
     * which both setPersonConfig and the combo's listener rely on.
     */
    private final JComboBox<HouseSystem> houseSystemCmb = new JComboBox<>(HouseSystem.values());
    private JButton editDisplayPlanetsBtn      = new JButton("Viste planeter");
    private JButton editAnalysisPlanetsBtn     = new JButton("Analyse planeter");
    private JButton editAspectRulesBtn         = new JButton("Aspekt regler");
    private JButton editDashedAspectRulesBtn   = new JButton("Stiplede aspekt regler");

    public EditPersonConfigPanel() {
        setLayout(new GridBagLayout());
        registerListeners();
        // One row per setting, with the label in column 0 and its control in column 1. gridy is
        // incremented once per row and gridx is reset to 0 each time.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.ipadx = 2;
        gbc.ipady = 2;
        gbc.gridx = 0;
        gbc.gridy = 0;
        add(new JLabel("Hus system: "), gbc); gbc.gridx ++; add(this.houseSystemCmb, gbc); this.houseSystemCmb.setToolTipText("Valg af Hus system");
        gbc.gridy ++; gbc.gridx = 0; add(new JLabel("Viste planeter: "), gbc); gbc.gridx ++; add(this.editDisplayPlanetsBtn, gbc); this.editDisplayPlanetsBtn.setToolTipText("Valg af viste radix- og prognose- planeter");
        gbc.gridy ++; gbc.gridx = 0; add(new JLabel("Analyse planeter: "), gbc); gbc.gridx ++; add(this.editAnalysisPlanetsBtn, gbc); this.editAnalysisPlanetsBtn.setToolTipText("Valg af radix- og prognose- planeter for anlyse");
        gbc.gridy ++; gbc.gridx = 0; add(new JLabel("Aspekt regler: "), gbc); gbc.gridx ++; add(this.editAspectRulesBtn, gbc); this.editAspectRulesBtn.setToolTipText("Valg af radix- og prognose- aspekt regler");
        gbc.gridy ++; gbc.gridx = 0; add(new JLabel("Stiplede aspekt regler: "), gbc); gbc.gridx ++; add(this.editDashedAspectRulesBtn, gbc); this.editDashedAspectRulesBtn.setToolTipText("Valg af radix- og prognose- stiplede aspekt regler");
    }

    public PersonConfig getPersonConfig() {
        return this.personConfig;
    }

    public void setPersonConfig(PersonConfig personConfig) {
        // The field is set before the selection changes, because setSelectedIndex can fire the
        // combo's action listener, which reads personConfig.
        this.personConfig = personConfig;
        this.houseSystemCmb.setSelectedIndex(personConfig.getHouseSystem().ordinal());
    }

    private void registerListeners() {
        this.houseSystemCmb.addActionListener(ev -> {
            // Maps the index back to the enum by ordinal, the reverse of the mapping in
            // setPersonConfig.
            HouseSystem houseSystem = HouseSystem.values()[this.houseSystemCmb.getSelectedIndex()];
            this.personConfig = this.personConfig.withHouseSystem(houseSystem);
        });
        this.editDisplayPlanetsBtn.addActionListener(ev -> {
            PerspectivePlanetChooserDialog dlg = new PerspectivePlanetChooserDialog();
            dlg.setTitle("Indstil viste planeter");
            // The dialog starts from the current display planets; nothing changes unless it
            // reports acceptance.
            if (dlg.showDialog(this.personConfig.getDisplayPlanets())) {
                SortedSet<PerspectivePlanet> planets = dlg.getPerspectivePlanets();
                // RADIX_AC and RADIX_MC are taken out of the chosen set before it is stored as
                // display planets, even if they were picked. The set returned by the dialog is
                // modified directly.
                planets.remove(PerspectivePlanet.RADIX_AC);
                planets.remove(PerspectivePlanet.RADIX_MC);
                this.personConfig = this.personConfig.withDisplayPlanets(planets);
            }
        });
        this.editAnalysisPlanetsBtn.addActionListener(ev -> {
            PerspectivePlanetChooserDialog dlg = new PerspectivePlanetChooserDialog();
            dlg.setTitle("Indstil analyse planeter");
            if (dlg.showDialog(this.personConfig.getAnalysisPlanets())) {
                // Unlike the display planets, the analysis selection is stored exactly as the
                // dialog returns it.
                this.personConfig = this.personConfig.withAnalysisPlanets(dlg.getPerspectivePlanets());
            }
        });
        this.editAspectRulesBtn.addActionListener(ev -> {
            AspectRulesDialog dlg = new AspectRulesDialog();
            dlg.setTitle("Rediger aspekt regler");
            // Seeds the dialog with the current rules. The edited list replaces them only when the
            // dialog reports acceptance.
            if (dlg.showDialog(this.personConfig.getAspectRules())) {
                this.personConfig = this.personConfig.withAspectRules(dlg.getRuleList());
            }
        });
        this.editDashedAspectRulesBtn.addActionListener(ev -> {
            AspectRulesDialog dlg = new AspectRulesDialog();
            dlg.setTitle("Rediger stiplede aspekt regler");
            // Dashed aspect rules are a separate list from the ordinary aspect rules, edited with
            // the same dialog type and stored through their own with-method.
            if (dlg.showDialog(this.personConfig.getDashedAspectRules())) {
                this.personConfig = this.personConfig.withDashedAspectRules(dlg.getRuleList());
            }
        });
    }
}
