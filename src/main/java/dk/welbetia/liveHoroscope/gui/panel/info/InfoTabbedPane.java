package dk.welbetia.liveHoroscope.gui.panel.info;

import java.awt.Component;

import javax.swing.JTabbedPane;

/**
 * Tabbed pane holding the info panels (port analysis, ray triangles, positions) of the main window.
 */
public class InfoTabbedPane extends JTabbedPane {

	private static final long serialVersionUID = 1L;

	public InfoTabbedPane() {
		super(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
	}

	private boolean tabExists(InfoPanelKind kind) {
		return indexOfTab(kind.tabTitle) >= 0;
	}

	private InfoPanelKind getInfoPanelKindAt(int index) {
		return InfoPanelKind.getValueByTabTitle(getTitleAt(index));
	}

	/**
	 * Adds at most one tab per kind. A repeated kind is ignored, even when it comes with another
	 * panel.
	 */
	public void addTab(InfoPanelKind kind, Component infoPanel) {
		if (tabExists(kind)) {
			return;
		}
		// keep tabs ordered by kind
		int index = 0;
		// The new tab goes after every tab of a lower or equal kind. Every tab title must
		// therefore belong to a kind, or compareTo is called on null.
		while (index < getTabCount() && getInfoPanelKindAt(index).compareTo(kind) <= 0) {
			index++;
		}
		insertTab(kind.tabTitle, null, infoPanel, null, index);
		setSelectedIndex(index);
	}

}
