/*
 * Lets the user pick a start date, time, zone, count, ayanamsa, centricity and planet, then lists
 * that planet's next node times with its position, speed and declination at each time and one day
 * before and after. The button handler parses and checks the inputs on the event thread. It then
 * runs the search on a separate worker thread, which builds one text report and hands it to the
 * text area through SwingUtilities.invokeLater. The calculationInProgress flag is shared by the
 * handler and the worker, so a second click is ignored while a search runs.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.astro.calc.Angle;
import dk.welbetia.liveHoroscope.astro.calc.Ayanamsa;
import dk.welbetia.liveHoroscope.astro.calc.Centricity;
import dk.welbetia.liveHoroscope.astro.calc.JulianDay;
import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.calc.SwissEphemerisCalculator;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.calc.node.PlanetaryNodeFinder;
import dk.welbetia.liveHoroscope.astro.text.AngleFormatter;
import dk.welbetia.liveHoroscope.astro.text.NanoAngleFormatter;
import dk.welbetia.liveHoroscope.astro.text.ZodiacFormatter;
import dk.welbetia.liveHoroscope.gui.util.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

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

public class FindPlanetaryNodeDialog extends JDialog {

  private static final long serialVersionUID = 1L;

  /**
   * Planets the report accepts for each centricity, built once in the constructor. It holds
   * entries only for GEOCENTRIC and HELIOCENTRIC, and the worker checks the selected planet
   * against the set for the selected centricity before searching.
   */
  private final Map<Centricity, Set<Planet>> presentationPlanetMap;
  private final JTextField dateTxt = new JTextField("");
  private final JTextField timeTxt = new JTextField("");
  private final JTextField zoneTxt = new JTextField("");
  private final JTextField countTxt = new JTextField("");
  private final JComboBox<Ayanamsa> ayanamsaCmb = new JComboBox<>(Ayanamsa.values());
  private final JComboBox<Centricity> centerCmb = new JComboBox<>(Centricity.values());
  /**
   * Must be initialised before planetCmb on the next line, because field initialisers run in
   * textual order and the combo box is built from this array.
   */
  private final Planet[] planets = planetValues();
  private final JComboBox<Planet> planetCmb = new JComboBox<>(planets);
  private final JButton calculateBtn = new JButton("Beregn Tidspunkter");
  private final JTextArea textArea;
  /**
   * Set on the event thread by the button handler and cleared in the worker's finally block.
   */
  private boolean calculationInProgress = false;

  public FindPlanetaryNodeDialog() {
    super();
    this.setModal(true);
    this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    this.setTitle("Find Planet Knude");
    this.setLayout(new BorderLayout());

    this.presentationPlanetMap = collectPresentationPlanetMap();

    LocalDate localDate = LocalDate.now();
    LocalTime localTime = LocalTime.now();
    this.dateTxt.setText(localDate.toString());
    this.dateTxt.setToolTipText("Dato i format: 1958-12-29");
    this.timeTxt.setText(localTime.toString());
    this.timeTxt.setToolTipText("Tid i format: 04:22:00.000");
    this.zoneTxt.setText("Europe/Copenhagen");
    this.zoneTxt.setToolTipText("Zone i format: Europe/Copenhagen  eller  +01:00");
    this.countTxt.setText("5");
    this.countTxt.setToolTipText("Antal tidspunkter");
    this.planetCmb.setSelectedItem(Planet.SUN);

    JPanel buttonPnl = createPanel();
    this.add(buttonPnl, BorderLayout.NORTH);

    this.textArea = new JTextArea(20, 85);
    this.textArea.setText("Klik på Beregn Positioner for at starte beregning.");
    this.textArea.setCaretPosition(0);
    this.textArea.setEditable(false);

    Font font = this.textArea.getFont();
    this.textArea.setFont(new Font("Monospaced", Font.PLAIN, font.getSize()));
    JScrollPane scrollPane = new JScrollPane(this.textArea);
    this.add(scrollPane, BorderLayout.CENTER);

    this.centerCmb.setSelectedItem(Centricity.GEOCENTRIC);
    // Each failed parse shows a warning and returns before any thread starts, so only a fully
    // valid date, time and zone reach the search.
    this.calculateBtn.addActionListener(ev -> {
      final String dateTxt = this.dateTxt.getText();
      final LocalDate date;
      try {
        date = LocalDate.parse(dateTxt);
      } catch (Exception e) {
        JOptionPane.showMessageDialog(this, "Ugyldig Dato:\r\n  " + e.getMessage(), "Fejl i inddata", JOptionPane.WARNING_MESSAGE);
        return;
      }
      final String timeTxt = this.timeTxt.getText();
      final LocalTime time;
      try {
        time = LocalTime.parse(timeTxt);
      } catch (Exception e) {
        JOptionPane.showMessageDialog(this, "Ugyldig Tid:\r\n  " + e.getMessage(), "Fejl i inddata", JOptionPane.WARNING_MESSAGE);
        return;
      }
      final String zoneTxt = this.zoneTxt.getText();
      final ZoneId zone;
      try {
        zone = ZoneId.of(zoneTxt);
      } catch (Exception e) {
        JOptionPane.showMessageDialog(this, "Ugyldig Zone:\r\n  " + e.getMessage(), "Fejl i inddata", JOptionPane.WARNING_MESSAGE);
        return;
      }

      ZonedDateTime zdt = ZonedDateTime.of(date, time, zone);

      // A count of zero or less becomes 1, and text that is not a number becomes 5. In both cases
      // the field is rewritten so it shows the value actually used; for example "-3" shows 1 and
      // "abc" shows 5.
      int _maxCount;
      try {
        _maxCount = Integer.parseInt(this.countTxt.getText());
        if (_maxCount <= 0) {
          _maxCount = 1;
          this.countTxt.setText("1");
        }
      } catch (NumberFormatException e) {
        _maxCount = 5;
        this.countTxt.setText("5");
      }
      // Final copy so the worker lambda can capture it.
      final int maxCount = _maxCount;

      final Ayanamsa ayanamsa = this.ayanamsaCmb.getItemAt(this.ayanamsaCmb.getSelectedIndex());
      final Centricity centricity = this.centerCmb.getItemAt(this.centerCmb.getSelectedIndex());
      final Planet planet = this.planetCmb.getItemAt(this.planetCmb.getSelectedIndex());

      // Checked after parsing, so bad input still gets its warning and the count field is still
      // corrected while a search is running.
      if (this.calculationInProgress) {
        return;
      }

      ZodiacFormatter zdf = ZodiacFormatter.SGN_DD_MM_SS_SSS_R;
      NanoAngleFormatter vaf = NanoAngleFormatter.SIGNED_DDD_MM_SS;
      AngleFormatter daf = AngleFormatter.LATITUDE_MM_SS;

      this.calculationInProgress = true;
      this.textArea.setText("Beregner transit tidspunkter...");
      Thread t = new Thread(() -> {
        try {
          SwissEphemerisCalculator calculator = SwissEphemerisCalculator.getInstance();
          PlanetaryNodeFinder finder = PlanetaryNodeFinder.getPlanetaryNodeFinder();
          int count = 0;
          // Start of the next search, moved forward after each node found.
          JulianDay fromJd = JulianDay.of(zdt);
          StringBuilder out = new StringBuilder();
          out.append(String.format("Planet Knude Positioner%n"));
          out.append(String.format(" Tidspunkt: %s%n", zdt, ayanamsa));
          out.append(String.format(" Center/Ayanamsa: %s/%s%n", centricity, ayanamsa));
          out.append(String.format("%-8.8s  %-23.23s  %-17.17s  %-14.14s  %-11.11s%n", "Planet", "Tidspunkt", "Position", "Hastighed", "Deklination"));
          // Post-increment runs the body exactly maxCount times: with 3, count values 0, 1 and 2
          // pass and 3 stops the loop.
          while (count++ < maxCount) {
            // Does not depend on the loop state, so an unsupported planet is reported on the first
            // pass and the worker returns. The finally block still clears the busy flag.
            if(!this.presentationPlanetMap.get(centricity).contains(planet)) {
              out.append(String.format("%n%s (%s) kan ikke beregnes%n", planet, centricity));
              SwingUtilities.invokeLater(() -> {
                this.textArea.setText(out.toString());
                this.textArea.setSelectionStart(0);
                this.textArea.setSelectionEnd(0);
              });
              return;
            }
            try {
              JulianDay jd = finder.nextPlanetaryNodeTime(ayanamsa, centricity, planet, fromJd);
              String jdTxt = jd.toZonedDateTime(zone).toLocalDateTime().format(DateTimeFormatter.ISO_LOCAL_DATE_TIME);
              Zodiac zodiac = calculator.calculatePlanet(planet, jd, centricity, ayanamsa);
              // A value of exactly zero is shown as "N/A". The before and after rows below apply
              // this only to the zodiac angle; they always format velocity and declination.
              String zodiacTxt = (zodiac.zodiacAngle != 0.0) ? zdf.format(zodiac) : "N/A";
              String velocityTxt = (zodiac.angularVelocity != 0.0) ? vaf.format(Angle.of(zodiac.angularVelocity)) : "N/A";
              String declinationTxt = (zodiac.declinationAngle != 0.0) ? daf.format(zodiac.declinationAngle) : "N/A";

              // 86,400,000 ms is 24 hours, so the before and after rows lie one day either side of
              // the node time.
              long millisPerArcSec = 86_400_000;

              JulianDay jdBefore = jd.plusMillis(-millisPerArcSec);
              String jdBeforeTxt = jdBefore.toZonedDateTime(zone).toLocalDateTime().format(DateTimeFormatter.ISO_LOCAL_DATE_TIME);
              Zodiac zodiacBefore = calculator.calculatePlanet(planet, jdBefore, centricity, ayanamsa);
              String zodiacBeforeTxt = (zodiacBefore.zodiacAngle != 0.0) ? zdf.format(zodiacBefore) : "N/A";
              String velocityBeforeTxt = vaf.format(Angle.of(zodiacBefore.angularVelocity));
              String declinationBeforeTxt = daf.format(zodiacBefore.declinationAngle);
              out.append(String.format("%n%-8.8s  %-23.23s  %-17.17s  %-14.14s  %-11.11s%n", "  before", jdBeforeTxt, zodiacBeforeTxt, velocityBeforeTxt, declinationBeforeTxt));
              out.append(String.format("%-8.8s  %-23.23s  %-17.17s  %-14.14s  %-11.11s%n", planet, jdTxt, zodiacTxt, velocityTxt, declinationTxt));

              JulianDay jdAfter = jd.plusMillis(millisPerArcSec);
              String jdAfterTxt = jdAfter.toZonedDateTime(zone).toLocalDateTime().format(DateTimeFormatter.ISO_LOCAL_DATE_TIME);
              Zodiac zodiacAfter = calculator.calculatePlanet(planet, jdAfter, centricity, ayanamsa);
              String zodiacAfterTxt = (zodiacAfter.zodiacAngle != 0.0) ? zdf.format(zodiacAfter) : "N/A";
              String velocityAfterTxt = vaf.format(Angle.of(zodiacAfter.angularVelocity));
              String declinationAfterTxt = daf.format(zodiacAfter.declinationAngle);
              out.append(String.format("%-8.8s  %-23.23s  %-17.17s  %-14.14s  %-11.11s%n", "  after", jdAfterTxt, zodiacAfterTxt, velocityAfterTxt, declinationAfterTxt));
              // Starting the next search one day past the node found keeps the finder from
              // returning the same node again.
              fromJd = jd.plusFractionalDays(1.0D);
            }
            catch(Exception e) {
              // A null message or one containing "Stopped" ends the run and shows what has been
              // collected so far. Any other error adds a row with its message. fromJd is left
              // unchanged, so the next pass searches again from the same start.
              if(e.getMessage() == null || e.getMessage().contains("Stopped")) {
                SwingUtilities.invokeLater(() -> {
                  this.textArea.setText(out.toString());
                  this.textArea.setSelectionStart(0);
                  this.textArea.setSelectionEnd(0);
                });
                return;
              }
              out.append(String.format("%-17.17s  %s%n", planet, e.getMessage()));
              continue;
            }
          }
          // The text area is only touched on the event thread; selection at 0 keeps the view at
          // the top of the report.
          SwingUtilities.invokeLater(() -> {
            this.textArea.setText(out.toString());
            this.textArea.setSelectionStart(0);
            this.textArea.setSelectionEnd(0);
          });
        }
        finally {
          // Runs on every exit path, including the early returns, so the button works again after
          // any outcome.
          this.calculationInProgress = false;
        }
      }, "Planetary Node Calculation");
      t.start();
    });

    // After pack the dialog is capped at half the screen each way, then centred; on a 1920x1080
    // screen the cap is 960x540.
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    int maxWidth  = screenSize.width  / 2;
    int maxHeight = screenSize.height / 2;
    this.pack();
    Dimension size = this.getSize();
    if(size.height > maxHeight) size.height = maxHeight;
    if(size.width  > maxWidth)  size.width  = maxWidth;
    this.setSize(size);
    this.setLocation((screenSize.width - this.getWidth()) / 2, (screenSize.height - this.getHeight()) / 2);
  }

  /**
   * Geocentric gets the esoteric planets, asteroids, Uranians and the mean north node.
   * Heliocentric drops the Sun and Moon and adds Earth, plus asteroids and Uranians. PRIAPUS is
   * removed after the groups are added, so it is excluded even if a group contains it. Each set is
   * put into the map before it is filled, which works because the map holds the same set object.
   */
  private Map<Centricity, Set<Planet>> collectPresentationPlanetMap() {
    Map<Centricity, Set<Planet>> result = new TreeMap<>();

    EnumSet<Planet> geoPlanets = EnumSet.copyOf(Planet.ESOTERIC_PLANETS);
    result.put(Centricity.GEOCENTRIC, geoPlanets);
    geoPlanets.addAll(Planet.PLANET_TYPE_ASTEROIDS);
    geoPlanets.addAll(Planet.PLANET_TYPE_URANIANS);
    geoPlanets.add(Planet.MEAN_NORTH_NODE);
    geoPlanets.remove(Planet.PRIAPUS);

    EnumSet<Planet> helioPlanets = EnumSet.copyOf(Planet.ESOTERIC_PLANETS);
    result.put(Centricity.HELIOCENTRIC, helioPlanets);
    helioPlanets.remove(Planet.SUN);
    helioPlanets.remove(Planet.MOON);
    helioPlanets.add(Planet.EARTH);
    helioPlanets.addAll(Planet.PLANET_TYPE_ASTEROIDS);
    helioPlanets.addAll(Planet.PLANET_TYPE_URANIANS);
    helioPlanets.remove(Planet.PRIAPUS);

    return result;
  }

  /**
   * Builds a two-column label/control grid. rowCount must equal the number of pairs added, here 8,
   * because makeCompactGrid lays out exactly that many rows.
   */
  private JPanel createPanel() {
    JPanel panel = new JPanel(new SpringLayout());

    int rowCount = 0;
    ++rowCount;
    panel.add(new JLabel("Dato: "));
    panel.add(this.dateTxt);
    ++rowCount;
    panel.add(new JLabel("Tid: "));
    panel.add(this.timeTxt);
    ++rowCount;
    panel.add(new JLabel("Zone: "));
    panel.add(this.zoneTxt);
    ++rowCount;
    panel.add(new JLabel("Antal: "));
    panel.add(this.countTxt);
    ++rowCount;
    panel.add(new JLabel("Ayanamsa: "));
    panel.add(this.ayanamsaCmb);
    ++rowCount;
    panel.add(new JLabel("Center: "));
    panel.add(this.centerCmb);
    ++rowCount;
    panel.add(new JLabel("Planet: "));
    panel.add(this.planetCmb);
    ++rowCount;
    panel.add(new JLabel("Beregn: "));
    panel.add(this.calculateBtn);

    //Lay out the panel.
    SpringUtilities.makeCompactGrid(panel, rowCount, 2, 6, 6, 6, 6);

    return panel;
  }

  /**
   * The TreeSet drops planets that appear in more than one group and sorts by the enum's
   * declaration order. SUN is excluded from the list.
   */
  private Planet[] planetValues() {
    SortedSet<Planet> values = new TreeSet<>();
    values.addAll(Planet.ESOTERIC_PLANETS);
    values.addAll(Planet.PLANET_TYPE_ASTEROIDS);
    values.addAll(Planet.PLANET_TYPE_URANIANS);
    values.remove(Planet.SUN);
    List<Planet> l = new ArrayList<>(values);
    Planet[] a = new Planet[l.size()];
    return l.toArray(a);
  }


  /**
   * The dialog is modal, so this call blocks until it is closed.
   */
  public void showDialog() {
    this.setVisible(true);
  }

}
