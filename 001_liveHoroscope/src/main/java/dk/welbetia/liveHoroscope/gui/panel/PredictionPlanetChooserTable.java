/*
 * Presents a check-box grid for choosing which planets take part in a prediction, with one row per
 * Planet constant and one column per perspective. The table model is backed directly by the
 * caller's collection of perspective-planet pairs. Reading a cell tests membership, and editing a
 * cell adds or removes the pair, so the caller sees each change at once. notifyModelChanged tells
 * the view to reload after the collection changes elsewhere.
 */
package dk.welbetia.liveHoroscope.gui.panel;

import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.model.Perspective;
import dk.welbetia.liveHoroscope.astro.model.PerspectivePlanet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

@SuppressWarnings("serial")
public class PredictionPlanetChooserTable extends JTable {

  private final Collection<PerspectivePlanet> predictionPlanets;
  /**
   * JTable's own constructor installs a default model before these fields are set. The anonymous
   * model first receives listeners from setModel in the constructor, when this list already
   * exists.
   */
  private List<TableModelListener> listeners = new ArrayList<>();  
  
  public PredictionPlanetChooserTable(Collection<PerspectivePlanet> predictionPlanets) {
    this.predictionPlanets = predictionPlanets;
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
        return 5;
      }

      @Override
      public String getColumnName(int col) {
        String[] naturalTitles = { "Planet", "Progress", "Transit", "Helio-Prog.", "Helio-Tran." };
        return naturalTitles[col];
      }

      @Override
      public Class<?> getColumnClass(int col) {
        return col == 0 ? String.class : Boolean.class;
      }

      @Override
      public int getRowCount() {
        // Rows follow Planet.values() order, so row r is Planet.values()[r] in every method below.
        return Planet.values().length;
      }

      @Override
      public boolean isCellEditable(int row, int col) {
        Planet planet = Planet.values()[row];
        switch (col) {
        case 0: return false;
        // Objects without a geocentric position can't be toggled in the progressed and transit
        // columns. Columns 3 and 4 apply the same rule for heliocentric positions.
        case 1: return !Planet.NON_GEOCENTRIC_OBJECTS.contains(planet);
        case 2: return !Planet.NON_GEOCENTRIC_OBJECTS.contains(planet);
        case 3: return !Planet.NON_HELIOCENTRIC_OBJECTS.contains(planet);
        case 4: return !Planet.NON_HELIOCENTRIC_OBJECTS.contains(planet);
        default: return false;
        }
      }

      @Override
      public void setValueAt(Object o, int row, int col) {
        Planet planet = Planet.values()[row];
        Perspective perspective;
        switch (col) {
        case 0: return;
        case 1: perspective = Perspective.PROGRESSED;     break;
        case 2: perspective = Perspective.TRANSIT;        break;
        case 3: perspective = Perspective.HELIO_PROGRESSED; break;
        case 4: perspective = Perspective.HELIO_TRANSIT;    break;
        default: return;
        }
        PerspectivePlanet pp = PerspectivePlanet.of(perspective, planet);
        // Toggling depends on contains and remove matching pairs built by PerspectivePlanet.of, so
        // it follows that type's equality.
        if (predictionPlanets.contains(pp)) {
          predictionPlanets.remove(pp);
        } else {
          predictionPlanets.add(pp);
        }
        fireCellChanged(row, col);
      }

      @Override
      public Object getValueAt(int row, int col) {
        Planet planet = Planet.values()[row];
        switch (col) {
        case 0: return planet.name();
        // null marks a cell that does not apply to this planet. Other cells show whether the pair
        // is in the collection.
        case 1: return Planet.NON_GEOCENTRIC_OBJECTS.contains(planet) ? null
                                        : predictionPlanets.contains(PerspectivePlanet.of(Perspective.PROGRESSED, planet));
        case 2: return Planet.NON_GEOCENTRIC_OBJECTS.contains(planet) ? null
                                              : predictionPlanets.contains(PerspectivePlanet.of(Perspective.TRANSIT, planet));
        case 3: return Planet.NON_HELIOCENTRIC_OBJECTS.contains(planet) ? null
                                                 : predictionPlanets.contains(PerspectivePlanet.of(Perspective.HELIO_PROGRESSED, planet));
        case 4: return Planet.NON_HELIOCENTRIC_OBJECTS.contains(planet) ? null
            : predictionPlanets.contains(PerspectivePlanet.of(Perspective.HELIO_TRANSIT, planet));
        default: return null;
        }
      }
      
      private void fireCellChanged(int row, int col) {
        TableModelEvent e = new TableModelEvent(this, row, row, col);
        listeners.forEach(l -> l.tableChanged(e));
      }
      
    };
  }

  public void notifyModelChanged() {
    TableModelEvent e = new TableModelEvent(getModel());
    listeners.forEach(l -> l.tableChanged(e));    
  }


}
