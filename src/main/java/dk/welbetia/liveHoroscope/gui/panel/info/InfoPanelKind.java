package dk.welbetia.liveHoroscope.gui.panel.info;

/**
 * Enumeration of panel kinds for the info panel to the right of the main panel.
 */
public enum InfoPanelKind {

	/**
	 * The declaration order sets the order of the tabs in InfoTabbedPane, because addTab compares
	 * kinds.
	 */
	portAnalysis("analyse"),
	ray("stråler"),
	position("positioner");

	/** The title text to set in the tabTitle */
	public final String tabTitle;

	private InfoPanelKind(String tabTitle) {
		this.tabTitle = tabTitle;
	}

	/**
	 * Returns the kind with exactly this title, or null when none matches, which includes a null
	 * title.
	 */
	public static InfoPanelKind getValueByTabTitle(String tabTitle) {
		for (InfoPanelKind kind : values()) {
			if (kind.tabTitle.equals(tabTitle)) {
				return kind;
			}
		}
		return null;
	}
}
