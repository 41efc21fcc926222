/*
 * Three motion kinds whose toString returns each constant's display label, not its name.
 */
package dk.welbetia.liveHoroscope.dataExport;

public enum Movement {
	DIRECT("Direkte"),
	RETROGRADE("Retrograd"),
	STATIONARY("Stationær");

	public final String name;
	
	private Movement(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}

}
