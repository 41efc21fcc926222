/*
 * A modal Swing dialog that lists the next stationary positions of a chosen planet from a given
 * date, time and zone. Clicking the calculate button parses and checks the input fields on the
 * event thread, then starts a worker thread. From the start Julian day, the worker repeatedly asks
 * StationaryTime for the next station and prints rows before, at and after each one. It then hands
 * the finished text back to the event thread through SwingUtilities.invokeLater. The
 * calculationInProgress flag is shared by both threads, and clicks that arrive while it is set are
 * ignored.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.astro.calc.Angle;
import dk.welbetia.liveHoroscope.astro.calc.Ayanamsa;
import dk.welbetia.liveHoroscope.astro.calc.Centricity;
import dk.welbetia.liveHoroscope.astro.calc.JulianDay;
import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.calc.SwissEphemerisCalculator;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.calc.numeric.Result;
import dk.welbetia.liveHoroscope.astro.calc.stationary.StationaryTime;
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

/**
 * Planet Stationary Positions dialog for displaying the stationary positions of a planet.
 */
public class StationaryPositionsDialog extends JDialog {

  private static final long serialVersionUID = 1L;

  /**
   * Date and time fields start with the current local date and time, whose ISO toString output
   * LocalDate.parse and LocalTime.parse read back unchanged.
   */
  private final JTextField dateTxt = new JTextField("");
  private final JTextField timeTxt = new JTextField("");

  private final JTextField zoneTxt = new JTextField("");
  /**
   * Holds the number of stations to find; the click handler rewrites it when the entry is
   * unusable.
   */
  private final JTextField countTxt = new JTextField("");

  /**
   * The selection is preset in the constructor from the main horoscope configuration's ayanamsa.
   */
  private final JComboBox<Ayanamsa> ayanamsaCmb = new JComboBox<>(Ayanamsa.values());
  /**
   * Field initializers run in declaration order, so planets is filled before planetCmb is built
   * from it on the next line.
   */
  private final Planet[] planets = planetValues();
  private final JComboBox<Planet> planetCmb = new JComboBox<>(planets);
  
  private final JButton calculateBtn = new JButton("Beregn Stationære Positioner");
  /**
   * Assigned in the constructor because its size, font and initial text are set there.
   */
  private final JTextArea textArea;
  
  /**
   * Set true on the event thread just before the worker starts and reset in the worker's finally
   * block.
   */
  private boolean calculationInProgress = false;
  
  /**
   * Construct the Planet Stationary Positions dialog.
   */
  public StationaryPositionsDialog() {
    
    setModal(true);
    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    setTitle("Stationære Transit Positioner");
    setLayout(new BorderLayout());
    
    // Initialize GUI elements:
    LocalDate localDate = LocalDate.now();
    LocalTime localTime = LocalTime.now();

    dateTxt.setText(localDate.toString());
    dateTxt.setToolTipText("Dato i format: 1958-12-29");

    // LocalTime.toString may include fractional seconds, for example 14:03:27.123456789, and
    // LocalTime.parse accepts that form too.
    timeTxt.setText(localTime.toString());
    timeTxt.setToolTipText("Tid i format: 04:22:00.000");

    // ZoneId.of accepts both region IDs and fixed offsets, matching the two formats in the
    // tooltip.
    zoneTxt.setText("Europe/Copenhagen");
    zoneTxt.setToolTipText("Zone i format: Europe/Copenhagen  eller  +01:00");

    // Same default that the handler falls back to when the count is not a number.
    countTxt.setText("5");
    countTxt.setToolTipText("Antal positioner");

    JPanel buttonPnl = createPanel();
    add(buttonPnl, BorderLayout.NORTH);
    
    textArea = new JTextArea(20, 85);
    textArea.setText("Klik på Beregn Positioner for at starte beregning.");
    textArea.setCaretPosition(0);
    textArea.setEditable(false);

    Font font = textArea.getFont();
    // A monospaced font keeps the fixed-width String.format columns of the result table aligned.
    textArea.setFont(new Font("Monospaced", Font.PLAIN, font.getSize()));
    
    JScrollPane scrollPane = new JScrollPane(textArea);
    add(scrollPane, BorderLayout.CENTER);
    
    Ayanamsa configAyanamsa = LiveHoroscope.getInstance().getMainHoroscopeConfigDoc().getContent().getAyanamsa();
    ayanamsaCmb.setSelectedItem(configAyanamsa);

    // Add listener action methods:
    
    // Calculate position button action:
    calculateBtn.addActionListener(ev -> {
      LocalDate date;
      try {
        date = LocalDate.parse(dateTxt.getText());
      }
      catch (Exception e) {
        // Each parse failure shows a warning and returns before the flag is touched or a thread is
        // started.
        JOptionPane.showMessageDialog(this, "Ugyldig Dato:\r\n  " + e.getMessage(), "Fejl i inddata", JOptionPane.WARNING_MESSAGE);
        return;
      }
      LocalTime time;
      try {
        time = LocalTime.parse(timeTxt.getText());
      }
      catch (Exception e) {
        JOptionPane.showMessageDialog(this, "Ugyldig Tid:\r\n  " + e.getMessage(), "Fejl i inddata", JOptionPane.WARNING_MESSAGE);
        return;
      }
      ZoneId zone;
      try {
        zone = ZoneId.of(zoneTxt.getText());
      }
      catch (Exception e) {
        JOptionPane.showMessageDialog(this, "Ugyldig Zone:\r\n  " + e.getMessage(), "Fejl i inddata", JOptionPane.WARNING_MESSAGE);
        return;
      }
      // Centricity is always geocentric here and is also printed in the result header.
      Centricity centricity = Centricity.GEOCENTRIC;
      // ZonedDateTime.of resolves local times that fall in a daylight-saving gap or overlap
      // according to java.time rules, so the time used can differ from the typed one.
      final ZonedDateTime zdt = ZonedDateTime.of(date, time, zone);
      
      int parsedCount;
      try {
        parsedCount = Integer.parseInt(countTxt.getText());
        // Counts are normalised rather than rejected: "-3" or "0" becomes 1 and "abc" becomes 5.
        // The field is rewritten so the user sees the value actually used. There is no upper
        // limit.
        if (parsedCount <= 0) {
          parsedCount = 1;
          countTxt.setText("1");
        } 
      }
      catch (NumberFormatException e) {
        parsedCount = 5;
        countTxt.setText("5");
      }
      // Copied into a final local so the worker lambda can capture it.
      final int maxCount = parsedCount;
      
      final Ayanamsa selectedAyanamsa = ayanamsaCmb.getItemAt(ayanamsaCmb.getSelectedIndex());

      final Planet planet = planetCmb.getItemAt(planetCmb.getSelectedIndex());
      // Passed as the motion flag to every position calculation of the found station and its
      // neighbours.
      final boolean withMotion = false;
      
      // Check that calculation isn't already in progress:
      if (calculationInProgress) return;

      final StationaryTime stationaryTime = StationaryTime.getInstance();
      final ZodiacFormatter zdf = ZodiacFormatter.SGN_DD_MM_SS_SSS_R;
      final NewAngleFormatter vaf = NewAngleFormatter.SIGNED_DDD_MM_SS_SSS;
      final AngleFormatter daf = AngleFormatter.LATITUDE_MM_SS;

      // Set on the event thread before the worker starts, so a second click is ignored until the
      // worker finishes.
      calculationInProgress = true;

      // Update GUI to show that calculation is in progress:
      this.textArea.setText("Beregner stationære positioner...");

      // Calculate stationary positions in separate thread:
      Thread t = new Thread(() -> {
        try {
          SwissEphemerisCalculator calculator = SwissEphemerisCalculator.getInstance();

          final ZonedDateTime startZdt = zdt;
          // jd is the search cursor; each loop pass starts from it and moves it forward.
          JulianDay jd = JulianDay.of(startZdt);
          int count = 0;

          // Display result:
          StringBuilder out = new StringBuilder();
          out.append(String.format("Stationære Planet Positioner%n"));
          out.append(String.format(" Tidspunkt: %s%n", zdt, selectedAyanamsa));
          out.append(String.format(" Center/Ayanamsa: %s/%s%n%n", centricity, selectedAyanamsa));
          // Column widths 8, 23, 17, 14 and 11 match the row formats below; each %-N.Ns pads and
          // truncates a value to exactly N characters.
          out.append(String.format("%-8.8s  %-23.23s  %-17.17s  %-14.14s  %-11.11s%n",
              "Planet", "Tidspunkt", "Position", "Hastighed", "Deklination"));

          // Find N stationary positions:
          while (count++ < maxCount) {
            // Find next stationary position:
            try {
              // Step past the start JD when an erratic velocity is identified:
              Zodiac zodiac = calculator.calculatePlanet(planet, jd, centricity, selectedAyanamsa, false);
              // The per-planet step is used twice: to push the cursor forward here and as the
              // offset for the before and after rows. The cast to long drops any fractional
              // seconds.
              final double erraticStepSeconds = stationaryTime.getErraticStepSeconds(planet);
              if (stationaryTime.isErraticVelocity(zodiac.angularVelocity)) {
                jd = jd.plusSeconds((long)erraticStepSeconds);
              }
              
              // Find end JD to use for stop of search for stationary planet position:
              final double fractionalDaysPerStepBase = 4;
              // The search window is 4 × 365 = 1460 days past the cursor and is clamped so it
              // never goes beyond JulianDay.MAX_VALUE.
              JulianDay jdTo = jd.plusFractionalDays(365.0 * fractionalDaysPerStepBase);
              if (jdTo.compareTo(JulianDay.MAX_VALUE) >= 0) {
                jdTo = JulianDay.MAX_VALUE;
              }

              // Find next stationary planet position:
              Result<JulianDay, Angle> nextResult = stationaryTime.nextStationaryTime(selectedAyanamsa, planet, jd, jdTo);

              // A null result means no station was found inside the window; "Not found." is
              // written and the loop ends early.
              if (nextResult != null) {
                // Stationary value found:
                out.append("\r\n");
                
                JulianDay jdStat = nextResult.getT();
                Zodiac zodiacStat = calculator.calculatePlanet(planet, jdStat, centricity, selectedAyanamsa, withMotion);
          
                // Before zero velocity time:
                final long stepMillis = (long)(erraticStepSeconds * 1_000.0);
                JulianDay beforeJd = jdStat.plusMillis(-stepMillis);
                // Times are shown in the user's zone as local date-times without offset, in the
                // form 2024-04-01T22:14:05.123.
                String beforeJdTxt = beforeJd
                    .toZonedDateTime(zone)
                    .toLocalDateTime()
                    .format(DateTimeFormatter.ISO_LOCAL_DATE_TIME);
                Zodiac beforeZodiac = calculator.calculatePlanet(planet, beforeJd, centricity, selectedAyanamsa, withMotion);
                // A value of exactly 0.0 is printed as N/A rather than formatted, for position,
                // velocity and declination alike.
                String beforeZodiacTxt = (beforeZodiac.zodiacAngle != 0.0) ? zdf.format(beforeZodiac) : "N/A";
                String beforeVelocityTxt = (beforeZodiac.angularVelocity != 0.0) ? vaf.format(Angle.of(beforeZodiac.angularVelocity)) : "N/A";
                String beforeDecinationTxt = (beforeZodiac.declinationAngle != 0.0) ? daf.format(beforeZodiac.declinationAngle) : "N/A";

                out.append(String.format("%-8.8s  %-23.23s  %-17.17s  %-14.14s  %-11.11s%n",
                    "  før", beforeJdTxt, beforeZodiacTxt, beforeVelocityTxt, beforeDecinationTxt));

                // At zero velocity time:
                String statJdTxt = jdStat
                    .toZonedDateTime(zone)
                    .toLocalDateTime()
                    .format(DateTimeFormatter.ISO_LOCAL_DATE_TIME);
                String statZodiacTxt = (zodiacStat.zodiacAngle != 0.0) ? zdf.format(zodiacStat) : "N/A";
                String statVelocityTxt = (zodiacStat.angularVelocity != 0.0) ? vaf.format(Angle.of(zodiacStat.angularVelocity)) : "N/A";
                String statDecinationTxt = (zodiacStat.declinationAngle != 0.0) ? daf.format(zodiacStat.declinationAngle) : "N/A";
                
                // The planet row uses Planet's string form, truncated to eight characters by the
                // format.
                out.append(String.format("%-8.8s  %-23.23s  %-17.17s  %-14.14s  %-11.11s%n",
                    planet, statJdTxt, statZodiacTxt, statVelocityTxt, statDecinationTxt));

                // After zero velocity time:
                JulianDay afterJd = jdStat.plusMillis(stepMillis);
                String afterJdTxt = afterJd
                    .toZonedDateTime(zone)
                    .toLocalDateTime()
                    .format(DateTimeFormatter.ISO_LOCAL_DATE_TIME);
                Zodiac afterZodiac = calculator.calculatePlanet(planet, afterJd, centricity, selectedAyanamsa, withMotion);
                String afterZodiacTxt = (afterZodiac.zodiacAngle != 0.0) ? zdf.format(afterZodiac) : "N/A";
                String afterVelocityTxt = (afterZodiac.angularVelocity != 0.0) ? vaf.format(Angle.of(afterZodiac.angularVelocity)) : "N/A";
                String afterDecinationTxt = (afterZodiac.declinationAngle != 0.0) ? daf.format(afterZodiac.declinationAngle) : "N/A";

                out.append(String.format("%-8.8s  %-23.23s  %-17.17s  %-14.14s  %-11.11s%n",
                    "  efter", afterJdTxt, afterZodiacTxt, afterVelocityTxt, afterDecinationTxt));

                // Calculate next Julian day to search from:
                jd = nextResult.getT().plusFractionalDays(1.0);
              }
              else {
                // No more stationary values found:
                out.append(String.format("%-17.17s  Not found.%n", planet));
                // Leaves the while loop, so fewer than maxCount stations may be listed.
                break;
              }
            }
            catch (Exception e) {
              // The failure message becomes a table line and the loop goes on; count was already
              // incremented, so there are still at most maxCount passes.
              out.append(String.format("%-17.17s  %s%n", planet, e.getMessage()));
            }
          }
          
          // Write results to text area:
          SwingUtilities.invokeLater(() -> {
            // Swing components are updated on the event thread, so the text is set inside
            // invokeLater. Zeroing the selection puts the caret at the start of the text.
            textArea.setText(out.toString());
            textArea.setSelectionStart(0);
            textArea.setSelectionEnd(0);
          });
        }
        finally {
          // Runs on the worker thread after the update has been queued and also when an exception
          // escapes the loop.
          calculationInProgress = false;
        }
      }, "Planet Stationary Positions Calculation");
      t.start();
    });
            
    // Find the max size for the dialog:
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // The dialog is capped at half the screen in each direction.
    int maxWidth  = screenSize.width  / 2;
    int maxHeight = screenSize.height / 2;
    
    // Initialize dialog size:
    pack();
    // pack sizes the dialog from its preferred size, largely the 20 × 85 text area; that size is
    // then clamped and the dialog centred.
    Dimension size = getSize();
    if (size.height > maxHeight) {
      size.height = maxHeight;
    }
    if (size.width > maxWidth) {
      size.width = maxWidth;
    }
    setSize(size);
    setLocation(
        (screenSize.width - getWidth()) / 2,
        (screenSize.height - getHeight()) / 2
        );
  }

  /**
   * Create the panel with the input fields and their labels.
   * @return the panel
   */
  private JPanel createPanel() {
    // The same pixel value is used for the outer margin and for the gaps between cells.
    final int PAD = 6;
    // makeCompactGrid needs the components added row by row, label then control, and rowCount must
    // equal the number of pairs added.
    JPanel panel = new JPanel(new SpringLayout());
    
    // Add controls:
    int rowCount = 0;
    // Date
    rowCount++;
    panel.add(new JLabel("Dato: "));
    panel.add(dateTxt);
    // Time
    rowCount++;
    panel.add(new JLabel("Tid: "));
    panel.add(timeTxt);
    // Zone
    rowCount++;
    panel.add(new JLabel("Zone: "));
    panel.add(zoneTxt);
    // Count: 
    rowCount++;
    panel.add(new JLabel("Antal: "));
    panel.add(countTxt);
    // Ayanamsa
    rowCount++;
    panel.add(new JLabel("Ayanamsa: "));
    panel.add(ayanamsaCmb);
      // Planet
    rowCount++;
    panel.add(new JLabel("Planet: "));
    panel.add(planetCmb);
    // Calculate
    rowCount++;
    panel.add(new JLabel("Beregn: "));
    panel.add(calculateBtn);
    
    // Lay out the panel.
    SpringUtilities.makeCompactGrid(
        panel,
        rowCount, 2,   //rows, cols
        PAD, PAD,      //initX, initY
        PAD, PAD       //xPad, yPad
    );
    
    return panel;
  }

  private Planet[] planetValues() {
    // EnumSet.copyOf makes a new set, so the removals below do not change the shared constant.
    // Iteration follows enum declaration order, which fixes the combo order and merges duplicates.
    EnumSet<Planet> planets = EnumSet.copyOf(Planet.ESOTERIC_PLANETS);
    planets.remove(Planet.SUN);
    planets.remove(Planet.MOON);
    planets.addAll(Planet.PLANET_TYPE_ASTEROIDS);
    // Removed after addAll, so it stays out even if the asteroid set contains it.
    planets.remove(Planet.PRIAPUS);
    List<Planet> l = new ArrayList<>(planets);
    Planet[] a = new Planet[l.size()];
    return l.toArray(a);
  }
  
  /**
   * Show dialog, waiting for modal dialog to close before returning.
   */
  public void showDialog() {
    // Because the dialog is modal, this call blocks until the dialog is closed.
    setVisible(true);
  }
}
