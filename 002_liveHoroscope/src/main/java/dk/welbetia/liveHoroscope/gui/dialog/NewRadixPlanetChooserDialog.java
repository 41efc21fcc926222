/*
 * Modal dialog in which the user edits a sorted set of planets through a table panel. The panel is
 * built over the TreeSet the dialog owns. showDialog refills that set in place, tells the panel
 * its model changed and blocks in setVisible until the dialog closes. Only the OK button sets
 * okClicked, so closing the window any other way makes showDialog return false and getRadixPlanets
 * return null.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.gui.panel.RadixPlanetChooserPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Collection;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class NewRadixPlanetChooserDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	private SortedSet<PerspectivePlanet> planets = new TreeSet<>();
	private RadixPlanetChooserPanel tablePanel = new RadixPlanetChooserPanel(planets);
	private JButton okBtn = new JButton("OK");	
	private boolean okClicked;
	
	public NewRadixPlanetChooserDialog() {
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setModalityType(ModalityType.APPLICATION_MODAL);
		setTitle("Vælg Radix Planeter");
		okBtn.addActionListener((ev) -> { okClicked=true; closeDialog(); });
		setBounds(400,200,250,500);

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
	
	private void closeDialog() {
		setVisible(false);
		dispose();
	}

	public boolean showDialog(Collection<PerspectivePlanet> planets) {
		// Clears and refills instead of replacing the set, because the table panel holds a
		// reference to this same instance.
		this.planets.clear();
		this.planets.addAll(planets);
		tablePanel.notifyModelChanged();
		okClicked = false;
		setVisible(true);
		return okClicked;
	}

	public SortedSet<PerspectivePlanet> getRadixPlanets() {
		// After OK this is the live set the panel edited, not a copy.
		return (okClicked ? planets : null);
	}
	
}
