/*
 * Lists the kinds of main panel, each tied to the tab title shown for it. Titles are looked up in
 * both directions: a kind gives its title, and a title gives back its kind. The declaration order
 * also sets the order of tabs in MainTabbedPane.
 */
package dk.welbetia.liveHoroscope.gui.panel.main;

import java.util.EnumSet;

public enum MainPanelKind {
	radix("radix"),
	prediction("prognose"),
	classification("klassifikation"),
	helio("helio"),
	helioPrediction("helio prognose"),
	synastry("synastri"),
	group("gruppe"),
	mcProgressiveTimeLine("mcP"),
	acProgressiveTimeLine("acP"),
	mcRadixNaibodTimeLine("mcR naibod"),
	mcRadixTransitTimeLine("mcR transit"),
	acRadixNaibodTimeLine("acR naibod"),
	acRadixTransitTimeLine("acR transit");

	public final String tabTitle;

	private MainPanelKind(String tabTitle) {
		this.tabTitle = tabTitle;
	}

	/**
	 * A linear search over all kinds, returning null when no title matches. The titles are
	 * distinct, so at most one kind can match.
	 */
	public static MainPanelKind getValueByTabTitle(String tabTitle) {
		for (MainPanelKind kind : MainPanelKind.values()) {
			if (kind.tabTitle.equals(tabTitle))
				return kind;
		}
		return null;
	}

	/**
	 * The six time-line kinds, for callers that handle every time-line panel in the same way.
	 */
	public static final EnumSet<MainPanelKind> timeLinePanelSet = EnumSet.of(
		MainPanelKind.mcProgressiveTimeLine,
		MainPanelKind.acProgressiveTimeLine,
		MainPanelKind.mcRadixNaibodTimeLine,
		MainPanelKind.mcRadixTransitTimeLine,
		MainPanelKind.acRadixNaibodTimeLine,
		MainPanelKind.acRadixTransitTimeLine);

}
