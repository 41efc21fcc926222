/*
 * Shows a three-column checkbox table, planet name then Radix and Helio, in which ticking a cell
 * adds or removes the matching PerspectivePlanet in a caller-supplied collection that is edited in
 * place. getPerspectivePlanetAt maps each column to RADIX or HELIO, and it blanks and locks any
 * pair listed in NON_SELECTABLE_PLANETS. notifyModelChanged asks the table to re-read all cells
 * after outside changes to the collection.
 */
package dk.welbetia.liveHoroscope.gui.panel;

import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.model.Perspective;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class RadixPlanetChooserPanel extends JTable {

	private static final long serialVersionUID = 1L;

	private static final List<Planet>		  ROW_PLANETS             = buildAllowedPlanets();
	/**
	 * The set is built for every Perspective, though only RADIX and HELIO are ever looked up here.
	 */
	private static final Set<PerspectivePlanet> NON_SELECTABLE_PLANETS = buildNonAllowedPerspectivePlanets();

	private final Collection<PerspectivePlanet> perspectivePlanets;
	/**
	 * The field initializer runs before setModel in the constructor, so the list is ready when
	 * JTable registers itself as a listener.
	 */
	private List<TableModelListener>            listeners             = new ArrayList<>();

	public RadixPlanetChooserPanel(Collection<PerspectivePlanet> perspectivePlanets) {
		super();
		this.perspectivePlanets = perspectivePlanets;
		setModel(buildModel());
	}
	
	private TableModel buildModel() {
		return new TableModel() {
			@Override public void addTableModelListener(TableModelListener l) { RadixPlanetChooserPanel.this.listeners.add(l);}
			@Override public void removeTableModelListener(TableModelListener l) { RadixPlanetChooserPanel.this.listeners.remove(l); }
			@Override public int getColumnCount() { return 3; }
			// A column index above 2 throws ArrayIndexOutOfBoundsException.
			@Override public String getColumnName(int col) { return new String[] { "Planet", "Radix", "Helio"}[col]; }
			@Override public Class<?> getColumnClass(int col) { return col == 0 ? String.class : Boolean.class; }
			@Override public int getRowCount() { return ROW_PLANETS.size(); }
			
			@Override
			public boolean isCellEditable(int row, int col) {
				// Column 0 and excluded pairs are read-only, since both give a null
				// PerspectivePlanet.
				if (getPerspectivePlanetAt(row, col) != null) return true;
				return false;
			}

			@Override
			public void setValueAt(Object o, int row, int col) {
				// The edited value is ignored, and membership is flipped instead: a pair already
				// in the collection is removed, and otherwise it is added.
				if (col==0) return;
				PerspectivePlanet pp = getPerspectivePlanetAt(row, col);
				if (pp==null) return;
				if (perspectivePlanets.contains(pp)) {
					perspectivePlanets.remove(pp);
				}
				else perspectivePlanets.add(pp);
				
				fireCellChanged(row, col);
			}

			@Override
			public Object getValueAt(int row, int col) {
				if (col==0) {
					Planet planet = ROW_PLANETS.get(row);
					// The configurable Pars Fortuna row takes the PARS_FORTUNA name, since that
					// planet is not a row of its own.
					return planet == Planet.CONFIGURABLE_PARS_FORTUNA ? Planet.PARS_FORTUNA.name() : planet.name();
				}

				PerspectivePlanet pp = getPerspectivePlanetAt(row, col);
				// A null value leaves the cell without a Boolean.
				if (pp==null) return null;
				return perspectivePlanets.contains(pp);
			}
			
			private void fireCellChanged(int row, int col) {
				// The event names only the toggled cell, so listeners update that single row and
				// column.
				TableModelEvent e = new TableModelEvent(this, row, row, col);
				listeners.forEach(l -> l.tableChanged(e));
			}
		};
	}
	
	public void notifyModelChanged() {
		// This event marks every row of the model as changed.
		TableModelEvent e = new TableModelEvent(getModel());
		listeners.forEach(l -> l.tableChanged(e));
	}
	

	private PerspectivePlanet getPerspectivePlanetAt(int row, int col) {
		Perspective perspective = perspectiveByColumn(col);
		Planet planet = ROW_PLANETS.get(row);
		// The planet check never fires for a valid row, because ROW_PLANETS holds no nulls, so
		// only column 0 takes this path.
		if (perspective==null || planet==null) return null;
		PerspectivePlanet perspectivePlanet = PerspectivePlanet.of(perspective, planet);
		if (NON_SELECTABLE_PLANETS.contains(perspectivePlanet)) return null;
		return perspectivePlanet;
	}
	
	private Perspective perspectiveByColumn(int col) {
		switch (col) {
		case 1: return Perspective.RADIX;
		case 2: return Perspective.HELIO;
		default: return null;
		}
	}	
	
	/**
	 * Rows are in Planet declaration order, minus the house planets, the mean and true nodes,
	 * PARS_FORTUNA and PARS_FUTURA.
	 */
	private static List<Planet> buildAllowedPlanets() {
		EnumSet<Planet> result = EnumSet.allOf(Planet.class);
		result.removeAll(Planet.HOUSE_PLANETS);
		result.remove(Planet.MEAN_NORTH_NODE);
		result.remove(Planet.MEAN_SOUTH_NODE);
		result.remove(Planet.TRUE_NORTH_NODE);
		result.remove(Planet.TRUE_SOUTH_NODE);
		result.remove(Planet.PARS_FORTUNA);
		result.remove(Planet.PARS_FUTURA);
		return Collections.unmodifiableList(new ArrayList<>(result));
	}
	
	private static Set<PerspectivePlanet> buildNonAllowedPerspectivePlanets() {
		Set<PerspectivePlanet> result = new HashSet<>();
		for (Perspective perspective : Perspective.values()) {
			// Heliocentric perspectives exclude Sun, Moon, both nodes, AC, MC and the configurable
			// Pars Fortuna. Any other centricity excludes only EARTH. Temporality plays no part
			// here, unlike in the perspective chooser.
			switch (perspective.centricity) {
			case HELIOCENTRIC:
				result.add(PerspectivePlanet.of(perspective, Planet.SUN));
				result.add(PerspectivePlanet.of(perspective, Planet.MOON));
				result.add(PerspectivePlanet.of(perspective, Planet.NORTH_NODE));
				result.add(PerspectivePlanet.of(perspective, Planet.SOUTH_NODE));
				result.add(PerspectivePlanet.of(perspective, Planet.AC));
				result.add(PerspectivePlanet.of(perspective, Planet.MC));
				result.add(PerspectivePlanet.of(perspective, Planet.CONFIGURABLE_PARS_FORTUNA));
				break;
			default:
				result.add(PerspectivePlanet.of(perspective, Planet.EARTH));
			}
		}
		return result;
	}

}
