/*
 * Calendar units from year down to day, each with a Danish label that toString returns.
 */
package dk.welbetia.liveHoroscope.gui.panel.input;

public enum LiveDateUnit {

   YEAR("år"), MONTH("måned"), WEEK("uge"), DAY("dag");

   public String text;

   private LiveDateUnit(String text) {
      this.text = text;
   }

   @Override
   public String toString() {
      return text;
   }
}
