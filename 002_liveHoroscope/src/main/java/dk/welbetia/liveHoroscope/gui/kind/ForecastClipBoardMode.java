/*
 * Lists three forecast modes, each carrying the fixed display title that getTitle returns.
 */
package dk.welbetia.liveHoroscope.gui.kind;

public enum ForecastClipBoardMode {
	
	PROGRESSIVE("progressiv"),
	TRANSIT_JUPITER("transit (Jupiter)"),
	TRANSIT_OTHER("transit (Saturn, ...)");
	
	private final String title;

	ForecastClipBoardMode(String title) {
		this.title = title;
	}
	
	public String getTitle() {
		return title;
	}
	
}
