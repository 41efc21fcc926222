/*
 * Lists the kinds of panel the main desktop panel can show, each tied to the text of its tab
 * title. A tab title can be mapped back to its kind by a linear search over all constants. The six
 * time-line kinds are also grouped in a shared set, so callers can test membership without naming
 * each one.
 */
package dk.welbetia.liveHoroscope.gui.panel.main;

import java.util.EnumSet;

/**
 * Enumeration of panel kinds for the main desktop panel.
 */
public enum MainPanelKind {

	/**
	 * The lookup below compares titles exactly, so each title must stay unique and must match the
	 * tab text character for character.
	 */
	radix("radix"),
	prediction("prognose"),
	configured("konfig"),
	horoscope("horoskop"),
	classification("klassifikation"),
	helio("helio"),
	helioPrediction("helio prognose"),
	synastry("synastri"),
	group("gruppe"),
	project("projekt"),
	mcProgressiveTimeLine("mcP"),
	acProgressiveTimeLine("acP"),
	mcRadixNaibodTimeLine("mcR naibod"),
	mcRadixTransitTimeLine("mcR transit"),
	acRadixNaibodTimeLine("acR naibod"),
	acRadixTransitTimeLine("acR transit");

	/**
	 * Fixed per constant by the constructor; getValueByTabTitle searches on this value.
	 */
	public final String tabTitle;

	/**
	 * Contains exactly the six kinds whose names end in TimeLine. The set is static, but because
	 * EnumSet is mutable, any caller holding it can change its contents.
	 */
	public static final EnumSet<MainPanelKind> timeLinePanelSet = EnumSet.of(
			mcProgressiveTimeLine,
			acProgressiveTimeLine,
			mcRadixNaibodTimeLine,
			mcRadixTransitTimeLine,
			acRadixNaibodTimeLine,
			acRadixTransitTimeLine);

	private MainPanelKind(String tabTitle) {
		this.tabTitle = tabTitle;
	}

	/**
	 * Searches values() in declaration order with equals, so matching is case-sensitive and exact;
	 * for example "prognose" gives prediction, while "Prognose" gives null.
	 */
	public static MainPanelKind getValueByTabTitle(String tabTitle) {
		for (MainPanelKind kind : MainPanelKind.values()) {
			if (kind.tabTitle.equals(tabTitle)) {
				return kind;
			}
		}
		// Also reached when tabTitle is null, because equals returns false for a null argument.
		return null;
	}
}
