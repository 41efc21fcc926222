/*
 * Modeless, always-on-top window that lets the user choose a year and a body and shows a scrolling
 * one-year transit overview for them. The calculate button passes year and body to the panel, then
 * polls the panel every 200 ms from short-lived background threads and queues a repaint each time
 * until it stops calculating. The choice list merges three Planet groups, and selecting an entry
 * that is not a planet reverts to the last calculated one. The window is packed, capped at a third
 * of the screen width and two thirds of its height, and centred.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.gui.panel.OneYearTransitOverviewPanel;
import dk.welbetia.liveHoroscope.gui.util.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;

public class OneYearTransitOverviewDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Static year and planet are shared by all instances, so a reopened dialog keeps the last
	 * calculated year in its field and falls back to the last calculated planet.
	 */
	private static int year = LocalDate.now().getYear();
	private static Planet planet = Planet.PLUTO;
	
	private final JTextField yearFld = new JTextField(Integer.toString(year));
	/**
	 * Initialised before planetFld, which is built from this array, so combo box indices map
	 * straight into planets.
	 */
	private final Planet[] planets = planetValues();
	private final JComboBox<Planet> planetFld = new JComboBox<>(planets);
	private final JButton calculateBtn = new JButton("Transit oversigt for et år");

	private final OneYearTransitOverviewPanel oneYearTransitOverviewPanel;
	private boolean calculationInProgress = false;
	
	public OneYearTransitOverviewDialog() {
		setModalityType(Dialog.ModalityType.MODELESS);
		setAlwaysOnTop(true);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setTitle("Transit oversigt");
		
		setLayout(new BorderLayout());
		
		oneYearTransitOverviewPanel = new OneYearTransitOverviewPanel();
		
		JPanel buttonPnl = createButtonPanel();
		add(buttonPnl, BorderLayout.NORTH);
		
		JScrollPane scrollPane = new JScrollPane(oneYearTransitOverviewPanel);
		add(scrollPane, BorderLayout.CENTER);
		
		calculateBtn.addActionListener((ev) -> {
			year = Integer.parseInt(yearFld.getText());
			// A non-numeric year throws NumberFormatException before either static value changes;
			// the planet is read by index from the same array that fills the combo box.
			planet = planets[planetFld.getSelectedIndex()];
			if (calculationInProgress) return;
			// Cleared in finally, so an exception from setYear or setPlanet does not leave the
			// flag set.
			calculationInProgress = true;
			try {
				oneYearTransitOverviewPanel.setYear(year);
				oneYearTransitOverviewPanel.setPlanet(planet);
			}
			finally {
				calculationInProgress = false;
			}
			waitForCalculationToComplete();
		});
		
		planetFld.addActionListener((ev) -> {
			Planet p = planets[planetFld.getSelectedIndex()];
			// Entries for which isPlanet is false snap back to the last calculated planet, so only
			// planets can stay selected.
			if (!p.isPlanet()) planetFld.setSelectedItem(planet);
		});
		// Opens on PLUTO regardless of the remembered static planet, which serves only as the
		// fallback above.
		planetFld.setSelectedItem(Planet.PLUTO);
		
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		int maxWidth = screenSize.width / 3;
		// Example: on a 1920x1080 screen the caps are 640 by 720, so a packed 500x900 window
		// becomes 510x720 after the scrollbar allowance and is placed at (705, 180).
		int maxHeight = 2 * screenSize.height / 3;

		pack();
		Dimension size = getSize();
		if (size.height > maxHeight) size.height = maxHeight;
		if (size.width > maxWidth) size.width = maxWidth;
		size.width += 10;	// Add width to show vertical scrollbar.
		setSize(size);
		
		setLocation(
				(screenSize.width - getWidth()) / 2,
				(screenSize.height - getHeight()) / 2
			);
	}

	private Planet[] planetValues() {
		// The TreeSet drops bodies present in more than one group and orders the result by
		// Planet's natural ordering, so each appears once in the list.
		SortedSet<Planet> values = new TreeSet<Planet>();
		values.addAll(Planet.ESOTERIC_PLANETS);
		values.addAll(Planet.PLANET_TYPE_ASTEROIDS);
		values.addAll(Planet.TRANSIT_PLANETS);
		List<Planet> l = new ArrayList<>(values);
		Planet[] a = new Planet[l.size()];
		return l.toArray(a);
	}

	private void waitForCalculationToComplete() {
		SwingUtilities.invokeLater(() -> {
			repaint();
			invalidate();
		});
		// While the panel is still busy, a new thread sleeps 200 ms and calls this method again,
		// which queues one more repaint; the chain ends with the first check that finds the
		// calculation done.
		if (oneYearTransitOverviewPanel.isCalculating()) {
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
		JPanel panel = new JPanel(new SpringLayout());
		int rowCount = 0;

		rowCount++;
		panel.add(new JLabel("År: "));
		panel.add(yearFld);

		rowCount++;
		panel.add(new JLabel("Planet: "));
		panel.add(planetFld);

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
