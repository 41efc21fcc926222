/*
 * A tab pane that identifies each tab by a MainPanelKind, using the kind's tab title, keeps tabs
 * sorted by kind declaration order and allows at most one tab per kind.
 */
package dk.welbetia.liveHoroscope.gui.panel.main;

import java.awt.Component;

import javax.swing.JTabbedPane;

public class MainTabbedPane extends JTabbedPane {

	private static final long serialVersionUID = 1L;

	public MainTabbedPane() {
		super(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
	}

	public boolean tabExists(MainPanelKind kind) {
		if (indexOfTab(kind.tabTitle) >= 0)
			return true;
		return false;
	}

	public void setSelectedTab(MainPanelKind kind) {
		int index = indexOfTab(kind.tabTitle);
		if (index >= 0)
			setSelectedIndex(index);
	}

	/**
	 * This needs at least one tab. With none, the selected index is -1 and getTitleAt throws.
	 */
	public MainPanelKind getSelectedTabKind() {
		return getMainPanelKindAt(getSelectedIndex());
	}

	/**
	 * This returns null for a tab whose title matches no kind. That is why every tab must be added
	 * through addTab, since the sort loop calls compareTo on the result.
	 */
	public MainPanelKind getMainPanelKindAt(int index) {
		String tabTitle = getTitleAt(index);
		return MainPanelKind.getValueByTabTitle(tabTitle);
	}

	public Component getMainPanelByKind(MainPanelKind kind) {
		int index = indexOfTab(kind.tabTitle);
		if (index >= 0)
			return getComponentAt(index);
		return null;
	}

	/**
	 * A second add for a kind that already has a tab is ignored, and the existing tab is not
	 * selected. The new tab goes after every tab whose kind comes earlier or is the same. For
	 * example, with tabs radix and helio, adding prediction gives index 1 and adding synastry
	 * gives index 2.
	 */
	public void addTab(MainPanelKind kind, Component inputPanel) {
		if (!tabExists(kind)) {
			// keep tabs ordered by kind
			int index = 0;
			while (index < getTabCount() &&
					getMainPanelKindAt(index).compareTo(kind) <= 0) {
				index++;
			}
			insertTab(kind.tabTitle, null, inputPanel, null, index);
			setSelectedTab(kind);
		}
	}

	public void removeTab(MainPanelKind kind) {
		int selectedIndex = getSelectedIndex();
		int index = indexOfTab(kind.tabTitle);
		if (index >= 0) {
			removeTabAt(index);
			// When the removed tab was the selected one, the first remaining tab is selected. Any
			// other selection stays as it was.
			if (selectedIndex == index && getTabCount() > 0)
				setSelectedIndex(0);
		}
	}

	protected void out(String format, Object... args) {
		System.out.println(getClass().getName() + ": " + String.format(format, args));
	}

}
