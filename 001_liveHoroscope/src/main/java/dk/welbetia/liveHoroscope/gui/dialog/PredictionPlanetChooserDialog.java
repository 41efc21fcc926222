/*
 * Application-modal dialog that shows a table of perspective planets and lets the user confirm
 * with OK. showDialog copies the given planets into the sorted set the table was built on,
 * refreshes the table and blocks until the dialog closes; getPredictionPlanets then returns that
 * same set after OK, or null otherwise.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.gui.panel.PredictionPlanetChooserTable;
import dk.welbetia.liveHoroscope.gui.util.MessageLinePrinter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.util.Collection;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class PredictionPlanetChooserDialog extends JDialog implements MessageLinePrinter {
	private static final long serialVersionUID = 1L;

	/**
	 * The table is constructed on this same set instance, so showDialog clears and refills it in
	 * place rather than assigning a new set.
	 */
	private SortedSet<PerspectivePlanet> planets = new TreeSet<PerspectivePlanet>();
	private PredictionPlanetChooserTable tablePanel = new PredictionPlanetChooserTable(planets);
	private JButton okBtn = new JButton("OK");
	private boolean okClicked;

	public PredictionPlanetChooserDialog() {
		super();
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		setTitle("Vælg Prognose Planeter");

		okBtn.addActionListener((ev) -> {
			okClicked = true;
			closeDialog();
		});
		
		setBounds(400, 200, 250, 500);
		getContentPane().add(buildPanel(), BorderLayout.CENTER);
	}

	private Component buildPanel() {
		JPanel panel = new JPanel(new BorderLayout());

		JScrollPane scrollPane = new JScrollPane(tablePanel);
		panel.add(scrollPane, BorderLayout.CENTER);

		JPanel btnPanel = new JPanel();
		btnPanel.add(okBtn);
		panel.add(btnPanel, BorderLayout.SOUTH);

		return panel;
	}

	/**
	 * Also disposes the window; closing with the window button disposes it too but leaves
	 * okClicked false.
	 */
	private void closeDialog() {
		setVisible(false);
		dispose();
	}

	public boolean showDialog(Collection<PerspectivePlanet> planets) {
		this.planets.clear();
		this.planets.addAll(planets);
		tablePanel.notifyModelChanged();
		okClicked = false;
		setVisible(true);
		// Runs only after the modal setVisible call returns; this class answers false to
		// messageEnabled.
		message("showDialog(): %s", this.planets);
		return okClicked;
	}

	public SortedSet<PerspectivePlanet> getPredictionPlanets() {
		// Returns the live internal set, not a copy, so its contents change if showDialog is
		// called again.
		return okClicked ? planets : null;
	}

	@Override
	public boolean messageEnabled() {
		return false;
	}

}
