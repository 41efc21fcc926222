/*
 * A table for choosing planets in two perspectives. It has one row per Planet value and check-box
 * columns for the Radix and Helio perspective of each planet. The model reads and edits the
 * caller's PerspectivePlanet collection directly: toggling a cell adds or removes the matching
 * entry, so the caller reads the choice from that collection. Rows map to Planet.values() by
 * index, so row order follows the enum order. The table keeps its own listener list. The model
 * fires it for single-cell edits, and notifyModelChanged fires it for a full refresh after the
 * collection is changed from outside.
 */
package dk.welbetia.liveHoroscope.gui.panel;

import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.model.Perspective;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;

import java.awt.Dialog;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * JTable for choosing planet perspectives
 *
 */
public class RadixPlanetChooserTable extends JTable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * The caller's collection, changed in place by setValueAt, so it must allow add and remove.
	 */
	private final Collection<PerspectivePlanet> radixPlanets;
	/**
	 * Holds the listeners registered through the model; kept on the table so notifyModelChanged
	 * can reach the same ones.
	 */
	private List<TableModelListener> listeners = new ArrayList<>();

	public RadixPlanetChooserTable(Collection<PerspectivePlanet> radixPlanets) {
		this.radixPlanets = radixPlanets;
		setModel(buildModel());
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
			
			private final String[] names = { "Planet", "Radix", "Helio" };
			@Override
			public String getColumnName(int col) {
				return names[col];
			}
			@Override
			public Class<?> getColumnClass(int col) {
				// A Boolean column class makes JTable render and edit the Radix and Helio cells as
				// check boxes.
				return col == 0 ? String.class : Boolean.class;
			}
			@Override
			public int getRowCount() {
				return Planet.values().length;
			}
			@Override
			public boolean isCellEditable(int row, int col) {
				Planet planet = Planet.values()[row];
				switch (col) {
				case 0: return false;
				// A planet listed in NON_GEOCENTRIC_OBJECTS cannot be toggled under Radix, and one
				// in NON_HELIOCENTRIC_OBJECTS cannot be toggled under Helio; the same sets make
				// getValueAt return null for those cells.
				case 1: return !Planet.NON_GEOCENTRIC_OBJECTS.contains(planet);
				case 2: return !Planet.NON_HELIOCENTRIC_OBJECTS.contains(planet);
				default: return false;
				}
			}
			
			@Override
			public void setValueAt(Object o, int row, int col) {
				Planet planet = Planet.values()[row];
				Perspective perspective;
				switch (col) {
				case 0: return;
				case 1: perspective = Perspective.RADIX; break;
				case 2: perspective = Perspective.HELIO; break;
				default: return;
				}
				PerspectivePlanet pp = PerspectivePlanet.of(perspective, planet);
				if (radixPlanets.contains(pp)) {
					radixPlanets.remove(pp);
				} else {
					radixPlanets.add(pp);
				}
				// Tells listeners that only this one cell changed, so the table redraws just that
				// cell.
				fireCellChanged(row, col);
			}
			
			@Override
			public Object getValueAt(int row, int col) {
				Planet planet = Planet.values()[row];
				switch (col) {
				case 0: return planet.name();
				case 1: 
					// Yields null rather than a Boolean for a perspective the planet cannot take,
					// matching the cell being non-editable.
					if (Planet.NON_GEOCENTRIC_OBJECTS.contains(planet)) return null;
					return radixPlanets.contains(PerspectivePlanet.of(Perspective.RADIX, planet));
				case 2:
					if (Planet.NON_HELIOCENTRIC_OBJECTS.contains(planet)) return null;
					return radixPlanets.contains(PerspectivePlanet.of(Perspective.HELIO, planet));
				default: return null;
				}
			}

			private void fireCellChanged(int row, int col) {
				TableModelEvent e = new TableModelEvent(this, row, row, col);
				listeners.forEach(l -> l.tableChanged(e));
			}
		};
	}

	/**
	 * Call this after changing the collection outside the table; an event built from only the
	 * model means every row may have changed.
	 */
	public void notifyModelChanged() {
		TableModelEvent e = new TableModelEvent(getModel());
		listeners.forEach(l -> l.tableChanged(e));
	}
	
	/**
	 * Test the panel
	 */
	public static void main(String[] args) {
		// Starts with every HOROSCOPE_PLANETS entry in the radix perspective; the TreeSet keeps
		// the final printout sorted.
		SortedSet<PerspectivePlanet> radixPlanets = 
				new TreeSet<>(PerspectivePlanet.setOf(Perspective.RADIX, Planet.HOROSCOPE_PLANETS) );
		RadixPlanetChooserTable panel = new RadixPlanetChooserTable(radixPlanets);
		
		JDialog dlg = new JDialog();
		dlg.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dlg.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		dlg.setTitle("Select Planets");
		dlg.setBounds(400, 200, 500, 600);
		
		JScrollPane scrollPane = new JScrollPane(panel);
		dlg.getContentPane().add(scrollPane);

		// The dialog is application modal, so setVisible blocks until it closes, and the printout
		// then shows the edited set.
		dlg.setVisible(true);
		
		System.out.println("Selected Planets:");
		radixPlanets.forEach(pp -> System.out.println("  " + pp));
	}
}
