package dk.welbetia.liveHoroscope.gui.panel.form;

import dk.welbetia.liveHoroscope.astro.calc.Ayanamsa;
import dk.welbetia.liveHoroscope.astro.calc.NodeMethod;
import dk.welbetia.liveHoroscope.astro.calc.ParsFortunaFormula;
import dk.welbetia.liveHoroscope.astro.calc.SecondaryKind;
import dk.welbetia.liveHoroscope.config.HoroscopeConfig;
import dk.welbetia.liveHoroscope.config.SignhouseConfig;
import dk.welbetia.liveHoroscope.gui.dialog.EditPersonConfigDialog;
import dk.welbetia.liveHoroscope.gui.dialog.EditSignhouseConfigDialog;
import dk.welbetia.liveHoroscope.gui.dialog.EditSoulConfigDialog;
import dk.welbetia.liveHoroscope.gui.dialog.EditSpiritConfigDialog;
import dk.welbetia.liveHoroscope.gui.dialog.TextInputDialog;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Form for a HoroscopeConfig. The config is only replaced through its with* methods, so every edit
 * swaps in a new value in chartConfig, and callers must read the result back through
 * getChartConfig.
 */
public class EditLayeredChartConfigPanel extends JPanel {
    private static final long serialVersionUID = 1L;

    private HoroscopeConfig chartConfig;
    private final JButton   chartConfigNameBtn = new JButton("radixScriptName");
    private final JComboBox<Ayanamsa>          ayanamsaCmb      = new JComboBox<>(Ayanamsa.values());
    private final JComboBox<SecondaryKind>     secondaryCmb     = new JComboBox<>(SecondaryKind.values());
    private final JComboBox<ParsFortunaFormula> parsFortunaCmb  = new JComboBox<>(ParsFortunaFormula.values());
    private final JComboBox<NodeMethod>         nodeMethodCmb   = new JComboBox<>(NodeMethod.values());
    private JButton editPersonConfigBtn  = new JButton("Indstil Person Horoskop");
    private JButton editSignhouseBtn     = new JButton("Indstil Tegnhus Horoskop");
    private JButton editSoulBtn          = new JButton("Indstil Sjæl Horoskop");
    private JButton editSpiritBtn        = new JButton("Indstil Ånd Horoskop");
    private JButton copyPersonToSignhouseBtn = new JButton("Person -> Tegnhus");

    public EditLayeredChartConfigPanel(HoroscopeConfig chartConfig) {
        setLayout(new GridBagLayout());
        // Runs before registerListeners, so setting the initial combo selections does not go
        // through the combo listeners.
        setChartConfig(chartConfig);
        registerListeners();
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.ipadx = 2;
        gbc.ipady = 2;
        gbc.gridx = 0;
        gbc.gridy = 0;
        // Each row has the label in column 0 and its control in column 1. gridy moves down one row
        // and gridx resets to 0 for each row.
        add(new JLabel("Navn: "), gbc); gbc.gridx ++; add(this.chartConfigNameBtn, gbc);
        gbc.gridy ++; gbc.gridx = 0; add(new JLabel("Ayanamsa: "), gbc); gbc.gridx ++; add(this.ayanamsaCmb, gbc);
        gbc.gridy ++; gbc.gridx = 0; add(new JLabel("Progres. metode: "), gbc); gbc.gridx ++; add(this.secondaryCmb, gbc);
        gbc.gridy ++; gbc.gridx = 0; add(new JLabel("Lykkepunkt metode: "), gbc); gbc.gridx ++; add(this.parsFortunaCmb, gbc);
        gbc.gridy ++; gbc.gridx = 0; add(new JLabel("Måneknude metode: "), gbc); gbc.gridx ++; add(this.nodeMethodCmb, gbc);
        gbc.gridy ++; gbc.gridx = 0; add(new JLabel("Person horoskop: "), gbc); gbc.gridx ++; add(this.editPersonConfigBtn, gbc);
        gbc.gridy ++; gbc.gridx = 0; add(new JLabel("Tegnhus horoskop: "), gbc); gbc.gridx ++; add(this.editSignhouseBtn, gbc);
        gbc.gridy ++; gbc.gridx = 0; add(new JLabel("Sjæl horoskop: "), gbc); gbc.gridx ++; add(this.editSoulBtn, gbc);
        gbc.gridy ++; gbc.gridx = 0; add(new JLabel("Ånd horoskop: "), gbc); gbc.gridx ++; add(this.editSpiritBtn, gbc);
        gbc.gridy ++; gbc.gridx = 0; add(new JLabel("Person -> Tegnhus : "), gbc); gbc.gridx ++; add(this.copyPersonToSignhouseBtn, gbc);
    }

    public HoroscopeConfig getChartConfig() {
        return this.chartConfig;
    }

    public void setChartConfig(HoroscopeConfig chartConfig) {
        // Assigned before the combos are set: selecting an index fires the combo listeners, and
        // they apply the new value to this.chartConfig.
        this.chartConfig = chartConfig;
        this.chartConfigNameBtn.setText(chartConfig.getChartConfigName());
        // The combos are built from values() in declaration order, so an enum's ordinal is its
        // index in the combo.
        this.ayanamsaCmb.setSelectedIndex(chartConfig.getAyanamsa().ordinal());
        this.secondaryCmb.setSelectedIndex(chartConfig.getSecondaryMethod().ordinal());
        this.parsFortunaCmb.setSelectedIndex(chartConfig.getParsFortunaMethod().ordinal());
        this.nodeMethodCmb.setSelectedIndex(chartConfig.getNodeMethod().ordinal());
    }

    private void registerListeners() {
        this.chartConfigNameBtn.addActionListener(ev -> {
            TextInputDialog dlg = new TextInputDialog("Navn på Indstillinger: ");
            // The name changes only when the dialog is confirmed. The button text always shows the
            // current name.
            if (dlg.showInputDialog(this.chartConfig.getChartConfigName())) {
                this.chartConfig = this.chartConfig.withChartConfigName(dlg.getInput());
                this.chartConfigNameBtn.setText(dlg.getInput());
            }
        });
        this.chartConfigNameBtn.setToolTipText("Navn på Indstillinger");
        this.ayanamsaCmb.addActionListener(ev -> {
            // Maps the index back to the enum constant by the same ordinal order used in
            // setChartConfig.
            Ayanamsa ayanamsa = Ayanamsa.values()[this.ayanamsaCmb.getSelectedIndex()];
            this.chartConfig = this.chartConfig.withAyanamsa(ayanamsa);
        });
        this.ayanamsaCmb.setToolTipText("Valg af Ayanamsa for Zodiac");
        this.secondaryCmb.addActionListener(ev -> {
            SecondaryKind secondaryKind = SecondaryKind.values()[this.secondaryCmb.getSelectedIndex()];
            this.chartConfig = this.chartConfig.withSecondaryMethod(secondaryKind);
        });
        this.secondaryCmb.setToolTipText("Valg af Progres. metode");
        this.parsFortunaCmb.addActionListener(ev -> {
            ParsFortunaFormula parsFortunaFormula = ParsFortunaFormula.values()[this.parsFortunaCmb.getSelectedIndex()];
            this.chartConfig = this.chartConfig.withParsFortunaMethod(parsFortunaFormula);
        });
        this.parsFortunaCmb.setToolTipText("Valg af Lykkepunkt metode");
        this.nodeMethodCmb.addActionListener(ev -> {
            NodeMethod nodemethod = NodeMethod.values()[this.nodeMethodCmb.getSelectedIndex()];
            this.chartConfig = this.chartConfig.withNodeMethod(nodemethod);
        });
        this.nodeMethodCmb.setToolTipText("Valg af Måneknude metode");

        this.editPersonConfigBtn.addActionListener(ev -> {
            EditPersonConfigDialog dlg = new EditPersonConfigDialog();
            dlg.setTitle("Rediger Person Horoskop Indstillinger");
            // The person layer is replaced only on confirm. Cancelling keeps the previous
            // sub-config.
            if (dlg.showDialog(this.chartConfig.getPersonConfig())) {
                this.chartConfig = this.chartConfig.withPersonConfig(dlg.getPersonConfig());
            }
        });
        this.editPersonConfigBtn.setToolTipText("Indstilling af Personlig Horoskop");
        this.editSignhouseBtn.addActionListener(ev -> {
            EditSignhouseConfigDialog dlg = new EditSignhouseConfigDialog();
            dlg.setTitle("Rediger Tegnhus Horoskop Indstillinger");
            if (dlg.showDialog(this.chartConfig.getSignhouseConfig())) {
                this.chartConfig = this.chartConfig.withSignhouseConfig(dlg.getSignhouseConfig());
            }
        });
        this.editSignhouseBtn.setToolTipText("Indstilling af Tegnhus Horoskop");
        this.editSoulBtn.addActionListener(ev -> {
            EditSoulConfigDialog dlg = new EditSoulConfigDialog();
            dlg.setTitle("Rediger Sjæl Horoskop Indstillinger");
            if (dlg.showDialog(this.chartConfig.getSoulConfig())) {
                this.chartConfig = this.chartConfig.withSoulConfig(dlg.getSoulConfig());
            }
        });
        this.editSoulBtn.setToolTipText("Indstilling af Sjæl Horoskop");
        this.editSpiritBtn.addActionListener(ev -> {
            EditSpiritConfigDialog dlg = new EditSpiritConfigDialog();
            dlg.setTitle("Rediger Ånd Horoskop Indstillinger");
            if (dlg.showDialog(this.chartConfig.getSpiritConfig())) {
                this.chartConfig = this.chartConfig.withSpiritConfig(dlg.getSpiritConfig());
            }
        });
        this.editSpiritBtn.setToolTipText("Indstilling af Ånd Horoskop");
        // Overwrites only display planets, aspect rules and dashed aspect rules in the signhouse
        // layer. Its other settings are kept. This is a one-time copy: later edits to the person
        // layer are not carried over.
        this.copyPersonToSignhouseBtn.addActionListener(ev -> {
            SignhouseConfig signhouseConfig = this.chartConfig.getSignhouseConfig();
            signhouseConfig = signhouseConfig.withDisplayPlanets(this.chartConfig.getPersonConfig().getDisplayPlanets());
            signhouseConfig = signhouseConfig.withAspectRules(this.chartConfig.getPersonConfig().getAspectRules());
            signhouseConfig = signhouseConfig.withDashedAspectRules(this.chartConfig.getPersonConfig().getDashedAspectRules());
            this.chartConfig = this.chartConfig.withSignhouseConfig(signhouseConfig);
            // The message is shown after chartConfig has already been replaced.
            JOptionPane.showMessageDialog(this, "Alle planet- og aspekt- indstillinger\r\n"
                                              +  "er kopieret fra Person- til Tegnhus horoskoplag.", "Kopier indstillinger", JOptionPane.INFORMATION_MESSAGE);
        });
        this.copyPersonToSignhouseBtn.setToolTipText("Kopier planet- og aspekt- indstillinger fra Person til Tegnhus");
    }
}
