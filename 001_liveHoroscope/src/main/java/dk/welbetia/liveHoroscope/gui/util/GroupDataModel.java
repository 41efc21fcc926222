/*
 * A group of GroupDataEntry items with an optional selected RadixData and group listeners.
 * Implementations supply the size, indexed access and selection; isEmpty and forEach are built on
 * getGroupSize and get.
 */
package dk.welbetia.liveHoroscope.gui.util;

import dk.welbetia.liveHoroscope.astro.model.data.RadixData;

import java.util.function.Consumer;

/** Model to handle a group of RadixData entries (and a possible single selected radixData)
 */
public interface GroupDataModel {

	public int getGroupSize();
	public default boolean isEmpty() { if(getGroupSize() == 0) { return true;} else { return false; } }
	public GroupDataEntry get(int index);
	public default void forEach(Consumer<GroupDataEntry> action) {
		// getGroupSize is read again on every pass, and indexes 0..size-1 are visited in order.
		for(int i = 0; i < getGroupSize(); i++) {
			action.accept(get(i));
		}
	}

	public void clearSelectedRadix();
	public RadixData getSelectedRadix();
	public boolean isSelected(GroupDataEntry entry);

	public void addListener(RadixDataGroupModelListener listener);
	public void removeListener(RadixDataGroupModelListener listener);
}
