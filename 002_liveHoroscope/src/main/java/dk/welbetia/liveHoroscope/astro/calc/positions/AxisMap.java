/*
 * Keeps its own TreeMap copy of an Axis to Zodiac mapping, so that lookups, forEach and iteration
 * all visit the axes in their natural Axis order. Equality, hashing and the string form all
 * delegate to that sorted copy.
 */
package dk.welbetia.liveHoroscope.astro.calc.positions;

import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.model.house.Axis;

import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.function.BiConsumer;

/** Iterable Map of {@link Axis}&#10230;{@link Zodiac} mapping that
 * iterates the map sorted by {@link Axis}.
 */
public class AxisMap implements Iterable<Map.Entry<Axis, Zodiac>> {

    private final Map<Axis, Zodiac> axisMap;

    private AxisMap(Map<Axis, Zodiac> axisMap) {
        // Copying into a TreeMap means later changes to the caller's map are not seen here; Axis
        // keys must be Comparable, and a null key makes the copy throw.
        this.axisMap = new TreeMap<>(axisMap);
    }

    public static AxisMap of(Map<Axis, Zodiac> axisMap) {
        return new AxisMap(axisMap);
    }

    public Zodiac get(Axis axis) {
        // Returns null for an axis that has no entry.
        return axisMap.get(axis);
    }

    public void forEach(BiConsumer<Axis, Zodiac> visitor) {
        axisMap.forEach(visitor);
    }

    @Override
    public Iterator<Map.Entry<Axis, Zodiac>> iterator() {
        return axisMap.entrySet().iterator();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof AxisMap) {
            AxisMap m = (AxisMap) o;
            // Two AxisMaps are equal when they hold the same axis to Zodiac entries.
            return Objects.equals(axisMap, m.axisMap);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return axisMap.hashCode();
    }

    @Override
    public String toString() {
        return axisMap.toString();
    }
}
