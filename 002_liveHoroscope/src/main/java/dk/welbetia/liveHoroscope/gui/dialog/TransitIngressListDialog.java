package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.astro.calc.Calendar;
import dk.welbetia.liveHoroscope.astro.calc.JulianDay;
import dk.welbetia.liveHoroscope.astro.calc.transit.TransitIngressFinder;
import dk.welbetia.liveHoroscope.gui.util.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;

/**
 * Transit Ingress List dialog for displaying all Ingress transits between two dates.
 */
public class TransitIngressListDialog extends JDialog {

  private static final long serialVersionUID = 1L;

  /**
   * Every date is converted at midnight in this fixed zone, whatever the user's own zone is.
   */
  private static final LocalTime localTime = LocalTime.of(0, 0);
  private static final ZoneId zone = ZoneId.of("Europe/Copenhagen");
  
  private final LocalDateDialog fromDateDialog = new LocalDateDialog(false);
  private final LocalDateDialog toDateDialog = new LocalDateDialog(false);
  private final JButton fromDateBtn = new JButton("");
  private final JButton toDateBtn = new JButton("");
  private final JButton calculateBtn = new JButton("Beregn Ingress Transitter");
  private final JTextArea textArea;
  
  private boolean calculationInProgress = false;
  
  /**
   * Construct the Transit Ingress List dialog.
   */
  public TransitIngressListDialog() {
    
    setModal(true);
    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    setTitle("Transit Ingress Liste");
    setLayout(new BorderLayout());
    
    LocalDate localDate = LocalDate.now()
        .withMonth(1)
        .withDayOfMonth(1);
    fromDateDialog.setLocalDate(localDate, Calendar.GREGORIAN);
    // The default range runs from 1 January of the current year to 1 January of the next year.
    toDateDialog.setLocalDate(localDate.withYear(localDate.getYear() + 1), Calendar.GREGORIAN);
    // The button captions mirror the dates held by the date dialogs.
    fromDateBtn.setText(fromDateDialog.getLocalDate().toString());
    toDateBtn.setText(toDateDialog.getLocalDate().toString());

    JPanel buttonPnl = createButtonPanel();
    add(buttonPnl, BorderLayout.NORTH);
    
    textArea = new JTextArea(15, 30);
    textArea.setText("Klik på Beregn Radix Transitter for at starte beregning.");
    textArea.setCaretPosition(0);
    textArea.setEditable(false);
    
    JScrollPane scrollPane = new JScrollPane(textArea);
    add(scrollPane, BorderLayout.CENTER);
    
    // From date button action:
    fromDateBtn.addActionListener(ev -> {
      // Set the dialog position relative to the parent window:
      Point fp = getLocation();
      // The button location is relative to its parent panel. Adding it to the dialog's screen
      // position therefore only approximates the button's position on screen, and the 10/40
      // offsets shift the date dialog down and right of it.
      Point bp = fromDateBtn.getLocation();
      fromDateDialog.setLocation(
          fp.x + bp.x + 10,
          fp.y + bp.y + 40);
      // The caption changes only when the date dialog returns true; otherwise the earlier date is
      // kept.
      if (fromDateDialog.showDialog()) {
        fromDateBtn.setText(fromDateDialog.getLocalDate().toString());
      }
    }
    );

    // To date button action:
    toDateBtn.addActionListener(ev -> {
      // Set the dialog position relative to the parent window:
      Point fp = getLocation();
      Point bp = toDateBtn.getLocation();
      toDateDialog.setLocation(
          fp.x + bp.x + 10,
          fp.y + bp.y + 40);
      if (toDateDialog.showDialog()) {
        toDateBtn.setText(toDateDialog.getLocalDate().toString());
      }
    }
    );
    
    // Calculate transits (in separate thread):
    calculateBtn.addActionListener(ev -> {
      LocalDate fromDate = fromDateDialog.getLocalDate();
      LocalDate toDate   = toDateDialog.getLocalDate();
      
      // The range must be non-empty: an equal from and to date is rejected.
      if (toDate.compareTo(fromDate) <= 0) {
        JOptionPane.showMessageDialog(this, "Fra dato skal være før Til dato", "Data Error", JOptionPane.ERROR_MESSAGE);
        return;
      }
      
      // Only whole years are counted. For example, 2020-01-01 to 2030-12-31 counts as 10 and is
      // accepted, while 2020-01-01 to 2031-01-01 counts as 11 and is rejected.
      if (fromDate.until(toDate, ChronoUnit.YEARS) > 10) {
        JOptionPane.showMessageDialog(this, "Periode må højst vare 10 år", "Data Error", JOptionPane.ERROR_MESSAGE);
        return;
      }
      
      // Check that calculation isn't already in progress:
      if (calculationInProgress) return;
      // Set on the event thread before the worker starts and cleared in its finally block, so
      // repeated clicks during a run are ignored.
      calculationInProgress = true;

      // Update GUI to show that calculation is in progress:
      this.textArea.setText("Calculating " + fromDate + " - " + toDate + "...");

      // Calculate transits in separate thread:
      Thread t = new Thread(() -> {
        try {
          JulianDay fromDay = JulianDay.of(ZonedDateTime.of(fromDate, localTime, zone));
          JulianDay toDay = JulianDay.of(ZonedDateTime.of(toDate, localTime, zone));
          
          TransitIngressFinder finder = new TransitIngressFinder(fromDay, toDay);
          
          // Display transit result:
          StringBuilder out = new StringBuilder();
          finder.displayTransits(out);
  
          // Write position result to text area:
          SwingUtilities.invokeLater(() -> {
            textArea.setText(out.toString());
          });
        }
        finally {
          // Cleared even when the calculation throws, so a later click can start a new run.
          calculationInProgress = false;
        }
      }, "Transit Ingress Calculation");
      t.start();
    });

    // Find the max size for the dialog:
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // This dialog is capped at a third of the screen in each dimension before it is centred.
    int maxWidth  = screenSize.width  / 3;
    int maxHeight = screenSize.height / 3;
    
    // Initialize dialog size:
    pack();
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
   * Create the button panel with the date buttons, the calculate button and their labels.
   * @return the panel
   */
  private JPanel createButtonPanel() {
    final int PAD = 6;
    JPanel panel = new JPanel(new SpringLayout());
    
    // Add controls:
    int rowCount = 0;
    // from date
    rowCount++;
    panel.add(new JLabel("Fra dato: "));
    panel.add(fromDateBtn);
    // to date
    rowCount++;
    panel.add(new JLabel("Til dato: "));
    panel.add(toDateBtn);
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
  
  /**
   * Show dialog, waiting for modal dialog to close before returning.
   */
  public void showDialog() {
    setVisible(true);
  }
  
  /**
   * The two date dialogs are kept for this dialog's lifetime and reused on every click, so they
   * are disposed here together with it.
   */
  @Override
  public void dispose() {
    fromDateDialog.dispose();
    toDateDialog.dispose();
    super.dispose();
  }
}
