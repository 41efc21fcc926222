/*
 * Shows one row per planet with check boxes for geocentric and heliocentric use, limited to the
 * planet and centricity pairs allowed at construction. getPlanetAt turns a cell into its pair, or
 * returns null for the name column or for a pair that is not allowed. Editing, display and
 * toggling all go through getPlanetAt. Ticked pairs are kept in a sorted set, and changes reach
 * the table through the panel's own listener list.
 */
package dk.welbetia.liveHoroscope.gui.panel;

import dk.welbetia.liveHoroscope.astro.calc.Centricity;
import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.model.CentricityPlanet;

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

public class CentricityPlanetChooserPanel extends JTable {
	private static final long serialVersionUID = 1L;

	private final List<Planet> rowPlanets;
	private final Set<CentricityPlanet> selectablePlanets;
	private final SortedSet<CentricityPlanet> selectedPlanets;
	
	private List<TableModelListener> listeners = new ArrayList<>();
	
	public CentricityPlanetChooserPanel(Collection<CentricityPlanet> allowedPlanets) {
		// Rows are the distinct planets among the allowed pairs, in sorted order: Sun geo, Moon
		// geo and Moon helio give the rows Sun and Moon.
		SortedSet<Planet> _rowPlanets = new TreeSet<>();
		allowedPlanets.forEach(p -> _rowPlanets.add(p.planet));
		this.rowPlanets = new ArrayList<>(_rowPlanets);
		this.selectablePlanets = new TreeSet<>(allowedPlanets);
		this.selectedPlanets = new TreeSet<>();
		this.setModel(buildModel());
	}

	public void setSelectedPlanets(Collection<CentricityPlanet> selectedPlanets) {
		this.selectedPlanets.clear();
		this.selectedPlanets.addAll(selectedPlanets);
		notifyModelChanged();
	}
	
	public SortedSet<CentricityPlanet> getSelectedPlanets() {
		return Collections.unmodifiableSortedSet(selectedPlanets);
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
				return 3;
			}

			@Override
			public String getColumnName(int col) {
				return new String[] {"Planet", "Geo", "Helio"}[col];
			}

			@Override
			public Class<?> getColumnClass(int col) {
				return col == 0 ? String.class : Boolean.class;
			}

			@Override
			public int getRowCount() {
				return rowPlanets.size();
			}

			@Override
			public boolean isCellEditable(int row, int col) {
				// Only allowed pairs can be edited, so the name column and, in that example, the
				// Sun's Helio cell stay read-only.
				if (getPlanetAt(row, col) != null)
					return true;
				return false;
			}

			@Override
			public void setValueAt(Object o, int row, int col) {
				if (col == 0)
					return;
				final CentricityPlanet p = getPlanetAt(row, col);
				if (p == null)
					return;
				// Toggles regardless of the value passed in: an unticked pair is added and a
				// ticked one is removed.
				if (selectablePlanets.contains(p) && !selectedPlanets.contains(p)) {
					selectedPlanets.add(p);
				} else {
					selectedPlanets.remove(p);
				}
				fireCellChanged(row, col);
			}

			@Override
			public Object getValueAt(int row, int col) {
				if (col == 0) {
					return rowPlanets.get(row).toString();
				}
				final CentricityPlanet p = getPlanetAt(row, col);
				// A pair that is not allowed has no selection state, so its cell reports null
				// instead of false.
				if (p == null)
					return null;
				return selectedPlanets.contains(p);
			}
			
			private void fireCellChanged(int row, int col) {
				TableModelEvent e = new TableModelEvent(this, row, row, col);
				listeners.forEach(l -> l.tableChanged(e));
			}
			
		};
	}
	
	public void notifyModelChanged() {
		TableModelEvent e = new TableModelEvent(this.getModel());
		listeners.forEach(l -> l.tableChanged(e));
	}

	/**
	 * Returns the pair for a cell only when that pair was allowed at construction; column 0 has no
	 * centricity, so it always yields null.
	 */
	private CentricityPlanet getPlanetAt(int row, int col) {
		Centricity c = getCentricityByColumn(col);
		Planet p = rowPlanets.get(row);
		if (c == null || p == null)
			return null;
		CentricityPlanet cp = CentricityPlanet.of(c,  p);
		if (!selectablePlanets.contains(cp))
			return null;
		return cp;
	}

	/**
	 * Column 1 maps to geocentric and column 2 to heliocentric; any other column, including the
	 * name column, gives null.
	 */
	private Centricity getCentricityByColumn(int col) {
		switch(col) {
		case 1: return Centricity.GEOCENTRIC;
		case 2: return Centricity.HELIOCENTRIC;
		default: return null;
		}
	}

}
