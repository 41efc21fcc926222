/*
 * Shows a non-modal, always-on-top window where the user enters a year and starts a five-year
 * prediction aspect bar display for it, drawn by a scrolling panel bound to the given prediction
 * chart document. The year is kept in a static field, so each new dialog starts from the year last
 * calculated, which at first is the current year. After asking the panel to recalculate, the
 * dialog polls the panel's isCalculating flag from short-lived background threads and repaints
 * until it reports done.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.astro.calc.chart.PredictionChartCalculator;
import dk.welbetia.liveHoroscope.gui.document.Document;
import dk.welbetia.liveHoroscope.gui.panel.FiveYearPredictionAspectBarsPanel;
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

public class FiveYearPredictionAspectBarsDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Static, so it is shared by every instance of this dialog for as long as the program runs.
	 */
	private static int year = LocalDate.now().getYear();

	private final JTextField yearFld;
  private final JButton calculateBtn;

	private final FiveYearPredictionAspectBarsPanel fiveYearPredictionAspectBarsPanel;
	private boolean calculationInProgress = false;

	public FiveYearPredictionAspectBarsDialog(Document<PredictionChartCalculator> predictionChartCalculatorDocument) {
		this.yearFld = new JTextField(Integer.toString(year));
		this.calculateBtn = new JButton("Aspekter for fem år");

		setModalityType(ModalityType.MODELESS);
    setAlwaysOnTop(true);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setTitle("Prognose aspekter");
    setLayout(new BorderLayout());

		this.fiveYearPredictionAspectBarsPanel = new FiveYearPredictionAspectBarsPanel(predictionChartCalculatorDocument);
    JPanel buttonPnl = createButtonPanel();
    add(buttonPnl, BorderLayout.NORTH);
		JScrollPane scrollPane = new JScrollPane(fiveYearPredictionAspectBarsPanel);
    add(scrollPane, BorderLayout.CENTER);

		calculateBtn.addActionListener(ev -> {
			// Text that is not an integer makes parseInt throw, so nothing is calculated and year
			// keeps its value.
			year = Integer.parseInt(yearFld.getText());
			// The flag is true only while setYear runs on this thread, so it guards only that
			// call; the panel's own progress is read through isCalculating.
			if (calculationInProgress) return;
			calculationInProgress = true;
			try {
				fiveYearPredictionAspectBarsPanel.setYear(year);
			} finally {
				calculationInProgress = false;
			}
			waitForCalculationToComplete();
    });

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Caps the packed size at a third of the screen in each direction, then adds 10 pixels of
		// width: on a 1920-wide screen a wide panel is capped at 640 and set to 650.
		final int maxWidth = screenSize.width / 3;
		final int maxHeight = screenSize.height / 3;
		pack();
		Dimension size = getSize();
		if (size.height > maxHeight) size.height = maxHeight;
		if (size.width > maxWidth) size.width = maxWidth;
		size.width += 10;
		setSize(size);
		setLocation((screenSize.width - getWidth()) / 2, (screenSize.height - getHeight()) / 2);
	}

	// Repaints, and keeps polling in a background thread while the panel is still calculating.
	private void waitForCalculationToComplete() {
		// The repaint is queued on the event thread because this method is also called from the
		// polling threads.
		SwingUtilities.invokeLater(() -> {
			repaint();
			invalidate();
		});
		if (fiveYearPredictionAspectBarsPanel.isCalculating()) {
			// Each poll starts a new thread that sleeps 200 ms and then calls this method again,
			// so polling goes on only while isCalculating stays true.
			Thread t = new Thread(() -> {
				try { Thread.sleep(200); } catch (InterruptedException e) { }
				waitForCalculationToComplete();
			}, "FiveYearPredictionAspectBarsDialog#waitForCalculation");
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

		// Lays out the label and field pairs as a grid of rowCount rows and 2 columns, with
		// 6-pixel initial offsets and padding.
		SpringUtilities.makeCompactGrid(panel, rowCount, 2, 6, 6, 6, 6);
		return panel;
	}

	/**
	 * Returns immediately, since the dialog is modeless.
	 */
	public void showDialog() {
		setVisible(true);
	}

}
