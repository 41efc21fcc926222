/*
 * Turns typed text into a LocalDate and, while period units are enabled, a PeriodUnit, and shows
 * whether the text is a usable date. validateContent tries a fixed sequence of regular expressions
 * against the whole text, and the first one that matches decides the result. The result goes into
 * the shared localDate and periodUnit fields, which isValidContent reads to set the content kind
 * and fire a validation event. The setLocalDate methods go the other way and write a date back as
 * formatted text.
 */
package dk.welbetia.liveHoroscope.gui.component;

import dk.welbetia.liveHoroscope.gui.panel.PeriodUnit;

import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimeLineDateTextField extends TextField {

  private static final long serialVersionUID = 1L;
  /**
   * Display form written by setLocalDate: abbreviated weekday, day with a dot, stand-alone month
   * abbreviation and year, all in the default locale.
   */
  private static final DateTimeFormatter CANONICAL_DATE_FORMAT = DateTimeFormatter.ofPattern("EE d. LLL yyyy");
  /**
   * These two parse the canonical text after its weekday prefix has been cut off; the second one
   * takes a numeric month.
   */
  private static final DateTimeFormatter CANONICAL_INPUT_DATE_FORMAT = DateTimeFormatter.ofPattern("d. LLL yyyy");
  private static final DateTimeFormatter CANONICAL_MAC_INPUT_DATE_FORMAT = DateTimeFormatter.ofPattern("d. M yyyy");
  /**
   * Day, month and four-digit year, separated by runs of space, dot, slash or dash, with a comma
   * also allowed before the year. Examples are "5.3.2024" and "05/03/2024".
   */
  private static final Pattern LOCAL_DATE_PATTERN = Pattern.compile("(\\d{1,2})[ ./-]+(\\d{1,2})[ .,/-]+(\\d{4})");
  private static final Pattern ISO_DATE_PATTERN = Pattern.compile("(\\d{4})[ ./-]+(\\d{1,2})[ ./-]+(\\d{1,2})");
  /**
   * Matches the canonical display text. It is used to parse that text back and to tell whether the
   * shown text is already canonical.
   */
  private static final Pattern CANONICAL_DATE_PATTERN = Pattern.compile("[a-zæøåA-Z]{2} \\d{1,2}[.] ([a-z]{3}|\\d{1,2}) \\d{4}");
  private static final Pattern CANONICAL_MAC_DATE_PATTERN = Pattern.compile("[a-zA-Z]{3} \\d{1,2}[.] \\d{1,2} \\d{4}");

  private static final Pattern YEAR_DATE_PATTERN = Pattern.compile("(\\d{4})");
  private static final Pattern HALF_DATE_PATTERN = Pattern.compile("(\\d{4})[- ,.]*[Hh]([12])");
  private static final Pattern QUARTER_DATE_PATTERN = Pattern.compile("(\\d{4})[- ,.]*[Qq]([1234])");
  private static final Pattern MONTH_DATE_PATTERN = Pattern.compile("(\\d{4})[- ]+(\\d{1,2})");
  private static final Pattern TEXT_MONTH_DATE_PATTERN = Pattern.compile("(\\d{4})[- ]+([a-zA-Z]{3})");

  /**
   * Inclusive year range. validateContent clears any parsed date outside it, whichever pattern
   * produced the date.
   */
  private static final int MIN_YEAR = 600;
  private static final int MAX_YEAR = 2100;

  private final ValidationEvent validEvent = new ValidationEvent(this, true);
  private final ValidationEvent invalidEvent = new ValidationEvent(this, false);

  private LocalDate localDate;
  /**
   * When false, only full-date forms are accepted and validateContent leaves periodUnit unchanged.
   */
  private boolean periodUnitEnabled = true;
  private PeriodUnit periodUnit = null;

  public TimeLineDateTextField() {
    this(null, 0);
  }

  public TimeLineDateTextField(String text) {
    this(text, 0);
  }

  public TimeLineDateTextField(int columns) {
    this(null, columns);
  }

  /**
   * The field starts with the error content kind and is validated at once only when initial text
   * is given.
   */
  public TimeLineDateTextField(String text, int columns) {
    super(text, columns, ContentKind.errorContent);
    if (text != null) {
      validateContent();
    }
  }

  public void setPeriodUnitEnabled(boolean enabled) {
    this.periodUnitEnabled = enabled;
  }

  public PeriodUnit getPeriodUnit() {
    return this.periodUnit;
  }

  public void setPeriodUnit(PeriodUnit periodUnit) {
    this.periodUnit = periodUnit;
  }

  /**
   * Valid exactly when the last validation or setLocalDate left a non-null date.
   */
  @Override
  public boolean isValidContent() {
    if (localDate != null) {
      return true;
    }
    return false;
  }

  public void setLocalDate(LocalDate localDate) {
    // If the date is unchanged and the text already has canonical form, the method returns early
    // and leaves the shown text alone.
    if (this.localDate != null && localDate != null && localDate.equals(this.localDate)) {
      Matcher matcher = CANONICAL_DATE_PATTERN.matcher(getText());
      if (matcher.matches()) {
        return;
      }
    }
    this.localDate = localDate;
    if (localDate != null) {
      setText(CANONICAL_DATE_FORMAT.format(localDate));
    }
    else {
      setText(null);
    }
  }

  /**
   * Formats the text through the unit, so periodUnit must be non-null whenever localDate is, or
   * format throws NullPointerException. Units are compared by identity.
   */
  public void setLocalDate(LocalDate localDate, PeriodUnit periodUnit) {
    if (this.localDate != null && localDate != null && localDate.equals(this.localDate) && periodUnit == this.getPeriodUnit()) {
      Matcher matcher = CANONICAL_DATE_PATTERN.matcher(getText());
      if (matcher.matches()) {
        return;
      }
    }
    this.localDate = localDate;
    this.periodUnit = periodUnit;
    if (localDate != null) {
      setText(periodUnit.format(localDate));
    }
    else {
      setText(null);
    }
  }

  public LocalDate getLocalDate() {
    return localDate;
  }

  /**
   * Rebuilds localDate and periodUnit from the current text. Once any regex matches, later
   * patterns are skipped, so "31.02.2024" matches, fails in LocalDate.of and ends up invalid.
   * Order matters: "2024-5" fits neither three-part pattern, so MONTH_DATE_PATTERN reads it as 1
   * May 2024 with unit MONTH.
   */
  @Override
  protected void validateContent() {
    String localDateText = getText();

    boolean matchFound = false;
    // Reset first so that a failed parse leaves no stale date. DAY is the default unit and only
    // the period patterns replace it.
    localDate = null;
    if (periodUnitEnabled) {
      periodUnit = PeriodUnit.DAY;
    }

    if (!matchFound) {
      Matcher matcher = LOCAL_DATE_PATTERN.matcher(localDateText);
      if (matcher.matches()) {
        matchFound = true;
        int y = Integer.parseInt(matcher.group(3), 10);
        int m = Integer.parseInt(matcher.group(2), 10);
        int d = Integer.parseInt(matcher.group(1), 10);
        // A rough bounds check only. Impossible dates such as 30 February, or a zero month or day,
        // still reach LocalDate.of, whose exception is swallowed and leaves localDate null.
        if (y < 3000 && m <= 12 && d <= 31) {
          try {
            localDate = LocalDate.of(y, m, d);
          }
          catch (DateTimeException ex) {/* ignore */}
        }
      }
    }

    if (!matchFound) {
      Matcher matcher = ISO_DATE_PATTERN.matcher(localDateText);
      if (matcher.matches()) {
        matchFound = true;
        int y = Integer.parseInt(matcher.group(1), 10);
        int m = Integer.parseInt(matcher.group(2), 10);
        int d = Integer.parseInt(matcher.group(3), 10);
        if (y < 3000 && m <= 12 && d <= 31) {
          try {
            localDate = LocalDate.of(y, m, d);
          }
          catch (DateTimeException ex) {/* ignore */}
        }
      }
    }

    if (!matchFound) {
      Matcher matcher = CANONICAL_MAC_DATE_PATTERN.matcher(localDateText);
      if (matcher.matches()) {
        matchFound = true;
        try {
          // Cuts off the three-letter weekday and its space.
          localDate = LocalDate.parse(localDateText.substring(4), CANONICAL_MAC_INPUT_DATE_FORMAT);
        }
        catch (DateTimeException ex) {/* ignore */}
      }
    }

    if (!matchFound) {
      Matcher matcher = CANONICAL_DATE_PATTERN.matcher(localDateText);
      if (matcher.matches()) {
        matchFound = true;
        try {
          // Cuts off the two-letter weekday and its space.
          localDate = LocalDate.parse(localDateText.substring(3), CANONICAL_INPUT_DATE_FORMAT);
        }
        catch (DateTimeException ex) {/* ignore */}
      }
    }

    if (!matchFound) {
      Matcher matcher = YEAR_DATE_PATTERN.matcher(localDateText);
      // Period forms count only while units are enabled. A bare four-digit year means 1 January of
      // that year.
      if (periodUnitEnabled && matcher.matches()) {
        matchFound = true;
        try {
          localDate = LocalDate.parse(matcher.group(1) + "-01" + "-01", DateTimeFormatter.ISO_DATE);
          periodUnit = PeriodUnit.YEAR;
        }
        catch (DateTimeException ex) {/* ignore */}
      }
    }

    if (!matchFound) {
      Matcher matcher = HALF_DATE_PATTERN.matcher(localDateText);
      if (periodUnitEnabled && matcher.matches()) {
        matchFound = true;
        try {
          int half = Integer.parseInt(matcher.group(2));
          // Half 1 starts in month 1 and half 2 in month 1 + 6 = 7. Both are single digits, hence
          // the literal "-0" prefix.
          int month = 1 + (half - 1) * 6;
          localDate = LocalDate.parse(matcher.group(1) + "-0" + month + "-01", DateTimeFormatter.ISO_DATE);
          periodUnit = PeriodUnit.HALF;
        }
        catch (DateTimeException ex) {/* ignore */}
      }
    }

    if (!matchFound) {
      Matcher matcher = QUARTER_DATE_PATTERN.matcher(localDateText);
      if (periodUnitEnabled && matcher.matches()) {
        matchFound = true;
        try {
          int quarter = Integer.parseInt(matcher.group(2));
          // Quarter q starts in month 1 + (q-1)*3. For example, Q3 gives 7, which is zero-padded
          // to "07" for ISO parsing.
          String monthTxt = String.format("%02d", 1 + (quarter - 1) * 3);
          localDate = LocalDate.parse(matcher.group(1) + "-" + monthTxt + "-01", DateTimeFormatter.ISO_DATE);
          periodUnit = PeriodUnit.QUARTER;
        }
        catch (DateTimeException ex) {/* ignore */}
      }
    }

    if (!matchFound) {
      Matcher matcher = MONTH_DATE_PATTERN.matcher(localDateText);
      if (periodUnitEnabled && matcher.matches()) {
        matchFound = true;
        try {
          // A month outside 1..12, such as "2024-13", makes the ISO parse throw and leaves the
          // field invalid.
          int month = Integer.parseInt(matcher.group(2));
          String monthTxt = String.format("%02d", month);
          localDate = LocalDate.parse(matcher.group(1) + "-" + monthTxt + "-01", DateTimeFormatter.ISO_DATE);
          periodUnit = PeriodUnit.MONTH;
        }
        catch (DateTimeException ex) {/* ignore */}
      }
    }

    if (!matchFound) {
      Matcher matcher = TEXT_MONTH_DATE_PATTERN.matcher(localDateText);
      if (periodUnitEnabled && matcher.matches()) {
        matchFound = true;
        try {
          String monthTxt = matcher.group(2);
          // The month abbreviation is parsed against the default locale's stand-alone names. An
          // unknown name leaves the date null.
          localDate = LocalDate.parse(matcher.group(1) + "-" + monthTxt + "-01", DateTimeFormatter.ofPattern("yyyy-LLL-dd"));
          periodUnit = PeriodUnit.MONTH;
        }
        catch (DateTimeException ex) {/* ignore */}
      }
    }

    // For example, "0500" parses as 1 January 500 but falls below MIN_YEAR and is rejected.
    if (localDate != null && (localDate.getYear() < MIN_YEAR || localDate.getYear() > MAX_YEAR)) {
      localDate = null;
    }

    // An event fires on every validation, valid or not, after the content kind is updated.
    if (isValidContent()) {
      setContentKind(ContentKind.validContent);
      fireValidationPerformed(validEvent);
    }
    else {
      setContentKind(ContentKind.errorContent);
      fireValidationPerformed(invalidEvent);
    }
  }

}
