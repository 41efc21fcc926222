/*
 * Shows a non-modal, always-on-top window where the user enters a year and presses a button to
 * have the aspect bars panel calculate that year. The button handler parses the year and passes it
 * to the panel. It then starts a polling loop that checks every 200 ms whether the panel is still
 * calculating and queues a repaint on each round. The window is packed, capped to a third of the
 * screen width and half its height, and centred.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.gui.panel.OneYearForecastAspectBarsPanel;
import dk.welbetia.liveHoroscope.gui.util.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.time.LocalDate;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;

public class OneYearForecastAspectBarsDialog extends JDialog {
    private static final long serialVersionUID = 1L;
    
    /**
     * Static, so every instance of this dialog shares it and a newly opened dialog starts from the
     * year last entered; the first value is the current year.
     */
    private static int year = LocalDate.now().getYear();
    
    private final JTextField yearFld = new JTextField(Integer.toString(year));
    private final JButton calculateBtn = new JButton("Aspekter for 1 år");

    private final OneYearForecastAspectBarsPanel oneYearForecastAspectBarsPanel;

    /**
     * Only the button handler changes this flag: it is set just before setYear and cleared in the
     * finally block right after.
     */
    private boolean calculationInProgress = false;

    public OneYearForecastAspectBarsDialog() {
        setModalityType(Dialog.ModalityType.MODELESS);
        setAlwaysOnTop(true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setTitle("1 år prognose aspekter");
        
        setLayout(new BorderLayout());

        oneYearForecastAspectBarsPanel = new OneYearForecastAspectBarsPanel();
        final JPanel buttonPnl = createButtonPanel();
        add(buttonPnl, BorderLayout.NORTH);
        
        final JScrollPane scrollPane = new JScrollPane(oneYearForecastAspectBarsPanel);
        add(scrollPane, BorderLayout.CENTER);
        
        calculateBtn.addActionListener( ev -> {
            // Integer.parseInt throws NumberFormatException on text such as "" or "20x4", which
            // ends the handler before the panel or the static year is touched.
            year = Integer.parseInt(yearFld.getText());
            if (calculationInProgress)
                return;
            calculationInProgress = true;
            try {
                oneYearForecastAspectBarsPanel.setYear(year);
            } finally {
                calculationInProgress = false;
            }
            // Called after setYear returns, so polling goes on only if the panel reports it is
            // still calculating at that point.
            waitForCalculationToComplete();
        });
        
        final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        final int maxWidth = screenSize.width / 3;
        final int maxHeight = screenSize.height / 2;
        pack();
        Dimension size = getSize();
        if (size.height > maxHeight)
            size.height = maxHeight;
        if (size.width > maxWidth)
            size.width = maxWidth;
        // The 10 pixels are added after the cap, so a 1920-pixel-wide screen gives a cap of 640
        // and a final width of 650.
        size.width += 10; // Add space for v-scrollbar
        setSize(size);
        // Centres the window using the size just set: on a 1920x1080 screen a 650x540 window is
        // placed at (635, 270).
        setLocation( ( screenSize.width - getWidth() ) / 2, ( screenSize.height - getHeight() ) / 2);
    }

    /**
     * Queues a repaint and invalidate on the event thread, then, if the panel is still
     * calculating, starts a new thread that sleeps 200 ms and calls this method again. Each round
     * creates one short-lived thread. The chain stops at the first check where isCalculating is
     * false. An interrupt only cuts one wait short.
     */
    private void waitForCalculationToComplete() {
        SwingUtilities.invokeLater( () -> {
            repaint();
            invalidate();
        });
        if (oneYearForecastAspectBarsPanel.isCalculating()) {
            final Thread t = new Thread( () -> {
                try { 
                    Thread.sleep(200); 
                } catch(InterruptedException ignore) {}
                waitForCalculationToComplete();
            }, "OneYearForecastAspectBarsDialog#waitForCalculation");
            t.start();
        }
    }
    
    private JPanel createButtonPanel() {
        final JPanel panel = new JPanel(new SpringLayout());
        int rowCount = 0;
        
        rowCount++;
        panel.add(new JLabel("År: "));
        panel.add(yearFld);

        rowCount++;
        panel.add(new JLabel("Beregn: "));
        panel.add(calculateBtn);
        
        // rowCount must be raised once per label/field pair added above, since the grid is built
        // as rowCount rows by two columns.
        SpringUtilities.makeCompactGrid(panel, rowCount, 2, 6, 6, 6, 6);
        return panel;
    }
    
    /**
     * The dialog is modeless, so this returns as soon as the window is shown.
     */
    public void showDialog() {
        setVisible(true); 
    }

}
