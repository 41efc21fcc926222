/*
 * Modal dialog that lists perspective planets in a scrollable table and reports whether the user
 * confirmed with OK. showDialog refills the one sorted set the table was built on and tells the
 * table its model changed. It then blocks, because the dialog is application modal, until OK or
 * the window close disposes it; getRadixPlanets afterwards yields that set only when OK was
 * pressed.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.gui.panel.RadixPlanetChooserTable;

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
import javax.swing.WindowConstants;

/**
 * Dialog til valg af radix planeter.
 */
public class RadixPlanetChooserDialog extends JDialog {

  private static final long serialVersionUID = 1L;
  /**
   * Shared with the table on the next line, so it must be initialised first; showDialog refills
   * this instance rather than replacing it.
   */
  private SortedSet<PerspectivePlanet> planets = new TreeSet<>();
  private RadixPlanetChooserTable tablePanel = new RadixPlanetChooserTable(planets);
  private JButton okBtn = new JButton("OK");
  private boolean okClicked;

  public RadixPlanetChooserDialog() {
    this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
    this.setTitle("Select Radix Planets");

    okBtn.addActionListener(ev -> {
      // Set before closing so the flag is already true when the setVisible call in showDialog
      // returns.
      okClicked = true;
      this.closeDialog();
    });

    this.setBounds(400, 200, 250, 500);
    this.getContentPane().add(buildPanel(), BorderLayout.CENTER);
  }

  private Component buildPanel() {
    JPanel panel = new JPanel(new BorderLayout());
    JScrollPane scrollPane = new JScrollPane(this.tablePanel);
    panel.add(scrollPane, BorderLayout.CENTER);

    JPanel btnPanel = new JPanel();
    btnPanel.add(this.okBtn);
    panel.add(btnPanel, BorderLayout.SOUTH);

    return panel;
  }

  private void closeDialog() {
    this.setVisible(false);
    this.dispose();
  }

  public boolean showDialog(Collection<PerspectivePlanet> planets) {
    this.planets.clear();
    this.planets.addAll(planets);
    this.tablePanel.notifyModelChanged();

    this.okClicked = false;
    this.setVisible(true);
    return this.okClicked;
  }

  public SortedSet<PerspectivePlanet> getRadixPlanets() {
    // Gives out the set instance the dialog reuses, so a later showDialog clears what a caller
    // still holds; closing via the window frame yields null.
    return (okClicked) ? this.planets : null;
  }

}
