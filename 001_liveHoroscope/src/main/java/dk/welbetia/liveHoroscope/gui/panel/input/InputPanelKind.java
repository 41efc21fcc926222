/*
 * Lists the input tab kinds in a fixed order, each with the Danish title its tab carries; the
 * title also serves as the key for finding a kind from a tab.
 */
package dk.welbetia.liveHoroscope.gui.panel.input;

public enum InputPanelKind {
   radix("radix"),
   prediction("prognose"),
   synastry("synastri"),
   group("gruppe"),
   project("projekt"),
   timeLine("tidslinje");

   /** The title text to set in the tabTitle */
   public final String tabTitle;

   private InputPanelKind(String tabTitle) {
      this.tabTitle = tabTitle;
   }

   /**
    * Exact title match; returns null when no kind has that title.
    */
   public static InputPanelKind getValueByTabTitle(String tabTitle) {
      for (InputPanelKind kind: values()) {
         if (kind.tabTitle.equals(tabTitle)) {
            return kind;
         }
      }
      return null;
   }
}
