/*
 * A modal Swing dialog that collects a start date, time, zone, count, ayanamsa, centre and two
 * planets, then lists the next moments at which the two planets meet. The button listener parses
 * the inputs on the event thread and starts a worker thread. The worker walks
 * TransitMeeting.meetingIterable from the start Julian day and computes both planets' positions
 * with SwissEphemerisCalculator at each meeting. It builds a fixed-width table and hands it back
 * to the text area through invokeLater. The calculationInProgress flag is set before the worker
 * starts and cleared in its finally block, so clicks during a run return early.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.astro.calc.Angle;
import dk.welbetia.liveHoroscope.astro.calc.Ayanamsa;
import dk.welbetia.liveHoroscope.astro.calc.Centricity;
import dk.welbetia.liveHoroscope.astro.calc.JulianDay;
import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.calc.SwissEphemerisCalculator;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.calc.transit.TransitMeeting;
import dk.welbetia.liveHoroscope.astro.text.AngleFormatter;
import dk.welbetia.liveHoroscope.astro.text.NewAngleFormatter;
import dk.welbetia.liveHoroscope.astro.text.ZodiacFormatter;
import dk.welbetia.liveHoroscope.config.HoroscopeConfig;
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
import java.util.List;
import java.util.SortedSet;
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

public class TransitMeetingDialog extends JDialog {
  private static final long serialVersionUID = 1L;

  private final JTextField dateTxt = new JTextField("");
  private final JTextField timeTxt = new JTextField("");
  private final JTextField zoneTxt = new JTextField("");

  private final JTextField countTxt = new JTextField("");

  private final JComboBox<Ayanamsa> ayanamsaCmb = new JComboBox<>(Ayanamsa.values());
  private final JComboBox<Centricity> centricityCmb = new JComboBox<>(Centricity.values());

  /**
   * Choices for the first planet combo; the worker maps the combo's selected index back into this
   * array.
   */
  private final Planet[] planets1 = planetValues();
  private final JComboBox<Planet> planet1Fld = new JComboBox<>(planets1);

  /**
   * Built by the same call as planets1, so it holds the same planets in the same sorted order, and
   * an index from either combo picks the same planet from either array.
   */
  private final Planet[] planets2 = planetValues();
  private final JComboBox<Planet> planet2Fld = new JComboBox<>(planets1);

  private final JButton calculateBtn = new JButton("Beregn");

  private final JTextArea textArea;

  /**
   * Guards against overlapping runs. The event thread sets it and the worker thread clears it.
   */
  private boolean calculationInProgress = false;

  public TransitMeetingDialog() {
    setModal(true);
    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

    setTitle("Find Transit Møder");
    setLayout(new BorderLayout());

    // The defaults are the current local date and time, printed in the ISO forms that
    // LocalDate.parse and LocalTime.parse read back.
    LocalDate localDate = LocalDate.now();
    LocalTime localTime = LocalTime.now();
    dateTxt.setText(localDate.toString());
    dateTxt.setToolTipText("Dato i format: 1958-12-29");
    timeTxt.setText(localTime.toString());
    timeTxt.setToolTipText("Tid i format: 04:22:00.000");
    zoneTxt.setText("Europe/Copenhagen");
    zoneTxt.setToolTipText("Zone i format: Europe/Copenhagen  eller  +01:00");
    countTxt.setText("5");
    countTxt.setToolTipText("Antal møder der skal vises");

    JPanel buttonPnl = createPanel();
    add(buttonPnl, BorderLayout.NORTH);

    // Twenty rows by 85 columns. The monospaced font set below keeps the padded table columns
    // aligned.
    textArea = new JTextArea(20,85);
    textArea.setText("Klik på Beregn Positioner for at starte beregning.");
    textArea.setCaretPosition(0);
    textArea.setEditable(false);

    final Font font = textArea.getFont();
    textArea.setFont(new Font("Monospaced", Font.PLAIN, font.getSize()));

    final JScrollPane scrollPane = new JScrollPane(textArea);
    add(scrollPane, BorderLayout.CENTER);

    // Preselects the ayanamsa stored in the main horoscope configuration. The cast assumes that
    // document's content is a HoroscopeConfig.
    final Ayanamsa configAyanamsa = ((HoroscopeConfig) LiveHoroscope.getInstance().getMainHoroscopeConfigDoc().getContent()).getAyanamsa();
    ayanamsaCmb.setSelectedItem(configAyanamsa);

    planet1Fld.setSelectedItem(Planet.JUPITER);
    planet2Fld.setSelectedItem(Planet.PLUTO);

    // Each input is parsed in turn. The first failure shows a warning and returns before the flag
    // or the text area is touched.
    calculateBtn.addActionListener(ev->{

        final LocalDate date;
        try {
          date = LocalDate.parse(dateTxt.getText());
        } catch (Exception e) {
          JOptionPane.showMessageDialog(this, "Ugyldig Dato:\r\n  " + e.getMessage(), "Fejl i inddata", JOptionPane.WARNING_MESSAGE);
          return;
        }

        final LocalTime time;
        try {
          time = LocalTime.parse(timeTxt.getText());
        } catch (Exception e) {
          JOptionPane.showMessageDialog(this, "Ugyldig Tid:\r\n  " + e.getMessage(), "Fejl i inddata", JOptionPane.WARNING_MESSAGE);
          return;
        }

        final ZoneId zone;
        try {
          zone = ZoneId.of(zoneTxt.getText());
        } catch (Exception e) {
          JOptionPane.showMessageDialog(this, "Ugyldig Zone:\r\n  " + e.getMessage(), "Fejl i inddata", JOptionPane.WARNING_MESSAGE);
          return;
        }

        // A count that does not parse falls back to 5 and is written back into the field. For
        // example "abc" becomes 5, while " 7 " is trimmed and gives 7.
        int parsedCount;
        try {
          parsedCount = Integer.parseInt(countTxt.getText().trim(), 10);
        } catch (NumberFormatException e) {
          parsedCount = 5;
          countTxt.setText(Integer.toString(parsedCount));
        }
        final int maxCount = parsedCount;

        final Centricity centricity = centricityCmb.getItemAt(centricityCmb.getSelectedIndex());

        // Uses java.time's ZonedDateTime.of rules, so a local time inside a daylight-saving gap is
        // shifted forward by the gap's length.
        final ZonedDateTime zdt = ZonedDateTime.of(date, time, zone);
        final Ayanamsa ayanamsa = ayanamsaCmb.getItemAt(ayanamsaCmb.getSelectedIndex());

        // Passed to every position calculation. The speed column prints N/A whenever the returned
        // angular velocity is exactly 0.0.
        final boolean withMotion = false;
        
        // This check comes after parsing, so input errors are still reported while a run is
        // active.
        if (calculationInProgress) return;
        
        final ZodiacFormatter zdf = ZodiacFormatter.SGN_DD_MM_SS_SSS_R;
        final NewAngleFormatter vaf = NewAngleFormatter.SIGNED_DDD_MM_SS_SSS;
        final AngleFormatter daf = AngleFormatter.LATITUDE_MM_SS;

        // The flag is set on the event thread before the thread starts, so a second click that
        // arrives before the worker runs is already rejected.
        calculationInProgress = true;

        textArea.setText("Beregner planet positioner...");
        // The ephemeris search runs off the event thread so the dialog stays responsive.
        Thread t = new Thread(()->{

          try {
            final SwissEphemerisCalculator calculator = SwissEphemerisCalculator.getInstance();
            final JulianDay jd = JulianDay.of(zdt);
            StringBuilder out = new StringBuilder();

            Planet planet1 = planets1[planet1Fld.getSelectedIndex()];
            Planet planet2 = planets2[planet2Fld.getSelectedIndex()];
            
            out.append(String.format("Transit Møder%n"));
            out.append(String.format(" Tidspunkt: %s%n", zdt));
            out.append(String.format(" Planeter: %s/%s%n", planet1, planet2));
            out.append(String.format(" Center/Ayanamsa: %s/%s%n%n", centricity, ayanamsa));

            out.append(String.format("%-8.8s  %-23.23s  %-17.17s  %-14.14s  %-11.11s%n", "Planet", "Tidspunkt", "Position", "Hastighed", "Deklination"));
            
            // Yields meeting Julian days from the start day onward, with JulianDay.MAX_VALUE as
            // the bound. The loop ends on the count check below or when the iterable runs out.
            Iterable<JulianDay> it = TransitMeeting.meetingIterable(configAyanamsa, centricity, planet1, planet2, jd, JulianDay.MAX_VALUE);
            int meetingCount = 0;
            for (JulianDay meetingJd : it) {
              // A failed position calculation adds the exception message as a line and the loop
              // moves on to the next meeting. That meeting still counts toward the limit.
              try {
                Zodiac zodiac1 = calculator.calculatePlanet(planet1, meetingJd, centricity, ayanamsa, withMotion);
                Zodiac zodiac2 = calculator.calculatePlanet(planet2, meetingJd, centricity, ayanamsa, withMotion);

                out.append("\r\n");
                // The meeting time is shown in the chosen zone without an offset.
                // "2024-01-05T12:34:56.123" is exactly 23 characters, the width of the time
                // column.
                String jdTxt1 = meetingJd.toZonedDateTime(zone).toLocalDateTime().format(DateTimeFormatter.ISO_LOCAL_DATE_TIME);
                // An exact 0.0 value is shown as N/A instead of being formatted.
                String zodiacTxt1 = (zodiac1.zodiacAngle != 0.0) ? zdf.format(zodiac1) : "N/A";
                String velocityTxt1 = (zodiac1.angularVelocity != 0.0) ? vaf.format(Angle.of(zodiac1.angularVelocity)) : "N/A";
                String decinationTxt1 = (zodiac1.declinationAngle != 0.0) ? daf.format(zodiac1.declinationAngle) : "N/A";
                // Same pattern as the header, so each cell is padded or cut to 8, 23, 17, 14 and
                // 11 characters with two spaces between.
                out.append(String.format("%-8.8s  %-23.23s  %-17.17s  %-14.14s  %-11.11s%n", planet1, jdTxt1, zodiacTxt1, velocityTxt1, decinationTxt1));

                String jdTxt2 = meetingJd.toZonedDateTime(zone).toLocalDateTime().format(DateTimeFormatter.ISO_LOCAL_DATE_TIME);
                String zodiacTxt2 = (zodiac2.zodiacAngle != 0.0) ? zdf.format(zodiac2) : "N/A";
                String velocityTxt2 = (zodiac2.angularVelocity != 0.0) ? vaf.format(Angle.of(zodiac2.angularVelocity)) : "N/A";
                String decinationTxt2 = (zodiac2.declinationAngle != 0.0) ? daf.format(zodiac2.declinationAngle) : "N/A";
                out.append(String.format("%-8.8s  %-23.23s  %-17.17s  %-14.14s  %-11.11s%n", planet2, jdTxt2, zodiacTxt2, velocityTxt2, decinationTxt2));
              
              } catch (Exception e) {
                out.append(String.format("%s%n", e.getMessage()));
              }
              
              // Counted after the row is written, so a count of 0 or less still lists one meeting:
              // 1 >= 0 breaks.
              meetingCount += 1;
              if (meetingCount >= maxCount) break;
            }

            // Swing components are updated on the event thread. Setting the selection to 0..0
            // leaves nothing selected and places the caret at the top.
            SwingUtilities.invokeLater(()->{
              textArea.setText(out.toString());
              textArea.setSelectionStart(0);
              textArea.setSelectionEnd(0);
            });

          } finally {
            // Runs even if the calculation throws, so the button works again.
            calculationInProgress = false;
          }

        }, "Transit Meeting Calculation");

        t.start();

      });

    // The packed size is capped at half the screen in each direction, then the dialog is centred.
    // On a 1920x1080 screen the limit is 960x540.
    final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    int maxWidth = screenSize.width/2;
    int maxHeight = screenSize.height/2;
    
    pack();
    Dimension size = getSize();
    if (size.height > maxHeight) size.height = maxHeight;
    if (size.width > maxWidth) size.width = maxWidth;
    setSize(size);
    setLocation((screenSize.width-getWidth())/2, (screenSize.height-getHeight())/2);
  }
  
  /**
   * Adds label/field pairs row by row. rowCount must equal the number of pairs for
   * makeCompactGrid's 2-column grid, which uses 6-pixel offsets and gaps.
   */
  private JPanel createPanel() {
    final JPanel panel = new JPanel(new SpringLayout());
    int rowCount = 0;

    rowCount += 1;
    panel.add(new JLabel("Dato: "));
    panel.add(dateTxt);

    rowCount += 1;
    panel.add(new JLabel("Tid: "));
    panel.add(timeTxt);

    rowCount += 1;
    panel.add(new JLabel("Zone: "));
    panel.add(zoneTxt);

    rowCount += 1;
    panel.add(new JLabel("Antal: "));
    panel.add(countTxt);

    rowCount += 1;
    panel.add(new JLabel("Ayanamsa: "));
    panel.add(ayanamsaCmb);

    rowCount += 1;
    panel.add(new JLabel("Center: "));
    panel.add(centricityCmb);

    rowCount += 1;
    panel.add(new JLabel("Planet 1: "));
    panel.add(planet1Fld);

    rowCount += 1;
    panel.add(new JLabel("Planet 2: "));
    panel.add(planet2Fld);

    rowCount += 1;
    panel.add(new JLabel("Beregn: "));
    panel.add(calculateBtn);

    SpringUtilities.makeCompactGrid(panel, 
        rowCount, 2, 
        6, 6,
        6, 6);

    return panel;
  }

  /**
   * The TreeSet merges the esoteric planets and the asteroids, drops duplicates and sorts by
   * Planet's natural ordering. It then removes the Moon, Vulcan, Priapus and the inner planets.
   */
  private Planet[] planetValues() {
    SortedSet<Planet> v = new TreeSet<>();

    v.addAll(Planet.ESOTERIC_PLANETS);
    v.addAll(Planet.PLANET_TYPE_ASTEROIDS);
    v.remove(Planet.MOON);
    v.remove(Planet.VULCAN);
    v.remove(Planet.PRIAPUS);
    v.removeAll(Planet.INNER_PLANETS);

    List<Planet> l = new ArrayList<>(v);
    Planet[] a = new Planet[l.size()];
    return l.toArray(a);
  }

  /**
   * Because the dialog is modal, this call blocks until the dialog is closed.
   */
  public void showDialog() {
    setVisible(true);
  }

}
