/*
 * Wraps a CentricityPlanetChooserPanel in a scroll pane with an OK button. showDialog loads the
 * current selection into the panel and blocks while the application-modal dialog is open. It
 * returns true only when OK closed the dialog, and the caller then reads getSelectedPlanets.
 * Closing the window any other way leaves okClicked false.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.astro.model.CentricityPlanet;
import dk.welbetia.liveHoroscope.gui.panel.CentricityPlanetChooserPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Collection;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Modal dialog for choosing geocentric and heliocentric planets among a set of selectable planets.
 */
public class CentricityPlanetChooserDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	private final CentricityPlanetChooserPanel chooserPanel;
	private final JButton okBtn = new JButton("OK");
	/**
	 * Reset on each showDialog call and set only by the OK button.
	 */
	private boolean okClicked;

	public CentricityPlanetChooserDialog(Collection<CentricityPlanet> selectablePlanets) {
		chooserPanel = new CentricityPlanetChooserPanel(selectablePlanets);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setModalityType(ModalityType.APPLICATION_MODAL);
		setTitle("Vælg Planeter");
		okBtn.addActionListener((ev) -> { okClicked = true; closeDialog(); });
		setBounds(400, 200, 400, 500);

		getContentPane().add(buildPanel(), BorderLayout.CENTER);
	}

	private Component buildPanel() {
		JPanel panel = new JPanel(new BorderLayout());

		JScrollPane scrollPane = new JScrollPane(chooserPanel);
		panel.add(scrollPane, BorderLayout.CENTER);

		JPanel btnPanel = new JPanel();
		btnPanel.add(okBtn);
		panel.add(btnPanel, BorderLayout.SOUTH);
		return panel;
	}

	private void closeDialog() {
		setVisible(false);
		dispose();
	}

	/**
	 * Show the dialog with the given planets selected.
	 * @return true if the choice was confirmed with OK.
	 */
	public boolean showDialog(Collection<CentricityPlanet> selectedPlanets) {
		chooserPanel.setSelectedPlanets(selectedPlanets);
		okClicked = false;
		// Blocks until the dialog is hidden, because it is application modal.
		setVisible(true);
		return okClicked;
	}

	public SortedSet<CentricityPlanet> getSelectedPlanets() {
		// Copies the choice into a new TreeSet, so the caller gets a sorted set of its own.
		return new TreeSet<>(chooserPanel.getSelectedPlanets());
	}

}
