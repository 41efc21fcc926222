/*
 * Lets the user choose a period and lists the transit aspects that TransitAspectAnalysis finds
 * against the application's main radix chart. Date buttons open their own LocalDateDialog, and the
 * calculate button checks the range before starting a background thread. That thread fetches the
 * chart, converts both dates to Julian days, collects the analysis text and hands it to the event
 * thread for display. A flag blocks overlapping runs, and because closing only hides the window,
 * the same instance keeps its dates and last result when shown again.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.astro.calc.Calendar;
import dk.welbetia.liveHoroscope.astro.calc.JulianDay;
import dk.welbetia.liveHoroscope.astro.calc.TransitAspectAnalysis;
import dk.welbetia.liveHoroscope.astro.calc.chart.RadixChartCalculator;
import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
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

public class TransitRadixListDialog extends JDialog {
    private static final long serialVersionUID = 1L;

    private static final LocalTime localTime = LocalTime.of(0, 0);
    /**
     * The chosen dates are converted at midnight in this zone.
     */
    private static final ZoneId zone = ZoneId.of("Europe/Copenhagen");

    private final LocalDateDialog fromDateDialog;
    private final LocalDateDialog toDateDialog;

    private final JButton fromDateBtn = new JButton("");
    private final JButton toDateBtn   = new JButton("");

    private final JButton calculateBtn = new JButton("Beregn Radix Transitter");

    private final JTextArea textArea;

    /**
     * Written on the event thread and cleared by the worker in finally, so a failed run does not
     * leave the button locked.
     */
    private boolean calculationInProgress = false;

    public TransitRadixListDialog() {
        fromDateDialog = new LocalDateDialog(false); // Don't show text field.
        toDateDialog   = new LocalDateDialog(false);

        setModal(true);
        // Closing only hides the window, so dispose, and with it the release of the date dialogs,
        // runs only when it is called explicitly.
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        setTitle("Transit Radix Liste");
        setLayout(new BorderLayout());

        LocalDate localDate = LocalDate.now().withMonth(1).withDayOfMonth(1); // First day of year.
        fromDateDialog.setLocalDate(localDate, Calendar.GREGORIAN);
        // The default period runs from January 1 of this year to January 1 of the next.
        toDateDialog.setLocalDate(localDate.withYear(localDate.getYear()+1), Calendar.GREGORIAN);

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

        fromDateBtn.addActionListener(ev -> {
            Point fp = getLocation();
            Point bp = fromDateBtn.getLocation();
            // Offsets the date dialog from this dialog's screen position by the button's position
            // within its container, plus 10 pixels right and 40 down.
            fromDateDialog.setLocation(fp.x+bp.x+10, fp.y+bp.y+40);
            if (fromDateDialog.showDialog()) {
                fromDateBtn.setText(fromDateDialog.getLocalDate().toString());
            }
        });
        toDateBtn.addActionListener(ev -> {
            Point fp = getLocation();
            Point bp = toDateBtn.getLocation();
            toDateDialog.setLocation(fp.x+bp.x+10, fp.y+bp.y+40);
            if (toDateDialog.showDialog()) {
                toDateBtn.setText(toDateDialog.getLocalDate().toString());
            }
        });
        calculateBtn.addActionListener(ev -> {

            LocalDate fromDate = fromDateDialog.getLocalDate();
            LocalDate toDate   = toDateDialog.getLocalDate();

            // Refuses equal dates too, so any accepted period covers at least one day.
            if (toDate.compareTo(fromDate)<=0) {
                JOptionPane.showMessageDialog(this, "Fra dato skal være før Til dato", "Data Error", JOptionPane.ERROR_MESSAGE);
                return;
            }
            // Only whole years count: ten years and eleven months gives 10 and is accepted, and
            // eleven full years gives 11 and is refused.
            if (fromDate.until(toDate, ChronoUnit.YEARS)>10) {
                JOptionPane.showMessageDialog(this, "Periode må højst vare 10 år", "Data Error", JOptionPane.ERROR_MESSAGE);
                return;
            }

            // The range checks above run even during a calculation; only a second worker is
            // prevented.
            if (calculationInProgress)
                return;

            calculationInProgress = true;
            textArea.setText(new StringBuilder("Calculating ").append(fromDate).append(" - ").append(toDate).append("...").toString());
            Thread t = new Thread(() -> {
                try {
                    // The chart is read when the calculation runs, not when the dialog is built,
                    // so it reflects the current main radix document; if the content is not a
                    // RadixChartCalculator, the cast throws and the finally block still clears the
                    // flag.
                    RadixChartCalculator calculator = (RadixChartCalculator)LiveHoroscope.getInstance().getMainRadixChartCalculatorDocument().getContent();

                    JulianDay fromDay = JulianDay.of(ZonedDateTime.of(fromDate, localTime, zone));
                    JulianDay toDay   = JulianDay.of(ZonedDateTime.of(toDate, localTime, zone));

                    // The analysis gets the chart calculator together with the Julian days that
                    // start and end the period.
                    TransitAspectAnalysis analysis = new TransitAspectAnalysis(calculator, fromDay, toDay);

                    StringBuilder out = new StringBuilder();
                    analysis.displayTransits(out);
                    // The text area is updated through invokeLater because this code runs off the
                    // Swing event thread.
                    SwingUtilities.invokeLater(() -> textArea.setText(out.toString()));

                } finally {
                    calculationInProgress = false;
                }

            }, "Transit Radix Calculation");
            t.start();

        });

        // Size window to at most 1/3 of the screen and center it
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // For example, a 1920 by 1080 screen limits the window to 640 by 360.
        int maxWidth  = screenSize.width / 3;
        int maxHeight = screenSize.height / 3;

        // pack first establishes the preferred size that the checks below clamp.
        pack();

        Dimension size = getSize();
        if (size.height > maxHeight) size.height = maxHeight;
        if (size.width > maxWidth)   size.width = maxWidth;
        setSize(size);
        setLocation((screenSize.width  - getWidth()) / 2,
                    (screenSize.height - getHeight()) / 2);
    }

    private JPanel createButtonPanel() {
        JPanel panel = new JPanel(new SpringLayout());

        // Incremented once per label and component pair, so that makeCompactGrid receives the
        // right number of two-column rows.
        int rowCount = 0;

        rowCount += 1;
        panel.add(new JLabel("Fra dato: "));
        panel.add(fromDateBtn);

        rowCount += 1;
        panel.add(new JLabel("Til dato: "));
        panel.add(toDateBtn);

        rowCount += 1;
        panel.add(new JLabel("Beregn: "));
        panel.add(calculateBtn);

        //Lay out the panel.
        SpringUtilities.makeCompactGrid(panel,
                rowCount, 2,    //rows, cols
                6, 6,           //initX, initY
                6, 6);          //xPad, yPad

        return panel;
    }

    /**
     * The dialog is modal, so this returns only once the window is hidden or disposed.
     */
    public void showDialog() {
        setVisible(true);
    };

    @Override
    public void dispose() {
        // Releases the separately created date dialogs before this window itself.
        fromDateDialog.dispose();
        toDateDialog.dispose();
        super.dispose();
    }
}
