package dk.welbetia.liveHoroscope.gui.util;

import dk.welbetia.liveHoroscope.astro.calc.Planet;

/** Listener to changes in one of the members of the list
 */
public interface RadixDataGroupModelListener {

	/** Notification that changes has been made to the group of RadixData.
	 * 
	 * @param e
	 * @param inner divide if change was made to inner model or RadixData model should be updated as well
	 */
	public void groupChanged(RadixDataGroupModelEvent e, boolean inner);

	/** Notification that changes has been made to single RadixData entry of the group.
	 * 
	 * @param e
	 * @param inner divide if change was made to inner model or RadixData model should be updated as well
	 */
	public void innerChanged(RadixDataGroupModelEvent e, boolean inner);

	/** Notification of a change concerning a single planet.
	 * 
	 * @param e
	 * @param planet the planet concerned
	 */
	public void planetChanged(RadixDataGroupModelEvent e, Planet planet);

	/** Notification that a new entry of the group has been selected.
	 * 
	 * @param e
	 * @param entry
	 */
	public void selectedEntryChanged(RadixDataGroupModelEvent e, GroupDataEntry entry);
}
