/*
 * A modal Swing dialog in which the user picks a date range, a planet and a centricity, then gets
 * a text table of the aspects that planet makes by transit to the main horoscope's radix planets
 * over that range. The constructor builds the input panel and a read-only monospaced text area,
 * and wires the calculate button. The button checks the dates, then starts a worker thread that
 * calls collectTransitMap, formats each returned entry into a fixed-width row and hands the
 * finished text back to the event thread. The calculationInProgress flag makes the button ignore
 * clicks while a calculation is running.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.astro.calc.Ayanamsa;
import dk.welbetia.liveHoroscope.astro.calc.Centricity;
import dk.welbetia.liveHoroscope.astro.calc.JulianDay;
import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.calc.SwissEphemerisCalculator;
import dk.welbetia.liveHoroscope.astro.calc.Temporality;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.calc.stationary.JulianDayPeriod;
import dk.welbetia.liveHoroscope.astro.calc.transit.CollectTransitRadixAspects;
import dk.welbetia.liveHoroscope.astro.calc.transit.TransitRadixAspectEntry;
import dk.welbetia.liveHoroscope.astro.context.HoroscopeContext;
import dk.welbetia.liveHoroscope.astro.model.CentricityPlanet;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.astro.model.aspect.rule.AspectRule;
import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.astro.text.AngleFormatter;
import dk.welbetia.liveHoroscope.astro.text.ZodiacFormatter;
import dk.welbetia.liveHoroscope.config.HoroscopeConfig;
import dk.welbetia.liveHoroscope.config.Layer;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.util.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Function;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;

public class TransitPlanetAspectListDialog extends JDialog {
    private static final long serialVersionUID = 1L;

    /**
     * Both dates are taken at midnight, so the period runs from the start of the from-date to the
     * start of the to-date.
     */
    private static final LocalTime localTime = LocalTime.of(0, 0);
    /**
     * The same zone converts the entered dates to Julian days and converts each entry's Julian day
     * back to the local time shown in the table.
     */
    private static final ZoneId zone = ZoneId.of("Europe/Copenhagen");

    private final JTextField fromDateTxt  = new JTextField("");
    private final JTextField toDateTxt = new JTextField("");
    private final JComboBox<Planet> planetCmb;
    private final JComboBox<Centricity> centricityCmb = new JComboBox<Centricity>(Centricity.values());
    private final JButton calculateBtn = new JButton("Beregn Radix Transitter");
    private final JTextArea textArea;

    private boolean calculationInProgress = false;

    public TransitPlanetAspectListDialog() {
        this.setModal(true);
        this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
        this.setTitle("Transit Planet Aspekt Liste");

        setLayout(new BorderLayout());


        // The default period starts on the first of January of the current year and ends one year
        // later.
        final LocalDate localDate = LocalDate.now().withMonth(1).withDayOfMonth(1);

        this.fromDateTxt.setText(localDate.toString());
        this.toDateTxt.setText(localDate.plusYears(1L).toString());

        this.planetCmb = new JComboBox<Planet>(buildPlanets());
        this.planetCmb.setSelectedItem(Planet.PLUTO);
        this.centricityCmb.setSelectedItem(Centricity.GEOCENTRIC);

        final JPanel buttonPnl = createButtonPanel();
        add(buttonPnl, BorderLayout.NORTH );

        textArea = new JTextArea(15, 80);
        textArea.setText("Klik p\u00e5 Beregn for at starte beregning.");
        textArea.setCaretPosition(0);
        textArea.setEditable(false);
        textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, textArea.getFont().getSize()));
        final JScrollPane scrollPane = new JScrollPane(textArea);
        add(scrollPane, BorderLayout.CENTER);

        calculateBtn.addActionListener(ev -> {
            final LocalDate fromDate;
            // LocalDate.parse accepts only ISO text such as yyyy-MM-dd; a parse failure is
            // reported in the text area instead of a dialog box.
            try {
                fromDate = LocalDate.parse(this.fromDateTxt.getText());
            } catch (Exception e) {
                textArea.setText("Ugyldig Fra dato");
                return;
            }

            final LocalDate toDate;
            try {
                toDate = LocalDate.parse(this.toDateTxt.getText());
            } catch (Exception e) {
                textArea.setText("Ugyldig Til dato");
                return;
            }

            // Equal dates are rejected too, so the period always has a positive length.
            if (toDate.compareTo(fromDate) <= 0) {
                JOptionPane.showMessageDialog(this,
                        "Fra dato skal v\u00e6re f\u00f8r Til dato", "Inddata Fejl",
                        JOptionPane.ERROR_MESSAGE);
                return;
            }

            // until counts whole years only, so a range of ten years and eleven months gives 10
            // and is allowed; eleven full years gives 11 and is refused.
            if (fromDate.until(toDate, ChronoUnit.YEARS) > 10L) {
                JOptionPane.showMessageDialog(this,
                        "Periode m\u00e5 h\u00f8jst vare 10 \u00e5r", "Inddata Fejl",
                        JOptionPane.ERROR_MESSAGE);
                return;
            }

            final Planet planet = planetCmb.getItemAt(planetCmb.getSelectedIndex());
            final Centricity centricity = centricityCmb.getItemAt(centricityCmb.getSelectedIndex());

            // This check comes after validation, so input errors are still reported while a
            // calculation runs; a valid click during a run is dropped without any message.
            if (calculationInProgress) {
                return;
            }
            final CentricityPlanet transitPlanet = CentricityPlanet.of(centricity, planet);
            calculationInProgress = true;
            textArea.setText("Calculating " + fromDate + " - " + toDate + "...");
            final Thread t = new Thread(() -> {
                try {
                    final JulianDay fromJd = JulianDay.of(ZonedDateTime.of(fromDate, localTime, zone));
                    final JulianDay toJd = JulianDay.of(ZonedDateTime.of(toDate, localTime, zone));
                    final JulianDayPeriod jdp = JulianDayPeriod.of(fromJd, toJd);

                    // The entries come back in the sort order of TransitRadixAspectEntry, because
                    // collectTransitMap gathers them in a TreeSet.
                    final Collection<TransitRadixAspectEntry> transitEntries = collectTransitMap(transitPlanet, jdp);
                    final StringBuilder out = new StringBuilder();

                    final LiveHoroscope gui = LiveHoroscope.getInstance();
                    final RadixData radixData = gui.getMainRadixDataDocument().getContent();
                    final HoroscopeConfig horoscopeConfig = gui.getMainHoroscopeConfigDoc().getContent();
                    final ZodiacFormatter zf = ZodiacFormatter.SGN_DD_MM_SS;
                    final AngleFormatter af = AngleFormatter.SIGNED_ANGLE_MM_SS;
                    out.append(String.format("Transit Radix Aspekter for %s%n", radixData.getName()));
                    out.append(String.format(" Transit Planet: %s%n", transitPlanet));
                    out.append(String.format(" Ayanamsa: %s%n", horoscopeConfig.getAyanamsa()));
                    out.append(String.format(" Periode: %s - %s%n", fromDate, toDate));
                    out.append(String.format("%n"));
                    // The header uses the same format string as the rows, so the columns line up;
                    // the precision parts truncate any longer text to the column width.
                    out.append(String.format("%-24.24s %-5.5s %-12.12s %-6.6s %-16.16s %9.9s%n", "Tidspunkt", "Orbis", "Radix planet", "Aspekt", "Transit position", "hastighed"));

                    transitEntries.forEach(e -> {
                        // blank line before entries whose orbis sign differs from the direction of motion
                        if (e.orbis != 0 && (e.orbis > 0) != (e.transitZodiac.angularVelocity > 0)) {
                            out.append(String.format("%n"));
                        }

                        final String timeTxt = e.jd.toZonedDateTime(zone).toLocalDateTime().toString();
                        final String planetTxt = e.radixPlanet.toString();
                        final String aspectTxt = e.aspect.toString();
                        final String positionTxt = zf.format(e.transitZodiac);
                        // An orbis of exactly zero shows as "exact". Any other orbis is formatted
                        // with sign and five decimals, then cut to five characters by the row
                        // format, so +0.12345 prints as "+0.12".
                        final String orbisTxt = (e.orbis == 0) ? "exact" : String.format("%+5.5f", e.orbis);
                        final String velocityTxt = af.format(e.transitZodiac.angularVelocity);

                        out.append(String.format("%-24.24s %-5.5s %-12.12s %-6.6s %-16.16s %9.9s%n", timeTxt, orbisTxt, planetTxt, aspectTxt, positionTxt, velocityTxt));
                    });

                    // The text area is a Swing component, so it is updated on the event thread;
                    // select(0, 0) puts the caret at the top so the view starts at the header.
                    SwingUtilities.invokeLater(() -> {
                        textArea.setText(out.toString());
                        textArea.select(0, 0);
                    });
                } finally {
                    // Clearing the flag in finally means a failed calculation does not leave the
                    // button ignoring every later click.
                    calculationInProgress = false;
                }
            }, "Transit Radix Calculation" );
            t.start();

        });

        // After pack, the dialog is limited to a third of the screen in each dimension, and the
        // scroll pane handles any overflow; it is then centred on the screen.
        final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        final int maxWidth = screenSize.width / 3;
        final int maxHeight = screenSize.height / 3;
        pack();
        final Dimension size = this.getSize();
        if (size.height > maxHeight) size.height = maxHeight;
        if (size.width  > maxWidth)   size.width  = maxWidth;
        this.setSize(size);

        this.setLocation((screenSize.width - this.getWidth())/2, (screenSize.height - this.getHeight())/2);
    }

    public void showDialog() {
        this.setVisible(true);
    }


    /**
     * Finds the PERSON-layer forecast aspect rules that apply to the chosen planet as a transit,
     * computes the positions of the radix planets those rules name, and runs
     * CollectTransitRadixAspects over the period. The transit planet's position function comes
     * from SwissEphemerisCalculator with the context's ayanamsa, so the transit and radix
     * positions use the same ayanamsa.
     */
    private Collection<TransitRadixAspectEntry> collectTransitMap(CentricityPlanet transitPlanet, JulianDayPeriod jdp) {
        final LiveHoroscope gui = LiveHoroscope.getInstance();
        final HoroscopeContext horoscopeContext = gui.getMainHoroscopeContext();

        final Ayanamsa ayanamsa = horoscopeContext.getAyanamsa();
        final Function<JulianDay, Zodiac> fzTransitPlanet = SwissEphemerisCalculator.getInstance().julianDayToZodiacFunction(ayanamsa, transitPlanet);

        final List<AspectRule> transitRules = new ArrayList<AspectRule>();
        final Set<PerspectivePlanet> radixPlanets = new TreeSet<PerspectivePlanet>();
        horoscopeContext.getForecastAspectRules(Layer.PERSON).forEach(r -> {
            // Rules for which isRadix is true are skipped, so only rules that can pair a transit
            // planet with a radix planet are kept.
            if (r.isRadix()) return;
            // A rule is kept when its first planet set contains the chosen planet in transit
            // temporality. Its second planet set supplies the radix planets, and the TreeSet
            // merges planets named by more than one rule.
            if (r.getPlanets1().contains(PerspectivePlanet.of(transitPlanet, Temporality.TRANSIT))) {
                transitRules.add(r);
                radixPlanets.addAll(r.getPlanets2());
            }
        });

        final Map<PerspectivePlanet, Zodiac> radixMap = new TreeMap<PerspectivePlanet, Zodiac>();
        // Each radix planet's position is computed once here and shared by all the kept rules
        // through the map.
        radixPlanets.forEach(rp -> radixMap.put(rp, horoscopeContext.getPlanetCalculator().getPlanet(rp)));
        CollectTransitRadixAspects collector = new CollectTransitRadixAspects(ayanamsa, transitPlanet, jdp, radixMap, transitRules, fzTransitPlanet);
        final Collection<TransitRadixAspectEntry> output = new TreeSet<TransitRadixAspectEntry>();
        collector.doCollect(output);
        // The caller gets a read-only view of the sorted set.
        return Collections.unmodifiableCollection(output);
    }

    private Planet[] buildPlanets() {
        // Copying into an EnumSet merges planets that appear in more than one group, and the combo
        // box lists them in enum declaration order.
        final Set<Planet> planets = EnumSet.copyOf(Planet.HOROSCOPE_PLANETS);
        planets.addAll(Planet.PLANET_TYPE_ASTEROIDS);
        planets.addAll(Planet.PLANET_TYPE_URANIANS);
        final Planet[] result = new Planet[planets.size()];
        return planets.toArray(result);
    }

    /**
     * Builds the label and field pairs in a SpringLayout grid with two columns. rowCount is raised
     * once per pair so the row count passed to makeCompactGrid matches the number of components
     * added; adding a pair without raising it would break the grid.
     */
    private JPanel createButtonPanel() {
        final JPanel panel = new JPanel(new SpringLayout());
        int rowCount = 0;
        rowCount++;
        panel.add(new JLabel("Fra dato: "));
        panel.add(fromDateTxt);
        rowCount++;
        panel.add(new JLabel("Til dato: "));
        panel.add(toDateTxt);
        rowCount++;
        panel.add(new JLabel("Planet: "));
        panel.add(planetCmb);
        rowCount++;
        panel.add(new JLabel("Center: "));
        panel.add(centricityCmb);
        rowCount++;
        panel.add(new JLabel("Beregn: "));
        panel.add(calculateBtn);

        // Five rows by two columns, with 6-pixel initial offsets and 6-pixel padding.
        SpringUtilities.makeCompactGrid(panel, rowCount, 2, 6, 6, 6, 6);
        return panel;
    }

}
