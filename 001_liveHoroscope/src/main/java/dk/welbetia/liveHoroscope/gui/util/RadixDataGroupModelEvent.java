package dk.welbetia.liveHoroscope.gui.util;

/** Event relating to change in group data
 */
public class RadixDataGroupModelEvent {

	private final GroupDataModel source;

	/**
	 * Carries only the changed model; details come as listener arguments.
	 */
	public RadixDataGroupModelEvent(GroupDataModel source) {
		this.source = source;
	}

	public GroupDataModel getSource() {
		return source;
	}
}
