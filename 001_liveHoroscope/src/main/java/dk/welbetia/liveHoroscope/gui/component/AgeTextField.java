/*
 * Read-only style text field that displays a Period as years, months and days and always uses the
 * automatic content kind. Content counts as valid only while a period is set. setPeriod updates
 * the text only when the value actually changes.
 */
package dk.welbetia.liveHoroscope.gui.component;

import java.time.Period;

public class AgeTextField extends TextField {

  private static final long serialVersionUID = 1L;
  private Period period;

  public AgeTextField() {
    this(null, 0);
  }

  public AgeTextField(String text) {
    this(text, 0);
  }

  public AgeTextField(int columns) {
    this(null, columns);
  }

  public AgeTextField(String text, int columns) {
    super(text, columns, ContentKind.automaticContent);
  }

  @Override
  public boolean isValidContent() {
    if (period != null) return true;
    return false;
  }


  public void setPeriod(Period period) {
    // Same reference, including both null, means nothing to do; a null clears the text, and a
    // value equal to the current one returns before the text is rewritten.
    if (period == this.period) return;
    if (period == null) {
      setText(null);
      this.period = null;
    } else {
      if (period.equals(this.period)) return;
      setText(toString(period));
    }
    this.period = period;
    validateContent();
  }

  public Period getPeriod() {
    return period;
  }

  @Override
  protected void validateContent() {
  }

  private String toString(Period period) {
    // Example: Period.of(1, 2, 3) is shown as "1 år 2 md 3 dag".
    return String.format("%d \u00e5r %d md %d dag", period.getYears(), period.getMonths(), period.getDays());
  }
}
