/*
 * Shows a modal Swing dialog that lists the next moments two chosen planets form one of a chosen
 * set of aspects, counted from a given date, time and zone. The constructor builds the input grid
 * through createPanel, wires the aspect chooser and the calculate button, and then sizes and
 * centres the window. Pressing calculate validates the input on the event thread. It then starts a
 * worker thread that walks TransitSynode.synodeIterable, asks SwissEphemerisCalculator for both
 * planets at each hit, and builds a text table. The result returns to the text area through
 * SwingUtilities.invokeLater, and the calculationInProgress flag is checked before a new run
 * starts.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.astro.calc.Angle;
import dk.welbetia.liveHoroscope.astro.calc.Ayanamsa;
import dk.welbetia.liveHoroscope.astro.calc.Centricity;
import dk.welbetia.liveHoroscope.astro.calc.JulianDay;
import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.calc.SwissEphemerisCalculator;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.calc.transit.TransitSynode;
import dk.welbetia.liveHoroscope.astro.model.aspect.AspectKind;
import dk.welbetia.liveHoroscope.astro.text.AngleFormatter;
import dk.welbetia.liveHoroscope.astro.text.NanoAngleFormatter;
import dk.welbetia.liveHoroscope.astro.text.ZodiacFormatter;
import dk.welbetia.liveHoroscope.config.HoroscopeConfig;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.util.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.MouseInfo;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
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

public class TransitSynodeDialog extends JDialog
{
  private static final long serialVersionUID = 1L;

  private final JTextField dateTxt = new JTextField("");
  private final JTextField timeTxt = new JTextField("");
  private final JTextField zoneTxt = new JTextField("");
  private final JTextField countTxt =new JTextField("");

  private final JComboBox<Ayanamsa> ayanamsaCmb = new JComboBox<>(Ayanamsa.values());
  private final JComboBox<Centricity> centricityCmb = new JComboBox<>(Centricity.values());

  /**
   * Each combo box has its own array, because the calculate listener maps a combo's selected index
   * back into that array; the array must keep the order it was given to its combo.
   */
  private final Planet[] planets1 = planetValues();
  private final JComboBox<Planet> planet1Fld = new JComboBox<>(planets1);
  private final Planet[] planets2 = planetValues();
  private final JComboBox<Planet> planet2Fld = new JComboBox<>(planets2);

  /**
   * allAspectKinds is the full choice offered to the chooser, while aspectKinds holds the current
   * selection; the worker thread reads aspectKinds both for the header and for the synode search.
   */
  private final Set<AspectKind> allAspectKinds = EnumSet.allOf(AspectKind.class);
  private final Set<AspectKind> aspectKinds = EnumSet.noneOf(AspectKind.class);
  private final JButton aspectsBtn = new JButton("Indstil aspekter");
  private final JButton calculateBtn = new JButton("Beregn");

  private final JTextArea textArea;
  /**
   * Set to true on the event thread just before the worker starts, and cleared in the worker's
   * finally block.
   */
  private boolean calculationInProgress = false;

  public TransitSynodeDialog()
  {
    setModal(true);
    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Find Transit Synoder");

    setLayout(new BorderLayout());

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

    // The selection starts as opposition only, and the button label shows the set's toString.
    aspectKinds.add(AspectKind.OPPOSITION);
    aspectsBtn.addActionListener((ActionEvent ev) ->
    {
      AspectKindsChooserDialog dlg = new AspectKindsChooserDialog(allAspectKinds);
      dlg.setLocation(MouseInfo.getPointerInfo().getLocation());
      // The chooser gets the current selection; only when it returns true is the set cleared and
      // refilled in place, so the final EnumSet field keeps its identity.
      if (dlg.showDialog(aspectKinds))
      {
        aspectKinds.clear();
        aspectKinds.addAll(dlg.getSelectedAspectKinds());
        aspectsBtn.setText(aspectKinds.toString());
      }
    });
    aspectsBtn.setText(aspectKinds.toString());

    planet1Fld.setSelectedItem(Planet.SUN);
    planet2Fld.setSelectedItem(Planet.MOON);

    // The text area is 20 rows by 85 columns, and its font is switched to monospaced at the same
    // size so the fixed-width columns of the result table line up.
    textArea = new JTextArea(20, 85);
    textArea.setText("Klik på Beregn Positioner for at starte beregning.");
    textArea.setCaretPosition(0);
    textArea.setEditable(false);
    Font font = textArea.getFont();
    textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, font.getSize()));
    JScrollPane scrollPane = new JScrollPane(textArea);
    add(scrollPane, BorderLayout.CENTER);

    // The ayanamsa box starts on the value from the main horoscope configuration.
    HoroscopeConfig horoscopeConfig = LiveHoroscope.getInstance().getMainHoroscopeConfigDoc().getContent();
    Ayanamsa configAyanamsa = horoscopeConfig.getAyanamsa();
    ayanamsaCmb.setSelectedItem(configAyanamsa);

    // Date, time and zone are parsed in that order; the first failure shows a warning naming the
    // field and returns before anything is calculated.
    calculateBtn.addActionListener(ev ->
    {
      LocalDate date;
      try
      {
        date = LocalDate.parse(dateTxt.getText());
      } catch (Exception e)
      {
        String message = "Ugyldig Dato:\r\n  " + e.getMessage();
        JOptionPane.showMessageDialog(this, message, "Fejl i inddata",
          JOptionPane.WARNING_MESSAGE);
        return;
      }

      LocalTime time;
      try
      {
        time = LocalTime.parse(timeTxt.getText());
      } catch (Exception e)
      {
        String message = "Ugyldig Tid:\r\n  " + e.getMessage();
        JOptionPane.showMessageDialog(this, message, "Fejl i inddata",
          JOptionPane.WARNING_MESSAGE);
        return;
      }

      ZoneId zone;
      try
      {
        zone = ZoneId.of(zoneTxt.getText());
      } catch (Exception e)
      {
        String message = "Ugyldig Zone:\r\n  " + e.getMessage();
        JOptionPane.showMessageDialog(this, message, "Fejl i inddata",
          JOptionPane.WARNING_MESSAGE);
        return;
      }

      int parsedCount;
      try
      {
        // Text that does not parse, such as "abc", falls back to 5 and is written back to the
        // field. A parsed 0 or a negative value still yields one meeting, because the loop
        // compares only after its first increment.
        parsedCount = Integer.parseInt(countTxt.getText().trim(), 10);
      } catch (NumberFormatException e)
      {
        parsedCount = 5;
        countTxt.setText(Integer.toString(parsedCount));
      }
      final int maxCount = parsedCount;

      Centricity centricity = centricityCmb.getItemAt(centricityCmb.getSelectedIndex());

      // The planets are looked up by selected index in the arrays that back the combos, not
      // through getSelectedItem.
      Planet planet1 = planets1[planet1Fld.getSelectedIndex()];
      Planet planet2 = planets2[planet2Fld.getSelectedIndex()];
      // The same planet in both boxes is rejected with an error dialog.
      if (planet1.equals(planet2))
      {
        String message = "Ugyldig planet kombination";
        JOptionPane.showMessageDialog(this, message, "Fejl i inddata",
          JOptionPane.ERROR_MESSAGE);
        return;
      }
      final ZonedDateTime zdt = ZonedDateTime.of(date, time, zone);

      Ayanamsa ayanamsa = ayanamsaCmb.getItemAt(ayanamsaCmb.getSelectedIndex());

      /*
       * This time consuming task is run in its own thread...
       */
      if (calculationInProgress) return;

      // The formatters are captured as finals here, so the worker lambda can use them.
      final ZodiacFormatter zdf = ZodiacFormatter.SGN_DD_MM_SS_SSS_R;
      final NanoAngleFormatter vaf = NanoAngleFormatter.SIGNED_DDD_MM_SS_SSS;
      final AngleFormatter daf = AngleFormatter.LATITUDE_MM_SS;
      // The flag and the placeholder text are set before the thread starts, so a second click
      // during the run returns at the check above.
      calculationInProgress = true;
      textArea.setText("Beregner planet positioner...");
      // The worker builds all its output in a local StringBuilder and touches Swing only through
      // invokeLater at the end.
      Thread t = new Thread(() ->
      {
        try
        {
          SwissEphemerisCalculator calculator = SwissEphemerisCalculator.getInstance();
          JulianDay jd = JulianDay.of(zdt);

          StringBuilder out = new StringBuilder();
          out.append(String.format("Transit Synoder%n"));
          out.append(String.format(" Tidspunkt: %s%n", zdt));
          out.append(String.format(" Planeter: %s/%s%n", planet1, planet2));
          out.append(String.format(" Aspekter: %s%n", aspectKinds));
          out.append(String.format(" Center/Ayanamsa: %s/%s%n%n",
            centricity, ayanamsa));
          out.append(String.format("%-8.8s  %-6.6s  %-23.23s  %-17.17s"
            + "  %-14.14s  %-11.11s%n",
            "Planet", "Aspekt", "Tidspunkt", "Position", "Hastighed", "Deklination"));

          // The search has JulianDay.MAX_VALUE as its upper bound, so the loop ends through the
          // maxCount break or when the iterable runs out.
          Iterable<JulianDay> it = TransitSynode.synodeIterable(ayanamsa, centricity, planet1, planet2,
            aspectKinds, jd, JulianDay.MAX_VALUE);
          int meetingCount = 0;
          for (JulianDay meetingJd : it)
          {
            // If one meeting fails, its exception message is added as a line and the loop goes on;
            // the failed meeting still counts toward maxCount.
            try
            {
              Zodiac zodiac1 = calculator.calculatePlanet(planet1, meetingJd, centricity, ayanamsa);
              Zodiac zodiac2 = calculator.calculatePlanet(planet2, meetingJd, centricity, ayanamsa);
              Angle aspectAngle = zodiac1.angleTo(zodiac2);
              // The angle from planet 1 to planet 2 is classified with AspectKind.of, using the
              // fixed argument 2.0.
              AspectKind ak = AspectKind.of(aspectAngle, 2.0);
              // Conjunction and opposition get a blank. Every other aspect gets '-' when
              // signedAngle is negative and '+' otherwise, so a signedAngle of -90.0 prints '-'
              // before the aspect name.
              char sign = switch (ak)
              {
                case CONJUNCTION, OPPOSITION -> ' ';
                default ->
                  (aspectAngle.signedAngle < 0.0) ? '-' : '+';
              };
              out.append("\r\n");

              String jdTxt = meetingJd.toZonedDateTime(zone).toLocalDateTime()
                .format(DateTimeFormatter.ISO_LOCAL_DATE_TIME);
              // A value of exactly 0.0 is printed as N/A rather than formatted.
              String zodiacTxt = (zodiac1.zodiacAngle != 0.0) ?
                zdf.format(zodiac1) : "N/A";
              String velocityTxt = (zodiac1.angularVelocity != 0.0) ?
                vaf.format(Angle.of(zodiac1.angularVelocity)) : "N/A";
              String decinationTxt = (zodiac1.declinationAngle != 0.0) ?
                daf.format(zodiac1.declinationAngle) : "N/A";
              // Each %-N.Ns both pads and truncates to N characters; the sign and a 4-character
              // aspect name share one column, which keeps the rows aligned under the header.
              out.append(String.format("%-8.8s  %c%-4.4s"
                + "   %-23.23s  %-17.17s  %-14.14s  %-11.11s%n",
                planet1, sign, ak,
                jdTxt, zodiacTxt, velocityTxt, decinationTxt));
              // The second row, for planet 2, repeats the same timestamp and leaves the sign and
              // aspect columns blank.
              jdTxt = meetingJd.toZonedDateTime(zone).toLocalDateTime()
                .format(DateTimeFormatter.ISO_LOCAL_DATE_TIME);
              zodiacTxt = (zodiac2.zodiacAngle != 0.0) ?
                zdf.format(zodiac2) : "N/A";
              velocityTxt = (zodiac2.angularVelocity != 0.0) ?
                vaf.format(Angle.of(zodiac2.angularVelocity)) : "N/A";
              decinationTxt = (zodiac2.declinationAngle != 0.0) ?
                daf.format(zodiac2.declinationAngle) : "N/A";
              out.append(String.format("%-8.8s  %c%-4.4s"
                + "   %-23.23s  %-17.17s  %-14.14s  %-11.11s%n",
                planet2, ' ', "",
                jdTxt, zodiacTxt, velocityTxt, decinationTxt));
            } catch (Exception e)
            {
              out.append(String.format("%s%n", e.getMessage()));
            }
            // The count is increased before the comparison: with maxCount 5, the loop breaks right
            // after the fifth meeting, failed ones included.
            if (++meetingCount >= maxCount) break;
          }
          // The finished text replaces the placeholder on the event thread, and both selection
          // ends are set to 0 so the view starts at the top.
          SwingUtilities.invokeLater(() ->
          {
            textArea.setText(out.toString());
            textArea.setSelectionStart(0);
            textArea.setSelectionEnd(0);
          });
        } finally
        {
          // The finally block clears the flag even when an exception leaves the worker early.
          calculationInProgress = false;
        }
      }, "Transit Synode Calculation");
      t.start();
    });

    // After pack, the dialog is limited to half the screen in each dimension and then centred; on
    // a 1920x1080 screen the limit is 960x540.
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    final int maxWidth = screenSize.width / 2;
    final int maxHeight = screenSize.height / 2;
    pack();
    Dimension size = getSize();
    if (size.height > maxHeight) size.height = maxHeight;
    if (size.width > maxWidth) size.width = maxWidth;
    setSize(size);
    setLocation(
      (screenSize.width - getWidth()) / 2,
      (screenSize.height - getHeight()) / 2);
  }

  /**
   * Each row is one label plus one component. rowCount has to match the number of pairs added, or
   * makeCompactGrid gets a wrong row count for its two-column grid.
   */
  private JPanel createPanel()
  {
    JPanel panel = new JPanel(new SpringLayout());

    int rowCount = 0;

    // Date
    ++rowCount;
    panel.add(new JLabel("Dato: "));
    panel.add(dateTxt);
    // Time
    ++rowCount;
    panel.add(new JLabel("Tid: "));
    panel.add(timeTxt);
    // Zone
    ++rowCount;
    panel.add(new JLabel("Zone: "));
    panel.add(zoneTxt);
    // Hits
    ++rowCount;
    panel.add(new JLabel("Antal: "));
    panel.add(countTxt);
    // Ayanamsa
    ++rowCount;
    panel.add(new JLabel("Ayanamsa: "));
    panel.add(ayanamsaCmb);
    // Centricity
    ++rowCount;
    panel.add(new JLabel("Center: "));
    panel.add(centricityCmb);
    // Planet 1
    ++rowCount;
    panel.add(new JLabel("Planet 1: "));
    panel.add(planet1Fld);
    // Planet 2
    ++rowCount;
    panel.add(new JLabel("Planet 2: "));
    panel.add(planet2Fld);
    // Aspects
    ++rowCount;
    panel.add(new JLabel("Aspekter: "));
    panel.add(aspectsBtn);
    // Calculate button
    ++rowCount;
    panel.add(new JLabel("Beregn: "));
    panel.add(calculateBtn);

    SpringUtilities.makeCompactGrid(panel, rowCount, 2, 6, 6, 6, 6);
    return panel;
  }

  /**
   * The TreeSet merges the two planet collections, drops any planet found in both, and orders them
   * by Planet's natural ordering; each call returns a new array.
   */
  private Planet[] planetValues()
  {
    SortedSet<Planet> values = new TreeSet<>();
    values.addAll(Planet.ESOTERIC_PLANETS);
    values.addAll(Planet.PLANET_TYPE_ASTEROIDS);
    List<Planet> list = new ArrayList<>(values);
    Planet[] array = new Planet[list.size()];
    return list.toArray(array);
  }

  /**
   * Because the dialog is modal, setVisible(true) blocks the caller until the dialog is closed.
   */
  public void showDialog()
  {
    setVisible(true);
  }
}
