/*
 * Keeps an ordered list of aspect rules and shows it in a read-only two-column table, with buttons
 * to add a radix or a forecast rule, edit the selected rule, or remove it. The anonymous table
 * model reads rows straight from ruleList and stores its listeners in the panel. Because of that,
 * every change to the list has to be followed by notifyModelChanged, which sends one whole-table
 * event to those listeners so the JTable asks for the rows again. Callers load rules with
 * setRuleList and read them back as a copy with getRuleList.
 */
package dk.welbetia.liveHoroscope.gui.panel.form;

import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;
import dk.welbetia.liveHoroscope.astro.model.aspect.AspectKind;
import dk.welbetia.liveHoroscope.astro.model.aspect.rule.AspectRule;
import dk.welbetia.liveHoroscope.gui.dialog.ForecastAspectRuleDialog;
import dk.welbetia.liveHoroscope.gui.dialog.RadixAspectRuleDialog;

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

public class AspectRulesPanel extends JPanel {
    private static final long serialVersionUID = 1L;

    /**
     * Backing store for the table: row i is ruleList.get(i), so list order is the displayed order.
     */
    private List<AspectRule>         ruleList            = new ArrayList<>();
    /**
     * Filled when the JTable registers with the model; notifyModelChanged is the only place these
     * listeners get called.
     */
    private List<TableModelListener> tableModelListeners = new ArrayList<>();
    /**
     * Static header texts; the array length (two) is the column count the model reports.
     */
    private static String[]          columnNames         = new String[] { "Orden", "Aspekt Regel" };
    private TableModel               model;
    private JTable                   ruleListTbl;

    private JButton addRadixBtn    = new JButton("Tilføj Radix");
    private JButton addForecastBtn = new JButton("Tilføj Prognose");
    private JButton setBtn         = new JButton("Rediger");
    private JButton delBtn         = new JButton("Fjern");

    public AspectRulesPanel() {
        // buildTable has to run before buildGui, which wraps ruleListTbl in the scroll pane and
        // would otherwise get null.
        super(new BorderLayout());
        buildTable();
        registerListeners();
        buildGui();
    }

    private void registerListeners() {
        this.addRadixBtn.setToolTipText("Tilføj Radix Aspekt Regel");
        this.addRadixBtn.addActionListener(ev -> {
            // The dialog starts from a blank radix rule with no aspect kinds and no planets. The
            // result is added only when the dialog reports acceptance and returns a rule, so
            // cancelling leaves the list as it was.
            RadixAspectRuleDialog dlg = new RadixAspectRuleDialog();
            // Tom aspekt regel
            String ruleName = "Radix Aspekt Regel";
            Collection<AspectKind> aspectKinds = new ArrayList<>();
            Collection<PerspectivePlanet> planetSet1 = new ArrayList<>();
            Collection<PerspectivePlanet> planetSet2 = new ArrayList<>();
            // Default orbis limit for a new rule, shared by both add buttons.
            double maxAllowedOrbis = 8.0;
            AspectRule rule = new AspectRule(ruleName, aspectKinds, planetSet1, planetSet2, maxAllowedOrbis);
            if (dlg.showDialog(rule) && dlg.getRule() != null) {
                AspectRule aspectRule = dlg.getRule();
                this.ruleList.add(aspectRule);
                notifyModelChanged();
            }
        });
        this.addForecastBtn.setToolTipText("Tilføj Prognose Aspekt Regel");
        this.addForecastBtn.addActionListener(ev -> {
            ForecastAspectRuleDialog dlg = new ForecastAspectRuleDialog();
            // Tom aspekt regel
            String ruleName = "Prognose Aspekt Regel";
            Collection<AspectKind> aspectKinds = new ArrayList<>();
            Collection<PerspectivePlanet> planetSet1 = new ArrayList<>();
            Collection<PerspectivePlanet> planetSet2 = new ArrayList<>();
            double maxAllowedOrbis = 8.0;
            AspectRule rule = new AspectRule(ruleName, aspectKinds, planetSet1, planetSet2, maxAllowedOrbis);
            if (dlg.showDialog(rule) && dlg.getRule() != null) {
                this.ruleList.add(dlg.getRule());
                notifyModelChanged();
            }
        });
        this.setBtn.setToolTipText("Rediger valgte Aspekt Regel");
        this.setBtn.addActionListener(ev -> {
            // The table is built without a row sorter, so the selected view row equals the index
            // in ruleList. getSelectedRow returns -1 when nothing is selected, and the guard below
            // then skips the edit.
            int index = this.ruleListTbl.getSelectedRow();
            if (index >= 0) {
                AspectRule rule = this.ruleList.get(index);
                // The rule's own isRadix flag picks the matching dialog. The edited result
                // replaces the rule at the same index, so its position and number stay the same.
                if (rule.isRadix()) {
                    RadixAspectRuleDialog dlg = new RadixAspectRuleDialog();
                    if (dlg.showDialog(rule) && dlg.getRule() != null) {
                        this.ruleList.set(index, dlg.getRule());
                        notifyModelChanged();
                    }
                } else {
                    ForecastAspectRuleDialog dlg = new ForecastAspectRuleDialog();
                    if (dlg.showDialog(rule) && dlg.getRule() != null) {
                        this.ruleList.set(index, dlg.getRule());
                        notifyModelChanged();
                    }
                }
            }
        });
        this.delBtn.setToolTipText("Fjern valgte Aspekt Regel");
        this.delBtn.addActionListener(ev -> {
            int index = this.ruleListTbl.getSelectedRow();
            if (index >= 0) {
                // Later rules move up one place, and their numbers in the first column drop by
                // one, because that column is derived from the row index.
                this.ruleList.remove(index);
                notifyModelChanged();
            }
        });
    }

    private void buildGui() {
        JScrollPane scrollPane = new JScrollPane(this.ruleListTbl);
        add(scrollPane, BorderLayout.CENTER);

        JPanel panel = new JPanel();
        panel.add(this.addRadixBtn);
        panel.add(this.addForecastBtn);
        panel.add(this.setBtn);
        panel.add(this.delBtn);
        add(panel, BorderLayout.SOUTH);
    }

    private void buildTable() {
        // The model keeps no data of its own. Row count and cell values are read live from
        // ruleList each time the table asks.
        this.model = new TableModel() {
            @Override
            public int getRowCount() {
                return AspectRulesPanel.this.ruleList.size();
            }

            @Override
            public int getColumnCount() {
                return AspectRulesPanel.columnNames.length;
            }

            @Override
            public String getColumnName(int col) {
                return AspectRulesPanel.columnNames[col];
            }

            @Override
            public Class<?> getColumnClass(int col) {
                switch (col) {
                    case 0: return Integer.class;
                    case 1: return String.class;
                    // Only columns 0 and 1 exist; any other index throws.
                    default: throw new IllegalArgumentException("Index " +col+" out of bounds for length " + 3);
                }
            }

            @Override
            public boolean isCellEditable(int row, int col) {
                return false;
            }

            @Override
            public Object getValueAt(int row, int col) {
                switch (col) {
                    // The order column is 1-based, so row 0 shows 1.
                    case 0: return (row + 1);
                    case 1: return AspectRulesPanel.this.ruleList.get(row).getRuleName();
                    default: throw new IllegalArgumentException("Index " +col+" out of bounds for length " + 3);
                }
            }

            // Ignored on purpose; isCellEditable always returns false, so the table never calls
            // this to store an edit.
            @Override
            public void setValueAt(Object value, int row, int col) {
            }

            @Override
            public void addTableModelListener(TableModelListener l) {
                AspectRulesPanel.this.tableModelListeners.add(l);
            }

            @Override
            public void removeTableModelListener(TableModelListener l) {
                AspectRulesPanel.this.tableModelListeners.remove(l);
            }
        };
        this.ruleListTbl = new JTable(this.model);
    }

    public List<AspectRule> getRuleList() {
        // Returns a copy, so changes the caller makes to the returned list do not reach the table.
        return new ArrayList<>(this.ruleList);
    }

    public void setRuleList(Collection<AspectRule> ruleList) {
        // The elements are copied into the panel's own list, and the given collection is not kept.
        // A null collection makes addAll throw after the list has already been cleared.
        this.ruleList.clear();
        this.ruleList.addAll(ruleList);
        notifyModelChanged();
    }

    public void notifyModelChanged() {
        // An event built from only its source means all rows may have changed. Listeners re-read
        // the row count and every value, which covers additions, edits and removals alike.
        TableModelEvent e = new TableModelEvent(this.ruleListTbl.getModel());
        this.tableModelListeners.forEach(l -> l.tableChanged(e));
    }
}
