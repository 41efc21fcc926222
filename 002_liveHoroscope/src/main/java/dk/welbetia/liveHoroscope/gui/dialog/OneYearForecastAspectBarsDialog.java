package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.gui.LiveHoroscope;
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
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Modeless, always-on-top dialog that recalculates the one-year aspect bars for the typed year.
 */
public class OneYearForecastAspectBarsDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	/**
	 * Static, so the last chosen year is shared by every instance and becomes the starting field
	 * value of later dialogs.
	 */
	private static int year = LocalDate.now().getYear();

	private final JTextField yearFld = new JTextField(Integer.toString(year));
	private final JButton calculateBtn = new JButton("Aspekter for 1 år");
	private final OneYearForecastAspectBarsPanel oneYearForecastAspectBarsPanel;
	private boolean calculationInProgress = false;

	public OneYearForecastAspectBarsDialog() {
		setModalityType(Dialog.ModalityType.MODELESS);
		setAlwaysOnTop(true);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setTitle("1 år prognose aspekter");

		// Dynamic main panel layout
		setLayout(new BorderLayout());

		// Add control panel
		oneYearForecastAspectBarsPanel = new OneYearForecastAspectBarsPanel();
		JPanel buttonPnl = createButtonPanel();
		add(buttonPnl, BorderLayout.NORTH);
		
		// Add aspectBarsPanel inside a scroll-pane for the center
		JScrollPane scrollPane = new JScrollPane(oneYearForecastAspectBarsPanel);
		add(scrollPane, BorderLayout.CENTER);

		// Setup action to recalculate input data
		calculateBtn.addActionListener(ev -> {
			// Parsed before the in-progress check, so the static year changes even when the
			// calculation is skipped; non-numeric text throws NumberFormatException out of the
			// listener.
			year = Integer.parseInt(yearFld.getText());
			if (calculationInProgress) {
				// no action
				return;
			}
			// Blocks re-entry while setYear runs; reset in finally so an exception cannot leave
			// the flag stuck.
			calculationInProgress = true;
			try {
				oneYearForecastAspectBarsPanel.setYear(year);
			}
			finally {
				calculationInProgress = false;
			}
			waitForCalculationToComplete();
		});

		// Setup listeners to detect any change in input data
		yearFld.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void removeUpdate(DocumentEvent ev) {
				dataModified();
			}

			@Override
			public void insertUpdate(DocumentEvent ev) {
				dataModified();
			}

			@Override
			public void changedUpdate(DocumentEvent ev) {
				dataModified();
			}
		});
		// Changes to the main radix data or horoscope config also mark the panel's data as
		// modified.
		LiveHoroscope gui = LiveHoroscope.getInstance();
		gui.getMainRadixDataDocument().addDocumentListener(doc -> dataModified());
		gui.getMainHoroscopeConfigDoc().addDocumentListener(doc -> dataModified());

		// Auto-pack based on screen size to make reasonable height and width
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// A 1920x1080 screen caps the dialog at 640x540; with the 10 px added below, the width can
		// reach 650.
		int maxWidth = screenSize.width / 3;
		int maxHeight = screenSize.height / 2;
		pack();
		Dimension size = getSize();
		if (size.height > maxHeight) size.height = maxHeight;
		if (size.width > maxWidth) size.width = maxWidth;
		size.width += 10; // Add a bit to allow for scrollbar if necessary
		setSize(size);
		setLocation((screenSize.width - getWidth()) / 2, (screenSize.height - getHeight()) / 2);
	}

	private void dataModified() {
		oneYearForecastAspectBarsPanel.dataModified();
	}
	
	/**
	 * Repaints on the event thread, then while the panel is still calculating, starts a new thread
	 * that sleeps 200 ms and calls this again. An interrupt only ends the sleep early.
	 */
	private void waitForCalculationToComplete() {
		SwingUtilities.invokeLater(() -> {
			repaint();
			invalidate();
		});
		
		if (oneYearForecastAspectBarsPanel.isCalculating()) {
			Thread t = new Thread(() -> {
				try { Thread.sleep(200); } catch (InterruptedException e) {}
				waitForCalculationToComplete();
			}, "OneYearForecastAspectBarsDialog#waitForCalculation");
			t.start();
		}
	}
	
	private JPanel createButtonPanel() {
		JPanel panel = new JPanel(new SpringLayout());
		int rowCount = 0;

		// Year ...
		++rowCount;
		panel.add(new JLabel("År: "));
		panel.add(yearFld);
		
		// Calculate button
		++rowCount;
		panel.add(new JLabel("Beregn: "));
		panel.add(calculateBtn);

		// Layout into SpringGrid
		SpringUtilities.makeCompactGrid(panel, rowCount, 2, 6, 6, 6, 6);
		return panel;
	}

	public void showDialog() {
		setVisible(true);
	}
}
