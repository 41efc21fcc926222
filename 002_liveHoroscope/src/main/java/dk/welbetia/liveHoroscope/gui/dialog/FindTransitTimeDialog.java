/*
 * Collects a target zodiac position, a start moment, a count, an ayanamsa, a centricity and a
 * planet, and lists the next moments at which that planet reaches the position. The button handler
 * parses the inputs on the event thread and stops at the first bad one. It then starts a worker
 * thread that calls ForecastTransitPosition.nextForecastTransitPosition repeatedly and builds one
 * text table, which it hands back to the text area through SwingUtilities.invokeLater. The
 * calculationInProgress flag is set before the worker starts and cleared in the worker's finally
 * block, so clicks during a run return early.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.astro.calc.Angle;
import dk.welbetia.liveHoroscope.astro.calc.Ayanamsa;
import dk.welbetia.liveHoroscope.astro.calc.Centricity;
import dk.welbetia.liveHoroscope.astro.calc.JulianDay;
import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.calc.SwissEphemerisCalculator;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.calc.stationary.ForecastTransitPosition;
import dk.welbetia.liveHoroscope.astro.text.AngleFormatter;
import dk.welbetia.liveHoroscope.astro.text.NewAngleFormatter;
import dk.welbetia.liveHoroscope.astro.text.ZodiacFormatter;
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
import javax.swing.WindowConstants;

public class FindTransitTimeDialog extends JDialog {
  
  private static final long serialVersionUID = 1L;

  /**
   * Which planets may be calculated for each centricity. It is built once in the constructor and
   * only read by the worker. A planet that is missing for the chosen centricity ends the run with
   * a "cannot be calculated" line.
   */
  private final Map<Centricity, Set<Planet>> presentationPlanetMap;
  
  private final JTextField zodiacTxt = new JTextField("");
  private final JTextField dateTxt = new JTextField("");
  private final JTextField timeTxt = new JTextField("");
  private final JTextField zoneTxt = new JTextField("");
  private final JTextField countTxt = new JTextField("");
  private final JComboBox<Ayanamsa> ayanamsaCmb = new JComboBox<>(Ayanamsa.values());
  private final JComboBox<Centricity> centerCmb = new JComboBox<>(Centricity.values());
  /**
   * Declared before planetCmb because field initializers run in declaration order, so the combo
   * box receives a filled array.
   */
  private final Planet[] planets = planetValues();
  private final JComboBox<Planet> planetCmb = new JComboBox<>(planets);
  private final JButton calculateBtn = new JButton("Beregn Tidspunkter");
  private final JTextArea textArea;
  
  /**
   * Shared between the event thread and the worker. It is true from just before a worker starts
   * until that worker's finally block runs.
   */
  private boolean calculationInProgress = false;
  
  public FindTransitTimeDialog() {
    setModal(true);
    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Find Transit Tidspunkt");
    setLayout(new BorderLayout());
    
    presentationPlanetMap = collectPresentationPlanetMap();
    
    // This default must be accepted by Zodiac.parse, otherwise the first click only shows the
    // invalid-position warning.
    zodiacTxt.setText("ari 00°00′00″");

    LocalDate localDate = LocalDate.now();
    LocalTime localTime = LocalTime.now();

    dateTxt.setText(localDate.toString());
    dateTxt.setToolTipText("Dato i format: 1958-12-29");

    // LocalTime.toString gives text such as 14:05:33.123456789, which LocalTime.parse in the
    // handler accepts back.
    timeTxt.setText(localTime.toString());
    timeTxt.setToolTipText("Tid i format: 04:22:00.000");

    zoneTxt.setText("Europe/Copenhagen");
    zoneTxt.setToolTipText("Zone i format: Europe/Copenhagen  eller  +01:00");

    countTxt.setText("5");
    countTxt.setToolTipText("Antal tidspunkter");

    planetCmb.setSelectedItem(Planet.SUN);
    
    JPanel buttonPnl = createPanel();
    add(buttonPnl, BorderLayout.NORTH);
    
    textArea = new JTextArea(20, 85);
    textArea.setText("Klik på Beregn Positioner for at starte beregning.");
    textArea.setCaretPosition(0);
    textArea.setEditable(false);
    Font font = textArea.getFont();
    textArea.setFont(new Font("Monospaced", Font.PLAIN, font.getSize()));
    JScrollPane scrollPane = new JScrollPane(textArea);
    add(scrollPane, BorderLayout.CENTER);
    
    // The ayanamsa is preselected from the main horoscope config once, at construction.
    Ayanamsa configAyanamsa = LiveHoroscope.getInstance()
        .getMainHoroscopeConfigDoc()
        .getContent()
        .getAyanamsa();
    ayanamsaCmb.setSelectedItem(configAyanamsa);
    centerCmb.setSelectedItem(Centricity.GEOCENTRIC);
    // Each field is parsed in turn. The first failure shows a warning and returns, so later fields
    // are not checked and no worker starts.
    calculateBtn.addActionListener(ev -> {
      Zodiac zodiac;
      try {
        zodiac = Zodiac.parse(zodiacTxt.getText());
      } catch (Exception e) {
        JOptionPane.showMessageDialog(this,
            "Ugyldig Position:\r\n  " + e.getMessage(),
            "Fejl i inddata", JOptionPane.WARNING_MESSAGE);
        return;
      }
      LocalDate date;
      try {
        date = LocalDate.parse(dateTxt.getText());
      } catch (Exception e) {
        JOptionPane.showMessageDialog(this,
            "Ugyldig Dato:\r\n  " + e.getMessage(),
            "Fejl i inddata", JOptionPane.WARNING_MESSAGE);
        return;
      }
      LocalTime time;
      try {
        time = LocalTime.parse(timeTxt.getText());
      } catch (Exception e) {
        JOptionPane.showMessageDialog(this,
            "Ugyldig Tid:\r\n  " + e.getMessage(),
            "Fejl i inddata", JOptionPane.WARNING_MESSAGE);
        return;
      }
      ZoneId zone;
      try {
        zone = ZoneId.of(zoneTxt.getText());
      } catch (Exception e) {
        JOptionPane.showMessageDialog(this,
            "Ugyldig Zone:\r\n  " + e.getMessage(),
            "Fejl i inddata", JOptionPane.WARNING_MESSAGE);
        return;
      }
      // ZonedDateTime.of follows java.time rules: a local time inside a daylight-saving gap is
      // moved forward by the length of the gap, and an overlap uses the earlier offset.
      ZonedDateTime zdt = ZonedDateTime.of(date, time, zone);
      
      int parsedCount;
      try {
        parsedCount = Integer.parseInt(countTxt.getText());
        // Zero or negative counts become 1 and non-numeric text becomes 5, and the field is
        // rewritten to show the value used, e.g. "-3" gives 1 and "abc" gives 5.
        if (parsedCount <= 0) {
          parsedCount = 1;
          countTxt.setText("1");
        }
      } catch (NumberFormatException e) {
        parsedCount = 5;
        countTxt.setText("5");
      }
      final int maxCount = parsedCount;
      
      final Ayanamsa ayanamsa = ayanamsaCmb.getItemAt(ayanamsaCmb.getSelectedIndex());
      final Centricity centricity = centerCmb.getItemAt(centerCmb.getSelectedIndex());
      final Planet planet = planetCmb.getItemAt(planetCmb.getSelectedIndex());
      // With this false, the before and after rows leave the velocity and declination columns
      // empty.
      final boolean withMotion = false;
      
      // The check comes after validation, so bad input still raises its warning while a run is
      // active.
      if (calculationInProgress) return;

      final ZodiacFormatter zdf = ZodiacFormatter.SGN_DD_MM_SS_SSS_R;
      final NewAngleFormatter vaf = NewAngleFormatter.SIGNED_DDD_MM_SS;
      final AngleFormatter daf = AngleFormatter.LATITUDE_MM_SS;
      
      calculationInProgress = true;
      textArea.setText("Beregner transit tidspunkter...");
      
      // Output is collected in a StringBuilder and published only when the worker finishes or
      // exits early. The text area is touched only through invokeLater.
      Thread t = new Thread(() -> {
        try {
          @SuppressWarnings("resource")
          SwissEphemerisCalculator calculator = SwissEphemerisCalculator.getInstance();
          
          int count = 0;
          JulianDay fromJd = JulianDay.of(zdt);
          // The search has no end bound other than JulianDay.MAX_VALUE.
          JulianDay toJd = JulianDay.MAX_VALUE;
        
          StringBuilder out = new StringBuilder();
          out.append(String.format("Transit Planet Positioner%n"));
          out.append(String.format(" Tidspunkt: %s%n", zdt, ayanamsa));
          out.append(String.format(" Center/Ayanamsa: %s/%s%n", centricity, ayanamsa));
          out.append(String.format(" Position: %s%n%n", zdf.format(zodiac)));
          // A format such as %-8.8s pads and truncates to exactly 8 characters, so longer planet
          // names are cut to fit the column.
          out.append(String.format("%-8.8s  %-23.23s  %-17.17s  %-14.14s  %-11.11s%n", 
              "Planet", 
              "Tidspunkt",
              "Position",
              "Hastighed",
              "Deklination"));
          // The post-increment test runs exactly maxCount passes, including passes that end in an
          // error row. With maxCount 5, the test passes for count values 0 to 4.
          while (count++ < maxCount) {
            
            // When the planet is not allowed for this centricity, only the header and this message
            // are published. The finally block still clears the flag.
            if (!presentationPlanetMap.get(centricity).contains(planet)) {
              out.append(String.format("%n%s (%s) kan ikke beregnes%n", planet, centricity));
              SwingUtilities.invokeLater(() -> {
                textArea.setText(out.toString());
                textArea.setSelectionStart(0);
                textArea.setSelectionEnd(0);
              });
              return;
            }
              
            try {
              JulianDay transitJd = 
                  ForecastTransitPosition.nextForecastTransitPosition(ayanamsa, centricity, planet, fromJd, toJd, zodiac);
              String transitJdTxt = 
                  transitJd.toZonedDateTime(zone).toLocalDateTime().format(DateTimeFormatter.ISO_LOCAL_DATE_TIME);
              
              Zodiac transitZodiac = 
                  calculator.calculatePlanet(planet, transitJd, centricity, ayanamsa, false);
              
              // An angle of exactly 0.0 is shown as N/A instead of being formatted. The same
              // applies to velocity and declination below.
              String transitZodiacTxt = transitZodiac.zodiacAngle != 0.0 ? zdf.format(transitZodiac) : "N/A";
              
              String velocityTxt = 
                  transitZodiac.angularVelocity != 0.0 ? vaf.format(Angle.of(transitZodiac.angularVelocity)) : "N/A";
              
              String declinationTxt = 
                  transitZodiac.declinationAngle != 0.0 ? daf.format(transitZodiac.declinationAngle) : "N/A";
              
              // This is the time the planet takes to move one arc second at its current speed. The
              // before and after rows sample the transit time minus and plus this span. For
              // example, if it returns 60000, those rows lie one minute on either side.
              long millisPerArcSec = transitZodiac.millisForAngle(Angle.ARC_SECOND_ANGLE);
              
              JulianDay jdBefore = transitJd.plusMillis(-millisPerArcSec);
              String jdBeforeTxt = 
                  jdBefore.toZonedDateTime(zone).toLocalDateTime().format(DateTimeFormatter.ISO_LOCAL_DATE_TIME);
              Zodiac zodiacBefore = calculator.calculatePlanet(planet, jdBefore, centricity, ayanamsa, false);
              String zodiacBeforeTxt = zodiacBefore.zodiacAngle != 0.0 ? zdf.format(zodiacBefore) : "N/A";
              String velocityBeforeTxt = withMotion ? vaf.format(Angle.of(zodiacBefore.angularVelocity)) : "";
              String declinationBeforeTxt = withMotion ? daf.format(zodiacBefore.declinationAngle) : "";
              
              out.append(String.format("%n%-8.8s  %-23.23s  %-17.17s  %-14.14s  %-11.11s%n", 
                  "  before", 
                  jdBeforeTxt,
                  zodiacBeforeTxt,
                  velocityBeforeTxt,
                  declinationBeforeTxt));
              
              out.append(String.format("%-8.8s  %-23.23s  %-17.17s  %-14.14s  %-11.11s%n", 
                  planet, 
                  transitJdTxt,
                  transitZodiacTxt,
                  velocityTxt,
                  declinationTxt));
              
              JulianDay jdAfter = transitJd.plusMillis(millisPerArcSec);
              String jdAfterTxt = 
                  jdAfter.toZonedDateTime(zone).toLocalDateTime().format(DateTimeFormatter.ISO_LOCAL_DATE_TIME);
              Zodiac zodiacAfter = calculator.calculatePlanet(planet, jdAfter, centricity, ayanamsa, false);
              String zodiacAfterTxt = zodiacAfter.zodiacAngle != 0.0 ? zdf.format(zodiacAfter) : "N/A";
              String velocityAfterTxt = withMotion ? vaf.format(Angle.of(zodiacAfter.angularVelocity)) : "";
              String declinationAfterTxt = withMotion ? daf.format(zodiacAfter.declinationAngle) : "";

              out.append(String.format("%-8.8s  %-23.23s  %-17.17s  %-14.14s  %-11.11s%n", 
                  "  after", 
                  jdAfterTxt,
                  zodiacAfterTxt,
                  velocityAfterTxt,
                  declinationAfterTxt));
              
              // The next search starts one day after this hit, so a second crossing less than a
              // day later is not listed.
              fromJd = transitJd.plusFractionalDays(1.0);
              
            } catch (Exception e) {
              // An exception whose message contains "Stopped" ends the run and publishes what has
              // been collected. Any other exception adds a row with its message, and the loop
              // retries from the same fromJd.
              if (e.getMessage().contains("Stopped")) {
                SwingUtilities.invokeLater(() -> {
                  textArea.setText(out.toString());
                  textArea.setSelectionStart(0);
                  textArea.setSelectionEnd(0);
                });
                return;
              }
              out.append(String.format("%-17.17s  %s%n", planet, e.getMessage()));
            }
          }
          SwingUtilities.invokeLater(() -> {
            textArea.setText(out.toString());
            textArea.setSelectionStart(0);
            textArea.setSelectionEnd(0);
          });
        } finally {
          // This runs on every exit, including the early returns, so the button works again
          // afterwards.
          calculationInProgress = false;
        }
      }, "Planet Stationary Positions Calculation");
      t.start(); 
    });

    // The dialog is packed to its preferred size, capped at half the screen in each dimension,
    // then centered.
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    int maxWidth = screenSize.width / 2;
    int maxHeight = screenSize.height / 2;
    pack();
    Dimension size = getSize();
    if (size.height > maxHeight) size.height = maxHeight;
    if (size.width > maxWidth) size.width = maxWidth;
    setSize(size);
    setLocation(
        (screenSize.width - getWidth()) / 2, 
        (screenSize.height - getHeight()) / 2
    );
  }
  
  /**
   * The geocentric set holds the esoteric planets, the asteroid-type planets and the mean north
   * node, without PRIAPUS. The heliocentric set starts from the same esoteric planets, drops the
   * Sun and Moon, adds Earth and the asteroids, and also excludes PRIAPUS.
   */
  private Map<Centricity, Set<Planet>> collectPresentationPlanetMap() {
    Map<Centricity, Set<Planet>> result = new TreeMap<>();

    // Each set is put into the map before it is filled. The map keeps the same reference, so the
    // later add and remove calls are reflected in it.
    EnumSet<Planet> geoPlanets = EnumSet.copyOf(Planet.ESOTERIC_PLANETS);
    result.put(Centricity.GEOCENTRIC, geoPlanets);
    
    geoPlanets.addAll(Planet.PLANET_TYPE_ASTEROIDS);
    
    geoPlanets.add(Planet.MEAN_NORTH_NODE);

    // The removal comes after the asteroids are added, so PRIAPUS is excluded even if either
    // source collection contains it.
    geoPlanets.remove(Planet.PRIAPUS);

    EnumSet<Planet> helioPlanets = EnumSet.copyOf(Planet.ESOTERIC_PLANETS);
    result.put(Centricity.HELIOCENTRIC, helioPlanets);
    
    helioPlanets.remove(Planet.SUN);
    helioPlanets.remove(Planet.MOON);
    helioPlanets.add(Planet.EARTH);
    helioPlanets.addAll(Planet.PLANET_TYPE_ASTEROIDS);

    helioPlanets.remove(Planet.PRIAPUS);
    
    return result;
  }

  /**
   * Each row adds one label and one field. rowCount must equal the number of pairs, because
   * makeCompactGrid arranges the panel as rowCount by 2 cells.
   */
  private JPanel createPanel() {
    JPanel panel = new JPanel(new SpringLayout());
    int rowCount = 0;

    rowCount++;
    panel.add(new JLabel("Position: "));
    panel.add(zodiacTxt);

    rowCount++;
    panel.add(new JLabel("Dato: "));
    panel.add(dateTxt);

    rowCount++;
    panel.add(new JLabel("Tid: "));
    panel.add(timeTxt);

    rowCount++;
    panel.add(new JLabel("Zone: "));
    panel.add(zoneTxt);

    rowCount++;
    panel.add(new JLabel("Antal: "));
    panel.add(countTxt);

    rowCount++;
    panel.add(new JLabel("Ayanamsa: "));
    panel.add(ayanamsaCmb);
    
    rowCount++;
    panel.add(new JLabel("Center: "));
    panel.add(centerCmb);
    
    rowCount++;
    panel.add(new JLabel("Planet: "));
    panel.add(planetCmb);
    
    rowCount++;
    panel.add(new JLabel("Beregn: "));
    panel.add(calculateBtn);

    SpringUtilities.makeCompactGrid(panel, rowCount, 2, 6, 6, 6, 6);
    return panel;
  }

  /**
   * The TreeSet merges the two collections without duplicates and orders them by Planet's natural
   * enum order, which becomes the combo box order.
   */
  private Planet[] planetValues() {
    SortedSet<Planet> values = new TreeSet<>();
    values.addAll(Planet.ESOTERIC_PLANETS);
    values.addAll(Planet.PLANET_TYPE_ASTEROIDS);
    List<Planet> list = new ArrayList<>(values);
    Planet[] array = new Planet[list.size()];
    return list.toArray(array);
  }

  /**
   * The dialog is modal, so this call blocks until the dialog is closed.
   */
  public void showDialog() {
    setVisible(true);
  }
}
