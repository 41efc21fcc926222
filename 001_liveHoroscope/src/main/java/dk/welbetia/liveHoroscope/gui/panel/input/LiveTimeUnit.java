/*
 * Clock units from hour down to second, each with a Danish label that toString returns.
 */
package dk.welbetia.liveHoroscope.gui.panel.input;

public enum LiveTimeUnit {
   HOUR("time"), MINUTE("minut"), SECOND("sekund");

   public String text;
   private LiveTimeUnit(String text) {
      this.text = text;
   }

   @Override
   public String toString() {
      return text;
   }
}
