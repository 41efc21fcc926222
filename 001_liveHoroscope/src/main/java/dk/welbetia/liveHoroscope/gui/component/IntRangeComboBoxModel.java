/*
 * Combo box model listing integers of the half-open range [minValue, maxValue) as strings. The
 * selection is stored as a plain object, separate from the list. setRange refills the list,
 * selects its first entry and notifies registered listeners that the contents changed.
 */
package dk.welbetia.liveHoroscope.gui.component;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class IntRangeComboBoxModel implements ComboBoxModel<String> {

  final List<String> valueList;
  final List<ListDataListener> listeners = new ArrayList<>();
  private Object selectedItem;

  public IntRangeComboBoxModel(int minValue, int maxValue) {
    this.valueList = new ArrayList<>();
    // The upper bound is excluded: (1, 4) yields "1", "2" and "3".
    IntStream.range(minValue, maxValue).forEach(i -> valueList.add(Integer.toString(i)));
  }

  public IntRangeComboBoxModel(int minValue, int maxValue, boolean fixedWidth) {
    this.valueList = new ArrayList<>();
    if (fixedWidth) {
      // Pad width comes from the largest value in the range: (0, 60, true) gives width 2 and
      // format "%02d", so the list runs "00" to "59".
      final int w = Integer.toString(maxValue - 1).length();
      final String format = "%0" + w + "d";
      IntStream.range(minValue, maxValue).forEach(i -> valueList.add(String.format(format, i)));
    } else {
      IntStream.range(minValue, maxValue).forEach(i -> valueList.add(Integer.toString(i)));
    }
  }

  public void setRange(int minValue, int maxValue) {
    valueList.clear();
    // Refilled values are always unpadded, whichever constructor was used; an empty range
    // (minValue >= maxValue) makes valueList.get(0) throw IndexOutOfBoundsException.
    IntStream.range(minValue, maxValue).forEach(i -> valueList.add(Integer.toString(i)));
    setSelectedItem(valueList.get(0));
    final ListDataEvent event = new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 0, valueList.size() - 1);
    // Iterating a copy lets a listener add or remove listeners during notification without a
    // ConcurrentModificationException.
    new ArrayList<>(listeners).forEach(l -> l.contentsChanged(event));
  }

  @Override
  public int getSize() {
    return valueList.size();
  }

  @Override
  public String getElementAt(int index) {
    return valueList.get(index);
  }

  @Override
  public void addListDataListener(ListDataListener l) {
    listeners.add(l);
  }

  @Override
  public void removeListDataListener(ListDataListener l) {
    listeners.remove(l);
  }

  @Override
  public void setSelectedItem(Object item) {
    // The item is stored without checking that it is in the list and without notifying listeners.
    selectedItem = item;
  }

  @Override
  public Object getSelectedItem() {
    return selectedItem;
  }
}
