/*
 * Collects the data for one entry in a grid-bag form: a name field, kind and rating combo boxes
 * side by side, and a scrolled notes area. The getters and setters read and write the widgets
 * directly, so the panel keeps no state of its own. Name and notes are trimmed both on the way in
 * and on the way out, and completion only requires a non-blank name.
 */
package dk.welbetia.liveHoroscope.gui.panel;

import dk.welbetia.liveHoroscope.astro.nati.NatiKind;
import dk.welbetia.liveHoroscope.astro.nati.RoddenRating;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

@SuppressWarnings("serial")
public class NatiInputPanel extends JPanel {

  private JTextField       nameTxt   = new JTextField("", 20);
  private JComboBox<NatiKind>  kindCmb = new JComboBox<>(NatiKind.values());
  private JComboBox<RoddenRating>  ratingCmb = new JComboBox<>(RoddenRating.values());
  private JTextArea        notesTxt  = new JTextArea("", 4, 20);
  
  public NatiInputPanel() {
    super(new GridBagLayout());
    
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.insets = new Insets(2,2,2,2);
    gbc.anchor = GridBagConstraints.WEST;
    gbc.ipadx = 2;
    
    gbc.gridx = 0;
    gbc.gridy = 0;
    add(new JLabel("Navn: "), gbc);
    gbc.gridx++;
    // The name field spans the three columns that the next row fills with the kind combo, the
    // rating label and the rating combo. gridwidth goes back to 1 afterwards because the same
    // constraints object is reused.
    gbc.gridwidth = 3;
    add(nameTxt, gbc);
    gbc.gridwidth = 1;

    gbc.gridx = 0;
    gbc.gridy++;
    add(new JLabel("Type: "), gbc);
    gbc.gridx++;
    add(kindCmb, gbc);

    gbc.gridx++;
    add(new JLabel("Kvalitet: "), gbc);
    gbc.gridx++;
    add(ratingCmb, gbc);
    
    gbc.gridx = 0;
    gbc.gridy++;
    add(new JLabel("Noter: "), gbc);
    gbc.gridx++;
    gbc.gridwidth = 3;
    JScrollPane notesPane = new JScrollPane(notesTxt);
    add(notesPane, gbc);
    
  }

  public String getName() {
    return nameTxt.getText().trim();
  }

  public void setName(String name) {
    name = name == null ? "" : name.trim();
    this.nameTxt.setText(name);
  }
  
  public NatiKind getKind() {
    // With no selection the index is -1, and getItemAt then returns null.
    return kindCmb.getItemAt(kindCmb.getSelectedIndex());
  }

  public void setKind(NatiKind kind) {
    kindCmb.setSelectedItem(kind);
  }
  
  public RoddenRating getRating() {
    return ratingCmb.getItemAt(ratingCmb.getSelectedIndex());
  }

  public void setRating(RoddenRating rating) {
    ratingCmb.setSelectedItem(rating);
  }

  public String getNotes() {
    return notesTxt.getText().trim();
  }
  
  public void setNotes(String notes) {
    notes = notes == null ? "" : notes.trim();
    this.notesTxt.setText(notes);
  }
  
  /**
   * A name of only whitespace counts as empty because getName trims it.
   */
  public boolean isCompleted() {
    return !getName().isEmpty();
  }

}
