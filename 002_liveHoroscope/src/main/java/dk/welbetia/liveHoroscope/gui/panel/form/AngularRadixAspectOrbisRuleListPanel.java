/*
 * Maintains an in-memory list of AngularAspectOrbisRule objects for radix aspects and displays it
 * in a read-only table of position number and rule name. New and edited rules come from an
 * AngularRadixAspectOrbisRuleDialog and are stored only when the dialog returns true, while the
 * remove button deletes the selected row. Because the table model reads ruleList directly, each
 * change is followed by notifyModelChanged so the JTable repaints. getRuleList hands out a shallow
 * copy, and setRuleList refills the internal list from the one given.
 */
package dk.welbetia.liveHoroscope.gui.panel.form;

import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.astro.model.aspect.AspectKind;
import dk.welbetia.liveHoroscope.astro.model.aspect.rule.AngularAspectOrbisRule;
import dk.welbetia.liveHoroscope.gui.dialog.AngularRadixAspectOrbisRuleDialog;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * A GUI panel featuring a table with a list of rules, and buttons for adding,
 * editing and removing rules from the table.
 */
public class AngularRadixAspectOrbisRuleListPanel extends JPanel {
  private static final long serialVersionUID = 1L;

  /**
   * Backing data for the table rows; the model consults this list whenever the table asks for size
   * or values.
   */
  private List<AngularAspectOrbisRule> ruleList = new ArrayList<>();
  /**
   * Populated by the JTable through the model's addTableModelListener and notified by
   * notifyModelChanged.
   */
  private List<TableModelListener> tableModelListeners = new ArrayList<>();
  private static String[] columnNames = { "Orden", "Orbis Regel" };
  private TableModel model;
  private JTable ruleListTbl;
  private JButton addBtn = new JButton("Tilføj");
  private JButton setBtn = new JButton("Rediger");
  private JButton delBtn = new JButton("Fjern");

  /**
   * Constructor for a new AngularRadixAspectOrbisRuleListPanel with a
   * table rule list and buttons for adding, editing, and removing rules from
   * the list.
   */
  public AngularRadixAspectOrbisRuleListPanel() {
    super(new BorderLayout());
    // ruleListTbl is created in buildTable and used by buildGui, so this order must be kept.
    buildTable();
    registerListeners();
    buildGui();
  }

  private void registerListeners() {

    this.addBtn.setToolTipText("Tilføj Orbis Regel til liste");
    this.addBtn.addActionListener((ev) -> {
      AngularRadixAspectOrbisRuleDialog dlg =
          new AngularRadixAspectOrbisRuleDialog();
      // Starting values for a fresh rule: default name, empty aspect kinds and planet sets, and a
      // maximum orbis of 8.0; the list changes only if the dialog returns true.
      String ruleName = "Orbis Regel";
      Collection<AspectKind> aspectKinds = new ArrayList<AspectKind>();
      Collection<PerspectivePlanet> planetSet1 = new ArrayList<PerspectivePlanet>();
      Collection<PerspectivePlanet> planetSet2 = new ArrayList<PerspectivePlanet>();
      double maxAllowedOrbis = 8.0;
      AngularAspectOrbisRule rule = new AngularAspectOrbisRule(
          ruleName
         ,aspectKinds
         ,planetSet1
         ,planetSet2
         ,maxAllowedOrbis
      );
      if(dlg.showDialog(rule)) {
          ruleList.add(dlg.getRule());
          notifyModelChanged();
        }
      });

    this.setBtn.setToolTipText("Rediger valgte Orbis Regel");
    this.setBtn.addActionListener((ev) -> {
      int index = this.ruleListTbl.getSelectedRow();
      // With no selection getSelectedRow gives -1 and the edit is silently skipped.
      if (index >= 0) {
        AngularRadixAspectOrbisRuleDialog dlg =
            new AngularRadixAspectOrbisRuleDialog();
        if (dlg.showDialog(ruleList.get(index))) {
          // Replaces in place, so the edited rule keeps its row.
          this.ruleList.set(index, dlg.getRule());
          notifyModelChanged();
        }
      }
    });

    this.delBtn.setToolTipText("Fjern Orbis Regel fra liste");
    this.delBtn.addActionListener((ev) -> {
      int index = this.ruleListTbl.getSelectedRow();
      if (index >= 0) {
        // Position-based removal; no confirmation is asked.
        ruleList.remove(index);
        notifyModelChanged();
      }
    });
  }

  private void buildGui() {
    JScrollPane scrollPane = new JScrollPane(this.ruleListTbl);
    add(scrollPane, BorderLayout.CENTER);

    JPanel panel = new JPanel();
    panel.add(this.addBtn);
    panel.add(this.setBtn);
    panel.add(this.delBtn);
    add(panel, BorderLayout.SOUTH);
  }

  private void buildTable() {
    this.model = new TableModel() {

      @Override
      public int getRowCount() {
        return ruleList.size();
      }

      @Override
      public int getColumnCount() {
        return columnNames.length;
      }

      @Override
      public String getColumnName(int col) {
        return columnNames[col];
      }

      @Override
      public Class<?> getColumnClass(int col) {
        switch (col) {
          case 0:
            return Integer.class;
          case 1:
            return String.class;
        }
        // Columns other than 0 and 1 throw IllegalArgumentException, both here and in getValueAt.
        throw new IllegalArgumentException(
            "Index " + col + " out of bounds for length " + 3);
      }

      @Override
      public boolean isCellEditable(int row, int col) {
        return false;
      }

      @Override
      public Object getValueAt(int row, int col) {
        switch (col) {
          case 0:
            // The order number is the row index plus one, so the third row shows 3; it is derived,
            // not stored in the rule.
            return row+1;
          case 1:
            return ruleList.get(row).getRuleName();
        }
        throw new IllegalArgumentException(
            "Index " + col + " out of bounds for length " + 3);
      }

      // Left empty because isCellEditable returns false for all cells, so no edits reach this
      // method.
      @Override
      public void setValueAt(Object value, int row, int col) {
      }

      @Override
      public void addTableModelListener(TableModelListener l) {
        tableModelListeners.add(l);
      }

      @Override
      public void removeTableModelListener(TableModelListener l) {
        tableModelListeners.remove(l);
      }

    };

    this.ruleListTbl = new JTable(model);
  }

  /**
   * Get a copy of the current rule list.
   * @return the current list of rules in the table
   */
  public List<AngularAspectOrbisRule> getRuleList() {
    // return a defensive copy:
    return new ArrayList<AngularAspectOrbisRule>(this.ruleList);
  }

  /**
   * Set the table rule list to a copy of the provided list.
   * @param ruleList - the new list of rules to be loaded into the table
   */
  public void setRuleList(List<AngularAspectOrbisRule> ruleList) {
    // Clears and refills the existing list so the model still reads the same list object; passing
    // null throws from addAll after the list has already been emptied.
    this.ruleList.clear();
    this.ruleList.addAll(ruleList);
    notifyModelChanged();
  }

  /**
   * Notify the GUI table model that the data model has changed.
   */
  public void notifyModelChanged() {
    // Sends a source-only event, which the JTable treats as a change to every row and to the row
    // count.
    TableModelEvent e = new TableModelEvent(this.ruleListTbl.getModel());
    this.tableModelListeners.forEach((l) -> l.tableChanged(e));
  }
}
