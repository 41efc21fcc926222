/*
 * Puts a FiveYearForecastAspectBarsPanel in a modeless, always-on-top dialog with a year field and
 * a calculate button. Clicking hands the year to the panel, then polls the panel and repaints
 * until it reports it is no longer calculating. Edits to the year field and changes to the main
 * radix data and horoscope configuration documents are all forwarded to the panel's dataModified.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
import dk.welbetia.liveHoroscope.gui.panel.FiveYearForecastAspectBarsPanel;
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
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class FiveYearForecastAspectBarsDialog extends JDialog {

  private static final long serialVersionUID = 1L;

  /**
   * Static, so every instance shares it and a new dialog opens with the last year calculated.
   */
  private static int        year = LocalDate.now().getYear();

  private final JTextField  yearFld            = new JTextField(Integer.toString(year));
  private final JButton     calculateBtn       = new JButton("Aspekter for 5 år");

  private final FiveYearForecastAspectBarsPanel fiveYearForecastAspectBarsPanel;
  private boolean calculationInProgress = false;

  public FiveYearForecastAspectBarsDialog() {
    super();
    this.setModalityType(ModalityType.MODELESS);
    this.setAlwaysOnTop(true);
    this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    this.setTitle("Fem års Prognose aspekter");

    this.setLayout(new BorderLayout());

    this.fiveYearForecastAspectBarsPanel = new FiveYearForecastAspectBarsPanel();

    JPanel buttonPnl = createButtonPanel();
    this.add(buttonPnl, BorderLayout.NORTH);

    JScrollPane scrollPane = new JScrollPane(this.fiveYearForecastAspectBarsPanel);
    this.add(scrollPane, BorderLayout.CENTER);

    // The year is stored before the busy check. The flag is set and cleared around setYear within
    // this one handler on the event thread.
    this.calculateBtn.addActionListener(ev -> {
      FiveYearForecastAspectBarsDialog.year = Integer.parseInt(this.yearFld.getText());
      if(this.calculationInProgress) return;
      this.calculationInProgress = true;
      try {
        this.fiveYearForecastAspectBarsPanel.setYear(FiveYearForecastAspectBarsDialog.year);
      }
      finally {
        this.calculationInProgress = false;
      }
      // Starts the polling that repaints the dialog until the panel finishes.
      waitForCalculationToComplete();
    });

    this.yearFld.getDocument().addDocumentListener(new DocumentListener() {
      @Override public void removeUpdate(DocumentEvent ev)  { dataModified(); }
      @Override public void insertUpdate(DocumentEvent ev)  { dataModified(); }
      @Override public void changedUpdate(DocumentEvent ev) { dataModified(); }
    });

    LiveHoroscope gui = LiveHoroscope.getInstance();
    // These listeners stay registered on the main documents and keep a reference to this dialog.
    gui.getMainRadixDataDocument().addDocumentListener((doc) -> { dataModified(); });
    gui.getMainHoroscopeConfigDoc().addDocumentListener((doc) -> { dataModified(); });

    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // Capped at a third of the screen each way, then widened by 10 pixels after the cap.
    int maxWidth  = screenSize.width  / 3;
    int maxHeight = screenSize.height / 3;
    this.pack();
    Dimension size = this.getSize();
    if(size.height > maxHeight) size.height = maxHeight;
    if(size.width  > maxWidth)  size.width  = maxWidth;
    size.width += 10;
    this.setSize(size);
    this.setLocation((screenSize.width - this.getWidth()) / 2, (screenSize.height - this.getHeight()) / 2);
  }

  private void dataModified() {
    this.fiveYearForecastAspectBarsPanel.dataModified();
  }

  /**
   * Each call queues a repaint on the event thread. If the panel is still calculating, a new
   * thread sleeps 200 ms and calls again, so a one-second calculation gives about five further
   * repaints. An interrupt only shortens the wait.
   */
  private void waitForCalculationToComplete() {
    SwingUtilities.invokeLater(() -> {
      this.repaint();
      this.invalidate();
    });
    if(this.fiveYearForecastAspectBarsPanel.isCalculating()) {
      Thread t = new Thread(() -> {
        try {
          Thread.sleep(200);
        }
        catch(InterruptedException e) {}
        waitForCalculationToComplete();
      }, "FiveYearForecastAspectBarsDialog#waitForCalculation");
      t.start();
    }
  }

  /**
   * Two label/control rows; rowCount must match the pairs added for makeCompactGrid.
   */
  private JPanel createButtonPanel() {
    JPanel panel = new JPanel(new SpringLayout());

    int rowCount = 0;
    ++rowCount;
    panel.add(new JLabel("År: "));
    panel.add(this.yearFld);
    ++rowCount;
    panel.add(new JLabel("Beregn: "));
    panel.add(this.calculateBtn);

    //Lay out the panel.
    SpringUtilities.makeCompactGrid(panel, rowCount, 2, 6, 6, 6, 6);

    return panel;
  }

  /**
   * The dialog is modeless, so this returns at once.
   */
  public void showDialog() {
    this.setVisible(true);
  }

}
