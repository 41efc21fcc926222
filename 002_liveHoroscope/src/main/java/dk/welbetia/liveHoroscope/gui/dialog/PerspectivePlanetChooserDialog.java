/*
 * Modal dialog in which the user edits a sorted set of perspective planets in a chooser panel that
 * shares the dialog's own TreeSet. showDialog copies the given planets into that set, notifies the
 * panel, resets okClicked and blocks in setVisible. Only the OK button sets okClicked before
 * closing, so the result of showDialog and of getPerspectivePlanets tells whether the user
 * confirmed. After the dialog returns, showDialog passes the current set to message, and
 * messageEnabled answers false for this class.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.gui.panel.PerspectivePlanetChooserPanel;
import dk.welbetia.liveHoroscope.gui.util.MessageLinePrinter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Collection;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class PerspectivePlanetChooserDialog extends JDialog implements MessageLinePrinter {

	private static final long serialVersionUID = 1L;
	private SortedSet<PerspectivePlanet> planets = new TreeSet<>();
	private PerspectivePlanetChooserPanel chooserPanel = new PerspectivePlanetChooserPanel(planets);
	private JButton okBtn = new JButton("OK");	
	private boolean okClicked;
	
	public PerspectivePlanetChooserDialog() {
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setModalityType(ModalityType.APPLICATION_MODAL);
		setTitle("Vælg Planeter");
		okBtn.addActionListener((ev) -> { okClicked=true; closeDialog(); });
		setBounds(400,200,400,500);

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

	public boolean showDialog(Collection<PerspectivePlanet> planets) {
		// Refills the set in place, because the chooser panel was built over this instance.
		this.planets.clear();
		this.planets.addAll(planets);
		chooserPanel.notifyModelChanged();
		okClicked = false;
		setVisible(true);
		// Runs only after setVisible returns, which for this modal dialog is after it has closed,
		// so it reports the set as the user left it.
		message("showDialog(): %s",this.planets);
		return okClicked;
	}

	public SortedSet<PerspectivePlanet> getPerspectivePlanets() {
		// Returns null when the dialog was closed without OK; otherwise returns the same set the
		// panel edited.
		return (okClicked ? planets : null);
	}

	@Override
	public boolean messageEnabled() {
		return false;
	}
	
}
