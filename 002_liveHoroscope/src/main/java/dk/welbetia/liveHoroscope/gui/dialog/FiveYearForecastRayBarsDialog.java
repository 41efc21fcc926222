/*
 * Shows FiveYearForecastRayBarsPanel in a modeless, always-on-top dialog with a year field and a
 * button. A click stores the year, passes it to the panel's setYear, and then polls the panel's
 * isCalculating every 200 ms from short-lived threads. Each poll posts a repaint to the event
 * thread, and polling stops once the panel reports that it is done.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.config.HoroscopeConfig;
import dk.welbetia.liveHoroscope.gui.document.Document;
import dk.welbetia.liveHoroscope.gui.panel.FiveYearForecastRayBarsPanel;
import dk.welbetia.liveHoroscope.gui.util.SpringUtilities;

import java.awt.BorderLayout;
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
import javax.swing.WindowConstants;

public class FiveYearForecastRayBarsDialog extends JDialog {

  private static final long serialVersionUID = 1L;
  
  /**
   * This is static, so it is shared by every instance and a new dialog opens with the last year
   * used. It starts at the current year when the class loads.
   */
  private static int year = LocalDate.now().getYear();

  private final JTextField yearFld = new JTextField(Integer.toString(year));
  private final JButton calculateBtn = new JButton("Stråle Triangler for fem år");
  
  private final FiveYearForecastRayBarsPanel fiveYearForecastRayBarsPanel;

  private boolean calculationInProgress = false;
  
  public FiveYearForecastRayBarsDialog(
      Document<RadixData> radixDataDocument, 
      Document<HoroscopeConfig> horoscopeConfigDocument
  ) {
    setModalityType(ModalityType.MODELESS);
    setAlwaysOnTop(true);
    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Prognose Stråle Triangler");
    setLayout(new BorderLayout());
    
    fiveYearForecastRayBarsPanel = new FiveYearForecastRayBarsPanel(radixDataDocument, horoscopeConfigDocument);
    
    JPanel buttonPnl = createButtonPanel();
    add(buttonPnl, BorderLayout.NORTH);
    
    JScrollPane scrollPane = new JScrollPane(fiveYearForecastRayBarsPanel);
    add(scrollPane, BorderLayout.CENTER);
    
    calculateBtn.addActionListener(ev -> {
      // The year is stored before the in-progress check. Non-numeric text makes parseInt throw
      // before anything is stored or passed to the panel.
      year = Integer.parseInt(yearFld.getText());

      if (calculationInProgress) return;
      calculationInProgress = true;
      try {
        fiveYearForecastRayBarsPanel.setYear(year);
      } finally {
        // The flag is cleared as soon as setYear returns or throws. Any longer calculation is
        // tracked by isCalculating instead.
        calculationInProgress = false;
      }
      waitForCalculationToComplete();
    });

    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // The width is capped at a third of the screen and the height at half. The 10 pixels are added
    // after the cap, so the final width can exceed a third by 10.
    int maxWidth = screenSize.width / 3;
    int maxHeight = screenSize.height / 2;
    pack();
    Dimension size = getSize();
    if (size.height > maxHeight) size.height = maxHeight;
    if (size.width > maxWidth) size.width = maxWidth;
    size.width += 10; // a little extra width
    setSize(size);
    setLocation(
        (screenSize.width - getWidth()) / 2, 
        (screenSize.height - getHeight()) / 2
    );
  }
  
  /**
   * Each call posts a repaint and invalidate. If the panel is still calculating, it starts a
   * thread that sleeps 200 ms and calls this method again. That gives roughly one repaint per 200
   * ms, plus one final repaint after the calculation ends. An interrupt only shortens the sleep.
   */
  private void waitForCalculationToComplete() {
    SwingUtilities.invokeLater(() -> {
      repaint();
      invalidate();
    });
    if (fiveYearForecastRayBarsPanel.isCalculating()) {
      Thread t = new Thread(() -> {
        try {
          Thread.sleep(200);
        } catch (InterruptedException e) {}
        waitForCalculationToComplete();
      }, "OneYearForecastRayBarsDialog#waitForCalculation");
      t.start();
    }
  }
  
  private JPanel createButtonPanel() {
    JPanel panel = new JPanel(new SpringLayout());
    int rowCount = 0;

    rowCount++;
    panel.add(new JLabel("År: "));
    panel.add(yearFld);

    rowCount++;
    panel.add(new JLabel("Beregn: "));
    panel.add(calculateBtn);

    SpringUtilities.makeCompactGrid(panel, rowCount, 2, 6, 6, 6, 6);
    return panel;
  }

  public void showDialog() {
    setVisible(true);
  }
}
