/*
 * Builds a Swing form that edits a HoroscopeConfig, keeping the current value in one field that
 * every control listener replaces with a rebuilt copy from the config's with-methods. Combo boxes
 * map enum choices to the config by ordinal, and buttons open sub-dialogs for the person,
 * signhouse, soul and spirit layers. Two reusable chooser dialogs add or remove planets and aspect
 * kinds in bulk. Each change is worked out by diffing the chooser result against the current radix
 * settings, applied to the person layer, and then the person layer is copied to the signhouse
 * layer. Callers read the result through getHoroscopeConfig.
 */
package dk.welbetia.liveHoroscope.gui.panel.form;

import dk.welbetia.liveHoroscope.astro.calc.Ayanamsa;
import dk.welbetia.liveHoroscope.astro.calc.Centricity;
import dk.welbetia.liveHoroscope.astro.calc.NodeMethod;
import dk.welbetia.liveHoroscope.astro.calc.ParsFortunaFormula;
import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.calc.SecondaryKind;
import dk.welbetia.liveHoroscope.astro.calc.Temporality;
import dk.welbetia.liveHoroscope.astro.model.CentricityPlanet;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.astro.model.aspect.AspectKind;
import dk.welbetia.liveHoroscope.astro.model.aspect.rule.AspectRule;
import dk.welbetia.liveHoroscope.config.HoroscopeConfig;
import dk.welbetia.liveHoroscope.config.PersonConfig;
import dk.welbetia.liveHoroscope.config.SignhouseConfig;
import dk.welbetia.liveHoroscope.gui.dialog.AspectKindsChooserDialog;
import dk.welbetia.liveHoroscope.gui.dialog.CentricityPlanetChooserDialog;
import dk.welbetia.liveHoroscope.gui.dialog.EditPersonConfigDialog;
import dk.welbetia.liveHoroscope.gui.dialog.EditSignhouseConfigDialog;
import dk.welbetia.liveHoroscope.gui.dialog.EditSoulConfigDialog;
import dk.welbetia.liveHoroscope.gui.dialog.EditSpiritConfigDialog;
import dk.welbetia.liveHoroscope.gui.dialog.TextInputDialog;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Panel laid out as a two-column grid of labels and controls; all edits go through the
 * horoscopeConfig field, which is replaced rather than mutated.
 */
public class EditHoroscopeConfigPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * Current edited configuration; every listener and helper reads it, stores the with-method
     * result back, and later steps build on that stored value.
     */
    private HoroscopeConfig horoscopeConfig;

    /**
     * The placeholder text is replaced with the configured name as soon as setChartConfig runs in
     * the constructor.
     */
    private final JButton chartConfigNameBtn = new JButton("radixScriptName");
    /**
     * Each combo is filled from its enum's values() in declaration order, so a selected index
     * equals the enum ordinal; setChartConfig and the listeners both depend on this match.
     */
    private final JComboBox<Ayanamsa> ayanamsaCmb = new JComboBox<>(Ayanamsa.values());
    private final JComboBox<SecondaryKind> secondaryCmb = new JComboBox<>(SecondaryKind.values());
    private final JComboBox<ParsFortunaFormula> parsFortunaCmb = new JComboBox<>(ParsFortunaFormula.values());
    private final JComboBox<NodeMethod> nodeMethodCmb = new JComboBox<>(NodeMethod.values());
    private JButton editPersonConfigBtn = new JButton("Indstil Person Horoskop");
    private JButton editSignhouseBtn = new JButton("Indstil Tegnhus Horoskop");
    private JButton editSoulBtn = new JButton("Indstil Sjæl Horoskop");
    private JButton editSpiritBtn = new JButton("Indstil Ånd Horoskop");
    private JButton addDelPlanetBtn = new JButton("Tilføj/Fjern Planet");
    private JButton addDelAspectBtn = new JButton("Tilføj/Fjern Aspekt");
    private JButton copyPersonToSignhouseBtn = new JButton("Person -> Tegnhus");

    /**
     * Both chooser dialogs are built once, during field initialisation and before the constructor
     * body, and reused on every click; each showDialog call is handed the current selection again,
     * so they keep no stale choice.
     */
    private final CentricityPlanetChooserDialog addDelPlanetChooserDlg = buildPlanetChooserDialog();
    private final AspectKindsChooserDialog addDelAspectChooserDlg = buildAspectChooserDialog();

    // ************************************************************************
    // *** CONSTRUCT EditHoroscopeConfig
    // ************************************************************************

    public EditHoroscopeConfigPanel(final HoroscopeConfig chartConfig) {
        // Rows use gridy, starting at 0 and incremented once per row; gridx switches between 0 for
        // the label and 1 for the control, and fill BOTH stretches each control over its cell.
        setLayout(new GridBagLayout());

        // The config is loaded before listeners are registered, so setting the initial combo
        // selections cannot trigger a listener and rewrite the config.
        setChartConfig(chartConfig);
        registerListeners();

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.ipadx = 2;
        gbc.ipady = 2;
        gbc.gridx = 0;
        gbc.gridy = 0;

        add(new JLabel("Navn: "), gbc);
        gbc.gridx++;
        add(chartConfigNameBtn, gbc);

        gbc.gridy++;
        gbc.gridx = 0;
        add(new JLabel("Ayanamsa: "), gbc);
        gbc.gridx++;
        add(ayanamsaCmb, gbc);

        gbc.gridy++;
        gbc.gridx = 0;
        add(new JLabel("Progres. metode: "), gbc);
        gbc.gridx++;
        add(secondaryCmb, gbc);

        gbc.gridy++;
        gbc.gridx = 0;
        add(new JLabel("Lykkepunkt metode: "), gbc);
        gbc.gridx++;
        add(parsFortunaCmb, gbc);

        gbc.gridy++;
        gbc.gridx = 0;
        add(new JLabel("Måneknude metode: "), gbc);
        gbc.gridx++;
        add(nodeMethodCmb, gbc);


        gbc.gridy++;
        gbc.gridx = 0;
        add(new JLabel("Person horoskop: "), gbc);
        gbc.gridx++;
        add(editPersonConfigBtn, gbc);

        gbc.gridy++;
        gbc.gridx = 0;
        add(new JLabel("Tegnhus horoskop: "), gbc);
        gbc.gridx++;
        add(editSignhouseBtn, gbc);

        gbc.gridy++;
        gbc.gridx = 0;
        add(new JLabel("Sjæl horoskop: "), gbc);
        gbc.gridx++;
        add(editSoulBtn, gbc);

        gbc.gridy++;
        gbc.gridx = 0;
        add(new JLabel("Ånd horoskop: "), gbc);
        gbc.gridx++;
        add(editSpiritBtn, gbc);

        gbc.gridy++;
        gbc.gridx = 0;
        add(new JLabel("Tilføj/Fjern Planet : "), gbc);
        gbc.gridx++;
        add(addDelPlanetBtn, gbc);

        gbc.gridy++;
        gbc.gridx = 0;
        add(new JLabel("Tilføj/Fjern Aspekt : "), gbc);
        gbc.gridx++;
        add(addDelAspectBtn, gbc);

        gbc.gridy++;
        gbc.gridx = 0;
        add(new JLabel("Person -> Tegnhus : "), gbc);
        gbc.gridx++;
        add(copyPersonToSignhouseBtn, gbc);

    }

    /**
     * Offers each candidate planet once per centricity it supports in a radix chart. Example: a
     * planet valid for geocentric but not heliocentric radix yields a single geocentric entry, and
     * one valid for both yields two.
     */
    private CentricityPlanetChooserDialog buildPlanetChooserDialog() {

        Set<CentricityPlanet> selectablePlanets = new HashSet<>();

        // The TreeSet removes planets that appear in more than one of the source groups, so each
        // planet is tested only once.
        Set<Planet> planets = new TreeSet<>(Planet.ESOTERIC_PLANETS);
        planets.addAll(Planet.PLANET_TYPE_ASTEROIDS);
        planets.addAll(Planet.PLANET_TYPE_URANIANS);
        planets.add(Planet.EARTH);
        planets.add(Planet.LILITH);
        planets.add(Planet.PRIAPUS);
        planets.add(Planet.NORTH_NODE);
        planets.add(Planet.SOUTH_NODE);
        planets.add(Planet.CONFIGURABLE_PARS_FORTUNA);

        // The HashSet of CentricityPlanet absorbs any repeat pairs, and a planet valid for neither
        // centricity is left out entirely.
        planets.forEach(p -> {
                if (p.isValidPerspective(Temporality.RADIX, Centricity.GEOCENTRIC)) {
                    selectablePlanets.add(CentricityPlanet.of(Centricity.GEOCENTRIC, p));
                }
                if (p.isValidPerspective(Temporality.RADIX, Centricity.HELIOCENTRIC)) {
                    selectablePlanets.add(CentricityPlanet.of(Centricity.HELIOCENTRIC, p));
                }
            });

        CentricityPlanetChooserDialog dlg = new CentricityPlanetChooserDialog(selectablePlanets);
        // The dialog is made modal, so the listener reads its selection only after the user has
        // closed it.
        dlg.setModalityType(Dialog.DEFAULT_MODALITY_TYPE);
        dlg.setTitle("Vælg Planeter");
        dlg.setLocation(200, 200);

        return dlg;
    }

    /**
     * Offers every AspectKind, including kinds for which getAspectRuleNamesOf returns an empty
     * list; choosing such a kind changes no rule.
     */
    private AspectKindsChooserDialog buildAspectChooserDialog() {
        Set<AspectKind> selectableAspects = new HashSet<>();
        for (AspectKind a : AspectKind.values()) {
            selectableAspects.add(a);
        }

        AspectKindsChooserDialog dlg = new AspectKindsChooserDialog(selectableAspects);
        dlg.setModalityType(Dialog.DEFAULT_MODALITY_TYPE);
        dlg.setTitle("Vælg Aspekter");
        dlg.setLocation(200, 200);

        return dlg;
    }


    /**
     * Returns the latest edited config, with all listener changes made since construction or the
     * last setChartConfig.
     */
    public HoroscopeConfig getHoroscopeConfig() {
        return this.horoscopeConfig;
    }

    /**
     * Replaces the edited config and syncs the name button and the four combos to it. The field is
     * assigned first, so any listener fired by a changed selection rebuilds from the new config
     * and only sets back the value that config already holds.
     */
    public void setChartConfig(final HoroscopeConfig chartConfig) {
        this.horoscopeConfig = chartConfig;
        chartConfigNameBtn.setText(chartConfig.getChartConfigName());
        // The ordinal is used as the combo index; this is valid only because each combo lists
        // values() in order.
        ayanamsaCmb.setSelectedIndex(chartConfig.getAyanamsa().ordinal());
        secondaryCmb.setSelectedIndex(chartConfig.getSecondaryMethod().ordinal());
        parsFortunaCmb.setSelectedIndex(chartConfig.getParsFortunaMethod().ordinal());
        nodeMethodCmb.setSelectedIndex(chartConfig.getNodeMethod().ordinal());
    }

    // ************************************************************************
    // *** REGISTER LISTENERS
    // ************************************************************************

    private void registerListeners() {
        // The name is changed only when the text dialog reports confirmation; on cancel the config
        // and button text stay as they were.
        chartConfigNameBtn.addActionListener( (ev) -> {
                TextInputDialog dlg = new TextInputDialog("Navn på Indstillinger: ");
                if (dlg.showInputDialog(horoscopeConfig.getChartConfigName())) {
                    horoscopeConfig = horoscopeConfig.withChartConfigName(dlg.getInput());
                    chartConfigNameBtn.setText(dlg.getInput());
                }
            });
        chartConfigNameBtn.setToolTipText("Navn på Indstillinger");

        ayanamsaCmb.addActionListener( (ev) -> {
                // Turns the selected index back into the enum via values(), which is the reverse
                // of the ordinal mapping in setChartConfig.
                Ayanamsa ayanamsa = Ayanamsa.values()[ayanamsaCmb.getSelectedIndex()];
                horoscopeConfig = horoscopeConfig.withAyanamsa(ayanamsa);
            });
        ayanamsaCmb.setToolTipText("Valg af Ayanamsa for Zodiac");

        secondaryCmb.addActionListener( (ev) -> {
                SecondaryKind secondaryMethod = SecondaryKind.values()[secondaryCmb.getSelectedIndex()];
                horoscopeConfig = horoscopeConfig.withSecondaryMethod(secondaryMethod);
            });
        secondaryCmb.setToolTipText("Valg af Progres. metode");

        parsFortunaCmb.addActionListener( (ev) -> {
                ParsFortunaFormula parsFortunaMethod = ParsFortunaFormula.values()[parsFortunaCmb.getSelectedIndex()];
                horoscopeConfig = horoscopeConfig.withParsFortunaMethod(parsFortunaMethod);
            });
        parsFortunaCmb.setToolTipText("Valg af Lykkepunkt metode");

        nodeMethodCmb.addActionListener( (ev) -> {
                NodeMethod nodemethod = NodeMethod.values()[nodeMethodCmb.getSelectedIndex()];
                horoscopeConfig = horoscopeConfig.withNodeMethod(nodemethod);
            });
        nodeMethodCmb.setToolTipText("Valg af Måneknude metode");

        // A new dialog is made on each click and is seeded with the current person layer; only a
        // confirmed result replaces that layer. Unlike the planet and aspect buttons, this edit is
        // not copied to the signhouse layer.
        editPersonConfigBtn.addActionListener( (ev) -> {
                EditPersonConfigDialog dlg = new EditPersonConfigDialog();
                dlg.setTitle("Rediger Person Horoskop Indstillinger");
                if (dlg.showDialog( horoscopeConfig.getPersonConfig() )) {
                    horoscopeConfig = horoscopeConfig.withPersonConfig(dlg.getPersonConfig());
                }
            });
        editPersonConfigBtn.setToolTipText("Indstilling af Personlig Horoskop");

        // Edits the signhouse layer directly; a later planet or aspect change or a copy from
        // person overwrites its planet and aspect-rule sets.
        editSignhouseBtn.addActionListener((ev) -> {
                EditSignhouseConfigDialog dlg = new EditSignhouseConfigDialog();
                dlg.setTitle("Rediger Tegnhus Horoskop Indstillinger");
                if (dlg.showDialog( horoscopeConfig.getSignhouseConfig() )) {
                    horoscopeConfig = horoscopeConfig.withSignhouseConfig(dlg.getSignhouseConfig());
                }
            });
        editSignhouseBtn.setToolTipText("Indstilling af Tegnhus Horoskop");

        // Same confirm-or-discard pattern as the other layer dialogs, here for the soul layer.
        editSoulBtn.addActionListener((ev) -> {
                EditSoulConfigDialog dlg = new EditSoulConfigDialog();
                dlg.setTitle("Rediger Sjæl Horoskop Indstillinger");
                if (dlg.showDialog( horoscopeConfig.getSoulConfig() )) {
                    horoscopeConfig = horoscopeConfig.withSoulConfig(dlg.getSoulConfig());
                }
            });
        editSoulBtn.setToolTipText("Indstilling af Sjæl Horoskop");

        // Same confirm-or-discard pattern, here for the spirit layer.
        editSpiritBtn.addActionListener((ev) -> {
                EditSpiritConfigDialog dlg = new EditSpiritConfigDialog();
                dlg.setTitle("Rediger Ånd Horoskop Indstillinger");
                if (dlg.showDialog( horoscopeConfig.getSpiritConfig() )) {
                    horoscopeConfig = horoscopeConfig.withSpiritConfig(dlg.getSpiritConfig());
                }
            });
        editSpiritBtn.setToolTipText("Indstilling af Ånd Horoskop");

        addDelPlanetBtn.addActionListener((ev) -> {

                ///
                /// PLANETS
                ///

                SortedSet<CentricityPlanet> initialPlanets = new TreeSet<>();
                // The starting selection holds only radix display planets, reduced to centricity
                // and planet; forecast perspectives of the same planet map onto the same entry.
                horoscopeConfig.getPersonConfig().getDisplayPlanets().forEach(p -> {
                        if (p.isRadix()) {
                            initialPlanets.add(p.toCentriciyPlanet());
                        }
                    });

                // Cancelling the chooser leaves the config untouched and skips the signhouse copy.
                if (!addDelPlanetChooserDlg.showDialog(initialPlanets)) {
                    return;
                }

                SortedSet<CentricityPlanet> terminalPlanets = addDelPlanetChooserDlg.getSelectedPlanets();

                // BUILD ADDED AND REMOVED
                SortedSet<CentricityPlanet> addedPlanets = new TreeSet<>(terminalPlanets);
                addedPlanets.removeAll(initialPlanets);
                SortedSet<CentricityPlanet> removedPlanets = new TreeSet<>(initialPlanets);
                removedPlanets.removeAll(terminalPlanets);

                // An unchanged selection returns early, so the signhouse layer is not copied
                // again.
                if (addedPlanets.isEmpty() && removedPlanets.isEmpty()) {
                    return;
                }

                if (!addedPlanets.isEmpty()) {
                    // Additions are applied before removals; each helper reads and replaces
                    // horoscopeConfig, so later calls see earlier results.
                    addedPlanets.forEach(p -> addPlanetToConfig(p));
                }
                if (!removedPlanets.isEmpty()) {
                    removedPlanets.forEach(p -> removePlanetFromConfig(p));
                }
                // After planets change, the person layer's planet and aspect-rule sets are copied
                // over the signhouse layer to keep the two in step.
                doCopyPersonConfigToSignhouse();
            });
        addDelPlanetBtn.setToolTipText("Tiføj/Fjern planeter med standard indstillinger");

        addDelAspectBtn.addActionListener((ev) -> {

                ///
                /// ASPECT KINDS
                ///

                SortedSet<AspectKind> initialAspects = new TreeSet<>();
                // The starting selection is the union of aspect kinds from radix solid and radix
                // dashed rules; kinds found only in forecast rules are not shown as selected.
                horoscopeConfig.getPersonConfig().getAspectRules().forEach(a -> {
                        if (a.isRadix()) {
                            initialAspects.addAll(a.getAspectKinds());
                        }
                    });
                horoscopeConfig.getPersonConfig().getDashedAspectRules().forEach(a -> {
                        if (a.isRadix()) {
                            initialAspects.addAll(a.getAspectKinds());
                        }
                    });

                // A cancelled chooser returns without touching the config.
                if (!addDelAspectChooserDlg.showDialog(initialAspects)) {
                    return;
                }

                SortedSet<AspectKind> terminalAspects = addDelAspectChooserDlg.getSelectedAspectKinds();

                // BUILD ADDED AND REMOVED
                SortedSet<AspectKind> addedApects = new TreeSet<>(terminalAspects);
                addedApects.removeAll(initialAspects);
                SortedSet<AspectKind> removedAspects = new TreeSet<>(initialAspects);
                removedAspects.removeAll(terminalAspects);

                if (addedApects.isEmpty() && removedAspects.isEmpty()) {
                    return;
                }

                if (!addedApects.isEmpty()) {
                    addedApects.forEach(a -> addAspectToConfig(a));
                }
                if (!removedAspects.isEmpty()) {
                    removedAspects.forEach(a -> removeAspectFromConfig(a));
                }

                // Aspect changes also end by mirroring the person layer into the signhouse layer.
                doCopyPersonConfigToSignhouse();
            });
        addDelAspectBtn.setToolTipText("Tiføj/Fjern aspekter med standard indstillinger");

        copyPersonToSignhouseBtn.addActionListener((ev) -> {
                // The copy runs before the message is shown, so the message appears only after the
                // config has been updated.
                doCopyPersonConfigToSignhouse();
                JOptionPane.showMessageDialog(this,
                    "Alle planet- og aspekt- indstillinger\r\n" +
                    "er kopieret fra Person- til Tegnhus horoskoplag.",
                    "Kopier indstillinger",
                    JOptionPane.INFORMATION_MESSAGE);
            });
        copyPersonToSignhouseBtn.setToolTipText("Kopier planet- og aspekt- indstillinger fra Person til Tegnhus");
    }

    /**
     * Adds a planet to the person layer in four stages: display planets, analysis planets, solid
     * aspect rules and dashed aspect rules. The planet's default temporality decides which
     * forecast perspective is shown and which forecast rules take it as a first planet.
     */
    private void addPlanetToConfig(CentricityPlanet p) {
        PersonConfig personConfig = horoscopeConfig.getPersonConfig();
        // The forecast perspective uses the planet's default temporality; when that is RADIX the
        // forecast and radix perspectives are equal and the display set holds one entry.
        Temporality temporality = p.planet.defaultTemporality();
        PerspectivePlanet radixPlanet = PerspectivePlanet.of(p, Temporality.RADIX);
        PerspectivePlanet forecastPlanet = PerspectivePlanet.of(p, temporality);

        // ADD DISPLAYED PLANET
        Set<PerspectivePlanet> displayPlanets = new HashSet<>( personConfig.getDisplayPlanets() );
        displayPlanets.add( PerspectivePlanet.of(p, Temporality.RADIX) );
        displayPlanets.add(forecastPlanet);
        personConfig = personConfig.withDisplayPlanets(displayPlanets);
        System.out.format("EditHoroscope::addedDisplayPlanet(%s)%n", p);

        // ADD ANALYSIS PLANET
        if (Planet.ESOTERIC_PLANETS.contains(p.planet)
            && p.isGeoCentric()) {
            Set<PerspectivePlanet> analysisPlanets = new HashSet<>( personConfig.getAnalysisPlanets() );
            analysisPlanets.add( PerspectivePlanet.of(p, Temporality.RADIX) );
            personConfig = personConfig.withAnalysisPlanets(analysisPlanets);
            System.out.format("EditHoroscope::addedAnalysisPlanet(%s)%n", p);
        }

        // ADD ASPECT RULED PLANET
        Collection<String> planet1RuleNames = getPlanet1RuleNames(p);

        List<AspectRule> aspectRules = new ArrayList<>();
        // Rules are rebuilt into a new list in their original order; each rule is either replaced
        // by a modified copy or kept as is.
        personConfig.getAspectRules().forEach(r -> {
                System.out.format("EditHoroscope::rule= %s, isRadix= %s, planet= %s%n",
                    r.getRuleName(), r.isRadix(), p);
                // A radix rule in the name list takes the radix perspective; a non-radix rule
                // takes the forecast perspective only when the temporality and rule name match as
                // Transit with Transit or Progress with Progress.
                if (planet1RuleNames.contains(r.getRuleName())) {
                    if (r.isRadix()) {
                        Set<PerspectivePlanet> planets1 = new HashSet<>( r.getPlanets1() );
                        planets1.add(radixPlanet);
                        r = r.withPlanets1(planets1);
                        System.out.format("EditHoroscope::addedPlanet1(%s, %s)%n",
                            r.getRuleName(), radixPlanet);
                    } else {
                        System.out.format("EditHoroscope::temporality= %s, planet= %s, rule= %s%n",
                            temporality, forecastPlanet, r.getRuleName());
                        if (temporality == Temporality.TRANSIT
                            && r.getRuleName().equals("Transit")) {
                            Set<PerspectivePlanet> planets1 = new HashSet<>( r.getPlanets1() );
                            planets1.add(forecastPlanet);
                            r = r.withPlanets1(planets1);
                            System.out.format("EditHoroscope::addedPlanet1(%s, %s)%n",
                                r.getRuleName(), forecastPlanet);
                        } else if (temporality == Temporality.PROGRESS
                            && r.getRuleName().equals("Progress")) {
                            Set<PerspectivePlanet> planets1 = new HashSet<>( r.getPlanets1() );
                            planets1.add(forecastPlanet);
                            r = r.withPlanets1(planets1);
                            System.out.format("EditHoroscope::addedPlanet1(%s, %s)%n",
                            r.getRuleName(), forecastPlanet);
                        }
                    }
                }
                // Independent of planets1, an esoteric planet also becomes a second planet of a
                // rule when it is geocentric or the rule is a forecast rule, so heliocentric
                // esoteric planets reach planets2 only in forecast rules.
                if (Planet.ESOTERIC_PLANETS.contains(p.planet)
                    && (p.isGeoCentric() || r.isForecast())) {
                    Set<PerspectivePlanet> planets2 = new HashSet<>( r.getPlanets2() );
                    planets2.add(radixPlanet);
                    r = r.withPlanets2(planets2);
                    System.out.format("EditHoroscope::addedPlanet2(%s, %s)%n",
                        r.getRuleName(), radixPlanet);
                }
                aspectRules.add(r);
            });
        personConfig = personConfig.withAspectRules(aspectRules);

        // ADD DASHED ASPECT RULED PLANET
        Collection<String> planet1RuleNames1 = getPlanet1RuleNames(p);

        List<AspectRule> aspectRules1 = new ArrayList<>();
        // Dashed rules follow the same planets1 selection as solid rules, but the radix, Transit
        // and Progress cases form one else-if chain.
        personConfig.getDashedAspectRules().forEach(r -> {
                if (planet1RuleNames1.contains(r.getRuleName())) {
                    if (r.isRadix()) {
                        Set<PerspectivePlanet> planets1 = new HashSet<>( r.getPlanets1() );
                        planets1.add(radixPlanet);
                        r = r.withPlanets1(planets1);
                        System.out.format("EditHoroscope::addedDashedPlanet1(%s, %s)%n",
                            r.getRuleName(), radixPlanet);
                    } else if (temporality == Temporality.TRANSIT
                        && r.getRuleName().equals("Transit")) {
                        Set<PerspectivePlanet> planets1 = new HashSet<>( r.getPlanets1() );
                        planets1.add(forecastPlanet);
                        r = r.withPlanets1(planets1);
                        System.out.format("EditHoroscope::addedDashedPlanet1(%s, %s)%n",
                            r.getRuleName(), forecastPlanet);
                    } else if (temporality == Temporality.PROGRESS
                        && r.getRuleName().equals("Progress")) {
                        Set<PerspectivePlanet> planets1 = new HashSet<>( r.getPlanets1() );
                        planets1.add(forecastPlanet);
                        r = r.withPlanets1(planets1);
                        System.out.format("EditHoroscope::addedDashedPlanet1(%s, %s)%n",
                            r.getRuleName(), forecastPlanet);
                    }
                }
                // For dashed rules the planets2 test is wider: any esoteric planet, or any planet
                // at all when the rule is named OtherPlanet.
                if (Planet.ESOTERIC_PLANETS.contains(p.planet)
                    || r.getRuleName().equals("OtherPlanet")) {
                    Set<PerspectivePlanet> planets2 = new HashSet<>( r.getPlanets2() );
                    planets2.add(radixPlanet);
                    r = r.withPlanets2(planets2);
                    System.out.format("EditHoroscope::addedDashedPlanet2(%s, %s)%n",
                        r.getRuleName(), radixPlanet);
                }
                aspectRules1.add(r);
            });
        personConfig = personConfig.withDashedAspectRules(aspectRules1);

        // The updated person layer is stored only at the end, so the intermediate personConfig
        // values stay local.
        horoscopeConfig = horoscopeConfig.withPersonConfig(personConfig);
    }

    /**
     * Removes every perspective of the planet in its given centricity, whatever its temporality,
     * by comparing each entry's centricity-planet form.
     */
    private void removePlanetFromConfig(CentricityPlanet p) {
        PersonConfig personConfig = horoscopeConfig.getPersonConfig();

        // REMOVE DISPLAYED PLANET
        Set<PerspectivePlanet> displayPlanets = new HashSet<>( personConfig.getDisplayPlanets() );
        // The removeIf test matches both the radix and forecast perspectives added by
        // addPlanetToConfig for the same planet.
        displayPlanets.removeIf(pp -> pp.toCentriciyPlanet().equals(p));
        personConfig = personConfig.withDisplayPlanets(displayPlanets);

        // REMOVE ANALYSIS PLANET
        Set<PerspectivePlanet> analysisPlanets = new HashSet<>( personConfig.getAnalysisPlanets() );
        analysisPlanets.removeIf(pp -> pp.toCentriciyPlanet().equals(p));
        personConfig = personConfig.withAnalysisPlanets(analysisPlanets);

        // REMOVE ASPECT RULED PLANET
        List<AspectRule> aspectRules = new ArrayList<>( personConfig.getAspectRules() );
        // Rules are replaced in place by index, so the list keeps its order and size.
        for (int i = 0; i < aspectRules.size(); i++) {
            AspectRule aspectRule = aspectRules.get(i);
            if (aspectRule.isRadix()) {
                Set<PerspectivePlanet> planets1 = new HashSet<>( aspectRule.getPlanets1() );
                planets1.removeIf(pp -> pp.toCentriciyPlanet().equals(p));
                aspectRule = aspectRule.withPlanets1(planets1);
                aspectRules.set(i, aspectRule);
            }
            // The second check tests the rule as rebuilt by the first block; the planets1 change
            // does not alter whether it is radix, so both lists of a radix rule are cleared.
            if (aspectRule.isRadix()) {
                Set<PerspectivePlanet> planets2 = new HashSet<>( aspectRule.getPlanets2() );
                planets2.removeIf(pp -> pp.toCentriciyPlanet().equals(p));
                aspectRule = aspectRule.withPlanets2(planets2);
                aspectRules.set(i, aspectRule);
            }
        }
        personConfig = personConfig.withAspectRules(aspectRules);

        // REMOVE DASHED ASPECT RULED PLANET
        List<AspectRule> dashedAspectRules = new ArrayList<>( personConfig.getDashedAspectRules() );
        for (int i = 0; i < dashedAspectRules.size(); i++) {
            AspectRule dashedAspectRule = dashedAspectRules.get(i);
            if (dashedAspectRule.isRadix()) {
                Set<PerspectivePlanet> planets1 = new HashSet<>( dashedAspectRule.getPlanets1() );
                planets1.removeIf(pp -> pp.toCentriciyPlanet().equals(p));
                dashedAspectRule = dashedAspectRule.withPlanets1(planets1);
                dashedAspectRules.set(i, dashedAspectRule);
            }
            if (dashedAspectRule.isRadix()) {
                Set<PerspectivePlanet> planets2 = new HashSet<>( dashedAspectRule.getPlanets2() );
                planets2.removeIf(pp -> pp.toCentriciyPlanet().equals(p));
                dashedAspectRule = dashedAspectRule.withPlanets2(planets2);
                dashedAspectRules.set(i, dashedAspectRule);
            }
        }
        personConfig = personConfig.withDashedAspectRules(dashedAspectRules);

        // REMOVE FORECAST PLANETS
        List<AspectRule> aspectRules1 = new ArrayList<>( personConfig.getAspectRules() );
        for (int i = 0; i < aspectRules1.size(); i++) {
            AspectRule aspectRule = aspectRules1.get(i);
            if (aspectRule.isForecast()) {
                // The planet lists are copied before removeIf so that the rule's own collections
                // are not changed in place.
                SortedSet<PerspectivePlanet> planets1 = new TreeSet<>( aspectRule.getPlanets1() );
                planets1.removeIf(pp -> pp.toCentriciyPlanet().equals(p));
                aspectRule = aspectRule.withPlanets1(planets1);
                Set<PerspectivePlanet> planets2 = new HashSet<>( aspectRule.getPlanets2() );
                planets2.removeIf(pp -> pp.toCentriciyPlanet().equals(p));
                aspectRule = aspectRule.withPlanets2(planets2);
                aspectRules1.set(i, aspectRule);
            }
        }
        personConfig = personConfig.withAspectRules(aspectRules1);

        horoscopeConfig = horoscopeConfig.withPersonConfig(personConfig);
    }

    /**
     * Adds an aspect kind only to rules, solid and dashed, whose names getAspectRuleNamesOf lists
     * for that kind; other rules are kept unchanged. Example: SEXTILE reaches rules named
     * SextileSunMoon, SextilePlanet, Transit, Progress and OtherPlanet.
     */
    private void addAspectToConfig(AspectKind a) {
        PersonConfig personConfig = horoscopeConfig.getPersonConfig();

        // ADD ASPECTS
        Collection<String> ruleNames = getAspectRuleNamesOf(a);

        List<AspectRule> aspectRules = new ArrayList<>();
        personConfig.getAspectRules().forEach(r -> {
                if (ruleNames.contains(r.getRuleName())) {
                    // An EnumSet copy keeps kinds in enum order and makes adding a kind the rule
                    // already has change nothing.
                    Set<AspectKind> as = EnumSet.noneOf(AspectKind.class);
                    as.addAll( r.getAspectKinds() );
                    as.add(a);
                    aspectRules.add(r.withAspectKinds(as));
                    System.out.format("EditHoroscope::addedAspect(%s, %s)%n",
                        r.getRuleName(), a);
                } else {
                    aspectRules.add(r);
                }
            });

        personConfig = personConfig.withAspectRules(aspectRules);

        List<AspectRule> aspectRules1 = new ArrayList<>();
        personConfig.getDashedAspectRules().forEach(r -> {
                if (ruleNames.contains(r.getRuleName())) {
                    Set<AspectKind> as = EnumSet.noneOf(AspectKind.class);
                    as.addAll( r.getAspectKinds() );
                    as.add(a);
                    aspectRules1.add(r.withAspectKinds(as));
                    System.out.format("EditHoroscope::addedDashedAspect(%s, %s)%n",
                        r.getRuleName(), a);
                } else {
                    aspectRules1.add(r);
                }
            });
        personConfig = personConfig.withDashedAspectRules(aspectRules1);

        horoscopeConfig = horoscopeConfig.withPersonConfig(personConfig);
    }

    /**
     * Unlike adding, removal ignores rule names and clears the kind from every solid and dashed
     * rule that holds it, radix or forecast alike.
     */
    private void removeAspectFromConfig(AspectKind a) {
        PersonConfig personConfig = horoscopeConfig.getPersonConfig();

        // REMOVE ASPECTS
        List<AspectRule> aspectRules = new ArrayList<>();
        personConfig.getAspectRules().forEach(r -> {
                // Rules without the kind are passed through as they are, so only rules that hold
                // it are rebuilt and logged.
                if (r.getAspectKinds().contains(a)) {
                    Set<AspectKind> as = EnumSet.noneOf(AspectKind.class);
                    as.addAll( r.getAspectKinds() );
                    as.remove(a);
                    aspectRules.add(r.withAspectKinds(as));
                    System.out.format("EditHoroscope::removedAspect(%s, %s)%n",
                        r.getRuleName(), a);
                } else {
                    aspectRules.add(r);
                }
            });
        personConfig = personConfig.withAspectRules(aspectRules);

        List<AspectRule> aspectRules1 = new ArrayList<>();
        personConfig.getDashedAspectRules().forEach(r -> {
                if (r.getAspectKinds().contains(a)) {
                    Set<AspectKind> as = EnumSet.noneOf(AspectKind.class);
                    as.addAll( r.getAspectKinds() );
                    as.remove(a);
                    aspectRules1.add(r.withAspectKinds(as));
                    System.out.format("EditHoroscope::removedDashedAspect(%s, %s)%n",
                        r.getRuleName(), a);
                } else {
                    aspectRules1.add(r);
                }
            });
        personConfig = personConfig.withDashedAspectRules(aspectRules1);

        horoscopeConfig = horoscopeConfig.withPersonConfig(personConfig);
    }

    /**
     * Overwrites the signhouse layer's display planets, analysis planets, aspect rules and dashed
     * aspect rules with the person layer's; any other signhouse settings are kept.
     */
    private void doCopyPersonConfigToSignhouse() {
        SignhouseConfig signhouseConfig = horoscopeConfig.getSignhouseConfig();
        signhouseConfig = signhouseConfig.withDisplayPlanets(horoscopeConfig.getPersonConfig().getDisplayPlanets());
        signhouseConfig = signhouseConfig.withAnalysisPlanets(horoscopeConfig.getPersonConfig().getAnalysisPlanets());
        signhouseConfig = signhouseConfig.withAspectRules(horoscopeConfig.getPersonConfig().getAspectRules());
        signhouseConfig = signhouseConfig.withDashedAspectRules(horoscopeConfig.getPersonConfig().getDashedAspectRules());
        horoscopeConfig = horoscopeConfig.withSignhouseConfig(signhouseConfig);
    }

    /**
     * Decides, from centricity, planet group and default temporality, which aspect rules take a
     * newly added planet as first planet. Example: a geocentric luminary gives SunMoon,
     * SextileSunMoon, Progress and OtherAspect, while a heliocentric planet outside
     * HOROSCOPE_PLANETS gives only OtherPlanet.
     */
    private Collection<String> getPlanet1RuleNames(CentricityPlanet cp) {
        if (cp.isGeoCentric()) {
            // Luminaries are tested first, so a planet in both LUMINARIES and HOROSCOPE_PLANETS
            // gets the luminary rule names.
            if (Planet.LUMINARIES.contains(cp.planet)) {
                return Arrays.asList("SunMoon", "SextileSunMoon", "Progress", "OtherAspect");
            } else if (Planet.HOROSCOPE_PLANETS.contains(cp.planet)) {
                // A SECONDARY default adds the Progress rule and a TRANSIT default the Transit
                // rule; any other temporality falls to the default branch with only the radix rule
                // names.
                switch (cp.planet.defaultTemporality()) {
                    case SECONDARY:
                        return Arrays.asList("Planet", "SextilePlanet", "Progress", "OtherAspect");
                    case TRANSIT:
                        return Arrays.asList("Planet", "SextilePlanet", "Transit", "OtherAspect");
                    default:                      // case RADIX:
                        return Arrays.asList("Planet", "SextilePlanet", "OtherAspect");
                }
            } else {
                return Arrays.asList("OtherPlanet", "OtherAspect");
            }
        } else {
            // Heliocentric planets never reach the SunMoon, Planet or Sextile rules; only
            // Progress, Transit and OtherPlanet are possible.
            if (Planet.HOROSCOPE_PLANETS.contains(cp.planet)) {
                if (cp.planet.defaultTemporality() == Temporality.TRANSIT) {
                    return Arrays.asList("Progress", "Transit", "OtherPlanet");
                } else if (cp.planet.defaultTemporality() == Temporality.PROGRESS) {
                    return Arrays.asList("Progress", "Transit", "OtherPlanet");
                } else { // RADIX
                    return Arrays.asList("OtherPlanet");
                }
            } else {
                return Arrays.asList("OtherPlanet");
            }
        }
    }

    /**
     * Maps an aspect kind to the names of the rules that should carry it when added. The four
     * major kinds share one list, minor kinds go to their own named rules, and any unlisted kind
     * gives an empty list, so adding it changes nothing.
     */
    private Collection<String> getAspectRuleNamesOf(AspectKind a) {
        switch (a) {

            case CONJUNCTION :
            case SQUARE :
            case TRINE :
            case OPPOSITION:
                return Arrays.asList("SunMoon", "Planet", "Transit", "Progress", "OtherPlanet");

            case SEXTILE:
                return Arrays.asList("SextileSunMoon", "SextilePlanet", "Transit", "Progress", "OtherPlanet");

            // QUINCUNX is routed only to OtherAspect and does not reach the forecast rules.
            case QUINCUNX:
                return Arrays.asList("OtherAspect");

            case QUINTILE :
                return Arrays.asList("Quintile", "Transit", "Progress", "OtherPlanet");

            case SEPTILE:
                return Arrays.asList("Septile", "Transit", "Progress", "OtherPlanet");

            // The bi- and tri- variants go only to their base radix rule and not to the Transit,
            // Progress or OtherPlanet rules.
            case BI_QUINTILE:
                return Arrays.asList("Quintile");

            case BI_SEPTILE:
            case TRI_SEPTILE:
                return Arrays.asList("Septile");

            default:
                return Collections.emptyList();

        }
    }

}
