/*
 * A scrolling tabbed pane that holds at most one tab per InputPanelKind, finds tabs by their title
 * text, and inserts tabs in the order the kinds are declared.
 */
package dk.welbetia.liveHoroscope.gui.panel.input;

import java.awt.Component;

import javax.swing.JTabbedPane;

public class InputTabbedPane extends JTabbedPane {

   private static final long serialVersionUID = 1L;

   public InputTabbedPane() {
      super(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
   }

   public boolean tabExists(InputPanelKind kind) {
      int index = indexOfTab(kind.tabTitle);
      if (index >= 0) {
         return true;
      }
      return false;
   }

   public void setSelectedTab(InputPanelKind kind) {
      int index = indexOfTab(kind.tabTitle);
      if (index >= 0) {
         setSelectedIndex(index);
      }
   }

   public InputPanelKind getInputPanelKindAt(int index) {
      String tabTitle = getTitleAt(index);
      return InputPanelKind.getValueByTabTitle(tabTitle);
   }

   public Component getInputPanelByKind(InputPanelKind kind) {
      int index = indexOfTab(kind.tabTitle);
      if (index >= 0) {
         return getComponentAt(index);
      }
      return null;
   }

   /**
    * Skips kinds already shown. Otherwise it walks past every tab whose kind is declared no later
    * than the new kind. With radix and group shown, synastry stops at group and goes in at index
    * 1, and the new tab is selected.
    */
   public void addTab(InputPanelKind kind, Component inputPanel) {
      if (tabExists(kind)) {
         return;
      }

      int index = 0;
      while (index < getTabCount() && getInputPanelKindAt(index).compareTo(kind) <= 0) {
         index++;
      }

      insertTab(kind.tabTitle, null, inputPanel, null, index);
      setSelectedTab(kind);
   }

   /**
    * If the removed tab was the selected one, the first remaining tab is selected; the index is
    * read before removal for this check.
    */
   public void removeTab(InputPanelKind kind) {
      int selectedIndex = getSelectedIndex();
      int index = indexOfTab(kind.tabTitle);
      if (index >= 0) {
         removeTabAt(index);
         if (selectedIndex == index && getTabCount() > 0) {
            setSelectedIndex(0);
         }
      }
   }

   /**
    * Formats the message and prints it with the class name as prefix.
    */
   protected void out(String format, Object... args) {
      System.out.println(getClass().getName() + ": " + String.format(format, args));
   }
}
