/*
 * Shows aspect kinds as a two-column table holding each kind's name and a check box, and keeps the
 * ticked kinds in a sorted set. The panel owns the listener list used by its own table model. Both
 * a single cell toggle and a full replacement through setSelectedAspectKinds reach the table
 * through those same listeners.
 */
package dk.welbetia.liveHoroscope.gui.panel;

import dk.welbetia.liveHoroscope.astro.model.aspect.AspectKind;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class AspectKindsChooserPanel extends JTable {
	private static final long serialVersionUID = 1L;

	private final List<AspectKind> rowAspectKinds;
	private final Set<AspectKind> selectableAspectKinds;
	private final SortedSet<AspectKind> selectedAspectKinds;
	
	private List<TableModelListener> listeners = new ArrayList<>();
	
	public AspectKindsChooserPanel(Collection<AspectKind> allowedAspectKinds) {
		// A TreeSet drops duplicates and sorts the rows, which fixes each row's index for the life
		// of the panel.
		SortedSet<AspectKind> _rowAspectKinds = new TreeSet<>(allowedAspectKinds);
		this.rowAspectKinds = new ArrayList<>(_rowAspectKinds);
		this.selectableAspectKinds = new TreeSet<>(allowedAspectKinds);
		this.selectedAspectKinds = new TreeSet<>();
		// The model is installed only after the sets exist, because the model reads them.
		this.setModel(buildModel());
	}

	/**
	 * Replaces the whole selection and refreshes every row; the given kinds are not checked
	 * against the allowed ones.
	 */
	public void setSelectedAspectKinds(Collection<AspectKind> selectedAspectKinds) {
		this.selectedAspectKinds.clear();
		this.selectedAspectKinds.addAll(selectedAspectKinds);
		notifyModelChanged();
	}
	
	public SortedSet<AspectKind> getSelectedAspectKinds() {
		// Read-only view: later changes to the selection show through it, but callers cannot
		// modify it.
		return Collections.unmodifiableSortedSet(selectedAspectKinds);
	}

	private TableModel buildModel() {
		return new TableModel() {

			@Override
			public void addTableModelListener(TableModelListener l) {
				listeners.add(l);
			}

			@Override
			public void removeTableModelListener(TableModelListener l) {
				listeners.remove(l);
			}

			@Override
			public int getColumnCount() {
				return 2;
			}

			@Override
			public String getColumnName(int col) {
				return new String[] {"Aspekt", "Valgt"}[col];
			}

			@Override
			public Class<?> getColumnClass(int col) {
				return col == 0 ? String.class : Boolean.class;
			}

			@Override
			public int getRowCount() {
				return rowAspectKinds.size();
			}

			@Override
			public boolean isCellEditable(int row, int col) {
				if (col == 0)
					return false;
				return true;
			}

			@Override
			public void setValueAt(Object o, int row, int col) {
				if (col == 0)
					return;
				final AspectKind a = rowAspectKinds.get(row);
				if (a == null)
					return;
				// Toggles instead of using the value passed in: an unselected kind is added and a
				// selected one is removed.
				if (selectableAspectKinds.contains(a) && !selectedAspectKinds.contains(a)) {
					selectedAspectKinds.add(a);
				} else {
					selectedAspectKinds.remove(a);
				}
				fireCellChanged(row, col);
			}

			@Override
			public Object getValueAt(int row, int col) {
				if (col == 0) {
					return rowAspectKinds.get(row).toString();
				}
				final AspectKind a = rowAspectKinds.get(row);
				if (a == null)
					return false;
				return selectedAspectKinds.contains(a);
			}
			
			private void fireCellChanged(int row, int col) {
				TableModelEvent e = new TableModelEvent(this, row, row, col);
				listeners.forEach(l -> l.tableChanged(e));
			}
			
		};
	}
	
	/**
	 * Sends a whole-table change event to every registered listener, including the table itself.
	 */
	public void notifyModelChanged() {
		TableModelEvent e = new TableModelEvent(this.getModel());
		listeners.forEach(l -> l.tableChanged(e));
	}

}
