/*
 * Lists period lengths with display labels and turns a date into the label of the period that
 * contains it.
 */
package dk.welbetia.liveHoroscope.gui.panel;

import java.time.LocalDate;

public enum PeriodUnit {
  
  YEAR("år"),

  HALF("halvår"),
  
  QUARTER("kvartal"), 
  
  MONTH("måned"), 

  DAY("dag");

  public String text;
  
  PeriodUnit(String text) {
    this.text = text;
  }
  
  @Override
  public String toString() {
    return text;
  }
  
  public String format(LocalDate localDate) {
    switch (this) {
    case YEAR:
      return Integer.toString(localDate.getYear());
    case HALF:
      // Months 1-6 give half 1 and months 7-12 give half 2; for example, month 7 gives (7+5)/6 =
      // 2. Quarters work the same way; for example, month 4 gives (4+2)/3 = 2.
      return String.format("%dH%d", localDate.getYear(), (localDate.getMonthValue() + 5) / 6);
    case QUARTER:
      return String.format("%dQ%d", localDate.getYear(), (localDate.getMonthValue() + 2) / 3);
    case MONTH:
      return String.format("%d-%02d", localDate.getYear(), localDate.getMonthValue());
    case DAY:
      return String.format("%d-%02d-%02d", localDate.getYear(), localDate.getMonthValue(), localDate.getDayOfMonth());
    default:
      return "null";
    }
  }
}
