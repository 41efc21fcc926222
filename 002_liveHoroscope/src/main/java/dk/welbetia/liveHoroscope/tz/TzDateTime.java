package dk.welbetia.liveHoroscope.tz;

import dk.welbetia.liveHoroscope.tz.impl.TzManagerImpl;
import dk.welbetia.liveHoroscope.tz.impl.TzZoneFormat;
import dk.welbetia.liveHoroscope.tz.impl.TzZoneSpecification;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Objects;

/**
 * Pairs an instant with a zone ID. The offset and the abbreviation are worked out on first use and
 * kept; equality and hashing use only the instant and the zone ID.
 */
public class TzDateTime {

  private static final TzManagerImpl tzManager = TzManagerImpl.getDefaultTzManager();

  private final Instant instant;

  private final ZoneId zoneId;

  private OffsetDateTime offsetDateTime;

  private String zoneAbbreviation;

  private TzDateTime(Instant instant, ZoneId zoneId) {
    if (instant == null) throw new IllegalArgumentException("Missing instant");
    if (zoneId == null) throw new IllegalArgumentException("Missing zoneId");

    this.instant = instant;
    this.zoneId = zoneId;
  }

  /**
   * Construct a TzDateTime.
   *
   * @param instant   the instant.
   * @param zoneId    the zoneId.
   */
  public static TzDateTime of(Instant instant, ZoneId zoneId) {
    return new TzDateTime(instant, zoneId);
  }

  /**
   * Construct a TzDateTime at the "earlier" offset.
   *
   * <p>
   * If the time is in a gap, then the given time in a gap will be adjusted forward by the length
   * of the gap and the "earlier" offset will be returned.
   *
   * <p>
   * If the time is in an overlap, then the "earlier" offset is the offset before the transition
   * will be used. This is normally summer time.
   *
   * @param localDateTime the wall local date-time in a local time; cannot be null
   * @param zoneId the zone ID to use; cannot be null
   * @return the zoned date-time; not null
   */
  public static TzDateTime ofEarlier(LocalDateTime localDateTime, ZoneId zoneId) {
    // Local years up to 1969 in a zone the tz manager knows are resolved from the compiled tz
    // rules. If that lookup throws IllegalArgumentException, java.time rules are used instead, as
    // they always are for later years.
    if (localDateTime.getYear() <= 1969 && tzManager.isZoneDefined(zoneId.getId())) {
      try {
        var tzZoneSpecification = tzManager.getZoneSpecification(zoneId.getId());
        // True asks the specification for the earlier offset in an overlap.
        var offsetDateTime = tzZoneSpecification.getOffsetDateTime(localDateTime, true);
        return TzDateTime.of(offsetDateTime.toInstant(), zoneId);
      }
      catch (IllegalArgumentException e) {
        var zdt = ZonedDateTime.of(localDateTime, zoneId).withEarlierOffsetAtOverlap();
        return TzDateTime.of(zdt.toInstant(), zoneId);
      }
    }
    var zdt = ZonedDateTime.of(localDateTime, zoneId).withEarlierOffsetAtOverlap();
    return TzDateTime.of(zdt.toInstant(), zoneId);
  }

  /**
   * Construct a TzDateTime at the "later" offset.
   *
   * <p>
   * If the time is in a gap, then the given time in a gap will be adjusted forward by the length
   * of the gap and the "later" offset will be returned.
   *
   * <p>
   * If the time is in an overlap, then the "later" offset is the offset after the transition will
   * be used. This is normally winter time.
   *
   * @param localDateTime the wall local date-time in a local time; cannot be null
   * @param zoneId the zone ID to use; cannot be null
   * @return the zoned date-time; not null
   *
   */
  public static TzDateTime ofLater(LocalDateTime localDateTime, ZoneId zoneId) {
    if (localDateTime.getYear() <= 1969 && tzManager.isZoneDefined(zoneId.getId())) {
      try {
        var tzZoneSpecification = tzManager.getZoneSpecification(zoneId.getId());
        // False asks the specification for the later offset in an overlap.
        var offsetDateTime = tzZoneSpecification.getOffsetDateTime(localDateTime, false);
        return TzDateTime.of(offsetDateTime.toInstant(), zoneId);
      }
      catch (IllegalArgumentException e) {
        var zdt = ZonedDateTime.of(localDateTime, zoneId).withLaterOffsetAtOverlap();
        return TzDateTime.of(zdt.toInstant(), zoneId);
      }
    }
    var zdt = ZonedDateTime.of(localDateTime, zoneId).withLaterOffsetAtOverlap();
    return TzDateTime.of(zdt.toInstant(), zoneId);
  }

  /**
   * Gets the zone ID, such as 'Europe/Paris'.
   *
   * @return the zone ID, not null
   */
  public ZoneId getZoneId() {
    return zoneId;
  }

  public Instant getInstant() {
    return instant;
  }

  public OffsetDateTime getOffsetDateTime() {
    // Computed once, then returned from the field on later calls.
    if (offsetDateTime == null) {
      // A fixed offset needs no rule lookup, even before 1970.
      if (zoneId instanceof ZoneOffset) { // UTC, Z or +HH:MM:ss format
        offsetDateTime = instant.atOffset((ZoneOffset) zoneId);
      }
      else if (instant.atOffset(ZoneOffset.UTC).getYear() <= 1969
          && tzManager.isZoneDefined(zoneId.getId())) {
        // Here the year test uses UTC, not local time. For example, 1970-01-01T00:30 at +01:00 is
        // 1969-12-31T23:30Z, so it still goes through the tz rules.
        try {
          TzZoneSpecification tzZoneSpecification =
              tzManager.getZoneSpecification(zoneId.getId());
          offsetDateTime = tzZoneSpecification.getOffsetDateTime(instant);
        }
        catch (IllegalArgumentException e) {
          var zdt = instant.atZone(zoneId);
          offsetDateTime = zdt.toOffsetDateTime();
        }
      }
      else {
        var zdt = instant.atZone(zoneId);
        offsetDateTime = zdt.toOffsetDateTime();
      }
    }
    return offsetDateTime;
  }

  public ZoneOffset getOffset() {
    return getOffsetDateTime().getOffset();
  }

  public String getZoneAbbreviation() {
    if (zoneAbbreviation == null) {
      OffsetDateTime odt = getOffsetDateTime();
      // This year comes from the resolved offset date-time, so it can differ from the UTC year
      // tested in getOffsetDateTime.
      if (odt.getYear() <= 1969 && tzManager.isZoneDefined(zoneId.getId())) {
        try {
          TzZoneFormat fmt = tzManager.getZoneSpecification(zoneId.getId()).getFormat(instant);
          ZoneOffset stdOffset =
              tzManager.getZoneSpecification(zoneId.getId()).getStandardOffset(instant);
          ZoneOffset offset = tzManager.getZoneSpecification(zoneId.getId()).getOffset(instant);
          // Daylight time means the current offset differs from the standard offset. Only then is
          // the letter "S" passed to the zone format.
          boolean isDst = !offset.equals(stdOffset);
          var letter = isDst ? "S" : "";
          zoneAbbreviation = fmt.getZoneAbbreviation(letter, isDst);
        }
        catch (IllegalArgumentException e) {
          var zdt = ZonedDateTime.ofInstant(instant, zoneId);
          // Pattern "z" gives the JDK's short zone name for that instant.
          zoneAbbreviation = zdt.format(DateTimeFormatter.ofPattern("z"));
        }
      }
      else {
        var zdt = ZonedDateTime.ofInstant(instant, zoneId);
        zoneAbbreviation = zdt.format(DateTimeFormatter.ofPattern("z"));
      }
    }
    return zoneAbbreviation;
  }

  @Override
  public int hashCode() {
    // Must stay in step with equals. The cached offset and abbreviation are left out, so the same
    // instant in two zone IDs with equal offsets gives two unequal values.
    return Objects.hash(instant, zoneId);
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof TzDateTime) {
      var e = (TzDateTime) o;
      if (e.instant.equals(instant) && e.zoneId.equals(zoneId)) return true;
    }
    return false;
  }

  @Override
  public String toString() {
    // Prints the resolved offset date-time followed by the zone ID in brackets.
    return String.format("%s[%s]", getOffsetDateTime().format(DateTimeFormatter.ISO_ZONED_DATE_TIME), zoneId);
  }

}
