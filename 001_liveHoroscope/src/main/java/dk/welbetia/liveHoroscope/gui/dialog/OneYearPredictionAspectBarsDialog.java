/*
 * Modeless, always-on-top window that lets the user pick a year and shows a scrolling one-year
 * aspect bar panel built from a prediction chart document. The calculate button hands the parsed
 * year to the panel, then polls the panel every 200 ms from short-lived background threads,
 * queuing a repaint on the event thread each time until the panel reports it is no longer
 * calculating. The window takes its packed size, capped at a third of the screen width and half
 * its height, and is centred.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.astro.calc.chart.PredictionChartCalculator;
import dk.welbetia.liveHoroscope.gui.document.Document;
import dk.welbetia.liveHoroscope.gui.panel.OneYearPredictionAspectBarsPanel;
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

public class OneYearPredictionAspectBarsDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Static, so the last calculated year is shared by every instance and prefilled when the
	 * dialog is opened again; it starts at the current year.
	 */
	private static int year = LocalDate.now().getYear();
	
	private final JTextField yearFld = new JTextField(Integer.toString(year));
	private final JButton calculateBtn = new JButton("Aspekter for et år");

	private final OneYearPredictionAspectBarsPanel oneYearPredictionAspectBarsPanel;
	private boolean calculationInProgress = false;
	
	public OneYearPredictionAspectBarsDialog(
				Document<PredictionChartCalculator> predictionChartCalculatorDocument
			) {
		setModalityType(Dialog.ModalityType.MODELESS);
		setAlwaysOnTop(true);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setTitle("Prognose aspekter");
		
		setLayout(new BorderLayout());
		
		oneYearPredictionAspectBarsPanel = new OneYearPredictionAspectBarsPanel(predictionChartCalculatorDocument);
		
		JPanel buttonPnl = createButtonPanel();
		add(buttonPnl, BorderLayout.NORTH);
		
		JScrollPane scrollPane = new JScrollPane(oneYearPredictionAspectBarsPanel);
		add(scrollPane, BorderLayout.CENTER);
		
		calculateBtn.addActionListener((ev) -> {
			// A non-numeric year makes parseInt throw NumberFormatException, which ends the
			// handler before the year is stored or the panel is touched.
			year = Integer.parseInt(yearFld.getText());
			// The flag is cleared in finally even when setYear throws, so a failed call does not
			// lock out later clicks.
			if (calculationInProgress) return;
			calculationInProgress = true;
			try {
				oneYearPredictionAspectBarsPanel.setYear(year);
			}
			finally {
				calculationInProgress = false;
			}
			waitForCalculationToComplete();
		});
		
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		int maxWidth = screenSize.width / 3;
		int maxHeight = screenSize.height / 2;

		pack();
		Dimension size = getSize();
		// Example on a 1920x1080 screen: the caps are 640 by 540, so a packed 800x900 window
		// becomes 640x540, then 650 wide after the scrollbar allowance, placed at (635, 270).
		if (size.height > maxHeight) size.height = maxHeight;
		if (size.width > maxWidth) size.width = maxWidth;
		size.width += 10;	// Add width to show vertical scrollbar.
		setSize(size);
		
		setLocation(
				(screenSize.width - getWidth()) / 2,
				(screenSize.height - getHeight()) / 2
			);
	}

	private void waitForCalculationToComplete() {
		// Each poll queues a repaint on the event thread, so the last call, made once
		// isCalculating is false, still repaints the finished result.
		SwingUtilities.invokeLater(() -> {
			repaint();
			invalidate();
		});
		if (oneYearPredictionAspectBarsPanel.isCalculating()) {
			// The recursive call runs on this new thread, so each still-busy poll starts one more
			// thread that sleeps 200 ms and checks again; an interrupt only shortens that wait.
			Thread t = new Thread(() -> { 
				try {
					Thread.sleep(200);
				}
				catch (InterruptedException e) {
					// Fine, ignore it.
				}
				waitForCalculationToComplete();
			}, "OneYearPredictionAspectBarsDialog#waitForCalculation");
			t.start();
		}
	}

	private JPanel createButtonPanel() {
		// rowCount counts the label-and-control pairs added and is passed to makeCompactGrid as
		// the number of rows, with two columns.
		JPanel panel = new JPanel(new SpringLayout());
		int rowCount = 0;

		rowCount++;
		panel.add(new JLabel("År: "));
		panel.add(yearFld);

		rowCount++;
		panel.add(new JLabel("Beregn: "));
		panel.add(calculateBtn);

		//Lay out the panel.
        SpringUtilities.makeCompactGrid(
        		panel,
		        rowCount, 2,	// rows, cols
		        6, 6,        	//initX, initY
		        6, 6);       	//xPad, yPad
		return panel;
	}

	public void showDialog() {
		setVisible(true);
	}

}
